/*
 * RecyclerView adapter that shows MeasuredValues as rows of value and description, with an
 * optional range line and a larger font for the selected row. The range line is text1 + min +
 * unit1 + max + unit2, so the defaults give "Range: 400nm to 700nm" for 400 and 700. A row click
 * stores its position as the selection and passes the position and item to the listener.
 */
package cz.zaldevex.spectrapen.rv;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.zaldevex.spectrapen.R;
import cz.zaldevex.spectrapen.other.MeasuredValues;

import java.util.List;

public class MyAdapterMeasurements extends RecyclerView.Adapter<MyAdapterMeasurements.ViewHolder> {



    private static final String LOG_TAG = "cz.zaldevex.spectrapen.rv.MyAdapterMeasurements";
    /**
     * Normal text size in sp; the selected row uses 36.
     */
    private static final int textSize = 18;

    List<MeasuredValues> measurements;
    ViewGroup parent;
    /**
     * Starts at 0, so the first row is enlarged before any click.
     */
    private int selectedPosition = 0;
    private final RecyclerViewClickListener mListener;
    String text1;
    String unit1;
    String unit2;

    public MyAdapterMeasurements(List<MeasuredValues> data, RecyclerViewClickListener listener) {
        measurements = data;
        mListener = listener;
        text1 = "Range: ";
        unit1 = "nm to ";
        unit2 = "nm";
    }

    /**
     * Lets the caller replace the range prefix and both unit strings that the default constructor
     * sets.
     */
    public MyAdapterMeasurements(List<MeasuredValues> data, RecyclerViewClickListener listener, String _text1, String _unit1, String _unit2) {
        measurements = data;
        mListener = listener;
        text1 = _text1;
        unit1 = _unit1;
        unit2 = _unit2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup _parent, int viewType) {
        parent = _parent;
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.light_meter_row_range, parent, false);

        // create ViewHolder
        ViewHolder viewHolder = new ViewHolder(itemLayoutView, mListener);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Set the data
        viewHolder.tvValue.setText(measurements.get(position).getValue());
        viewHolder.tvDescription.setText(measurements.get(position).getDescription());

        // Enlarge selected item and reset all others
        if (selectedPosition == position) {
            viewHolder.tvValue.setTextSize(36);
        } else {
            viewHolder.tvValue.setTextSize(textSize);
        }

        // Display optional field "range of value"
        // It is displayed only if present in data package

        if (measurements.get(position).getMinRangeFlt() != 0) {
            viewHolder.tvFromRange.setVisibility(View.VISIBLE);
            // Both branches build the same text; a changed range differs only in being set in
            // bold.
            if (measurements.get(position).getRangeChangedStatus()) {
                viewHolder.tvFromRange.setText(text1+
                        measurements.get(position).getMinRange()+
                         unit1+
                        measurements.get(position).getMaxRange()+
                        unit2 );
                viewHolder.tvFromRange.setTypeface(null,Typeface.BOLD);
            } else {
                viewHolder.tvFromRange.setText(text1+
                        measurements.get(position).getMinRange()+
                        unit1+
                        measurements.get(position).getMaxRange()+
                        unit2 );
                viewHolder.tvFromRange.setTypeface(null,Typeface.NORMAL);
            }
        } else {
            viewHolder.tvFromRange.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return measurements.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final RecyclerViewClickListener mListener;
        public TextView tvValue;
        public TextView tvDescription;
        public TextView tvFromRange;
        public TextView tvToRange;

        public ViewHolder(View v, RecyclerViewClickListener listener) {
            super(v);
            tvValue = (TextView) v.findViewById(R.id.RLM_tvValue);
            // Initial sizes; onBindViewHolder resets tvValue's size for each bound row.
            tvValue.setTextSize(textSize);
            tvDescription = (TextView) v.findViewById(R.id.RLM_tvDescription);
            tvDescription.setTextSize(textSize);
            tvFromRange = (TextView) v.findViewById(R.id.RLM_tvFromRange);
            mListener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener a click does nothing, and the selection does not change either.
            if(mListener != null)
            {
                selectedPosition = getAdapterPosition();
                mListener.onClick(view, selectedPosition, measurements.get(getAdapterPosition()));
            }
        }

    }
}
