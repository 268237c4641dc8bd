/*
 * Handles the login screen: the forget-password and register links open their activities, and
 * Login sends the phone and password on a background task. On a successful reply the login JSON is
 * handed to UserManager, the main screen is started and the login view is finished. Otherwise the
 * server's info text, a network message or a generic failure toast is shown.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.ForgetPwdActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.RegisterActivity;
import com.cyvelin.smartlife.view.iview.ILoginView;

import org.json.JSONObject;

public class LoginPresenter extends BasePresenter {

    private Context context;
    private ILoginView iview;

    public LoginPresenter(Context context, ILoginView iview) {
        this.context = context;
        this.iview = iview;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_forget://忘记密码
                // Opens the reset screen with the fixed string "update_userpwd" and an empty
                // second argument.
                ForgetPwdActivity.startIntent(context, "update_userpwd", "");
                break;
            case R.id.text_register://注册
                RegisterActivity.startIntent(context);
                break;
        }
    }

    /**
     * 登陆请求接口
     *
     * @param phone
     * @param password
     */
    public void Login(String phone, String password) {
        new LoginTask().execute(phone, password);
    }

    /**
     * 异步任务
     */
    public class LoginTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Loading is shown before the request and hidden as the first step of onPostExecute,
            // before any parsing that might fail.
            iview.ishowLoading(true);
        }

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().login(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                iview.ishowLoading(false);
                // The literal "SERVER_EXCEPTION" reply is treated as a network failure; anything
                // else must be JSON with a boolean "success".
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        UserModel model = new UserModel();
                        model.setUid(object.getInt("uid"));
                        // The user data is stored before MainActivity starts, and the login view
                        // is finished last.
                        UserManager.getUserManager().resolveLoginResult(context, object);
                        MainActivity.startIntent(context);
                        iview.ifinish();
                    } else {
                        ToastMessge.showMessage(context, object.getString("info"));
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                // Bad JSON, a missing key or a null result all end here.
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }
}
