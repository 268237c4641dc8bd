/*
 * Collects what is needed to add a camera: a room, a camera name, a Wi‑Fi network picked from a
 * scanned list and that network's password. These are then handed to CameraAPHotThreeActivity.
 * initView binds the widgets, initData fills the room spinner and creates the Tools instance, and
 * initLinstern wires the listeners, so this order must be kept. The shared flag doAdd is
 * recomputed whenever the name or the room changes, and it gates the confirm button. roomIndex and
 * ssid_type carry the spinner choice and the chosen network's type into the final intent.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.adapter.WifiScanAdapter;
import com.cyvelin.smartlife.model.WifiModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ActivityCollector;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class CameraAPHotTowActivity extends BaseActivity {

    private TitleLayout titleLayout;
    private Spinner spDeviceRoom;
    private EditText camera_name;
    private TextView text_confirm;
    /**
     * Zero-based spinner position of the chosen room. It is -1 until the spinner reports a
     * selection, and it is turned into a room id only at confirm time.
     */
    private int roomIndex;
    /**
     * True only while the typed name has no duplicate in the selected room. It starts false, so
     * confirm is refused until a text change or a room selection has run the duplicate check.
     */
    private boolean doAdd = false;
    private Tools tools;
    /**
     * Type of the network picked in the Wi‑Fi dialog. It stays 0 if no list item was ever tapped.
     */
    private int ssid_type;
    private TextView camera_wifi_name;
    private EditText camera_wifi_pwd;
    private CheckBox switchpwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_ap_hot_two);
        ActivityCollector.getActivityCollector().addCameraAPActivity(this);
        // initData and initLinstern dereference the views looked up here, so initView must run
        // first.
        initView();
        initData();
        initLinstern();
    }

    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title);
        titleLayout.setTitle(getResources().getString(R.string.ap_connect));
        spDeviceRoom = (Spinner) findViewById(R.id.spDeviceRoom);
        camera_name = (EditText) findViewById(R.id.camera_name);
        text_confirm = (TextView) findViewById(R.id.text_confirm);
        camera_wifi_name = (TextView) findViewById(R.id.camera_wifi_name);
        camera_wifi_pwd = (EditText) findViewById(R.id.camera_wifi_pwd);
        switchpwd = (CheckBox) findViewById(R.id.switchpwd);
    }

    public void initData() {
        ArrayList<String> room_datas = FamilyManager.getFamilyManager().getRoomNames();
        // getRoomNames may return null. A one-entry placeholder list keeps the spinner non-empty,
        // so a position can still be selected.
        if (room_datas == null) {
            room_datas = new ArrayList<>();
            room_datas.add("暂无房间");
        }
        SpinnerAdapter roomAdapter = new SpinnerAdapter(CameraAPHotTowActivity.this);
        roomAdapter.setInfos(room_datas);
        spDeviceRoom.setAdapter(roomAdapter);
        // Must exist before any Wi‑Fi dialog opens, because both the first scan and the retry
        // button call tools.getWifiList.
        tools = new Tools();
    }

    public void initLinstern() {
        switchpwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text, unchecked masks it.
                if (b) {
                    camera_wifi_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    // Changing the input type moves the cursor, so it is put back at the end of
                    // the text. For an 8-character password the selection goes to 8.
                    camera_wifi_pwd.setSelection(camera_wifi_pwd.getText().toString().length());
                } else {
                    camera_wifi_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    camera_wifi_pwd.setSelection(camera_wifi_pwd.getText().toString().length());
                }
            }
        });

        camera_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-runs the duplicate check on every keystroke against the currently selected
                // room. The EditText is passed along too, and doAdd keeps the negated result.
                doAdd = !FamilyManager.getFamilyManager().haveSameCameraInRoom(CameraAPHotTowActivity.this, s.toString(), roomIndex, camera_name);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Set before the spinner listener is attached, so name checks made before any room is
        // reported use -1.
        roomIndex = -1;
        spDeviceRoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                roomIndex = position;
                // Re-checks the name already typed against the newly chosen room, because a name
                // that is unique in one room can clash in another.
                doAdd = !FamilyManager.getFamilyManager().haveSameCameraInRoom(CameraAPHotTowActivity.this, camera_name.getText().toString(), roomIndex, camera_name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        camera_wifi_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MAlertDialog.Builder builder = new MAlertDialog.Builder(CameraAPHotTowActivity.this);
                View contentView = getLayoutInflater().inflate(R.layout.layout_wifi_list, null);
                final ListView lvWifi = (ListView) contentView.findViewById(R.id.wifi_list);
                final Button wifi_list_btn = (Button) contentView.findViewById(R.id.wifi_list_btn);
                // The scan is taken once when the dialog opens. An empty result switches the
                // dialog into retry mode below.
                final List<WifiModel> wifiModels = tools.getWifiList(CameraAPHotTowActivity.this, false);
                final WifiScanAdapter adapter = new WifiScanAdapter(CameraAPHotTowActivity.this, wifiModels);
                lvWifi.setAdapter(adapter);
                builder.setContentView(contentView);
                builder.setTitle("Wifi列表");
                final Dialog dialog = builder.create();
                dialog.show();
                // With no networks found, the list is hidden and the retry button is shown.
                // Otherwise the button keeps its layout visibility.
                if (wifiModels.size() == 0) {
                    wifi_list_btn.setVisibility(View.VISIBLE);
                    lvWifi.setVisibility(View.GONE);
                }
                wifi_list_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This fetch shadows the outer list. Only a non-empty result replaces the
                        // adapter data and swaps the button back for the list, so an empty retry
                        // leaves the dialog in retry mode and shows a toast.
                        List<WifiModel> wifiModels = tools.getWifiList(CameraAPHotTowActivity.this, false);
                        if (wifiModels.size() > 0) {
                            adapter.setData(wifiModels);
                            adapter.notifyDataSetChanged();
                            wifi_list_btn.setVisibility(View.GONE);
                            lvWifi.setVisibility(View.VISIBLE);
                        } else {
                            showToast("WIFI列表获取失败，请重试");
                        }
                    }
                });

                lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped model is read from the adapter, which after a successful
                        // retry holds the refreshed scan rather than the first one.
                        dialog.dismiss();
                        WifiModel model = adapter.getItem(position);
                        ssid_type = model.getSsid_type();
                        camera_wifi_name.setText(model.getWifiName());
                    }
                });
            }
        });
        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and stop at the first failure: duplicate name, Wi‑Fi
                // name, password, camera name, network, room id. For example, a chosen network
                // with an empty password sets an error on the password field and nothing after it
                // runs.
                if (doAdd) {
                    String name = camera_wifi_name.getText().toString().trim();
                    if ("".equals(name)) {
                        showToast("请选择WIFI");
                        return;
                    }
                    String pwd = camera_wifi_pwd.getText().toString();
                    if (TextUtils.isEmpty(pwd.trim())) {
                        camera_wifi_pwd.setError("请输入WIFI密码");
                        return;
                    }
                    String camera_name_str = camera_name.getText().toString().trim();
                    if (TextUtils.isEmpty(camera_name_str)) {
                        camera_name.setError("请为摄像头命名");
                        return;
                    }
                    if (NetManager.getNetManager().isNetworkAvailable(CameraAPHotTowActivity.this)) {
                        int roomId = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                        // A room id of 0 is treated as failure, and the user is asked to retry
                        // instead of moving on.
                        if (roomId != 0){
                            // Passes the network name, password, ssid_type, a fresh
                            // getStringRandom value, the camera name and the room id to the next
                            // step.
                            CameraAPHotThreeActivity.startIntent(CameraAPHotTowActivity.this, name, pwd, ssid_type, new Tools().getStringRandom(), camera_name_str, roomId);
                        } else {
                            showToast("请重试");
                        }
                    } else {
                        showToast("网络异常");
                    }
                } else {
                    camera_name.setError("存在同名摄像头");
                }
            }
        });
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, CameraAPHotTowActivity.class);
        context.startActivity(intent);
    }
}
