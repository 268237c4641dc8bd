/*
 * Runs the projector remote screen: key taps either send an infrared command or, in learn mode,
 * teach the hub a new code for that key. sendCMD and canLearn both depend on the online flag,
 * which only getStatu sets, so refreshYKOnline or getStatu must run before commands are accepted.
 * Learning runs in a fixed order. setLearnType marks one key pending (type 1) and asks the hub
 * over MQTT to learn. An EventBus message then carries the result, which needs registerEventBus
 * first. A code marks the key learned (type 2) and is stored in learnMaps. addYKLearnCode uploads
 * the stored codes and saves them locally if the server accepts them.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.model.LearnModel;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.Listener.IDeviceControllerListener;
import com.cyvelin.smartlife.util.YKOperator;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IProjectorView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectorPresenter extends BasePresenter{

    private Context context;
    private IProjectorView projectorView;
    private String id;
    private String modelid;
    /**
     * Starts false, so sendCMD and canLearn refuse to act until getStatu has found the device
     * online.
     */
    private boolean online;
    private String code;
    /**
     * Maps key code to learned IR code. Learning the same key again replaces its earlier code.
     * Entries stay across learn sessions, so each upload sends all of them.
     */
    private Map<String, String> learnMaps = new HashMap<>();

    public ProjectorPresenter(Context context, IProjectorView projectorView, String id, String modelid) {
        this.context = context;
        this.projectorView = projectorView;
        this.id = id;
        this.modelid = modelid;
    }

    /**
     * Offline shows the offline toast. Online but with the current family's IR data still
     * downloading, it shows a toast and sends nothing.
     */
    public void sendCMD(String cmd) {
        if (online) {
            if (SPManager.getSPManager().getYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().getId())) {
                projectorView.ishowToast("正在下载红外电器数据...");
                return;
            }
            YKOperator.getYkOperator().OperateNewIr(context, id, modelid, cmd);
        } else {
            projectorView.ishowToast(context.getResources().getString(R.string.remote_offline));
        }
    }

    /**
     * After reconnecting MQTT, every device state update pushed through the listener rechecks this
     * device. The final call checks once right away rather than waiting for the first update.
     */
    public void refreshYKOnline() {
        MqttManager.getMqttManager().reConnect();
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel ykCenterModel) {
                getStatu(id);
            }
        });
        getStatu(id);
    }

    /**
     * Does nothing once the view reports it is gone, so late MQTT callbacks do not touch a dead
     * screen. Online means YKManager has a non-null entry for the ID.
     */
    public void getStatu(String deviceID) {
        if (!projectorView.igetView())
            return;
        if (YKManager.getykManager().getDeviceOnline(deviceID) != null) {
            online = true;
            projectorView.ishowOnline(true);
        } else {
            online = false;
            projectorView.ishowOnline(false);
        }
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Handles only the learn refresh action, and only while the view is in learn mode. A timeout
     * returns pending keys to type 0. A start message is ignored. Any other value is taken as the
     * learned code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        if (message.getAction().equals("com.cyvelin.smartlifeREFRESH_YK_LEARN")) {
            if (!projectorView.iislearn())
                return;
            // A message without learn_code yields "". That is neither marker string, so it falls
            // to the last branch and is stored as the learned code.
            code = (String) message.get("learn_code","");
            if ("IR_LEARN_TIMEOUT".equals(code)) {
                for (LearnModel learnModel : projectorView.igetLeanrModels()) {
                    if (learnModel.getLearnType() == 1)
                        learnModel.setLearnType(0);
                }
                showLearn();
            } else if (!"IR_LEARN_START".equals(code)) {
                // Every key still at type 1 becomes type 2 and gets this code. canLearn normally
                // keeps that to one key.
                for (LearnModel learnModel : projectorView.igetLeanrModels()) {
                    if (learnModel.getLearnType() == 1) {
                        learnModel.setLearnType(2);
                        learnMaps.put(learnModel.getKeyCode(), code);
                    }
                }
                showLearn();
            }
        }
    }

    /**
     * Uploads only when at least one key reached type 2. The body is built from learnMaps, not
     * from the types.
     */
    public void addYKLearnCode() {
        boolean isneed = false;
        for (LearnModel learnModel : projectorView.igetLeanrModels()) {
            if (learnModel.getLearnType() == 2)
                isneed = true;
        }
        if (isneed) {
            new addYKLearnCode().execute();
        }
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * In learn mode a tap selects the key to learn, if allowed. Otherwise the key code is sent as
     * an IR command.
     */
    public void resolveOnclick(TextView textView, String keyCode) {
        if (projectorView.iislearn()) {
            if (canLearn()) {
                setLearnType(textView, keyCode);
            }
        } else {
            sendCMD(keyCode);
        }
    }

    /**
     * Refuses when offline, with a toast, or while any key is pending (type 1). Only one key can
     * learn at a time.
     */
    public boolean canLearn() {
        if (!online) {
            projectorView.ishowToast(context.getResources().getString(R.string.remote_offline));
            return false;
        }
        boolean isLearn = false;
        for (LearnModel learnModel : projectorView.igetLeanrModels()) {
            if (learnModel.getLearnType() == 1)
                isLearn = true;
        }
        return !isLearn;
    }

    /**
     * Shows every learn marker and colours it by type: 0 white, 1 yellow, 2 green. Any other type
     * keeps its previous background.
     */
    public void showLearn() {
        for (LearnModel learnModel : projectorView.igetLeanrModels()) {
            learnModel.getTextView().setVisibility(View.VISIBLE);
            switch (learnModel.getLearnType()) {
                case 0:
                    learnModel.getTextView().setBackgroundResource(R.drawable.learn_circle_white);
                    break;
                case 1:
                    learnModel.getTextView().setBackgroundResource(R.drawable.learn_circle_yellow);
                    break;
                case 2:
                    learnModel.getTextView().setBackgroundResource(R.drawable.learn_circle_green);
                    break;
            }

        }
    }

    /**
     * Hides all markers. Pending keys drop back to 0, and only if one was pending is a stop-learn
     * sent to the hub.
     */
    public void hideLearn() {
        boolean cancel = false;
        for (LearnModel learnModel : projectorView.igetLeanrModels()) {
            if (learnModel.getLearnType() == 1) {
                cancel = true;
                learnModel.setLearnType(0);
            }
            learnModel.getTextView().setVisibility(View.INVISIBLE);
        }
        if (cancel) {
            MqttManager.getMqttManager().YKStopLearn(YKManager.getykManager().getDevicebyID(id));
        }
    }

    /**
     * Matches the tapped TextView against each model by equals, then starts learning on the hub
     * and redraws the markers.
     */
    public void setLearnType(TextView textView, String keycode) {
        for (LearnModel learnModel : projectorView.igetLeanrModels()) {
            if (textView.equals(learnModel.getTextView())) {
                learnModel.setLearnType(1);
                learnModel.setKeyCode(keycode);
            }
        }
        MqttManager.getMqttManager().YKLearn(YKManager.getykManager().getDevicebyID(id));
        showLearn();
    }

    /**
     * Runs in order onPreExecute on the UI thread to build the body, doInBackground for the
     * network call, then onPostExecute on the UI thread.
     */
    class addYKLearnCode extends AsyncTask {

        JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            // Builds {"key":{"keylist":[...],"keyvalue":[...]},"ir_id":id}. The two arrays are
            // filled in one pass, so index i pairs a key with its code. For example, learnMaps
            // {power=A1} gives keylist ["power"] and keyvalue ["A1"].
            Iterator entries = learnMaps.entrySet().iterator();
            jsonObject = new JSONObject();
            JSONObject key = new JSONObject();
            JSONArray keylist = new JSONArray();
            JSONArray keyvalue = new JSONArray();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                keylist.put(entry.getKey());
                keyvalue.put(entry.getValue());
            }
            try {
                key.put("keylist", keylist);
                key.put("keyvalue", keyvalue);
                jsonObject.put("key", key);
                jsonObject.put("ir_id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            projectorView.ishowLoading(true);
        }

        @Override
        protected String doInBackground(Object[] params) {
            // Sends the body built in onPreExecute. Its return value is the raw server reply
            // handed to onPostExecute.
            return NetManager.getNetManager().addYKLearnCode(jsonObject);
        }

        @Override
        protected void onPostExecute(Object result) {
            // If the view is gone it returns before any toast. The loading indicator is also left
            // as is.
            if (!projectorView.igetView())
                return;

            String string = result.toString();
            try {
                JSONObject jsonObject = new JSONObject(string);
                boolean success = jsonObject.getBoolean("success");
                String info = jsonObject.getString("info");
                if (success) {
                    // The local jsonObject hides the field, so the outer reference is needed to
                    // save the key object that was sent, with modelid and id.
                    DaoHelper.getHelper().insertNewYKIRLearnCodeData(context, addYKLearnCode.this.jsonObject.getJSONObject("key"), modelid, id, false);
                    projectorView.ishowToast("学习成功");
                } else {
                    projectorView.ishowToast(info);
                }
            } catch (JSONException e) {
                projectorView.ishowToast("学习失败");
                e.printStackTrace();
            }
            // Clears the loading state after success, server failure or parse failure alike.
            projectorView.ishowLoading(false);
        }

    }

}
