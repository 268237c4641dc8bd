/*
 * Wraps the integer outcome of a device operation together with a fixed Chinese description of it.
 * The constructor stores the code and picks the matching description through a switch over the
 * public constants. After construction the object is only read, through its two getters. A code
 * outside the known set keeps its number but has no description.
 */
package com.cyvelin.smartlife.util;

public class OperateResult {

    /**
     * The known codes run from -1 to 12 with no gaps. Success is 1, not 0, and 0 means a network
     * exception, so callers must compare against SUCCESS rather than test for zero.
     */
    public static final int EXCEPTION = -1;                 //操作发生异常
    public static final int MQTT_EXCEPTION = 0;             //网络连接发生异常
    public static final int SUCCESS = 1;                    //操作成功
    public static final int ALREADY_OPEN = 2;               //已经是开着的了
    public static final int ALREADY_CLOSE = 3;              //已经是关着的了
    public static final int CANT_CLOSE_DOOR_LOCK = 4;       //门锁只能打开不能关闭
    public static final int OFFLINE = 5;                    //设备离线
    public static final int GATEWAY_OFFLINE = 6;            //设备的网关离线
    public static final int CANT_CLOSE_FOR_SECURITY = 7;    //安全起见，这类设备不能关闭
    public static final int YK_OFFLINE = 8;                 //设备的遥控中心离线
    public static final int ALREADY_CLOSE_VOICE = 9;        //已经是关着声音了
    public static final int ALREADY_OPEN_VOICE = 10;        //已经是打开声音了
    public static final int GW_VERSION_LOW = 11;            //网关版本过低
    public static final int CANT_OPERATE_KEY_4 = 12;        //不能开关随意贴

    /**
     * These per-instance texts are read only by the constructor's switch, and each one is paired
     * there with the code constant of the same name.
     */
    private final String EXCEPTION_DESC = "操作发生异常";                 //操作发生异常
    private final String MQTT_EXCEPTION_DESC = "网络连接发生异常";       //网络连接发生异常
    private final String SUCCESS_DESC = "操作成功";                    //操作成功
    private final String ALREADY_OPEN_DESC = "已经是开着的了";               //已经是开着的了
    private final String ALREADY_CLOSE_DESC = "已经是关着的了";              //已经是关着的了
    private final String CANT_CLOSE_DOOR_LOCK_DESC = "门锁只能打开不能关闭";       //门锁只能打开不能关闭
    private final String OFFLINE_DESC = "设备已经离线";                    //设备离线
    private final String GATEWAY_OFFLINE_DESC = "设备的网关离线";            //设备的网关离线
    private final String CANT_CLOSE_FOR_SECURITY_DESC = "安全起见，这类设备不能关闭";    //安全起见，这类设备不能关闭
    private final String YK_OFFLINE_DESC = "设备的遥控中心离线";                 //设备的遥控中心离线
    private final String ALREADY_CLOSE_VOICE_DESC = "已经关闭声音了";        //已经是关着声音了
    private final String ALREADY_OPEN_VOICE_DESC = "已经打开声音了";        //已经是打开声音了
    private final String GW_VERSION_LOW_DESC = "网关版本过低";
    private final String CANT_OPERATE_KEY_4_DESC = "不能开关随意贴";

    /**
     * Holds the code exactly as passed in, even when the switch matched no case.
     */
    private int code;
    private String description;

    /**
     * For example, new OperateResult(5) matches the OFFLINE case and gets OFFLINE_DESC, while new
     * OperateResult(13) matches no case and leaves description null.
     */
    public OperateResult(int code) {
        this.code = code;
        // Each case ends in break. Without it, control would fall into the next case and overwrite
        // the description with the wrong text.
        switch (code) {
            case EXCEPTION:
                this.description = EXCEPTION_DESC;
                break;
            case MQTT_EXCEPTION:
                this.description = MQTT_EXCEPTION_DESC;
                break;
            case SUCCESS:
                this.description = SUCCESS_DESC;
                break;
            case ALREADY_OPEN:
                this.description = ALREADY_OPEN_DESC;
                break;
            case ALREADY_CLOSE:
                this.description = ALREADY_CLOSE_DESC;
                break;
            case CANT_CLOSE_DOOR_LOCK:
                this.description = CANT_CLOSE_DOOR_LOCK_DESC;
                break;
            case OFFLINE:
                this.description = OFFLINE_DESC;
                break;
            case GATEWAY_OFFLINE:
                this.description = GATEWAY_OFFLINE_DESC;
                break;
            case CANT_CLOSE_FOR_SECURITY:
                this.description = CANT_CLOSE_FOR_SECURITY_DESC;
                break;
            case YK_OFFLINE:
                this.description = YK_OFFLINE_DESC;
                break;
            case ALREADY_CLOSE_VOICE:
                this.description = ALREADY_CLOSE_VOICE_DESC;
                break;
            case ALREADY_OPEN_VOICE:
                this.description = ALREADY_OPEN_VOICE_DESC;
                break;
            case GW_VERSION_LOW:
                this.description = GW_VERSION_LOW_DESC;
                break;
            case CANT_OPERATE_KEY_4:
                this.description = CANT_OPERATE_KEY_4_DESC;
                break;
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for any code outside -1 to 12, so callers that display it need a fallback.
     */
    public String getDescription() {
        return description;
    }

}
