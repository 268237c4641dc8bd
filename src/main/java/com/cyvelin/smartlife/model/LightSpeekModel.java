/*
 * Pairs a color name string with an int value; the constructor sets both, and the setters can
 * change them afterwards.
 */
package com.cyvelin.smartlife.model;

public class LightSpeekModel {

	private String color;
	private int colorvalue;

	public LightSpeekModel(String color, int colorvalue) {
		this.color = color;
		this.colorvalue = colorvalue;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getColorvalue() {
		return colorvalue;
	}

	public void setColorvalue(int colorvalue) {
		this.colorvalue = colorvalue;
	}

}
