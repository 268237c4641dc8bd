package com.cyvelin.smartlife.util;

import android.app.Activity;

/**
 * Values are grouped: SEND_FROM_* for chat's sendFrom, INDICATOR_* for toggleChatIndicator; the
 * two groups reuse 0 to 2.
 */
public interface Chatter {

    /** 收到用户语音发来的 message */
    int SEND_FROM_ME = 0;
    /** 收到欧朋app发送过来的 message*/
    int SEND_FROM_OP = 1;
    /** 收到欧朋app指令*/
    int SEND_FROM_OP_INSTRUCT = 2;

    /** 为 message 闪烁 indicator */
    int INDICATOR_ON = 0;
    /** 为 message 删除 indicator */
    int INDICATOR_DELETE = 1;
    /** 取消 message indicator */
    int INDICATOR_OFF = 2;

    /** 获取 activity */
    Activity getActivity();

    /**
     * 获取 chat button 是否可用
     * @return
     */
    boolean isEnabled();

    /**
     * 发送文字消息
     * @param textToSend
     * @param sendFrom
     */
    void chat (String[] textToSend, int sendFrom);

    /**
     * 执行指令
     * @param instruction
     */
    void instruct (final String instruction);

    /**
     * 切换 chatButton 开关
     * @param on
     */
    void toggleChatButton (boolean on);

    /**
     * 切换 chatLong
     * @param on
     */
    void toggleChatLong(boolean on);

    /**
     * 切换 chat button 的显示状态
     * @param status 显示状态 anim n off
     */
    void toggleChatIndicator (int status);

}
