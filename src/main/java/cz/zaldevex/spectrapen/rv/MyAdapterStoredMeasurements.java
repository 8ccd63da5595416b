/*
 * RecyclerView adapter for stored measurements that shows each legend's title, timestamp, line
 * colour and a visibility checkbox, and supports horizontal swipes. Clicks and checkbox changes
 * are forwarded with the adapter position and the row's legend. A left swipe removes the item from
 * the list passed in at construction and notifies the removal, then calls the left swipe listener
 * once the slide animation ends; a right swipe calls the right listener at once and leaves the row
 * in place. Item ids come from each legend's id.
 */
package cz.zaldevex.spectrapen.rv;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDoNothing;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;

import cz.zaldevex.spectrapen.R;
import cz.zaldevex.spectrapen.ble.StoredMeasurement;

import java.util.List;

public class MyAdapterStoredMeasurements extends RecyclerView.Adapter<MyAdapterStoredMeasurements.ViewHolder>
        implements SwipeableItemAdapter<MyAdapterStoredMeasurements.ViewHolder> {

    private static final String LOG_TAG = "cz.zaldevex.spectrapen.rv.MyAdapterStoredMeasurements";
    /**
     * Measured natural height of the most recently inflated row, 0 until the first row is created;
     * public so callers can read a row's size.
     */
    public int itemHeight = 0;

    ViewGroup parent;
    List<StoredMeasurement> mMeasurements;
    private final RecyclerViewClickListener mClickListener;
    private final RecyclerViewOnCheckChangeListener mOnCheckedChangeListener;
    private final RecyclerViewOnSwipeListener mSwipeLeftListener;
    private final RecyclerViewOnSwipeListener mSwipeRightListener;

    public MyAdapterStoredMeasurements(List<StoredMeasurement> data,
                                       RecyclerViewClickListener onClickListener,
                                       RecyclerViewOnCheckChangeListener onCheckedChangeListener,
                                       RecyclerViewOnSwipeListener onSwipeLeftListener,
                                       RecyclerViewOnSwipeListener onSwipeRightListener) {
        // Ids come from getItemId, so each legend id must be unique within the list.
        setHasStableIds(true);
        mMeasurements = data;
        mClickListener = onClickListener;
        mOnCheckedChangeListener = onCheckedChangeListener;
        mSwipeLeftListener = onSwipeLeftListener;
        mSwipeRightListener = onSwipeRightListener;
    }

    @Override
    public long getItemId(int position) {
        return mMeasurements.get(position).legend.getId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        parent = viewGroup;
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.legend_row, parent, false);

        // Measuring with unspecified size on both axes gives the row's own wanted height before it
        // is laid out.
        itemLayoutView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        itemHeight = itemLayoutView.getMeasuredHeight();

        // create ViewHolder
        ViewHolder viewHolder = new ViewHolder(itemLayoutView, mClickListener, mOnCheckedChangeListener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Set the data for spectrum "i"
        viewHolder.tvTitle.setText(mMeasurements.get(position).legend.getTitle());
        viewHolder.tvTimestamp.setText(mMeasurements.get(position).legend.getTimestamp());

        // The swatch background must be a GradientDrawable, or this cast throws. mutate() gives each
        // row its own state, so the colour set here stays with this row.
        GradientDrawable drawable = (GradientDrawable)viewHolder.vColor.getBackground().mutate();
        drawable.setColor(mMeasurements.get(position).legend.getLineColor());
        viewHolder.vColor.setBackground(drawable);
        // The holder's checkbox listener is already attached, so when a recycled box changes state
        // here the change is reported to mOnCheckedChangeListener like a user tap.
        viewHolder.cbVisible.setChecked(mMeasurements.get(position).legend.isVisible());
    }

    @Override
    public int getItemCount() {
        return mMeasurements.size();
    }

    /**
     * Holds the row views; getSwipeableContainerView returns the FrameLayout that the swipe moves,
     * leaving itemView and its background behind it.
     */
    public class ViewHolder extends AbstractSwipeableItemViewHolder
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private final RecyclerViewClickListener mOnClickListener;
        private final RecyclerViewOnCheckChangeListener mOnCheckedChangeListener;
        private final FrameLayout containerView;
        public TextView tvTitle;
        public TextView tvTimestamp;
        public View vColor;
        public CheckBox cbVisible;

        public ViewHolder(View v, RecyclerViewClickListener onClickListener,
                          RecyclerViewOnCheckChangeListener onCheckedChangeListener) {
            super(v);
            containerView = (FrameLayout) v.findViewById(R.id.measurement_item_container);
            tvTitle = (TextView) v.findViewById(R.id.L_tvTitle);
            tvTimestamp = (TextView) v.findViewById(R.id.L_tvTimestamp);
            vColor = v.findViewById(R.id.L_vColor);
            cbVisible = (CheckBox) v.findViewById(R.id.L_cbVisible);
            mOnClickListener = onClickListener;
            mOnCheckedChangeListener = onCheckedChangeListener;
            v.setOnClickListener(this);
            cbVisible.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the legend of the clicked row, not the whole StoredMeasurement.
            mOnClickListener.onClick(view, getAdapterPosition(),
                    mMeasurements.get(getAdapterPosition()).legend);

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mOnCheckedChangeListener.onCheckChanged(buttonView,
                    getAdapterPosition(),
                    mMeasurements.get(getAdapterPosition()).legend,
                    isChecked);
        }
        @Override
        public View getSwipeableContainerView() {
            return containerView;
        }
    }

    @Override
    public void onSwipeItemStarted(ViewHolder holder, int position) {
        // Rebinds every row when a swipe begins.
        notifyDataSetChanged();
    }

    @Override
    public void onSetSwipeBackground(ViewHolder holder, int position, int type) {
        // The itemView background shows behind the container as it slides: the remove drawable for
        // a left swipe, the edit drawable for a right one, transparent otherwise.
        if (type == Swipeable.DRAWABLE_SWIPE_LEFT_BACKGROUND) {
            holder.itemView.setBackgroundResource(R.drawable.bg_swipe_item_remove);
        } else if (type == Swipeable.DRAWABLE_SWIPE_RIGHT_BACKGROUND) {
            holder.itemView.setBackgroundResource(R.drawable.bg_swipe_item_edit);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public SwipeResultAction onSwipeItem(ViewHolder holder, int position, int result) {
        // Returning an action defers the removal to its onPerformAction.
        if (result == Swipeable.RESULT_SWIPED_LEFT) {
            return new SwipeLeftResultAction(this, position);
        } else if (result == Swipeable.RESULT_SWIPED_RIGHT) {
            if (mSwipeRightListener != null) {
                // Called during onSwipeItem itself, before any animation; the do-nothing result
                // returns the row to its place.
                mSwipeRightListener.onItemSwipe(position);
            }
            return new SwipeResultActionDoNothing();
        } else {
            return new SwipeResultActionDoNothing();
        }
    }

    @Override
    public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
        // Every row can be swiped in both horizontal directions.
        return Swipeable.REACTION_CAN_SWIPE_BOTH_H;
    }

    /**
     * Gives the swipe library's constants the short prefix Swipeable.
     */
    interface Swipeable extends SwipeableItemConstants {}

    public class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private MyAdapterStoredMeasurements mAdapter;
        private final int mPosition;
        private boolean mSetPinned;

        SwipeLeftResultAction(MyAdapterStoredMeasurements adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }
        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            // Also removes from the caller's list, since mMeasurements is the list passed to the
            // constructor; mPosition is the position at swipe time.
            mAdapter.mMeasurements.remove(mPosition);
            mAdapter.notifyItemRemoved(mPosition);
        }
        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();

            // The listener receives the original position after the item is already gone, so at
            // that index the list now holds the next item, if any.
            if (mAdapter.mSwipeLeftListener != null) {
                mAdapter.mSwipeLeftListener.onItemSwipe(mPosition);
            }
        }
        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }
}
