// Stand-in for the AnyChat SDK (com.bairuitech.anychat), which no registry here serves.
package com.bairuitech.anychat;

public interface AnyChatBaseEvent {
    void OnAnyChatConnectMessage(boolean bSuccess);

    void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode);

    void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode);

    void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId);

    void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter);

    void OnAnyChatLinkCloseMessage(int dwErrorCode);
}
