/*
 * Feeds the control panel's device grid from three lists of DeviceModel, YKModel and
 * WifiEquipmentModel items. The caller sets the three lists and then calls sortDevice, which
 * merges them into listDevice and reorders it by each item's saved position. getCount, getItem and
 * getView all read listDevice. getView reduces each kind to a type, icon index, value, online
 * state and name, then picks an icon and toggles the warning and offline marks.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.SensorDM;
import com.cyvelin.smartlife.model.WifiEquipmentModel;
import com.cyvelin.smartlife.model.YKModel;
import com.cyvelin.smartlife.model.manager.DeviceManager;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.content.ContentValues.TAG;

/**
 * 控制面板支智能模块适配器
 */
public class DevAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private String message = "";
    /**
     * Loop flag for sortDevice. It is cleared before sorting and set by sortData once a full pass
     * makes no swap.
     */
    private boolean isFinsh = false;
    private ArrayList<WifiEquipmentModel> wifiModels;
    /**
     * The merged, ordered list actually shown. It starts empty, so getCount is 0 until the first
     * sortDevice call.
     */
    private List<Object> listDevice;
    public ArrayList<YKModel> irEquipments;
    public ArrayList<DeviceModel> equipmentList;

    public DevAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listDevice = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return listDevice.size();
    }

    @Override
    public Object getItem(int position) {
        return listDevice.get(position);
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
                convertView = inflater.inflate(R.layout.gridview_item_dev, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // While an ExpandGridView is measuring, the view is returned with only its holder set
            // up, and the binding work is skipped.
            if (parent instanceof ExpandGridView) {
                ExpandGridView view = (ExpandGridView) parent;
                if (view.isOnMeasure) return convertView;
            }
            Object o = listDevice.get(position);
            String type = "";
            int lightIndex = -1;
            int value = -1;
            int online = -1;
            String name = "";

            if (o instanceof DeviceModel) {
                DeviceModel model = (DeviceModel) o;
                type = model.getType();
                lightIndex = model.getLightIndex();
                value = model.getValue();
                online = model.getOnline();
                name = model.getName();
            } else if (o instanceof YKModel) {
                YKModel model = (YKModel) o;
                type = String.valueOf(model.getType());
                lightIndex = 0;
                value = 1;
                online = 1;
                name = model.getName();
            } else if (o instanceof WifiEquipmentModel) {
                WifiEquipmentModel model = (WifiEquipmentModel) o;
                type = model.getType();
                lightIndex = 0;
                value = model.getValue();
                online = model.getOnline();
                name = model.getName();
            }

            if (o instanceof DeviceModel) {
                DeviceModel model = (DeviceModel) o;
                // The cast to SensorDM assumes every alert-sensor type is a SensorDM. The warning
                // icon shows only when getAlert() is 1. Every other item hides it with INVISIBLE,
                // which keeps the icon's layout space.
                if (DeviceManager.getDeviceManager().isAlertSensor(model.getType())) {
                    SensorDM sensor = (SensorDM) o;
                    if (sensor.getAlert() == 1) {
                        holder.warn_iv.setVisibility(View.VISIBLE);
                    } else {
                        holder.warn_iv.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.warn_iv.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.warn_iv.setVisibility(View.INVISIBLE);
            }

            int id = GetLocalImageManager.getManager().getDevImageId(type, lightIndex, value);

            holder.equipmentIcon.setImageResource(id);
            holder.equipmentName.setText(name);
            // An online value of 1 hides the offline mark. Any other value shows it, including the
            // -1 default for an item of none of the three types.
            holder.online.setVisibility(online == 1 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            // A failure while binding is logged, and the view is still returned, possibly only
            // partly filled.
            Log.e(TAG, "getView: ", e);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView equipmentIcon, online, warn_iv;
        TextView equipmentName;
        LinearLayout linear_main;

        public ViewHolder(View convertView) {
            equipmentIcon = (ImageView) convertView.findViewById(R.id.imageview_equipmentimg);
            equipmentName = (TextView) convertView.findViewById(R.id.textview_equipmentname);
            online = (ImageView) convertView.findViewById(R.id.imageview_online);
            linear_main = (LinearLayout) convertView.findViewById(R.id.linear_item_equipment);
            warn_iv = (ImageView) convertView.findViewById(R.id.warn_iv);
        }
    }

    public ArrayList<YKModel> getIrEquipments() {
        return irEquipments;
    }

    public void setIrEquipments(ArrayList<YKModel> irEquipments) {
        this.irEquipments = irEquipments;
    }

    public ArrayList<WifiEquipmentModel> getWifiModels() {
        return wifiModels;
    }

    public void setWifiModels(ArrayList<WifiEquipmentModel> wifiModels) {
        this.wifiModels = wifiModels;
    }

    public ArrayList<DeviceModel> getEquipmentList() {
        return equipmentList;
    }

    public void setEquipmentList(ArrayList<DeviceModel> equipmentList) {
        this.equipmentList = equipmentList;
    }

    /**
     * All three lists must be set before this call, since each is iterated directly. DeviceModels
     * of key type are left out. Remotes follow the DeviceModels, then Wi-Fi devices, and sortData
     * is repeated until a pass leaves everything in place.
     */
    public void sortDevice() {
        listDevice.clear();
        for (DeviceModel model : equipmentList) {//过滤掉按键类设备
            if (!DeviceManager.getDeviceManager().isKeyDevice(model.getType())) {
                listDevice.add(model);
            }
        }

        for (YKModel model : irEquipments) {
            listDevice.add(model);
        }

        for (WifiEquipmentModel model : wifiModels) {
            listDevice.add(model);
        }

        isFinsh = false;
        while (!isFinsh) {//开始排序
            sortData();
        }
        notifyDataSetChanged();
    }

    /**
     * 根据排序的Id进行重新排序
     */
    public void sortData() {
        // In one pass, each DeviceModel or YKModel with a saved slot p (not -1 and below the list
        // size) is swapped into p. The swap is skipped if the item is already at p, or if p is
        // held by an item whose own saved slot is p. Example: with [Wifi, Device(p=0)], the device
        // sits at index 1 and slot 0 holds a Wi-Fi item whose savedPosition is -1. They swap to
        // give [Device, Wifi], and the next pass moves nothing and reports sorted.
        boolean sorted = true;
        // DeviceModel and YKModel items move to their saved slots; Wi-Fi devices keep their place.
        for (Object o : listDevice) {
            if (o instanceof DeviceModel) {
                DeviceModel tmp = (DeviceModel) o;
                if (tmp.getDevPosition() == -1)
                    continue;
                if (tmp.getDevPosition() >= listDevice.size())
                    continue;
                if (listDevice.indexOf(o) != tmp.getDevPosition()
                        && savedPosition(listDevice.get(tmp.getDevPosition())) != tmp.getDevPosition()) {
                    Collections.swap(listDevice, listDevice.indexOf(o), tmp.getDevPosition());
                    sorted = false;
                }
            } else if (o instanceof YKModel) {
                YKModel model = (YKModel) o;
                if (model.getYKposition() == -1)
                    continue;
                if (model.getYKposition() >= listDevice.size())
                    continue;
                if (listDevice.indexOf(o) != model.getYKposition()
                        && savedPosition(listDevice.get(model.getYKposition())) != model.getYKposition()) {
                    Collections.swap(listDevice, listDevice.indexOf(o), model.getYKposition());
                    sorted = false;
                }
            }
        }
        if (sorted) {
            isFinsh = true;
        }
    }

    /**
     * Returns -1 for Wi-Fi devices and any other item without a saved slot, so such an item never
     * blocks a swap into its index.
     */
    private int savedPosition(Object o) {
        if (o instanceof DeviceModel) return ((DeviceModel) o).getDevPosition();
        if (o instanceof YKModel) return ((YKModel) o).getYKposition();
        return -1;
    }
}
