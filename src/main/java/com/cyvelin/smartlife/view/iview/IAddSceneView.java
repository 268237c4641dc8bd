/*
 * View contract that binds and then refreshes device rows held as string-keyed maps, returns scene
 * name text and sets a scene image from an int resource.
 */
package com.cyvelin.smartlife.view.iview;

import java.util.ArrayList;
import java.util.HashMap;

public interface IAddSceneView {
	void bindDevData(ArrayList<HashMap<String, Object>> mData);
	void updateDevView(ArrayList<HashMap<String, Object>> mData);
	String getTextSceneName();
	void bindSceneImage(int resource);
}
