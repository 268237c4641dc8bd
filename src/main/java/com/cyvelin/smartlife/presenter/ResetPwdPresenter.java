/*
 * Changes a password, either the user's account password or a lock's password, depending on the
 * type given at construction. resetPwd checks that the new password has at least six characters
 * and matches its confirmation. It then starts the task that matches the type. A successful
 * account reset opens the login screen. A successful lock update finishes the current Activity.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.LoginActivity;
import com.cyvelin.smartlife.view.iview.IResetPwdView;

import org.json.JSONObject;

public class ResetPwdPresenter extends BasePresenter {
    private Context context;
    /**
     * Expected to be "update_userpwd" or "update_lockpwd". Any other value, or null, passes
     * validation and then does nothing.
     */
    private String type = "";
    private IResetPwdView iview;

    public ResetPwdPresenter(Context context, IResetPwdView iview, String type) {
        this.context = context;
        this.type = type;
        this.iview = iview;
    }
    public void resetPwd(String confirm, String newPwd, String account){
        // Length is checked before the match. For example, "12345" is rejected even when the
        // confirmation matches it.
        if(newPwd.length()<6){
            ToastMessge.showMessage(context,context.getString(R.string.pwd_length));
            return;
        }
        // On mismatch only the confirmation field is cleared, so the user can retype it.
        if(confirm.equals(newPwd)){
            // Maps null to "", because switching on a null String throws a NullPointerException.
            switch (this.type == null ? "" : this.type) {
                case "update_userpwd":
                    new ResetPwdTask().execute(account,confirm);
                    break;
                case "update_lockpwd":
                    // The lock is identified by the MAC address the view supplies.
                    new UpdateLockPdwTask().execute(iview.getLockMac(),confirm);
                    break;
            }
        }else{
            iview.clearAffirmEdit();
            ToastMessge.showMessage(context,context.getString(R.string.resetpwd_tip));
        }
    }

    public class ResetPwdTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            return NetManager.getNetManager().resetUserPwd(args[0], args[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The marker string means the request failed, so it is reported as a network
                // problem without being parsed.
                if (result.equals("SERVER_EXCEPTION")) {
                    ToastMessge.showMessage(context,context.getString(R.string.not_network));
                    return;
                }
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("success")) {
                    ToastMessge.showMessage(context,context.getString(R.string.reset_suc));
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

    public class UpdateLockPdwTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return NetManager.getNetManager().alterLockPwd(strings[0],strings[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (s.equals("SERVER_EXCEPTION")) {
                    ToastMessge.showMessage(context,context.getString(R.string.not_network));
                    return;
                }
                JSONObject jsonObject = new JSONObject(s);
                // The server's info text is shown whatever the outcome. A failure then shows it a
                // second time.
                ToastMessge.showMessage(context,jsonObject.getString("info"));
                // On success the screen closes by casting the context to Activity. A context that
                // is not an Activity throws, which the catch reports as a failure.
                if (jsonObject.getBoolean("success")) {
                    ((Activity)context).finish();
                }else {
                    ToastMessge.showMessage(context,jsonObject.getString("info"));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context,context.getString(R.string.action_failed));
            }
        }
    }
}
