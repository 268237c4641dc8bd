/*
 * View contract for one family: binds users with Bitmaps and a state int, marks the main user from
 * a String and an int id, edits the family name through an edit dialog, shows a load dialog, sets
 * edit-image visibility and returns an int for the family.
 */
package com.cyvelin.smartlife.view.iview;

import android.graphics.Bitmap;

import com.cyvelin.smartlife.model.UserModel;

import java.util.ArrayList;

public interface IThisFamilyView {
	void bindThisUser(UserModel thisFamilyImageRoot,Bitmap bitmap);
	void iFinish();
	void showEditDialog();
	String getFamilyEditText();
	void dismissEditDialog();
	void setTextFamily(String res);
	void updateUserView(ArrayList<UserModel> userSource);
	void bindUserList(ArrayList<UserModel> userSource,ArrayList<Bitmap> userBitmap,int state);
	void bindIsMainUser(String MainUserId,int UserId);
	void updateUserAdapter();
	int getThisFamily();
	void showLoadDialog();
	void dismissLoadDialog();
	void setEditTextFamily(String res);
	void setImageEditVis(int res);
}
