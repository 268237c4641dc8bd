/*
 * Lets the user pick one of the current family's gateways from a spinner and send it an MQTT
 * message to open networking. After a send, the button stays disabled for 60 seconds while its
 * text counts down. select_pos comes from the spinner and indexes straight into the family's
 * gateway list, which works because bindSpinner builds the spinner in that list's order. Without a
 * current family a dialog is shown instead.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.means.CountTimer;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IGatewayNetworkingView;

import java.util.ArrayList;

public class GatewayNetworkingPresenter extends BasePresenter implements CountTimer.countTimerLisener {
    private Context context;
    private IGatewayNetworkingView iview;

    private CountTimer countTimer;

    /**
     * Spinner position of the chosen gateway; 0 until the user picks one, so the first gateway is
     * used by default.
     */
    private int select_pos = 0;

    public GatewayNetworkingPresenter(Context context, IGatewayNetworkingView iview) {
        this.context = context;
        this.iview = iview;
    }

    public void initData(){
        FamilyModel role = FamilyManager.getFamilyManager().getCurrentFamily();
        if (role != null){
            bindSpinner();
        } else {
            ToastMessge.getManager().showNotFamilyDialog(context);
        }
    }

    public void bindSpinner(){
        ArrayList<String> listSpinner = new ArrayList<>();
        for (GatewayModel gateway : FamilyManager.getFamilyManager().getCurrentFamily().getGateways()){
            listSpinner.add(gateway.getName());
        }
        if (listSpinner.size() <= 0){
            // Placeholder row so the spinner is never empty; onClick checks the gateway count
            // before using select_pos, so the placeholder is never sent.
            listSpinner.add(context.getString(R.string.not_data));
        }
        iview.bindSpinnerData(listSpinner);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        select_pos = position;
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_opennetworking:
                if (FamilyManager.getFamilyManager().getCurrentFamily() == null){
                    ToastMessge.getManager().showNotFamilyDialog(context);
                } else if (FamilyManager.getFamilyManager().getCurrentFamily().getGateways().size() <= 0){
                    ToastMessge.showMessage(context, context.getString(R.string.not_gateway));
                } else {
                    // A gateway counts as online only when getOnline() returns 1; any other value
                    // shows gateway_offline.
                    if (FamilyManager.getFamilyManager().getCurrentFamily().getGateways().get(select_pos).getOnline() == 1){
                        MqttManager.getMqttManager().sendOpenGatewayMessage(
                                FamilyManager.getFamilyManager().getCurrentFamily().getGateways().get(select_pos).getUuid(),
                                FamilyManager.getFamilyManager().getCurrentFamily().getId());
                        startCountTimer();
                    } else {
                        ToastMessge.showMessage(context, context.getString(R.string.gateway_offline));
                    }
                }
                break;
        }
    }

    public void startCountTimer(){
        // A new 60 s timer is made on each send, and the button is disabled before it starts so it
        // cannot be pressed again during the countdown.
        countTimer = new CountTimer(60000, 1000, this);
        iview.setOpenTextClick(false);
        countTimer.start();
    }

    @Override
    public void onTimeTick(int cTime) {
        // For cTime 42 this reads the gateway_networking string, a space, then "42s".
        String time = context.getString(R.string.gateway_networking) + " " + cTime + "s";
        iview.setOpenTextStr(time);
    }

    @Override
    public void onTimeFinish() {
        iview.setOpenTextStr(context.getString(R.string.open_gateway_networking));
        iview.setOpenTextClick(true);
    }
}
