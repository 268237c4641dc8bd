/*
 * Drives a remote-control screen for one infrared appliance, identified by id and modelid, through
 * ITVBoxView. In normal mode a key click sends its IR command; in learn mode it marks the key as
 * learning and asks the controller over MQTT to capture a code. Results arrive as EventBus events
 * that move keys between states 0 (not learned), 1 (learning) and 2 (learned) and collect
 * key-to-code pairs in learnMaps, which addYKLearnCode uploads and then stores locally. The online
 * flag gates sending and learning, so refreshYKOnline should run first, and registerEventBus must
 * precede learning.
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
import com.cyvelin.smartlife.view.iview.ITVBoxView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVBoxPresenter extends BasePresenter{

    private ITVBoxView itvBoxView;
    private Context context;

    /**
     * Appliance id used for the IR command, device lookups and the upload's "ir_id"; modelid goes
     * to the IR command and the local store.
     */
    private String id;
    private String modelid;

    /**
     * 学习成功产生的key_value值
     */
    private String code;

    /**
     * 临时存储学习前的图标ID和学到的key_value值
     */
    private Map<String,String> learnMaps=new HashMap<>();

    /**
     * False until getStatu finds the controller online; sendCMD and canLearn refuse to act while
     * it is false.
     */
    private boolean online;


    public TVBoxPresenter(Context context, ITVBoxView itvBoxView, String id, String modelid) {
        this.context = context;
        this.itvBoxView = itvBoxView;
        this.id = id;
        this.modelid = modelid;
    }

    /**
     * Checks run in order: offline shows the offline toast; while the current family's IR data is
     * still marked as downloading, a toast is shown instead; only otherwise is the command sent
     * for this appliance's id and model.
     */
    public void sendCMD(String cmd){
        if(online){
            //当前家庭
            if (SPManager.getSPManager().getYKIRIsDownload(context,FamilyManager.getFamilyManager().getCurrentFamily().getId())){
                itvBoxView.ishowToast("正在下载红外电器数据...");
            }else{
                //发送红外指令
                 YKOperator.getYkOperator().OperateNewIr(context,id,modelid,cmd);
            }
        }else{
            itvBoxView.ishowToast(context.getResources().getString(R.string.remote_offline));
        }

    }

    /**
     * 更新红外控制器在线状态
     */
    public void refreshYKOnline(){

        // Reconnects MQTT and registers a listener so each controller state update re-runs
        // getStatu, then checks once immediately so the flag is current before any update arrives.
        MqttManager.getMqttManager().reConnect();
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel model) {
                getStatu(id);
            }
        });

        getStatu(id);
    }

    /**
     * 判断状态
     */
    public void getStatu(String id) {
        // When the view reports it is gone, the check is skipped and online keeps its previous
        // value.
        if(!itvBoxView.igetView()){
            return;
        }
        // Online means the device manager returns a non-null entry for this id; the view's
        // indicator is kept in step with the flag.
        if (YKManager.getykManager().getDeviceOnline(id)!=null){
            this.online = true;
            itvBoxView.ishowOnline(true);
        }else{
            this.online = false;
            itvBoxView.ishowOnline(false);
        }
    }

    /**注册 EventBus**/
    public void registerEventBus() {
        // Needed for onEventMainThread to receive learning results; pair with unregisterEventBus
        // when the screen goes away.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        // Only the learn-refresh action is handled, and only while the view is in learn mode.
        if (message.getAction().equals("com.cyvelin.smartlifeREFRESH_YK_LEARN")){
            if(!itvBoxView.iislearn()){
                return;
            }
            // A missing learn_code becomes the empty string, which matches neither marker below
            // and so takes the learned-code branch.
            code = (String) message.get("learn_code","");

            // On timeout, every key still in state 1 goes back to 0 and nothing is stored.
            if("IR_LEARN_TIMEOUT".equals(code)){//学习超时
                for(LearnModel learnModel : itvBoxView.igetLeanrModels()){
                    if(learnModel.getLearnType()==1){
                        learnModel.setLearnType(0);
                    }
                }
                showLearn();
            }else if(!"IR_LEARN_START".equals(code)){//学习成功
                for(LearnModel learnModel : itvBoxView.igetLeanrModels()){
                    if(learnModel.getLearnType()==1){
                        learnModel.setLearnType(2);
                        //存储Code
                        learnMaps.put(learnModel.getKeyCode(),code);
                    }
                }
                showLearn();
            }
        }
    }

    /**
     *HTTP网络请求添加学习编码
     */
    public void addYKLearnCode(){
        // The upload starts only if at least one key is in state 2; the task then sends every pair
        // held in learnMaps.
        boolean isSuccess=false;
        for(LearnModel learnModel : itvBoxView.igetLeanrModels()){
            if(learnModel.getLearnType()==2){
                isSuccess=true;
            }
        }
        if(isSuccess){//学习成功
            new addYKLearnCode().execute();
        }
    }
    class addYKLearnCode extends AsyncTask {

        JSONObject jsonObject;
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request. Keys and values come from the same
            // entries, so index i always pairs: {power=A1, mute=B2} gives keylist [power, mute]
            // and keyvalue [A1, B2], in whatever order the map iterates.
            Iterator iterator = learnMaps.entrySet().iterator();

            jsonObject = new JSONObject();
            JSONObject jb = new JSONObject();
            JSONArray keylist=new JSONArray();
            JSONArray keyvalue=new JSONArray();
            while (iterator.hasNext()){
                Map.Entry entry= (Map.Entry) iterator.next();
                keylist.put(entry.getKey());
                keyvalue.put(entry.getValue());
            }
            try {
                jb.put("keylist", keylist);
                jb.put("keyvalue", keyvalue);
                jsonObject.put("key", jb);
                // Resulting body: {"key": {"keylist": [...], "keyvalue": [...]}, "ir_id": id}.
                jsonObject.put("ir_id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            itvBoxView.ishowLoading(true);
        }
        @Override
        protected String doInBackground(Object[] params) {
            // Runs off the main thread; the returned string is passed to onPostExecute.
            return NetManager.getNetManager().addYKLearnCode(jsonObject);
        }

        @Override
        protected void onPostExecute(Object o) {
            // If the view is gone, nothing else runs, including hiding the loading indicator.
            if(!itvBoxView.igetView()){
                return;
            }
            String json = o.toString();
            try {
                JSONObject json_user = new JSONObject(json);
                // The response must contain both "success" and "info"; a missing field or
                // malformed JSON throws and ends in the failure toast.
                boolean success = json_user.getBoolean("success");
                String info = json_user.getString("info");
                if(success){
                    // Only after the server accepts the codes is the same "key" object written to
                    // the local database for this model and id.
                    DaoHelper.getHelper().insertNewYKIRLearnCodeData(context,jsonObject.getJSONObject("key"),modelid,id,false);
                    itvBoxView.ishowToast("学习成功");
                }else{
                    itvBoxView.ishowToast(info);
                }
            } catch (JSONException e) {
                itvBoxView.ishowToast("学习失败");
                e.printStackTrace();
            }

            // Reached after success, server refusal and parse failure alike, so loading shows only
            // while the request is in flight.
            itvBoxView.ishowLoading(false);
        }
    }


    /**注销 EventBus**/
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }


    public void resolveOnclick(TextView textView, String keyCode){
        // In learn mode a click starts learning that key if canLearn allows; otherwise it sends
        // the key's IR command.
        if(itvBoxView.iislearn()){
            if(canLearn()){
                setLearnType(textView,keyCode);
            }
        }else{
            sendCMD(keyCode);
        }
    }

    /**
     * 判断是否可以学习按键
     */
    public  boolean canLearn(){
        // Learning needs the controller online and no key already in state 1; the busy case
        // returns false without a message, so only one key learns at a time.
        if(!online){
            itvBoxView. ishowToast(context.getResources().getString(R.string.remote_offline));
            return false;
        }
        boolean isLearning=false;
        for(LearnModel learnModel :itvBoxView.igetLeanrModels()){
            if(learnModel.getLearnType()==1){
                isLearning=true;
            }
        }
        return !isLearning;
    }


    /**
     * 更改按键显示
     */
    public void showLearn(){
        // Every marker is made visible and coloured by state: white for 0, yellow for 1, green for
        // 2; any other value keeps its current background.
        for(LearnModel learnModel : itvBoxView.igetLeanrModels()){
            learnModel.getTextView().setVisibility(View.VISIBLE);
            switch (learnModel.getLearnType()){
                case 0://未学习
                    learnModel.getTextView().setBackgroundResource(R.drawable.learn_circle_white);
                    break;
                case 1://学习中
                    learnModel.getTextView().setBackgroundResource(R.drawable.learn_circle_yellow);
                    break;
                case 2://学习成功
                    learnModel.getTextView().setBackgroundResource(R.drawable.learn_circle_green);
                    break;
            }
        }
    }

    /**
     * 隐藏学习标记
     */
    public void hideLearn(){
        // Leaving learn mode resets keys in state 1 to 0 and hides all markers, while learned keys
        // keep state 2. A stop request goes to the controller only if some key was actually
        // learning.
        boolean hasLearning=false;
        for(LearnModel learnModel : itvBoxView.igetLeanrModels()){
            if(learnModel.getLearnType()==1)
            {
                learnModel.setLearnType(0);
                hasLearning=true;
            }
            learnModel.getTextView().setVisibility(View.INVISIBLE);
        }
        if(hasLearning){
                MqttManager.getMqttManager().YKStopLearn(YKManager.getykManager().getDevicebyID(id));
        }
    }

    /**
     * 处理按键学习类型
     */
    public void setLearnType(TextView textView,String keyCode){
        // Every model whose TextView equals the clicked one enters state 1 and records the key
        // code that onEventMainThread later uses as the learnMaps key.
        for(LearnModel learnModel : itvBoxView.igetLeanrModels()){
            if( textView.equals(learnModel.getTextView()) ){//点击当前按键
                learnModel.setLearnType(1);
                learnModel.setKeyCode(keyCode);
            }
        }
        //发起学习通知
        MqttManager.getMqttManager().YKLearn(YKManager.getykManager().getDevicebyID(id));
        // Redraws after the MQTT learn request above, which is sent even if no model matched, so
        // the clicked key shows yellow.
        showLearn();
    }

}
