/*
 * Provisions a device onto Wi-Fi with an Esptouch task and then checks it with the server.
 * networking reads the BSSID from the given Wi-Fi admin and runs the task in the background,
 * asking for one result. The listener reports a failed result as a FAILED handler message. For a
 * successful result with a BSSID, it waits five seconds and starts a server check on that BSSID. A
 * successful check reads uuid, mac and type, signals success, finishes this screen and opens the
 * add-device screen with them. setHandler must be called first, since results are sent through
 * mHandler.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.AddWifiDevActivity;
import com.cyvelin.smartlife.view.iview.IAddWifiView;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

import java.util.List;

import org.json.JSONObject;

public class AddWifiPresenter extends BasePresenter {

    private IAddWifiView iview;
    private Handler mHandler;
    private Context context;
    /**
     * Set by networking just before the task is created, and read by the task's background thread.
     */
    private EspWifiAdminSimple mWifiAdmin;

    public AddWifiPresenter(IAddWifiView iview, Context context) {
        this.iview = iview;
        this.context = context;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void networking(String ssid, String pwd, EspWifiAdminSimple wifiAdmin) {
        this.mWifiAdmin = wifiAdmin;
        String apSsid = ssid;
        String apPassword = pwd;
        String apBssid = mWifiAdmin.getWifiConnectedBssid();
        // The task is asked for exactly one result; doInBackground parses this string back to an
        // int.
        String taskResultCountStr = "1";

        // The argument order is ssid, bssid, password, count, which matches the indexes read in
        // doInBackground.
        new EsptouchAsyncTask().execute(apSsid, apBssid, apPassword,
                taskResultCountStr);
    }

    /**
     * Message codes are these ordinals, so reordering the constants changes the codes the handler
     * sees: TIMER_TEXT 0, START_TIMER 1, SUCCESSFUL 2, FAILED 3.
     */
    public enum HandlerKey {
        TIMER_TEXT,
        START_TIMER,
        SUCCESSFUL,
        FAILED,
    }

    private IEsptouchListener myListener = new IEsptouchListener() {

        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            // The message is sent only in the failure branch; the success branch starts the server
            // check instead.
            Message message = new Message();
            if (result.isSuc()) {
                if (result.getBssid() != null) {
                    try {
                        // Sleeps five seconds on the listener's thread before the check. An
                        // interruption skips the check and sends no message.
                        Thread.sleep(5000);
                        new CheckWifiDevTask().execute(result.getBssid());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                message.what = HandlerKey.FAILED.ordinal();
                message.obj = context.getString(R.string.connect_fail_remind);
                mHandler.sendMessage(message);
            }
        }
    };

    public class CheckWifiDevTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().checkWifiEquipment(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // SERVER_EXCEPTION marks a failed request and only produces a no-network toast,
                // with no handler message.
                if (!s.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(s);
                    if (object.getBoolean("success")) {
                        JSONObject devObject = object.getJSONObject("dev");
                        String uuid = devObject.getString("uuid");
                        String mac = devObject.getString("mac");
                        String type = devObject.getString("type");
                        Message message = new Message();
                        message.what = AddRemotePresenter.HandlerKey.SUCCESSFUL.ordinal();
                        mHandler.sendMessage(message);
                        ((Activity) context).finish();
                        // The current screen is finished before the add-device screen starts with
                        // mac, type and uuid from the reply, so going back does not return here.
                        AddWifiDevActivity.startIntent(context, mac, type, uuid);
                    } else {
                        Message message = new Message();
                        message.what = HandlerKey.FAILED.ordinal();
                        // The server's info text becomes the message object.
                        message.obj = object.getString("info");
                        mHandler.sendMessage(message);
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception ex) {
                ex.toString();
                Message message = new Message();
                message.what = HandlerKey.FAILED.ordinal();
                message.obj = context.getString(R.string.connect_fail_remind);
                mHandler.sendMessage(message);
            }
        }
    }

    private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {

        private IEsptouchTask mEsptouchTask;
        // guards creation and setup of the esptouch task
        private final Object mLock = new Object();

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount = 0;
            // The lock covers only setup. The blocking executeForResults call runs after it on the
            // background thread. Results reach the presenter through myListener, since no
            // onPostExecute is overridden.
            synchronized (mLock) {
                // The Wi-Fi admin converts the SSID before it is passed to the task.
                String apSsid = mWifiAdmin.getWifiConnectedSsidAscii(params[0]);
                String apBssid = params[1];
                String apPassword = params[2];
                String taskResultCountStr = params[3];
                taskResultCount = Integer.parseInt(taskResultCountStr);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,
                        context);
                mEsptouchTask.setEsptouchListener(myListener);
            }
            List<IEsptouchResult> resultTemp = mEsptouchTask
                    .executeForResults(taskResultCount);
            return resultTemp;
        }
    }
}
