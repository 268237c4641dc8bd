/*
 * Shows one row per ScanGatewayModel with its mac and uuid, reading straight from the list given
 * to the constructor. That list must not be null, since getCount reads its size.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.ScanGatewayModel;

import java.util.ArrayList;

/**
 * Gateways found by a scan, showing mac and uuid. It shows the caller's own list, so adding to
 * that list and calling notifyDataSetChanged shows new rows.
 */
public class ScanGatewayAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ScanGatewayModel> infos;

    public ScanGatewayAdapter(Context context, ArrayList<ScanGatewayModel> infos) {
        this.inflater = LayoutInflater.from(context);
        this.infos = infos;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are because both text fields are overwritten below. No
        // holder is kept, so the views are looked up on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_scan_gateway, parent, false);
        }
        ScanGatewayModel model = infos.get(position);
        ((TextView) convertView.findViewById(R.id.text_mac)).setText(model.getMac());
        ((TextView) convertView.findViewById(R.id.text_uuid)).setText(model.getUuid());
        return convertView;
    }
}
