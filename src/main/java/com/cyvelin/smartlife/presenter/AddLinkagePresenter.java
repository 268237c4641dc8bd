/*
 * Checks the linkage form held by the view together with the current family's pending linkage,
 * then sends the linkage to its gateway over MQTT. The linkage goes either as an action on one
 * device or as a set of scene ids. saveLinkage runs its checks in a fixed order, shows the first
 * failing check as a toast and stops there. Both branches build the same list of trigger
 * conditions. Each condition is a map of mac, type and an MqttOperation that carries the
 * condition's value. After the MQTT call the view is finished straight away, without waiting for a
 * reply.
 */
package com.cyvelin.smartlife.presenter;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.BaseDeviceModel;
import com.cyvelin.smartlife.model.BaseSceneModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.LinkageModel;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.means.MqttOperation;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IAddLinkageView;

import java.util.ArrayList;
import java.util.HashMap;

public class AddLinkagePresenter extends BasePresenter{
    private Context context;
    private IAddLinkageView iview;

    /**
     * Chooses the branch in saveLinkage: "linkage_dev" or "linkage_scene". Any other value passes
     * every check and then sends nothing.
     */
    private String add_type = "";
    private TimePickerDialog time_dialog; // 时间选择器
    private ArrayList<Boolean> booleens;
    private ArrayList<Boolean> execute_booleens;
    private ArrayList<Integer> image_ids;
    private ArrayList<String> names;

    private int time_choose = -1;

    public ArrayList<BaseSceneModel> exexute_scenes;

    public AddLinkagePresenter(Context context,IAddLinkageView iview,String add_type){
        this.context = context;
        this.iview = iview;
        this.add_type = add_type;
        initData();
    }

    public void initData(){

    }

    /** 保存联动 */
    public void saveLinkage(){
        String name = iview.getEditName();
        String start_time = iview.getStartTime();
        String end_time = iview.getEndTime();
        // The linkage being edited lives on the current family, so it must be filled in before
        // saveLinkage is called. Every later step reads from it.
        LinkageModel linkage = FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage();
        ArrayList<BaseDeviceModel> conditions = linkage.getConditionDev();
        // Only the first failing check shows a message. For example, an empty name with no
        // conditions reports only the name.
        if (name.isEmpty()) {
            iview.ishowToast(context.getString(R.string.not_null));
        }else if(conditions == null || conditions.size() <= 0){
            iview.ishowToast(context.getString(R.string.choose_notnull));
        }else if(start_time.equals("--:--") || end_time.equals("--:--")){
            iview.ishowToast(context.getString(R.string.set_time_null));
        } else if (start_time.compareTo(end_time)>0){
            iview.ishowToast(context.getString(R.string.time_linkage));
        }else{
            switch (add_type){
                case "linkage_dev":
                    DeviceModel deviceModel = linkage.getDeviceModel();
                    if(deviceModel == null){
                        iview.ishowToast(context.getString(R.string.choose_dev_notnull));
                    }else{
                        // The operation for the target device holds the action value to apply when
                        // the conditions are met.
                        MqttOperation mqttOperation = MqttManager.getMqttManager().getMqttOperation(deviceModel);
                        mqttOperation.setValue(linkage.getDev_value());
                        // Each entry describes one condition: its device's mac, its type, and an
                        // operation holding the value that triggers.
                        ArrayList<HashMap<String,Object>> mac_indexs = new ArrayList<>();
                        for (BaseDeviceModel disconditionModel:linkage.getConditionDev()){
                            HashMap<String,Object> hashMap = new HashMap<>();
                            MqttOperation operation = MqttManager.getMqttManager().getMqttOperation(disconditionModel.getDeviceModel());
                            operation.setValue(disconditionModel.getValue());
                            hashMap.put("mac",disconditionModel.getDeviceModel().getMac());
                            hashMap.put("type",disconditionModel.getDeviceModel().getType());
                            hashMap.put("operation",operation);
                            mac_indexs.add(hashMap);
                        }
                        // The gateway uuid comes from the linkage. The view closes as soon as the
                        // send call returns.
                        MqttManager.getMqttManager().addLinkage(linkage.getGatewayModel().getUuid(),
                                deviceModel.getMac(), deviceModel.getType(), mqttOperation,
                                name, mac_indexs, iview.getTimeLimit() , start_time, end_time, iview.getRepeat());
                        iview.ifinish();
                    }
                    break;
                case "linkage_scene":
                    // A SceneModel can hold several BaseSceneModel parts, and the ids of all parts
                    // are collected into one flat list. For example, two scenes with 2 and 1 parts
                    // give 3 ids.
                    ArrayList<SceneModel> scenes = linkage.getAddSceneModelList();
                    if(scenes.size()<= 0){
                        iview.ishowToast(context.getString(R.string.choose_scene_notnull));
                    }else{
                        ArrayList<Integer> nums = new ArrayList<>();
                        for(SceneModel sceneModel:scenes){
                            for (BaseSceneModel baseScene : sceneModel.getListBase()){
                                nums.add(baseScene.getId());
                            }
                        }
                        ArrayList<HashMap<String,Object>> mac_indexs = new ArrayList<>();
                        for (BaseDeviceModel disconditionModel:linkage.getConditionDev()){
                            HashMap<String,Object> hashMap = new HashMap<>();
                            MqttOperation operation = MqttManager.getMqttManager().getMqttOperation(disconditionModel.getDeviceModel());
                            operation.setValue(disconditionModel.getValue());
                            hashMap.put("mac",disconditionModel.getDeviceModel().getMac());
                            hashMap.put("type",disconditionModel.getDeviceModel().getType());
                            hashMap.put("operation",operation);
                            mac_indexs.add(hashMap);
                        }
                        // This is the scene form of addLinkage. It takes the same condition list,
                        // time limit, time window and repeat as the device form.
                        MqttManager.getMqttManager().addLinkage(linkage.getGatewayModel().getUuid(),
                                nums,  name, mac_indexs, iview.getTimeLimit(), start_time, end_time, iview.getRepeat());
                        iview.ifinish();
                    }
                    break;
            }
        }
    }

    /** 列表条目点击监听 */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    }

}
