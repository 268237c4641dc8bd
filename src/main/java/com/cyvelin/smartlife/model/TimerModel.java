/*
 * Holds a timer's id, execution time, repeat value and uuid, plus an optional linked scene, device
 * and value. The simple constructor leaves the scene and device null. The five-argument
 * constructor searches the current family's scenes for a base entry with the same uuid and id,
 * links that scene, and adds a BaseTimerModel to that entry when no identical one is present.
 */
package com.cyvelin.smartlife.model;

import com.cyvelin.smartlife.model.manager.FamilyManager;

/**
 * 定时模型
 */

public class TimerModel {

    private int id;
    private String executeTime;
    private String repeat;
    private SceneModel sceneModel;
    private DeviceModel deviceModel;
    private int value;
    private String uuid;

    public TimerModel(int id, String executeTime, String repeat, String uuid) {
        this.id = id;
        this.executeTime = executeTime;
        this.repeat = repeat;
        this.uuid = uuid;
    }

    /**
     * Requires FamilyManager to have a current family and a non-null uuid, because uuid.equals is
     * called on it. If no base entry matches, sceneModel stays null.
     */
    public TimerModel(int id, String executeTime, String repeat, int mId,String uuid) {
        this.id = id;
        this.executeTime = executeTime;
        this.repeat = repeat;
        for (SceneModel sceneModel1 : FamilyManager.getFamilyManager().getCurrentFamily().getScenes()) {
            for (BaseSceneModel baseSceneModel : sceneModel1.getListBase()) {
                if (uuid.equals(baseSceneModel.getUuid())&&mId == baseSceneModel.getId()){
                    sceneModel = sceneModel1;
                    // j becomes 1 only when id, execute time and repeat all match an existing
                    // timer. Example: with (5, "08:00", r) present, building (5, "08:00", r) adds
                    // nothing, while (5, "09:00", r) adds a new entry.
                    int j = 0;
                    for (BaseTimerModel baseTimerModel : baseSceneModel.getTimerId()) {
                        if (baseTimerModel.getTimerID() == id && executeTime.equals(baseTimerModel.getExecuteTime()) && repeat.equals(baseTimerModel.getRepeat())){
                            j = 1;
                        }
                    }
                    if (j == 0) {
                        BaseTimerModel baseTimerModel1 = new BaseTimerModel(id, executeTime, repeat);
                        baseSceneModel.getTimerId().add(baseTimerModel1);
                    }
                    // Ends only the scan of this scene's entries. Later scenes are still searched,
                    // so a later match replaces sceneModel and can also receive a timer entry.
                    break;
                }
            }
        }
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public SceneModel getSceneModel() {
        return sceneModel;
    }

    public void setSceneModel(SceneModel sceneModel) {
        this.sceneModel = sceneModel;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
