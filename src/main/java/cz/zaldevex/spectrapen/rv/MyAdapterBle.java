/*
 * RecyclerView adapter that lists Bluetooth devices, one row each with name, address and an icon
 * picked from a parallel list of image tags. Both lists are kept by reference, so the caller
 * changes them in place and then calls updateData, which redraws every row from those lists. A row
 * click records its adapter position and passes the position and device to the listener.
 */
package cz.zaldevex.spectrapen.rv;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.zaldevex.spectrapen.R;
import cz.zaldevex.spectrapen.ble.BleUtils;

import java.util.List;

public class MyAdapterBle  extends RecyclerView.Adapter<MyAdapterBle.ViewHolder> {

    private static final String LOG_TAG = "cz.zaldevex.spectrapen.rv.MyAdapterBle";

    ViewGroup parent;
    List<BluetoothDevice> devices;
    /**
     * Must match devices index for index, because onBindViewHolder reads images.get(position) for
     * each row.
     */
    List<String> images;
    /**
     * Adapter position of the last clicked row, or -1 before any click.
     */
    private int selectedPosition = -1;
    private final RecyclerViewClickListener mListener;

    public MyAdapterBle(List<BluetoothDevice> _devices, List<String> _images,
                        RecyclerViewClickListener listener) {
        devices = _devices;
        images = _images;
        mListener = listener;
        }

    public void updateData(List<BluetoothDevice> _devices) {
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup _parent, int viewType) {
        // Kept so getView can look rows up among the list's child views.
        parent = _parent;
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ble_device_row, parent, false);

        // create ViewHolder
        ViewHolder viewHolder = new ViewHolder(itemLayoutView, mListener);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Set the data for device
        viewHolder.tvName.setText(devices.get(position).getName() != null ? devices.get(position).getName() : "UNKNOWN");
        viewHolder.tvAddress.setText("MAC: "+devices.get(position).getAddress());

        // Only the SpectraPen scan tag gets the pen icon; any other tag gets the generic one, and
        // a null entry throws here.
        if (images.get(position).equals(BleUtils.IMAGE_SCAN_SPECTRAPEN)) {
            viewHolder.ivDeviceImage.setImageResource(R.drawable.psi_pen);
        } else {
            viewHolder.ivDeviceImage.setImageResource(R.drawable.generic);
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final RecyclerViewClickListener mListener;
        public TextView tvName;
        public TextView tvAddress;
        public ImageView ivDeviceImage;

        public ViewHolder(View v, RecyclerViewClickListener listener) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.BDR_tvName);
            tvAddress = (TextView) v.findViewById(R.id.BDR_tvAddress);

            ivDeviceImage = (ImageView) v.findViewById(R.id.BDR_ivDeviceImage);
            mListener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            selectedPosition = getAdapterPosition();
            mListener.onClick(view, selectedPosition, devices.get(getAdapterPosition()));
        }
    }

    /**
     * Indexes the parent's current child views, which are only the attached rows, so position is a
     * child index rather than an adapter position; returns null before any row is created or when
     * the index is out of range.
     */
    public View getView(int position) {
        if (parent != null) {
        return parent.getChildAt(position);
        } else {
            return null;
        }
    }
}
