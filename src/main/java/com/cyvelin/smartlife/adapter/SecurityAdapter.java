/*
 * Binds a mixed list of alarm sensors and cameras into item_security rows and reports user actions
 * back through one ICheckedChangeListener. getView picks the row's icon, texts, settings-icon
 * visibility and switch state from the item's concrete type, then attaches fresh listeners that
 * capture that item and its position. Switch toggles pass the item itself, so the receiver must
 * check whether it is a DeviceModel or a CameraModel. The listener may be set before or after the
 * list, because each callback checks it for null only when it fires.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;

import java.util.ArrayList;

/**
 * Security list: alarm sensors (DeviceModel, armed when linkageModel is 0) and cameras
 * (CameraModel, armed when value is 1), each with an arm switch; cameras also get a settings icon.
 */
public class SecurityAdapter extends BaseAdapter {

    /**
     * Receives the row's switch, its new state, the bound item (a DeviceModel or CameraModel) and
     * its position.
     */
    public interface ICheckedChangeListener {
        void setSwitchCheckChaneListener(CompoundButton switch_open, boolean isChecked, Object info, int pos);

        /**
         * Only camera rows can call this, because sensor rows hide the settings icon.
         */
        void setImageOnClickListener(View view, int position);
    }

    private LayoutInflater inflater;
    private ArrayList<Object> infos = new ArrayList<>();
    private ICheckedChangeListener checkedChangeListener;

    public SecurityAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it appear only after another
     * notify; null would make getCount throw.
     */
    public void setInfos(ArrayList<Object> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    public void setCheckedChangeListener(ICheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a holder tag is treated like no view and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_security, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the listeners created below capture this row's item rather than whatever the
        // recycled view showed before.
        final Object info = infos.get(position);
        boolean armed = false;
        if (info instanceof DeviceModel) {
            DeviceModel device = (DeviceModel) info;
            // Sensors use the "off" picture for their type and gang, so each gang of a multi-gang
            // switch can get its own icon.
            holder.imageView_dev.setImageResource(GetLocalImageManager.getManager().getDevOffImageId(device.getType(), device.getLightIndex()));
            holder.textView_devname.setText(device.getName());
            holder.textView_roomname.setText(device.getRoom() != null ? device.getRoom().getName() : "");
            holder.imageView_set.setVisibility(View.GONE);
            // For example, linkageModel 0 turns the switch on and 1 turns it off; items of any
            // other type keep armed false.
            armed = device.getLinkageModel() == 0;
        } else if (info instanceof CameraModel) {
            CameraModel camera = (CameraModel) info;
            holder.imageView_dev.setImageResource(R.mipmap.camera_tb);
            holder.textView_devname.setText(camera.getName());
            holder.textView_roomname.setText(camera.getRoom() != null ? camera.getRoom().getName() : "");
            holder.imageView_set.setVisibility(View.VISIBLE);
            // A camera value of 1 turns the switch on; 0 or any other value leaves it off.
            armed = camera.getValue() == 1;
        }
        // The listener is cleared while the row is bound, so only a user's toggle is reported.
        holder.switch_open.setOnCheckedChangeListener(null);
        holder.switch_open.setChecked(armed);
        // A new listener on every bind ties the switch of a recycled view to the row it now shows.
        holder.switch_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkedChangeListener != null) {
                    checkedChangeListener.setSwitchCheckChaneListener(buttonView, isChecked, info, position);
                }
            }
        });
        // Reset on each bind like the switch listener, so a recycled camera row reports its
        // current position.
        holder.imageView_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedChangeListener != null) {
                    checkedChangeListener.setImageOnClickListener(v, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Looked up once per inflated row and stored as its tag, so rebinding skips findViewById.
     */
    class ViewHolder {
        ImageView imageView_dev, imageView_set;
        TextView textView_devname, textView_roomname;
        CompoundButton switch_open;

        ViewHolder(View view) {
            imageView_dev = (ImageView) view.findViewById(R.id.image_devimag);
            imageView_set = (ImageView) view.findViewById(R.id.image_set);
            textView_devname = (TextView) view.findViewById(R.id.text_devname);
            textView_roomname = (TextView) view.findViewById(R.id.text_roomname);
            switch_open = (CompoundButton) view.findViewById(R.id.switch_open);
        }
    }
}
