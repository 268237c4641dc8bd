/*
 * Runs sign-up in three chained network steps: request a verification code, check it, then
 * register. getRegisterCode stores a random number in random_number, and verifyCode sends that
 * same number back, so a code request must precede verification. If verification succeeds,
 * VerifyCodeTask reads the account and password from the view and calls register itself. A
 * successful registration opens LoginActivity. A countdown timer disables the resend control after
 * a code is sent and re-enables it when the count ends.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.CountTimer;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.LoginActivity;
import com.cyvelin.smartlife.view.iview.IRegisterView;

import java.security.SecureRandom;

import org.json.JSONObject;

public class RegisterPresenter extends BasePresenter implements CountTimer.countTimerLisener {

    private Context context;
    public IRegisterView iview;
    private CountTimer countTimer;
    /**
     * -1 until a code request runs, then a value from 0 to 99. verifyCode sends whatever is
     * current, so verifying before any request sends "-1".
     */
    private int random_number=-1;

    public RegisterPresenter(Context context, IRegisterView iview) {
        this.context = context;
        this.iview = iview;
        initData();
    }

    public void initData() {
        // 60000 ms in total with a tick every 1000 ms. It only starts when the server reports a
        // code was sent.
        countTimer=new CountTimer(1000*60,1000,this);
    }

    /**
     * 获取验证码
     * @param phone
     */
    public void getRegisterCode(String phone){
        new GetRegisterCodeTask().execute("code",phone);
    }

    /**
     * The tick value is shown followed by "s" and the tip text. The control stays disabled on
     * every tick until onTimeFinish.
     */
    @Override
    public void onTimeTick(int millisUntilFinished) {
        iview.setSendCodeText(millisUntilFinished+"s"+context.getString(R.string.counttimer_tip));
        iview.setSendCodeClick(false);
    }

    @Override
    public void onTimeFinish() {
        iview.setSendCodeText(context.getString(R.string.counttimer_tip2));
        iview.setSendCodeClick(true);
    }

    /**
     * 校验验证码
     * @param phone
     * @param code
     */
    public void verifyCode(String phone,String code){
        new VerifyCodeTask().execute(phone,code);
    }

    /**
     * 注册
     * @param uid
     * @param pwd
     */
    public void register(String uid,String pwd){
        new RegisterTask().execute(uid,pwd);
    }

    /**
     * 请求获取注册码
     */
    public class GetRegisterCodeTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            // A new value on every request replaces the previous one. If the user requests a code
            // again before verifying, verification sends the newer number.
            random_number = new SecureRandom().nextInt(100);
            return NetManager.getNetManager().sendVerificationCode(args[0], args[1], random_number+"");
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The network layer returns this marker string instead of JSON when the call
                // fails, so it is checked before parsing.
                if (result.equals("SERVER_EXCEPTION")) {
                    ToastMessge.showMessage(context,context.getString(R.string.not_network));
                    return;
                }
                JSONObject jsonObject = new JSONObject(result);
                // The countdown starts only on success. The server's info text is shown in both
                // cases.
                if (jsonObject.getBoolean("success")) {
                    countTimer.start();
                }
                ToastMessge.showMessage(context,jsonObject.getString("info"));
            } catch (Exception e) {
                ToastMessge.showMessage(context,context.getString(R.string.action_failed));
            }
        }
    }

    /**
     * 请求检验验证码
     */
    public class VerifyCodeTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            return NetManager.getNetManager().checkVerificationCode(args[0], args[1], random_number+"");
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result.equals("SERVER_EXCEPTION")) {
                    ToastMessge.showMessage(context,context.getString(R.string.not_network));
                    return;
                }
                JSONObject jsonObject = new JSONObject(result);
                // After the code checks out, the form values are still required. If either is
                // empty it stops with a toast and does not register.
                if (jsonObject.getBoolean("success")) {
                    String uid = iview.getEditUserNumber();
                    String pwd = iview.getEditPwd();
                    if(uid.isEmpty()||pwd.isEmpty()){
                        ToastMessge.showMessage(context,context.getString(R.string.not_null));
                        return;
                    }
                    register(uid,pwd);
                } else {
                    ToastMessge.showMessage(context,jsonObject.getString("info"));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context,context.getString(R.string.action_failed));
            }
        }
    }

    /**
     * 用户注册
     */
    public class RegisterTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            return NetManager.getNetManager().registerUser(args[0],args[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result.equals("SERVER_EXCEPTION")) {
                    ToastMessge.showMessage(context,context.getString(R.string.not_network));
                    return;
                }
                JSONObject jsonObject = new JSONObject(result);
                // On success it opens the login screen from the presenter's context. The register
                // form itself is not closed here.
                if (jsonObject.getBoolean("success")) {
                    ToastMessge.showMessage(context,context.getString(R.string.register_suc));
                    Intent intent=new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    ToastMessge.showMessage(context,jsonObject.getString("info"));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context,context.getString(R.string.action_failed));
            }
        }
    }

    /**
     * Cancels the countdown so ticks stop updating the view after the screen stops. The null check
     * covers a presenter whose timer was never made.
     */
    public void onStop() {
        if(countTimer!=null){
            countTimer.cancel();
        }
    }
}
