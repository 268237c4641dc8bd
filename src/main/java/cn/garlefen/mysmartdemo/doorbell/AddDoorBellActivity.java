/*
 * Adds a doorbell to the current user's account. The device number is typed or scanned, and the
 * user gives it a name. init takes the DoorBellUser from the intent and closes at once if it is
 * missing. Otherwise it registers a broadcast receiver and enters room 1 on the control center.
 * Save checks the inputs, asks for a single or dual camera once, then starts a P2P bind and a
 * 30-second timeout. When the device echoes the number back through a broadcast, startBind makes
 * the HTTP bind call. On success the activity returns the number to its caller; onDestroy undoes
 * the room, the timer and the receiver.
 */
package cn.garlefen.mysmartdemo.doorbell;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.activity.BaseActivity;
import cn.garlefen.mysmartdemo.bean.DoorBellBean;
import cn.garlefen.mysmartdemo.bean.DoorBellUser;
import cn.garlefen.mysmartdemo.control.DoorBellControlCenter;
import cn.garlefen.mysmartdemo.http.action.DoorBellAction;
import cn.garlefen.mysmartdemo.http.interfaces.HttpCallBackListener;
import cn.garlefen.mysmartdemo.util.PopupWindowUtil;
import cn.garlefen.mysmartdemo.util.SharePreUtil;
import cn.garlefen.mysmartdemo.util.TextFilter;
import cn.garlefen.mysmartdemo.util.ToastUtil;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddDoorBellActivity extends BaseActivity implements TextWatcher {
    EditText et_device_no;
    EditText et_device_name;
    ImageButton ibtn_sao;
    RelativeLayout rl_back;
    TextView tv_save;
    TextView tv_title;
    /**
     * The pending 30-second timeout task and its Timer; recordRunTime replaces both on each bind
     * attempt, and a received trans buffer cancels the Timer so the timeout toast does not follow.
     */
    private TimerTask mTask;
    private DoorBellControlCenter mControlCenter;
    private String mDeviceNo, mDeviceName;
    /**
     * Request code for the QR scanner; onActivityResult only reads results carrying this code.
     */
    private static final int ZXING_WITH_DATA = 1003;
    private ProgressDialog mProgressDialog;
    private DoorBellUser mDoorBellUser;
    /**
     * User id of the broadcast sender whose buffer matched; startBind's success path only
     * completes while this is nonzero.
     */
    int dwTargetUserId = 0;
    private MyReceiver mReceiver;
    private Timer time;
    /**
     * -1 means no camera type chosen yet, so bindDoor shows the picker; once a choice is stored,
     * later saves bind directly.
     */
    private int mIsDualCamera = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_save = (TextView) findViewById(R.id.tv_right_msg);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_device_no = (EditText) findViewById(R.id.et_device_no);
        et_device_name = (EditText) findViewById(R.id.et_device_name);

        ibtn_sao = (ImageButton) findViewById(R.id.ibtn_sao);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ibtn_sao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 23 camera access is a runtime permission; the scanner opens only if it
                // is granted, and a denial does nothing.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermission(Manifest.permission.CAMERA, new OnRequestPermissionListener() {
                        @Override
                        public void onCompleted(boolean isGranted) {
                            if (isGranted) {
                                Intent intent = new Intent(AddDoorBellActivity.this, CaptureActivity.class);
                                startActivityForResult(intent, ZXING_WITH_DATA);
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(AddDoorBellActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, ZXING_WITH_DATA);
                }
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindDoor();
            }
        });
        // Without the user object isBindDevice cannot run, so the screen closes before the dialog,
        // receiver and room are set up.
        mDoorBellUser = (DoorBellUser) getIntent().getSerializableExtra("doorbellUser");
        if (mDoorBellUser == null) {
            finish();
            return;
        }
        rl_back.setVisibility(View.VISIBLE);
        tv_title.setText(getString(R.string.add_doorbell));
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText(R.string.save);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.is_binding);
        mProgressDialog.setMessage(getString(R.string.waiting));
        mControlCenter = DoorBellControlCenter.getInstance(this);
        et_device_name.setFilters(new InputFilter[]{new TextFilter(16)});
        mReceiver = new MyReceiver();
        // The receiver listens for both actions, but onReceive only acts on the trans-data one.
        IntentFilter intentFilter = new IntentFilter("cn.garlefen.eagleking.trans_data_event");
        intentFilter.addAction("cn.garlefen.eagleking.user_info_event");
        // Not exported on Android 13 and later, so only this app's own events arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
        // Room 1 is entered here and left in onDestroy, giving the receiver a channel for the
        // device's reply.
        mControlCenter.enterRoom(1, "");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Checks run in order and the first failure sets an error and returns; e.g. name "Door(1)"
     * fails on brackets before emptiness is checked, and number "12345" (5 characters) fails the
     * 14-character minimum. The trimmed values are kept in fields that the receiver and startBind
     * read later.
     */
    private void bindDoor() {
        mDeviceNo = et_device_no.getText().toString().trim();
        mDeviceName = et_device_name.getText().toString().trim();
        if (mDeviceName.contains("(") || mDeviceName.contains(")") || mDeviceName.contains("（") || mDeviceName.contains("）")) {
            et_device_name.setError(getString(R.string.input_name_error));
            return;
        }
        if (TextUtils.isEmpty(mDeviceName)) {
            et_device_name.setError(getString(R.string.input_no_null));
            return;
        }
        if (mDeviceNo.length() < 14) {
            et_device_no.setError(getString(R.string.input_error));
            return;
        }
        // Refuses a number that already matches one of the user's devices.
        if (isBindDevice(mDeviceNo)) {
            et_device_no.setError(getString(R.string.had_binded));
            return;
        }
        if (mIsDualCamera == -1) {
            //选择单双目
            PopupWindowUtil.getInstance().showChooseCameraWindow(this, new PopupWindowUtil.OnChooseCameraWindowListener() {
                @Override
                public void isDualCamera(int isDualCamera) {
                    mIsDualCamera = isDualCamera;
                    if (mIsDualCamera == -1) {
                        return;
                    }
                    mProgressDialog.show();
                    //进行P2P绑定
                    mControlCenter.bindDevice(mDeviceNo);
                    recordRunTime();
                }
            });
        } else {
            // On a repeat save the dialog may still be up, so it is shown only if hidden.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            //进行P2P绑定
            mControlCenter.bindDevice(mDeviceNo);
            recordRunTime();
        }

    }

    /**
     * Cancels any earlier Timer and task first so at most one timeout is pending. The task fires
     * on the Timer's own thread, so its dialog and toast work is posted to the UI thread.
     */
    private void recordRunTime() {
        if (time != null) {
            time.cancel();
            time = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        time = new Timer();
        mTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        // The activity may be closing by the time the timeout fires, and then the
                        // dialog and toast are skipped.
                        if (isFinishing() || getSupportFragmentManager().isDestroyed()) {
                            return;
                        }
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.bind_timeout));

                    }
                });
            }
        };
        // One-shot delay of 30 × 1000 = 30000 ms, with no repeat period.
        time.schedule(mTask, 30 * 1000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These are null when init finished early for a missing user, so the room and receiver
        // were never set up.
        if (mControlCenter != null) {
            mControlCenter.leaveRoom(1);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (time != null) {
            time.cancel();
            time = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * True when any of the user's devices has a device_name equal to the entered number, compared
     * with contentEquals. For example, devices named "A" and "B" with input "A" give true, and a
     * null or empty list gives false.
     */
    private boolean isBindDevice(String deviceFlag) {
        boolean isSubmit = false;
        List<DoorBellBean> doorBellBeans = mDoorBellUser.getUserDevices();
        if (doorBellBeans == null || mDoorBellUser.getUserDevices().size() == 0) {
            return false;
        }
        for (DoorBellBean doorbell : mDoorBellUser.getUserDevices()) {
            if (doorbell.getDevice_name().contentEquals(deviceFlag)) {
                isSubmit = true;
                break;
            }
        }
        return isSubmit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (requestCode == ZXING_WITH_DATA) {
            // data is null when the scanner closes without returning a result, and the field is
            // then left as it was.
            if (null != data) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result_string");
                // The scanned text only fills the number field; binding still waits for the user
                // to press save.
                et_device_no.setText(data.getExtras().getString("result_string"));
            }
        }
    }

    /**
     * Runs after the device echoed the number back. The dialog is made non-cancelable so it stays
     * up through the HTTP call.
     */
    private void startBind() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setCancelable(false);
        }
        DoorBellAction action = DoorBellAction.getInstance(this);
        action.bindDoorBell(mDeviceNo, mDeviceName, new HttpCallBackListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The sender id is added as a friend and the number stored as the last doorbell.
                // The number is then returned with RESULT_OK before closing.
                if (dwTargetUserId != 0) {
                    mControlCenter.addFriend(dwTargetUserId);
                    SharePreUtil.getInstance(getApplicationContext()).setString("last_door_bell_no", mDeviceNo);
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ToastUtil.showToast(getApplicationContext(), R.string.bind_succ);
                    SharePreUtil.getInstance(getApplicationContext()).setString("last_door_bell_no", mDeviceNo);
                    Intent i = new Intent();
                    i.putExtra("deviceNo", mDeviceNo);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                ToastUtil.showToast(getApplicationContext(), getString(R.string.bind_failure));
            }
        });
    }

    /**
     * These TextWatcher callbacks are empty, so implementing the interface adds no behavior.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Handles replies from the device relayed as trans-data broadcasts while the bind is pending.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.garlefen.eagleking.trans_data_event".equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                // -1 is the fallback when the broadcast carries no dwUserid.
                int dwUserid = intent.getIntExtra("dwUserid", -1);
                if ("type_anychat_trans_buffer".equals(type)) {
                    String transBuffer = intent.getStringExtra("result");
                    // Any trans-buffer reply stops the timeout, whichever branch below it takes.
                    if (time != null) {
                        time.cancel();
                        time = null;
                    }
                    // A buffer equal to the entered number records the sender and starts the HTTP
                    // bind. "13" closes the dialog with the reject message, and "14" only records
                    // the sender without binding. Any other value does nothing further.
                    if (transBuffer.equals(mDeviceNo)) {
                        dwTargetUserId = dwUserid;
                        startBind();
                    } else if ("13".equals(transBuffer)) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.reject_bind));
                    } else if ("14".equals(transBuffer)) {
                        dwTargetUserId = dwUserid;
                    }
                }
            }
        }
    }
}
