/*
 * View contract for altering a scene: binds and refreshes string-keyed map rows, binds one
 * SceneModel with a position, returns the selected scene id and position as ints, supplies scene
 * name text and sets an image from an int resource.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.SceneModel;

import java.util.ArrayList;
import java.util.HashMap;

public interface IAlterSceneView {
	void bindListData(ArrayList<HashMap<String, Object>> mData);
	void bindThisScene(SceneModel sceneModel, int position);
	void updateDevView(ArrayList<HashMap<String, Object>> mData);
	int getSelectSceneId();
	String getTextSceneName();
	void bindSceneImage(int resource);
	int getSelectPos();
}
