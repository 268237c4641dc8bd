/*
 * Runs the verification-code step of a password reset: getCode asks NetManager to send a code to a
 * phone, and verifyCode checks the code the user types. The type given to the constructor picks
 * the request kind and is passed on to ResetPwdActivity. GetCodeTask stores a random number in
 * cookie_random and sends it with the request, and VerifyCodeTask sends the same number with the
 * check, so a check only pairs with the last getCode on this presenter. A 60-second CountTimer,
 * started only when the send succeeds, keeps the send button disabled and shows the seconds left
 * until onTimeFinish re-enables it; onStop cancels it.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.CountTimer;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.ResetPwdActivity;
import com.cyvelin.smartlife.view.iview.IForgetPwdView;

import java.security.SecureRandom;

import org.json.JSONObject;

public class ForgetPwdPresenter extends BasePresenter implements CountTimer.countTimerLisener {
    private Context context;
    private IForgetPwdView iview;

    private String type = "";
    private String phone = "";
    /**
     * Written by GetCodeTask on its background thread before the send request, and read by
     * VerifyCodeTask; it stays -1 until a getCode has run, so a check with no prior send passes
     * "-1".
     */
    public int cookie_random = -1;

    private CountTimer countTimer;

    public ForgetPwdPresenter(Context context, IForgetPwdView iview, String type) {
        this.context = context;
        this.type = type;
        this.iview = iview;
        initData();
    }

    public void initData(){
        // 60000 ms in total with a tick every 1000 ms, so the view gets roughly 60 onTimeTick
        // calls and then one onTimeFinish.
        countTimer = new CountTimer(60000, 1000, this);
    }

    public void getCode(String phone) {
        this.phone = phone;
        GetCodeTask getCodeTask = new GetCodeTask();
        // The presenter type becomes the request kind, e.g. "update_userpwd" sends "forget"; any
        // other type, including the default "", sends null as the first parameter.
        switch (type) {
            case "update_lockpwd":
                getCodeTask.execute("door_lock", this.phone);
                break;
            case "update_userpwd":
                getCodeTask.execute("forget", this.phone);
                break;
            default:
                getCodeTask.execute(null, this.phone);
                break;
        }
    }

    public void verifyCode(String phone, String code) {
        VerifyCodeTask verifyCodeTask = new VerifyCodeTask();
        verifyCodeTask.execute(phone, code);
    }

    public class GetCodeTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // nextInt(100) yields a value from 0 to 99, sent as a decimal string.
            cookie_random = new SecureRandom().nextInt(100);
            return NetManager.getNetManager().sendVerificationCode(params[0], params[1], "" + cookie_random);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // NetManager reports failure with the literal "SERVER_EXCEPTION" rather than JSON;
                // a null result, bad JSON or a missing key falls into the catch and shows
                // action_failed.
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // The countdown starts only on success, but the server's "info" text is
                        // shown either way.
                        countTimer.start();
                    }
                    ToastMessge.showMessage(context, object.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    public class VerifyCodeTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // params: phone number, code
            return NetManager.getNetManager().checkVerificationCode(params[0], params[1], "" + cookie_random);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // Passes the phone saved by the last getCode, not the phone argument given
                        // to verifyCode; the cast below needs the presenter to have been built
                        // with an Activity as its context.
                        ResetPwdActivity.startIntent(context, phone, type, iview.getLockMac());
                        ((Activity) context).finish();
                    } else {
                        ToastMessge.showMessage(context, object.getString("info"));
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    @Override
    public void onTimeTick(int cTime) {
        // For cTime 45 the text is "45s" followed by the counttimer_tip string, and each tick
        // keeps the button disabled.
        iview.setSendCodeText(cTime + "s" + context.getString(R.string.counttimer_tip));
        iview.setSendCodeClick(false);
    }

    @Override
    public void onTimeFinish() {
        iview.setSendCodeText(context.getString(R.string.counttimer_tip2));
        iview.setSendCodeClick(true);
    }

    public void onStop() {
        // Call from the screen's onStop so the countdown is cancelled when the screen stops.
        if (countTimer != null){
            countTimer.cancel();
        }
    }
}
