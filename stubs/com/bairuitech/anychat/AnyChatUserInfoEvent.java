// Stand-in for the AnyChat SDK (com.bairuitech.anychat), which no registry here serves.
package com.bairuitech.anychat;

public interface AnyChatUserInfoEvent {
    void OnAnyChatUserInfoUpdate(int dwUserId, int dwType);

    /** dwStatus: 1 online, 0 offline. */
    void OnAnyChatFriendStatus(int dwUserId, int dwStatus);
}
