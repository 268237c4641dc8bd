/*
 * Defines string identifiers for infrared remote device types and for individual remote keys. The
 * eight type constants name device categories, and the nested IRkey class holds key identifiers
 * for TV (14 keys), projector (11) and fan (7) only. Each key identifier is IR_BASE followed by a
 * device tag and a 1-based index, joined by underscores; for example, jcyh_ir_tv_9 is volume up.
 */
package cn.garlefen.mysmartdemo.util;

public class IRUtil {

    public static final String IR_TYPE_CUSTOM = "ir_type_custom";   //自定义红外
    public static final String IR_TYPE_TV = "ir_type_tv";   //电视
    public static final String IR_TYPE_STB = "ir_type_stb";   //机顶盒
    public static final String IR_TYPE_AIR = "ir_type_air";   //空调
    public static final String IR_TYPE_DVD = "ir_type_dvd";   //DVD
    /**
     * The type tag "pro" differs from the "pjt" tag inside the projector key strings, so projector
     * key names cannot be derived from this type string.
     */
    public static final String IR_TYPE_PRO = "ir_type_pro";   //投影仪
    public static final String IR_TYPE_NB = "ir_type_nb";   //数码摄像机
    public static final String IR_TYPE_FAN = "ir_type_fan";   //风扇

    /**
     * Holds only constants, referenced as IRUtil.IRkey.NAME.
     */
    public static class IRkey {
        /**
         * IR_BASE is the shared prefix of every key below, but each key is written as a full
         * literal, so changing IR_BASE does not change them.
         */
        public static final String IR_BASE = "jcyh_ir";
        //TV
        public static final String IR_TV_POWER = "jcyh_ir_tv_1";//电源
        public static final String IR_TV_AV_OR_TV = "jcyh_ir_tv_2";//AV/TV 切换
        public static final String IR_TV_MUTE = "jcyh_ir_tv_3";//静音
        public static final String IR_TV_CONFIRM_UP = "jcyh_ir_tv_4";//上--确认
        public static final String IR_TV_CONFIRM_LEFT = "jcyh_ir_tv_5";//左--确认
        public static final String IR_TV_CONFIRM_OK = "jcyh_ir_tv_6";//确认
        public static final String IR_TV_CONFIRM_RIGHT = "jcyh_ir_tv_7";//右--确认
        public static final String IR_TV_CONFIRM_DOWN = "jcyh_ir_tv_8";//下--确认
        public static final String IR_TV_VOLUME_UP = "jcyh_ir_tv_9";//音量++
        public static final String IR_TV_VOLUME_DOWN = "jcyh_ir_tv_10";//音量--
        public static final String IR_TV_MENU = "jcyh_ir_tv_11";//菜单
        public static final String IR_TV_RETURN = "jcyh_ir_tv_12";//返回
        public static final String IR_TV_CHANNEL_UP = "jcyh_ir_tv_13";//频道++
        public static final String IR_TV_CHANNEL_DOWN = "jcyh_ir_tv_14";//频道--
        //投影仪
        public static final String IR_PJT_OPEN = "jcyh_ir_pjt_1";//开
        public static final String IR_PJT_CLOSE = "jcyh_ir_pjt_2";//关
        public static final String IR_PJT_MENU_UP = "jcyh_ir_pjt_3";//菜单  上
        public static final String IR_PJT_MENU_LEFT = "jcyh_ir_pjt_4";//菜单  左
        public static final String IR_PJT_MENU_CENTER = "jcyh_ir_pjt_5";//确认
        public static final String IR_PJT_MENU_RIGHT = "jcyh_ir_pjt_6";//菜单   右
        public static final String IR_PJT_MENU_DOWN = "jcyh_ir_pjt_7";//菜单 下
        public static final String IR_PJT_ZOOM_UP = "jcyh_ir_pjt_8";//zoom+
        public static final String IR_PJT_ZOOM_DOWN = "jcyh_ir_pjt_9";//zoom-
        public static final String IR_PJT_OK = "jcyh_ir_pjt_10";//确定
        public static final String IR_PJT_EXIT = "jcyh_ir_pjt_11";//退出
        //风扇
        public static final String IR_FAN_POWER = "jcyh_ir_fan_1";//开关
        public static final String IR_FAN_SWING = "jcyh_ir_fan_2";//摇摆
        public static final String IR_FAN_SPEED_UP = "jcyh_ir_fan_3";//加速
        public static final String IR_FAN_SPEED_DOWN = "jcyh_ir_fan_4";//减速
        public static final String IR_FAN_LOW = "jcyh_ir_fan_5";//低速
        public static final String IR_FAN_MID = "jcyh_ir_fan_6";//中速
        public static final String IR_FAN_HIGH = "jcyh_ir_fan_7";//高速

    }

}
