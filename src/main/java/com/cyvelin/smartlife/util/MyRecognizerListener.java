/*
 * Turns iFlytek speech-recognition results into smart-home commands and chat replies. onResult
 * joins the partial results, normalises the sentence with tools.dehydrate, then tests an ordered
 * chain of keywords: yes or no to a pending question, on/off commands parsed by SpeechManager,
 * air-conditioner mode, sweep and temperature, scenes, navigation and small talk. Exact name
 * matches act at once through MqttManager or YKOperator and report the result code via
 * answerAfterOperateDev. A merely likely match asks for confirmation and parks its target in
 * similarDevice, operateIr, operate or airTypeTemp for the next utterance. Replies go through
 * chatter.chat, side 0 echoing what was heard and side 1 answering.
 */
package com.cyvelin.smartlife.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.AirIndexModel;
import com.cyvelin.smartlife.model.BaseSceneModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.model.YKModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.SceneManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.Speech.OperateDevice;
import com.cyvelin.smartlife.util.Speech.SpeechManager;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.VibratorManager;
import com.cyvelin.smartlife.util.means.MqttOperation;
import com.cyvelin.smartlife.view.activity.CameraManageActivity;
import com.cyvelin.smartlife.view.activity.EquipmentManageActivity;
import com.cyvelin.smartlife.view.activity.FamilyManageActivity;
import com.cyvelin.smartlife.view.activity.GatewayManageActivity;
import com.cyvelin.smartlife.view.activity.IRManageActivity;
import com.cyvelin.smartlife.view.activity.RoomManageActivity;
import com.cyvelin.smartlife.view.activity.YKCenterManagerActivity;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * One instance holds the dialogue state between utterances in its fields, so a confirmation such
 * as "是" only works if the same listener receives both the question-producing sentence and the
 * answer.
 */
public class MyRecognizerListener implements RecognizerListener {
    private Chatter chatter;
    /**
     * Public flag that this class only ever clears, on each result and on each error; raising it
     * to true is left to the code that starts listening.
     */
    public boolean isSpeaking;
    /**
     * Collects the result strings delivered with isLast false for the utterance in progress;
     * onResult replaces it with a fresh builder when the final part arrives.
     */
    private StringBuilder sb = new StringBuilder();
    //开关关键字
    private final String[] OPEN_KEYWORD = {"开", "开启", "turn on the", "open the", "turn on", "open"};
    /**
     * Where a list is scanned first-match, the order keeps longer phrases ahead of their prefixes:
     * "关闭" precedes "关" and "turn off the" precedes "turn off", so the whole phrase is matched
     * rather than its shorter start.
     */
    private final String[] CLOSE_KEYWORD = {"关闭", "关掉", "关", "turn off the", "close the", "turn off", "close"};
    private final String[] STOP_KEYWORD = {"停", "停止", "暂停", "stop"};

    /**
     * Runs the per-entry device commands of an on/off sentence off the calling thread; see the
     * constructor for its sizing.
     */
    private ThreadPoolExecutor poolExecutor;
    /**
     * Exact name of a device or remote found only by a likely-name search and awaiting the user's
     * yes or no. Non-null means the next affirmative answer acts on it; most branches of onResult
     * reset it to null.
     */
    private String similarDevice;
    /**
     * Pending air-conditioner instruction for similarDevice: a mode word such as "制冷", a direction
     * "上下" or "左右", the marker "扫风" while waiting for a direction, or a bare temperature string
     * such as "26".
     */
    private String operateIr;
    /**
     * Action for a pending similarDevice when operateIr holds nothing usable: 1 opens, 0 closes
     * and 2 stops a curtain, matching the three branches at the end of onResult's yes handling.
     */
    private int operate;
    /**
     * Whole sentence of a mode command whose remote was only found by a likely name. It is kept so
     * that a later confirmation can still apply a temperature spoken together with the mode.
     */
    private String airTypeTemp;
    private Tools tools;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the listener; used here only to delay finishing the activity after a goodbye.
     */
    private Handler handler = new Handler();

    public MyRecognizerListener(Chatter chatter) {
        this.chatter = chatter;
        // Clears the air-conditioner mode remembered in the shared YKManager, so ThermostatAir
        // infers cooling or heating afresh instead of reusing a mode left by an earlier listener.
        YKManager.getykManager().setVoiceAirType("");
        // Three core threads, five at most, idle extras kept one second. With the bounded queue of
        // 128, threads beyond three start only once the queue is full, and a task arriving when
        // five run and 128 wait is rejected by the default policy, whose exception lands in
        // onResult's catch block.
        poolExecutor = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS, new LinkedBlockingDeque<>(128));
        tools = new Tools();
    }

    @Override
    public void onVolumeChanged(int i, byte[] bytes) {

    }


    //返回识别到有效语音开始说话
    @Override
    public void onBeginOfSpeech() {
        // Speech start is only acknowledged while the chatter is enabled: the indicator switches,
        // the phone vibrates briefly and the user is told to start speaking.
        if (chatter.isEnabled()) {
            chatter.toggleChatIndicator(0);
            VibratorManager.getVibratorManager().vibrateShort();
            chatter.instruct(chatter.getActivity().getString(R.string.start_speaking));
        }
    }

    //返回语音结束
    @Override
    public void onEndOfSpeech() {
        // This prompt stays until the final result arrives, when onResult replaces it with the
        // ready prompt.
        chatter.instruct(chatter.getActivity().getString(R.string.recognizing));
    }

    // 返回识别结果
    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        Log.i("speak", "onResult: " + "similarDevice = " + similarDevice + "; operateIr = " + operateIr + "; operate = " + operate);
        isSpeaking = false;
        // Recognition arrives in pieces; only the call with isLast true parses the collected
        // sentence and acts on it.
        if (!isLast) {
            // 未结束时拼接语句
            sb.append(recognizerResult.getResultString());
        } else {
            String s = sb.toString();
            // The buffer is swapped before any parsing, so a failure further down cannot carry
            // this sentence into the next utterance.
            sb = new StringBuilder();
            s = tools.dehydrate(s);
            // The controls return to the ready state before the command runs, so the button is
            // usable again even if handling throws.
            chatter.instruct(chatter.getActivity().getString(R.string.btn_speak_ready));
            chatter.toggleChatButton(true);
            try {
                // Affirmative answers confirm a pending likely match. They are not taken as a yes
                // while operateIr is "扫风", because that question expects "上下" or "左右" and is
                // handled further down.
                if (("是".equals(s) || "确定".equals(s) || "对".equals(s) || "没错".equals(s) || "对的".equals(s) || "是的".equals(s) || "yes".equals(s.toLowerCase()) || "sure".equals(s.toLowerCase())) && !"扫风".equals(operateIr)) {
                    // With nothing pending a bare yes has no meaning, so it is echoed and answered
                    // with a not-understood reply.
                    if (similarDevice == null) {
                        chatter.chat(new String[]{s}, 0);
                        chatter.chat(negativeResponse(), 1);
                    } else if (operateIr != null && (operateIr.contains("制冷") || operateIr.contains("除湿") || operateIr.contains("送风") || operateIr.contains("制热") || operateIr.contains("自动"))) {
                        // Pending mode change. The answer itself is too short to hold a
                        // temperature, so switchAirType falls through to the parked airTypeTemp
                        // sentence and re-parses it against the confirmed name; for example a
                        // parked "客厅空挑制冷26度" then sets cooling at 26 on the confirmed remote.
                        switchAirType(similarDevice.replaceAll("[。，]", ""), operateIr, s, true);
                        similarDevice = null;
                        operateIr = null;
                    } else {
                        // Pending sweep confirmed after a likely match: the direction word is
                        // taken back out of operateIr and sent to the confirmed remote.
                        if (operateIr != null && (operateIr.contains("上下") || operateIr.contains("左右"))) {
                            windAir(similarDevice.replaceAll("[。，]", ""), operateIr.contains("上下") ? "上下" : "左右", s);
                            similarDevice = null;
                            operateIr = null;
                        } else if (operateIr != null && !"".equals(contains(operateIr))) {
                            // Pending temperature: operateIr holds only the number, so
                            // contains("26") returns "0_26" and the part after "_" is the
                            // temperature passed on.
                            ThermostatAir(similarDevice.replaceAll("[。，]", ""), contains(operateIr).split("_")[1], s, true);
                            similarDevice = null;
                            operateIr = null;
                        } else if (operate == 1) {
                            operateDevOrYk(similarDevice, 1, s);
                        } else if (operate == 0) {
                            operateDevOrYk(similarDevice, 0, s);
                        } else if (operate == 2) {
                            stopDev(similarDevice, s);
                        }
                        // Pending state is cleared after the confirmed action so that a second yes
                        // cannot repeat it.
                        similarDevice = null;
                        operateIr = null;
                    }
                } else if ("不是".equals(s) || "否定".equals(s) || "不对".equals(s) || "错了".equals(s) || "不用".equals(s) || "不".equals(s) || "no".equals(s.toLowerCase())) {
                    // Negative answers are echoed; with something pending it is dropped with a
                    // short acknowledgement, otherwise the reply is not-understood.
                    chatter.chat(new String[]{s}, 0);
                    if (similarDevice == null) {
                        chatter.chat(negativeResponse(), 1);
                    } else {
                        chatter.chat(getItResponse(), 1);
                        similarDevice = null;
                        operateIr = null;
                    }
                } else if (s.contains("上下") && similarDevice != null && "扫风".equals(operateIr)) {
                    operateIr = "上下";
                    if (!windAir(similarDevice, operateIr, s)) {
                        windAirByPerhapsName(similarDevice, operateIr);
                    }
                    operateIr = null;
                    similarDevice = null;
                } else if (s.contains("左右") && similarDevice != null && "扫风".equals(operateIr)) {
                    operateIr = "左右";
                    if (!windAir(similarDevice, operateIr, s)) {
                        windAirByPerhapsName(similarDevice, operateIr);
                    }
                    operateIr = null;
                    similarDevice = null;
                } else if (SpeechManager.getSpeechManager().isOpenOrClose(s)) {
                    s = s.replaceAll("[。，]", "");
                    List<OperateDevice> list = SpeechManager.getSpeechManager().handleSpeechWord(s, FamilyManager.getFamilyManager().getCurrentFamily());
                    // Nothing matched: the sentence is echoed and a not-understood reply follows.
                    if (list.size() <= 0) {

                        chatter.chat(new String[]{s}, 0);
                        if ("".equals("")) {
                            chatter.chat(negativeResponse(), 1);
                        } else {
                            chatter.chat(cantFindResponse(""), 1);
                        }
                    }
                    if (list.size() > 0) {
                        chatter.chat(new String[]{s}, 0);
                    }
                    // Each entry is queued on the pool, so entries may run at the same time, and
                    // the replies posted after this loop do not wait for the commands to finish.
                    for (OperateDevice op : list) {
                        final OperateDevice finalOp = op;
                        poolExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Device group: members are operated one after another, with a 200
                                // ms pause after each.
                                if (finalOp.getDevice() == null && finalOp.getDevices() != null) {
                                    if (finalOp.getDevices().size() > 0) {
                                        for (DeviceModel device : finalOp.getDevices()) {
                                            // A member named "安防系统" or typed "security" arms or
                                            // disarms the family security as a whole instead of
                                            // receiving its own command.
                                            if ("安防系统".equals(device.getName()) || "security".equals(device.getType())) {
                                                FamilyManager.getFamilyManager().operateSecurity(finalOp.getAction().getOprate());
                                            } else if (device.getType().equals("lock")) {
                                                // Locks only open, and opening shows a password
                                                // dialog, so it is posted to the UI thread; any
                                                // other action gets a refusal reply.
                                                if (finalOp.getAction().getOprate() == 1) {
                                                    chatter.getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            openFinger(device);
                                                        }
                                                    });
                                                } else {
                                                    chatter.chat(new String[]{"指纹门锁只能打开，不能关闭"}, 1);
                                                }

                                            } else {
                                                if (device.getType().equals("curtain")) {
                                                    // For a curtain, an action whose name contains "停"
                                                    // is sent as the device's operation object with its
                                                    // value set to 2 rather than as the plain action
                                                    // code.
                                                    if (finalOp.getAction().getName().contains("停")) {
                                                        MqttOperation mqttOperation = MqttManager.getMqttManager().getMqttOperation(device);
                                                        mqttOperation.setValue(2);
                                                        MqttManager.getMqttManager().operate(device, mqttOperation);
                                                    } else {
                                                        MqttManager.getMqttManager().operate(device, finalOp.getAction().getOprate());
                                                    }
                                                } else {
                                                    Log.d("SpeechManager", "deviceName: " + device.getName());
                                                    MqttManager.getMqttManager().operate(device, finalOp.getAction().getOprate());
                                                }
                                            }
                                            // The pause spaces the commands of one group; an
                                            // interruption is only logged and the loop carries on.
                                            try {
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        finalOp.getDevices().size();
                                    }
                                } else if (finalOp.getYkModel() == null && finalOp.getYkModels() != null) {
                                    // Remote group: action 1 powers each remote on through openYK,
                                    // any other action goes through closeYK, again 200 ms apart.
                                    if (finalOp.getYkModels().size() > 0) {
                                        for (YKModel ykModel : finalOp.getYkModels()) {
                                            if (finalOp.getAction().getOprate() == 1) {
                                                openYK(ykModel);
                                            } else {
                                                closeYK(ykModel);
                                            }
                                            try {
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else if (finalOp.getYkModel() == null) {
                                        finalOp.getYkModels().size();
                                    }
                                } else {
                                    // Single targets: an entry may carry both a device and a
                                    // remote, and each is handled on its own; an action code of -1
                                    // is skipped for both.
                                    if (finalOp.getDevices() == null && finalOp.getDevice() != null && finalOp.getAction().getOprate() != -1) {
                                        if ("安防系统".equals(finalOp.getDevice().getName()) || "security".equals(finalOp.getDevice().getType())) {
                                            FamilyManager.getFamilyManager().operateSecurity(finalOp.getAction().getOprate());
                                        } else if (finalOp.getDevice().getType().equals("lock")) {
                                            if (finalOp.getAction().getOprate() == 1) {
                                                chatter.getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        openFinger(finalOp.getDevice());
                                                    }
                                                });
                                            } else {
                                                chatter.chat(new String[]{"指纹门锁只能打开，不能关闭"}, 1);
                                            }
                                        } else {
                                            if (finalOp.getDevice().getType().equals("curtain")) {
                                                if (finalOp.getAction().getName().contains("停")) {
                                                    MqttOperation mqttOperation = MqttManager.getMqttManager().getMqttOperation(finalOp.getDevice());
                                                    mqttOperation.setValue(2);
                                                    MqttManager.getMqttManager().operate(finalOp.getDevice(), mqttOperation);
                                                } else {
                                                    MqttManager.getMqttManager().operate(finalOp.getDevice(), finalOp.getAction().getOprate());
                                                }
                                            } else {
                                                Log.d("SpeechManager", finalOp.getAction().getOprate() == 0 ? "关闭" + "  one_deviceRoomName:  " + finalOp.getDevice().getRoom().getName() + "   one_deviceName:   " + finalOp.getDevice().getName() : "打开" + "  one_deviceRoomName:  " + finalOp.getDevice().getRoom().getName() + "   one_deviceName:   " + finalOp.getDevice().getName());
                                                MqttManager.getMqttManager().operate(finalOp.getDevice(), finalOp.getAction().getOprate());
                                            }
                                        }
                                    }
                                    if (finalOp.getYkModels() == null && finalOp.getYkModel() != null && finalOp.getAction().getOprate() != -1) {
                                        if (finalOp.getAction().getOprate() == 1) {
                                            openYK(finalOp.getYkModel());
                                        } else {
                                            closeYK(finalOp.getYkModel());
                                        }
                                        Log.d("SpeechManager", finalOp.getAction().getOprate() == 0 ? "关闭" + "  one_ykRoomName:  " + finalOp.getYkModel().getRoom().getName() + "   one_ykName:   " + finalOp.getYkModel().getName() : "打开" + "  one_ykRoomName:  " + finalOp.getYkModel().getRoom().getName() + "   one_ykName:   " + finalOp.getYkModel().getName());
                                    }
                                }
                            }
                        });
                    }
                    // After dispatch, one reply is chosen: any single-remote entry whose remote
                    // has type 0 yields the notice that custom appliances are not
                    // voice-controlled, even though its command was already queued; otherwise a
                    // random confirmation.
                    if (list.size() > 0) {
                        boolean TypeErr = false;
                        for (OperateDevice op : list) {
                            if (op.getYkModels() == null && op.getYkModel() != null && op.getYkModel().getType() == 0) {
                                TypeErr = true;
                            }
                        }
                        if (TypeErr) {
                            chatter.chat(new String[]{"语音暂不支持控制自定义电器哦"}, 1);
                        } else {
                            chatter.chat(positiveResponse(), 1);
                        }
                    }
                } else if (s.contains("制冷") || s.contains("除湿") || s.contains("送风") || s.contains("制热") || s.contains("自动") || s.toLowerCase().contains("refrigeration mode") || s.toLowerCase().contains("heating mode") || s.toLowerCase().contains("supply mode") || s.toLowerCase().contains("dehumidification mode") || s.toLowerCase().contains("auto mode")) {
                    String deviceName = "";
                    String directionKey = "";
                    // A new mode command discards any earlier pending question and parked
                    // sentence.
                    airTypeTemp = null;
                    similarDevice = null;
                    operateIr = null;
                    if (s.contains("制冷")) {
                        deviceName = s.substring(0, s.indexOf("制冷"));
                        directionKey = "制冷";
                    } else if (s.contains("除湿")) {
                        deviceName = s.substring(0, s.indexOf("除湿"));
                        directionKey = "除湿";
                    } else if (s.contains("送风")) {
                        deviceName = s.substring(0, s.indexOf("送风"));
                        directionKey = "送风";
                    } else if (s.contains("制热")) {
                        deviceName = s.substring(0, s.indexOf("制热"));
                        directionKey = "制热";
                    } else if (s.contains("自动")) {
                        deviceName = s.substring(0, s.indexOf("自动"));
                        directionKey = "自动";
                    } else if (s.toLowerCase().contains("refrigeration mode")) {
                        // English names are cut one character earlier to drop the space before the
                        // phrase, so "bedroom ac heating mode" gives "bedroom ac".
                        deviceName = s.substring(0, s.toLowerCase().indexOf("refrigeration mode") - 1);
                        directionKey = "制冷";
                    } else if (s.toLowerCase().contains("heating mode")) {
                        deviceName = s.substring(0, s.toLowerCase().indexOf("heating mode") - 1);
                        directionKey = "制热";
                    } else if (s.toLowerCase().contains("supply mode")) {
                        deviceName = s.substring(0, s.toLowerCase().indexOf("supply mode") - 1);
                        directionKey = "送风";
                    } else if (s.toLowerCase().contains("dehumidification mode")) {
                        deviceName = s.substring(0, s.toLowerCase().indexOf("dehumidification mode") - 1);
                        directionKey = "除湿";
                    } else if (s.toLowerCase().contains("auto mode")) {
                        deviceName = s.substring(0, s.toLowerCase().indexOf("auto mode") - 1);
                        directionKey = "自动";
                    }
                    deviceName = deviceName.replaceAll("[。，]", "");
                    // Exact-name attempt first; only when no remote matches is the sentence parked
                    // in airTypeTemp and a likely-name search asked to confirm.
                    if (!switchAirType(deviceName, directionKey, s, true)) {
                        airTypeTemp = s;
                        chatter.chat(new String[]{s}, 0);
                        switchAirTypeByPerhapsName(deviceName, directionKey);
                    }
                } else if (s.contains("扫风")) {
                    // Sweep command. This branch comes after the mode branch, so a sentence naming
                    // a mode never reaches it.
                    similarDevice = null;
                    operateIr = null;
                    String deviceName = "";
                    String directionKey = "扫风";
                    if (s.contains("上下扫风") || s.contains("左右扫风")) {
                        // Cuts off the two-character direction before "扫风": "客厅空调上下扫风" gives
                        // "客厅空调" with key "上下扫风".
                        deviceName = s.substring(0, s.indexOf("扫风") - 2).replaceAll("[。，]", "");
                        if (s.contains("上下扫风")) {
                            directionKey = "上下扫风";
                        } else {
                            directionKey = "左右扫风";
                        }
                    } else if (s.contains("扫风")) {
                        deviceName = s.substring(0, s.indexOf("扫风"));
                        directionKey = "扫风";
                    }
                    // A bare "扫风" makes windAir ask for a direction and park the remote; a
                    // directed one is sent at once.
                    if (!windAir(deviceName, directionKey, s)) {
                        chatter.chat(new String[]{s}, 0);
                        windAirByPerhapsName(deviceName, directionKey);
                    }
                } else if (!"".equals(contains(s))) {
                    similarDevice = null;
                    operateIr = null;
                    // Temperature command, reached only when no mode or sweep word appeared.
                    // contains gives "index_number", and the index ends the device name: "空调26度"
                    // gives "2_26", name "空调", temperature "26".
                    String deviceName = s.substring(0, Integer.parseInt(contains(s).split("_")[0])).replaceAll("[。，]", "").trim();
                    if (!ThermostatAir(deviceName, contains(s).split("_")[1], s, true)) {
                        chatter.chat(new String[]{s}, 0);
                        ThermostatAirByPerhapsName(deviceName, contains(s).split("_")[1]);
                    }
                } else if (s.contains("情景")) {
                    similarDevice = null;
                    operateIr = null;
                    // The scene name is everything after "情景", so "打开情景回家" looks up "回家"; every
                    // part of the scene is then executed over MQTT.
                    String sceneName = s.substring(s.indexOf("情景") + 2).replaceAll("[，。]", "");
                    SceneModel scene = SceneManager.getSceneManager().getSceneBySimilarName(sceneName);
                    if (scene != null) {
                        chatter.chat(new String[]{"情景" + scene.getName()}, 0);
                        for (BaseSceneModel baseSceneModel : scene.getListBase()) {
                            MqttManager.getMqttManager().executeScene(baseSceneModel.getUuid(), baseSceneModel.getId());
                        }
                        chatter.chat(positiveResponse(), 1);
                    } else {
                        chatter.chat(new String[]{s}, 0);
                        chatter.chat(cantFindSceneResponse(), 1);
                    }
                } else if (SceneManager.getSceneManager().getSceneBySimilarName(s) != null) {
                    // Without the keyword, a sentence that matches a scene name as a whole also
                    // runs that scene.
                    SceneModel scene = SceneManager.getSceneManager().getSceneBySimilarName(s);
                    chatter.chat(new String[]{scene.getName()}, 0);
                    for (BaseSceneModel baseSceneModel : scene.getListBase()) {
                        MqttManager.getMqttManager().executeScene(baseSceneModel.getUuid(), baseSceneModel.getId());
                    }
                    similarDevice = null;
                    operateIr = null;
                    chatter.chat(positiveResponse(), 1);
                } else if (s.contains("房间")) {
                    // Navigation words open a management screen. The tests run in order, so a
                    // sentence containing "房间" opens rooms even if it also names a device, and
                    // "遥控中心" is tested before "遥控器".
                    chatter.chat(new String[]{s}, 0);
                    similarDevice = null;
                    operateIr = null;
                    Intent intent = new Intent(chatter.getActivity(), RoomManageActivity.class);
                    chatter.chat(positiveResponse(), 1);
                    chatter.getActivity().startActivity(intent);
                } else if (s.contains("家庭")) {
                    chatter.chat(new String[]{s}, 0);
                    similarDevice = null;
                    operateIr = null;
                    Intent intent = new Intent(chatter.getActivity(), FamilyManageActivity.class);
                    chatter.chat(positiveResponse(), 1);
                    chatter.getActivity().startActivity(intent);
                } else if (s.contains("设备")) {
                    chatter.chat(new String[]{s}, 0);
                    similarDevice = null;
                    operateIr = null;
                    Intent intent = new Intent(chatter.getActivity(), EquipmentManageActivity.class);
                    chatter.chat(positiveResponse(), 1);
                    chatter.getActivity().startActivity(intent);
                } else if (s.contains("网关")) {
                    chatter.chat(new String[]{s}, 0);
                    similarDevice = null;
                    operateIr = null;
                    Intent intent = new Intent(chatter.getActivity(), GatewayManageActivity.class);
                    chatter.chat(positiveResponse(), 1);
                    chatter.getActivity().startActivity(intent);
                } else if (s.contains("摄像头")) {
                    chatter.chat(new String[]{s}, 0);
                    similarDevice = null;
                    operateIr = null;
                    Intent intent = new Intent(chatter.getActivity(), CameraManageActivity.class);
                    chatter.chat(positiveResponse(), 1);
                    chatter.getActivity().startActivity(intent);
                } else if (s.contains("遥控中心")) {
                    chatter.chat(new String[]{s}, 0);
                    similarDevice = null;
                    operateIr = null;
                    Intent intent = new Intent(chatter.getActivity(), YKCenterManagerActivity.class);
                    chatter.chat(positiveResponse(), 1);
                    chatter.getActivity().startActivity(intent);
                } else if (s.contains("遥控器")) {
                    chatter.chat(new String[]{s}, 0);
                    similarDevice = null;
                    operateIr = null;
                    Intent intent = new Intent(chatter.getActivity(), IRManageActivity.class);
                    chatter.chat(positiveResponse(), 1);
                    chatter.getActivity().startActivity(intent);
                } else if (s.contains("再见") || s.contains("拜拜") || s.toLowerCase().contains("bye")) {
                    chatter.chat(new String[]{s}, 0);
                    similarDevice = null;
                    operateIr = null;
                    chatter.chat(byeResponse(), 1);
                    // The activity finishes 1500 ms after the goodbye reply, through the handler's
                    // Looper.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatter.getActivity().finish();
                        }
                    }, 1500);
                } else if ("中断连接".equals(s)) {
                    chatter.chat(new String[]{s}, 0);
                    similarDevice = null;
                    operateIr = null;
                    chatter.chat(positiveResponse(), 1);
                    // Only the exact phrase "中断连接" reaches here; the confirmation is posted before
                    // the MQTT connection is dropped.
                    MqttManager.getMqttManager().disconnect();
                } else if (s.contains("你好") || s.contains("您好") || s.contains("hello") || s.contains("哈喽")) {
                    // The greeting and "我是" branches leave any pending question in place, unlike
                    // most other branches.
                    chatter.chat(new String[]{s}, 0);
                    hello();
                } else if (s.contains("你是")) {
                    chatter.chat(new String[]{s}, 0);
                    similarDevice = null;
                    operateIr = null;
                    chatter.chat(descripResponse(), 1);
                } else if (s.contains("我是")) {
                    chatter.chat(new String[]{s}, 0);
                    chatter.chat(new String[]{"很高兴认识你。"}, 1);
                } else if (s.contains("谢谢")) {
                    chatter.chat(new String[]{s}, 0);
                    similarDevice = null;
                    operateIr = null;
                    chatter.chat(welcomeResponse(), 1);
                } else {
                    chatter.chat(new String[]{s}, 0);
                    chatter.chat(negativeResponse(), 1);
                }
            } catch (Exception e) {
                // Any failure while handling is only logged; the user gets no reply for it.
                e.printStackTrace();
            } finally {
                // Runs whether handling succeeded or threw, so toggleChatLong is re-enabled after
                // every final result.
                chatter.toggleChatLong(true);
            }
        }
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {
    }

    @Override
    public void onError(SpeechError speechError) {
        // Mirrors the reset at the end of onResult: the error's plain description is shown as a
        // reply and the controls return to ready. Pending confirmation state is kept.
        isSpeaking = false;
        chatter.chat(new String[]{speechError.getPlainDescription(false)}, 1);
        chatter.toggleChatButton(true);
        chatter.instruct(chatter.getActivity().getString(R.string.btn_speak_ready));
        chatter.toggleChatLong(true);
    }

    /**
     * For a Chinese configuration language, nextInt(6) yields 0 to 5, one greeting per case; any
     * other language gets "Hello".
     */
    private String[] helloResponse() {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            switch (new Random().nextInt(6)) {
                case 0:
                    return new String[]{"你好呀。"};
                case 1:
                    return new String[]{"嗨！"};
                case 2:
                    return new String[]{"请问有什么可以帮到您？"};
                case 3:
                    return new String[]{"很高兴见到你。"};
                case 4:
                    return new String[]{"您好。"};
                case 5:
                    return new String[]{"请说。"};
                default:
                    return new String[]{"你好呀。"};
            }
        } else {
            return new String[]{"Hello"};
        }
    }

    /**
     * Asked by windAir after a bare "扫风"; the answer is handled by onResult's "上下" and "左右"
     * branches.
     */
    private String[] askAirSweep() {
        switch (new Random().nextInt(3)) {
            case 0:
                return new String[]{"上下还是左右，哪种姿势？"};
            case 1:
                return new String[]{"请问是上下扫风还是左右扫风？"};
            case 2:
                return new String[]{"上下还是左右？难到我了。"};
            default:
                return new String[]{"上下还是左右，哪种姿势？"};
        }
    }

    /**
     * Random Chinese farewell, or "Bye" for any other language.
     */
    private String[] byeResponse() {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            switch (new Random().nextInt(5)) {
                case 0:
                    return new String[]{"再见。"};
                case 1:
                    return new String[]{"拜拜！"};
                case 2:
                    return new String[]{"等你回来。"};
                case 3:
                    return new String[]{"一会见。"};
                case 4:
                    return new String[]{"期待下次与您相遇。"};
                default:
                    return new String[]{"再见。"};
            }
        } else {
            return new String[]{"Bye"};
        }
    }

    /**
     * Confirmation after a successful command: 12 Chinese or 4 English variants picked at random.
     */
    private String[] positiveResponse() {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            switch (new Random().nextInt(12)) {
                case 0:
                    return new String[]{"好的。"};
                case 1:
                    return new String[]{"没问题。"};
                case 2:
                    return new String[]{"如你所愿。"};
                case 3:
                    return new String[]{"简单。"};
                case 4:
                    return new String[]{"嗯！"};
                case 5:
                    return new String[]{"OK。"};
                case 6:
                    return new String[]{"这难不倒我。"};
                case 7:
                    return new String[]{"可以。"};
                case 8:
                    return new String[]{"这太简单了。"};
                case 9:
                    return new String[]{"明白。"};
                case 10:
                    return new String[]{"搞定。"};
                case 11:
                    return new String[]{"小意思。"};
                default:
                    return new String[]{"好的。"};
            }
        } else {
            switch (new Random().nextInt(4)) {
                case 0:
                    return new String[]{"OK"};
                case 1:
                    return new String[]{"No problem"};
                case 2:
                    return new String[]{"As you wish"};
                case 3:
                    return new String[]{"That's it"};
                default:
                    return new String[]{"OK"};
            }
        }
    }

    /**
     * Reply for unrecognised or unusable input: 12 Chinese or 4 English variants.
     */
    private String[] negativeResponse() {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            switch (new Random().nextInt(12)) {
                case 0:
                    return new String[]{"对不起，我不知道您在说什么。"};
                case 1:
                    return new String[]{"我好像不明白。"};
                case 2:
                    return new String[]{"不好意思能说得简单一些吗？"};
                case 3:
                    return new String[]{"我有些懵逼了。"};
                case 4:
                    return new String[]{"我没听明白。"};
                case 5:
                    return new String[]{"汉语的意思真是太难懂了。"};
                case 6:
                    return new String[]{"我不是很懂。"};
                case 7:
                    return new String[]{"能换一种说法吗？"};
                case 8:
                    return new String[]{"我在努力听懂您的意思。"};
                case 9:
                    return new String[]{"我不太懂您的意思。"};
                case 10:
                    return new String[]{"让我揣摩揣摩您的意思。"};
                case 11:
                    return new String[]{"抱歉，能再说一次吗？"};
                default:
                    return new String[]{"对不起，我不知道您在说什么。"};
            }
        } else {
            switch (new Random().nextInt(4)) {
                case 0:
                    return new String[]{"Sorry, I don't know what you are saying"};
                case 1:
                    return new String[]{"I don't understand you"};
                case 2:
                    return new String[]{"Pardon?"};
                case 3:
                    return new String[]{"I'm a little confused"};
                default:
                    return new String[]{"Sorry, I don't know what you are saying"};
            }
        }
    }

    /**
     * Acknowledgement when the user rejects a suggested likely match.
     */
    private String[] getItResponse() {
        return new String[]{"好吧"};
    }

    private String[] descripResponse() {
        return new String[]{"我是小智语音助手，我能帮助您随心所欲的控制家里的智能设备。"};
    }

    /**
     * Reply to thanks; Chinese only.
     */
    private String[] welcomeResponse() {
        switch (new Random().nextInt(3)) {
            case 0:
                return new String[]{"不客气。"};
            case 1:
                return new String[]{"您太客气了。"};
            case 2:
                return new String[]{"说得我不好意思了，请问还有什么可以帮到您。"};
            default:
                return new String[]{"不客气。"};
        }
    }

    /**
     * The Chinese text also tells the user to add the device to a room; the English one only names
     * it.
     */
    private String[] cantFindResponse(String deviceName) {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"我找不到" + deviceName + "，请把它添加到房间中"};
        } else {
            return new String[]{"I can't find " + deviceName};
        }
    }

    /**
     * Asks whether the likely match was meant. deviceSimilarName is what was heard, deviceName the
     * real name; only case 7 mentions both. Chinese only.
     */
    private String[] findSimilarNameInRoom(String roomName, String deviceSimilarName, String deviceName) {
        switch (new Random().nextInt(8)) {
            case 0:
                return new String[]{"我在" + roomName + "里找到了" + deviceName + "，请问您说的是它吗？"};
            case 1:
                return new String[]{"您说的是" + roomName + "里的" + deviceName + "吗？"};
            case 2:
                return new String[]{"不知道您说的是不是" + deviceName + "？"};
            case 3:
                return new String[]{"是" + deviceName + "吗？它在" + roomName + "里。"};
            case 4:
                return new String[]{"您应该指的是" + deviceName + "，它在" + roomName + "里。"};
            case 5:
                return new String[]{"您是说" + deviceName + "吗？"};
            case 6:
                return new String[]{"也许您说的是" + roomName + "里的" + deviceName + "。"};
            case 7:
                return new String[]{"没有找到" + deviceSimilarName + "，您是说" + deviceName + "吗？"};
            default:
                return new String[]{"我在" + roomName + "里找到了" + deviceName + "，请问您说的是它吗？"};
        }
    }

    /**
     * Reply when no scene matches the name after "情景".
     */
    private String[] cantFindSceneResponse() {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"我没有找到这个情景，您确定说对名字了吗？"};
        } else {
            return new String[]{"I can't find the scene"};
        }
    }

    private String[] noSupportResponse(String s) {
        return new String[]{"对不起，" + s + "，不支持这个命令"};
    }

    private String[] exceptionResponse() {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"对不起，发生了一个小错误"};
        } else {
            return new String[]{"Sorry, some error happened"};
        }
    }

    /**
     * Reply for result code 0 in answerAfterOperateDev.
     */
    private String[] mqttExceptionResponse() {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"网络重新连接中，请再说一次。"};
        } else {
            return new String[]{"Reconnecting to the network, could i beg your pardon?"};
        }
    }

    private String[] ykOfflineResponse() {
        return new String[]{"遥控中心已经离线"};
    }

    /**
     * Reply for result code 5.
     */
    private String[] devOfflineResponse() {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"设备已离线，可能无法正常控制"};
        } else {
            return new String[]{"The device is offline"};
        }
    }

    /**
     * Reply for result code 6; s is the device name shown to the user.
     */
    private String[] gatewayOfflineResponse(String s) {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{s + "的网关已经离线，可能无法正常控制"};
        } else {
            return new String[]{"The gateway of " + s + " is offline"};
        }
    }

    /**
     * Reply for result code 8; the English text omits the name.
     */
    private String[] ykOfflineResponse(String s) {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{s + "的遥控中心已经离线"};
        } else {
            return new String[]{"Device is offline"};
        }

    }

    /**
     * Maps an OperateResult code to a reply: 1 success, 0 reconnecting, -1 error, 2 or 3 already
     * on or off, 4 lock cannot close, 5 device offline, 6 gateway offline, 7 cannot close, 8
     * remote hub offline, 9 or 10 sound already off or on, 11 gateway too old, 12 cannot operate.
     * Any other code posts nothing.
     */
    private void answerAfterOperateDev(int code, String deviceName) {
        if (code == 1)
            chatter.chat(positiveResponse(), 1);
        else if (code == 5)
            chatter.chat(devOfflineResponse(), 1);
        else if (code == 6)
            chatter.chat(gatewayOfflineResponse(deviceName), 1);
        else if (code == -1)
            chatter.chat(exceptionResponse(), 1);
        else if (code == 0)
            chatter.chat(mqttExceptionResponse(), 1);
        else if (code == 3)
            chatter.chat(closedAnswer(deviceName), 1);
        else if (code == 2)
            chatter.chat(openedAnswer(deviceName), 1);
        else if (code == 7)
            chatter.chat(cantClsoeAnswer(deviceName), 1);
        else if (code == 4)
            chatter.chat(cantCloseDoorAnswer(), 1);
        else if (code == 8)
            chatter.chat(ykOfflineResponse(deviceName), 1);
        else if (code == 9)
            chatter.chat(new String[]{deviceName + "的声音已经关闭了"}, 1);
        else if (code == 10)
            chatter.chat(new String[]{deviceName + "的声音已经打开了"}, 1);
        else if (code == 11)
            chatter.chat(gatewayTooLowAnswer(), 1);
        else if (code == 12)
            chatter.chat(cantOperateKey4(), 0);
    }


    /**
     * Reply for code 3; deviceName is inserted as given.
     */
    private String[] closedAnswer(String deviceName) {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{deviceName + "已经是关着的了"};
        } else {
            return new String[]{deviceName + " is already closed"};
        }
    }

    private String[] openedAnswer(String deviceName) {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{deviceName + "已经是开着的了"};
        } else {
            return new String[]{deviceName + " is already opened"};
        }
    }

    /**
     * Reply for code 7.
     */
    private String[] cantClsoeAnswer(String deviceName) {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"为了您的安全，" + deviceName + "这类设备不能关闭"};
        } else {
            return new String[]{"For your security, I can't close " + deviceName};
        }
    }

    private String[] cantCloseDoorAnswer() {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"门锁只能打开，不能关闭"};
        } else {
            return new String[]{"I can only open door lock"};
        }
    }

    private String[] gatewayTooLowAnswer() {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"设备的网关版本太低了，请先升级网关"};
        } else {
            return new String[]{"Please update gateway first"};
        }
    }

    /**
     * Reply for code 12, which answerAfterOperateDev posts on side 0.
     */
    private String[] cantOperateKey4() {
        Configuration config = chatter.getActivity().getResources().getConfiguration();
        if (config.locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return new String[]{"不能开关随意贴设备"};
        } else {
            return new String[]{"I can't operate this device"};
        }
    }

    /**
     * nextInt(2) yields only 0 or 1, one wording each.
     */
    private String[] cantFindDevInRoomResponse(String roomName, String deviceName) {
        switch (new Random().nextInt(2)) {
            case 0:
                return new String[]{"我在" + roomName + "里没有找到" + deviceName};
            case 1:
                return new String[]{roomName + "里没有" + deviceName};
            default:
                return new String[]{"我没有在" + roomName + "里找到" + deviceName};
        }
    }

    private boolean operateVoice(String deviceSimilarName, int operate, String s) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            List<DeviceModel> devices = room.findDevBySimilarName(deviceSimilarName);
            if (!devices.isEmpty()) {
                String rightS = s.replace(deviceSimilarName, devices.get(0).getName());
                chatter.chat(new String[]{rightS}, 0);
                OperateResult operateResult = MqttManager.getMqttManager().operate(devices.get(0), operate);
                answerAfterOperateDev(operateResult.getCode(), devices.get(0).getName());
                return true;
            }
        }
        return false;
    }

    /**
     * Runs a confirmed on/off. The security system is matched by name first; otherwise rooms are
     * scanned in order and the first room with a similar-name device wins, its devices before its
     * remotes. Returns false, without any reply, when nothing matched.
     */
    private boolean operateDevOrYk(String deviceSimilarName, int operate, String s) {
        OperateResult operateResult;
        // deviceSimilarName must be non-null here because of toLowerCase; onResult calls this only
        // when similarDevice is set.
        if ("安防系统".equals(deviceSimilarName) || "security".equals(deviceSimilarName.toLowerCase())) {
            chatter.chat(new String[]{s}, 0);
            if (FamilyManager.getFamilyManager().getCurrentFamily() == null) {
                chatter.chat(noFamilySecurityResponse(), 1);
            } else {
                // The two returned values are compared: {2,2} while opening reports already open,
                // {2,0} while closing reports already closed, a first value of 0 reports no
                // security devices, anything else confirms.
                int[] result = FamilyManager.getFamilyManager().operateSecurity(operate);
                if (result[0] == result[1] && result[0] != 0 && operate == 1)
                    chatter.chat(new String[]{chatter.getActivity().getString(R.string.security_already_open)}, 1);
                else if (result[1] == 0 && result[0] != 0 && operate == 0)
                    chatter.chat(new String[]{chatter.getActivity().getString(R.string.security_already_close)}, 1);
                else if (result[0] == 0)
                    chatter.chat(noFamilySecurityResponse(), 1);
                else
                    chatter.chat(positiveResponse(), 1);
            }
            return true;
        }
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            List<DeviceModel> devices = room.findDevBySimilarName(deviceSimilarName);
            if (!devices.isEmpty()) {
                if (devices.get(0).getType().equals("lock")) {
                    chatter.chat(new String[]{s}, 0);
                    openFinger(devices.get(0));
                } else {
                    // The echo swaps the heard name for the real one, so "打开客厅灯" matched to "客厅台灯"
                    // is shown as "打开客厅台灯".
                    String rightS = s.replace(deviceSimilarName, devices.get(0).getName());
                    chatter.chat(new String[]{rightS}, 0);
                    operateResult = MqttManager.getMqttManager().operate(devices.get(0), operate);
                    answerAfterOperateDev(operateResult.getCode(), devices.get(0).getName());
                }
                return true;
            }
            List<YKModel> ykModels = room.findYKBySimilarName(deviceSimilarName);
            if (!ykModels.isEmpty()) {
                String rightS = s.replace(deviceSimilarName, ykModels.get(0).getName());
                chatter.chat(new String[]{rightS}, 0);
                OperateResult result;
                if (operate == 1) {
                    result = openYK(ykModels.get(0));
                } else {
                    result = closeYK(ykModels.get(0));
                }
                // A null result from YKOperator is answered with advice to re-add the device with
                // a model that matches the remote hub.
                if (result == null) {
                    chatter.chat(new String[]{"该设备不支持此命令，建议您删除此设备并重新更换该设备型号，保证设备与遥控中心匹配"}, 1);
                } else {
                    answerAfterOperateDev(result.getCode(), ykModels.get(0).getName());
                }
                return true;
            }
        }
        return false;
    }

    private String[] noFamilySecurityResponse() {
        return new String[]{"您还没有安防设备哦。"};
    }

    private boolean operateDevOrYk(String deviceSimilarName, int operate, String s, RoomModel room) {
        List<DeviceModel> devices = room.findDevBySimilarName(deviceSimilarName);
        if (!devices.isEmpty()) {
            if (devices.get(0).getType().equals("lock")) {
                chatter.chat(new String[]{s}, 0);
                openFinger(devices.get(0));
            } else {
                String rightS = s.replace(deviceSimilarName, devices.get(0).getName());
                chatter.chat(new String[]{rightS}, 0);
                OperateResult operateResult = MqttManager.getMqttManager().operate(devices.get(0), operate);
                answerAfterOperateDev(operateResult.getCode(), room.getName() + devices.get(0).getName());
            }
            return true;
        }
        List<YKModel> ykModels = room.findYKBySimilarName(deviceSimilarName);
        if (!ykModels.isEmpty()) {
            String rightS = s.replace(deviceSimilarName, ykModels.get(0).getName());
            chatter.chat(new String[]{rightS}, 0);
            OperateResult result;

            if (operate == 1) {
                result = openYK(ykModels.get(0));
            } else {
                result = closeYK(ykModels.get(0));
            }
            if (result == null) {
                chatter.chat(new String[]{"该设备不支持此命令，建议您删除此设备并重新更换该设备型号，保证设备与遥控中心匹配"}, 1);
            } else {
                answerAfterOperateDev(result.getCode(), room.getName() + ykModels.get(0).getName());
            }
            return true;
        }
        chatter.chat(new String[]{s}, 0);
        chatter.chat(cantFindDevInRoomResponse(room.getName(), deviceSimilarName), 1);
        return false;
    }

    /**
     * 找到名称可能相符的设备或遥控器时返回 true
     */
    private boolean operateDevOrYkByPerhapsName(String deviceSimilarName, int operate, String s) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            List<DeviceModel> devices = room.findDevByPerhapsName(deviceSimilarName);
            if (!devices.isEmpty()) {
                if (devices.get(0).getType().equals("lock")) {
                    chatter.chat(new String[]{s}, 0);
                    openFinger(devices.get(0));
                } else {
                    chatter.chat(new String[]{s}, 0);
                    chatter.chat(findSimilarNameInRoom(room.getName(), deviceSimilarName, devices.get(0).getName()), 1);
                    // Parks the real name and action so that a later yes in onResult runs
                    // operateDevOrYk on it; a lock skips the question and goes straight to the
                    // password flow.
                    similarDevice = devices.get(0).getName();
                    this.operate = operate;
                }
                return true;
            }
            List<YKModel> ykModels = room.findYKByPerhapsName(deviceSimilarName);
            if (!ykModels.isEmpty()) {
                chatter.chat(new String[]{s}, 0);
                chatter.chat(findSimilarNameInRoom(room.getName(), deviceSimilarName, ykModels.get(0).getName()), 1);
                similarDevice = ykModels.get(0).getName();
                this.operate = operate;
                return true;
            }
        }
        return false;
    }

    /**
     * Only a device found by exact name through findDev and typed "curtain" is stopped, by sending
     * the "touch" and "touch_1" operations both with value 0; returns false when no room has such
     * a curtain.
     */
    private boolean stopDev(String deviceName, String s) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            DeviceModel device = room.findDev(deviceName);
            if (device != null && device.getType().equals("curtain")) {
                String rightS = s.replace(deviceName, device.getName());
                chatter.chat(new String[]{rightS}, 0);
                MqttOperation mqttOperationStop = new MqttOperation("touch", 0);
                MqttOperation mqttOperationStop_1 = new MqttOperation("touch_1", 0);
                OperateResult operateResult = MqttManager.getMqttManager().operate(device, mqttOperationStop, mqttOperationStop_1);
                answerAfterOperateDev(operateResult.getCode(), device.getName());
                return true;
            }
        }
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            DeviceModel curtain = room.findDev(deviceName);
            if (curtain != null && curtain.getType().equals("curtain")) {
                List<DeviceModel> devices = room.findDevBySimilarName(deviceName);
                if (!devices.isEmpty()) {
                    String rightS = s.replace(deviceName, devices.get(0).getName());
                    chatter.chat(new String[]{rightS}, 0);
                    MqttOperation mqttOperationStop = new MqttOperation("touch", 0);
                    MqttOperation mqttOperationStop_1 = new MqttOperation("touch_1", 0);
                    OperateResult operateResult = MqttManager.getMqttManager().operate(curtain, mqttOperationStop, mqttOperationStop_1);
                    answerAfterOperateDev(operateResult.getCode(), devices.get(0).getName());
                    return true;
                }
            }
        }
        return false;
    }

    private boolean stopDev(String deviceName, String s, RoomModel room) {
        DeviceModel device = room.findDev(deviceName);
        if (device != null && device.getType().equals("curtain")) {
            String rightS = s.replace(deviceName, device.getName());
            chatter.chat(new String[]{rightS}, 0);
            MqttOperation mqttOperationStop = new MqttOperation("touch", 0);
            MqttOperation mqttOperationStop_1 = new MqttOperation("touch_1", 0);
            OperateResult operateResult = MqttManager.getMqttManager().operate(device, mqttOperationStop, mqttOperationStop_1);
            answerAfterOperateDev(operateResult.getCode(), room.getName() + device.getName());
            return true;
        }
        DeviceModel curtain = room.findDev(deviceName);
        if (curtain != null && curtain.getType().equals("curtain")) {
            List<DeviceModel> devices = room.findDevBySimilarName(deviceName);
            if (!devices.isEmpty()) {
                String rightS = s.replace(deviceName, devices.get(0).getName());
                chatter.chat(new String[]{rightS}, 0);
                MqttOperation mqttOperationStop = new MqttOperation("touch", 0);
                MqttOperation mqttOperationStop_1 = new MqttOperation("touch_1", 0);
                OperateResult operateResult = MqttManager.getMqttManager().operate(curtain, mqttOperationStop, mqttOperationStop_1);
                answerAfterOperateDev(operateResult.getCode(), room.getName() + devices.get(0).getName());
                return true;
            }
        }
        chatter.chat(new String[]{s}, 0);
        chatter.chat(cantFindDevInRoomResponse(room.getName(), deviceName), 1);
        return false;
    }

    /**
     * 在所有房间中查找名称可能相符的窗帘，找到后询问用户确认
     */
    private boolean stopSimilarDev(String deviceName, String s) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            DeviceModel device = room.findDev(deviceName);
            if (device != null && device.getType().equals("curtain")) {
                List<DeviceModel> devices = room.findDevByPerhapsName(deviceName);
                if (!devices.isEmpty()) {
                    chatter.chat(new String[]{s}, 0);
                    chatter.chat(findSimilarNameInRoom(room.getName(), deviceName, devices.get(0).getName()), 1);
                    similarDevice = devices.get(0).getName();
                    // Action 2 routes the later yes in onResult to stopDev.
                    operate = 2;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows dialogs and inflates views, so it must run on the UI thread; the pooled path posts it
     * there. A getPass() equal to the string "true" leads to a password prompt; any other value
     * sends the user to the equipment screen with the lock's MAC as "deviceMac".
     */
    public void openFinger(final DeviceModel device) {
        if ("lock".equals(device.getType())) {
            if ("true".equals(device.getPass())) {
                String message = "输入" + device.getName() + "的开锁密码";
                String[] s = {message};
                chatter.chat(s, 1);
                View contentView = LayoutInflater.from(chatter.getActivity()).inflate(R.layout.layout_finger_pass, null);
                final EditText editText = (EditText) contentView.findViewById(R.id.etFingerPw);
                editText.setHint("输入" + device.getName() + "的开锁密码");
                new MAlertDialog.Builder(chatter.getActivity())
                        .setTitle(R.string.finger_pw)
                        .setContentView(contentView)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Blank input only shows a toast and is not dismissed here; a
                                // non-blank trimmed password is checked in the background by
                                // checkDoorPass.
                                if (!"".equals(editText.getText().toString().trim())) {
                                    dialog.dismiss();
                                    new checkDoorPass(device.getMac(), editText.getText().toString().trim(), device).execute();
                                } else {
                                    Toast.makeText(chatter.getActivity(), chatter.getActivity().getString(R.string.finger_pw_et), Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
            } else {
                String message = chatter.getActivity().getString(R.string.finger_no_pw);
                String[] s = {message};
                chatter.chat(s, 1);
                new MAlertDialog.Builder(chatter.getActivity())
                        .setTitle(R.string.remind_msg)
                        .setMessage(R.string.finger_no_pw)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(chatter.getActivity(), EquipmentManageActivity.class);
                                intent.putExtra("deviceMac", device.getMac());
                                chatter.getActivity().startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
            }
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs the network check off the main thread and onPostExecute
     * handles the reply on it, so chat and operate calls happen on the main thread.
     */
    private class checkDoorPass extends AsyncTask {
        private String mac;
        private String pass;
        private DeviceModel deviceModel;

        public checkDoorPass(String mac, String pass, DeviceModel deviceModel) {
            this.mac = mac;
            this.pass = pass;
            this.deviceModel = deviceModel;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().checkDoorPass(mac, pass);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The activity may be gone by the time the check returns; then the reply is dropped
            // without any message.
            if (chatter.getActivity() != null) {
                String json = o.toString();
                // The literal "SERVER_EXCEPTION" is answered with the no-internet message; any
                // other reply is parsed as JSON.
                if (json.equals("SERVER_EXCEPTION")) {
                    String message = chatter.getActivity().getString(R.string.no_internet);
                    String[] s = {message};
                    chatter.chat(s, 1);
                } else {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(json);
                        boolean success = jo.getBoolean("success");
                        // On success the lock is sent action 2 and the code reported like any
                        // other operation; otherwise the server's "info" text is shown.
                        if (success) {
                            OperateResult operateResult = MqttManager.getMqttManager().operate(deviceModel, 2);
                            int code = operateResult.getCode();
                            answerAfterOperateDev(operateResult.getCode(), deviceModel.getName());
                        } else {
                            String message = jo.getString("info");
                            String[] s = {message};
                            chatter.chat(s, 1);
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a failing operation falls back to the generic
                        // exception message.
                        e.printStackTrace();
                        String message = chatter.getActivity().getString(R.string.exception);
                        String[] s = {message};
                        chatter.chat(s, 1);
                    }
                }
            }
        }
    }

    /**
     * Returns true once any remote matches deviceName by similar name, even when the command was
     * refused; false means none matched. A temperature after the mode word sets mode and
     * temperature together, a parked airTypeTemp sentence is re-parsed once, and otherwise only
     * the mode is switched.
     */
    private boolean switchAirType(String deviceName, String directionKey, String s, boolean deviceIsRight) {

        // The text after the two-character mode word must hold a two-digit number: in "空调制冷26度"
        // the part after "制冷" is "26度", so contains finds "26".
        if (s.length() > 2 && s.indexOf(directionKey) + 2 < s.length() && !"".equals(contains(s.substring(s.indexOf(directionKey) + 2, s.length())))) {
            for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
                List<YKModel> ykModels = room.findYKBySimilarName(deviceName);
                if (!ykModels.isEmpty()) {
                    // The temperature comes from contains on the whole sentence, so with several
                    // two-digit numbers the smallest value wins.
                    int spokenTemp = Integer.parseInt(contains(s).split("_")[1]);
                    // Only cooling and heating carry a temperature; outside 16 to 30 nothing is
                    // sent, but true is returned so onResult starts no likely-name search.
                    if (("制冷".equals(directionKey) || "制热".equals(directionKey)) && (spokenTemp > 30 || spokenTemp < 16)) {
                        chatter.chat(new String[]{s.replace(deviceName, ykModels.get(0).getName())}, 0);
                        chatter.chat(new String[]{"温度调节范围是16摄氏度到30摄氏度"}, 1);
                        return true;
                    }
                    OperateResult result = ThermostatWithType(ykModels.get(0), directionKey, contains(s).split("_")[1]);
                    chatter.chat(new String[]{s.replace(deviceName, ykModels.get(0).getName())}, 0);
                    if (result == null) {
                        chatter.chat(new String[]{s.replace(deviceName, ykModels.get(0).getName())}, 0);
                        chatter.chat(new String[]{"该设备不支持此命令，建议您删除此设备并重新更换该设备型号，保证设备与遥控中心匹配"}, 1);
                        // An unsupported result still counts as a match, so the search ends here.
                        return true;
                    }
                    answerAfterOperateDev(result.getCode(), ykModels.get(0).getName());
                    return true;
                }
            }
            return false;
        } else if (airTypeTemp != null) {
            // The parked sentence is cleared before the recursive call, so the recursion runs at
            // most once; the confirmed name replaces the heard one.
            String t = airTypeTemp;
            airTypeTemp = null;
            return switchAirType(deviceName, directionKey, t, false);
        }

        // Mode only: switchType sends the mode and records it in YKManager, so a later bare
        // temperature reuses it.
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            List<YKModel> ykModels = room.findYKBySimilarName(deviceName);
            if (!ykModels.isEmpty()) {
                chatter.chat(new String[]{s.replace(deviceName, ykModels.get(0).getName())}, 0);
                OperateResult result = switchType(ykModels.get(0), directionKey);
                if (result == null) {
                    chatter.chat(new String[]{"该设备不支持此命令，建议您删除此设备并重新更换该设备型号，保证设备与遥控中心匹配"}, 1);
                } else {
                    answerAfterOperateDev(result.getCode(), ykModels.get(0).getName());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * On a likely match asks for confirmation and parks the remote name with the mode word;
     * otherwise reports the device as not found. The caller has already echoed the sentence.
     */
    private void switchAirTypeByPerhapsName(String deviceName, String directionKey) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            List<YKModel> ykModels = room.findYKByPerhapsName(deviceName);
            if (!ykModels.isEmpty()) {
                chatter.chat(findSimilarNameInRoom(room.getName(), deviceName, ykModels.get(0).getName()), 1);
                similarDevice = ykModels.get(0).getName();
                this.operateIr = directionKey;
                return;
            }
        }
        chatter.chat(cantFindResponse(deviceName), 1);
    }

    /**
     * Returns true as soon as a remote matches by similar name, whether or not the command was
     * sent.
     */
    private boolean windAir(String deviceName, String directionKey, String s) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            List<YKModel> ykModels = room.findYKBySimilarName(deviceName);
            if (!ykModels.isEmpty()) {
                chatter.chat(new String[]{s.replace(deviceName, ykModels.get(0).getName())}, 0);
                // A bare "扫风" only asks for a direction and parks the remote with the "扫风" marker
                // for onResult's direction branches.
                if ("扫风".equals(directionKey)) {
                    chatter.chat(askAirSweep(), 1);
                    similarDevice = ykModels.get(0).getName();
                    operateIr = "扫风";
                } else {
                    // directionKey may be "上下扫风" or just "上下"; the remote-level windAir only
                    // checks whether it contains "上下".
                    OperateResult result = windAir(ykModels.get(0), directionKey);
                    if (result == null) {
                        chatter.chat(new String[]{"该设备不支持此命令，建议您删除此设备并重新更换该设备型号，保证设备与遥控中心匹配"}, 1);
                    } else {
                        answerAfterOperateDev(result.getCode(), ykModels.get(0).getName());
                    }

                }
                return true;
            }
        }
        return false;
    }

    /**
     * Parks the remote and the direction key on a likely match; onResult's yes branch later reads
     * "上下" or "左右" back out of it.
     */
    private void windAirByPerhapsName(String deviceName, String directionKey) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            List<YKModel> ykModels = room.findYKByPerhapsName(deviceName);
            if (!ykModels.isEmpty()) {
                chatter.chat(findSimilarNameInRoom(room.getName(), deviceName, ykModels.get(0).getName()), 1);
                similarDevice = ykModels.get(0).getName();
                this.operateIr = directionKey;
                return;
            }
        }
        chatter.chat(cantFindResponse(deviceName), 1);
    }

    private String[] getKeyWord(int operate) {
        switch (operate) {
            case 1:
                return OPEN_KEYWORD;
            case 2:
                return CLOSE_KEYWORD;
            case 3:
                return STOP_KEYWORD;
        }
        return OPEN_KEYWORD;
    }

    /**
     * Tries 10 to 99 in numeric order and returns "index_number" for the first one present, or ""
     * if none. Smallest value wins, not earliest position: "25和18" gives "3_18", and "123" gives
     * "0_12".
     */
    public String contains(String s) {
        for (int i = 10; i <= 99; i++) {
            if (s.contains("" + i)) {
                return s.indexOf("" + i) + "_" + i;
            }
        }
        return "";
    }

    /**
     * Sets a temperature on the first remote matching deviceName, accepting 16 to 30. With
     * deviceIsRight false neither the echo nor the result reply is posted; the range and mode
     * messages still are.
     */
    private boolean ThermostatAir(String deviceName, String temp, String s, boolean deviceIsRight) {

        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            List<YKModel> ykModels = room.findYKBySimilarName(deviceName);
            if (!ykModels.isEmpty()) {
                if (deviceIsRight) {
                    chatter.chat(new String[]{s.replace(deviceName, ykModels.get(0).getName())}, 0);
                }
                if (Integer.parseInt(temp) > 30 || Integer.parseInt(temp) < 16) {
                    chatter.chat(new String[]{"温度调节范围是16摄氏度到30摄氏度"}, 1);
                } else {
                    OperateResult result = ThermostatAir(ykModels.get(0), temp);
                    // Null means the remembered mode is neither cooling nor heating, so the user
                    // is asked to pick one of them first.
                    if (result == null) {
                        chatter.chat(new String[]{"请先让空调制冷或制热"}, 1);
                    } else {
                        if (deviceIsRight) {
                            answerAfterOperateDev(result.getCode(), ykModels.get(0).getName());
                        }
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Parks the temperature string itself in operateIr, which onResult's yes branch recognises
     * through contains.
     */
    private void ThermostatAirByPerhapsName(String deviceName, String temp) {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            List<YKModel> ykModels = room.findYKByPerhapsName(deviceName);
            if (!ykModels.isEmpty()) {
                chatter.chat(findSimilarNameInRoom(room.getName(), deviceName, ykModels.get(0).getName()), 1);
                similarDevice = ykModels.get(0).getName();
                this.operateIr = temp;
                return;
            }
        }
        chatter.chat(cantFindResponse(deviceName), 1);
    }


    /**
     * A remote whose type name contains "空调" gets a default AirIndexModel; any other remote is
     * sent its "电源" key.
     */
    private OperateResult openYK(YKModel ykModel) {
        if (YKManager.getykManager().getTypeByTid(ykModel.getType()).contains("空调")) {
            AirIndexModel airIndexModel = new AirIndexModel();
            OperateResult result = YKOperator.getYkOperator().OperateNewAirWithSpeak(chatter.getActivity(), airIndexModel, ykModel);

            return result;
        } else {
            OperateResult result = YKOperator.getYkOperator().OperateNewIRWithSpeak(chatter.getActivity(), ykModel, "电源");
            return result;
        }
    }

    /**
     * Same split as openYK: the air-conditioner path sets c_onoff to 1, the other path sends the
     * same "电源" key as opening.
     */
    private OperateResult closeYK(YKModel ykModel) {
        if (YKManager.getykManager().getTypeByTid(ykModel.getType()).contains("空调")) {
            AirIndexModel airIndexModel = new AirIndexModel();
            airIndexModel.setC_onoff(1);
            OperateResult result = YKOperator.getYkOperator().OperateNewAirWithSpeak(chatter.getActivity(), airIndexModel, ykModel);
            return result;
        } else {
            OperateResult result = YKOperator.getYkOperator().OperateNewIRWithSpeak(chatter.getActivity(), ykModel, "电源");
            return result;
        }
    }

    /**
     * Mode word to c_mode: 制冷 1, 除湿 2, 送风 3, 制热 4, 自动 0, each also remembered in YKManager as one
     * letter. A word matching none leaves the mode unset and is still sent.
     */
    private OperateResult switchType(YKModel ykModel, String s) {
        AirIndexModel airIndexModel = new AirIndexModel();
        if (s.contains("制冷")) {
            airIndexModel.setC_mode(1);
            YKManager.getykManager().setVoiceAirType("r");
        } else if (s.contains("除湿")) {
            airIndexModel.setC_mode(2);
            YKManager.getykManager().setVoiceAirType("d");
        } else if (s.contains("送风")) {
            airIndexModel.setC_mode(3);
            YKManager.getykManager().setVoiceAirType("w");
        } else if (s.contains("制热")) {
            airIndexModel.setC_mode(4);
            YKManager.getykManager().setVoiceAirType("h");
        } else if (s.contains("自动")) {
            airIndexModel.setC_mode(0);
            YKManager.getykManager().setVoiceAirType("a");
        }
        // c_key 1 is shared with ThermostatWithType; temperature-only changes use 2 and sweeps use
        // 4.
        airIndexModel.setC_key(1);

        OperateResult result = YKOperator.getYkOperator().OperateNewAirWithSpeak(chatter.getActivity(), airIndexModel, ykModel);
        return result;
    }

    /**
     * "上下" selects c_winddir 1, anything else 3; both are sent with c_key 4.
     */
    private OperateResult windAir(YKModel ykModel, String s) {
        AirIndexModel airIndexModel = new AirIndexModel();


        if (s.contains("上下")) {
            airIndexModel.setC_winddir(1);
            airIndexModel.setC_key(4);
            OperateResult result = YKOperator.getYkOperator().OperateNewAirWithSpeak(chatter.getActivity(), airIndexModel, ykModel);
            return result;
        } else {
            airIndexModel.setC_winddir(3);
            airIndexModel.setC_key(4);
            OperateResult result = YKOperator.getYkOperator().OperateNewAirWithSpeak(chatter.getActivity(), airIndexModel, ykModel);
            return result;
        }
    }

    /**
     * With no remembered mode, above 26 means heating, otherwise cooling: 28 gives "h" and 24
     * gives "r". Dehumidify, fan and auto modes return null without sending.
     */
    private OperateResult ThermostatAir(YKModel ykModel, String temp) {
        if ("".equals(YKManager.getykManager().getVoiceAirType())) {
            if (Integer.parseInt(temp) > 26) {
                YKManager.getykManager().setVoiceAirType("h");
            } else {
                YKManager.getykManager().setVoiceAirType("r");
            }
        }
        if ("r".equals(YKManager.getykManager().getVoiceAirType()) || "h".equals(YKManager.getykManager().getVoiceAirType())) {
            AirIndexModel airIndexModel = new AirIndexModel();
            airIndexModel.setC_key(2);
            airIndexModel.setTemp_f(0);
            // The temperature is stored as an offset from 16, so 26 degrees is sent as 10; the
            // range check in the caller keeps it between 0 and 14.
            airIndexModel.setC_temp(Integer.parseInt(temp) - 16);
            if ("r".equals(YKManager.getykManager().getVoiceAirType())) {
                airIndexModel.setC_mode(1);
            }
            if ("h".equals(YKManager.getykManager().getVoiceAirType())) {
                airIndexModel.setC_mode(4);
            }
            OperateResult result = YKOperator.getYkOperator().OperateNewAirWithSpeak(chatter.getActivity(), airIndexModel, ykModel);

            return result;
        } else {
            return null;
        }
    }

    /**
     * Like switchType but also sets the temperature for cooling and heating; other modes ignore
     * temp. For example ("制热", "20") sets mode 4, c_temp 4 and remembers "h".
     */
    private OperateResult ThermostatWithType(YKModel ykModel, String s, String temp) {
        AirIndexModel airIndexModel = new AirIndexModel();
        if (s.contains("制冷")) {
            airIndexModel.setC_mode(1);
            airIndexModel.setC_temp(Integer.parseInt(temp) - 16);
            YKManager.getykManager().setVoiceAirType("r");
        } else if (s.contains("除湿")) {
            airIndexModel.setC_mode(2);
            YKManager.getykManager().setVoiceAirType("d");
        } else if (s.contains("送风")) {
            airIndexModel.setC_mode(3);
            YKManager.getykManager().setVoiceAirType("w");
        } else if (s.contains("制热")) {
            airIndexModel.setC_mode(4);
            airIndexModel.setC_temp(Integer.parseInt(temp) - 16);
            YKManager.getykManager().setVoiceAirType("h");
        } else if (s.contains("自动")) {
            airIndexModel.setC_mode(0);
            YKManager.getykManager().setVoiceAirType("a");
        }
        airIndexModel.setC_key(1);
        OperateResult result = YKOperator.getYkOperator().OperateNewAirWithSpeak(chatter.getActivity(), airIndexModel, ykModel);
        return result;
    }

    private String isOpenOperation(String s) {
        return isOperation(s, 1);
    }

    private String isCloseOperation(String s) {
        return isOperation(s, 2);
    }

    private String isStopOperation(String s) {
        return isOperation(s, 3);
    }

    private String isOperation(String s, int operate) {
        s = s.toLowerCase();
        for (String operateWord : getKeyWord(operate)) {
            if (s.contains(operateWord)) {
                String rightString = s.substring(s.indexOf(operateWord) + operateWord.length()).replaceAll("[吧呀啊呃额嗯吗。，]", "");
                if (rightString.length() > 0) {
                    if (rightString.startsWith(" ")) {
                        rightString = rightString.substring(1);
                    }
                    return rightString;
                }
            }
        }
        return null;
    }

    /**
     * Public so the greeting can be triggered from outside; onResult's greeting branch uses it
     * too.
     */
    public void hello() {
        chatter.chat(helloResponse(), 1);
    }
}
