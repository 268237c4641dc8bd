package com.cyvelin.smartlife.view.iview;

import android.graphics.Bitmap;

import com.cyvelin.smartlife.model.UserModel;

/**
 * View contract for the account screen.
 */
public interface IUserView {
	void bindUser(UserModel user, Bitmap bitmap);
	UserModel getUser_2();
	Bitmap getUserHead();
	void finishAllActivity();
}
