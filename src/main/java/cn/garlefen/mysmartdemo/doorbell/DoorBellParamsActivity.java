/*
 * Shows a doorbell's notification and monitor settings from the server, opens dialogs to change
 * them, and unbinds the device. loadData takes the doorbell bean and id from the intent and calls
 * getParamData, whose response goes to parseJsonData. parseJsonData shows or hides one indicator
 * frame per setting and caches the sensor flags in fields. The settings and monitor click handlers
 * read that state back (frame visibility, monitor text, cached flags), pass it to a dialog, and
 * fetch again once the dialog reports success. Unbinding asks for confirmation, calls the server,
 * then notifies the device over AnyChat, clears the saved last doorbell and finishes with
 * RESULT_OK.
 */
package cn.garlefen.mysmartdemo.doorbell;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.activity.BaseActivity;
import cn.garlefen.mysmartdemo.bean.DoorBellBean;
import cn.garlefen.mysmartdemo.bean.DoorBellUser;
import cn.garlefen.mysmartdemo.dialog.DoorBellParamDialog;
import cn.garlefen.mysmartdemo.dialog.HintDialogFragmemt;
import cn.garlefen.mysmartdemo.dialog.MonitorParamDialog;
import cn.garlefen.mysmartdemo.http.action.DoorBellAction;
import cn.garlefen.mysmartdemo.http.interfaces.HttpCallBackListener;
import cn.garlefen.mysmartdemo.util.SharePreUtil;
import cn.garlefen.mysmartdemo.util.ToastUtil;

import com.bairuitech.anychat.AnyChatCoreSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DoorBellParamsActivity extends BaseActivity {

    RelativeLayout rl_back;
    TextView tv_title;
    FrameLayout fl_mode_push, fl_mode_sms, fl_mode_message, fl_mode_call,
            fl_mode_incoming, fl_mode_record;
    FrameLayout fl_sensor_push, fl_sensor_alarm, fl_sensor_sms,
            fl_sensor_call, fl_sensor_mms, fl_sensor_incoming;
    RelativeLayout rl_monitor;
    TextView tv_monitor_state;
    RelativeLayout rl_doorbell_set;
    Button btn_unbind;
    private AnyChatCoreSDK anyChat;
    /**
     * Last sensor flags from the server, 1 for on, and 0 until the first response arrives. They
     * are cached because the sensor frames are all hidden while monitoring is off, so the
     * visibility of those frames can't tell the monitor dialog the real values.
     */
    private int sensor_push, sensor_sms, sensor_call, sensor_mms, sensor_alarm, sensor_incoming;
    private ProgressDialog mProgressDialog;
    private DoorBellBean mDoorBellBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_params;
    }

    @Override
    protected void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        fl_mode_push = (FrameLayout) findViewById(R.id.fl_mode_push);
        fl_mode_sms = (FrameLayout) findViewById(R.id.fl_mode_sms);
        fl_mode_message = (FrameLayout) findViewById(R.id.fl_mode_message);
        fl_mode_call = (FrameLayout) findViewById(R.id.fl_mode_call);
        fl_mode_incoming = (FrameLayout) findViewById(R.id.fl_mode_incoming);
        fl_mode_record = (FrameLayout) findViewById(R.id.fl_mode_record);
        fl_sensor_push = (FrameLayout) findViewById(R.id.fl_sensor_push);
        fl_sensor_alarm = (FrameLayout) findViewById(R.id.fl_sensor_alarm);
        fl_sensor_sms = (FrameLayout) findViewById(R.id.fl_sensor_sms);
        fl_sensor_call = (FrameLayout) findViewById(R.id.fl_sensor_call);
        fl_sensor_incoming = (FrameLayout) findViewById(R.id.fl_sensor_incoming);
        rl_monitor = (RelativeLayout) findViewById(R.id.rl_monitor);
        fl_sensor_mms = (FrameLayout) findViewById(R.id.fl_sensor_mms);
        tv_monitor_state = (TextView) findViewById(R.id.tv_monitor_state);
        rl_doorbell_set = (RelativeLayout) findViewById(R.id.rl_doorbell_set);
        btn_unbind = (Button) findViewById(R.id.btn_unbind);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_doorbell_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorBellParamDialog dialog = new DoorBellParamDialog();
                HashMap<String, Boolean> params = new HashMap<>();
                // Each mode is read back from whether its frame is shown, so the dialog starts
                // from what the screen last rendered. Before any response arrives, this is
                // whatever visibility the layout declares.
                params.put("mode_push", fl_mode_push.getVisibility() == View.VISIBLE);
                // The dialog key "mode_mms" maps to the record frame, matching how parseJsonData
                // fills fl_mode_record from "mode_mms".
                params.put("mode_mms", fl_mode_record.getVisibility() == View.VISIBLE);
                params.put("mode_message", fl_mode_message.getVisibility() == View.VISIBLE);
                params.put("mode_sms", fl_mode_sms.getVisibility() == View.VISIBLE);
                params.put("mode_call", fl_mode_call.getVisibility() == View.VISIBLE);
                params.put("mode_incoming", fl_mode_incoming.getVisibility() == View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putSerializable("params", params);
                // The device name goes to the dialog under the key "imei", the same value that
                // getParamData sends as mImei.
                bundle.putString("imei",mDoorBellBean.getDevice_name());
                dialog.setArguments(bundle);
                dialog.setOnDoorBellParamListener(new DoorBellParamDialog.OnDoorBellParamListener() {
                    @Override
                    public void confirm(boolean result) {
                        // Settings are fetched again only when the dialog reports success, so the
                        // frames show the server's state rather than the dialog's choices.
                        if (result) {
                            getParamData();
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "DoorBellParamDialog");
            }
        });
        rl_monitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonitorParamDialog dialog = new MonitorParamDialog();
                HashMap<String, Boolean> params = new HashMap<>();
                // Monitoring counts as on only when the label exactly equals the "open" string
                // that parseJsonData writes for monitor == 1. Any other text counts as off.
                params.put("monitor", tv_monitor_state.getText()
                        .toString().equals(getString(R.string.open)));
                params.put("sensor_mms", sensor_mms == 1);
                params.put("sensor_push", sensor_push == 1);
                params.put("sensor_alarm", sensor_alarm == 1);
                params.put("sensor_sms", sensor_sms == 1);
                params.put("sensor_call", sensor_call == 1);
                params.put("sensor_incoming", sensor_incoming == 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("params", params);
                bundle.putString("imei",mDoorBellBean.getDevice_name());
                dialog.setArguments(bundle);
                dialog.setOnMonitorParamListener(new MonitorParamDialog.OnMonitorParamListener() {
                    @Override
                    public void confirm(boolean result) {
                        if (result) {
                            getParamData();
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "MonitorParamDialog");
            }
        });
        btn_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final HintDialogFragmemt hintDialogFragmemt = new HintDialogFragmemt();
                hintDialogFragmemt.setHintContent(getString(R.string.unbind_confirm));
                hintDialogFragmemt.setOnHintDialogListener(new HintDialogFragmemt.OnHintDialogListener() {
                    @Override
                    public void confirm(boolean result) {
                        if (result) {
                            // Unbinding starts only on a positive answer. The hint dialog is
                            // dismissed on both answers.
                            startUnBind();
                        }
                        hintDialogFragmemt.dismiss();
                    }
                });
                hintDialogFragmemt.show(getSupportFragmentManager(), "HintDialogFragmemt");
            }
        });
        tv_title.setText(getString(R.string.device_param));
        rl_back.setVisibility(View.VISIBLE);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.waiting));
        // Kept for startUnBind, which uses it to send the device a message once the server
        // confirms the unbind.
        anyChat = AnyChatCoreSDK.getInstance(this);
    }

    @Override
    protected void loadData() {
        Bundle bundle = getIntent().getExtras();
        int doorbellId = bundle.getInt("doorbellId");
        mDoorBellBean = (DoorBellBean) getIntent().getSerializableExtra("doorbell");
        // The doorbell's alias becomes the title. Views must already be bound by init, because
        // this writes to tv_title.
        tv_title.setText(mDoorBellBean.getAlias());
        // getParamData reads these two fields, so they have to be set before it is called on the
        // next line.
        mImei = mDoorBellBean.getDevice_name();
        mDoorbellId = doorbellId;
        getParamData();
    }

    private String mImei;
    private int mDoorbellId;
    private DoorBellUser mDoorBellUser;

    private void getParamData() {
        Timber.e("------>door:" +mDoorBellBean );
        // The numeric id is sent as a string, for example 42 becomes "42".
        DoorBellAction.getInstance(this).getDoorBellParams(mImei, mDoorbellId + "",
                new HttpCallBackListener<String>() {
                    @Override
                    public void onSuccess(String body) {
                        // The response can arrive after the user has left the screen. Touching
                        // views or the fragment manager then is skipped, and the body is dropped.
                        if (isFinishing() || getSupportFragmentManager().isDestroyed()) {
                            return;
                        }
                        Timber.e("--------result:" + body);
                        parseJsonData(body);
                    }

                    @Override
                    public void onFailure(String result) {

                    }
                });
    }

    /**
     * Every key must be present as an int, or getInt throws and the rest is skipped. Values read
     * before the failing key stay in place. For example, if "sensor_alarm" is missing, sensor_push
     * through sensor_mms are already updated but no view changes.
     */
    private void parseJsonData(String body) {
        try {
            JSONObject object = new JSONObject(body);
            int mode_push = object.getInt("mode_push");
            int mode_sms = object.getInt("mode_sms");
            int mode_call = object.getInt("mode_call");
            int mode_mms = object.getInt("mode_mms");
            int mode_message = object.getInt("mode_message");
            int mode_incoming = object.getInt("mode_incoming");
            int monitor = object.getInt("monitor");
            // The value is thrown away, but reading it still makes a missing or non-int "mute"
            // abort the whole update.
            object.getInt("mute");
            sensor_push = object.getInt("sensor_push");
            sensor_sms = object.getInt("sensor_sms");
            sensor_call = object.getInt("sensor_call");
            sensor_mms = object.getInt("sensor_mms");
            sensor_alarm = object.getInt("sensor_alarm");
            sensor_incoming = object.getInt("sensor_incoming");
            // A mode frame is shown only for a value of exactly 1. Any other value, such as 0 or
            // 2, hides it.
            fl_mode_push.setVisibility(mode_push == 1 ? View.VISIBLE : View.GONE);
            fl_mode_message.setVisibility(mode_message == 1 ? View.VISIBLE : View.GONE);
            fl_mode_sms.setVisibility(mode_sms == 1 ? View.VISIBLE : View.GONE);
            fl_mode_call.setVisibility(mode_call == 1 ? View.VISIBLE : View.GONE);
            fl_mode_record.setVisibility(mode_mms == 1 ? View.VISIBLE : View.GONE);
            fl_mode_incoming.setVisibility(mode_incoming == 1 ? View.VISIBLE : View.GONE);
            // Sensor frames reflect their flags only while monitoring is on. When it is off, all
            // six are hidden, but the flags stay cached for the monitor dialog.
            if (monitor == 1) {
                tv_monitor_state.setText(getString(R.string.open));
                tv_monitor_state.setTextColor(getResources().getColor(R.color.green_1eb76a));
                fl_sensor_push.setVisibility(sensor_push == 1 ? View.VISIBLE : View.GONE);
                fl_sensor_mms.setVisibility(sensor_mms == 1 ? View.VISIBLE : View.GONE);
                fl_sensor_alarm.setVisibility(sensor_alarm == 1 ? View.VISIBLE : View.GONE);
                fl_sensor_sms.setVisibility(sensor_sms == 1 ? View.VISIBLE : View.GONE);
                fl_sensor_call.setVisibility(sensor_call == 1 ? View.VISIBLE : View.GONE);
                fl_sensor_incoming.setVisibility(sensor_incoming == 1 ? View.VISIBLE : View.GONE);
            } else {
                tv_monitor_state.setText(getString(R.string.close));
                tv_monitor_state.setTextColor(getResources().getColor(R.color.black_888888));
                fl_sensor_push.setVisibility(View.GONE);
                fl_sensor_alarm.setVisibility(View.GONE);
                fl_sensor_sms.setVisibility(View.GONE);
                fl_sensor_mms.setVisibility(View.GONE);
                fl_sensor_call.setVisibility(View.GONE);
                fl_sensor_incoming.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // closed first.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 解绑操作
     */
    private void startUnBind() {
        // Stays visible until one of the two callbacks dismisses it.
        mProgressDialog.show();
        DoorBellAction.getInstance(this).unBindDoorBell(mDoorBellBean.getDevice_name(), new HttpCallBackListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Once the server has unbound the device, the text "delfriend:" plus the device's
                // AnyChat id is sent through the SDK with a first argument of 0.
                byte[] buffer = ("delfriend:" + mDoorBellBean.getDevice_anychat_id()).getBytes();
                anyChat.TransBuffer(0, buffer, buffer.length);
                ToastUtil.showToast(getApplicationContext(), R.string.unbind_succ);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Timber.e("---------->解绑成功");
                // Clears the stored last doorbell number so it no longer points at the unbound
                // device.
                SharePreUtil.getInstance(getApplicationContext()).setString("last_door_bell_no", "");
                // RESULT_OK tells the calling screen that the device was removed before this
                // screen closes.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String result) {
                // On failure the screen stays open after the message, so the user can try again.
                ToastUtil.showToast(getApplicationContext(), getString(R.string.unbind_failure));
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }


}
