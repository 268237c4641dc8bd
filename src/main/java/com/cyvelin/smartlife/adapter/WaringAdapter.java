/*
 * Binds alarm records into item_waring rows. Each row takes its icon and message text from the
 * alert's device type. The device name comes from looking up the alert's mac in the current
 * family, and falls back to a name for the type. The time text is produced by CommonalityManager
 * from the stored seconds value. Because the device lookup runs on every bind, a device renamed or
 * removed in the current family shows up the next time the row is redrawn.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.AlertModel;
import com.cyvelin.smartlife.util.manager.CommonalityManager;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;

import java.util.ArrayList;

/**
 * Alarm messages: type icon, device (or its type when the device is unknown), alarm text and
 * time. It shows the caller's own list, so the caller changes it and notifies.
 */
public class WaringAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<AlertModel> alertInfos = new ArrayList<>();

    public WaringAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the reference and redraws; null would make getCount throw.
     */
    public void setAlertInfos(ArrayList<AlertModel> alertInfos) {
        this.alertInfos = alertInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return alertInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return alertInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_waring, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlertModel alert = alertInfos.get(position);
        // A null type becomes an empty string, so the image and text lookups always receive a
        // non-null key.
        String type = alert.getDeviceType() == null ? "" : alert.getDeviceType();
        CommonalityManager manager = CommonalityManager.getCommonalityManager();
        holder.imageView_type.setImageResource(GetLocalImageManager.getManager().getWaringImage(type));
        // getDeviceModel searches the current family's gateways and is called twice here when it
        // finds a device.
        holder.textView_devname.setText(alert.getDeviceModel() != null
                ? alert.getDeviceModel().getName() : manager.getDevTypeName(context, type));
        holder.textView_message.setText(manager.getWaringdMessage(context, type));
        // The long is turned into its decimal string (120 becomes "120") before turnTime formats
        // it.
        holder.textView_time.setText(manager.turnTime(alert.getTime() + ""));
        return convertView;
    }

    class ViewHolder {
        ImageView imageView_type;
        TextView textView_devname, textView_message, textView_time;

        ViewHolder(View view) {
            imageView_type = (ImageView) view.findViewById(R.id.image_type);
            textView_devname = (TextView) view.findViewById(R.id.text_devname);
            textView_message = (TextView) view.findViewById(R.id.text_message);
            textView_time = (TextView) view.findViewById(R.id.text_time);
        }
    }
}
