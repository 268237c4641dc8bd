/*
 * Edits an existing scene of the current family. initData loads the scene at the view's chosen
 * position and binds its image. It flattens the devices of all its base models into a list of maps
 * with keys device and operate, and records each device's mac and light index for the chooser.
 * Chooser results arrive in onActivityResult, where code 4 replaces the image and code 5 rebuilds
 * the list. Finishing groups the listed devices by gateway and sends one MQTT scene update for
 * each gateway that has any.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.BaseSceneModel;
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
import com.cyvelin.smartlife.view.iview.IAlterSceneView;

import java.util.ArrayList;
import java.util.HashMap;

public class AlterScenePresenter extends BasePresenter {


    private Context context;
    private IAlterSceneView iview;
    private SceneModel sceneModel;
    private ArrayList<HashMap<String, Object>> maps;
    private ArrayList<String> macs;
    private ArrayList<Integer> indexs;

    /**
     * image_pos starts at 2, and pos and scene_id start at -1; initData replaces all three.
     */
    private int image_pos = 2, pos = -1;
    private int scene_id = -1;

    public AlterScenePresenter(Context context, IAlterSceneView iview) {
        this.context = context;
        this.iview = iview;
    }

    @Override
    public void initData() {
        macs = new ArrayList<>();
        indexs = new ArrayList<>();
        maps = new ArrayList<>();
        pos = iview.getSelectPos();
        scene_id = iview.getSelectSceneId();

        // pos indexes the current family's scene list, so it must be a valid position there.
        sceneModel = FamilyManager.getFamilyManager().getCurrentFamily().getScenes().get(pos);
        image_pos = sceneModel.getPic();
        iview.bindThisScene(sceneModel, GetLocalImageManager.getManager().getSceneImage(sceneModel.getPic() + ""));

        // maps is rebuilt here, replacing the list created above.
        maps = new ArrayList<>();
        for (BaseSceneModel model : sceneModel.getListBase()) {
            for (HashMap<String, Object> map : model.getDevices()) {
                maps.add(map);
            }
        }

        iview.bindListData(maps);

        // macs and indexs are parallel: entry i of each identifies the device in maps at i, and
        // together they seed the device chooser.
        for (HashMap<String, Object> map : maps) {
            DeviceModel model = (DeviceModel) map.get("device");
            macs.add(model.getMac());
            indexs.add(model.getLightIndex());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                ((Activity) context).finish();
                break;
            case R.id.text_finish:
                alterSceneFinish();
                break;
            case R.id.linear_chooseimg:
                ChooseImageActivity.startIntent(context);
                break;
            case R.id.linear_adddev:
                ChooseDevActivity.startIntent(context, "", macs, indexs, "");
                break;
            default:
                break;
        }
    }

    public void alterSceneFinish() {
        String name = iview.getTextSceneName();
        if (!name.isEmpty()) {
            // 循环所有网关
            for (GatewayModel model : FamilyManager.getFamilyManager().getCurrentFamily().getGateways()) {
                ArrayList<HashMap<String, Object>> gwMaps = new ArrayList<>();
                // 循环选择的所有设备
                for (HashMap<String, Object> map1 : maps) {
                    DeviceModel model1 = (DeviceModel) map1.get("device");
                    // A device belongs to this gateway when its gateway's uuid matches.
                    if (model.getUuid().equals(model1.getGateway().getUuid())) {
                        gwMaps.add(map1);
                    }
                }
                if (gwMaps.size() > 0) {
                    // An unchanged name is sent as null. Once set to null it stays null, so later
                    // gateways also get null. For example, if the name stays "Home", gateways A
                    // and B both get null; if it changes to "Night", both get "Night".
                    if (sceneModel.getName().equals(name))
                        name = null;
                    // Each call carries only this gateway's devices, plus the current image
                    // position and the scene id from the view.
                    MqttManager.getMqttManager().updateScene(image_pos, model.getUuid(), scene_id, name, gwMaps);
                }
            }
        } else {
            ToastMessge.showMessage(context, context.getString(R.string.not_null));
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles operate: 1 becomes 0 and any other value becomes 1. The view is then redrawn
        // with the whole list.
        if ((Integer) maps.get(position).get("operate") == 1) {
            maps.get(position).put("operate", 0);
        } else {
            maps.get(position).put("operate", 1);
        }
        iview.updateDevView(maps);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4:
                    // Code 4 is the image chooser's result; -1 means no choice and leaves the
                    // image unchanged.
                    int choose_pos = data.getIntExtra("choose_pos", -1);
                    if (choose_pos != -1) {
                        image_pos = choose_pos;
                        int id = GetLocalImageManager.getManager().getSceneImage(image_pos + "");
                        iview.bindSceneImage(id);
                    }
                    break;
                case 5:
                    // Code 5 replaces both chooser lists, which are read by the same index i, then
                    // rebuilds maps from them.
                    macs = data.getExtras().getStringArrayList("choose_macs");
                    indexs = data.getExtras().getIntegerArrayList("indexs");
                    getChooseDev(macs, indexs);
                    break;
                default:
                    break;
            }
        }
    }

    public void getChooseDev(ArrayList<String> macList, ArrayList<Integer> lightIndexs) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < macList.size(); i++) {
            for (GatewayModel gatewayModel : FamilyManager.getFamilyManager().getCurrentFamily().getGateways()) {
                for (DeviceModel devModel : gatewayModel.getDevices()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // A device matches only when both its mac and its light index agree with
                    // position i.
                    if (macList.get(i).equals(devModel.getMac()) && lightIndexs.get(i) == devModel.getLightIndex()) {
                        map.put("device", devModel);
                        map.put("operate", 0);
                        // A device already in the list keeps its operate value, while a newly
                        // chosen one starts at 0. For example, a lamp toggled to 1 that is chosen
                        // again stays 1.
                        for (int j = 0; j < maps.size(); j++) {
                            DeviceModel model = (DeviceModel) maps.get(j).get("device");
                            if (macList.get(i).equals(model.getMac()) && lightIndexs.get(i) == model.getLightIndex()) {
                                map.put("operate", maps.get(j).get("operate"));
                                break;
                            }
                        }
                        list.add(map);
                        // Stops at the first match within this gateway, but the other gateways are
                        // still searched. So the same mac and index on two gateways yields two
                        // entries.
                        break;
                    }
                }
            }
        }

        // maps is replaced entirely: devices not chosen again are dropped, and the order follows
        // the chooser's mac list.
        maps = list;
        iview.bindListData(maps);
    }
}
