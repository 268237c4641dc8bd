/*
 * Edits what each button of a multi-key panel triggers, using the Key4Model that the current
 * family returns for the view's device MAC at index 0. Each of six keys maps to a slot from 0 to 5
 * that holds a device or a scene, and setting one kind clears the other. onClick(View) opens the
 * dialog for key n, onClick(dialog) records that key and opens a device or scene chooser, and
 * onActivityResult writes the choice into the model and rebinds that key's view. Confirm sends the
 * whole model over MQTT, and the set-complete event closes the screen. The get-complete event
 * reloads and redraws it, and registerEventBus must be called for either event to arrive.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.BaseSceneModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.Key4Model;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.ChooseDevActivity;
import com.cyvelin.smartlife.view.activity.ChooseSceneActivity;
import com.cyvelin.smartlife.view.iview.IFreepView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FreepPresenter extends BasePresenter {
    private Context context;
    private IFreepView iview;
    private DeviceModel model;
    /**
     * The same object as model, cast to Key4Model; all slot edits go into it until confirm sends
     * it.
     */
    private Key4Model key_model;
    /**
     * The 1-based key (1 to 6) whose dialog was used last; it stays -1 until a dialog option is
     * chosen, and in that case onActivityResult changes no slot.
     */
    private int key_pos = -1;

    public FreepPresenter(Context context, IFreepView iview) {
        this.context = context;
        this.iview = iview;
    }

    public void initData() {
        // getKey4Data must run first, because setKey4Text reads key_model.
        getKey4Data();
        setKey4Text(key_model);
    }

    public void getKey4Data(){
        // Index 0 selects the device entry for this MAC; the cast below throws ClassCastException
        // if that entry is not a Key4Model.
        model = FamilyManager.getFamilyManager().getCurrentFamily().getDevice(iview.getDevMac(),0);
        key_model = (Key4Model) model;
    }

    /**
     * which is the dialog item: 0 opens the device chooser and 1 the scene chooser, both given the
     * key's gateway UUID; key_pos is recorded even for other items.
     */
    public void onClick(DialogInterface dialogInterface, int which, int pos){
        key_pos = pos;
        switch (which){
            case 0:
                ArrayList<String> choose_cat = new ArrayList<>();
                ArrayList<Integer> hasChoose = new ArrayList<>();
                // Opened with an empty name and empty category and chosen-index lists.
                ChooseDevActivity.startIntent(context, "", choose_cat, hasChoose, key_model.getGateway().getUuid());
                break;
            case 1:
                ChooseSceneActivity.startIntent(context, key_model.getGateway().getUuid());
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_confirm:
                // Sends the key model with every slot edit made so far; the screen stays open
                // until SET_KEY4_COMPLETE arrives.
                MqttManager.getMqttManager().setKey4Button(key_model);
                break;

            case R.id.layout_key1:
                // Each key layout passes its 1-based key number, from 1 for layout_key1 to 6 for
                // layout_key6.
                iview.initKey4Dialog(model, 1);
                break;

            case R.id.layout_key2:
                iview.initKey4Dialog(model, 2);
                break;

            case R.id.layout_key3:
                iview.initKey4Dialog(model, 3);
                break;

            case R.id.layout_key4:
                iview.initKey4Dialog(model, 4);
                break;

            case R.id.layout_key5:
                iview.initKey4Dialog(model, 5);
                break;

            case R.id.layout_key6:
                iview.initKey4Dialog(model, 6);
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only RESULT_OK results are handled; a cancelled chooser leaves the key model unchanged.
        switch (resultCode){
            case Activity.RESULT_OK:
                switch (requestCode){
                    // Request code 5 returns a device choice as "choose_dev_mac" and
                    // "choose_dev_index", with the index defaulting to 0.
                    case 5:
                        String choose_dev_mac = data.getStringExtra("choose_dev_mac");
                        int choose_dev_index = data.getIntExtra("choose_dev_index", 0);
                        DeviceModel sel_model = FamilyManager.getFamilyManager().getCurrentFamily().getDevice(choose_dev_mac, choose_dev_index);
                        // key_pos maps to slot key_pos - 1; for example key_pos 3 clears
                        // SceneModel2, sets DeviceModel2 and rebinds the third key.
                        switch (key_pos){
                            case 1:
                                // A MAC and index not found in the current family give null, which
                                // resets that key's view and leaves the model untouched.
                                if (sel_model == null){
                                    iview.initDev1View();
                                } else {
                                    key_model.setSceneModel0(null);
                                    key_model.setDeviceModel0(sel_model);
                                    iview.bindDev1(sel_model);
                                }
                                break;

                            case 2:
                                if (sel_model == null){
                                    iview.initDev2View();
                                } else {
                                    key_model.setSceneModel1(null);
                                    key_model.setDeviceModel1(sel_model);
                                    iview.bindDev2(sel_model);
                                }
                                break;

                            case 3:
                                if (sel_model == null){
                                    iview.initDev3View();
                                } else {
                                    key_model.setSceneModel2(null);
                                    key_model.setDeviceModel2(sel_model);
                                    iview.bindDev3(sel_model);
                                }
                                break;

                            case 4:
                                if (sel_model == null){
                                    iview.initDev4View();
                                } else {
                                    key_model.setSceneModel3(null);
                                    key_model.setDeviceModel3(sel_model);
                                    iview.bindDev4(sel_model);
                                }
                                break;

                            case 5:
                                if (sel_model == null){
                                    iview.initDev5View();
                                } else {
                                    key_model.setSceneModel4(null);
                                    key_model.setDeviceModel4(sel_model);
                                    iview.bindDev5(sel_model);
                                }
                                break;

                            case 6:
                                if (sel_model == null){
                                    iview.initDev6View();
                                } else {
                                    key_model.setSceneModel5(null);
                                    key_model.setDeviceModel5(sel_model);
                                    iview.bindDev6(sel_model);
                                }
                                break;
                        }
                        break;

                    case 6:
                        // Request code 6 returns a scene by its "choose_name".
                        String choose_name = data.getStringExtra("choose_name");
                        SceneModel sel_scene = FamilyManager.getFamilyManager().getCurrentFamily().getScene(choose_name);
                        // Use the first scene entry that belongs to this key's gateway
                        for (BaseSceneModel baseSceneModel : sel_scene.getListBase()){
                            // Scene entries are matched to this key's gateway by UUID, so a scene
                            // with no entry for that gateway changes nothing.
                            if (baseSceneModel.getUuid().equals(key_model.getGateway().getUuid())){
                                switch (key_pos){
                                    case 1:
                                        if (sel_scene == null){
                                            iview.initDev1View();
                                        } else {
                                            key_model.setDeviceModel0(null);
                                            key_model.setSceneModel0(baseSceneModel);
                                            iview.bindDev1(baseSceneModel);
                                        }
                                        break;

                                    case 2:
                                        if (sel_scene == null){
                                            iview.initDev2View();
                                        } else {
                                            key_model.setDeviceModel1(null);
                                            key_model.setSceneModel1(baseSceneModel);
                                            iview.bindDev2(baseSceneModel);
                                        }
                                        break;

                                    case 3:
                                        if (sel_scene == null){
                                            iview.initDev3View();
                                        } else {
                                            key_model.setDeviceModel2(null);
                                            key_model.setSceneModel2(baseSceneModel);
                                            iview.bindDev3(baseSceneModel);
                                        }
                                        break;

                                    case 4:
                                        if (sel_scene == null){
                                            iview.initDev4View();
                                        } else {
                                            key_model.setDeviceModel3(null);
                                            key_model.setSceneModel3(baseSceneModel);
                                            iview.bindDev4(baseSceneModel);
                                        }
                                        break;

                                    case 5:
                                        if (sel_scene == null){
                                            iview.initDev5View();
                                        } else {
                                            key_model.setDeviceModel4(null);
                                            key_model.setSceneModel4(baseSceneModel);
                                            iview.bindDev5(baseSceneModel);
                                        }
                                        break;

                                    case 6:
                                        if (sel_scene == null){
                                            iview.initDev6View();
                                        } else {
                                            key_model.setDeviceModel5(null);
                                            key_model.setSceneModel5(baseSceneModel);
                                            iview.bindDev6(baseSceneModel);
                                        }
                                        break;
                                }
                                // Leaves the loop after the first matching entry, so only that
                                // entry is bound.
                                break;
                            }
                        }
                        break;
                }
                break;
        }
    }

    private void setKey4Text(Key4Model key4Model){
        // "key4" shows the four-key layout and "key3" the three-key layout; any other type keeps
        // the current layout. All six slots are bound below in either case.
        switch (key4Model.getType()){
            case "key4":
                iview.showFourKey();
                break;

            case "key3":
                iview.showThreeKey();
                break;
        }

        // If a slot holds both a device and a scene, the scene is bound second.
        if (key4Model.getDeviceModel0() != null) {
            iview.bindDev1(key4Model.getDeviceModel0());
        }
        if (key4Model.getSceneModel0() != null) {
            iview.bindDev1(key4Model.getSceneModel0());
        }
        if (key4Model.getDeviceModel1() != null) {
            iview.bindDev2(key4Model.getDeviceModel1());
        }
        if (key4Model.getSceneModel1() != null) {
            iview.bindDev2(key4Model.getSceneModel1());
        }
        if (key4Model.getDeviceModel2() != null) {
            iview.bindDev3(key4Model.getDeviceModel2());
        }
        if (key4Model.getSceneModel2() != null) {
            iview.bindDev3(key4Model.getSceneModel2());
        }
        if (key4Model.getDeviceModel3() != null) {
            iview.bindDev4(key4Model.getDeviceModel3());
        }
        if (key4Model.getSceneModel3() != null) {
            iview.bindDev4(key4Model.getSceneModel3());
        }
        if (key4Model.getDeviceModel4() != null) {
            iview.bindDev5(key4Model.getDeviceModel4());
        }
        if (key4Model.getSceneModel4() != null) {
            iview.bindDev5(key4Model.getSceneModel4());
        }
        if (key4Model.getDeviceModel5() != null) {
            iview.bindDev6(key4Model.getDeviceModel5());
        }
        if (key4Model.getSceneModel5() != null) {
            iview.bindDev6(key4Model.getSceneModel5());
        }
    }

    /**
     * Delivered on the main thread, so the view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        switch (event.getAction()){
            case "com.cyvelin.smartlifeGET_KEY4_COMPLETE":
                // Re-reads the device for this MAC and redraws every slot from it.
                getKey4Data();
                setKey4Text(key_model);
                break;

            case "com.cyvelin.smartlifeSET_KEY4_COMPLETE":
                ((Activity) context).finish();
                break;
        }
    }

    /**
     * Must be paired with unregisterEventBus, because EventBus keeps the registered presenter
     * until it is unregistered.
     */
    public void registerEventBus(){
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }
}
