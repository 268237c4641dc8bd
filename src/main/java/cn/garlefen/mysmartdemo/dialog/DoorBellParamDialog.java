/*
 * Edits the mode settings of one doorbell device. init reads the current flags and the device id
 * from the fragment arguments into six MyDeviceParam toggles. Click handlers keep conflicting
 * toggles from being checked together, and confirm encodes the checked toggles as a digit string
 * and sends it through DoorBellAction. The listener receives confirm(true) after a successful
 * update and confirm(false) on cancel; a failed request closes the dialog without calling it.
 */
package cn.garlefen.mysmartdemo.dialog;

import android.view.View;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.http.action.DoorBellAction;
import cn.garlefen.mysmartdemo.http.interfaces.HttpCallBackListener;
import cn.garlefen.mysmartdemo.util.ToastUtil;
import cn.garlefen.mysmartdemo.widget.MyDeviceParam;

import java.util.HashMap;

public class DoorBellParamDialog extends BaseDialogFragment {
    MyDeviceParam my_net_pull;
    MyDeviceParam my_record;
    MyDeviceParam my_leave_msg;
    MyDeviceParam my_send_msg;
    MyDeviceParam my_dial;
    MyDeviceParam my_video_call;
    TextView tv_confirm;
    TextView tv_cancel;
    private OnDoorBellParamListener mListener;
    /**
     * Read from the "imei" argument in init and sent with the update request.
     */
    private String mImei;

    public void setOnDoorBellParamListener(OnDoorBellParamListener l) {
        this.mListener = l;
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_doorbell_param;
    }

    @Override
    protected void init(View view) {
        my_net_pull = (MyDeviceParam) view.findViewById(R.id.my_net_pull);
        my_leave_msg = (MyDeviceParam) view.findViewById(R.id.my_leave_msg);
        my_video_call = (MyDeviceParam) view.findViewById(R.id.my_video_call);
        my_dial = (MyDeviceParam) view.findViewById(R.id.my_dial);
        my_send_msg = (MyDeviceParam) view.findViewById(R.id.my_send_msg);
        my_record = (MyDeviceParam) view.findViewById(R.id.my_record);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitUpdate();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.confirm(false);
                dismiss();
            }
        });
        // Leave-message and video-call exclude each other. Checking leave-message unchecks
        // video-call and, unless dial is checked, calls setCheckable(false) on it. Unchecking
        // leave-message restores video-call's checkable state only when dial is unchecked.
        my_leave_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (my_leave_msg.isChecked()) {
                    my_leave_msg.setCheck(false);
                    if (!my_dial.isChecked())
                        my_video_call.setCheckable(true);
                } else {
                    my_leave_msg.setCheck(true);
                    my_leave_msg.setCheckable(true);
                    my_video_call.setCheck(false);
                    if (!my_dial.isChecked())
                        my_video_call.setCheckable(false);
                }
            }
        });
        // Checking video-call unchecks and locks leave-message and unchecks dial; dial's checkable
        // state is restored only if send-message is off. Unchecking video-call makes leave-message
        // checkable again.
        my_video_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (my_video_call.isChecked()) {
                    my_video_call.setCheck(false);
                    my_leave_msg.setCheckable(true);
                } else {
                    my_video_call.setCheck(true);
                    my_video_call.setCheckable(true);
                    my_leave_msg.setCheck(false);
                    my_leave_msg.setCheckable(false);
                    my_dial.setCheck(false);
                    if (!my_send_msg.isChecked())
                        my_dial.setCheckable(true);
                    my_send_msg.setCheckable(true);
                }
            }
        });
        // Dial excludes both send-message and video-call, so checking it unchecks and locks both.
        // Unchecking dial frees send-message and record, and frees video-call only when
        // leave-message is not checked.
        my_dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (my_dial.isChecked()) {
                    my_dial.setCheck(false);
                    my_send_msg.setCheckable(true);
                    my_record.setCheckable(true);
                    if (!my_leave_msg.isChecked())
                        my_video_call.setCheckable(true);
                } else {
                    my_dial.setCheck(true);
                    my_dial.setCheckable(true);
                    my_send_msg.setCheck(false);
                    my_send_msg.setCheckable(false);
                    my_video_call.setCheck(false);
                    my_video_call.setCheckable(false);
                    my_leave_msg.setCheckable(true);
                }
            }
        });
        // Send-message and dial exclude each other: checking send-message unchecks and locks dial,
        // and unchecking it frees dial.
        my_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (my_send_msg.isChecked()) {
                    my_send_msg.setCheck(false);
                    my_dial.setCheckable(true);
                } else {
                    my_send_msg.setCheck(true);
                    my_send_msg.setCheckable(true);
                    my_dial.setCheck(false);
                    my_dial.setCheckable(false);
                    if (!my_leave_msg.isChecked())
                        my_video_call.setCheckable(true);
                }
            }
        });
        // Push and record are independent toggles with no rules tied to the other rows.
        my_net_pull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                my_net_pull.setCheck(!my_net_pull.isChecked());
            }
        });
        my_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                my_record.setCheck(!my_record.isChecked());
            }
        });

        // Both values come from getArguments, so the dialog must be created with a Bundle that
        // holds a serializable map under "params" and the device id under "imei". When a map is
        // given, each of the six mode_ keys must map to a Boolean, because a missing entry makes
        // the unboxing throw.
        HashMap<String, Object> param = (HashMap<String, Object>) getArguments().getSerializable("params");
        mImei = getArguments().getString("imei");
        // The blocks run in order, and later ones overwrite earlier settings on the same view:
        // video-call's checkable state ends as the inverse of mode_call, and its checked state
        // ends as mode_incoming. For example, mode_message true with mode_call and mode_incoming
        // false leaves leave-message checked and video-call unchecked but checkable.
        if (param != null) {
            my_net_pull.setCheck((Boolean) param.get("mode_push"));
            my_record.setCheck((Boolean) param.get("mode_mms"));
            Boolean modeMsg = (Boolean) param.get("mode_message");
            if (modeMsg) {
                my_video_call.setCheck(false);
            }
            my_video_call.setCheckable(!modeMsg);
            my_leave_msg.setCheck(modeMsg);

            Boolean modeSms = (Boolean) param.get("mode_sms");
            if (modeSms) {
                my_dial.setCheck(false);
            }
            my_dial.setCheckable(!modeSms);
            my_send_msg.setCheck(modeSms);

            Boolean modeCall = (Boolean) param.get("mode_call");
            if (modeCall) {
                my_send_msg.setCheck(false);
                my_video_call.setCheck(false);
            }
            my_send_msg.setCheckable(!modeCall);
            my_video_call.setCheckable(!modeCall);
            my_dial.setCheck(modeCall);

            Boolean incoming = (Boolean) param.get("mode_incoming");
            if (incoming) {
                my_leave_msg.setCheck(false);
            }
            my_leave_msg.setCheckable(!incoming);
            my_video_call.setCheck(incoming);
        }
    }

    /**
     * Each checked toggle appends a fixed digit, in this order: push 1, record 4, leave-message 5,
     * send-message 2, dial 3, video-call 6. For example, push and dial checked give "13", and
     * nothing checked gives "0".
     */
    private void commitUpdate() {
        StringBuilder sb = new StringBuilder();
        try {
            if (my_net_pull.isChecked())
                sb.append("1");
            if (my_record.isChecked())
                sb.append("4");
            if (my_leave_msg.isChecked())
                sb.append("5");
            if (my_send_msg.isChecked())
                sb.append("2");
            if (my_dial.isChecked())
                sb.append("3");
            if (my_video_call.isChecked())
                sb.append("6");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (sb.length() == 0)
            sb.append("0");
        String mode = sb.toString();
        // The request is sent with the key "mode", the stored device id and the digit string.
        DoorBellAction.getInstance(mActivity).setDoorBellParams("mode", mImei, mode, new HttpCallBackListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                ToastUtil.showToast(mActivity, R.string.edit_succ);
                if (mListener != null)
                    mListener.confirm(true);
                dismiss();
            }

            @Override
            public void onFailure(String string) {
                // The toast is shown only while the fragment is still added. The dialog is
                // dismissed either way, and the listener is not notified.
                if (isAdded())
                    ToastUtil.showToast(mActivity, R.string.edit_error);
                dismiss();
            }
        });
    }

    public interface OnDoorBellParamListener {
        void confirm(boolean isUpdate);
    }
}
