/*
 * Schedules a timer for a named scene or for one device through MqttManager.addTimer. When
 * add_type is "scene_timing", the scene path runs and choose_device is ignored. Otherwise a device
 * timer is set only when choose_device is non-null and its gateway is online. Nothing is sent for
 * a null device.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.BaseSceneModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.means.MqttOperation;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IAddTimingView;

public class AddTimingPresenter extends BasePresenter{
    private Context context;
    private IAddTimingView addTimingView;
    private String add_type = "";
    private DeviceModel deviceModel;

    public AddTimingPresenter(Context context, IAddTimingView addTimingView,String add_type){
        this.context = context;
        this.addTimingView = addTimingView;
        this.add_type = add_type;
    }

    public void addTimer(String hour_minute, String repeat, String scene_name, DeviceModel choose_device){
        if(add_type.equals("scene_timing")){
            // Every scene with a matching name is used. Each part of a scene gets its own timer,
            // keyed by that part's uuid and id, with the same time and repeat.
            for(int i = 0; i< FamilyManager.getFamilyManager().getCurrentFamily().getScenes().size(); i++){
                SceneModel scene = FamilyManager.getFamilyManager().getCurrentFamily().getScenes().get(i);
                if(scene_name.equals(scene.getName())){
                    for (BaseSceneModel base : scene.getListBase()){
                        MqttManager.getMqttManager().addTimer(base.getUuid(),base.getId(), hour_minute,repeat);
                    }
                }
            }
        }else if(choose_device!=null){
            // An online value of 0 means the gateway is offline, so a toast is shown and nothing
            // is sent.
            if(choose_device.getGateway().getOnline()==0){//网关不在线
                addTimingView.ishowToast(context.getResources().getString(R.string.gateway_offline));
            }else{
                // The operation carries the device's current value, so the timer applies that
                // value when it fires. hour_minute and repeat are passed through unchanged.
                MqttOperation mqttOperation = MqttManager.getMqttManager().getMqttOperation(choose_device);
                mqttOperation.setValue(choose_device.getValue());
                MqttManager.getMqttManager().addTimer(choose_device.getGateway().getUuid(),
                                                        choose_device.getMac(),choose_device.getType(),
                                                        mqttOperation,hour_minute,repeat);
            }

        }
    }
}
