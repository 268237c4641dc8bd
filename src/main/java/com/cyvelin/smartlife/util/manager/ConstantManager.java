/*
 * Holds the app-wide constants: image and permission request codes, HTTP base addresses and the
 * relative endpoint names used with them, MQTT broker URIs and topic pieces, broadcast action
 * strings, device type and attribute keys, Chinese display labels, and numeric command and status
 * codes. Most fields are static final values fixed for the whole process. A few static fields are
 * not final: SD_Status, SERVER, MQTT_SERVER, MQTT_IR_SERVER, the two image base URLs,
 * monitorVisible, Monitor_Counter and Reject_Reson. Other code in the process can reassign these,
 * and a new value stays in place until the process ends. Callers compare against these values
 * directly, so changing a value's text or number changes what every caller matches.
 */
package com.cyvelin.smartlife.util.manager;

import android.os.Build;

/**
 * No constructor is declared, so Java supplies a public no-argument one. The private name fields
 * near KEY3 are the only instance members. Everything else is static and is reached through the
 * class name.
 */
public class ConstantManager {
    public static final String APP_TYPE = "ddzd";

    /**
     * Codes for image selection, capture and cropping. Their values 0, 1 and 2 are distinct, so
     * one result handler can switch on them. They only need to differ from other codes that reach
     * that same handler.
     */
    public static final int CHOOSE_PICTURE = 0;
    public static final int TAKE_PICTURE = 1;
    public static final int CROP_SMALL_PICTURE = 2;
    /**
     * Tags naming where an image came from. Compare them with equals, because a string built at
     * run time is a separate object from these literals.
     */
    public static final String FROM_CAPTURE = "FROM_CAPTURE";
    public static final String FROM_GALLERY = "FROM_GALLERY";

    /**
     * A mutable shared status that starts at -1 until some code assigns it. Because it is static,
     * every reader in the process sees the last value written.
     */
    public static int SD_Status = -1;
    /**
     * This is not a compile-time constant, so it is computed once when the class initializes.
     * Float.parseFloat gives the nearest float to 1.107, not exactly 1.107. It therefore equals
     * another float parsed from the same text, but not the double literal 1.107.
     */
    public static final float OLD_VERSION = Float.parseFloat("1.107");
    /**
     * SERVER is the active HTTP base and can be reassigned at run time. IN_SERVER and CH_SERVER
     * are fixed alternatives, and CH_SERVER has the same text as SERVER's starting value. Each
     * base ends in a slash, so a relative name such as URL_LOGIN can be joined by plain
     * concatenation, giving base + "login_2".
     */
    public static String SERVER = "http://www.cloud.example/Home/DDZDBase/";
    public static final String IN_SERVER = "http://203.0.113.20/home/DDZDBase/";
    public static final String CH_SERVER = "http://www.cloud.example/Home/DDZDBase/";

    public static String MQTT_SERVER = "tcp://203.0.113.10:61613";
    public static final String DEFAULT_SERVER = "tcp://203.0.113.10:61613";
    public static final String IN_MQTT_SERVER = "tcp://203.0.113.20:1883";
    /**
     * A separate mutable broker URI. It differs from MQTT_SERVER only in port, so it can be
     * repointed on its own.
     */
    public static String MQTT_IR_SERVER = "tcp://203.0.113.10:1883";
    /**
     * The URL_ names below hold endpoint names with no host or scheme. They only form a request
     * address when joined to a base such as SERVER.
     */
    public static final String ADD_REPEAT = "add_repeat"; //重复
    public static final String URL_REGISTER = "register";//注册
    public static final String URl_SMS_VALIDATE = "sms_validate";//判断该用户是否已注册
    public static final String URL_SMS_PUSH = "sms_push";//验证码推送
    public static final String URL_AUTO_LOGIN = "auto_login_2";//自动登录
    public static final String URL_LOGIN = "login_2";//登录
    public static final String URL_RESET_PASS = "reset_pass";//修改密码(忘记密码)
    public static final String URL_EDIT_PASS = "edit_pass";//修改密码
    /**
     * These two follow the same relative-name pattern even though they lack the URL_ prefix.
     */
    public static final String UPDATE_USER_PWD = "update_userpwd";
    public static final String UPDATE_LOCK_PWD = "update_lockpwd";
    public static final String URL_GATEWAY_ADD_FAMILY = "gateway_add_family";//网关--参与家庭
    public static final String URL_ADD_GATEWAY_FAMILY = "add_gateway_family";
    public static final String URL_ADD_FAMILY = "add_family";//创建家庭
    public static final String URL_EDIT_FAMILY_NAME = "edit_family_name";//修改家庭名称
    public static final String URL_DELETE_FAMILY = "delete_family";//解散家庭
    public static final String URL_ADD_ROOM = "add_room";//创建房间
    public static final String URL_EDIT_ROOM = "edit_room";//编辑房间
    public static final String URL_DELETE_ROOM = "delete_room";//删除房间
    public static final String URL_GET_FAMILY = "get_family";//获取家庭信息
    public static final String URL_GET_FAMILY_CHILDREN = "get_family_children";//获取子女
    public static final String URL_REMOVE_CHILDREN = "remove_children";//移除子女
    public static final String URL_CHECK_EQUIPMENT = "check_equipment";//检查此网关是否已存在
    public static final String URL_ADD_EXCEPTION = "add_exception";//添加异常事件
    public static final String URL_GET_REMOTE = "get_remote";//查询入侵历史记录
    public static final String URL_GET_GATEWAY = "get_gateway";//查询网关
    public static final String URL_EDIT_GATEWAY_NAME = "edit_gateway_name";//修改网关名称
    public static final String URL_EDIT_EQUIPMENT = "edit_equipment";//编辑家庭设备
    public static final String URL_EDIT_EQUIPMENT_NAME = "edit_equipment_name";//编辑家庭设备名称
    public static final String URL_ADD_ROOM_DEV = "add_room_dev";//添加房间设备
    public static final String URL_REMOVE_ROOM_DEV = "remove_room_dev";//移除房间设备
    public static final String URL_EDIT_HEAD = "edit_head";//编辑头像
    public static final String URL_EDIT_INFORMATION = "edit_information";//编辑名字
    public static final String URL_GET_USERINFO = "get_userinfo";//获取用户信息
    public static final String URL_GET_ROOM = "get_room";//获取房间列表
    public static final String URL_CHECK_GATEWAY_FAMILY = "check_gateway_family";


    public static final String URL_CHECK_GATE_VERDION = "check_gate_version";
    public static final String URL_CHECK_VERSION = "check_version";//获取新版本数据
    public static final String URL_EDIT_OTT_USER = "edit_ott_user";
    public static final String URL_GET_USER_OTT = "get_user_ott";
    public static final String URL_GET_JOIN_FAMILY = "get_join_family";
    public static final String URL_GET_REMOVE_FAMILY = "get_remove_family";
    public static final String URL_DEL_JOIN_FAMILY = "del_join_family";
    public static final String URL_INVITE_JOIN_FAMILY = "invite_join_family";
    public static final String URL_GET_DOOR_INFO = "get_door_info";//获取门磁列表
    public static final String URL_CHECK_DOOR_PASS = "check_door_pass";//验证门磁密码
    public static final String URL_EDIT_DOOR_PASS = "edit_door_pass";//修改门磁密码
    public static final String URL_DELETE_DOOR_INFO = "delete_door_info";//删除门磁信息
    public static final String URL_GET_ALERT = "get_alert";//获取警报消息
    public static final String URL_DELETE_ALERT = "delete_alert";//删除警报消息
    public static final String URL_RESET_ROOM_IMG = "reset_room_img";//重置房间图片
    /**
     * Unlike the flat endpoint names, this value contains a slash. Joined to a base, it therefore
     * adds two path segments instead of one.
     */
    public static final String REGIST_DOORBELL = "app/signup";

    /**
     * These image base URLs are mutable, unlike HEAD and ROOM further down, which hold the same
     * paths under a www host. Each ends in a slash, so a file name can be appended directly.
     */
    public static String URL_GET_HEADER_IMAGE = "http://cloud.example/Public/img/header/";
    public static String URL_GET_ROOM_IMAGE = "http://cloud.example/Public/img/room/";
    /**
     * These are the result words an endpoint reply is compared against. Use equals, since reply
     * text is a new String object and == would compare identity.
     */
    public static final String SUCCESS = "success";//Url返回成功
    public static final String FAIL = "fail";//Url返回失败
    public static final String EXIT_FAMILY = "exit_family";

    /**
     * Play-mode codes; the value 2 is not used in this group.
     */
    public static final int SINGLE_CYCLE = 1;
    public static final int SEQUENCE = 3;
    public static final int RANDOM = 4;
    /**
     * Player message codes 1 to 8. Each value in the group is distinct, so a handler can switch on
     * them.
     */
    public static final int STOP_MSG = 3;
    public static final int PAUSE_MSG = 2;
    public static final int PLAY_MSG = 1;
    public static final int PRIVIOUS_MSG = 5;
    public static final int CONTINUE_MSG = 4;
    public static final int NEXT_MSG = 6;
    public static final int PROGRESS_CHANGE = 7;
    public static final int PLAYING_MSG = 8;
    public static final int FLASH_OPEN = 8;
    public static final int FLASH_CLOSE = 9;

    public static final String OTHER = "other";
    /**
     * Channel keys for multi-gang lights. Gang 1 uses plain "switch", gang 2 uses "switch_1" and
     * gang 3 uses "switch_2", one lower than the suffixes in LIGHT_1 to LIGHT_3 below. Keep the
     * two sets apart when mapping a gang number to a key.
     */
    public static final String LIGHT_1_STATUS = "switch";
    public static final String LIGHT_N_1_STATUS = "switch";
    public static final String LIGHT_N_2_STATUS = "switch_1";
    public static final String LIGHT_N_3_STATUS = "switch_2";
    /**
     * Attribute key for a socket's power state. The next two values are tags whose text is the
     * same as their names.
     */
    public static final String POWER_SW_STATUS = "power_switch";//电源状态
    public static final String DEV_STATUS = "DEV_STATUS";
    public static final String DEV_STATUS_CAMERA = "DEV_STATUS_CAMERA";
    /**
     * The prefix for this class's broadcast actions. The suffix is attached with no separator.
     */
    public static final String MAIN_TAG = "com.cyvelin.smartlife";
    /**
     * Every broadcast action is MAIN_TAG with the suffix added directly, with no separator. For
     * example, this one is "com.cyvelin.smartlifeUPLOAD_IMG_SUCCESS". Receivers must match the full
     * text.
     */
    public static final String UPLOAD_IMG_SUCCESS = MAIN_TAG + "UPLOAD_IMG_SUCCESS";//上传图片成功
    public static final String REFRESH_ROOM = MAIN_TAG + "REFRESH_ROOM";//刷新房间
    public static final String ADD_ROOM_SUCCESS = MAIN_TAG + "ADD_ROOM_SUCCESS";//添加房间成功
    public static final String REMOVE_ROOM_SUCCESS = MAIN_TAG + "REMOVE_ROOM_SUCCESS";//删除房间成功
    public static final String UPDATE_ROOM = MAIN_TAG + "UPDATE_ROOM";//更新房间
    public static final String REFRESH_FAMILY = MAIN_TAG + "REFRESH_FAMILY";//刷新家庭列表
    public static final String CHANGED_FAMLIY = MAIN_TAG + "CHANGED_FAMLIY";
    public static final String BIND_FAMILY = MAIN_TAG + "BIND_FAMILY";
    public static final String REFRESH_FAMILY_NAME = MAIN_TAG + "REFRESH_FAMILY_NAME";//刷新家庭名称
    public static final String REFRESH_WIFIDEV = MAIN_TAG + "REFRESH_WIFIDEV";//更新wifi设备
    public static final String REFRESH_CAMERA = MAIN_TAG + "REFRESH_CAMERA";//更新摄像头
    public static final String REFRESH_PANO = MAIN_TAG + "REFRESH_PANO";
    public static final String REFRESH_YK = MAIN_TAG + "REFRESH_YK";//更新红外遥控
    public static final String REFRESH_SCENCE = MAIN_TAG + "REFRESH_SCENCE";//更新场景
    public static final String REFRESH_GATEWAY = MAIN_TAG + "REFRESH_GATEWAY";//更新网关
    public static final String REFRESH_MESSAGE = MAIN_TAG + "REFRESH_MESSAGE";//更新消息
    public static final String REFRESH_YK_LEARN = MAIN_TAG + "REFRESH_YK_LEARN";//更新红外学习
    public static final String UPDATE_MESSAGE = MAIN_TAG + "UPDATE_MESSAGE";//更新消息
    public static final String UPDATE_USER_MESSAGE = MAIN_TAG + "UPDATE_USER_MESSAGE";//更新用户信息
    public static final String UPDATE_ALERT_MESSAGE = MAIN_TAG + "UPDATE_ALERT_MESSAGE";//更新警报消息
    public static final String UPDATE_GATEWAY = MAIN_TAG + "UPDATE_GATEWAY";//刷新网关列表
    public static final String UPDATE_WIFIDEV = MAIN_TAG + "UPDATE_WIFIDEV";//刷新wifi设备
    public static final String UPDATE_DEV = MAIN_TAG + "UPDATE_DEV";//更新FFT设备
    public static final String GET_DEV_COMPLETE = MAIN_TAG + "GET_DEV_COMPLETE";//查询FFT设备
    public static final String ADD_DEV_COMPLETE = MAIN_TAG + "ADD_DEV_COMPLETE";//添加FFT设备
    public static final String ADD_IR_COMPLETE = MAIN_TAG + "ADD_IR_COMPLETE";//添加红外设备
    public static final String IR_UPDATE_FW = MAIN_TAG + "IR_UPDATE_FW";//查询红外网关固件版本
    public static final String GET_DEV_STATUS_COMPLETE = MAIN_TAG + "GET_DEV_STATUS_COMPLETE";//查询FFT设备状态
    public static final String GET_CAMERA_STATUS_COMPLETE = MAIN_TAG + "GET_DEV_STATUS_COMPLETE";//查询摄像头设备状态
    public static final String GET_CAMERA_MODE = MAIN_TAG + "GET_CAMERA_MODE";//获取摄像头模式
    public static final String SET_CAMERA_PASSWORD_COMPLETE = MAIN_TAG + "SET_CAMERA_PASSWORD_COMPLETE";//设置摄像头密码成功
    public static final String ACK_SET_CAMERA_PASSWORD_COMPLETE = MAIN_TAG + "ACK_SET_CAMERA_PASSWORD_COMPLETE";//设置摄像头密码ACK
    public static final String GET_CAMERA_IMAGE_COMPLETE = MAIN_TAG + "GET_CAMERA_IMAGE_COMPLETE";//获取摄像头图像
    public static final String GET_CAMERA_DEFENCE_COMPLETE = MAIN_TAG + "GET_CAMERA_DEFENCE_COMPLETE";//获取摄像头布防
    public static final String SET_CAMERA_DEFENCE_COMPLETE = MAIN_TAG + "SET_CAMERA_DEFENCE_COMPLETE";//设置摄像头布防
    public static final String ADD_CAMERA_COMPLETE = MAIN_TAG + "ADD_CAMERA_COMPLETE";//添加摄像头
    public static final String GET_CAMERA_LAMP_COMPLETE = MAIN_TAG + "GET_CAMERA_LAMP_COMPLETE";//获取摄像头灯
    public static final String SET_CAMERA_LAMP_COMPLETE = MAIN_TAG + "SET_CAMERA_LAMP_COMPLETE";//设置摄像头灯
    public static final String SET_ADD_CAMERA = MAIN_TAG + "SET_ADD_CAMERA";
    public static final String GET_CAMERA_BUZZER_COMPLETE = MAIN_TAG + "GET_CAMERA_BUZZER_COMPLETE";//获取摄像头蜂鸣器
    public static final String GET_MOTION_COMPLETE = MAIN_TAG + "GET_MOTION_COMPLETE";//获取移动数据
    public static final String GET_MOTION_SENS_COMPLETE = MAIN_TAG + "GET_MOTION_SENS_COMPLETE";//获取移动灵敏度数据
    public static final String GET_ALARM_ID_COMPLETE = MAIN_TAG + "GET_ALARM_ID_COMPLETE";//获取警报ID
    public static final String SET_ALARM_ID_COMPLETE = MAIN_TAG + "SET_ALARM_ID_COMPLETE";//设置警报ID
    public static final String GET_LINKAGE_COMPLETE = MAIN_TAG + "GET_LINKAGE_COMPLETE";//读取联动
    public static final String GET_TIMER_COMPLETE = MAIN_TAG + "GET_TIMER_COMPLETE";//读取定时
    public static final String GET_DEV_LINKAGE_COMPLETE = MAIN_TAG + "GET_DEV_LINKAGE_COMPLETE";//读取联动
    /**
     * The action text ends in GET_YK_COMPLETE, not the field's name. Senders and receivers must
     * both use this field rather than rebuild the text from the name.
     */
    public static final String GET_IR_COMPLETE = MAIN_TAG + "GET_YK_COMPLETE";//获取遥控数据
    public static final String GET_ROOM_PIC_COMPLETE = MAIN_TAG + "GET_ROOM_PIC_COMPLETE";//获取房间图片
    public static final String GET_MOTION = MAIN_TAG + "GET_MOTION";
    public static final String GET_MOTION_SENS = MAIN_TAG + "GET_MOTION_SENS";
    public static final String GET_KEY4_COMPLETE = MAIN_TAG + "GET_KEY4_COMPLETE";//获取四键开关
    public static final String SET_KEY4_COMPLETE = MAIN_TAG + "SET_KEY4_COMPLETE";//设置四键开关
    public static final String GET_HEAD_COMPLETE = MAIN_TAG + "GET_HEAD_COMPLETE";//获取头像
    public static final String EDIT_HEAD_COMPLETE = MAIN_TAG + "EDIT_HEAD_COMPLETE";//修改头像
    public static final String UPDATE_HEAD = MAIN_TAG + "UPDATE_HEAD";
    public static final String EDIT_NICK_COMPLETE = MAIN_TAG + "EDIT_NICK_COMPLETE";//修改昵称
    public static final String GET_FAMILY_COMPLETE = MAIN_TAG + "GET_FAMILY_COMPLETE";//获取家人
    public static final String REFRESH_ALERT = MAIN_TAG + "REFRESH_ALERT";//更新警报

    /**
     * Topic pieces. The prefixes end in a slash and the postfix begins with one, so a topic is
     * prefix + id + postfix; for id "abc" that gives "2018/abc/toapp". TOPIC_OTT_PREFIXION begins
     * with TOPIC_PREFIXION, so an MQTT filter of "2018/#" covers both families.
     */
    public static final String TOPIC_PREFIXION = "2018/";
    public static final String TOPIC_OTT_PREFIXION = "2018/ariari/";
    public static final String USER_TOPIC_PREFIXION = "2017/user/";
    public static final String IR_PREFIXION = "2017/ir/";
    public static final String TOPIC_POSTFIXION = "/toapp";

    //** 服务器命令 **//
    public static final int TID_MATCH = -2;//匹配
    /**
     * IR device type codes. They are not contiguous (0, 1, 2, 3, 5, 8, 10), so they can't be used
     * as array indexes or looped over by counting. TID_MATCH, -2, sits below all of them.
     */
    public static final int TID_CUSTOM = 0; //自定义
    public static final int TID_AIR = 1; //空调
    public static final int TID_TV = 2; //电视
    public static final int TID_FAN = 5; //风扇
    public static final int TID_TV_BOX = 3; //电视盒子
    /**
     * These action strings do not start with MAIN_TAG, so they are outside the MAIN_TAG action
     * family and are matched on their full text.
     */
    public static final String CTL_ACTION = "com.wwj.action.CTL_ACTION";
    public static final String UPDATE_ACTION = "com.wwj.action.UPDATE_ACTION";
    public static final String SHOW_LRC = "com.wwj.action.SHOW_LRC";
    public static final int TID_NET_BOX = 10; //网络盒子
    public static final int TID_PROJECTOR = 8; //投影仪
    /**
     * The trailing comment names a different command than the value, and the value is what gets
     * sent.
     */
    public static final String GET_ONE_IR = "get_all_code";//get_one_ir
    /**
     * An alias of URL_CHECK_DOOR_PASS. Both are compile-time constants, so either is inlined with
     * the same text.
     */
    public static final String CHECK_DOOR_PASS = URL_CHECK_DOOR_PASS;
    public static final String ADD_IR = "add_ir_device";//add_ir
    public static final String EDITE_IR = "edit_ir_name";//edite_ir
    public static final String DELETE_IR = "delete_ir_device";//delete_ir
    /**
     * Holds the same text as URL_ADD_ROOM_DEV, so both names select the same endpoint.
     */
    public static final String SAVE_ROOM_IR = "add_room_dev";//save_room_ir
    public static final String DELETE_ROOM_IR = "remove_room_ir";//delete_room_ir
    public static final String ADD_CUSTOM_DEV = "add_learn_code";//add_custom_dev
    public static final String EDIT_CUSTOM_DEV = "edit_learn_code";//edite_custom_dev
    public static final String DELETE_CUSTOM_DEV = "del_learn_code";//delete_learn_dev
    public static final String GET_CUSTOM_CODE = "get_learn_code";//get_learn_code
    public static final String GET_IR_VERSION = "get_ir_version";//get_ir_version
    public static final String GET_INDEX_CODE = "get_index_code";
    /**
     * These two values include a file extension, unlike the other command names, and are used
     * exactly as written.
     */
    public static final String GET_BRAND_LIST = "getbrandlist.asp";//get_brand_list
    public static final String GET_MODEL_LIST = "getmodellist.asp";//get_model_list_list
    public static final String GET_BRAND_CODE = "get_brand_code";//get_brand_code

    /**
     * Field keys for scene and condition data. "operate" here has the same text as ari_operate
     * further down.
     */
    public static final String SCENE_OPERATE = "operate";
    public static final String SCENE_DEVICE = "device";
    public static final String CONDITION_TYPE = "type";
    public static final String CONDITION_MAC = "mac";
    public static final String CONDITION_OPERATION = "operation";
    //** 服务器命令 **//
    //***********************mqtt topic status code ***************************//
    public static final String KEY4 = "key4";
    //***********************mqtt topic status code ***************************//

    //********************************* IR DEV STATUS **************************************************//
    public static final String POWER = "电源";//电源
    /**
     * These values are the Chinese button labels themselves. Any comparison is on the exact
     * characters, including the ASCII + and -.
     */
    public static final String VOL_UP = "音量+";//音量+
    public static final String VOL_DOWN = "音量-";//音量-
    public static final String MUTE = "静音";//静音
    public static final String CH_UP = "频道+";//频道+
    public static final String CH_DOWN = "频道-";//频道-
    public static final String SIGNAL = "信号源";//信号源
    public static final String WIFI_CONTROL = "IR_Control";
    //********************************* IR DEV STATUS **************************************************//

    public static final String MOVE_TOOM_DEV = "move_room_equipment";//mover_room_dev

    public static final String DELECT_GATEWAY = "del_gateway";//del_gw
    public static final String ADD_DEV = "add_dev";
    public static final String ADD_WIFI_DEV = "add_wifi_dev";//add_wifi_dev
    /**
     * Go by the values, not the names: GET_WIFIDEV sends "get_wifi_dev_list", and
     * CHECK_WIFI_EQUIPMENT further down sends "get_wifi_dev".
     */
    public static final String GET_WIFIDEV = "get_wifi_dev_list";//get_wifi_dev
    public static final String EDIT_JOIN_FAMILY = "edit_join_family";//edit_join_family
    public static final String EDIT_WIFIDEV_NAME = "edit_wifi_dev";//edit_wifi_dev_name
    public static final String CHECK_WIFI_EQUIPMENT = "get_wifi_dev";//get_wifi_equipment
    public static final String SAVE_CAMERA = "save_camera";//save_camera
    public static final String PLAY_BACK = "play_back";
    public static final String DELECT_WIDI_DEV = "del_wifi_dev";//delect_wifi_dev
    public static final String ADD_SW2 = "add_sw2";//add_sw2
    public static final String ADD_SW3 = "add_sw3";//add_sw3
    public static final String ADD_CAMERA = "add_camera";//add_camera
    public static final String EDITE_CAMERA = "edit_camera";//editecamera
    public static final String GET_CAMERA = "get_camera";//get_camera_list
    public static final String DELETE_CAMERA = "delete_camera";//delete_camera
    public static final String GET_MQTT_SERVER = "get_mqtt_server";//get_mqtt_server
    public static final String GET_ALERT_MESSAGE = "get_alert_count";//get_alert_count


    public static final String ARM = "arm";
    /**
     * Display labels for device types, matched or shown as literal Chinese text.
     */
    public static final String WATER_NAME = "水位感应";
    public static final String LIGHT_1_NAME = "一位开关";
    public static final String KEY4_NAME = "4位随意贴";
    public static final String LIGHT_2_NAME = "二位开关";
    public static final String LIGHT_3_NAME = "三位开关";
    public static final String DOOR_LOCK_NAME = "指纹门锁";
    public static final String DOOR_NAME = "门磁感应";
    public static final String SMOKE_NAME = "烟雾感应";
    public static final String GAS_NAME = "燃气感应";
    public static final String PIR_NAME = "红外感应";
    public static final String POWER_SW_NAME = "智能插座";
    public static final String CURTAIN_NAME = "智能窗帘";
    public static final String ENERGY_SOCKET_NAME = "计量插座";
    /**
     * This has the same label as CURTAIN_NAME, so the label alone can't tell the two curtain kinds
     * apart. Use the type keys CURTAIN and CURTAIN_NO_POS, which differ.
     */
    public static final String CURTAIN_NAME_NO_POS = "智能窗帘";
    public static final String FAN_SPEED = "风速";
    public static final String FAN_TIME = "定时";
    public static final String FAN_WAVE = "摆风";
    public static final String FAN_Wind = "风类";
    /**
     * Final copies of the image base paths. These never change, while URL_GET_HEADER_IMAGE and
     * URL_GET_ROOM_IMAGE can be reassigned.
     */
    public static final String HEAD = "http://www.cloud.example/Public/img/header/";
    public static final String ROOM = "http://www.cloud.example/Public/img/room/";
    public static final String LIGHT_1 = "switch_1";
    public static final String LIGHT_2 = "switch_2";
    public static final String LIGHT_3 = "switch_3";
    public static final String DOOR_LOCK = "lock";
    public static final String KEY6 = "key6";
    public static final String UP = "上";
    public static final String DOWN = "下";
    public static final String LEFT = "左";
    public static final String RIGHT = "右";
    public static final String MENU = "菜单";
    public static final String BACK = "返回";
    public static final String OK = "OK";

    /**
     * Device type keys. DOOR_DEV and DOOR hold the same text "door", so either name matches the
     * same type.
     */
    public static final String POWER_SW = "socket";
    public static final String GAS_DEV = "gas";
    public static final String SMOKE_DEV = "smoke";
    public static final String DOOR_DEV = "door";
    public static final String DOOR = "door";
    /**
     * The attribute key "alert" is shared by DOOR_STATUS, ALERT, DEVICE_ALERT and the WIND_RAIN,
     * SOS and BROKEN value keys below. The key alone doesn't say which device raised it; that has
     * to come from the device's type key.
     */
    public static final String DOOR_STATUS = "alert";
    public static final String WATER_DEV = "water";
    public static final String ALERT = "alert";
    public static final String PIR = "pir";
    public static final String CURTAIN = "curtain";
    public static final String WIFI_SOCKET = "wifi_socket";
    public static final String ENERGY_SOCKET = "meter_socket";
    public static final String CURTAIN_NO_POS = "curtain_no_pos";
    public static final String ENERGY_SOCKET_READ = "para_read";
    public static final String ENERGY_SOCKET_ENABLE_KEY  = "key_enable";
    public static final String ENERGY_SOCKET_STATUS_AFTER_ON = "switch_attr";
    public static final String ENERGY_SOCKET_STATUS = "relay";
    /**
     * Numeric status code; WIFIDEV_ONLINE further down has the same value, 1001.
     */
    public static final int GW_STATUS = 1001;
    public static final String WATER_ALERT = "water_value";
    public static final String DOOR_LOCK_STATUS = "lock";
    public static final String DOOR_LOCK_STATUS_TRAN = "tran";
    public static final String DOOR_LIGOU = "door_ligou";
    public static final String PIR_ALERT = "pir_value";
    public static final String PIR_STATUS = "work_status";
    /**
     * "status" is likewise shared by ARM_STATUS, SOUND_LIGHT_STATUS and DEVICE_STATUS.
     * DEVICE_STATUS_2 and DEVICE_STATUS_3 extend it with numeric suffixes.
     */
    public static final String ARM_STATUS = "status";
    public static final String SMOKE_ALERT = "smoke_value";
    public static final String GAS_ALERT = "gas_value";
    public static final String DOOR_ALERT = "door_value";
    public static final String SOUND_LIGHT = "sound_light";
    public static final String SOUND_LIGHT_STATUS = "status";
    public static final String DEVICE_STATUS = "status";
    public static final String DEVICE_STATUS_2 = "status_2";
    public static final String DEVICE_STATUS_3 = "status_3";
    public static final String DEVICE_ALERT= "alert";
    /**
     * Both curtain kinds use the same control keys, "touch" and "touch_1". The kind comes from the
     * type key, not from these keys.
     */
    public static final String CURTAIN_STATUS_1 = "touch";
    public static final String CURTAIN_STATUS_1_NO_POS = "touch";
    public static final String CURTAIN_STATUS_2_NO_POS = "touch_1";
    public static final String CURTAIN_STATUS_2 = "touch_1";
    public static final String KEY3 = "key3";
    /**
     * These labels are private and non-static. Each exists per instance and can't be referenced
     * from other classes, unlike the static labels above.
     */
    private final String KEY3_NAME = "三位随意贴";
    private final String KEY6_NAME = "六位随意贴";
    private final String ARM_NAME = "机械臂";
    private final String WIND_RAIN_NAME = "风雨感应器";
    private final String SOS_NAME = "报警器";
    private final String SOUND_LIGHT_NAME = "声光报警器";
    private final String BROKEN_NAME = "玻璃破碎感应器";
    public static final String WIND_RAIN = "wind_rain";
    public static final String WIND_RAIN_VALUE = "alert";
    public static final String SOS = "danger_btn";
    public static final String SOS_VALUE = "alert";
    public static final String BROKEN_VALUE = "alert";
    public static final String BROKEN = "broken";
    public static final String LOGIN_OTT = "ott";
    public static final String FFTGATEWAY = "protocol";
    public static final String FFTGATEWAY_STATU = "online";
    /**
     * LINK_MODEL and LINKAGE_MODE hold the same key text, so either name reads the same field.
     */
    public static final String LINK_MODEL = "linkage_mode";
    public static final String LINKAGE_MODE = "linkage_mode";
    public static final String PIC_UP = "放大";
    public static final String PIC_DOWN = "缩小";

    /**
     * Monitor-related actions built on MAIN_TAG. The two fields after them are mutable shared
     * state: monitorVisible starts false and Monitor_Counter starts at 0, and every class sees the
     * same values.
     */
    public static final String KillViewMonitor= MAIN_TAG + "kill_viewMonitor";
    public static final String KillMonitor = MAIN_TAG + "kill_monitor";  //finish 监控进来的
    public static final String FinishMonitor = MAIN_TAG + "finish_monitor";
    public static boolean monitorVisible = false;
    public static int Monitor_Counter = 0;

    public static final String ONLINE_NAME = "online";
    /**
     * ONLINE_NAME is the attribute key, and ONLINE is a separate numeric code.
     */
    public static final int ONLINE = 9006;

    public static final int GET_KEY_4_BUTTON = 2017;
    public static final int SET_KEY_4_BUTTON = 2015;

    /**
     * These three share the prefix of CTL_ACTION and its neighbours, not MAIN_TAG.
     */
    public static final String MUSIC_DURATION = "com.wwj.action.MUSIC_DURATION";
    public static final String MUSIC_CURRENT = "com.wwj.action.MUSIC_CURRENT";
    public static final String MUSIC_PLAYING = "com.wwj.action.MUSIC_PLAYING";
    public static final int RE_ENERGY_SOCKET = 2005;

    public static final int QR_LOGIN = 8000;
    /**
     * The lowercase add_ names send values without the add_ prefix; the value is what gets sent.
     */
    public static final String add_scene_timing = "scene_timing";//add_scene_timing
    public static final String add_linkage_dev = "linkage_dev";
    public static final String add_linkage_scene = "linkage_scene";
    public static final String add_dev_timing = "dev_timing";
    public static final String EDITE_REMOTE = "edit_remote_name";
    public static final String DELETE_REMOTE = "delete_remote";

    /**
     * The action text ends in CAMEAR_VB, which differs from the field name. Always refer to it
     * through this field.
     */
    public static final String CAMEARA_VB = MAIN_TAG + "CAMEAR_VB";
    /**
     * These actions carry their own package-style prefix, not MAIN_TAG, and are matched on their
     * full text.
     */
    public static final String P2P_READY = "com.yoosee.P2P_READY";
    public static final String P2P_ACCEPT = "com.yoosee.P2P_ACCEPT";
    public static final String P2P_REJECT = "com.yoosee.P2P_REJECT";
    public static final String SET_CHECKSTATUS_FALSE = MAIN_TAG + "setCheckStatus_false";//入侵警报状态

    public static final String NO_INTERNET = MAIN_TAG + "NO_INTERNET";

    /**
     * Unlike NO_INTERNET, this value has no MAIN_TAG prefix.
     */
    public static final String SERVER_EXCEPTION = "SERVER_EXCEPTION";

    public static final int EDIT_SCENE = 2008;

    /**
     * These hold the same text as SMOKE_DEV and GAS_DEV.
     */
    public static final String SMOKE = "smoke";
    public static final String GAS = "gas";

    //********ADD OTT *********//
    public static final String ADD_REMOTE_CENTER = "add_remote_control";

    public static final int INVITE_FAMILY = 9003;
    public static final int REMOVE_FAMILY = 9004;

    /**
     * LOGIN_OUT is built from MAIN_TAG, while ACTION_LOGO_OUT is a separate literal with a
     * different prefix. A receiver needs the one its sender uses.
     */
    public static final String LOGIN_OUT = MAIN_TAG + "LOGIN_OUT";
    public static final String ACTION_LOGO_OUT = "cn.garlefen.eagleking_logo_out";

    /**
     * requestCode (15) and REQUEST_CODE (1) differ only in letter case, and Java treats them as
     * two fields. Several codes here share values: REQUEST_CODE, PERMISSION_CAMERA and
     * TAKE_PICTURE are all 1, and permission_getaccounts and LINKMAN_RESULT are both 3. They only
     * stay distinct if they reach different handlers.
     */
    public static final int requestCode = 15;
    public static final int REQUEST_CODE = 1;
    /**
     * Activity request codes passed through support-library activities must fit in 16 bits. Every
     * code in this group does.
     */
    public static final int REQUEST_CODE_SCAN_GALLERY = 100;
    public static final int permission_getaccounts = 3;
    public static final int PERMISSION_CAMERA = 1; //相机权限
    public static final int PERMISSION_WRITE = 2; //写入权限
    public static final int PERMISSION_BLUETOOTH = 13; //蓝牙权限
    public static final int LINKMAN_RESULT = 3;
    public static final int choose_image = 4;
    public static final int choose_dev = 5;
    public static final int choose_scene = 6;
    /**
     * String selectors, unlike the int codes next to them.
     */
    public static final String choose_executedev = "execute_dev";
    public static final String choose_termdev = "term_dev";

    /**
     * Numeric command codes. Some values repeat across names: 1003 (WIFIDEV_OFFLINE, GW_OFFLINE),
     * 1004, 1008, 2005, 2006, 2007, 2008 and 3002. One switch statement can't list two names with
     * the same value as case labels, because Java rejects duplicate case constants.
     */
    public static final int SET_DEV = 2003;//定向修改设备名称和房间
    public static final int RE_ADD_WHITE_LIST = 2006;//重新加入白名单
    public static final int RE_ADD_DEV = 2013;//重新加入设备白名单
    public static final int UPDATE_GW = 1004;
    public static final int WIFIDEV_GET_STATE = 1008;
    public static final int OPEN_GATEWAY = 1009;
    public static final int ADD_DEV_SERVER = 2007;
    public static final int DELETE_DEV_SERVER = 2008;
    public static final int DELETE_GATEWAY_SERVER = 3003;

    public static final int DELETE_DEV = 2014;

    /**
     * This is 161, not Activity.RESULT_OK (-1). Inside an Activity subclass, a bare RESULT_OK
     * resolves to the inherited -1, so write ConstantManager.RESULT_OK to get this value.
     */
    public static final int RESULT_OK = 161;
    public static final int GET_LINKAGE = 1008;
    public static final int ADD_LINKAGE = 2011;
    public static final int DELETE_LINKAGE = 2012;
    public static final int DELETE_SCENE = 2007;
    public static final int ADD_SCENE = 2005;
    public static final int EXECUTE_SCENE = 2006;
    public static final int SWITCH_DEV = 2001;
    public static final int SINGLE_DEV_CHANGED  = 2002;
    public static final int ALL_DEV  = 1002;
    public static final int ALL_DEV_SIMPLE  = 1005;//简易获取设备信息
    public static final int DEV_PARAM_CHANGED  = 2004;
    public static final int RESTART_GATEWAY = 3000;
    public static final int DELETE_GATEWAY = 3001;
    public static final int ADD_TIMER = 2009;
    public static final int DELETE_TIMER = 2010;
    public static final int IR_UPDATE = 3002;
    public static final int UPDATE = 3002;
    public static final int WIFIDEV_SET_STATE = 1004;
    public static final int WIFIDEV_ONLINE = 1001;
    public static final int WIFIDEV_OFFLINE = 1003;
    public static final int GW_OFFLINE = 1003;
    public static final int GET_SCENE = 1006;
    public static final int GET_MUSIC_LIST = 8001;
    public static final int OPERATE_MUSIC = 8002;
    public static final int GET_TIMER = 1007;
    public static final String ADD_IR_LEARN_CODE = "add_ir_learn_code";
    public static final int REFRESH_SQLITE=9999;
    public static final int IR_CMD = 1012;
    public static final int IR_CMD_LEARN = 1013;
    public static final int NEW_IR_CMD_MATCH= 1014;
    public static final int NEW_IR_CMD_LEARN = 1015;

    /**
     * Mutable shared value that starts at -1 until assigned.
     */
    public static int Reject_Reson = -1;

    public static final String MANAGER_REFRESH_WIFIDEV = MAIN_TAG + "MANAGER_REFRESH_WIFIDEV";//刷新wifi设备(manager)
    public static final String MANAGER_REFRESH_ROOM = MAIN_TAG + "MANAGER_REFRESH_ROOM";//刷新房间(manager)

    public static final String EDIT_ROOM_NAME_SUCCESS = MAIN_TAG + "EDIT_ROOM_NAME_SUCCESS";//修改房间成功

    public static final String UPDATE_FAMILY = MAIN_TAG + "UPDATE_FAMILY";//修改家庭成功
    /**
     * Same action text as UPDATE_DEV, so a receiver registered for either one receives broadcasts
     * sent under both names.
     */
    public static final String UPDATE_DEV_STATUS = MAIN_TAG + "UPDATE_DEV";//更新FFT设备

    //tv box telecontroller
    public static final String ari_operate = "operate";
    /**
     * Lowercase player command words that go with the ari_operate key above.
     */
    public static final String ari_continue = "continue";
    public static final String ari_pause = "pause";
    public static final String ari_stop = "stop";
    public static final String ari_next = "next";
    public static final String ari_previous = "previous";
    public static final String ari_play = "play";

    public static final String CHANGE_ALIVE_MODE = MAIN_TAG + "CHANGE_ALIVE_MODE";//改变存活状态
    public static final String GET_UNREAD_MESSAGE = "get_unread_message_count"; //获取未读信息数量
    /**
     * Despite its name, this holds Build.SERIAL, the device serial string, not a MAC address. It
     * is read once when the class initializes and stays fixed for the process. Newer Android
     * releases may report it as Build.UNKNOWN.
     */
    public static final String  PHONE_MAC = Build.SERIAL;

    //extensions file key
    public static final String remote_unlock = "00";
    /**
     * Record type codes kept as strings, so "01" keeps its leading zero and does not equal "1".
     * "E0" is compared as text too.
     */
    public static final String password_unlock = "01";
    public static final String fingerprint_lock = "02";
    public static final String card_lock = "03";
    public static final String lock_record = "E0";
}
