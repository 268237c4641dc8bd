/*
 * View contract that binds SceneModel rows with a Boolean list, signals data changes and returns a
 * string key.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.SceneModel;

import java.util.ArrayList;

public interface IChooseSceneView {
	void notifyDataChanged();
	void bindListData(ArrayList<SceneModel> models,ArrayList<Boolean> selected);
	String getKey4Uuid();
}
