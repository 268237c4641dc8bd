// Stand-in for the AnyChat SDK (com.bairuitech.anychat), which no registry here serves.
package com.bairuitech.anychat;

public interface AnyChatTransDataEvent {
    void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath, int dwFileLength, int wParam, int lParam, int dwTaskId);

    void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen);

    void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen, int wparam, int lparam, int taskid);

    void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen);
}
