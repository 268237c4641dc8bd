// Stand-in for the AnyChat SDK (com.bairuitech.anychat), which no registry here serves.
// No media flows: an in-process AnyChat server with simulated doorbells. Tests (or the doorbell
// stand-ins) add a doorbell with addDoorBell(anychatId, deviceNo); it is online and waits in the
// lobby room 1. ringDoorBell makes it call the logged-in user (a video call REQUEST); when the call
// is accepted, or when the app calls it, the server sends START with the call room in dwParam and
// the doorbell goes into that room with its camera on for whoever opens it (GetCameraState 2,
// 640x480). VideoCallControl FINISH or hangUpDoorBell ends the call with FINISH. Each ring leaves
// a picture and a video on the doorbell. The server (user 0) answers "bind:<deviceNo>" with that
// doorbell's number from the doorbell, and keeps friends with "addfriend:<id>"/"delfriend:<id>".
// A doorbell answers the {"command":{"type":...,"name":...}} buffers: VideoNames and
// LastedPicsNames with its names, VideoThumbnail with its .jpg picture (lParam 12), MediaFile with its
// transfer task ({"type":"MediaFile","name":...,"tastId":n}) then the file (lParam 10 picture,
// 11 video) after a second, NewImage/OldImage with its last ring picture (lParam 0).
// Every event comes on the main looper, to the handlers set with Set*Event.
package com.bairuitech.anychat;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnyChatCoreSDK {

    private static final int LOBBY = 1;
    private static final int CALL_ROOM_BASE = 100000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** A simulated doorbell on the AnyChat server. */
    private static class Bell {
        final int id;
        final String deviceNo;
        int room = LOBBY;
        boolean ringing;
        boolean inCall;
        boolean cameraOpen;
        int rings;
        final List<String> pictures = new ArrayList<>();
        final List<String> videos = new ArrayList<>();
        final List<String> received = new ArrayList<>();

        Bell(int id, String deviceNo) {
            this.id = id;
            this.deviceNo = deviceNo;
        }
    }

    private static final Map<Integer, Bell> BELLS = new LinkedHashMap<>();
    private static final Map<String, Integer> USER_IDS = new HashMap<>();
    private static final Map<Integer, Set<Integer>> FRIENDS = new HashMap<>();
    private static final Map<Integer, Integer> OPTIONS = new HashMap<>();
    private static final Map<Integer, String> STRING_OPTIONS = new HashMap<>();
    private static AnyChatCoreSDK instance;

    public static AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();
    public AnyChatVideoHelper mVideoHelper = new AnyChatVideoHelper();

    private static final int TRANSTASK_PROGRESS = 1;
    private static final long TRANSFER_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Map<Integer, Long> transfers = new HashMap<>();
    private final Map<Integer, Runnable> transferEnds = new HashMap<>();
    private int nextTask = 1;
    private AnyChatBaseEvent baseEvent;
    private AnyChatVideoCallEvent videoCallEvent;
    private AnyChatTransDataEvent transDataEvent;
    private AnyChatRecordEvent recordEvent;
    private AnyChatUserInfoEvent userInfoEvent;
    private boolean connected;
    private int selfId = -1;
    private int room = -1;
    private int volume;
    private String videoCapture;
    private final Map<Integer, Long> recording = new HashMap<>();

    static {
        OPTIONS.put(AnyChatDefine.BRAC_SO_VIDEOSHOW_DRIVERCTRL, 5);
        OPTIONS.put(AnyChatDefine.BRAC_SO_LOCALVIDEO_CAPDRIVER, 3);
    }

    private AnyChatCoreSDK(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) {
            instance = new AnyChatCoreSDK(context);
        }
        return instance;
    }

    // ---- test hooks: the simulated doorbells ----

    /** A doorbell comes online with the given AnyChat user id and device number. */
    public static void addDoorBell(int userId, String deviceNo) {
        synchronized (BELLS) {
            BELLS.put(userId, new Bell(userId, deviceNo));
        }
    }

    /** Forgets every doorbell, user and friend (between tests). */
    public static void resetServer() {
        synchronized (BELLS) {
            BELLS.clear();
            USER_IDS.clear();
            FRIENDS.clear();
        }
        instance = null;
    }

    /** Someone presses the doorbell's button: it calls the logged-in user. */
    public static void ringDoorBell(final int userId) {
        final AnyChatCoreSDK sdk = instance;
        Bell bell = bell(userId);
        if (sdk == null || bell == null || sdk.selfId < 0 || bell.inCall) {
            return;
        }
        bell.ringing = true;
        bell.rings++;
        bell.pictures.add("ring_" + bell.rings + ".jpg");
        bell.videos.add("ring_" + bell.rings + ".mp4");
        sdk.post(() -> {
            if (sdk.videoCallEvent != null) {
                sdk.videoCallEvent.OnAnyChatVideoCallEvent(AnyChatDefine.BRAC_VIDEOCALL_EVENT_REQUEST, userId, 0, 0, 0, "");
            }
        });
    }

    /** The doorbell ends its call (or stops ringing). */
    public static void hangUpDoorBell(int userId) {
        AnyChatCoreSDK sdk = instance;
        Bell bell = bell(userId);
        if (sdk != null && bell != null && (bell.inCall || bell.ringing)) {
            sdk.finishCall(bell, AnyChatDefine.BRAC_ERRORCODE_SESSION_QUIT);
        }
    }

    /** The doorbell sends a transparent buffer to the logged-in user. */
    public static void doorBellSendBuffer(int userId, String text) {
        AnyChatCoreSDK sdk = instance;
        if (sdk != null && bell(userId) != null) {
            sdk.deliverBuffer(userId, text);
        }
    }

    /** The buffers a doorbell has received, oldest first. */
    public static List<String> getDoorBellReceived(int userId) {
        Bell bell = bell(userId);
        synchronized (BELLS) {
            return bell == null ? Collections.<String>emptyList() : new ArrayList<>(bell.received);
        }
    }

    private static Bell bell(int userId) {
        synchronized (BELLS) {
            return BELLS.get(userId);
        }
    }

    // ---- SDK ----

    public void SetBaseEvent(AnyChatBaseEvent e) {
        baseEvent = e;
    }

    public void SetVideoCallEvent(AnyChatVideoCallEvent e) {
        videoCallEvent = e;
    }

    public void SetTransDataEvent(AnyChatTransDataEvent e) {
        transDataEvent = e;
    }

    public void SetRecordSnapShotEvent(AnyChatRecordEvent e) {
        recordEvent = e;
    }

    public void SetUserInfoEvent(AnyChatUserInfoEvent e) {
        userInfoEvent = e;
    }

    /**
     * The body is empty in this stub, while the AnyChat SDK's InitSDK initialises its core.
     */
    public void InitSDK(int osVersion, int flags) {
    }

    public static int GetSDKOptionInt(int option) {
        synchronized (OPTIONS) {
            Integer v = OPTIONS.get(option);
            return v == null ? 0 : v;
        }
    }

    public static int SetSDKOptionInt(int option, int value) {
        synchronized (OPTIONS) {
            OPTIONS.put(option, value);
        }
        return 0;
    }

    public static int SetSDKOptionString(int option, String value) {
        synchronized (OPTIONS) {
            STRING_OPTIONS.put(option, value);
        }
        return 0;
    }

    public int Connect(String address, int port) {
        connected = !TextUtils.isEmpty(address) && port > 0;
        final boolean ok = connected;
        post(() -> {
            if (baseEvent != null) {
                baseEvent.OnAnyChatConnectMessage(ok);
            }
        });
        return 0;
    }

    public int Login(String userName, String password) {
        final int error;
        if (!connected) {
            error = AnyChatDefine.BRAC_ERRORCODE_NOT_CONNECTED;
        } else {
            synchronized (BELLS) {
                Integer id = USER_IDS.get(userName);
                if (id == null) {
                    id = 1000000 + USER_IDS.size() + 1;
                    USER_IDS.put(userName, id);
                }
                selfId = id;
            }
            error = 0;
        }
        final int id = error == 0 ? selfId : -1;
        post(() -> {
            if (baseEvent != null) {
                baseEvent.OnAnyChatLoginMessage(id, error);
            }
            // as the server does after a login: the user's friend list and their states are ready
            if (error == 0 && userInfoEvent != null) {
                userInfoEvent.OnAnyChatUserInfoUpdate(id, 0);
            }
        });
        return 0;
    }

    public int EnterRoom(final int roomId, String password) {
        final int error = selfId < 0 ? AnyChatDefine.BRAC_ERRORCODE_NOT_LOGIN : 0;
        if (error == 0) {
            room = roomId;
        }
        post(() -> {
            if (baseEvent != null) {
                baseEvent.OnAnyChatEnterRoomMessage(roomId, error);
                if (error == 0) {
                    baseEvent.OnAnyChatOnlineUserMessage(GetOnlineUser().length + 1, roomId);
                }
            }
        });
        return 0;
    }

    public int LeaveRoom(int roomId) {
        room = -1;
        return 0;
    }

    public int Logout() {
        for (Bell bell : bellsWhere(true)) {
            finishCall(bell, AnyChatDefine.BRAC_ERRORCODE_SESSION_QUIT);
        }
        room = -1;
        selfId = -1;
        return 0;
    }

    public void Release() {
        Logout();
        connected = false;
    }

    /** The other users in the current room. */
    public int[] GetOnlineUser() {
        List<Integer> ids = new ArrayList<>();
        synchronized (BELLS) {
            for (Bell bell : BELLS.values()) {
                if (room >= 0 && bell.room == room) {
                    ids.add(bell.id);
                }
            }
        }
        int[] out = new int[ids.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ids.get(i);
        }
        return out;
    }

    public int[] GetUserFriends() {
        synchronized (BELLS) {
            Set<Integer> set = FRIENDS.get(selfId);
            int[] out = new int[set == null ? 0 : set.size()];
            int i = 0;
            for (int id : set == null ? Collections.<Integer>emptySet() : set) {
                out[i++] = id;
            }
            return out;
        }
    }

    /** 1 when the friend is online. */
    public int GetFriendStatus(int userId) {
        return bell(userId) != null ? 1 : 0;
    }

    /** A doorbell's name is its device number. */
    public String GetUserName(int userId) {
        Bell bell = bell(userId);
        return bell != null ? bell.deviceNo : userId == selfId ? String.valueOf(selfId) : "";
    }

    public int VideoCallControl(int eventType, final int userId, int errorCode, int flags, int param, String userStr) {
        final Bell bell = bell(userId);
        if (eventType == AnyChatDefine.BRAC_VIDEOCALL_EVENT_REQUEST) {
            if (bell == null || bell.inCall) {
                final int err = bell == null ? AnyChatDefine.BRAC_ERRORCODE_SESSION_OFFLINE : AnyChatDefine.BRAC_ERRORCODE_SESSION_BUSY;
                post(() -> callEvent(AnyChatDefine.BRAC_VIDEOCALL_EVENT_REPLY, userId, err, 0));
            } else {
                startCall(bell);
            }
        } else if (eventType == AnyChatDefine.BRAC_VIDEOCALL_EVENT_REPLY && bell != null && bell.ringing) {
            bell.ringing = false;
            if (errorCode == 0) {
                startCall(bell);
            }
        } else if (eventType == AnyChatDefine.BRAC_VIDEOCALL_EVENT_FINISH && bell != null) {
            finishCall(bell, 0);
        }
        return 0;
    }

    public int UserCameraControl(int userId, int open) {
        Bell bell = bell(userId);
        if (bell != null) {
            bell.cameraOpen = open != 0 && bell.inCall && bell.room == room;
        }
        return 0;
    }

    /**
     * Nothing happens here, unlike AnyChat, where this call opens or closes the user's audio.
     */
    public int UserSpeakControl(int userId, int open) {
        return 0;
    }

    /** 0 no camera, 2 camera open. */
    public int GetCameraState(int userId) {
        Bell bell = bell(userId);
        return bell != null && bell.cameraOpen && bell.room == room ? 2 : 0;
    }

    public int GetUserVideoWidth(int userId) {
        return GetCameraState(userId) == 2 ? 640 : 0;
    }

    public int GetUserVideoHeight(int userId) {
        return GetCameraState(userId) == 2 ? 480 : 0;
    }

    /**
     * No video is drawn in this stub; AnyChat renders the user's video into the given surface at
     * these bounds.
     */
    public int SetVideoPos(int userId, Surface surface, int left, int top, int right, int bottom) {
        return 0;
    }

    public String[] EnumVideoCapture() {
        int n = Camera.getNumberOfCameras();
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            names[i] = i + "-Android Camera " + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Front" : "Back");
        }
        return names;
    }

    public void SelectVideoCapture(String name) {
        videoCapture = name;
    }

    /**
     * Only the value is stored; AnyChat sets the volume of the chosen audio device.
     */
    public int AudioSetVolume(int device, int volume) {
        this.volume = volume;
        return 0;
    }

    /** To a doorbell, or (userId 0) to the server. */
    public int TransBuffer(int userId, byte[] buf, int len) {
        String text = new String(buf, 0, len, UTF8).trim();
        if (userId == 0) {
            serverBuffer(text);
            return 0;
        }
        Bell bell = bell(userId);
        if (bell == null) {
            return AnyChatDefine.BRAC_ERRORCODE_SESSION_OFFLINE;
        }
        synchronized (BELLS) {
            bell.received.add(text);
        }
        try {
            JSONObject command = new JSONObject(text).getJSONObject("command");
            doorBellCommand(bell, command.getString("type"), command.optString("name", null));
        } catch (JSONException e) {
            // not a command: kept in received only
        }
        return 0;
    }

    public int StreamRecordCtrl(int userId, int start, int flags, int param) {
        return StreamRecordCtrlEx(userId, start, flags, param, "");
    }

    /** Progress (TRANSTASK_PROGRESS, 0-100) of a file a doorbell is sending; -1 if no such task. */
    public int QueryTransTaskInfo(int userId, int taskId, int infoName, AnyChatOutParam out) {
        synchronized (transfers) {
            Long began = transfers.get(taskId);
            if (began == null || infoName != TRANSTASK_PROGRESS) {
                return -1;
            }
            out.SetIntValue((int) Math.min(100, (System.currentTimeMillis() - began) * 100 / TRANSFER_MILLIS));
            return 0;
        }
    }

    public int CancelTransTask(int userId, int taskId) {
        Runnable end;
        synchronized (transfers) {
            transfers.remove(taskId);
            end = transferEnds.remove(taskId);
        }
        if (end != null) {
            handler.removeCallbacks(end);
        }
        return 0;
    }

    /** Starts (start 1) or stops (start 0) recording a user's video; the stop reports the file. */
    public int StreamRecordCtrlEx(final int userId, int start, final int flags, final int param, final String userStr) {
        if (start != 0) {
            recording.put(userId, System.currentTimeMillis());
            return 0;
        }
        Long began = recording.remove(userId);
        if (began == null) {
            return -1;
        }
        final int elapse = (int) ((System.currentTimeMillis() - began) / 1000);
        final String path = writeFile(AnyChatDefine.BRAC_SO_RECORD_TMPDIR, userId, ".mp4");
        post(() -> {
            if (recordEvent != null) {
                recordEvent.OnAnyChatRecordEvent(userId, path == null ? -1 : 0, path, elapse, flags, param, userStr);
            }
        });
        return 0;
    }

    public int SnapShot(final int userId, final int flags, final int param) {
        final String path = GetCameraState(userId) == 2 ? writeFile(AnyChatDefine.BRAC_SO_SNAPSHOT_TMPDIR, userId, ".jpg") : null;
        post(() -> {
            if (recordEvent != null) {
                recordEvent.OnAnyChatSnapShotEvent(userId, path == null ? -1 : 0, path, flags, param, "");
            }
        });
        return 0;
    }

    // ---- simulation ----

    private void post(Runnable r) {
        handler.post(r);
    }

    private void callEvent(int type, int userId, int error, int param) {
        if (videoCallEvent != null) {
            videoCallEvent.OnAnyChatVideoCallEvent(type, userId, error, 0, param, "");
        }
    }

    private void startCall(final Bell bell) {
        final int callRoom = CALL_ROOM_BASE + bell.id;
        bell.inCall = true;
        bell.room = callRoom;
        bell.cameraOpen = false;
        post(() -> {
            callEvent(AnyChatDefine.BRAC_VIDEOCALL_EVENT_START, bell.id, 0, callRoom);
            if (room == callRoom && baseEvent != null) {
                baseEvent.OnAnyChatUserAtRoomMessage(bell.id, true);
            }
        });
    }

    private void finishCall(final Bell bell, final int error) {
        boolean wasInRoom = bell.inCall && bell.room == room;
        bell.inCall = false;
        bell.ringing = false;
        bell.cameraOpen = false;
        bell.room = LOBBY;
        post(() -> {
            if (wasInRoom && baseEvent != null) {
                baseEvent.OnAnyChatUserAtRoomMessage(bell.id, false);
            }
            callEvent(AnyChatDefine.BRAC_VIDEOCALL_EVENT_FINISH, bell.id, error, 0);
        });
    }

    private List<Bell> bellsWhere(boolean inCall) {
        List<Bell> list = new ArrayList<>();
        synchronized (BELLS) {
            for (Bell bell : BELLS.values()) {
                if (bell.inCall == inCall) {
                    list.add(bell);
                }
            }
        }
        return list;
    }

    private void deliverBuffer(final int fromUserId, String text) {
        final byte[] bytes = text.getBytes(UTF8);
        post(() -> {
            if (transDataEvent != null) {
                transDataEvent.OnAnyChatTransBuffer(fromUserId, bytes, bytes.length);
            }
        });
    }

    private void serverBuffer(String text) {
        int colon = text.indexOf(':');
        if (colon < 0 || selfId < 0) {
            return;
        }
        String command = text.substring(0, colon);
        if ("bind".equals(command)) {
            String deviceNo = text.substring(colon + 1).trim();
            synchronized (BELLS) {
                for (Bell bell : BELLS.values()) {
                    if (bell.deviceNo.equals(deviceNo) && bell.room == LOBBY) {
                        deliverBuffer(bell.id, deviceNo);
                    }
                }
            }
            return;
        }
        final int friend;
        try {
            friend = Integer.parseInt(text.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            return;
        }
        synchronized (BELLS) {
            Set<Integer> set = FRIENDS.get(selfId);
            if (set == null) {
                set = new LinkedHashSet<>();
                FRIENDS.put(selfId, set);
            }
            if ("addfriend".equals(command)) {
                set.add(friend);
            } else if ("delfriend".equals(command)) {
                set.remove(friend);
            } else {
                return;
            }
        }
        final int self = selfId;
        post(() -> {
            if (userInfoEvent != null) {
                userInfoEvent.OnAnyChatUserInfoUpdate(self, 0);
                userInfoEvent.OnAnyChatFriendStatus(friend, GetFriendStatus(friend));
            }
        });
    }

    private void doorBellCommand(Bell bell, String type, String name) throws JSONException {
        List<String> pictures;
        List<String> videos;
        synchronized (BELLS) {
            pictures = new ArrayList<>(bell.pictures);
            videos = new ArrayList<>(bell.videos);
        }
        if ("VideoNames".equals(type) || "LastedPicsNames".equals(type)) {
            JSONArray names = new JSONArray("VideoNames".equals(type) ? videos : pictures);
            deliverBuffer(bell.id, new JSONObject().put("command",
                    new JSONObject().put("type", type).put("names", names)).toString());
        } else if ("VideoThumbnail".equals(type) && videos.contains(name)) {
            String thumbnail = name.replace(".mp4", ".jpg"); // the video's picture, named as the video
            sendFile(bell.id, thumbnail, 12, nextTask++, writeFile(null, bell.id, thumbnail, true));
        } else if ("MediaFile".equals(type) && (videos.contains(name) || pictures.contains(name))) {
            final int task = nextTask++;
            deliverBuffer(bell.id, new JSONObject().put("command", new JSONObject().put("type", type)
                    .put("name", name).put("tastId", task)).toString());
            final String path = writeFile(null, bell.id, name, name.endsWith(".jpg"));
            final int lParam = name.endsWith(".mp4") ? 11 : 10;
            final int from = bell.id;
            final String fileName = name;
            Runnable end = () -> {
                synchronized (transfers) {
                    transferEnds.remove(task);
                }
                sendFile(from, fileName, lParam, task, path);
            };
            synchronized (transfers) {
                transfers.put(task, System.currentTimeMillis());
                transferEnds.put(task, end);
            }
            handler.postDelayed(end, TRANSFER_MILLIS);
        } else if (("NewImage".equals(type) || "OldImage".equals(type)) && !pictures.isEmpty()) {
            String last = pictures.get(pictures.size() - 1);
            sendFile(bell.id, last, 0, nextTask++, writeFile(null, bell.id, last, true));
        }
    }

    private void sendFile(final int from, final String name, final int lParam, final int task, final String path) {
        if (path == null) {
            return;
        }
        final int length = (int) new File(path).length();
        post(() -> {
            if (transDataEvent != null) {
                transDataEvent.OnAnyChatTransFile(from, name, path, length, 0, lParam, task);
            }
        });
    }

    private String writeFile(int dirOption, int userId, String suffix) {
        String dir;
        synchronized (OPTIONS) {
            dir = STRING_OPTIONS.get(dirOption);
        }
        return writeFile(dir, userId, userId + "_" + System.currentTimeMillis() + suffix, suffix.endsWith(".jpg"));
    }

    /** A small file (a 640x480 picture, or a few bytes for a video) in dir, or in the cache folder. */
    private String writeFile(String dir, int userId, String name, boolean picture) {
        File folder = TextUtils.isEmpty(dir) ? new File(context.getCacheDir(), "anychat") : new File(dir);
        File file = new File(folder, name);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (picture) {
                Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } else {
                out.write(("video of user " + userId).getBytes(UTF8));
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
