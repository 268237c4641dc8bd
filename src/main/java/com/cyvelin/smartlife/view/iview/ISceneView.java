/*
 * View contract for scenes: sets int visibility on six elements, returns the more image and the
 * Activity, refreshes SceneModel rows with Boolean check flags at a position, and shows an execute
 * dialog.
 */
package com.cyvelin.smartlife.view.iview;

import android.app.Activity;
import android.view.View;

import com.cyvelin.smartlife.model.SceneModel;

import java.util.ArrayList;

public interface ISceneView {
	
	void setImageMoreVis(int vis);
	void setAddTextVis(int vis);
	void setChangeVis(int vis);
	void setLinearHuiVis(int vis);
	void setTextcancelVis(int vis);
	void setTextAffirmVis(int vis);
	View getImageMore();
	void updateScene(ArrayList<SceneModel> mDataScene,ArrayList<Boolean> isCheckScene , int position);
	void showExecuteDialog();
	Activity igetActivity();
	
}
