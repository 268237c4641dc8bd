/*
 * View contract that binds and then refreshes a grid of Integer images with a Boolean list, and
 * returns the old activity as a string.
 */
package com.cyvelin.smartlife.view.iview;

import java.util.ArrayList;

public interface IChooseImageView {
	String getOldActivity();
	void bindGridData(ArrayList<Integer> images,ArrayList<Boolean> selected);
	void updateGridView(ArrayList<Integer> imageIndexs,ArrayList<Boolean> selectImage);
}
