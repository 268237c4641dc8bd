/*
 * Builds a new scene from devices the user picks and sends it to each gateway over MQTT. maps
 * holds one entry per chosen device channel: "device", the DeviceModel, and "operate", 0 or 1,
 * which a tap flips. The device picker returns parallel mac and light-index lists under request
 * code 5, and getChooseDev rebuilds maps from them, keeping earlier operate values. addSceneFinish
 * checks the name, then groups maps by gateway. initData must run first, because it creates the
 * lists.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.ChooseDevActivity;
import com.cyvelin.smartlife.view.activity.ChooseImageActivity;
import com.cyvelin.smartlife.view.iview.IAddSceneView;

import java.util.ArrayList;
import java.util.HashMap;

public class AddScenePresenter extends BasePresenter{

    private Context context;
    private IAddSceneView iview;
    /**
     * macs and indexs are parallel lists. The i-th mac with the i-th light index names one device
     * channel. Both are handed back to the device picker.
     */
    private ArrayList<String> macs;
    private ArrayList<Integer> indexs;
    private ArrayList<HashMap<String,Object>> maps;
    /**
     * The scene image index starts at 2, is replaced by the image picker's choice, and is sent
     * with the scene.
     */
    private int image_pos =2;

    public AddScenePresenter(Context context, IAddSceneView iview){
        this.context = context;
        this.iview = iview;
    }

    public void initData(){
        macs = new ArrayList<>();
        indexs = new ArrayList<>();
        maps = new ArrayList<>();
    }

    public void onClick(View v){
        switch (v.getId()){
            case R.id.image_back: // 返回
                ((Activity)context).finish();
                break;
            case R.id.text_finish: // 完成
                addSceneFinish();
                break;
            case R.id.linear_adddev: // 添加智能设备
                ChooseDevActivity.startIntent(context,"",macs,indexs,"");
                break;
            case R.id.linear_chooseimg:
                ChooseImageActivity.startIntent(context);
                break;
        }
    }

    /** 添加场景完成按钮监听 */
    public void addSceneFinish(){
        String name = iview.getTextSceneName();
        if(name.isEmpty()){
            ToastMessge.showMessage(context,context.getString(R.string.not_null));
        }else{
            // The name is compared exactly, case included, against every scene of the current
            // family.
            if(getSceneRepetitionName(name)){
                ToastMessge.showMessage(context,context.getString(R.string.add_scene_tip));
            }else{
                if(maps.size()>0){
                    // Each gateway gets its own addScene call, holding only its devices whose
                    // gateway is online. If every device is offline, nothing is sent and no
                    // message is shown.
                    for (GatewayModel gateway:FamilyManager.getFamilyManager().getCurrentFamily().getGateways()){
                        ArrayList<HashMap<String,Object>> currentMaps = new ArrayList<>();
                        for (HashMap<String,Object> map:maps){
                            DeviceModel dev = (DeviceModel) map.get("device");
                            // The scan for this gateway skips any map whose device has an
                            // offline gateway. Maps after it are still checked.
                            if(dev.getGateway().getOnline() == 0){
                                continue;
                            }else{
                                if(gateway.getUuid().equals(dev.getGateway().getUuid())){
                                    currentMaps.add(map);
                                }
                            }
                        }
                        if(currentMaps.size()>0){
                            MqttManager.getMqttManager().addScene(image_pos,gateway.getUuid(),name,currentMaps);
                        }
                    }
                }else{
                    ToastMessge.showMessage(context,context.getString(R.string.add_scenedev_tip));
                }
            }
        }
    }

    /** 查询输入的场景名称是否重复 */
    public boolean getSceneRepetitionName(String name){
        ArrayList<SceneModel> scenes = FamilyManager.getFamilyManager().getCurrentFamily().getScenes();
        for (SceneModel scene:scenes){
            if(scene.getName().equals(name)){
                return true;
            }
        }
        return false;
    }

    /**
     * 选择图片或设备后返回
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Request code 4 is handled as the image picker's result and 5 as the device picker's.
        // Cancelled results are ignored.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 4: // 选择图片后返回
                    int choose_pos = data.getIntExtra("choose_pos",-1);
                    // -1 means no choice was returned, so the current image stays.
                    if(choose_pos !=-1){
                        image_pos = choose_pos;
                        int img_id = GetLocalImageManager.getManager().getSceneImage(image_pos+"");
                        iview.bindSceneImage(img_id);
                    }
                    break;
                case 5: // 选择智能设备后返回
                    macs = data.getExtras().getStringArrayList("choose_macs");
                    indexs=data.getExtras().getIntegerArrayList("indexs");
                    getChooseDev(macs,indexs);
                    break;
            }
        }
    }

    /** 条目点击监听 */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Flips operate between 1 and 0. For example, a device at 0 tapped twice ends at 0 again.
        if ((int)maps.get(position).get("operate") == 1) {
            maps.get(position).put("operate", 0);
        } else {
            maps.get(position).put("operate", 1);
        }
        iview.updateDevView(maps);
    }

    /** 获取选中的设备 */
    public void getChooseDev(ArrayList<String> chooses,ArrayList<Integer> indexs){
        // For each chosen mac and index pair, the scan stops at the first match within a gateway
        // but still checks the other gateways. So a pair found on two gateways adds two entries.
        ArrayList<HashMap<String,Object>> currentMaps = new ArrayList<>();
        for (int i = 0 ;i < chooses.size() ;i++){
            ArrayList<GatewayModel> gateways = FamilyManager.getFamilyManager().getCurrentFamily().getGateways();
            for (GatewayModel gateway : gateways){
                ArrayList<DeviceModel> devices = gateway.getDevices();
                for (DeviceModel device : devices){
                    HashMap<String,Object> currentMap = new HashMap<>();
                    if(chooses.get(i).equals(device.getMac())&&indexs.get(i)==device.getLightIndex()){
                        currentMap.put("device",device);
                        currentMap.put("operate",0);
                        // A device that was already chosen keeps its operate value; for example, 1
                        // stays 1. Newly chosen devices start at 0.
                        for(int j = 0;j < maps.size();j++){
                            DeviceModel currentDevice = (DeviceModel) maps.get(j).get("device");
                            if(chooses.get(i).equals(currentDevice.getMac())&&indexs.get(i)==currentDevice.getLightIndex()){
                                currentMap.put("operate",maps.get(j).get("operate"));
                                break;
                            }
                        }
                        currentMaps.add(currentMap);
                        break;
                    }
                }
            }
        }
        // The old list is replaced, so devices that are no longer chosen drop out.
        maps = currentMaps;
        iview.bindDevData(maps);
    }

}
