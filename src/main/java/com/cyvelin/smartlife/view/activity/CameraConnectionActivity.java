/*
 * Adds a camera by its numeric ID to a chosen room, posting the request on EventBus and completing
 * it through CameraConnectionPresenter. Confirm validates the name and the ID, stores them in
 * fields together with a generated password and the room id, and posts an add-camera message. Two
 * events are then handled on the main thread. A camera status event with status 1 asks the
 * presenter to set the password using values carried in that event. The password-complete event,
 * on success, calls addCamera with the values kept in the fields, so that event depends on confirm
 * having run first. The screen registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.presenter.CameraConnectionPresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.ICameraConnectionView;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraConnectionActivity extends BaseActivity implements ICameraConnectionView {

    private TitleLayout titleLayout;
    private Spinner spDeviceRoom;
    private EditText camera_name;
    private EditText camera_id;
    private TextView text_confirm;
    private int roomIndex;
    /**
     * Starts false, so confirm is refused until the name watcher or the room listener has found
     * the name unique in the selected room.
     */
    private boolean doAdd = false;

    /**
     * Filled on confirm and read again when the password-complete event arrives. That is why these
     * are fields rather than locals.
     */
    private String cameraid;
    private int roomId;
    private String name;
    private String cameraPass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The matching unregister is in onDestroy. Without it the bus would keep a reference to
        // the destroyed activity and keep delivering events to it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_camera_connection);
        // The presenter is set before any listener exists, so getPresenter is non-null by the time
        // an event arrives.
        setPresenter(new CameraConnectionPresenter(this, this));
        initView();
        initData();
        initLinstern();
    }

    @Override
    public CameraConnectionPresenter getPresenter() {
        return (CameraConnectionPresenter) super.getPresenter();
    }

    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title);
        titleLayout.setTitle(getResources().getString(R.string.connected));
        spDeviceRoom = (Spinner) findViewById(R.id.spDeviceRoom);
        camera_name = (EditText) findViewById(R.id.camera_name);
        camera_id = (EditText) findViewById(R.id.camera_id);
        text_confirm = (TextView) findViewById(R.id.text_confirm);
    }

    public void initData() {
        ArrayList<String> room_datas = FamilyManager.getFamilyManager().getRoomNames();
        // A null room list is replaced by a single placeholder entry, so the spinner still has a
        // selectable position.
        if (room_datas == null) {
            room_datas = new ArrayList<>();
            room_datas.add("暂无房间");
        }
        SpinnerAdapter roomAdapter = new SpinnerAdapter(CameraConnectionActivity.this);
        roomAdapter.setInfos(room_datas);
        spDeviceRoom.setAdapter(roomAdapter);
    }

    public void initLinstern() {

        camera_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-checks the name against the currently selected room, and doAdd
                // keeps the negated result.
                doAdd = !FamilyManager.getFamilyManager().haveSameCameraInRoom(CameraConnectionActivity.this, s.toString(), roomIndex, camera_name);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Stays -1 until the spinner reports a selection.
        roomIndex = -1;
        spDeviceRoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                roomIndex = position;
                // Re-checks the existing name when the room changes, because uniqueness is per
                // room.
                doAdd = !FamilyManager.getFamilyManager().haveSameCameraInRoom(CameraConnectionActivity.this, camera_name.getText().toString(), roomIndex, camera_name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure: duplicate name, empty name, empty or
                // non-numeric ID, network, room id of 0.
                if (doAdd) {
                    name = camera_name.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        camera_name.setError("请为摄像头命名");
                        return;
                    }
                    cameraid = camera_id.getText().toString().trim();
                    if (TextUtils.isEmpty(cameraid)) {
                        camera_id.setError("请输入摄像头ID");
                        return;
                    } else if (!new Tools().isNumeric(cameraid) || !fitsInInt(cameraid)) {
                        camera_id.setError(getString(R.string.camera_id_incorrect));
                        return;
                    }

                    if (NetManager.getNetManager().isNetworkAvailable(CameraConnectionActivity.this)) {
                        roomId = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                        if (roomId != 0) {
                            // A new password is generated on every confirm. It travels in the
                            // message and is also kept in cameraPass for the later addCamera call.
                            cameraPass = new Tools().getStringRandom();
                            EventMessage message = new EventMessage("com.cyvelin.smartlifeSET_ADD_CAMERA");
                            message.put("cameraId",cameraid);
                            message.put("cameraPass",cameraPass);
                            message.put("cameraName",name);
                            message.put("roomId",roomId);
                            EventBus.getDefault().post(message);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        String action = message.getAction();
        switch (action) {
            case "DEV_STATUS_CAMERA":
                int status = (int) message.get("status", 0);// 0 offline, 1 online
                // Only 0 and 1 are handled. Any other status does nothing.
                if (status == 0){
                    ishowToast(getString(R.string.camera_offline));
                } else if (status == 1){
                    String cameraId = (String) message.get("cameraId", "");
                    String cameraPass = (String) message.get("cameraPass", "");
                    String cameraName = (String) message.get("cameraName", "");
                    int roomId = (int) message.get("roomId", 0);
                    // Values here come from the event, not from the fields. The two trailing false
                    // flags are passed straight to editPass.
                    getPresenter().editPass(cameraId, "123", cameraPass, roomId, cameraName, false,false);
                }
                break;
            case "com.cyvelin.smartlifeSET_CAMERA_PASSWORD_COMPLETE":
                int result1 = (int) message.get("result", 0);
                // Result 0 is success: loading is hidden and addCamera runs with the fields from
                // the last confirm. Any other value hides loading and shows the modify-password
                // error.
                if (result1 == 0){
                    ishowLoading(false);
                    getPresenter().addCamera(name,Integer.valueOf(cameraid), cameraPass, roomId);
                } else {
                    ishowLoading(false);
                    ishowToast(getString(R.string.modifypass_error));
                }
                break;
        }
    }

    private static boolean fitsInInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, CameraConnectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void ishowLoading(boolean isShow) {
        // Maps the view interface's boolean to the base activity's show or hide call.
        if (isShow) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void ishowLoading(long timeout) {
        showLoading(timeout);
    }

    @Override
    public void ishowToast(String message) {
        showToast(message);
    }

    @Override
    public void ifinish() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
