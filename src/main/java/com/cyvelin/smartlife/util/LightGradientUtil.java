/*
 * Blends between a start and an end color for a position on a 0 to 100 scale; the end defaults to
 * a near-black gray and the start to 0 until set.
 */
package com.cyvelin.smartlife.util;

import android.graphics.Color;

public class LightGradientUtil {

	private int mStartColor ;
	private int mEndColor ;

	public LightGradientUtil(){
		mEndColor = Color.parseColor("#0A0A0A");
	}
	public void setStartColor( int startColor){
		this.mStartColor = startColor;
	}
	public void setEndColor( int endColor){
		this.mEndColor = endColor;
	}

	public int getmStartColor() {
		return mStartColor;
	}

	public int getmEndColor() {
		return mEndColor;
	}

	public int getColor(float  position){
		// a is 1 at position 0, giving the end color, and 0 at position 100, giving the start
		// color; +0.5 rounds. Example: start red 200, end red 10, position 50 gives 200.5 - 95 =
		// 105.
		float a  = (100 - position)/100;
		int sr = Color.red(mStartColor);
		int sb = Color.blue(mStartColor);
		int sg = Color.green(mStartColor);
		int er = Color.red(mEndColor);
		int eb = Color.blue(mEndColor);
		int eg = Color.green(mEndColor);

		int r = (int)(sr + 0.5 + (er - sr)*a);
		int b = (int)(sb + 0.5 + (eb - sb)*a);
		int g = (int)(sg + 0.5 + (eg - sg)*a);

		return Color.argb(0xFF,r,g,b);
	}
}
