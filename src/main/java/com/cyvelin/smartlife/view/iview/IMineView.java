package com.cyvelin.smartlife.view.iview;

import android.graphics.Bitmap;

import com.cyvelin.smartlife.model.UserModel;

/**
 * View contract for the profile page; profile data and avatar are bound separately.
 */
public interface IMineView {
	
	/**
	 * 绑定获取到的个人信息
	 * @param container 获取到的个人信息
	 */
	void bindUserMassge(UserModel container);
	/**
	 * 绑定个人头像
	 * @param container 获取到的头像
	 */
	void bindUserImage(Bitmap container);
}
