/*
 * Receives the camera SDK's settings callbacks through the ISetting interface and relays the few
 * it handles to the rest of the app; most callbacks have empty bodies and drop their data. Each
 * handled callback repackages its arguments in one of two ways: as an Android broadcast Intent
 * sent through MyApplication.app and read by receivers registered for its action string, or as an
 * EventMessage posted on the default EventBus and read by subscribers that match its tag. Action
 * strings and tags must match their listeners exactly, so renaming one silently cuts off its
 * receivers. The only state kept between calls is a pair of flags and a pending camera's details.
 * These are set through setCheckStatus and setAddCamera before a status query and read when
 * vRetGetIndexFriendStatus answers it.
 */
package com.cyvelin.smartlife.util.Listener;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.cyvelin.smartlife.view.MyApplication;
import com.p2p.core.P2PInterface.ISetting;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SettingListener implements ISetting {

    /**
     * Log tag shared by most of the log calls below; a few handlers log under their own tag
     * instead.
     */
    String TAG = "Com.p2p.SDK";
    /**
     * State for vRetGetIndexFriendStatus. isAddCamera and the four camera fields describe a camera
     * being added and are filled in together by setAddCamera; checkStatus selects the full-list
     * status reply. None of them is read anywhere else in this class.
     */
    private boolean isAddCamera;
    private String cameraId;
    private String cameraPass;
    private String cameraName;
    private int roomId;
    private boolean checkStatus;

    @Override
    public void ACK_OpenDoor(int msgId, int result) {

    }

    @Override
    public void ACK_VRetGetLed(String fromId, int iProcessId, int iResult) {

    }

    @Override
    public void ACK_VRetGetNvrInfo(String fromId, int iProcessId, int iResult) {

    }

    @Override
    public void ACK_VRetGetNvrIpcList(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_VRetGetPresetPos(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_VRetSetKeepClient(String fromId, int iProcessId, int iResult) {

    }

    @Override
    public void ACK_VRetSetLed(String fromId, int iProcessId, int iResult) {

    }

    @Override
    public void ACK_VRetSetVisitorDevicePassword(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vResult(String contactId, int iType) {

    }

    @Override
    public void ACK_vRetCheckDevicePassword(int iProcessId, int iResult, String
            data) {

    }

    @Override
    public void ACK_vRetClearDefenceAreaState(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetCustomCmd(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetGetAlarmBindId(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetGetAlarmCenter(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetGetAlarmEmail(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetGetApIsWifiSetting(String fromId, int iProcessId, int
            iResult) {

    }

    @Override
    public void ACK_vRetGetDefenceArea(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetGetDefenceStates(String fromId, int iProcessId, int
            iResult) {

    }

    @Override
    public void ACK_vRetGetDefenceWorkGroup(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetGetDeviceVersion(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetGetFTPInfo(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetGetLockInfo(String fromId, int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetGetNpcSettings(String fromId, int iProcessId, int
            iResult) {
        // Only the result code is forwarded; fromId and the process id are dropped, so a receiver
        // of this action cannot tell which device answered.
        Intent i2 = new Intent();
        i2.putExtra("result", iResult);
        i2.setAction("com.RYD.jishismart.ACK_RET_GET_NPC_SETTINGS");
        MyApplication.app.sendBroadcast(i2);
        Log.e(TAG, "ACK_vRetGetNpcSettings:" + iResult);

    }

    @Override
    public void ACK_vRetGetPIRLight(int iCameraId, int iType) {

    }

    @Override
    public void ACK_vRetGetSensorSwitchs(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetGetVideoQuality(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetGetVisitorAuthority(String fromId, int iType) {

    }

    @Override
    public void ACK_vRetMessage(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetAlarmBindId(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetAlarmCenter(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetAlarmEmail(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetApStaWifiInfo(String fromId, int iProcessId, int
            iResult) {

    }

    @Override
    public void ACK_vRetSetApStart(String fromId, int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetAutomaticUpgrade(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetDefenceArea(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetDeviceTime(int iProcessId, int iResult) {
        // This ACK broadcast and the one from vRetSetDeviceTimeResult use distinct actions
        // (ACK_RET_SET_TIME versus RET_SET_TIME), so a receiver must register for each one it
        // wants.
        Log.e(TAG, "ACK_vRetSetDeviceTime:" + iResult);
        Intent intent = new Intent();
        intent.putExtra("result", iResult);
        intent.setAction("com.RYD.jishismart.ACK_RET_SET_TIME");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void ACK_vRetSetDevicePassword(int iProcessId, int iResult) {
        //修改设备密码成功
        EventMessage msg = new EventMessage("com.cyvelin.smartlifeACK_SET_CAMERA_PASSWORD_COMPLETE");
        // Posted whatever iResult is, so deciding success is left to the subscriber; the process
        // id travels under msgId alongside the result.
        msg.put("msgId", iProcessId);
        msg.put("result", iResult);
        EventBus.getDefault().post(msg);

    }

    @Override
    public void vRetSetDevicePasswordResult(int iResult) {
        // Uses a separate tag from the ACK above (no ACK_ in the tag), so a subscriber can tell
        // the acknowledgement from this result by tag alone.
        EventMessage msg = new EventMessage("com.cyvelin.smartlifeSET_CAMERA_PASSWORD_COMPLETE");
        msg.put("result", iResult);
        EventBus.getDefault().post(msg);
    }

    @Override
    public void ACK_vRetSetGPIO(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetGPIO1_0(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetImageReverse(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetInfraredSwitch(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetInitPassword(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetLEDStatus(String fromId, int iProcessId, int iResult) {


    }

    @Override
    public void ACK_vRetSetLockInfo(String fromId, int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsBuzzer(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsMotion(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsMotionSens(int processId, int iResult) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsNetType(int iProcessId, int iResult) {
        Log.e(TAG,"ACK_vRetSetNpcSettingsNetType:"+iResult);

        Intent intent = new Intent();
        intent.setAction("com.RYD.jishismart.ACK_RET_SET_NET_TYPE");
        intent.putExtra("result", iResult);
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void ACK_vRetSetNpcSettingsRecordPlanTime(int iProcessId, int
            iResult) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsRecordTime(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsRecordType(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsVideoFormat(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetNpcSettingsVideoVolume(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetPIRLight(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetPreRecord(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetSensorSwitchs(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetTimeZone(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetUpdateId(String fromId, int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetVideoQuality(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetVisitorAuthority(String fromId, int iType) {

    }

    @Override
    public void ACK_vRetSetWifi(int iProcessId, int iResult) {
        Log.e(TAG,"ACK_vRetSetWifi:"+iResult);
        Intent intent = new Intent();
        intent.putExtra("result", iResult);
        intent.setAction("com.RYD.jishismart.ACK_RET_SET_WIFI");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void ACK_vRetSetWiredAlarmInput(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetWiredAlarmOut(int iProcessId, int iResult) {

    }

    @Override
    public void ACK_vRetSetRemoteRecord(int arg0, int arg1) {
        Log.e(TAG,"ACK_vRetSetRemoteRecord:"+arg1);
        // Only arg1 is forwarded, as result; arg0 is dropped.
        Intent intent=new Intent();
        intent.putExtra("result",arg1);
        intent.setAction("com.RYD.jishismart.ACK_RET_SET_REMOTE_RECORD");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void VRetGetUsb(int iProcessId, int iResult, int iSerialNum, int
            iBaudRate) {

    }

    @Override
    public void vACK_RecvSetLAMPStatus(int iProcessId, int iResult) {

    }

    @Override
    public void vRecvGetLAMPStatus(String fromId, int iResult) {

    }

    @Override
    public void vRecvGetPrepointSurpporte(String fromId, int iResult) {

    }

    @Override
    public void vRecvSetGPIOStatus(String fromId, byte[] data) {

    }

    @Override
    public void vRecvSetLAMPStatus(String fromId, int iResult) {

    }

    @Override
    public void vRetAPModeSurpport(String fromId, int iResult) {

    }

    @Override
    public void vRetAlarmEmailResult(int iSendId, String email_addr) {

    }

    @Override
    public void vRetAlarmEmailResultWithSMTP(int iSendIndex, String smtp_addr,
                                             int smtp_port, byte conn_type, String[] email_addr,
                                             byte auth_ret) {

    }

    @Override
    public void vRetAlarmPresetMotorPos(byte[] data) {

    }

    @Override
    public void vRetBindAlarmIdResult(int id, int result, int maxCount, String[] userIds) {
        EventMessage msg;
        // result 1 answers a query of the bound alarm ids, anything else a change of them
        if (result != 1) {
            // The set branch posts a bare message with no extras. vRetDeleteDeviceAlarmID posts
            // under this same tag with a result key, so a subscriber of this tag must allow for
            // result being absent.
            msg = new EventMessage("com.cyvelin.smartlifeSET_ALARM_ID_COMPLETE");
        } else {
            msg = new EventMessage("com.cyvelin.smartlifeGET_ALARM_ID_COMPLETE");
            // The query branch forwards userIds as the SDK passed it, together with id and
            // maxCount, all in one message.
            msg.put("result", result);
            msg.put("id", id);
            msg.put("maxCount", maxCount);
            msg.put("userIds", userIds);
        }
        EventBus.getDefault().post(msg);
    }

    @Override
    public void vRetClearDefenceAreaState(int iProcessId) {

    }

    @Override
    public void vRetCustomCmd(int arg0, int arg1, byte[] arg2) {

    }

    @Override
    public void vRetDefenceAreaName(String fromId, byte[] data) {

    }

    @Override
    public void vRetDefenceAreaResult(int iLevel,
                                      ArrayList<int[]> defenceAreaList, int iCount, int iProcessId) {

    }

    @Override
    public void vRetDefenceFrag(String fromId, int iFlag) {

    }

    @Override
    public void vRetDefenceSwitchStatus(int iResult) {

    }

    @Override
    public void vRetDefenceSwitchStatusResult(byte[] iDefenceType) {

    }

    @Override
    public void vRetDeviceLanguege(int iSurpportEng, int iSurpportSch, int
            iNowLanage, int[] iLanList) {

    }

    @Override
    public void vRetDeviceNotSupport(String fromId) {

    }

    @Override
    public void vRetDeviceNotSupportAlarmCenter() {

    }

    @Override
    public void vRetFTPConfigInfo(String fromId, byte[] data) {

    }

    @Override
    public void vRetFishEyeData(int arg0, byte[] arg1, int arg2) {

    }

    @Override
    public void vRetFishInfo(String fromId, byte[] data) {

    }

    @Override
    public void vRetFocusZoom(String fromId, int iResult) {

    }

    @Override
    public void vRetGPIOStatus(String fromId, byte[] data) {

    }

    @Override
    public void vRetGetAlarmCenter(int iIpAddr, int iPort, String ipAddr, int
            iHasSupport, String index) {

    }

    @Override
    public void vRetGetApIsWifiSetting(String fromId, byte[] data) {

    }

    @Override
    public void vRetGetAudioDeviceType(int iResult) {

    }

    @Override
    public void vRetGetAutoSnapshotSwitch(int iResult) {

    }

    @Override
    public void vRetGetAutomaticUpgrade(int iResult) {

    }

    @Override
    public void vRetGetBuzzerResult(int iResult) {
        // Buzzer state goes out under the key status. vRetSetBuzzerResult below only logs, so
        // nothing is posted when a buzzer change is answered.
        EventMessage msg = new EventMessage("com.cyvelin.smartlifeGET_CAMERA_BUZZER_COMPLETE");
        msg.put("status", iResult);
        Log.i(TAG, "vRetGetBuzzerResult: "+iResult);
        EventBus.getDefault().post(msg);
    }

    @Override
    public void vRetSetBuzzerResult(int iResult) {
        Log.i(TAG, "vRetSetBuzzerResult: "+iResult);
    }

    @Override
    public void vRetGetDefenceSwitch(int iResult) {

    }

    @Override
    public void vRetGetDefenceWorkGroup(String fromId, byte[] data) {

    }

    @Override
    public void vRetGetDeviceIPInfo(String fromId, byte[] data) {

    }

    @Override
    public void vRetGetDeviceTimeResult(String time) {
        // The device time string is passed through unparsed under the time extra.
        Log.e(TAG,"vRetGetDeviceTimeResult:"+time);
        Intent intent = new Intent();
        intent.setAction("com.RYD.jishismart.RET_GET_TIME");
        intent.putExtra("time", time);
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void vRetGetDeviceVersion(int arg0, String arg1, int arg2, int arg3,
                                     int arg4) {

    }

    @Override
    public void vRetGetFocusZoom(String fromId, int currentZoom, int maxZoom) {

    }

    @Override
    public void vRetGetGPIO(String fromId, int iType, int iResult) {

    }

    @Override
    public void vRetGetIRLEDResult(int state) {

    }

    @Override
    public void vRetGetImageReverseResult(int iResult) {

    }

    @Override
    public void vRetGetInfraredSwitch(int iResult) {

    }

    @Override
    public void vRetGetLEDResult(String fromId, int iResult) {

    }

    @Override
    public void vRetGetLockState(String fromId, int iResult) {

    }

    @Override
    public void vRetGetNetTypeResult(int iResult) {
        // The network type goes out under the extra type, not result as most other broadcasts here
        // use, so a receiver must read that key.
        Log.e(TAG,"vRetGetNetTypeResult:"+iResult);
        Intent intent = new Intent();
        intent.setAction("com.RYD.jishismart.RET_GET_NET_TYPE");
        intent.putExtra("type", iResult);
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void vRetGetNvrIpcList(String fromId, String[] nvrlist, int index) {

    }

    @Override
    public void vRetGetPIRLightControl(int nType) {

    }

    @Override
    public void vRetGetPreRecord(int iResult) {

    }

    @Override
    public void vRetGetRTSPResult(String fromId, int iResult) {

    }

    @Override
    public void vRetGetRecordFiles(String[] data, byte fromIndex, byte
            totalCount) {
        // fromIndex is not forwarded. totalCount is a byte, so putExtra stores a byte extra and a
        // receiver must read option1 with getByteExtra; reading it with getIntExtra would return
        // the default instead.
        Intent intent=new Intent();
        intent.setAction("com.RYD.jishismart.RET_GET_PLAYBACK_FILES");
        intent.putExtra("recordList",data);
        intent.putExtra("option1",totalCount);
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void vRetGetRecordPlanTimeResult(String state) {

    }

    @Override
    public void vRetGetRecordTimeResult(int iRecLen) {

    }

    @Override
    public void vRetGetRecordTypeResult(int iRecType) {

    }

    @Override
    public void vRetGetRemoteDefenceResult(String contactId, int iResult) {
        // Returns without posting when no family is selected, so a subscriber waiting on
        // GET_CAMERA_DEFENCE_COMPLETE gets no message in that case.
        if (FamilyManager.getFamilyManager().getCurrentFamily() ==
                null) {
            return;
        }
        // Walks every room of the current family. The break below leaves only the inner camera
        // loop, so the search carries on into later rooms, and a camera id present in two rooms is
        // updated and announced twice.
        for (RoomModel roomModel : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            for (CameraModel camera : roomModel.getCameras()) {
                // The camera id is turned into a string before comparing, since contactId arrives
                // as a string; for example, an id that prints as 12345 matches contactId "12345".
                if (String.valueOf(camera.getCameraId()).equals(contactId)) {
                    // The defence state is stored on the CameraModel object itself. The posted
                    // message carries no payload, so subscribers read the new value from the
                    // model.
                    camera.setValue(iResult);
                    EventMessage eventMessage =
                            new
                                    EventMessage
                                    ("com.cyvelin.smartlifeGET_CAMERA_DEFENCE_COMPLETE");
                    EventBus.getDefault().post(eventMessage);
                    break;
                }
            }
        }
    }

    @Override
    public void vRetGetRemoteRecordResult(int arg0) {
        // The get answer for remote recording goes out with its value as the extra state, while
        // ACK_vRetSetRemoteRecord uses result. vRetSetRemoteRecordResult also uses state, but
        // under RET_SET_REMOTE_RECORD.
        Log.e(TAG,"vRetGetRemoteRecordResult:"+arg0);
        Intent intent=new Intent();
        intent.setAction("com.RYD.jishismart.RET_GET_REMOTE_RECORD");
        intent.putExtra("state",arg0);
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void vRetGetSensorSwitchs(int emSensorType,
                                     ArrayList<int[]> arrSensorList) {

    }

    @Override
    public void vRetGetTimeZone(int iTimeZone) {

    }

    @Override
    public void vRetGetVideoFormatResult(int iResult) {

    }

    @Override
    public void vRetGetVideoVolumeResult(int iLevel) {

    }

    @Override
    public void vRetGetVisitorAuthority(String fromId, byte[] data) {

    }

    @Override
    public void vRetGetWhiteLightSupport(String fromId, int iResult) {

    }

    @Override
    public void vRetWifiResult(int iResult, int iCurrentId, int iCount, int[]
            iType, int[] iStrength, String[] names) {
        Log.e(TAG,"vRetWifiResult:"+iResult+":"+iCurrentId);
        // result 1 carries the wifi list, anything else is the answer to setting the wifi
        if (iResult == 1) {
            // The wifi list arrays iType, iStrength and names are put as array extras as received,
            // along with iCurrentId and iCount; their lengths are not checked against iCount here.
            Intent intent = new Intent();
            intent.setAction("com.RYD.jishismart.RET_GET_WIFI");
            intent.putExtra("iCurrentId", iCurrentId);
            intent.putExtra("iCount", iCount);
            intent.putExtra("iType", iType);
            intent.putExtra("iStrength", iStrength);
            intent.putExtra("names", names);
            MyApplication.app.sendBroadcast(intent);
        } else {
            // The set answer carries only the result code under RET_SET_WIFI, an action distinct
            // from the ACK_RET_SET_WIFI that ACK_vRetSetWifi sends.
            Intent intent = new Intent();
            intent.putExtra("result", iResult);
            intent.setAction("com.RYD.jishismart.RET_SET_WIFI");
            MyApplication.app.sendBroadcast(intent);
        }
    }

    @Override
    public void vRetGetWiredAlarmInput(int iResult) {

    }

    @Override
    public void vRetGetWiredAlarmOut(int iResult) {

    }

    @Override
    public void vRetGroupMessage(String fromId, int iMessageId, int
            iMessageDataCount, byte[] data, int iMessageType, int iTimeLen) {

    }

    @Override
    public void vRetGroupMessageAck(String fromId, int iMessageId, int
            iProcessId) {

    }

    @Override
    public void vRetGroupMessageOver() {

    }

    @Override
    public void vRetIpConfig(byte[] data) {

    }

    @Override
    public void vRetLockInfo(String fromId, byte[] data) {

    }

    @Override
    public void vRetLoginAnother(int iProcessId) {

    }

    @Override
    public void vRetMessage(String fromId, String msg) {

    }

    @Override
    public void vRetNPCSettings(int iResult, int nCurrentPage, int[]
            arrModeSettings, int[] arrVideoSettings) {

    }

    @Override
    public void vRetNPCVistorPwd(int result) {

    }

    @Override
    public void vRetNVRInfo(int nType, byte[] data, int state) {

    }

    @Override
    public void vRetOfflineGroupMessage(String fromId, int iMessageId, int
            iMessageDataCount, byte[] data, int iMessageType, int iTimeLen) {

    }

    @Override
    public void vRetPresetMotorPos(byte[] data) {

    }

    @Override
    public void vRetRTSPType_M3(String fromId, int type) {

    }

    @Override
    public void vRetSetAlarmCenter(int iResult) {

    }

    @Override
    public void vRetSetApStaWifiInfo(String fromId, byte[] data) {

    }

    @Override
    public void vRetSetApStart(String fromId, int iResult) {

    }

    @Override
    public void vRetSetAutoSnapshotSwitch(int iResult) {

    }

    @Override
    public void vRetSetAutomaticUpgrade(int iResult) {

    }

    @Override
    public void vRetSetDefenceSwitch(int iResult) {

    }

    @Override
    public void vRetSetDefenceWorkGroup(String fromId, byte[] data) {

    }

    @Override
    public void vRetSetDeviceTimeResult(int result) {
        // This is the set-time result paired with ACK_vRetSetDeviceTime; the code travels under
        // the extra result.
        Log.e(TAG,"vRetSetDeviceTimeResult:"+result);
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.setAction("com.RYD.jishismart.RET_SET_TIME");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void vRetSetFocusZoom(String fromId, int iResult, int currentZoom) {

    }

    @Override
    public void vRetSetGPIO(int iResult) {

    }

    @Override
    public void vRetSetGPIO(String fromId, int iResult) {

    }

    @Override
    public void vRetSetIRLEDResult(String id, int iResult) {

    }

    @Override
    public void vRetSetInfraredSwitch(int iResult) {

    }

    @Override
    public void vRetSetInitPasswordResult(int iResult) {

    }

    @Override
    public void vRetSetLEDResult(String fromId, int iResult) {

    }

    @Override
    public void vRetSetPreRecord(int iResult) {

    }

    @Override
    public void vRetSetRTSPPWD(String fromId, int iResult) {

    }

    @Override
    public void vRetSetRTSPResult(String fromId, int iResult) {

    }

    @Override
    public void vRetSetRecordPlanTimeResult(int iResult) {

    }

    @Override
    public void vRetSetRecordTimeResult(int iResult) {

    }

    @Override
    public void vRetSetRecordTypeResult(int iResult) {

    }

    @Override
    public void vRetSetRemoteRecordResult(int arg0) {
        Log.e(TAG,"vRetSetRemoteRecordResult:"+arg0);
        Intent intent=new Intent();
        intent.setAction("com.RYD.jishismart.RET_SET_REMOTE_RECORD");
        intent.putExtra("state",arg0);
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void vRetSetSensorSwitchs(int iResult) {

    }

    @Override
    public void vRetSetTimeZone(int iResult) {

    }

    @Override
    public void vRetSetVideoFormatResult(int iResult) {

    }

    //设置设备的访问权限
    @Override
    public void vRetSetVisitorAuthority(String fromId, byte[] data) {


    }

    @Override
    public void vRetSetVisitorDevicePassword(int result) {

    }

    @Override
    public void vRetSetVolumeResult(int iResult) {

    }

    @Override
    public void vRetSetWhiteLightSchedule(String id, int iResult) {

    }

    @Override
    public void vRetSetWifiMode(String id, int iResult) {

    }

    @Override
    public void vRetSetWiredAlarmInput(int iResult) {

    }

    @Override
    public void vRetSetWiredAlarmOut(int iResult) {

    }

    @Override
    public void vRetSupport443DoorBell(String fromId, int iResult) {

    }

    @Override
    public void vRetSysMessage(String msg) {

    }

    @Override
    public void vRetSystemMsgNotify(long time, int iMsgCount, byte[] data, int
            iResult) {

    }

    @Override
    public void vRetVideoQuality(String fromId, byte[] data) {

    }

    @Override
    public void vRetVisitorAuthority(String fromId, int iType) {

    }

    @Override
    public void vRetWhiteLightScheduleTimeSetting(String fromId, byte[] data) {

    }

    //获取wifi列表
    @Override
    public void ACK_vRetGetWifiList(int msgId, int result) {
        // Receivers of the wifi list itself listen for RET_GET_WIFI from vRetWifiResult; this
        // acknowledgement uses its own action, ACK_GET_SET_WIFI.
        Log.e(TAG,"ACK_vRetGetWifiList:"+result);
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.setAction("com.RYD.jishismart.ACK_GET_SET_WIFI");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void ACK_vRetGetDeviceTime(int i, int i1) {
        // Only i1 is forwarded, as result; i is dropped.
        Log.e(TAG,"ACK_vRetGetDeviceTime:"+i1);
        Intent intent = new Intent();
        intent.putExtra("result", i1);
        intent.setAction("com.RYD.jishismart.ACK_RET_GET_TIME");
        MyApplication.app.sendBroadcast(intent);
    }

    //获取移动侦测状态
    @Override
    public void vRetGetMotionResult(int iResult) {
        // Motion detection state uses the key status. The set answer below is posted under
        // GET_MOTION, without the COMPLETE suffix, so subscribers tell a get answer from a set
        // answer by tag alone.
        EventMessage msg = new EventMessage("com.cyvelin.smartlifeGET_MOTION_COMPLETE");
        msg.put("status", iResult);
        EventBus.getDefault().post(msg);
    }

    @Override
    public void vRetSetNetTypeResult(int iResult) {
        // The set-net-type result goes out under an action distinct from the ACK_RET_SET_NET_TYPE
        // broadcast sent by ACK_vRetSetNpcSettingsNetType.
        Log.e(TAG,"vRetSetNetTypeResult:"+iResult);
        Intent intent=new Intent();
        intent.setAction("com.RYD.jishismart.RET_SET_NET_TYPE");
        intent.putExtra("result",iResult);
        MyApplication.app.sendBroadcast(intent);

    }

    //移动侦测设置返回结果
    @Override
    public void vRetSetMotionResult(int iResult) {
        EventMessage msg = new EventMessage("com.cyvelin.smartlifeGET_MOTION");
        msg.put("status", iResult);
        EventBus.getDefault().post(msg);
    }

    @Override
    public void vRetGetMotionSensResult(int iResult) {
        // Sensitivity values travel under the key value, not status. As with motion, the get
        // answer is tagged GET_MOTION_SENS_COMPLETE and the set answer GET_MOTION_SENS.
        EventMessage msg = new EventMessage("com.cyvelin.smartlifeGET_MOTION_SENS_COMPLETE");
        msg.put("value", iResult);
        EventBus.getDefault().post(msg);
    }

    @Override
    public void vRetSetMotionSensResult(int iResult) {
        EventMessage msg = new EventMessage("com.cyvelin.smartlifeGET_MOTION_SENS");
        msg.put("value", iResult);
        EventBus.getDefault().post(msg);
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Turns the full-list branch of vRetGetIndexFriendStatus on or off. Nothing in this class
     * resets it, so it stays in force until the caller sets it false.
     */
    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }

    /**
     * Records a camera being added so the next status reply can be delivered with its details. It
     * must be called before the status query whose reply it should accompany, and it takes effect
     * only while checkStatus is false.
     */
    public void setAddCamera(boolean addCamera, String cameraId, String
            cameraPass, int roomId, String cameraName) {
        // The values are stored as given. vRetGetIndexFriendStatus clears isAddCamera after one
        // reply but leaves the other fields as they were.
        isAddCamera = addCamera;
        this.cameraId = cameraId;
        this.cameraPass = cameraPass;
        this.cameraName = cameraName;
        this.roomId = roomId;
    }

    /**
     * 获取所有的设备在线状态
     *
     * @param i
     * @param arrCameraId
     * @param arrDeviceType
     * @param arrFriendStatus
     * @param arrMainType
     * @param arrSubType
     * @param arrVideoStars
     * @param cLevel
     * @param arrVideoSD
     */
    @Override
    public void vRetGetIndexFriendStatus(int i, String[] arrCameraId, int[]
            arrDeviceType, int[] arrFriendStatus, int[] arrMainType, int[]
            arrSubType, int[] arrVideoStars, byte cLevel,
                                         long[] arrVideoSD) {
        // checkStatus is tested first, so while it is set the add-camera branch never runs and
        // isAddCamera stays pending. This branch forwards the whole id and status arrays.
        if (checkStatus) {
            EventMessage msg = new EventMessage("com.cyvelin.smartlifeGET_DEV_STATUS_COMPLETE");
            msg.put("cameraIds", arrCameraId);
            msg.put("status", arrFriendStatus);
            EventBus.getDefault().post(msg);
        } else if (isAddCamera) {
            // Cleared before posting so that only one status reply is treated as the add-camera
            // answer; later replies fall to the plain DEV_STATUS branch.
            isAddCamera = false;
            EventMessage msg = new EventMessage("DEV_STATUS_CAMERA");
            msg.put("cameraIds", arrCameraId);
            // Only the status at index 0 is sent, so the reply is expected to hold at least one
            // entry; the full id array still goes along.
            msg.put("status", arrFriendStatus[0]);
            msg.put("cameraId", cameraId);
            msg.put("cameraPass", cameraPass);
            msg.put("cameraName", cameraName);
            msg.put("roomId", roomId);
            EventBus.getDefault().post(msg);
        } else {
            // In the default branch, the same first status is sent as above but without the
            // pending camera details, under the tag DEV_STATUS.
            EventMessage msg = new EventMessage("DEV_STATUS");
            msg.put("cameraIds", arrCameraId);
            msg.put("status", arrFriendStatus[0]);
            EventBus.getDefault().post(msg);
        }


    }

    /**
     * 白光灯设置相关
     *
     * @param did
     * @param type
     */
    @Override
    public void vRetSetWhiteLight(String did, int type) {
        // No payload is added: neither did nor type reaches the subscriber, which only learns that
        // a lamp setting was answered.
        EventMessage msg = new EventMessage("com.cyvelin.smartlifeSET_CAMERA_LAMP_COMPLETE");

        EventBus.getDefault().post(msg);
    }

    @Override
    public void vRetGetWhiteLightState(String did, int state) {
        EventMessage msg = new EventMessage("com.cyvelin.smartlifeGET_CAMERA_LAMP_COMPLETE");
        // deviceId is included so a subscriber can ignore replies for other cameras.
        msg.put("result", state);
        msg.put("deviceId", did);
        EventBus.getDefault().post(msg);
        Log.i(TAG, "vRetGetWhiteLightState: " + state);
    }

    @Override
    public void ACK_vRetSetRemoteDefence(String s, int i, int i1) {
        // Only the camera id s is posted; both int arguments are dropped. The stored defence value
        // on CameraModel is written only by vRetGetRemoteDefenceResult.
        EventMessage msg = new EventMessage("com.cyvelin.smartlifeSET_CAMERA_DEFENCE_COMPLETE");
        msg.put("cameraId", s);
        EventBus.getDefault().post(msg);
    }

    @Override
    public void vRetSetRemoteDefenceResult(String did, int state) {

    }

    @Override
    public void vRetDeleteDeviceAlarmID(String did, int msgID, int state) {
        // Posts under the same SET_ALARM_ID_COMPLETE tag as the set branch of
        // vRetBindAlarmIdResult, but with state under result, so subscribers see two message
        // shapes on one tag.
        EventMessage msg = new EventMessage("com.cyvelin.smartlifeSET_ALARM_ID_COMPLETE");
        msg.put("result", state);
        EventBus.getDefault().post(msg);
    }

    /**
     * 获取报警图片成功
     *
     * @param msgID
     * @param fileName
     * @param dataType
     */
    @Override
    public void vRetGetAllarmImage(int msgID, String fileName, int dataType) {
        // The action is given to the Intent constructor, with the same effect as setAction, and
        // dataType is forwarded under the key errorCode. It goes out with sendOrderedBroadcast and
        // no permission, so receivers run one at a time in priority order and any of them can
        // abort it before lower-priority ones see it.
        Intent intent = new Intent("com.cyvelin.smartlifeGET_CAMERA_IMAGE_COMPLETE");

        intent.putExtra("id", msgID);
        intent.putExtra("fileName", fileName);
        intent.putExtra("errorCode", dataType);
        MyApplication.app.sendOrderedBroadcast(intent, null);
    }

    /**
     * 获取设备类型
     *
     * @param did
     * @param mainType
     * @param subType
     */
    @Override
    public void vRetDeviceType(String did, int mainType, int subType) {
        // mainType and subType are forwarded untouched, with the device id under id; no mapping to
        // a model happens here.
        EventMessage msg = new EventMessage("com.cyvelin.smartlifeGET_CAMERA_MODE");
        msg.put("mainType", mainType);
        msg.put("subType", subType);
        msg.put("id", did);
        EventBus.getDefault().post(msg);
    }


    /**
     * 获取SD卡有无的回调
     *
     * @param msgid
     * @param state
     */
    @Override
    public void ACK_vRetGetSDCard(int msgid, int state) {
        // The SD state is also kept in the static ConstantManager.SD_Status before broadcasting,
        // so code not registered for the broadcast can still read the last reported value.
        ConstantManager.SD_Status = state;
        Intent i2 = new Intent();
        i2.setAction("com.RYD.jishismart.ACK_GET_SD_CARD_CAPACITY");
        i2.putExtra("result", state);
        MyApplication.app.sendBroadcast(i2);
    }

    @Override
    public void ACK_vRetSdFormat(int msgid, int state) {
        // Acknowledges a format request under ACK_GET_SD_CARD_FORMAT; the format outcome from
        // vRetSdFormat uses RET_GET_SD_CARD_FORMAT.
        Intent i2 = new Intent();
        i2.setAction("com.RYD.jishismart.ACK_GET_SD_CARD_FORMAT");
        i2.putExtra("result", state);
        MyApplication.app.sendBroadcast(i2);
    }

    @Override
    public void vRetSdFormat(int state) {
        Intent i2 = new Intent();
        i2.setAction("com.RYD.jishismart.RET_GET_SD_CARD_FORMAT");
        i2.putExtra("result", state);
        MyApplication.app.sendBroadcast(i2);
    }

    /**
     * SD卡信息
     *
     * @param total
     * @param free
     * @param sdID
     * @param result
     */
    @Override
    public void vRetGetSdCard(int total, int free, int sdID, int result) {

        // Capacity figures are forwarded as ints under total_capacity and remain_capacity with no
        // unit conversion, and result becomes the state extra.
        Intent i2 = new Intent();
        i2.setAction("com.RYD.jishismart.RET_GET_SD_CARD_CAPACITY");
        i2.putExtra("total_capacity", total);
        i2.putExtra("remain_capacity", free);
        i2.putExtra("SDcardID", sdID);
        i2.putExtra("state", result);
        MyApplication.app.sendBroadcast(i2);
        Log.e("sdid", sdID + "");
    }

    @Override
    public void vRetGetFriendStatus(int msgid, String fromid[], int state[],
                                    int mtype[], boolean IsOnLine) {
        // Only logs the message id; unlike vRetGetIndexFriendStatus, none of the status arrays is
        // forwarded.
        Log.e(TAG,"vRetGetFriendStatus:"+msgid);
    }

    @Override
    public void vRetSetImageReverse(int arg1) {
        // The broadcast carries no extras, so arg1 is dropped and receivers only learn that the
        // callback fired.
        Intent i2 = new Intent();
        i2.setAction("com.RYD.jishismart.SET_IMAGE_REVERSE");
        MyApplication.app.sendBroadcast(i2);

    }

    @Override
    public void ACK_vRetCheckDeviceUpdate(int processId, int result) {
        Log.e(TAG,"ACK_vRetCheckDeviceUpdate:"+result);
        // The device update flow uses paired actions. Each ACK_ method broadcasts only a result
        // code, while the matching result method adds contactId and its data, so receivers can tie
        // each answer to a device.
        Intent intent=new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.RYD.jishismart.ACK_RET_CHECK_DEVICE_UPDATE");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void vRetCheckDeviceUpdate(String contactId, int state, String cur_version, String upg_version) {
        Log.e("vRetCheckDeviceUpdate","vRetCheckDeviceUpdate:"+state+"cur_version-->"+cur_version+"upg_version-->"+upg_version);
        Intent intent=new Intent();
        // Both version strings are passed as received; no comparison is made here, and the
        // decision is left to the receiver through result.
        intent.putExtra("result",state);
        intent.putExtra("cur_version",cur_version);
        intent.putExtra("upg_version",upg_version);
        intent.putExtra("contactId",contactId);
        intent.setAction("com.RYD.jishismart.RET_CHECK_DEVICE_UPDATE");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void ACK_vRetDoDeviceUpdate(int processId, int result) {
        Log.e(TAG,"ACK_vRetDoDeviceUpdate:"+result);
        Intent intent=new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.RYD.jishismart.ACK_RET_DO_DEVICE_UPDATE");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void vRetDoDeviceUpdate(String contactId, int state, int process) {
        Log.e(TAG,"vRetDoDeviceUpdate:"+state);
        Intent intent=new Intent();
        // process goes out as the extra value next to result, so a receiver gets each reported
        // value keyed to contactId.
        intent.putExtra("result",state);
        intent.putExtra("value",process);
        intent.putExtra("contactId",contactId);
        intent.setAction("com.RYD.jishismart.RET_DO_DEVICE_UPDATE");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void ACK_vRetCancelDeviceUpdate(int processId, int result) {
        Log.e(TAG,"ACK_vRetCancelDeviceUpdate:"+result);
        Intent intent=new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.RYD.jishismart.ACK_RET_CANCEL_DEVICE_UPDATE");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void vRetCancelDeviceUpdate(int result) {
        Log.e(TAG,"vRetCancelDeviceUpdate:"+result);
        Intent intent=new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.RYD.jishismart.RET_CANCEL_DEVICE_UPDATE");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void ACK_vRetGetRecordFileList(int processId,int result) {
        // Acknowledges the playback file list request; the file names themselves are broadcast by
        // vRetGetRecordFiles under RET_GET_PLAYBACK_FILES.
        Log.e(TAG,"ACK_vRetGetRecordFileList:"+result);
        Intent intent=new Intent();
        intent.putExtra("result",result);
        intent.setAction("com.RYD.jishismart.ACK_RET_GET_PLAYBACK_FILES");
        MyApplication.app.sendBroadcast(intent);
    }


}
