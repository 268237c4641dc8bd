/*
 * Shows a dialog that edits a device's monitor settings: a master switch and six option rows,
 * filled in from the fragment's "imei" and "params" arguments. Click handlers toggle the rows and
 * keep the dial row exclusive of the message and video-call rows, while the switch listener shows,
 * hides, enables and locks all rows together. Confirm first sends the monitor flag. Only when the
 * switch is on and that request succeeds does it send a sensor code string built from the checked
 * rows. After a successful save the listener hears true, and cancel reports false.
 */
package cn.garlefen.mysmartdemo.dialog;

import android.view.View;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.http.action.DoorBellAction;
import cn.garlefen.mysmartdemo.http.interfaces.HttpCallBackListener;
import cn.garlefen.mysmartdemo.util.ToastUtil;
import cn.garlefen.mysmartdemo.widget.MyDeviceParam;
import cn.garlefen.mysmartdemo.widget.MySwitchView;

import java.util.HashMap;

public class MonitorParamDialog extends BaseDialogFragment {
    MySwitchView my_switch;
    MyDeviceParam my_net_pull;
    MyDeviceParam my_ring_alarm;
    MyDeviceParam my_video_call;
    MyDeviceParam my_dial;
    MyDeviceParam my_send_msg;
    MyDeviceParam my_record;
    TextView tv_confirm;
    TextView tv_cancel;
    /**
     * Told true after a successful save and false on cancel; may stay null, so every call is
     * guarded.
     */
    private OnMonitorParamListener mListener;
    /**
     * Device id from the "imei" argument, sent with both the monitor and the sensor request.
     */
    private String mImei;

    public void setOnMonitorParamListener(OnMonitorParamListener listener) {
        mListener = listener;
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_monitor_param;
    }

    /**
     * Binds the views, installs the row rules, then applies saved values. Arguments must be set
     * before the dialog is shown, since getArguments() is dereferenced without a null check.
     */
    @Override
    protected void init(View view) {
        my_switch = view.findViewById(R.id.my_switch);
        my_net_pull = view.findViewById(R.id.my_net_pull);
        my_ring_alarm = view.findViewById(R.id.my_ring_alarm);
        my_video_call = view.findViewById(R.id.my_video_call);
        my_dial = view.findViewById(R.id.my_dial);
        my_send_msg = view.findViewById(R.id.my_send_msg);
        my_record = view.findViewById(R.id.my_record);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitUpdate();
            }
        });
        // Cancel sends nothing to the server but still reports false before closing.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.confirm(false);
                }
                dismiss();
            }
        });
        // Net push, ring alarm and record are plain toggles with no effect on other rows.
        my_net_pull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                my_net_pull.setCheck(!my_net_pull.isChecked());
            }
        });
        // Checking dial clears and locks both send-message and video-call; unchecking it unlocks
        // them again, though neither is re-checked.
        my_dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (my_dial.isChecked()) {
                    my_dial.setCheck(false);
                    my_send_msg.setCheckable(true);
                    my_video_call.setCheckable(true);
                } else {
                    my_dial.setCheck(true);
                    my_dial.setCheckable(true);
                    my_send_msg.setCheck(false);
                    my_send_msg.setCheckable(false);
                    my_video_call.setCheck(false);
                    my_video_call.setCheckable(false);
                }

            }
        });
        // Checking send-message clears and locks dial but leaves video-call selectable, so
        // send-message and video-call can be on together.
        my_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (my_send_msg.isChecked()) {
                    my_send_msg.setCheck(false);
                    my_dial.setCheckable(true);
                } else {
                    my_send_msg.setCheck(true);
                    my_send_msg.setCheckable(true);
                    my_dial.setCheck(false);
                    my_dial.setCheckable(false);
                    my_video_call.setCheckable(true);
                }
            }
        });
        my_ring_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                my_ring_alarm.setCheck(!my_ring_alarm.isChecked());
            }
        });
        // Checking video-call clears dial and unlocks send-message; dial is unlocked again only if
        // send-message is off, because send-message keeps dial locked. Unchecking video-call
        // changes no other row.
        my_video_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (my_video_call.isChecked()) {
                    my_video_call.setCheck(false);
                } else {
                    my_video_call.setCheck(true);
                    my_video_call.setCheckable(true);
                    my_dial.setCheck(false);
                    my_send_msg.setCheckable(true);
                    if (!my_send_msg.isChecked())
                        my_dial.setCheckable(true);
                }
            }
        });
        my_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                my_record.setCheck(!my_record.isChecked());
            }
        });
        mImei = getArguments().getString("imei");
        // Opening restores visibility and clicks on every row. Closing hides every checkbox and
        // locks and disables all six rows, though their checked state is kept for the next open.
        my_switch.setOnSwitchStateListener(new MySwitchView.OnSwitchStateListener() {
            @Override
            public void open() {
                my_net_pull.setCheckBoxVisible(true);
                my_ring_alarm.setCheckBoxVisible(true);
                my_dial.setCheckBoxVisible(true);
                my_send_msg.setCheckBoxVisible(true);
                my_video_call.setCheckBoxVisible(true);
                my_record.setCheckBoxVisible(true);
                my_net_pull.setClickable(true);
                my_ring_alarm.setClickable(true);
                my_dial.setClickable(true);
                my_send_msg.setClickable(true);
                my_video_call.setClickable(true);
                my_record.setClickable(true);
                my_net_pull.setCheckable(true);
                my_ring_alarm.setCheckable(true);
                // If dial or send-message is already on, only the checked one stays checkable.
                // With send-message on, for example, dial stays locked, which matches the click
                // rules.
                if (my_dial.isChecked() || my_send_msg.isChecked()) {
                    my_dial.setCheckable(my_dial.isChecked());
                    my_send_msg.setCheckable(my_send_msg.isChecked());
                } else {
                    my_dial.setCheckable(true);
                    my_send_msg.setCheckable(true);
                }

                my_video_call.setCheckable(true);
                my_record.setCheckable(true);
            }

            @Override
            public void close() {
                my_net_pull.setCheckBoxVisible(false);
                my_ring_alarm.setCheckBoxVisible(false);
                my_dial.setCheckBoxVisible(false);
                my_send_msg.setCheckBoxVisible(false);
                my_video_call.setCheckBoxVisible(false);
                my_record.setCheckBoxVisible(false);
                my_net_pull.setCheckable(false);
                my_ring_alarm.setCheckable(false);
                my_dial.setCheckable(false);
                my_send_msg.setCheckable(false);
                my_video_call.setCheckable(false);
                my_record.setCheckable(false);
                my_net_pull.setClickable(false);
                my_ring_alarm.setClickable(false);
                my_dial.setClickable(false);
                my_send_msg.setClickable(false);
                my_video_call.setClickable(false);
                my_record.setClickable(false);
            }
        });
        // The keys sensor_sms and sensor_call are unboxed directly, so the map must hold both
        // whenever it is present.
        HashMap<String, Boolean> params = (HashMap<String, Boolean>) getArguments().getSerializable("params");
        if (params != null) {
            my_net_pull.setCheck(params.get("sensor_push"));
            my_ring_alarm.setCheck(params.get("sensor_alarm"));
            my_record.setCheck(params.get("sensor_mms"));
            Boolean sensor_sms = params.get("sensor_sms");
            if (sensor_sms)
                my_dial.setCheck(false);
            my_dial.setCheckable(!sensor_sms);
            my_send_msg.setCheck(sensor_sms);

            // Call is applied after SMS, so if both are true the result is dial checked but still
            // locked, and send-message unchecked and locked.
            Boolean sensor_call = params.get("sensor_call");
            if (sensor_call)
                my_send_msg.setCheck(false);
            my_send_msg.setCheckable(!sensor_call);
            my_dial.setCheck(sensor_call);
            my_video_call.setCheck(params.get("sensor_incoming"));
            my_switch.setIsSwitch(params.get("monitor"));
        }

    }

    /**
     * With the switch off, only monitor "0" is sent and no sensor request is made, so the server's
     * sensor codes stay as they were.
     */
    private void commitUpdate() {
        String monitor = my_switch.getIsSwitch() ? "1" : "0";
        if (my_switch.getIsSwitch()) {
            DoorBellAction.getInstance(mActivity).setDoorBellParams("monitor", mImei, monitor, new HttpCallBackListener<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // Each checked option contributes its sensor code; "0" means none selected
                    StringBuilder builder = new StringBuilder();
                    // Codes follow the order of these checks, not numeric order. For example,
                    // record plus send-message gives "42", and net push plus video-call gives
                    // "16". A NullPointerException here is printed and the codes appended so far
                    // are still sent.
                    try {
                        if (my_net_pull.isChecked())
                            builder.append("1");
                        if (my_record.isChecked())
                            builder.append("4");
                        if (my_ring_alarm.isChecked())
                            builder.append("5");
                        if (my_send_msg.isChecked())
                            builder.append("2");
                        if (my_dial.isChecked())
                            builder.append("3");
                        if (my_video_call.isChecked())
                            builder.append("6");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (builder.length() == 0) {
                        builder.append("0");
                    }
                    String sensor = builder.toString();
                    DoorBellAction.getInstance(mActivity).setDoorBellParams("sensor", mImei, sensor, new HttpCallBackListener<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            ToastUtil.showToast(getContext(), R.string.edit_succ);
                            if (mListener != null)
                                mListener.confirm(true);
                            dismiss();
                        }

                        // Unlike a failed monitor request, this failure closes the dialog. The
                        // listener is not told, even though the monitor flag was already saved.
                        @Override
                        public void onFailure(String msg) {
                            ToastUtil.showToast(mActivity, R.string.edit_error);
                            dismiss();
                        }
                    });
                }

                // A failed monitor update shows an error and leaves the dialog open.
                @Override
                public void onFailure(String msg) {
                    ToastUtil.showToast(mActivity, R.string.edit_error);
                }
            });
        } else {
            DoorBellAction.getInstance(mActivity).setDoorBellParams("monitor", mImei, monitor, new HttpCallBackListener<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    ToastUtil.showToast(mActivity, R.string.edit_succ);
                    if (mListener != null)
                        mListener.confirm(true);
                    dismiss();
                }

                // The dialog closes on this failure without notifying the listener.
                @Override
                public void onFailure(String msg) {
                    ToastUtil.showToast(mActivity, R.string.edit_error);
                    dismiss();
                }
            });
        }
    }

    /**
     * Lets the host learn whether the dialog ended with a saved change (true) or a cancel (false).
     */
    public interface OnMonitorParamListener {
        void confirm(boolean confirm);
    }
}
