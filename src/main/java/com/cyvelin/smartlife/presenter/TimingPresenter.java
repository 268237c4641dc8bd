/*
 * Deletes timers over MQTT and switches the timer list's empty state, based on the current
 * family's timers held by FamilyManager. For a scene timer, resovel collects every scene-member
 * timer in the family that shares its execute time and repeat value and sends one delete for each
 * distinct pair of uuid and timer id. A timer without a scene model is deleted directly by its own
 * uuid and id.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;

import com.cyvelin.smartlife.model.BaseSceneModel;
import com.cyvelin.smartlife.model.BaseTimerModel;
import com.cyvelin.smartlife.model.DeleteTimerModel;
import com.cyvelin.smartlife.model.TimerModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.ITimingView;

import java.util.ArrayList;
import java.util.List;

public class TimingPresenter extends BasePresenter {
    private Context context;

    private ITimingView timingView;

    public TimingPresenter(Context context, ITimingView timingView) {
        this.context = context;
        this.timingView = timingView;
    }

    /**
     * Matching uses execute time and repeat alone, across all timers of the current family, so
     * entries under other scene timers with the same schedule are deleted too.
     */
    public void resovel(TimerModel timerModel) {
        List<DeleteTimerModel> deleteList = new ArrayList<>();
        if (timerModel.getSceneModel() != null) {
            for (TimerModel timer : FamilyManager.getFamilyManager().getCurrentFamily().getTimers()) {
                if (timer.getSceneModel() != null) {
                    for (BaseSceneModel baseSceneModel : timer.getSceneModel().getListBase()) {
                        for (BaseTimerModel bTm : baseSceneModel.getTimerId()) {
                            if (timerModel.getExecuteTime().equals(bTm.getExecuteTime()) && timerModel.getRepeat().equals(bTm.getRepeat())) {
                                boolean isSave = false;
                                // This linear scan keeps deleteList free of duplicates: a uuid and
                                // timer id pair already present is not added again, so each pair
                                // gets one delete message.
                                for (DeleteTimerModel deleteTimerModel : deleteList) {
                                    if (deleteTimerModel.getTimerId() == bTm.getTimerID() && baseSceneModel.getUuid().equals(deleteTimerModel.getUuid())) {
                                        isSave = true;
                                    }
                                }
                                if (isSave == false) {
                                    deleteList.add(new DeleteTimerModel(baseSceneModel.getUuid(), bTm.getTimerID()));
                                }
                            }

                        }
                    }
                }
            }

            if (deleteList.size() > 0) {
                for (DeleteTimerModel deleteTimerModel : deleteList) {
                    MqttManager.getMqttManager().deleteTimer(deleteTimerModel.getUuid(), deleteTimerModel.getTimerId());
                }
            }
        } else {
            // Without a scene model the timer is treated as a single device timer.
            MqttManager.getMqttManager().deleteTimer(timerModel.getUuid(), timerModel.getId());
        }
    }

    /**
     * 判断是否有定时
     */
    public void notifyEmpty() {

        // Having no current family is shown the same way as a family with no timers.
        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
            if (FamilyManager.getFamilyManager().getCurrentFamily().getTimers().size() > 0) {
                timingView.hideEmpty();
            } else {
                timingView.showEmpty();
            }
        } else {
            timingView.showEmpty();
        }

    }
}
