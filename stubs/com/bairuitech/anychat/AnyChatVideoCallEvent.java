// Stand-in for the AnyChat SDK (com.bairuitech.anychat), which no registry here serves.
package com.bairuitech.anychat;

public interface AnyChatVideoCallEvent {
    /** dwEventType is one of AnyChatDefine.BRAC_VIDEOCALL_EVENT_*; START carries the room id in dwParam. */
    void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr);
}
