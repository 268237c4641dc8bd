/*
 * Extends DeviceModel with a key4Id and six numbered slots, 0 to 5, each pairing a DeviceModel
 * with a BaseSceneModel, plus four int states numbered 0 to 3. It is a plain holder: each slot and
 * state is read and written only through its own getter and setter, with no logic linking them.
 * The four-argument constructor fills the inherited type, name, mac and gateway through
 * DeviceModel's setters. The no-argument constructor leaves every field declared here at null or
 * 0.
 */
package com.cyvelin.smartlife.model;

public class Key4Model extends DeviceModel {
    private int key4Id;

    /**
     * Slots are numbered by position, and slot n is reached through getDeviceModeln and
     * getSceneModeln; for example, slot 2 uses getDeviceModel2 and getSceneModel2.
     */
    private DeviceModel deviceModel0;
    private BaseSceneModel sceneModel0;
    private int state0;

    private DeviceModel deviceModel1;
    private BaseSceneModel sceneModel1;
    private int state1;


    private DeviceModel deviceModel2;
    private BaseSceneModel sceneModel2;
    private int state2;

    /**
     * Slots 3, 4 and 5 have no state fields of their own, and state3 is the last state.
     */
    private DeviceModel deviceModel3;
    private BaseSceneModel sceneModel3;
    private DeviceModel deviceModel4;
    private BaseSceneModel sceneModel4;
    private DeviceModel deviceModel5;
    private BaseSceneModel sceneModel5;
    private int state3;

    /**
     * Leaves key4Id and every state at 0 and every slot null; the inherited fields get whatever
     * DeviceModel's no-argument constructor sets.
     */
    public Key4Model(){

    }

    public int getKey4Id() {
        return key4Id;
    }

    public void setKey4Id(int key4Id) {
        this.key4Id = key4Id;
    }

    public DeviceModel getDeviceModel0() {
        return deviceModel0;
    }

    public void setDeviceModel0(DeviceModel deviceModel0) {
        this.deviceModel0 = deviceModel0;
    }

    public BaseSceneModel getSceneModel0() {
        return sceneModel0;
    }

    public void setSceneModel0(BaseSceneModel sceneModel0) {
        this.sceneModel0 = sceneModel0;
    }

    public int getState0() {
        return state0;
    }

    public void setState0(int state0) {
        this.state0 = state0;
    }

    public DeviceModel getDeviceModel1() {
        return deviceModel1;
    }

    public void setDeviceModel1(DeviceModel deviceModel1) {
        this.deviceModel1 = deviceModel1;
    }

    public BaseSceneModel getSceneModel1() {
        return sceneModel1;
    }

    public void setSceneModel1(BaseSceneModel sceneModel1) {
        this.sceneModel1 = sceneModel1;
    }

    public int getState1() {
        return state1;
    }

    public void setState1(int state1) {
        this.state1 = state1;
    }

    public DeviceModel getDeviceModel2() {
        return deviceModel2;
    }

    public void setDeviceModel2(DeviceModel deviceModel2) {
        this.deviceModel2 = deviceModel2;
    }

    public BaseSceneModel getSceneModel2() {
        return sceneModel2;
    }

    public void setSceneModel2(BaseSceneModel sceneModel2) {
        this.sceneModel2 = sceneModel2;
    }

    public int getState2() {
        return state2;
    }

    public void setState2(int state2) {
        this.state2 = state2;
    }

    public DeviceModel getDeviceModel3() {
        return deviceModel3;
    }

    public void setDeviceModel3(DeviceModel deviceModel3) {
        this.deviceModel3 = deviceModel3;
    }

    public BaseSceneModel getSceneModel3() {
        return sceneModel3;
    }

    public void setSceneModel3(BaseSceneModel sceneModel3) {
        this.sceneModel3 = sceneModel3;
    }

    public DeviceModel getDeviceModel4() {
        return deviceModel4;
    }

    public void setDeviceModel4(DeviceModel deviceModel4) {
        this.deviceModel4 = deviceModel4;
    }

    public BaseSceneModel getSceneModel4() {
        return sceneModel4;
    }

    public void setSceneModel4(BaseSceneModel sceneModel4) {
        this.sceneModel4 = sceneModel4;
    }

    public DeviceModel getDeviceModel5() {
        return deviceModel5;
    }

    public void setDeviceModel5(DeviceModel deviceModel5) {
        this.deviceModel5 = deviceModel5;
    }

    public BaseSceneModel getSceneModel5() {
        return sceneModel5;
    }

    public void setSceneModel5(BaseSceneModel sceneModel5) {
        this.sceneModel5 = sceneModel5;
    }

    public int getState3() {
        return state3;
    }

    public void setState3(int state3) {
        this.state3 = state3;
    }

    /**
     * DeviceModel's no-argument constructor runs implicitly before these setters, and the slots
     * and states stay null and 0.
     */
    public Key4Model(String type, String name, String mac,  GatewayModel gatewayModel) {
        this.setType(type);
        this.setName(name);
        this.setMac(mac);
        this.setGateway(gatewayModel);
    }
}
