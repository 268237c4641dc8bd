/*
 * Lists Bluetooth devices as text rows of the form name (address). setDevices supplies the list
 * and refreshes the view. It must be called before the list queries the adapter, because getCount
 * reads devices directly. Each getCount and getView call is logged under the class tag.
 */
package com.cyvelin.smartlife.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelin.smartlife.R;

import java.util.ArrayList;

public class LightDeviceAdapter extends BaseAdapter {
    private String TAG = "LightDeviceAdapter";
    private Context context;
    private ArrayList<BluetoothDevice> devices;

    public LightDeviceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        Log.d(TAG, "getCount: " + devices.size());
        return devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; use the position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView: ");
        LightDeviceAdapter.ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new LightDeviceAdapter.ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.light_device_item, null);
            viewHolder.light_device_tv = convertView.findViewById(R.id.light_device_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LightDeviceAdapter.ViewHolder) convertView.getTag();
        }

        // String.format renders a null name as the word null, so a device with no name shows as
        // null followed by its address in brackets.
        viewHolder.light_device_tv.setText(String.format("%s (%s)", devices.get(position).getName(), devices.get(position).getAddress()));

        return convertView;
    }

    class ViewHolder {
        private TextView light_device_tv;
    }

    public ArrayList<BluetoothDevice> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<BluetoothDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }
}
