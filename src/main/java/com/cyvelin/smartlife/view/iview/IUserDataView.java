package com.cyvelin.smartlife.view.iview;

import android.graphics.Bitmap;

import com.cyvelin.smartlife.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * View contract for editing the user's profile (name, sex, head picture).
 */
public interface IUserDataView {
	void bindSpinnerSex(ArrayList<String> sexList);
	/** The presenter builds the list as a List; it is shown as the ArrayList the screen binds. */
	default void bindSpinnerSex(List<String> sexList) {
		bindSpinnerSex(new ArrayList<>(sexList));
	}
	UserModel getUser_2();
	UserModel getOldUser();
	Bitmap getUserBitmap();
	void setSexDefault(int index);
	void bindBitmapHead(Bitmap bitmap);
	void bindUser(UserModel user, Bitmap bitmap);
	void initDialog();
	void showDialog();
	void dismissDialog();
	void initChoosePicDialog();
	void showChoosePicDialog();
}
