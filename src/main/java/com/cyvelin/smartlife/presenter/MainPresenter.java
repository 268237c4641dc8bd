package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.SensorDM;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.model.manager.CameraManager;
import com.cyvelin.smartlife.model.manager.DeviceManager;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.RoomManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.Chatter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.Listener.P2PListener;
import com.cyvelin.smartlife.util.Listener.SettingListener;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.MyRecognizerListener;
import com.cyvelin.smartlife.util.MySynthesizerListener;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.util.manager.VibratorManager;
import com.cyvelin.smartlife.util.means.ActivityCollector;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.MyApplication;
import com.cyvelin.smartlife.view.activity.LoginActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.PanoActivity;
import com.cyvelin.smartlife.view.fragment.MonitorFragment;
import com.cyvelin.smartlife.view.iview.IMainView;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.libhttp.entity.ThirdPartyLoginResult;
import com.libhttp.http.HttpMethods;
import com.libhttp.http.HttpSender;
import com.libhttp.subscribers.SubscriberListener;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PSpecial.HttpSend;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter extends BasePresenter implements Chatter {
    private IMainView iview;
    private Context context;
    private Handler myHandler = new Handler();
    public int camera_id;
    private int roomId;
    private String cameraId;
    private String cameraName;
    private String newPass;
    private boolean isSample;
    private int CallCount;
    private boolean isAddCamera = false;
    private FragmentManager fm;

    private FragmentTransaction ftx;

    private FragmentTransaction ftx1;
    private SpeechRecognizer speechRecognizer;
    private SpeechSynthesizer speechSynthesizer;

    public MainPresenter(Context context, IMainView iview) {
        this.context = context;
        this.iview = iview;
    }

    /**
     * 主界面的初始化数据
     */
    public void initData() {
        if (NetManager.getNetManager().isNetworkAvailable(context)) {
            MqttManager.getMqttManager().init((MainActivity) context);
        }
        loginCamera();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FamilyModel fm = iview.getThisFamily(position);
        /**
         * 如果选中的家庭和原家庭不一样
         */
        if (fm.getId() != FamilyManager.getFamilyManager().getCurrentFamily().getId()) {
            iview.ishowLoading(true);
            // 取消订阅原家庭的消息
            MqttManager.getMqttManager().unsubscribeGateway();
            MqttManager.getMqttManager().unsubscribeIr();
            MqttManager.getMqttManager().unsubscribeWifiDev();
            // 设置选中的家庭为当前家庭
            FamilyManager.getFamilyManager().setFamilySelectPos(position);
            FamilyManager.getFamilyManager().setCurrentFamily(fm.getId());
            // 更新下拉框
            iview.updateFamilyView(FamilyManager.getFamilyManager().familyList);
            // 切换家庭,更新保存的家庭编号
            SPManager.getSPManager().changeFamily(context, fm.getId());
            // 刷新数据
            // 刷新房间信息
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_ROOM"));
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_SCENCE"));
        }
    }

    ;

    public void initVibrator() {
        VibratorManager.getVibratorManager().init(context);
    }

    public void loginCamera() {
        final UserModel user = UserManager.getUserManager().getCurrentUser(context);
        if ("".equals(user.getSession1()) || user.getSession1().equals("null")) {
            //凭证以及USERID不存在，重新获取
            getCameraID();
        } else {
            settingListener = new SettingListener();
            P2PHandler.getInstance().p2pInit(MyApplication.getInstance().getApplicationContext(), new P2PListener(), settingListener);
            P2PHandler.getInstance().p2pConnect(user.getCamera_userid(), (int) Long.parseLong(user.getSession1()), Integer.parseInt(user.getSession2()), Integer.parseInt(user.getCamera_verify1()), (int) Long.parseLong(user.getCamera_verify2()), 0);
        }
    }


    public SettingListener settingListener;


    private void getCameraID() {
        SubscriberListener<ThirdPartyLoginResult> listener = new SubscriberListener<ThirdPartyLoginResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(ThirdPartyLoginResult thirdPartyLoginResult) {
                if (!thirdPartyLoginResult.getError_code().equals("0")) {
                    return;
                }
                int session = (int) Long.parseLong(thirdPartyLoginResult.getSessionID());
                int session2 = (int) Long.parseLong(thirdPartyLoginResult.getSessionID2());
                settingListener = new SettingListener();
                P2PHandler.getInstance().p2pInit(MyApplication.getInstance().getApplicationContext(), new P2PListener(), settingListener);
                P2PHandler.getInstance().p2pConnect(thirdPartyLoginResult.getUserID(), session, session2, Integer.parseInt(thirdPartyLoginResult.getP2PVerifyCode1()), (int) Long.parseLong(thirdPartyLoginResult.getP2PVerifyCode2()), 0);
                new saveCameraInfo(UserManager.getUserManager().getCurrentUser(context).getUid(),
                        thirdPartyLoginResult.getUserID(), thirdPartyLoginResult.getP2PVerifyCode1(),
                        thirdPartyLoginResult.getP2PVerifyCode2(), String.valueOf(session), String.valueOf(session2)).execute();
            }

            @Override
            public void onError(String error, Throwable throwable) {
                LogUtil.e("MainPresenter", "Connect Error:" + error + "throwable：" + throwable.getMessage());
            }
        };
        HttpMethods.getInstance().initContext(context);
        HttpSender.getInstance().initContext(context);
        try {
            HttpSend.getInstance().SpecialEmailLogin(
                    UserManager.getUserManager().getCurrentUser(context).getUsername() + "JSHouse0", listener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 摄像头p2p登录后，预决策
     */
    public void PreCall(int cid) {
        CallCount = 0;
        CameraModel cm = RoomManager.getRoomManager().getCurrentRoom().findCameraById(cid);
        settingListener.setCheckStatus(false);
        P2PHandler.getInstance().getFriendStatus(new String[]{String.valueOf(cm.getCameraId())}, 1);
    }

    /*
     *摄像头连接
     */
    public void callDevice(int cid) {
        iview.getMonitorFragment().showViewWrapper();
        iview.getMonitorFragment().setContent("             正在连接监控...\n流畅观看需要50K以上网络上行");
        CameraModel cm = RoomManager.getRoomManager().getCurrentRoom().findCameraById(cid);

        String password = P2PHandler.getInstance().EntryPassword(cm.getPassword());
        String id = cm.getCameraId() + "";
        iview.getMonitorFragment().setCurrentCamera(cm.getName());
        String userID = null;
        try {
            userID = UserManager.getUserManager().getCurrentUser(context).getCamera_userid();
        } catch (Exception e) {

        }
        if (userID == null || userID.isEmpty()) {
            iview.getMonitorFragment().setContent(context.getString(R.string.user_no_id));
            return;
        }
        P2PHandler.getInstance().call(userID, password, true, 1, id, "", "", 2, id);
        P2PHandler.getInstance().openAudioAndStartPlaying(1);
    }

    public boolean callToActivity;

    public void callToMonitor(final int cid) {//点击摄像头
        camera_id = cid;
        final CameraModel cm = RoomManager.getRoomManager().getCurrentRoom().findCameraById(cid);
        String password = cm.getPassword();
        if ("123".equals(password)) {
            MAlertDialog.Builder d = new MAlertDialog.Builder(context);
            final View modifyview = iview.getActivity().getLayoutInflater().inflate(R.layout.layout_modify_password, null);
            d.setContentView(modifyview);
            d.setTitle(context.getString(R.string.update_pwd))
                    .setPositiveButton(context.getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    EditText edit_ent = (EditText) modifyview.findViewById(R.id.edit_enturepass);
                                    EditText edit_new = (EditText) modifyview.findViewById(R.id.edit_newpass);
                                    if (edit_new.getText().length() < 6) {
                                        edit_new.setError(context.getString(R.string.password_length_incorrect));
                                    } else if (edit_new.getText().toString().trim().equals(edit_ent.getText().toString().trim())) {
                                        dialog.dismiss();
                                        if (new Tools().isSimplePass(edit_new.getText().toString().trim())) {
                                            iview.ishowToast(context.getString(R.string.pass_too_simple));
                                        } else {
                                            editPass(cm.getCameraId() + "", "123", edit_new.getText().toString().trim(),
                                                    RoomManager.getRoomManager().getCurrentRoom().getId(),
                                                    cm.getName(), true, false);
                                        }
                                    } else {
                                        edit_ent.setError(context.getString(R.string.password_not_confirm));
                                    }

                                }
                            });
            d.setNegativeButton(R.string.cancel, null);
            d.create().show();
        } else {
            int subType = SPManager.getSPManager().getCameraSubType(context, cm.getCameraId());

            if (subType == -1) {
                callToActivity = true;
                P2PHandler.getInstance().getNpcSettings(cm.getCameraId() + "", P2PHandler.getInstance().EntryPassword(cm.getPassword()));
            } else {
                int sType = SPManager.getSPManager().getCameraMainType(context, cm.getCameraId());
                if (cm != null) {
                    cm.setMainType(sType);
                    cm.setSubType(subType);
                }

                RoomModel rm = RoomManager.getRoomManager().getCurrentRoom();
                boolean a = false;
                if (rm != null) {
                    a = rm.isPanoCamera(cm.getCameraId());
                }
                if (a) {
                    Intent intent = new Intent(context, PanoActivity.class);
                    context.startActivity(intent);
                } else {
                    /**
                     * 传值摄像头id
                     */
                    Bundle b = new Bundle();
                    b.putInt("camera_id", camera_id);
                    MonitorFragment monitorFragment = new MonitorFragment();
                    monitorFragment.setArguments(b);
                    fm = getActivity().getFragmentManager();
                    ftx = fm.beginTransaction();
                    ftx.addToBackStack(null);
                    ftx.replace(iview.getRoomsFragment().getMonitor().getId(), monitorFragment, "monitor");
                    iview.setMonitorFragment(monitorFragment);
                    ftx.commit();

                    iview.getRoomsFragment().hideMonitor();
                }

            }
        }

    }

    public void removeFragment() {
        if (getActivity() != null) {
            fm = getActivity().getFragmentManager();
            ftx1 = fm.beginTransaction();
            Fragment fragment = fm.findFragmentByTag("monitor");
            if (fragment != null) {
                ftx1.remove(fragment);
                ftx1.commitAllowingStateLoss();
            }
        }
    }

    public void releaseMonitor() {
        fm = getActivity().getFragmentManager();
        ftx1 = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag("monitor");
        Fragment fragment2 = fm.findFragmentByTag("viewMonitor");
        iview.getRoomsFragment().showMonitor();
        if (fragment != null || fragment2 != null) {
            if (fragment != null) {
                EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifekill_monitor"));
                ftx1.remove(fragment);
            }
            if (fragment2 != null) {
                EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifekill_viewMonitor"));
                ftx1.remove(fragment2);
            }
            ftx1.commitAllowingStateLoss();
        }
    }

    private void editPass(final String cameraId, final String oldpass, final String newpass, int roomId, final String cameraName, boolean isSample, boolean isFixed) {
        iview.ishowLoading(1000L * 6);
        this.cameraId = cameraId;
        this.roomId = roomId;
        this.cameraName = cameraName;
        this.isSample = isSample;
        this.newPass = newpass;
        final String old = P2PHandler.getInstance().EntryPassword(oldpass);
        final String newPass = P2PHandler.getInstance().EntryPassword(newpass);
        if (isFixed) {
            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        P2PHandler.getInstance().setDevicePassword(cameraId, old, newPass, newpass, newpass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000 * 6);
        } else {
            try {
                P2PHandler.getInstance().setDevicePassword(cameraId, old, newPass, newpass, newpass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /*
     * 讯飞语音识别开始
     */
    /**
     * 语音合成
     */
    private MySynthesizerListener mySynthesizerListener;
    /**
     * 听写
     */
    public MyRecognizerListener myRecognizerListener;

    @Override
    public boolean isEnabled() {
        return iview.isSpeakEnable();
    }

    @Override
    public void instruct(String cmd) {
    }

    @Override
    public void chat(String[] texts, int what) {
        if (what != 0) {
            if (speechSynthesizer == null) {
                initTTS();
            }
            for (String text : texts) {
                if (this.mySynthesizerListener == null) {
                    mySynthesizerListener = new MySynthesizerListener(this);
                }
                speechSynthesizer.startSpeaking(text, mySynthesizerListener);
            }
        }
    }

    @Override
    public void toggleChatButton(boolean enable) {
        iview.setSpeakEnable(enable);
    }

    @Override
    public void toggleChatIndicator(int type) {
        switch (type) {
            case 0:
                iview.cancelZoneOn();
                break;
            case 1:
                iview.removeCancelZone();
                break;
            case 2:
                iview.cancelZoneOff();
                break;
            default:
                break;
        }
    }

    @Override
    public void toggleChatLong(boolean enable) {

    }

    @Override
    public Activity getActivity() {
        return iview.getActivity();
    }

    public void initSpeech() {
        initTTS();
        initRecognizer();
    }

    private void initTTS() {
        if (speechSynthesizer == null) {
            // 初始化合成对象
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(context, null);
            String language = context.getResources().getConfiguration().locale
                    .getLanguage();
            Tools tool = new Tools();
            String xunLanguage = tool.getXunfeiVoiceName(language);
            speechSynthesizer.setParameter("voice_name", xunLanguage);
            speechSynthesizer.setParameter("speed", "65");
            speechSynthesizer.setParameter("volume", "80");
            speechSynthesizer.setParameter("engine_type", "cloud");
        }

    }

    private void initRecognizer() {
        if (speechRecognizer == null) {
            // 初始化识别对象
            speechRecognizer = SpeechRecognizer.createRecognizer(context, null);
            speechRecognizer.setParameter("domain", "iat");
            String language = context.getResources().getConfiguration().locale
                    .getLanguage();
            Tools tool = new Tools();
            String xunLanguage = tool.getXunfeiLanguage(language);
            speechRecognizer.setParameter("language", xunLanguage);
            speechRecognizer.setParameter("accent",
                    "mandarin ");
            speechRecognizer.setParameter("result_type", "plain");

        }
    }

    public void cancelSpeaking() {
        speechRecognizer.cancel();

    }

    public void stopSpeaking() {
        speechRecognizer.stopListening();
    }

    public void startSpeaking() {
        if (myRecognizerListener == null) {
            myRecognizerListener = new MyRecognizerListener(this);
        }
        speechRecognizer.startListening(myRecognizerListener);
    }

    /*
     * 讯飞语音识别结束
     */

    public void bindFamilyList() {
        iview.bindListViewFamily(FamilyManager.getFamilyManager().familyList);
    }

    /**
     * 离线对话框
     *
     * @param message
     */
    public void showOffline(String message) {
        iview.initOffDialog(message);
    }

    public void onClick(DialogInterface dialog, int which) {
        reLogin();
    }

    /**
     * 重新登陆
     */
    private void reLogin() {
        context.startActivity(new Intent(context, LoginActivity.class));
        ActivityCollector.getActivityCollector().clear();
        // 清除MQTT资源
        MqttManager.getMqttManager().clearContext();
    }

    /**
     * eventBus消息处理
     *
     * @param msg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("ConstantConditions")
    public void onEventMainThread(EventMessage msg) {
        switch (msg.getAction()) {
            case "com.cyvelin.smartlifeGET_CAMERA_MODE":
                if (callToActivity) {
                    callToActivity = false;
                    int result = (Integer) msg.get("mainType", "");
                    int st = (Integer) msg.get("subType", "");
                    int cid = Integer.parseInt((String) msg.get("id", ""));
                    CameraModel camera = CameraManager.getCameraManager().getCamera(cid);
                    if (camera != null) {
                        camera.setMainType(result);
                        camera.setSubType(st);
                        SPManager.getSPManager().setCameraMainType(context, camera.getCameraId(), result);
                        SPManager.getSPManager().setCameraSubType(context, camera.getCameraId(), st);
                        com.cyvelin.smartlife.greendao.model.CameraInfo cm = DaoHelper.getHelper().queryCamerafromCid(context, cid + "");
                        if (cm == null) {
                            cm = new com.cyvelin.smartlife.greendao.model.CameraInfo();
                        }
                        cm.setMainType(result + "");
                        cm.setSubType(st + "");
                        DaoHelper.getHelper().save(context, cm, 5);
                        RoomModel rm = RoomManager.getRoomManager().getCurrentRoom();
                        boolean a = false;
                        if (rm != null) {
                            a = rm.isPanoCamera(cid);
                        }
                        if (a) {
                            Intent intent = new Intent(context, PanoActivity.class);
                            context.startActivity(intent);
                        } else {
                            Bundle b = new Bundle();
                            b.putInt("camera_id", camera.getCameraId());
                            MonitorFragment monitorFragment = new MonitorFragment();
                            monitorFragment.setArguments(b);
                            fm = iview.getActivity().getFragmentManager();
                            ftx = fm.beginTransaction();
                            ftx.addToBackStack(null);
                            ftx.replace(iview.getRoomsFragment().getMonitor().getId(), monitorFragment, "monitor");
                            iview.setMonitorFragment(monitorFragment);
                            ftx.commit();
                        }

                    }
                }

                break;
            case "com.yoosee.P2P_ACCEPT":
                // 摄像头允许连接
                CameraModel accept = null;
                if (RoomManager.getRoomManager().getCurrentRoom() != null) {
                    accept = RoomManager.getRoomManager().getCurrentRoom().getCurrentCameraModel();
                }
                boolean isPano1 = false;
                if (accept != null) {
                    isPano1 = RoomManager.getRoomManager().getCurrentRoom().isPanoCamera(accept.getCameraId());
                }
                if (!isPano1) {
                    iview.getMonitorFragment().setContent("");
                }

                EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeCAMEAR_VB"));
                break;
            case "com.yoosee.P2P_READY":
                // 视频播放
                CameraModel cameraModel = null;
                if (RoomManager.getRoomManager().getCurrentRoom() != null) {
                    cameraModel = RoomManager.getRoomManager().getCurrentRoom().getCurrentCameraModel();
                }
                boolean isPano = false;
                if (cameraModel != null) {
                    isPano = RoomManager.getRoomManager().getCurrentRoom().isPanoCamera(cameraModel.getCameraId());
                }
                if (!isPano && MonitorFragment.pView != null) {
                    iview.getMonitorFragment().tvContent.append(context
                            .getString(R.string.ready_minitor));
                    MonitorFragment.pView.sendStartBrod();
                    myHandler.postDelayed(
                            new Runnable() {

                                @Override
                                public void run() {

                                    iview.getMonitorFragment().setContent("");
                                }
                            }, 1000);
                    iview.getMonitorFragment().hideViewWrapper();
                    iview.getMonitorFragment().showBtnRefresh();
                }
                break;
            case "com.yoosee.P2P_REJECT":
                // 视频拒绝
                // 挂断视频通话
                CameraModel reject = null;
                if (RoomManager.getRoomManager().getCurrentRoom() != null) {
                    reject = RoomManager.getRoomManager().getCurrentRoom().getCurrentCameraModel();
                }
                boolean isPano2 = false;
                if (reject != null) {
                    isPano2 = RoomManager.getRoomManager().getCurrentRoom().isPanoCamera(reject.getCameraId());
                }
                if (!isPano2) {
                    P2PHandler.getInstance().reject();
                    iview.getMonitorFragment().showViewWrapper();
                    iview.getMonitorFragment().showBtnRefresh();
                    switch (ConstantManager.Reject_Reson) {
                        case 3:
                            // 设备用户ID错误
                            iview.getMonitorFragment()
                                    .setContent(
                                            context.getString(R.string.camera_userid_invaild));
                            break;
                        case 4:
                            // 本地用户ID错误
                            iview.getMonitorFragment()
                                    .setContent(context.getString(R.string.userid_invaild));
                            break;
                        case 0:
                            // 访问密码错误
                            iview.getMonitorFragment()
                                    .setContent(
                                            context.getString(R.string.camera_pass_error));
                            break;
                        case 5:
                            // 非法userID
                            iview.getMonitorFragment()
                                    .setContent(
                                            context.getString(R.string.camera_userid_invaild));
                            break;
                        case 2:
                            // 未知错误
                            iview.getMonitorFragment().setContent(
                                    context.getString(R.string.unknow_error));
                            break;
                        case 6:
                            // 设备不在线
                            iview.getMonitorFragment().setContent(context.getString(R.string.camera_offline));
                            break;
                        case 10:
                            iview.getMonitorFragment().setContent(context.getString(R.string.connect_timeout));
                            CallCount++;
                            if (CallCount <= 1) {
                                LogUtil.e("monitor", "first monitor fail");
                                iview.getMonitorFragment().setContent(
                                        context.getString(R.string.second_connect));
                                callDevice(reject.getCameraId());
                            }
                            break;
                        case 1:
                            // 设备繁忙
                            iview.getMonitorFragment().setContent(context.getString(R.string.camera_busy));
                            CallCount++;
                            if (CallCount <= 1) {
                                callDevice(reject.getCameraId());
                            }
                            break;
                        case 9:
                            // 己电话挂起
                            iview.getMonitorFragment().setContent(context.getString(R.string.camera_hungup));
                            break;
                        case 7:
                            // 远程设备异常
                            iview.getMonitorFragment().setContent(context.getString(R.string.not_message));
                            break;
                        case 13:
                            iview.getMonitorFragment().setContent(
                                    context.getString(R.string.connect_fail_remind));
                            break;
                        default:
                            iview.getMonitorFragment().setContent(
                                    context.getString(R.string.monitor_disconnect));
                            break;
                    }
                }
                break;
            case "com.cyvelin.smartlifesetCheckStatus_false":
                settingListener.setCheckStatus(false);
                break;
            case "com.cyvelin.smartlifeSET_CAMERA_PASSWORD_COMPLETE":
                int param = (Integer) msg.get("result", 0);
                if (param != 0) {
                    iview.ishowLoading(false);
                    iview.ishowToast(context
                            .getResources().getString(R.string.modifypass_error));
                } else {
                    iview.ishowLoading(false);
                    if (isSample) {
                        ModifyCameraPass mcp = new ModifyCameraPass(Integer.valueOf(cameraId), cameraName, newPass);
                        mcp.execute();
                    }
                }
                break;
            case "com.cyvelin.smartlifeSET_ADD_CAMERA":
                settingListener.setCheckStatus(false);
                String cid = (String) msg.get("cameraId", "");
                String pass = (String) msg.get("cameraPass", "");
                String name = (String) msg.get("cameraName", "");
                int rid = (Integer) msg.get("roomId", "");
                settingListener.setAddCamera(true, cid, pass, rid, name);
                isAddCamera = true;
                P2PHandler.getInstance().getFriendStatus(new String[]{cid}, 1);
                break;
            /**
             * 家庭列表绑定
             */
            case "com.cyvelin.smartlifeBIND_FAMILY":
                bindFamilyList();
                break;
            case "com.cyvelin.smartlifeUPDATE_FAMILY":
                iview.updateFamilyView(FamilyManager.getFamilyManager().familyList);
                break;
            case "com.cyvelin.smartlifeGET_DEV_STATUS_COMPLETE":
                int[] result = (int[]) msg.get("status", new int[0]);
                String[] cids = (String[]) msg.get("cameraIds", new String[0]);
                for (int i = 0; i < result.length; i++) {
                    CameraManager.getCameraManager().setCameraOnline(Integer.valueOf(cids[i]), result[i]);
                }
                break;
            case "DEV_STATUS":
                int status = (Integer) msg.get("status", 0);
                RoomModel rm = RoomManager.getRoomManager().getCurrentRoom();
                if (!isAddCamera) {
                    if (status == 0) {
                        iview.getMonitorFragment().setContent(context.getString(R.string.camera_offline));
                    } else if (status == 1) {
                        if (rm != null) {
                            callDevice(RoomManager.getRoomManager().getCurrentRoom().getCurrentCameraModel().getCameraId());
                        }
                    }
                } else {
                    isAddCamera = false;
                }
                break;
            case "com.cyvelin.smartlifeUPDATE_MESSAGE":
                getUnreadMessageCount(FamilyManager.getFamilyManager().getCurrentFamily().getId(),
                        UserManager.getUserManager().getCurrentUser(context).getUid());
                break;
        }
    }

    public void getUnreadMessageCount(int familyId, int uid) {
        GetMessageCount call = new GetMessageCount(uid, familyId);
        call.execute();
    }

    private class GetMessageCount extends AsyncTask {
        private int fid, uid;

        public GetMessageCount(int uid, int fid) {
            this.uid = uid;
            this.fid = fid;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getUnreadMessageCount(uid);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String result = o.toString();
            int count = 0;
            if (result.equals("SERVER_EXCEPTION")) {
                iview.ishowToast(context.getString(R.string.no_internet));
            } else {
                try {
                    JSONObject json = new JSONObject(o.toString());
                    if (json.getBoolean("success")) {
                        count = json.getInt("count");
                        EventMessage msg = new EventMessage("com.cyvelin.smartlifeUPDATE_USER_MESSAGE");
                        msg.put("count", count);
                        EventBus.getDefault().post(msg);
                        if (count > 0) {
                            iview.setUnreadVisible(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    GetAlertCount alertCount = new GetAlertCount(fid, count);
                    alertCount.execute();
                    return;
                }
            }
            GetAlertCount alertCount = new GetAlertCount(fid, count);
            alertCount.execute();
        }

        @Override
        protected void onPreExecute() {

        }
    }

    private class GetAlertCount extends AsyncTask {

        private int fid, msgCount;

        public GetAlertCount(int fid, int msgCount) {
            this.fid = fid;
            this.msgCount = msgCount;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getUnreadAlertCount(fid);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                iview.ishowToast(context.getString(R.string.no_internet));
            } else {
                try {
                    JSONObject json = new JSONObject(o.toString());
                    boolean success = json.getBoolean("success");
                    if (success) {
                        int count = json.getInt("count");
                        EventMessage msg = new EventMessage("com.cyvelin.smartlifeUPDATE_ALERT_MESSAGE");
                        msg.put("count", count);
                        EventBus.getDefault().post(msg);
                        if (count > 0) {
                            iview.setUnreadVisible(true);
                        } else {
                            if (msgCount == 0) {
                                RoomModel currentRoom = RoomManager.getRoomManager().getCurrentRoom();
                                for (DeviceModel device : currentRoom.getDevices()) {
                                    if (DeviceManager.getDeviceManager().isAlertSensor(device
                                            .getType())) {
                                        ((SensorDM) device).setAlert(0);
                                    }
                                }
                                EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_DEV"));
                                iview.setUnreadVisible(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    private class ModifyCameraPass extends AsyncTask {
        private int cid;
        private String name;
        private String pass;

        public ModifyCameraPass(int cid, String name, String pass) {
            this.cid = cid;
            this.name = name;
            this.pass = pass;
        }

        @Override
        protected void onPreExecute() {
            iview.ishowLoading(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().editCameraPass(cid, name, pass);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected void onPostExecute(Object o) {
            String result = o.toString();
            iview.ishowLoading(false);
            if (result.equals("SERVER_EXCEPTION")) {
                iview.ishowToast(context.getString(R.string.no_internet));
            } else {
                try {
                    JSONObject json = new JSONObject(o.toString());
                    boolean success = json.getBoolean("success");
                    iview.ishowToast(json.getString("info"));
                    if (success) {
                        com.cyvelin.smartlife.greendao.model.CameraInfo cm = DaoHelper.getHelper()
                                .queryCamerafromCid(context, cid + "");
                        if (cm != null) {
                            cm.setPass(pass);
                            DaoHelper.getHelper().save(context, cm, 5);
                        }
                        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
                            for (CameraModel camera : room.getCameras()) {
                                if (cid == camera.getCameraId()) {
                                    camera.setPassword(pass);
                                    break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class saveCameraInfo extends AsyncTask {
        private int uid;
        private String camera_userid, camera_verify1, camera_verify2, session1, session2;

        public saveCameraInfo(int uid, String camera_userid, String camera_verify1,
                              String camera_verify2, String session1, String session2) {
            this.uid = uid;
            this.camera_userid = camera_userid;
            this.camera_verify1 = camera_verify1;
            this.camera_verify2 = camera_verify2;
            this.session1 = session1;
            this.session2 = session2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().saveCameraInfo(uid, camera_userid, camera_verify1,
                    camera_verify2, session1, session2);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            String result = o.toString();
            if (!result.equals("SERVER_EXCEPTION")) {
                if (result.equals("success")) {
                    UserModel currentUser = UserManager.getUserManager().getCurrentUser(context);
                    if (currentUser != null) {
                        currentUser.setCamera_userid(camera_userid);
                        currentUser.setCamera_verify1(camera_verify1);
                        currentUser.setCamera_verify2(camera_verify2);
                        currentUser.setSession1(session1);
                        currentUser.setSession2(session2);
                    }
                } else {
                    LogUtil.e("camera_userid", "camera userid save fail");
                }
            }
        }

    }

    /**
     * 注册EventBus
     */
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * 注销EventBus
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 侧边栏打开时的回调
     */
    public void onDrawerOpened(View view) {
    }
}
