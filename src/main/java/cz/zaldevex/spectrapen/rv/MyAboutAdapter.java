/*
 * Binds a list of name and value cards to rows inflated from the about_row layout, setting each
 * card's name and value into the row's two text views. Every view holder listens for clicks on its
 * whole row. On a click it passes the clicked view, the row's adapter position and the card at
 * that position to the listener given at construction.
 */
package cz.zaldevex.spectrapen.rv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.zaldevex.spectrapen.R;
import cz.zaldevex.spectrapen.other.CardValues;

import java.util.List;

/**
 * Rows of the device info list, one card each. A click reports the card to the listener.
 */
public class MyAboutAdapter extends RecyclerView.Adapter<MyAboutAdapter.ViewHolder> {

    /**
     * The list is stored as it was passed in, not copied, so the caller and the adapter share it.
     */
    private final List<CardValues> items;
    private final RecyclerViewClickListener mListener;

    public MyAboutAdapter(List<CardValues> items, RecyclerViewClickListener listener) {
        this.items = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.about_row, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.tvName.setText(items.get(position).getName());
        viewHolder.tvValue.setText(items.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvName;
        public TextView tvValue;

        public ViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.AR_tvName);
            tvValue = (TextView) v.findViewById(R.id.AR_tvValue);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time rather than kept from binding, so it follows rows
            // that moved after they were bound.
            mListener.onClick(view, getAdapterPosition(), items.get(getAdapterPosition()));
        }
    }
}
