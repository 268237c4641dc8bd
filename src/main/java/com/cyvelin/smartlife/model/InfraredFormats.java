/*
 * Holds an int fid with its matchs string as a plain mutable pair.
 */
package com.cyvelin.smartlife.model;

public class InfraredFormats {

	private int fid;
	private String matchs;
	public int getFid() {
		return fid;
	}
	public void setFid(int fid) {
		this.fid = fid;
	}
	public String getMatchs() {
		return matchs;
	}
	public void setMatchs(String matchs) {
		this.matchs = matchs;
	}
}
