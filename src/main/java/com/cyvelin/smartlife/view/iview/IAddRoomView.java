package com.cyvelin.smartlife.view.iview;

/**
 * 创建房间页面接口
 *
 */
public interface IAddRoomView {

}
