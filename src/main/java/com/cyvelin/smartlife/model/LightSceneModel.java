/*
 * Holds an int array set through setPiclist, alongside a Bitmap array and a Context field.
 */
package com.cyvelin.smartlife.model;

import android.content.Context;
import android.graphics.Bitmap;

public class LightSceneModel {

	private Bitmap[] pic;
	private Context context;
	private int[] piclist;
	public void setPiclist(int[] piclist) {
		this.piclist = piclist;
	}

}
