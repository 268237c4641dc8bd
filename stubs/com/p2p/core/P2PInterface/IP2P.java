/*
 * Stand-in for the Gwell P2P camera SDK's connection callback interface (com.p2p.core.P2PInterface.IP2P):
 * call accepted/rejected/ready, playback position, viewer count, frame size and alarms.
 */
package com.p2p.core.P2PInterface;

/**
 * Callbacks that report call progress, playback position and status, frame size, viewer count,
 * audio and video data, alarms and system messages.
 */
public interface IP2P {
    void vRetPlayBackPos(int length, int currentPos);
    void vRetPlaySize(int width, int height);
    void vRetPlayNumber(int counter, int[] data);
    void vRecvAudioVideoData(byte[] pBuf, int nSize, int flag, long timestamp, byte[] extra, int extaSize, long pts);
    void vAllarmingWitghTime(String callId, int channel, int alarmType, int status, int level, int type, String imgPath, String recordPath, String imgKey, String recordKey, int recordtime);
    void vRetPostFromeNative(int what, int arg1, int arg2, int arg3, String msg);
    void vGXNotifyFlag(int flag);
    void vRetUserData(byte cmd, byte option, int[] data);
    void vRetPlayBackStatus(int status);
    void vAllarming(String srcId, int type, boolean isSupport, int group, int item, boolean isSupportDelete);
    void vReject(String mSid, int reasonCode, int exCode1, int exCode2);
    void vAccept(int reason_code, int peer_type);
    void vCalling(boolean b, String s, int i);
    void vConnectReady();
    void vRetRTSPNotify(int type, String msg);
    void vChangeVideoMask(int mask);
    void vRetNewSystemMessage(int type, int value);
}
