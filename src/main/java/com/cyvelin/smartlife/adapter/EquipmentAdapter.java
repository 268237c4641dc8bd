/*
 * Backs the device management list from a mixed list of DeviceModel, YKModel and
 * WifiEquipmentModel items. setDeviceModels replaces that list and refreshes. getView turns each
 * item into an icon, a name and a room name, then applies the stored visibility value v to every
 * row's settings label. The list must be set before the adapter is attached, since getCount reads
 * it directly.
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
import com.cyvelin.smartlife.model.WifiEquipmentModel;
import com.cyvelin.smartlife.model.YKModel;
import com.cyvelin.smartlife.model.manager.DeviceManager;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;

import java.util.ArrayList;

/**
 * 设备管理界面中适配器
 */
public class EquipmentAdapter extends BaseAdapter {
    public ArrayList<Object> infos;
    private LayoutInflater inflater;
    private Context context;
    private String message = "";
    /**
     * Holds a View visibility constant such as View.VISIBLE or View.GONE, applied to each row's
     * text_set view. setV triggers no refresh, so a change shows only on rows bound afterwards.
     */
    private int v;
    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public EquipmentAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

        try {
            ViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.list_equipment_manage,
                        null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            String roomName = "";
            String devName = "";

            // For an item of none of the three handled types, resId stays -1 and both names stay
            // empty.
            int resId = -1;
            Object o = infos.get(position);
            if (o instanceof DeviceModel) {
                DeviceModel device = (DeviceModel) o;
                // The "off" image is used for every kind of item; remotes and Wi-Fi devices pass
                // their type as text with index 0.
                resId = GetLocalImageManager.getManager().getDevOffImageId(device.getType(), device.getLightIndex());
                devName = device.getName();
                // Key-type devices keep an empty room name. For the rest, and for the other two
                // kinds, a missing room also shows as empty text.
                if (!DeviceManager.getDeviceManager().isKeyDevice(device.getType())) {
                    roomName = device.getRoom() == null ? "" : device.getRoom().getName();
                }
            } else if (o instanceof YKModel) {
                YKModel model = (YKModel) o;
                resId = GetLocalImageManager.getManager().getDevOffImageId(model.getType() + "", 0);
                devName = model.getName();
                roomName = model.getRoom() == null ? "" : model.getRoom().getName();
            } else if (o instanceof WifiEquipmentModel) {
                WifiEquipmentModel model = (WifiEquipmentModel) o;
                resId = GetLocalImageManager.getManager().getDevOffImageId(model.getType() + "", 0);
                devName = model.getName();
                roomName = model.getRoom() == null ? "" : model.getRoom().getName();
            }
            holder.equipmentIcon.setImageResource(resId);
            holder.equipmentName.setText(devName);
            holder.textView_roomname.setText(roomName);
            holder.textView_set.setVisibility(v);

        } catch (Exception e) {
            // An exception during binding is swallowed, and the view is returned as far as it was
            // filled.
            e.toString();
        }
        return convertView;

    }

    class ViewHolder {
        ImageView equipmentIcon;
        TextView equipmentName, textView_roomname, textView_set;

        public ViewHolder(View convertView) {
            equipmentIcon = (ImageView) convertView.findViewById(R.id.imageview_equipmentimg);
            equipmentName = (TextView) convertView.findViewById(R.id.textview_equipmentname);
            textView_roomname = ((TextView) convertView.findViewById(R.id.text_roomname));
            textView_set = ((TextView) convertView.findViewById(R.id.text_set));
        }
    }

    public ArrayList<Object> getDeviceModels() {
        return infos;
    }

    /**
     * Replacing the list and calling notifyDataSetChanged makes the attached view read getCount
     * and getView again.
     */
    public void setDeviceModels(ArrayList<Object> DeviceModels) {
        this.infos = DeviceModels;
        notifyDataSetChanged();
    }
}
