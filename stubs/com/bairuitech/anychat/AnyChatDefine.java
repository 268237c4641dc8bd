// Stand-in for the AnyChat SDK (com.bairuitech.anychat), which no registry here serves.
package com.bairuitech.anychat;

public class AnyChatDefine {
    public static final int BRAC_VIDEOCALL_EVENT_REQUEST = 1;
    public static final int BRAC_VIDEOCALL_EVENT_REPLY = 2;
    public static final int BRAC_VIDEOCALL_EVENT_START = 3;
    public static final int BRAC_VIDEOCALL_EVENT_FINISH = 4;

    /** How video is shown (5: through AnyChatVideoHelper) and captured (3: through AnyChatCameraHelper). */
    public static final int BRAC_SO_VIDEOSHOW_DRIVERCTRL = 83;
    public static final int BRAC_SO_LOCALVIDEO_CAPDRIVER = 95;
    public static final int BRAC_SO_RECORD_TMPDIR = 140;
    public static final int BRAC_SO_SNAPSHOT_TMPDIR = 141;

    public static final int BRAC_RECORD_FLAGS_VIDEO = 0x01;
    public static final int BRAC_RECORD_FLAGS_AUDIO = 0x02;

    public static final int BRAC_ERRORCODE_SUCCESS = 0;
    public static final int BRAC_ERRORCODE_NOT_CONNECTED = 2;
    public static final int BRAC_ERRORCODE_NOT_LOGIN = 205;
    public static final int BRAC_ERRORCODE_SESSION_QUIT = 100101;
    public static final int BRAC_ERRORCODE_SESSION_OFFLINE = 100102;
    public static final int BRAC_ERRORCODE_SESSION_BUSY = 100103;
    public static final int BRAC_ERRORCODE_SESSION_REFUSE = 100104;
}
