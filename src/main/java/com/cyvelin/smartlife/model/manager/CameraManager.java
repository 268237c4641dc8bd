/*
 * Looks up cameras across the rooms of the current family held by FamilyManager and drives the P2P
 * library for them. It can mark a camera online, request an alarm image into a local folder, and
 * ask for the online status of all cameras at once. Every lookup walks rooms, then the cameras in
 * each room, and matches on the numeric camera id. getDownloadDir prepares the folder that
 * getAlarmImage writes into, preferring external storage and falling back to the current
 * activity's cache directory.
 */
package com.cyvelin.smartlife.model.manager;

import android.app.Activity;
import android.os.Environment;

import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.means.ActivityCollector;
import com.p2p.core.P2PHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraManager {
    private String TAG = "CameraManager";

    /**
     * Held volatile so the double-checked locking in getCameraManager publishes a fully built
     * instance; the constructor is public, so other instances can still be created directly.
     */
    private volatile static CameraManager cameraManager;
    public static CameraManager getCameraManager() {
        if (cameraManager == null) {
            synchronized (CameraManager.class) {
                if (cameraManager == null) {
                    cameraManager = new CameraManager();
                }
            }
        }
        return cameraManager;
    }

    public CameraManager() {
    }

    /**
     * Callers must make sure a current family exists, since it is read here without a check. The
     * break only leaves the current room's camera list, so later rooms are still scanned and a
     * camera with the same id there is updated too.
     */
    public void setCameraOnline(int id, int online) {
        List<RoomModel> rooms = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();

        for (RoomModel room: rooms) {

            List<CameraModel> cameras = room.getCameras();
            for (CameraModel camera: cameras) {
                if (camera.getCameraId() == id) {
                    camera.setOnline(online);
                    break;
                }
            }
        }
    }

    /**
     * Returns true as soon as a camera with this id is found and the request is issued; the value
     * from GetAllarmImage is only logged, so true does not mean the image arrived. The target file
     * is the download folder plus "/" + when + ".jpg", e.g. when "1700" gives
     * .../AlarmImage/1700.jpg.
     */
    public boolean getAlarmImage(int id, String code, String when) {
        if (FamilyManager.getFamilyManager().getCurrentFamily() == null)
            return false;

        List<RoomModel> rooms = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();

        for (RoomModel room: rooms) {
            List<CameraModel> cameras = room.getCameras();

            for (CameraModel camera: cameras) {
                if (camera.getCameraId() == id) {
                    // The stored password is passed through EntryPassword before it reaches
                    // GetAllarmImage.
                    String pwd = camera.getPassword();
                    int sdCard = P2PHandler.getInstance().GetAllarmImage(String.valueOf(id),
                                                P2PHandler.getInstance().EntryPassword(pwd),
                                                code,
                                                getDownloadDir() + getImageName(when));
                    LogUtil.d(sdCard);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Creates ddzd first and then ddzd/AlarmImage, parent first, because mkdir makes only one
     * level. With media mounted the folder is under external storage, otherwise under the current
     * activity's cache directory; with no current activity the result is an empty string.
     */
    public String getDownloadDir() {
        String downLoadDir = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String extDir = Environment.getExternalStorageDirectory()
                    .getPath() + "/ddzd";
            File ddzdDir = new File(extDir);
            if (!ddzdDir.exists()) {
                ddzdDir.mkdir();
            }

            downLoadDir = extDir + "/AlarmImage";
            ddzdDir = new File(downLoadDir);
            if (!ddzdDir.exists()) {
                ddzdDir.mkdir();
            }
        } else {
            Activity activity = ActivityCollector.getActivityCollector().getCurrentActivity();
            if (activity != null) {
                String cacheDir = activity.getCacheDir().getAbsolutePath();
                File ddzdDir = new File(cacheDir + "/ddzd");
                if (!ddzdDir.exists()) {
                    ddzdDir.mkdir();
                }

                downLoadDir = cacheDir + "/ddzd" + "/AlarmImage";
                ddzdDir = new File(downLoadDir);
                if (!ddzdDir.exists()) {
                    ddzdDir.mkdir();
                }
            }
        }
        return downLoadDir;
    }

    private String getImageName(String when) {
        String name = "/" + when + ".jpg";
        return name;
    }

    /**
     * Returns the first camera with this id in room order, or null when there is no current family
     * or no match.
     */
    public CameraModel getCamera(int id) {
        if (FamilyManager.getFamilyManager().getCurrentFamily() == null)
            return null;
        List<RoomModel> rooms = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();

        for (RoomModel room: rooms) {
            List<CameraModel> cameras = room.getCameras();
            for (CameraModel camera: cameras) {
                if (camera.getCameraId() == id) {
                    return camera;
                }
            }
        }
        return null;
    }

    /**
     * Collects every camera id from all rooms as strings and sends them in a single
     * getFriendStatus call; nothing is sent when the family has no cameras.
     */
    public void getAllCameraOnlineStatus() {
        if (FamilyManager.getFamilyManager().getCurrentFamily() == null)
            return;
        List<String> cameraIdList = new ArrayList<>();

        List<RoomModel> rooms = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();

        for (RoomModel room: rooms) {
            List<CameraModel> cameras = room.getCameras();
            for (CameraModel camera: cameras) {
                cameraIdList.add(String.valueOf(camera.getCameraId()));
            }
        }

        if (!cameraIdList.isEmpty()) {
            String[] ids = cameraIdList.toArray(new String[cameraIdList.size()]);
            P2PHandler.getInstance().getFriendStatus(ids, 1);
        }
    }

    /**
     * Maps error codes 1 to 8 to fixed Chinese messages for display; any other code gives an empty
     * string.
     */
    public String getCameraAlarmErrorDesc(int errCode) {
        switch (errCode) {
            case 1:
                return "密码错误";
            case 2:
                return "被冻结";
            case 3:
                return "摄像头没有插入内存卡";
            case 4:
                return "请求被拒绝";
            case 5:
                return "图片读取过程出错";
            case 6:
                return "摄像头忙线中";
            case 7:
                return "摄像头内存卡内存不足";
            case 8:
                return "连接超时";
            default:
                return "";
        }
    }
}
