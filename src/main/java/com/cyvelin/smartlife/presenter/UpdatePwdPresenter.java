/*
 * Changes the signed-in user's password after local checks and reports the server's answer. The
 * constructor loads the current user from UserManager. A click on the confirm button reads the
 * three fields from the view, checks them and starts JudgeOldTask, which sends username, old
 * password and new password through NetManager while a loading dialog shows.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IUpdatePwdView;

import org.json.JSONObject;

public class UpdatePwdPresenter extends BasePresenter {

    private IUpdatePwdView iview;
    private Context context;
    /**
     * Null when no user is signed in; onClick then only shows the user_null message.
     */
    public UserModel userInfo;


    public UpdatePwdPresenter(Context context, IUpdatePwdView iview) {
        this.context = context;
        this.iview = iview;
        initData();
    }

    public void initData() {
        userInfo = UserManager.getUserManager().getCurrentUser(context);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_confirm:
                String oldpwd = iview.getOldPwd();
                String newpwd = iview.getNewPwd();
                String affirmpwd = iview.getAffirmpwd();
                if (userInfo != null) {
                    // Checks run in order: all three fields filled, new password at least 6
                    // characters, confirmation equal to it. The first check that fails shows its
                    // own message and stops the request.
                    if (!oldpwd.isEmpty() && !newpwd.isEmpty() & !affirmpwd.isEmpty()) {
                        if (newpwd.length() >= 6) {
                            if (newpwd.equals(affirmpwd)) {
                                // Order matters: doInBackground reads username, old password and
                                // new password at index 0, 1 and 2.
                                String[] mags = {userInfo.getUsername(), oldpwd, newpwd};
                                new JudgeOldTask().execute(mags);
                            } else {
                                // On a mismatch only the confirmation field is cleared; the other
                                // two keep their text.
                                iview.setConfirmPwd("");
                                ToastMessge.showMessage(context, context.getString(R.string.resetpwd_tip));
                            }
                        } else {
                            ToastMessge.showMessage(context, context.getString(R.string.pwd_length));
                        }
                    } else {
                        ToastMessge.showMessage(context, context.getString(R.string.not_null));
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.user_null));
                }
                break;
            default:
                break;
        }
    }


    public class JudgeOldTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The dialog is dismissed in every branch of onPostExecute, including the exception
            // path.
            iview.showLoadDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            NetManager netManager = NetManager.getNetManager();
            return netManager.alterUserPwd(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String req) {
            try {
                // "SERVER_EXCEPTION" marks a network failure. Otherwise the success flag decides:
                // the activity finishes right after the success toast, or the server's info text
                // is shown as is.
                if (!req.equals("SERVER_EXCEPTION")) {
                    JSONObject value = new JSONObject(req);
                    boolean issuccess = value.getBoolean("success");
                    if (issuccess) {
                        ToastMessge.showMessage(context, context.getString(R.string.action_success));
                        ((Activity) context).finish();
                    } else {
                        String error_inf = value.getString("info");
                        ToastMessge.showMessage(context, error_inf);
                    }
                    iview.dismissLoadDialog();
                } else {
                    iview.dismissLoadDialog();
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                iview.dismissLoadDialog();
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }
}
