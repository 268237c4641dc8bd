/*
 * Gives AnyChat event callbacks a base implementation in which every handler only logs, except the
 * login handler. On a successful login it records the assigned user id; on a failed one it shows a
 * toast. Subclasses extend it and override only the events they need. The context given to the
 * constructor is used only for the login-failure toast.
 */
package cn.garlefen.mysmartdemo.doorbell.anychat;

import android.content.Context;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.control.DoorBellControlCenter;
import cn.garlefen.mysmartdemo.util.ToastUtil;

import com.bairuitech.anychat.AnyChatBaseEvent;

import timber.log.Timber;

/**
 * 事件通知
 */
public abstract class AnyChatBaseAdapter implements AnyChatBaseEvent {
    /**
     * Used only to load and show the login error string, so it must still be valid whenever a
     * login result can arrive.
     */
    private Context mContext;

    public AnyChatBaseAdapter(Context context) {
        this.mContext = context;

    }

    /**
     * 服务器连接状态消息
     *
     * @param bSuccess 为TRUE表示连接成功。
     */
    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        Timber.i("-----OnAnyChatConnectMessage");

    }

    /**
     * 登录反馈成功或失败消息
     *
     * @param dwUserId    为每一个进入房间的用户分配一个唯一的编号。
     * @param dwErrorCode dwErrorCode。(附：错误代码定义)
     */
    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        Timber.i("------OnAnyChatLoginMessage");
        // An error code of 0 counts as success; any other value takes the toast branch.
        if (dwErrorCode == 0) {

            Timber.i("anychat登录成功！客户端dwUserId:" + dwUserId);
            // Stored in a static field of DoorBellControlCenter so other code can read this
            // client's id. It is written only on success, so a failed login leaves the earlier
            // value in place.
            DoorBellControlCenter.mSelfUserId = dwUserId;
        } else {

            ToastUtil.showToast(mContext, mContext.getString(R.string.login_error));
        }

    }

    /**
     * 该消息通知客户端进入房间时的相关状态消息，如进入房间成功或被拒绝等。
     *
     * @param dwRoomId    客户端进入的房间号。
     * @param dwErrorCode dwErrorCode。(附：错误代码定义)
     */
    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        Timber.i("-----OnAnyChatEnterRoomMessage");

    }

    /**
     * 在线用户信息消息。
     *
     * @param dwUserNum 为房间里的在线用户。
     * @param dwRoomId  当前房间的ID。
     */
    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        Timber.i("-----OnAnyChatOnlineUserMessage");

    }

    /**
     * 用户在房间中状态变化消息
     *
     * @param dwUserId 用户ID。
     * @param bEnter   TRUE：表示用户进入，FALSE：表示用户离开。
     */
    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        Timber.i("OnAnyChatUserAtRoomMessage");

    }

    /**
     * 网络断线消息，当网络被断开的时候，此消息会被触发。
     *
     * @param dwErrorCode 网络产生故障的错误代码。
     */
    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        Timber.i("------OnAnyChatLinkCloseMessage" + dwErrorCode);

    }

}
