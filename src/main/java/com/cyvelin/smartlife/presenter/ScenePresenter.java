/*
 * Shows the current family's scenes in three modes kept in operate: 2 runs a tapped scene after a
 * confirm dialog, 0 opens it for editing, and 1 toggles it in a deletion set. The top-right menu
 * enters edit or delete mode, and initTitleView always returns to run mode and clears the
 * selection flags. Running and deleting both send one MQTT command per scene part, addressed by
 * the part's gateway uuid and id; running skips parts whose gateway is offline. booleans runs
 * parallel to the scene list and is rebuilt from it on a refresh event.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.BaseSceneModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.MenuItemModel;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.AddSceneActivity;
import com.cyvelin.smartlife.view.activity.AlterSceneActivity;
import com.cyvelin.smartlife.view.iview.ISceneView;
import com.cyvelin.smartlife.widget.TopRightMenu;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScenePresenter extends BasePresenter implements TopRightMenu.OnMenuItemModelClickListener{

    private Context context;
    private ISceneView iview;

    private int family_id = -1;
    /**
     * One flag per scene, same index as the family's scene list; only the refresh event fills it,
     * and initData leaves it empty.
     */
    private ArrayList<Boolean> booleans;//删选情景设备的状态
    /**
     * 0 edit, 1 delete selection, 2 run; starts in run mode.
     */
    private int operate = 2; //当前的状态
    private TopRightMenu mTopRightMenu;
    private int alter_pos = 0;//当前修改的情景
    /**
     * A new empty list is made each time delete mode is entered from the menu.
     */
    private ArrayList<SceneModel> delect_scene;
    private SceneModel deleteSceneModel;
    private SceneModel this_scene;
    private Handler myHandler = new Handler();

    public ScenePresenter(Context context, ISceneView iview) {
        this.context = context;
        this.iview = iview;
    }

    public void initData(){
        booleans = new ArrayList<>();
    }

    /**
     * Builds a new menu on each tap; the two items, in this order, are indices 0 and 1 in
     * onMenuItemModelClick.
     */
    public void bindMenuData(){
        mTopRightMenu = new TopRightMenu((Activity)context);
        List<MenuItemModel> datas = new ArrayList<>();
        datas.add(new MenuItemModel(R.mipmap.edit_tb3, context.getString(R.string.alter_scene)));//修改
        datas.add(new MenuItemModel(R.mipmap.delet_tb, context.getString(R.string.delect_scene)));//删除
        mTopRightMenu
                .showIcon(true)     //显示菜单图标
                .dimBackground(true)           //背景变暗
                .needAnimationStyle(true)   //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //设置动画
                .addMenuList(datas)
                .setOnMenuItemClickListener(this)
                .showAsDropDown(iview.getImageMore(), 0, 0);
    }


    public void onClick(View v){
        // Without a current family no action runs and a dialog is shown instead.
        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
            switch (v.getId()) {
                case R.id.image_more: //更多
                    bindMenuData();
                    break;
                case R.id.text_add://添加
                    AddSceneActivity.startIntent(context);
                    break;
                case R.id.text_cancel: //取消
                    initTitleView();
                    break;
                case R.id.text_affirm:
                    // Runs off the UI thread because of the 500 ms pause after each MQTT delete; 2
                    // scenes of 3 parts each send 6 commands over about 3 seconds before the view
                    // resets on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<SceneModel> beans = delect_scene;
                            for (SceneModel model : beans) {
                                for (BaseSceneModel mode : model.getListBase()) {
                                    MqttManager.getMqttManager().deleteScene(mode.getUuid(), mode.getId());
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            iview.igetActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initTitleView();
                                }
                            });
                        }
                    }).start();
                    break;
            }
        } else {
            ToastMessge.getManager().showNotFamilyDialog(context);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Stored for executeScene, which runs only after the confirm dialog is answered.
        this_scene = FamilyManager.getFamilyManager().getCurrentFamily().getScenes().get(position);
            switch (operate) {
                case 0:
                    alter_pos = position;
                    // Passes the position and the id of the scene's first part.
                    AlterSceneActivity.startIntent(context, position ,this_scene.getListBase().get(0).getId());
                    initTitleView();
                    break;
                case 1:
                    // A new SceneModel built from the tapped scene is what is added to or removed
                    // from the deletion set.
                    deleteSceneModel = new SceneModel(this_scene);
                    // Needs booleans filled up to this position, which only the refresh event
                    // does.
                    if (booleans.get(position)) {
                        booleans.set(position, false);
                        delect_scene.remove(deleteSceneModel);
                    } else {
                        booleans.set(position, true);
                        delect_scene.add(deleteSceneModel);
                    }
                    iview.updateScene(FamilyManager.getFamilyManager().getCurrentFamily().getScenes(), booleans ,0);
                    break;
                case 2: //执行
                    iview.showExecuteDialog();
                    break;
            }
    }

    /**
     * Returns to run mode: hides cancel and confirm, shows the menu and add buttons, and clears
     * all selection flags.
     */
    public void initTitleView(){
        operate = 2;
        iview.setTextcancelVis(View.GONE);
        iview.setTextAffirmVis(View.GONE);
        iview.setImageMoreVis(View.VISIBLE);
        iview.setAddTextVis(View.VISIBLE);
        iview.setLinearHuiVis(View.GONE);
        for (int i = 0 ; i < booleans.size() ; i++){
            booleans.set(i , false);
        }
        iview.setChangeVis(View.GONE);
        iview.updateScene(FamilyManager.getFamilyManager().getCurrentFamily().getScenes(), booleans ,View.GONE);
    }

    @Override
    public void onMenuItemModelClick(int itemIndex) {
        switch (itemIndex){
            case 0://修改
                iview.setImageMoreVis(View.GONE);
                iview.setAddTextVis(View.GONE);
                iview.setTextcancelVis(View.VISIBLE);
                iview.setLinearHuiVis(View.VISIBLE);
                operate = 0;
                iview.updateScene(FamilyManager.getFamilyManager().getCurrentFamily().getScenes(),booleans ,View.GONE);
                break;
            case 1://删除
                delect_scene = new ArrayList<>();
                iview.setImageMoreVis(View.GONE);
                iview.setAddTextVis(View.GONE);
                iview.setTextcancelVis(View.VISIBLE);
                iview.setTextAffirmVis(View.VISIBLE);
                iview.setLinearHuiVis(View.VISIBLE);
                operate = 1;
                iview.setChangeVis(View.VISIBLE);
                iview.updateScene(FamilyManager.getFamilyManager().getCurrentFamily().getScenes(),booleans ,0);
                break;
        }
    }

    /**
     * Any button of the run dialog executes the scene.
     */
    public void onClick(DialogInterface dialog, int which){
        executeScene();
    }

    public void executeScene(){
        // Label that lets the inner gateway loop skip straight to the next scene part.
        parts:
        for (BaseSceneModel model : this_scene.getListBase()){ //执行情景
            for (GatewayModel model1: FamilyManager.getFamilyManager().getCurrentFamily().getGateways()){
                // Matches the part's gateway by uuid; a part with no matching gateway is still
                // sent.
                if (model.getUuid().equals(model1.getUuid())){ //网关相同
                    if(model1.getOnline() == 0) {  //网关不在线
                        Toast.makeText(context, R.string.gateway_offline ,Toast.LENGTH_SHORT).show();
                        // After the offline toast the part is skipped, so no MQTT execute is
                        // sent to that gateway.
                        continue parts;
                    }
                }
            }
            MqttManager.getMqttManager().executeScene(model.getUuid(), model.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage s) {
        String event = s.getAction();
        switch (event){
            case "com.cyvelin.smartlifeREFRESH_SCENCE":
                // Rebuilds one false flag per scene so the flags match the refreshed list size.
                booleans = new ArrayList<>();
                ArrayList<SceneModel> infos = FamilyManager.getFamilyManager().getCurrentFamily().getScenes();
                for (SceneModel model : infos){
                    booleans.add(false);
                }
                iview.updateScene(infos, booleans ,View.GONE);
                break;
        }
    }

    /**
     * Must be paired with unregisterEventBus for the same instance.
     */
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }

}
