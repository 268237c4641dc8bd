/*
 * Drives an infrared fan remote screen, which sends key codes through an IR hub and runs a learn
 * mode. In learn mode the user taps a key, the hub records a signal, and the learned codes are
 * uploaded and saved locally. getStatu sets the online flag that sendCMD and canLearn check;
 * refreshYKOnline and the MQTT device listener both trigger it. Learn progress lives in the view's
 * LearnModel list: setLearnType marks a key as learning and starts hub learning, and the
 * REFRESH_YK_LEARN event then marks it learned or resets it. addYKLearnCode uploads the collected
 * codes, and showLearn and hideLearn draw or hide each key's state.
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
import com.cyvelin.smartlife.view.iview.IFanView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Learn types: 0 = not learned, 1 = learning, 2 = learned
public class FanPresenter extends BasePresenter {
    private Context context;
    private IFanView fanView;
    /**
     * Maps each learned key code to the signal code received for it. A relearned key overwrites
     * its earlier value, and this class only adds entries, so each upload contains everything
     * learned since the presenter was created.
     */
    private Map<String, String> learnMaps = new HashMap<String, String>();
    public String modelid;
    public String id;
    private String code;
    /**
     * online starts false, so commands and learning are refused until getStatu finds the device.
     */
    private boolean online;

    public FanPresenter(Context context, IFanView fanView, String id, String modelid) {
        this.context = context;
        this.fanView = fanView;
        this.id = id;
        this.modelid = modelid;
    }

    /**
     * Three outcomes: an offline toast; a download-in-progress toast while the family's IR sync
     * flag is set; otherwise the key is sent through YKOperator with this remote's id and model
     * id.
     */
    public void sendCMD(String keycode) {
        if (online) {//判断控制红外是否在线
            if (SPManager.getSPManager().getYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().getId())) {//判断是否在把数据库的数据所有的红外数据同步到本地
                fanView.ishowToast("正在下载红外电器数据...");
            } else {
                YKOperator.getYkOperator().OperateNewIr(context, id, modelid, keycode);
            }
        } else {
            fanView.ishowToast(context.getResources().getString(R.string.remote_offline));
        }
    }

    /**
     * After reconnecting MQTT, every device-state update from the listener rechecks this remote's
     * id, and one check also runs immediately.
     */
    public void refreshYKOnline() {
        MqttManager.getMqttManager().reConnect();
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel device) {
                getStatu(id);
            }
        });
        getStatu(id);
    }

    /**
     * Nothing changes when igetView returns false. Otherwise the remote counts as online exactly
     * when YKManager has an online entry for the id.
     */
    public void getStatu(String id) {
        if (!fanView.igetView())
            return;
        YKCenterModel onlineModel = YKManager.getykManager().getDeviceOnline(id);
        if (onlineModel != null) {
            online = true;
            fanView.ishowOnline(true);
        } else {
            online = false;
            fanView.ishowOnline(false);
        }
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        String action = event.getAction();
        switch (action) {
            case "com.cyvelin.smartlifeREFRESH_YK_LEARN":
                if (!fanView.iislearn())
                    return;
                // learn_code defaults to "". Any value other than the timeout and start markers,
                // including "", is treated as a learned signal.
                code = (String) event.get("learn_code", "");
                // On timeout, keys still in learning (1) go back to not learned (0), so another
                // key can be learned.
                if ("IR_LEARN_TIMEOUT".equals(code)) {
                    for (LearnModel learnModel : fanView.igetLeanrModels()) {
                        if (learnModel.getLearnType() == 1) {
                            learnModel.setLearnType(0);
                        }
                    }
                    showLearn();
                } else if ("IR_LEARN_START".equals(code)) {
                    // learning has only started, nothing to record yet
                } else {
                    // Example: a key in state 1 with key code "power" that receives code C becomes
                    // state 2, and learnMaps gets "power" -> C.
                    for (LearnModel learnModel : fanView.igetLeanrModels()) {
                        if (learnModel.getLearnType() == 1) {
                            learnModel.setLearnType(2);
                            learnMaps.put(learnModel.getKeyCode(), code);
                        }
                    }
                    showLearn();
                }
                break;
        }
    }

    /**
     * Uploads only if at least one key is in state 2; the request then carries every entry of
     * learnMaps.
     */
    public void addYKLearnCode() {
        boolean needsave = false;
        for (LearnModel learnModel : fanView.igetLeanrModels()) {
            if (learnModel.getLearnType() == 2) {
                needsave = true;
            }
        }
        if (needsave)
            new addYKLearnCode().execute();
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    public void resolveOnclick(TextView view, String keyCode) {
        if (fanView.iislearn()) {
            if (canLearn())
                setLearnType(view, keyCode);
        } else sendCMD(keyCode);
    }

    /**
     * Only one key may be learning at a time: returns false, with a toast, when offline, and false
     * without a toast while any key is in state 1.
     */
    public boolean canLearn() {
        if (!online) {
            fanView.ishowToast(context.getResources().getString(R.string.remote_offline));
            return false;
        }
        boolean canlearn = true;
        for (LearnModel learnModel : fanView.igetLeanrModels()) {
            if (learnModel.getLearnType() == 1) {
                canlearn = false;
            }
        }
        return canlearn;
    }

    /**
     * Makes every key's marker visible and colours it by state: white for not learned, yellow for
     * learning, green for learned.
     */
    public void showLearn() {
        for (LearnModel learnModel : fanView.igetLeanrModels()) {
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
     * Keys still learning are reset to 0, and the hub is told to stop only if such a key existed.
     * Learned keys keep state 2 while hidden.
     */
    public void hideLearn() {
        boolean needstop = false;
        for (LearnModel learnModel : fanView.igetLeanrModels()) {
            if (learnModel.getLearnType() == 1) {
                learnModel.setLearnType(0);
                needstop = true;
            }
            learnModel.getTextView().setVisibility(View.INVISIBLE);
        }
        if (needstop)
            MqttManager.getMqttManager().YKStopLearn(YKManager.getykManager().getDevicebyID(id));
    }

    /**
     * The key whose TextView matches gets state 1 and the key code. Hub learning starts even if no
     * TextView matched.
     */
    public void setLearnType(TextView view, String keyCode) {
        for (LearnModel learnModel : fanView.igetLeanrModels()) {
            if (view.equals(learnModel.getTextView())) {
                learnModel.setLearnType(1);
                learnModel.setKeyCode(keyCode);
            }
        }
        MqttManager.getMqttManager().YKLearn(YKManager.getykManager().getDevicebyID(id));
        showLearn();
    }

    /**
     * Raw AsyncTask. The request JSON is built on the UI thread from learnMaps as two parallel
     * arrays filled in the same iteration, so keylist[i] pairs with keyvalue[i].
     */
    class addYKLearnCode extends AsyncTask {
        JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            Iterator iterator = learnMaps.entrySet().iterator();
            jsonObject = new JSONObject();
            JSONObject key = new JSONObject();
            JSONArray keylist = new JSONArray();
            JSONArray keyvalue = new JSONArray();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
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
            fanView.ishowLoading(true);
        }

        @Override
        protected String doInBackground(Object[] params) {
            // Sends {"key": {"keylist", "keyvalue"}, "ir_id"} and hands the server's response text
            // to onPostExecute.
            return NetManager.getNetManager().addYKLearnCode(jsonObject);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Once the view is gone, nothing is shown and nothing is saved.
            if (!fanView.igetView())
                return;
            // The response must be JSON with "success" and "info". On success the same key object
            // that was sent is written to the local database for this model and remote.
            String reslut = o.toString();
            try {
                JSONObject jresult = new JSONObject(reslut);
                boolean success = jresult.getBoolean("success");
                String info = jresult.getString("info");
                if (success) {
                    DaoHelper.getHelper().insertNewYKIRLearnCodeData(context, jsonObject.getJSONObject("key"), modelid, id, false);
                    fanView.ishowToast("学习成功");
                } else {
                    fanView.ishowToast(info);
                }
            } catch (JSONException e) {
                fanView.ishowToast("学习失败");
                e.printStackTrace();
            }
            // Loading is hidden after a success response, a failure response or a parse error.
            fanView.ishowLoading(false);
        }
    }
}
