/*
 * Drives a gateway-details screen. initData looks up the cached gateway by the view's uuid, binds
 * it, shows the edit controls only to the current family's parent, and starts a version check.
 * CheckGatewayVersionTask stores firmware URLs, versions, checksums and two upgrade flags, and the
 * update button later sends these over MQTT. The rename and delete tasks call the network layer,
 * then update the cache or post a family refresh. While registered on EventBus, the presenter
 * rebinds the gateway on each refresh-gateway message, so each registerEventBus call must be
 * paired with unregisterEventBus.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IThisGatewayView;
import com.cyvelin.smartlife.widget.HintDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ThisGatewayPresenter extends BasePresenter {
    /**
     * Parent uid of the current family; set in isMain.
     */
    private int pid = -1;
    /**
     * Current user's uid; set in isMain.
     */
    private int user_id = -1;
    private String url_433 = "";
    private String url_ha = "";
    /**
     * Stays 1.0f until a version check succeeds, and the update button treats 1.0f as having no
     * version data. A server reporting "1.0" for the 433 firmware therefore also shows the offline
     * message.
     */
    private Float new_version433 = 1.0f;
    private Float new_versionha = 1.0f;
    private String md5_433 = "";
    private String md5_ha = "";
    /**
     * True when the server's version is higher than the gateway's; both flags go to getGWUpdate
     * with the update request.
     */
    private Boolean b_433 = false;
    private Boolean b_ha = false;
    private Context context;
    private IThisGatewayView iview;
    private GatewayModel info;

    public ThisGatewayPresenter(Context context, IThisGatewayView iview) {
        this.context = context;
        this.iview = iview;
    }
    public void initData(){
        info = FamilyManager.getFamilyManager().getGateway(iview.getGatewayUuid());
        iview.bindGatewayMessge(info);
        isMain();
        if (info != null) {
            // The version check is keyed by the gateway's bind IP, sent as a string; it is skipped
            // when no cached gateway matches the uuid.
            new CheckGatewayVersionTask().execute(""+info.getBindIp());
        }
    }

    public void isMain(){
        // Uses the manager's current family, not the gateway record, to decide who may edit.
        pid = FamilyManager.getFamilyManager().getCurrentFamily().getParent().getUid();
        user_id = UserManager.getUserManager().getCurrentUser(context).getUid();
        if (pid == user_id) {
            iview.setEditVis(View.VISIBLE);
        } else {
            iview.setEditVis(View.GONE);
        }
    }

    public void sendResetGatewayToDev(String uuid) {
    }

    /**
     * 更新网关版本
     */
    public void sendUpdateGatewayToDev(String gatewayuuid, String url433, String urlHa, String md5433, String md5Ha) {
        try {
            // Publishes the update request over MQTT with the URLs, checksums and flags from the
            // last version check.
            MqttManager.getMqttManager().getGWUpdate(gatewayuuid, url433, urlHa, md5433, md5Ha, b_433, b_ha);
        } catch (Exception e) {
            e.toString();
        }
    }

    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.image_back:
                    ((Activity) context).finish();
                    break;
                case R.id.image_edit:
                    iview.showEditDialog();
                    break;
                case R.id.button_update:
                    if (info != null && !(new_version433 == 1.0f)) {
                        showUpdateGatewayDailog();
                    } else {
                        ToastMessge.showMessage(context, context.getString(R.string.gateway_offline));
                    }
                    break;
                //获取最新信息
                case R.id.layout_refresh:
                    // Publishes a hardware-info request over MQTT for this gateway's uuid.
                    MqttManager.getMqttManager().getGWHardwareInfo(info.getUuid());
                    break;
                //重启网关
                case R.id.layout_resetgateway:
                    sendResetGatewayToDev(info.getUuid());
                    break;
                //删除网关
                case R.id.layout_delectgateway:
                    iview.showDelectGatewayDialog();
                    break;
                case R.id.button_cancel:
                    iview.dismissDialog();
                    break;
                case R.id.button_affirm:
                    String edit_gatewayname = iview.getEditNameText();
                    // An empty name is rejected before any request; the return leaves onClick at
                    // once.
                    if (edit_gatewayname.isEmpty()) {
                        ToastMessge.showMessage(context, context.getString(R.string.not_null));
                        return;
                    }
                    // The new name and the gateway's id go to EditGatewayNameTask, which parses
                    // the id back to an int.
                    String[] params = {edit_gatewayname, "" + info.getId()};
                    new EditGatewayNameTask().execute(params);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.toString();
            ToastMessge.showMessage(context, context.getString(R.string.action_failed));
        }
    }
    public void onClick(DialogInterface dialogInterface, int button,int which) {
        // Only which == 1 deletes the gateway; any other value does nothing.
        if (which == 1) {
            new DelectGatewayTask().execute(info.getUuid());
        }
    }
    public void showUpdateGatewayDailog() {
        String message = this.context.getString(R.string.gateway) + this.context.getString(R.string.check_version) + this.context.getString(R.string.affrim_update) + "?";
        HintDialog hintDialog = new HintDialog(this.context,context.getString(R.string.check_version),message,false);
        hintDialog.builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Sends the URLs and checksums stored by the last successful version check.
                sendUpdateGatewayToDev(info.getUuid(), url_433, url_ha, md5_433, md5_ha);
            }
        });
        hintDialog.showDialog();
    }

    /**
     * 修改网关名字
     */
    public class EditGatewayNameTask extends AsyncTask<String, String, String> {
        /**
         * The name is stored on the background thread so onPostExecute applies the same string it
         * sent.
         */
        String name = "";
        @Override
        protected String doInBackground(String... params) {
            name = params[0];
            return NetManager.getNetManager().editGatewayName(params[0],Integer.parseInt(params[1]));
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        // On success the cached gateway in FamilyManager and the on-screen label
                        // both get the new name.
                        FamilyManager.getFamilyManager().getGateway(iview.getGatewayUuid()).setName(name);
                        iview.bindGatewayName(name);
                    }
                    // The dialog closes after any server reply, whether or not the rename
                    // succeeded.
                    iview.dismissDialog();
                    ToastMessge.showMessage(context, json.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    /**
     * 删除网关
     */
    public class DelectGatewayTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().delectGateway(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        // Posts a family refresh so other subscribers reload, then closes this
                        // screen.
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_FAMILY"));
                        ((Activity) context).finish();
                    }
                    ToastMessge.showMessage(context, json.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                e.toString();
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    /**
     * 检查网关版本
     */
    public class CheckGatewayVersionTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().checkGatewayVer(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        url_433 = json.getString("url1");
                        url_ha = json.getString("url2");
                        // Versions arrive as strings and are compared as floats. For example,
                        // "1.2" against an installed 1.1 sets the flag to true, and "1.1" against
                        // 1.1 sets it to false.
                        new_version433 = Float.parseFloat(json.getString("version1"));
                        new_versionha = Float.parseFloat(json.getString("version2"));
                        md5_433 = json.getString("md5_1");
                        md5_ha = json.getString("md5_2");
                        if (new_version433 > info.getVer_433()) {
                            b_433 = true;
                        } else {
                            b_433 = false;
                        }
                        if (new_versionha > info.getVer_ha()) {
                            b_ha = true;
                        } else {
                            b_ha = false;
                        }
                        // Either flag shows the update label and passes true; otherwise the
                        // up-to-date label is shown with false.
                        if (b_433 || b_ha) {
                            iview.setGatewayUpdateStr(context.getString(R.string.gateway_update),true);
                        } else {
                            iview.setGatewayUpdateStr(context.getString(R.string.gateway_new),false);
                        }

                    } else {
                        // A reply with success false is reported as the gateway already being
                        // current.
                        ToastMessge.showMessage(context, context.getString(R.string.gateway_isnew));
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                e.toString();
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    /**
     * Runs on the main thread. Only the refresh-gateway action is handled: it re-reads the cached
     * gateway and rebinds the view. Other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        String action = message.getAction();
        switch (action){
            case "com.cyvelin.smartlifeREFRESH_GATEWAY":
                info =  FamilyManager.getFamilyManager().getGateway(iview.getGatewayUuid());
                iview.bindGatewayMessge(info);
                break;
        }
    }

    public void registerEventBus(){
        EventBus.getDefault().register(this);
    }
    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }
}
