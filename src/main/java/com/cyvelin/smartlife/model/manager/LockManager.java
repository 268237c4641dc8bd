/*
 * Turns door-lock history from the server into LockRecordModel entries with readable messages.
 * resolveGetLockRecord walks the door_info array; a record of length 4 is used as a user number,
 * and any other is cut at fixed positions by openLockMessage, which names the unlock method or,
 * for two operation codes, looks up alarm text through alertLock. toD and formatting turn the
 * two-digit user field from hexadecimal into decimal text. Records whose message comes out empty
 * are dropped.
 */
package com.cyvelin.smartlife.model.manager;

import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.LockRecordModel;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LockManager {

    /**
     * Single instance, built lazily by geManager under double-checked locking.
     */
    private static volatile LockManager manager = null;

    public static LockManager geManager() {
        if (manager == null) {
            synchronized (RoomManager.class) {
                if (manager == null) {
                    manager = new LockManager();
                }
            }
        }
        return manager;
    }

    //解析门锁记录
    public ArrayList<LockRecordModel> resolveGetLockRecord(String jsonStr) {

        // Any exception ends the loop and the records parsed so far are returned, since the catch
        // only builds a string: bad JSON, a missing key, a record too short for openLockMessage's
        // substrings, or no current family.
        ArrayList<LockRecordModel> models = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray array = jsonObject.getJSONArray("door_info");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String record = object.getString("record");
                String openLockMessage;
                // A four-character record goes into the message as it is, without openLockMessage.
                if (record.length() == 4) {
                    openLockMessage = "用户" + record + "开锁了";
                } else {
                    openLockMessage = openLockMessage(record);
                }


                // An empty message, such as from an operation code openLockMessage does not list,
                // skips the record entirely.
                if (!openLockMessage.isEmpty()) {
                    LockRecordModel model = new LockRecordModel();
                    model.setRecord(openLockMessage);
                    model.setLock_id(object.getString("id"));
                    model.setUuid(object.getString("uuid"));
                    model.setLock_mac(object.getString("mac"));
                    model.setFamily_id(object.getString("family_id"));
                    model.setTime(GetLocalImageManager.getManager().turnTime(object.getString("create_time")));

                    // The lock name comes from the current family's device with the same mac; when
                    // that device's mac is empty the name stays unset.
                    DeviceModel device = FamilyManager.getFamilyManager().getCurrentFamily().getDevice(object.getString("mac"), 0);
                    if (!device.getMac().isEmpty()) {
                        model.setLock_name(device.getName());
                    }
                    models.add(model);
                }
            }
        } catch (Exception e) {
            e.toString();
        }
        return models;
    }

    //解析开锁信息
    public String openLockMessage(String recode) {
        //操作行为
        String recode1 = recode.substring(68, 70);
        //用户数字
        String userID = recode.substring(74, 76);
        //警告代码
        String record2 = recode.substring(74, 82);
        // Needs at least 82 characters or the substrings above throw. Characters 68-69 hold the
        // operation code, 74-75 the user field and 74-81 the alarm code, so the alarm code begins
        // with the user field.
        String message = "";
        // The user field is read as hexadecimal, so 0A gives 10.
        String user = toD(userID, 16);
        // The user prefix is added for every code except 05, 06 and 09, and never when the user
        // field is FF.
        if (!(recode1.equals("05")) && !(recode1.equals("06")) && !(recode1.equals("09")) && !(userID.equals("FF"))) {
            message = "用户" + user + "使用";
        }
        // Unlisted codes reset the message to empty; code 09 with a user field other than 01 or 02
        // also leaves it empty, so the record is dropped.
        switch (recode1) {
            case "0B":
                message += "密码解锁";
                break;
            case "0D":
                message += "RFID 解锁";
                break;
            case "0F":
                message += "指纹解锁";
                break;
            case "11":
                message += "临时密码解锁";
                break;
            case "09":
                if (userID.equals("01")) {
                    message += "钥匙解锁";
                } else if (userID.equals("02")) {
                    message += "内部把手解锁";
                }
                break;
            case "05":
                message += alertLock(record2);
                break;
            case "06":
                message += alertLock(record2);
                break;
            default:
                message = "";
                break;

        }
        // A user field of FF with any code other than 05, 06, 09 or 00 appends the failed-attempt
        // text, even after default cleared the message. Example: code 0B with user 03 gives
        // 用户3使用密码解锁; code 0B with user FF gives 密码解锁试开失败.
        if (!(recode1.equals("05")) && !(recode1.equals("06")) && !(recode1.equals("09")) && !(recode1.equals("00")) && userID.equals("FF")) {
            message += "试开失败";
        }
        return message;
    }

    //解析告警记录
    public String alertLock(String recode) {
        // Maps an eight-character alarm code to its text by exact, case-sensitive match; any other
        // code returns an empty string.
        String message = "";
        switch (recode) {
            case "01000F00":
                message = "锁具斜舌被阻塞";
                break;
            case "02000F00":
                message = "主锁舌未上锁";
                break;
            case "04000F00":
                message = "内部反锁未上锁";
                break;
            case "08000F00":
                message = "门（磁）打开";
                break;
            case "10000F00":
                message = "普通门铃通知";
                break;
            case "20000F00":
                message = "锁具斜舌被阻塞";
                break;
            case "40000F00":
                message = "特殊门铃通知";
                break;
            case "00020F00":
                message = "防拆报警";
                break;
            case "00040F00":
                message = "强震报警";
                break;
            case "00080F00":
                message = "胁迫报警";
                break;
            case "00100F00":
                message = "钥匙遗忘在锁上通知";
                break;
            case "00200F00":
                message = "温度异常";
                break;
            case "00400F00":
                message = "锁具恢复出厂状态通知";
                break;
            case "00000F01":
                message = "传动机构异常报警";
                break;
            case "00000F02":
                message = "键盘异常报警";
                break;
            case "00000F04":
                message = "RFID 读卡器异常报警";
                break;
            case "00000F08":
                message = "指纹识别异常报警";
                break;
            case "00000F10":
                message = "无线通信异常报警";
                break;
            case "01000000":
                message = "键盘按压超过 30 秒报警";
                break;
            case "02000000":
                message = "显示屏异常报警";
                break;
            case "04000000":
                message = "主控板异常报警";
                break;
            case "08000000":
                message = "RTC 异常报警";
                break;
            case "10000000":
                message = "SRAM 异常报警";
                break;
            case "20000000":
                message = "存储器异常报警";
                break;
            case "00000080":
                message = "其他异常报警";
                break;
        }

        return message;
    }

    //按指定进制转为10进制
    public String toD(String machineCode, int num) {
        // Adds each digit's value times num raised to its place, leftmost highest. Example:
        // toD("1A", 16) = 1*16 + 10 = 26, returned as "26". The += turns each double result back
        // into an int, and an empty string gives "0".
        int sum = 0;
        for (int i = 0; i < machineCode.length(); i++) {
            sum += formatting(machineCode.substring(i, i + 1))
                    * Math.pow(num,
                    (machineCode.length() - i - 1));

        }
        String decimal = String.valueOf(sum);
        return decimal;

    }

    //单个十六进制字符转数值
    public int formatting(String string) {
        // Maps one character 0-9 or a-f in either case to its value; anything else, including a
        // string longer than one character, gives 0.
        int num = 0;
        for (int i = 0; i < 10; i++) {

            if (string.equals(String.valueOf(i))) {

                num = i;
            }

        }
        if (string.equalsIgnoreCase("a")) {
            num = 10;
        }
        if (string.equalsIgnoreCase("b")) {
            num = 11;
        }
        if (string.equalsIgnoreCase("c")) {
            num = 12;
        }
        if (string.equalsIgnoreCase("d")) {
            num = 13;
        }
        if (string.equalsIgnoreCase("e")) {
            num = 14;
        }
        if (string.equalsIgnoreCase("f")) {
            num = 15;
        }
        return num;
    }
}
