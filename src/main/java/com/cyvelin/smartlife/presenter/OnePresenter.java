/*
 * Runs the splash-screen startup. After a three-second pause on a background thread, it posts a
 * message to a Handler, which either tries a cookie login with the saved credentials or opens the
 * login screen. The cookie login runs as an AsyncTask whose result picks MainActivity or
 * LoginActivity and then finishes the splash activity. The context must be an Activity, because it
 * is cast to one for isFinishing and finish.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.LoginActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.iview.IOneView;

import org.json.JSONObject;

public class OnePresenter extends BasePresenter {
    private Context context;
    private IOneView iview;

    public OnePresenter(Context context, IOneView iview) {
        this.context = context;
        this.iview = iview;
        initData();
    }

    //--------------------------------------初始化--------------------------------------
    public void initData() {
        // The delay runs on its own thread so the UI thread is not blocked; an interrupt only cuts
        // the wait short, and the message is still sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                // arg1 = 1 is the only signal the handler acts on.
                message.arg1 = 1;
                handler.sendMessage(message);
            }
        }).start();
    }

    //--------------------------------------Handler传值信息--------------------------------------
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // If the activity is already finishing, for example because the user left during the
            // delay, nothing happens and no new screen opens.
            if (msg.arg1 == 1 && !((Activity) context).isFinishing()) {
                String username = SPManager.getSPManager().getUsername(context);
                String cookie = SPManager.getSPManager().getCookie(context);
                // Both saved values must be non-empty; if either is empty, the login screen opens
                // and the splash activity finishes.
                if (!username.isEmpty() && !cookie.isEmpty()) {
                    //不为空，就用cookie登录
                    NetManager.getNetManager().changeNetWork(SPManager.getSPManager().getInNetwork(context));
                    new CookiesLoginTask().execute(username, cookie);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            }
        }
    };

    //--------------------------------------异步任务--------------------------------------
    public class CookiesLoginTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is the username and strings[1] the cookie, in the order execute passes
            // them.
            return NetManager.getNetManager().cookiesLogin(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // The SERVER_EXCEPTION reply only shows a no-network message and leaves the splash
                // activity open; any other reply is parsed as JSON.
                if (!s.equals("SERVER_EXCEPTION")) {
                    JSONObject jsonresult = new JSONObject(s);
                    // On success, MainActivity starts before the JSON is handed to
                    // resolveLoginResult; on failure, the login screen opens with the server's
                    // info text.
                    if (jsonresult.getBoolean("success")) {//启动MainActivity
                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);
                        UserManager.getUserManager().resolveLoginResult(context, jsonresult);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        ToastMessge.showMessage(context, jsonresult.getString("info"));
                    }
                    ((Activity) context).finish();
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                // A parse error or a missing success or info key lands here; it shows a generic
                // failure message and skips finish, so the splash activity stays open.
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }
}
