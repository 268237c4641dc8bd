/*
 * Shows scanned Wi-Fi networks by name in item_wifi_scan rows, holding the list it is given by
 * reference. The constructor sets both inflater and list, so the adapter is usable at once, and
 * getItem returns a WifiModel directly.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.WifiModel;

import java.util.List;

/**
 * Wi-Fi networks found by a scan, by name.
 */
public class WifiScanAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<WifiModel> data;

    public WifiScanAdapter(Context context, List<WifiModel> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must notify before the list shows the new
     * data.
     */
    public void setData(List<WifiModel> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // data must be non-null, both from the constructor and from setData.
        return data.size();
    }

    @Override
    public WifiModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wifi_scan, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text_wifiname)).setText(data.get(position).getWifiName());
        return convertView;
    }
}
