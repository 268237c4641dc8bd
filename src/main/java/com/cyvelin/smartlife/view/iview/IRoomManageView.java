/*
 * View contract for room management: binds and updates RoomModel rows with a Bitmap list and a
 * position, drives set, edit, image and load dialogs, reads and writes room name text, and sets
 * the add image's visibility.
 */
package com.cyvelin.smartlife.view.iview;

import android.graphics.Bitmap;

import com.cyvelin.smartlife.model.RoomModel;

import java.util.ArrayList;

public interface IRoomManageView {
	void updateRoomView(ArrayList<RoomModel> updateDatalist,ArrayList<Bitmap> updateImagelist,int position);
	void bindListRoom(ArrayList<RoomModel> mData, ArrayList<Bitmap> bitmapMoreList,int position);
	void setAddImageVisible(int visibility);
	void dismissSetDialog();
	void showSetDialog();
	void showEditDialog();
	void dismissEditDialog();
	String getRoomEditText();
	void dismissLoadDialog();
	void setRoomEditText(String text);
	void showImageDialog();
	void dismissImageDialog();
	void setEditRoomName(String name);
	void refreshDone();
	void showLoadDialog();
	/**
	 * Receives the position the set dialog applies to, because showSetDialog itself takes none.
	 */
	void initSetDialog(int position);
	
	
	
}
