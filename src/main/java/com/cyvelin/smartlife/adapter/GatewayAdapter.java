/*
 * Binds a list of GatewayModel entries to rows that show only each gateway's name, reusing the
 * family row layout and its text id. setGravity positions the row's main layout and, for
 * Gravity.LEFT, gives grey text on a white background. Both are applied only when a row is first
 * inflated, so they stay on recycled rows and a later setGravity reaches only new rows. setInfos
 * must be called before the list queries the adapter, since infos is read without a null check.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.widget.PercentLinearLayout;

import java.util.ArrayList;

public class GatewayAdapter extends BaseAdapter {
    private ArrayList<GatewayModel> infos;
    private Context context;
    private int gravity;

    public GatewayAdapter(Context context) {
        this.context = context;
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
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.list_item_family, null);
            // The gateway name goes into the view that carries the family layout's text id.
            viewHolder.textView_gatewayname = convertView.findViewById(R.id.text_familyname);
            viewHolder.layout_main = convertView.findViewById(R.id.layout_main);

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.gravity = gravity;

            viewHolder.layout_main.setLayoutParams(layoutParams);

            // Nothing later in getView resets these colours, so they persist on every rebind of
            // this row.
            if (gravity == Gravity.LEFT) {
                viewHolder.textView_gatewayname.setTextColor(Color.parseColor("#686568"));
                viewHolder.layout_main.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // info ends up as the element of infos at this position; only its name is shown.
        GatewayModel info = new GatewayModel();
        info = infos.get(position);
        viewHolder.textView_gatewayname.setText(info.getName());

        return convertView;
    }

    public class ViewHolder {
        public TextView textView_gatewayname;
        public PercentLinearLayout layout_main;
    }

    public ArrayList<GatewayModel> getInfos() {
        return infos;
    }

    public void setInfos(ArrayList<GatewayModel> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

}
