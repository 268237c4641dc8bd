/*
 * Shows each gateway as a header with its own nested list of devices, and forwards a tap on any
 * device to a listener together with the gateway's position. For each bound row, getView builds a
 * fresh EquipmentAdapter from that gateway's devices, passes on the shared v value and attaches a
 * click listener that remembers the row's position. On a tap, the listener resolves the device
 * from infos by gateway position and device position, then calls the IListItemOclick set through
 * setListItemOclick, which must be set before any tap. setInfos must be called before the list
 * queries the adapter.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.widget.ExpandListView;

import java.util.ArrayList;

public class GatewayEqAdapter extends BaseAdapter {
    private ArrayList<GatewayModel> infos;
    private Context context;
    /**
     * Replaced on every getView call, so it holds only the adapter of the most recently bound row.
     */
    private EquipmentAdapter adapter;
    /**
     * Passed unchanged to every EquipmentAdapter built in getView; setV does not refresh, so a new
     * value reaches a row only when it is bound again.
     */
    private int v;
    private IListItemOclick listItemOclick;

    public GatewayEqAdapter(Context context) {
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
                    .inflate(R.layout.list_gatewayequipment, null);
            viewHolder.textView_gateway = convertView.findViewById(R.id.text_gatewayname);
            viewHolder.listView_equipment = convertView.findViewById(R.id.list_equipment);
            viewHolder.textView_null = convertView.findViewById(R.id.text_null);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GatewayModel info = new GatewayModel();
        info = infos.get(position);
        int value = 8;
        // The empty-state text shows only when the gateway has no devices: an empty list makes it
        // VISIBLE, and one or more devices hide it.
        if (info.getDevices().size() > 0) {
            value = View.GONE;
        } else {
            value = View.VISIBLE;
        }
        viewHolder.textView_null.setVisibility(value);
        viewHolder.textView_gateway.setText(info.getName());
        adapter = new EquipmentAdapter(context);
        // Devices are copied in order into an Object list for EquipmentAdapter, so an inner
        // position equals the index in info.getDevices(), which onItemClick relies on.
        ArrayList<Object> deviceModels = new ArrayList<>();
        for (DeviceModel deviceModel : info.getDevices()) {
            deviceModels.add(deviceModel);
        }
        adapter.setDeviceModels(deviceModels);
        adapter.setV(v);
        viewHolder.listView_equipment.setAdapter(adapter);
        // A new listener on each bind captures this row's position, so a recycled nested list
        // reports the gateway it currently shows.
        viewHolder.listView_equipment.setOnItemClickListener(new OnItemChildClickListener(position));
        return convertView;
    }

    private class OnItemChildClickListener implements AdapterView.OnItemClickListener {
        private int rowItem;
        private int clickIndex;

        public OnItemChildClickListener(int clickIndex) {
            this.clickIndex = clickIndex;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DeviceModel info = new DeviceModel();
            // clickIndex picks the gateway and position the device within it; a tap on the second
            // device of the first gateway reads infos.get(0).getDevices().get(1).
            info = infos.get(clickIndex).getDevices().get(position);
            listItemOclick.setListItemOclick(parent, view, position, id, info, clickIndex);
        }
    }

    public ArrayList<GatewayModel> getInfos() {
        return infos;
    }

    public void setInfos(ArrayList<GatewayModel> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView textView_gateway;
        public ExpandListView listView_equipment;
        public TextView textView_null;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public IListItemOclick getListItemOclick() {
        return listItemOclick;
    }

    public void setListItemOclick(IListItemOclick listItemOclick) {
        this.listItemOclick = listItemOclick;
    }

    /**
     * Receives the nested list's click arguments plus the resolved device and the position of its
     * gateway in infos.
     */
    public interface IListItemOclick {
        void setListItemOclick(AdapterView<?> parent, View view, int position, long id, DeviceModel deviceModel, int clickIndex);
    }
}
