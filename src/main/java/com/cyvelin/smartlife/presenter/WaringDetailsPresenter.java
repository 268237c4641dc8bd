/*
 * Shows one alert's details. It finds the alert in the current family whose id equals the view's
 * id and binds its device, gateway, type name, warning message and formatted time through
 * CommonalityManager.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;

import com.cyvelin.smartlife.model.AlertModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.manager.CommonalityManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IWaringDetailsView;

public class WaringDetailsPresenter extends BasePresenter {

    private Context context;
    private IWaringDetailsView iview;

    public WaringDetailsPresenter(Context context,IWaringDetailsView iview){
        this.context = context;
        this.iview = iview;
    }

    @Override
    public void initData() {
        bindWaringData();
    }

    public void bindWaringData(){
        // Any exception, such as a missing current family, is swallowed, and nothing is bound.
        try {
            // Starts from a new AlertModel, so the null check below always passes; with no id
            // match, the result depends on that model's getDeviceModel.
            AlertModel alertModel = new AlertModel();
            // The loop does not break, so with duplicate ids the last match wins.
            for (AlertModel a: FamilyManager.getFamilyManager().getCurrentFamily().getAlerts()){
                if (a.getId() == iview.getThisId()){
                    alertModel = a;
                }
            }
            // Binds only when both the device and its gateway exist; otherwise the view is left
            // unchanged.
            if (alertModel != null && alertModel.getDeviceModel() != null) {
                if (alertModel.getDeviceModel().getGateway() != null) {
                    iview.bindData(alertModel.getDeviceModel(),alertModel.getDeviceModel().getGateway(), CommonalityManager.getCommonalityManager().getDevTypeName(context, alertModel.getDeviceType())
                            , CommonalityManager.getCommonalityManager().getWaringdMessage(context, alertModel.getDeviceType())
                            , CommonalityManager.getCommonalityManager().turnTime(alertModel.getTime() + ""));
                }
            }
        }catch (Exception e){
        }
    }
}
