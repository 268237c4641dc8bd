/*
 * Lists the devices in a scene, reading each row's DeviceModel and on/off code from a map. The
 * device picture comes from GetLocalImageManager by type, light index and that code. The row also
 * shows the device and room names and the open or close text.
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
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Devices of a scene being added or edited. Each entry holds "device" (a DeviceModel) and
 * "operate" (1 turns it on, 0 off); the row shows the device in that state.
 */
public class SceneDevAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Each map must hold a DeviceModel under "device" and an Integer under "operate".
     */
    private ArrayList<HashMap<String, Object>> infos = new ArrayList<>();

    public SceneDevAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setInfos(ArrayList<HashMap<String, Object>> infos) {
        // Stored by reference; it must not be null, since getCount reads its size.
        this.infos = infos;
        notifyDataSetChanged();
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
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_scene_dev, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> map = infos.get(position);
        DeviceModel device = (DeviceModel) map.get("device");
        // The cast unboxes an Integer, so a missing operate value or a value of another type
        // throws.
        int operate = (int) map.get("operate");
        holder.imageView_dev.setImageResource(GetLocalImageManager.getManager()
                .getDevImageId(device.getType(), device.getLightIndex(), operate));
        holder.textView_devname.setText(device.getName());
        // A device with no room shows an empty room name.
        holder.textView_roomname.setText(device.getRoom() != null ? device.getRoom().getName() : "");
        // Only 1 reads as open; every other code shows close.
        holder.textView_operate.setText(context.getString(operate == 1 ? R.string.open : R.string.close));
        return convertView;
    }

    class ViewHolder {
        ImageView imageView_dev;
        TextView textView_devname, textView_roomname, textView_operate;

        ViewHolder(View view) {
            imageView_dev = (ImageView) view.findViewById(R.id.image_devimag);
            textView_devname = (TextView) view.findViewById(R.id.text_devname);
            textView_roomname = (TextView) view.findViewById(R.id.text_roomname);
            textView_operate = (TextView) view.findViewById(R.id.text_operate);
        }
    }
}
