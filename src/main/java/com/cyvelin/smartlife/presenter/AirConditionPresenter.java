/*
 * Tracks whether a device id is online and sends air-conditioner commands only while it is.
 * refreshYKOnline reconnects MQTT and registers a listener that rechecks the id on each device
 * update, then checks once right away. getStatu looks the id up in the YK manager and stores the
 * answer in online, which sendAirCMD reads.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.Listener.IDeviceControllerListener;
import com.cyvelin.smartlife.util.YKOperator;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IAirConditionView;

public class AirConditionPresenter extends BasePresenter {

    private IAirConditionView airConditionView;
    private Context context;
    /**
     * Starts false, so commands are refused until getStatu has found the device.
     */
    private boolean online;

    public AirConditionPresenter(Context context, IAirConditionView iAirConditionView) {
        this.context = context;
        this.airConditionView = iAirConditionView;
    }

    public void refreshYKOnline(final String id) {
        MqttManager.getMqttManager().reConnect();
        // The listener captures this id, and each device update reruns getStatu for it.
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel model) {
                getStatu(id);
            }
        });
        getStatu(id);
    }

    public void getStatu(String id) {
        // When the view reports false, the check is skipped and online keeps its previous value.
        if (!airConditionView.igetView())
            return;
        YKCenterModel onlineModel = YKManager.getykManager().getDeviceOnline(id);
        if (onlineModel != null) {
            online = true;
            airConditionView.ishowOnline(true);
        } else {
            online = false;
            airConditionView.ishowOnline(false);
        }
    }

    public void sendAirCMD(Context context, String id, String name,String cmd) {
        if (online) {
            // While the download flag is set for the current family's id, a toast is shown and no
            // command is sent.
            if (SPManager.getSPManager().getYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().getId())) {
                airConditionView.ishowToast("正在下载红外电器数据...");
                return;
            }
            YKOperator.getYkOperator().OperateNewAir(context, id, name,cmd);
        } else {
            // An offline device only produces a toast.
            airConditionView.ishowToast(context.getResources().getString(R.string.remote_offline));
        }
    }
}
