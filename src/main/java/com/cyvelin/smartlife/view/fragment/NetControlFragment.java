/*
 * Reads the camera id and password from the fragment's arguments, registers one receiver for four
 * reply broadcasts, then asks the camera over P2P for its network type and its Wi-Fi list. Each
 * reply updates the screen: the network-type text, or the list of networks backed by wifiNames,
 * with wifiTypes kept in step with it by index. Tapping a network opens a password dialog, and its
 * confirm sends setWifi with that index's type. A successful set reply asks for the network
 * settings again so the type text refreshes, and the receiver is removed in onDestroyView.
 */
package com.cyvelin.smartlife.view.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelin.smartlife.R;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;

/**
 * A camera's network settings, opened from the camera menu with the camera's id and its
 * entry-coded password: shows whether the camera is wired or on Wi-Fi, lists the Wi-Fi networks it
 * sees, and moves it to the tapped one after asking that network's password. Requests go out over
 * P2P and the replies come back as the broadcasts SettingListener sends.
 */
public class NetControlFragment extends Fragment implements AdapterView.OnItemClickListener {
    private String camera_id;
    private String camera_pass;
    private TextView text_net_type;
    private ListView list_wifi;
    private ArrayAdapter<String> wifiAdapter;
    private final ArrayList<String> wifiNames = new ArrayList<>();
    /**
     * Holds one entry per network in wifiNames, by the same index; it is empty until the first
     * list reply and is replaced whole on each later one.
     */
    private int[] wifiTypes = new int[0];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_net_control, container, false);
        // The id is stored as an int argument and turned into text for the P2P calls.
        camera_id = String.valueOf(getArguments().getInt("Camera_id"));
        camera_pass = getArguments().getString("Camera_pass");
        text_net_type = (TextView) view.findViewById(R.id.text_net_type);
        list_wifi = (ListView) view.findViewById(R.id.list_wifi);
        wifiAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, wifiNames);
        list_wifi.setAdapter(wifiAdapter);
        list_wifi.setOnItemClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.RYD.jishismart.RET_GET_NET_TYPE");
        filter.addAction("com.RYD.jishismart.RET_GET_WIFI");
        filter.addAction("com.RYD.jishismart.RET_SET_WIFI");
        filter.addAction("com.RYD.jishismart.RET_SET_NET_TYPE");
        // Registered in onCreateView and unregistered in onDestroyView, so replies reach the views
        // only while they exist.
        getActivity().registerReceiver(mReceiver, filter);

        // The reading text stays until a RET_GET_NET_TYPE reply arrives.
        text_net_type.setText(R.string.views_net_reading);
        P2PHandler.getInstance().getNpcSettings(camera_id, camera_pass);
        P2PHandler.getInstance().getWifiList(camera_id, camera_pass);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final EditText editPwd = new EditText(getActivity());
        editPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(getActivity())
                .setTitle(wifiNames.get(position))
                .setView(editPwd)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Falls back to type 0 when the types array is shorter than the names; for
                        // example, with 5 names and 3 types, position 4 sends 0.
                        int type = position < wifiTypes.length ? wifiTypes[position] : 0;
                        P2PHandler.getInstance().setWifi(camera_id, camera_pass, type, wifiNames.get(position), editPwd.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.RYD.jishismart.RET_GET_NET_TYPE":
                    // 0: wired, 1: Wi-Fi.
                    text_net_type.setText(intent.getIntExtra("type", -1) == 0 ? R.string.views_net_wired : R.string.views_net_wifi);
                    break;
                case "com.RYD.jishismart.RET_GET_WIFI":
                    String[] names = intent.getStringArrayExtra("names");
                    int[] types = intent.getIntArrayExtra("iType");
                    // The list is cleared even when names is null, so a reply without names leaves
                    // an empty list.
                    wifiNames.clear();
                    if (names != null) {
                        // The count is capped by the array length: an iCount of 10 with 6 names
                        // adds 6, and a missing iCount defaults to all of them.
                        int count = Math.min(intent.getIntExtra("iCount", names.length), names.length);
                        for (int i = 0; i < count; i++) wifiNames.add(names[i]);
                    }
                    wifiTypes = types != null ? types : new int[0];
                    wifiAdapter.notifyDataSetChanged();
                    break;
                case "com.RYD.jishismart.RET_SET_WIFI":
                case "com.RYD.jishismart.RET_SET_NET_TYPE":
                    // Only a result of 0 counts as success; a missing result defaults to -1 and
                    // counts as failure.
                    boolean ok = intent.getIntExtra("result", -1) == 0;
                    Toast.makeText(context, ok ? R.string.edit_success : R.string.edit_error, Toast.LENGTH_SHORT).show();
                    // After a successful change, the settings are requested again so the
                    // network-type text shows the new state.
                    if (ok) P2PHandler.getInstance().getNpcSettings(camera_id, camera_pass);
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, so a recreated view does
        // not leave the receiver registered twice.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }
}
