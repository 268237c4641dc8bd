/*
 * Runs the remote-control screen for one infrared TV through ITVView, with the same flow as
 * TVBoxPresenter. Clicks either send the key's IR command or, in learn mode, mark that key as
 * learning and ask the controller over MQTT to capture a code. EventBus results move keys through
 * states 0 (not learned), 1 (learning) and 2 (learned) and gather key-to-code pairs in learnMaps
 * for addYKLearnCode to upload and save locally. Sending and learning both depend on the online
 * flag set by getStatu, and learning results need registerEventBus to have been called.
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
import com.cyvelin.smartlife.view.iview.ITVView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVPresenter extends BasePresenter{

    private ITVView tvView;
    private Context context;

    /**
     * id identifies the appliance for IR commands, device lookups and the upload's "ir_id";
     * modelid is passed to the IR command and the local store.
     */
    private String id;
    private String modelid;

    /**
     * 学习成功产生的key_value值
     */
    private String code;

    /**
     * Starts false, so until getStatu runs, sendCMD and canLearn only show the offline toast.
     */
    private boolean online;

    /**
     * 临时存储学习前的图标ID和学到的key_value值
     */
    private Map<String,String> learnMaps=new HashMap<>();


    public TVPresenter(Context context, ITVView tvView, String id, String modelid) {
        this.context = context;
        this.tvView = tvView;
        this.id = id;
        this.modelid = modelid;
    }

    /**
     * Offline wins first; then a pending IR data download for the current family blocks the
     * command with a toast; otherwise the command is sent for this id and model.
     */
    public void sendCMD(String cmd){
        if(online){
            //当前家庭
            if (SPManager.getSPManager().getYKIRIsDownload(context,FamilyManager.getFamilyManager().getCurrentFamily().getId())){
                tvView.ishowToast("正在下载红外电器数据...");
            }else{
                //发送红外指令
                 YKOperator.getYkOperator().OperateNewIr(context,id,modelid,cmd);
            }
        }else{
            tvView.ishowToast(context.getResources().getString(R.string.remote_offline));
        }

    }

    /**
     * 更新红外控制器在线状态
     */
    public void refreshYKOnline(){

        // After reconnecting, each controller state update re-runs getStatu; the direct call below
        // sets the flag right away instead of waiting for the first update.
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
        // A missing view skips the check, leaving online at its previous value.
        if(!tvView.igetView()){
            return;
        }
        // Any non-null entry from the device manager counts as online; the indicator on screen
        // follows the flag.
        if (YKManager.getykManager().getDeviceOnline(id)!=null){
            this.online = true;
            tvView.ishowOnline(true);
        }else{
            this.online = false;
            tvView.ishowOnline(false);
        }
    }

    /**注册 EventBus**/
    public void registerEventBus() {
        // Without this registration onEventMainThread never receives learning results;
        // unregisterEventBus undoes it.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        // Events with other actions, or arriving while the view is not in learn mode, are ignored.
        if (message.getAction().equals("com.cyvelin.smartlifeREFRESH_YK_LEARN")){
            if(!tvView.iislearn()){
                return;
            }
            // Defaults to the empty string when learn_code is missing, which takes the
            // learned-code branch since it is neither marker.
            code = (String) message.get("learn_code","");

            // A timeout returns keys in state 1 to 0 without storing anything.
            if("IR_LEARN_TIMEOUT".equals(code)){//学习超时
                for(LearnModel learnModel : tvView.igetLeanrModels()){
                    if(learnModel.getLearnType()== 1){
                        learnModel.setLearnType(0);
                    }
                }
                showLearn();
            }else if(!"IR_LEARN_START".equals(code)){//学习成功
                for(LearnModel learnModel : tvView.igetLeanrModels()){
                    if(learnModel.getLearnType()== 1){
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
        // Starts the upload only when some key reached state 2; the request carries all pairs
        // accumulated in learnMaps.
        boolean isSuccess=false;
        for(LearnModel learnModel : tvView.igetLeanrModels()){
            if(learnModel.getLearnType()== 2){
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
            // Builds the request on the main thread; each entry adds its key and value at the same
            // index, e.g. {power=A1} gives keylist [power] and keyvalue [A1].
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
                jsonObject.put("ir_id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tvView.ishowLoading(true);
        }
        @Override
        protected String doInBackground(Object[] params) {
            // The network call runs on a background thread; its string result goes to
            // onPostExecute.
            return NetManager.getNetManager().addYKLearnCode(jsonObject);
        }

        @Override
        protected void onPostExecute(Object o) {
            // When the view is gone the method returns early, so the loading indicator is left as
            // it was.
            if(!tvView.igetView()){
                return;
            }
            String json = o.toString();
            try {
                JSONObject json_user = new JSONObject(json);
                // Both "success" and "info" are required; if either is missing or the text is not
                // JSON, the catch shows the failure toast.
                boolean success = json_user.getBoolean("success");
                String info = json_user.getString("info");
                if(success){
                    // The local database gets the uploaded "key" object only after the server
                    // reports success.
                    DaoHelper.getHelper().insertNewYKIRLearnCodeData(context,jsonObject.getJSONObject("key"),modelid,id,false);
                    tvView.ishowToast("学习成功");
                }else{
                    tvView.ishowToast(info);
                }
            } catch (JSONException e) {
                tvView.ishowToast("学习失败");
                e.printStackTrace();
            }

            // Runs for every outcome except a missing view, ending the loading state started in
            // onPreExecute.
            tvView.ishowLoading(false);
        }
    }


    /**注销 EventBus**/
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }


    public void resolveOnclick(TextView textView, String keyCode){
        // Learn mode routes the click to setLearnType if canLearn permits; normal mode sends the
        // IR command for the key.
        if(tvView.iislearn()){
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
        // Returns false with a toast when offline, and silently when another key is in state 1, so
        // learning proceeds one key at a time.
        if(!online){
            tvView. ishowToast(context.getResources().getString(R.string.remote_offline));
            return false;
        }
        boolean isLearning=false;
        for(LearnModel learnModel :tvView.igetLeanrModels()){
            if(learnModel.getLearnType()== 1){
                isLearning=true;
            }
        }
        return !isLearning;
    }


    /**
     * 更改按键显示
     */
    public void showLearn(){
        // All markers become visible; the background shows the state, white 0, yellow 1, green 2,
        // and other values leave it unchanged.
        for(LearnModel learnModel : tvView.igetLeanrModels()){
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
        // Keys caught mid-learning go back to 0 and every marker is hidden; learned keys stay 2.
        // The controller is told to stop only when a key was learning.
        boolean hasLearning=false;
        for(LearnModel learnModel : tvView.igetLeanrModels()){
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
        // Models matching the clicked TextView enter state 1 and keep the key code that becomes
        // their learnMaps key when a code arrives.
        for(LearnModel learnModel : tvView.igetLeanrModels()){
            if( textView.equals(learnModel.getTextView()) ){//点击当前按键
                learnModel.setLearnType(1);
                learnModel.setKeyCode(keyCode);
            }
        }
        //发起学习通知
        MqttManager.getMqttManager().YKLearn(YKManager.getykManager().getDevicebyID(id));
        // Redraws after the learn request, which is sent whether or not any model matched, so the
        // clicked key turns yellow.
        showLearn();
    }

}
