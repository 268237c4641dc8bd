/*
 * Owns the single AnyChatCoreSDK used by the doorbell screens. getInstance builds it once on the
 * application context, initialises the SDK and registers one EventHandler for base, call, data,
 * user-info and record events. Public methods drive the SDK, and each callback comes back as an
 * app-local broadcast that the screens receive. sIsAnychatLogin turns true only when a login
 * callback reports error code 0, and false again on link close or logout.
 */
package cn.garlefen.mysmartdemo.control;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.garlefen.mysmartdemo.bean.DoorBellBean;
import cn.garlefen.mysmartdemo.bean.DoorBellUser;
import cn.garlefen.mysmartdemo.bean.FileBean;
import cn.garlefen.mysmartdemo.doorbell.VideoActivity;
import cn.garlefen.mysmartdemo.doorbell.anychat.AnyChatBaseAdapter;
import cn.garlefen.mysmartdemo.service.KeepBackLocalService;
import cn.garlefen.mysmartdemo.util.FileUtils;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatRecordEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The doorbell part's AnyChat session: login, calls, rooms, and the commands sent to a doorbell
 * through the transparent buffer ({"command":{"type":...}}). Every AnyChat event is passed on as
 * a broadcast ("cn.garlefen.eagleking.*" with a "type" extra), which the screens listen to.
 * Files a doorbell sends are moved by their lParam: 10 picture, 11 video, 12 video thumbnail (the
 * media folders, per doorbell), anything else the picture of a ring.
 */
public class DoorBellControlCenter {
    /** AnyChat server; a setting, pointed at a stand-in by tests. */
    public static String sAnyChatServer = "anychat.example";
    /**
     * Read together with sAnyChatServer at each login, so a change takes effect on the next login.
     */
    public static int sAnyChatPort = 8906;

    /**
     * -1 means no user; logout resets it to -1.
     */
    public static int mSelfUserId = -1;
    public static boolean sIsAnychatLogin = false;
    public static boolean sIsCalling = false;
    /** All record pictures of the record screen, with their selection. */
    public static List<FileBean> sFileBeanList = new ArrayList<>();

    /**
     * The same codes are sent through VideoCallControl and matched in OnAnyChatVideoCallEvent.
     */
    private static final int VIDEOCALL_EVENT_REQUEST = 1;
    private static final int VIDEOCALL_EVENT_REPLY = 2;
    private static final int VIDEOCALL_EVENT_START = 3;
    private static final int VIDEOCALL_EVENT_FINISH = 4;
    /**
     * Set once by getInstance. The second null check inside the synchronized block stops two
     * threads that both saw null from building two SDK sessions.
     */
    private static DoorBellControlCenter sInstance;
    private final Context mContext;
    private final AnyChatCoreSDK mAnyChat;
    /**
     * True from login until logout; it decides whether logout calls the SDK's Logout.
     */
    private boolean mConnected;

    /**
     * The application context is stored rather than the caller's, so the singleton does not keep
     * an Activity alive.
     */
    public static DoorBellControlCenter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DoorBellControlCenter.class) {
                if (sInstance == null)
                    sInstance = new DoorBellControlCenter(context.getApplicationContext());
            }
        }
        return sInstance;
    }

    private DoorBellControlCenter(Context context) {
        mContext = context;
        mAnyChat = AnyChatCoreSDK.getInstance(context);
        mAnyChat.InitSDK(Build.VERSION.SDK_INT, 0);
        // One handler object serves all five event interfaces, so every callback reaches the same
        // broadcast helpers.
        EventHandler handler = new EventHandler(context);
        mAnyChat.SetBaseEvent(handler);
        mAnyChat.SetVideoCallEvent(handler);
        mAnyChat.SetTransDataEvent(handler);
        mAnyChat.SetUserInfoEvent(handler);
        mAnyChat.SetRecordSnapShotEvent(handler);
    }

    // ---------------- session ----------------

    /**
     * Connects and logs in with the doorbell account; the answer comes as login_result_msg.
     */
    public void login(DoorBellUser user) {
        // Set before connecting, so a later logout still calls Logout even if the connect or login
        // then fails.
        mConnected = true;
        // Connect and Login are issued back to back. Their results arrive later through
        // OnAnyChatConnectMessage and OnAnyChatLoginMessage, which broadcast login_result_msg with
        // dwErrorCode, using -1 for a failed connect.
        mAnyChat.Connect(sAnyChatServer, sAnyChatPort);
        mAnyChat.Login(user.getAccount(), user.getPassword());
    }

    public void logout() {
        if (mConnected) {
            mAnyChat.Logout();
        }
        // State is reset even when no session was started, so logout can be called any number of
        // times.
        mConnected = false;
        sIsAnychatLogin = false;
        mSelfUserId = -1;
    }

    /**
     * Marks each of the user's doorbells online (1) or offline (0) from its AnyChat friend status.
     */
    public void getFriendDatas(DoorBellUser user) {
        if (user == null)
            return;
        for (DoorBellBean bean : user.getUserDevices()) {
            // A doorbell counts as online only while logged in and with friend status 1. Without a
            // login, the SDK is not asked and the result is 0.
            bean.setIsOnLine(sIsAnychatLogin && mAnyChat.GetFriendStatus(bean.getDevice_anychat_id()) == 1 ? 1 : 0);
        }
    }

    /**
     * Tells the doorbells in the room that they are friends of this account now.
     */
    public void addFriend(int userId) {
        // Sent as plain text, not as a JSON command, to target 0.
        sendText(0, "addfriend:" + userId);
    }

    /**
     * Asks the doorbell with this number, in the lobby room, to be bound; it answers with its
     * number (or "13" when it refuses).
     */
    public void bindDevice(String deviceNo) {
        sendText(0, "bind:" + deviceNo);
    }

    // ---------------- calls and rooms ----------------

    public void startChat(int userId) {
        // Only places the request. The reply, start and finish come back through
        // OnAnyChatVideoCallEvent as video_call_event broadcasts.
        mAnyChat.VideoCallControl(VIDEOCALL_EVENT_REQUEST, userId, 0, 0, 0, "");
    }

    public void finishVideoCall(int userId) {
        mAnyChat.VideoCallControl(VIDEOCALL_EVENT_FINISH, userId, 0, 0, 0, "");
    }

    public void VideoCall_SessionReply(int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr) {
        Timber.i("videocall reply from %d: %d %s", dwUserId, dwErrorCode, userStr);
    }

    /**
     * The doorbell took the call: the video screen opens on the room it names (dwParam).
     */
    public void videoCall_SessionStart(Context context, DoorBellBean doorBell, int dwFlags, int dwParam, String userStr) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("doorBell", doorBell);
        // DoorBellBean is Serializable, so it can travel as an extra.
        intent.putExtra("roomId", dwParam);
        // Required because context may be the application context, which has no task to start an
        // activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void VideoCall_SessionEnd(int dwUserId, int dwFlags, int dwParam, String userStr) {
        Timber.i("videocall finished by %d", dwUserId);
    }

    public void enterRoom(int roomId, String password) {
        mAnyChat.EnterRoom(roomId, password);
    }

    public void leaveRoom(int roomId) {
        mAnyChat.LeaveRoom(roomId);
    }

    public void userSpeakControl(int userId, int open) {
        mAnyChat.UserSpeakControl(userId, open);
    }

    public void userCameraControl(int userId, int open) {
        mAnyChat.UserCameraControl(userId, open);
    }

    public void snapShot(int userId) {
        mAnyChat.SnapShot(userId, 0, 0);
    }

    public void startRecord(int userId) {
        // A second argument of 1 starts recording and 0 stops it; the finished file is reported
        // through OnAnyChatRecordEvent.
        mAnyChat.StreamRecordCtrl(userId, 1, 0, 0);
    }

    public void stopRecord(int userId) {
        mAnyChat.StreamRecordCtrl(userId, 0, 0, 0);
    }

    // ---------------- doorbell commands ----------------

    /** A dual-camera doorbell switches to its other camera. */
    public void changeCamera(int userId) {
        sendCommand(userId, "ChangeCamera", null);
    }

    /** The picture taken for the ring going on now. */
    public void newImageRequest(int userId) {
        sendCommand(userId, "NewImage", null);
    }

    /** The picture of the last ring. */
    public void oldImageRequest(int userId) {
        sendCommand(userId, "OldImage", null);
    }

    public void requestLastedPicsNames(int userId) {
        sendCommand(userId, "LastedPicsNames", null);
    }

    public void requestVideoNames(int userId) {
        sendCommand(userId, "VideoNames", null);
    }

    public void requestVideoThumbnail(int userId, String name) {
        sendCommand(userId, "VideoThumbnail", name);
    }

    /** The doorbell answers with a "MediaFile" command naming the transfer task, then sends the file. */
    public void requestMediaFile(int userId, String name) {
        sendCommand(userId, "MediaFile", name);
    }

    public void cancelTransTask(int userId, int taskId) {
        mAnyChat.CancelTransTask(userId, taskId);
    }

    private void sendCommand(int userId, String type, String name) {
        try {
            // Builds {"command":{...}} with keys type and, only when name is not null, name.
            // Example: requestMediaFile(5, "a.jpg") sends type MediaFile and name a.jpg to user 5.
            JSONObject command = new JSONObject().put("type", type);
            if (name != null)
                command.put("name", name);
            sendText(userId, new JSONObject().put("command", command).toString());
        } catch (JSONException e) {
            // On failure nothing is sent, and only the stack trace is printed.
            e.printStackTrace();
        }
    }

    private void sendText(int userId, String text) {
        // getBytes uses the platform default charset, UTF-8 on Android; OnAnyChatTransBuffer
        // decodes received buffers the same way.
        byte[] buffer = text.getBytes();
        mAnyChat.TransBuffer(userId, buffer, buffer.length);
    }

    // ---------------- events ----------------

    private void broadcast(Intent intent) {
        // With the package set, only receivers inside this app get the broadcast.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    private Intent event(String action, String type) {
        Intent intent = new Intent(action);
        // Login results carry no type extra. Every other event sets one, so receivers of a shared
        // action can tell events apart.
        if (type != null)
            intent.putExtra("type", type);
        return intent;
    }

    private String targetPath(int userId, String fileName, int lParam) {
        String dir;
        // 11 (video) and 12 (thumbnail) go to the video folder, while 10 and every other value go
        // to the picture folder. Example: userId 7, lParam 12 and fileName /tmp/x/a.jpg give
        // <video folder>/7/a.jpg.
        if (lParam == 11 || lParam == 12) {
            dir = FileUtils.getInstance().getMediaVideoSrc();
        } else {
            dir = FileUtils.getInstance().getMediaImgSrc();
        }
        // Returns null when FileUtils has no folder; the caller then keeps the temp path. Only the
        // file's base name is kept.
        return dir == null ? null : dir + File.separator + userId + File.separator + new File(fileName).getName();
    }

    private class EventHandler extends AnyChatBaseAdapter implements AnyChatVideoCallEvent,
            AnyChatTransDataEvent, AnyChatUserInfoEvent, AnyChatRecordEvent {

        EventHandler(Context context) {
            super(context);
        }

        @Override
        public void OnAnyChatConnectMessage(boolean bSuccess) {
            super.OnAnyChatConnectMessage(bSuccess);
            if (!bSuccess) {
                // A failed connect is reported as a login result with error -1, so the login
                // screen waits on one action for both kinds of failure.
                broadcast(event("cn.garlefen.eagleking.login_result_msg", null).putExtra("dwErrorCode", -1));
            }
        }

        @Override
        public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
            super.OnAnyChatLoginMessage(dwUserId, dwErrorCode);
            // 0 means success; any other code leaves the account logged out.
            sIsAnychatLogin = dwErrorCode == 0;
            broadcast(event("cn.garlefen.eagleking.login_result_msg", null).putExtra("dwErrorCode", dwErrorCode));
        }

        @Override
        public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
            super.OnAnyChatEnterRoomMessage(dwRoomId, dwErrorCode);
            broadcast(event("cn.garlefen.eagleking.base_event", "type_anychat_enter_room")
                    .putExtra("dwRoomId", dwRoomId).putExtra("dwErrorCode", dwErrorCode));
        }

        @Override
        public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
            super.OnAnyChatOnlineUserMessage(dwUserNum, dwRoomId);
            broadcast(event("cn.garlefen.eagleking.base_event", "type_anychat_online_user")
                    .putExtra("dwUserNum", dwUserNum).putExtra("dwRoomId", dwRoomId));
        }

        @Override
        public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
            super.OnAnyChatUserAtRoomMessage(dwUserId, bEnter);
            broadcast(event("cn.garlefen.eagleking.base_event", "type_anychat_user_at_room")
                    .putExtra("dwUserId", dwUserId).putExtra("bEnter", bEnter));
        }

        @Override
        public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
            super.OnAnyChatLinkCloseMessage(dwErrorCode);
            // A closed link ends the login, so getFriendDatas reports every doorbell offline until
            // the next successful login.
            sIsAnychatLogin = false;
            broadcast(event("cn.garlefen.eagleking.base_event", "type_anychat_link_close")
                    .putExtra("dwErrorCode", dwErrorCode));
        }

        @Override
        public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr) {
            String type;
            switch (dwEventType) {
                case VIDEOCALL_EVENT_REQUEST:
                    type = "type_brac_videocall_event_request";
                    break;
                case VIDEOCALL_EVENT_REPLY:
                    type = "type_brac_videocall_event_reply";
                    break;
                case VIDEOCALL_EVENT_START:
                    type = "type_brac_videocall_event_start";
                    break;
                case VIDEOCALL_EVENT_FINISH:
                    type = "type_brac_videocall_event_finish";
                    break;
                default:
                    // Other event types are dropped without a broadcast.
                    return;
            }
            // Each call event carries the SDK's full set of values, so screens can read the room
            // from dwParam and the peer from dwUserId.
            broadcast(event("cn.garlefen.eagleking.video_call_event", type).putExtra("dwUserId", dwUserId)
                    .putExtra("dwErrorCode", dwErrorCode).putExtra("dwFlags", dwFlags)
                    .putExtra("dwParam", dwParam).putExtra("userStr", userStr));
        }

        @Override
        public void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath, int dwFileLength, int wParam, int lParam, int dwTaskId) {
            String target = targetPath(dwUserid, FileName, lParam);
            // If there is no target folder or the move fails, the file is reported at its temp
            // path.
            if (target == null || !FileUtils.getInstance().moveFile(TempFilePath, target)) {
                target = TempFilePath;
            }
            // Only lParam values other than 10, 11 and 12 count as a ring picture and are stored
            // for later readers.
            if (lParam != 10 && lParam != 11 && lParam != 12) {
                // The ring picture may come before the call screen listens for it.
                KeepBackLocalService.sTargetPath = target;
            }
            broadcast(event("cn.garlefen.eagleking.trans_data_event", "type_anychat_trans_file")
                    .putExtra("dwUserid", dwUserid).putExtra("targetPath", target)
                    .putExtra("lParam", lParam).putExtra("dwTaskId", dwTaskId));
        }

        @Override
        public void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen) {
            // Decodes only the first dwLen bytes, with the default charset.
            String result = new String(lpBuf, 0, dwLen);
            Intent intent = event("cn.garlefen.eagleking.trans_data_event", "type_anychat_trans_buffer")
                    .putExtra("dwUserid", dwUserid).putExtra("result", result);
            try {
                // type2 is set only when the text parses as a JSON command; plain-text answers
                // leave it out, so receivers must check whether it is present.
                intent.putExtra("type2", new JSONObject(result).getJSONObject("command").getString("type"));
            } catch (JSONException e) {
                // plain text answer (a device number, "success", "13"...)
            }
            broadcast(intent);
        }

        @Override
        public void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen, int wParam, int lParam, int dwTaskId) {
            // Extended buffers are handled like plain ones, and wParam, lParam and dwTaskId are
            // dropped.
            OnAnyChatTransBuffer(dwUserid, lpBuf, dwLen);
        }

        @Override
        public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {
        }

        @Override
        public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {
            broadcast(event("cn.garlefen.eagleking.user_info_event", "type_anychat_user_info_update")
                    .putExtra("dwUserId", dwUserId).putExtra("dwType", dwType));
        }

        @Override
        public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {
            broadcast(event("cn.garlefen.eagleking.user_info_event", "type_anychat_friend_status")
                    .putExtra("dwUserId", dwUserId).putExtra("dwStatus", dwStatus));
        }

        @Override
        public void OnAnyChatRecordEvent(int dwUserId, int dwErrorCode, String lpFileName, int dwElapse, int dwFlags, int dwParam, String lpUserStr) {
            // The recording is moved into the doorbell record folder under its own name; if there
            // is no folder or the move fails, the SDK's original path is broadcast.
            String target = FileUtils.getInstance().getDoorBellRecordFileSrc(new File(lpFileName).getName());
            if (target != null && FileUtils.getInstance().moveFile(lpFileName, target)) {
                lpFileName = target;
            }
            broadcast(event("cn.garlefen.eagleking.record_event", "type_anychat_record")
                    .putExtra("dwErrorCode", dwErrorCode).putExtra("lpFileName", lpFileName));
        }

        @Override
        public void OnAnyChatSnapShotEvent(int dwUserId, int dwErrorCode, String lpFileName, int dwFlags, int dwParam, String lpUserStr) {
            // Same move-or-keep rule as for recordings, but broadcast under the snapshot type.
            String target = FileUtils.getInstance().getDoorBellRecordFileSrc(new File(lpFileName).getName());
            if (target != null && FileUtils.getInstance().moveFile(lpFileName, target)) {
                lpFileName = target;
            }
            broadcast(event("cn.garlefen.eagleking.record_event", "type_anychat_snap_shot")
                    .putExtra("dwErrorCode", dwErrorCode).putExtra("lpFileName", lpFileName));
        }
    }
}
