/*
 * View contract for music playback: artist and title text, pause, play-mode and background images
 * from int resources, a view-update int, an int max and a long final value, an Mp3Info list and
 * the current song with a Bitmap.
 */
package com.cyvelin.smartlife.view.iview;

import android.graphics.Bitmap;

import com.cyvelin.smartlife.model.Mp3Info;

import java.util.ArrayList;

public interface IMusicLampView {
	
	void setArtist(String res);
	void setTitle(String res);
	void setPauseImage(int resid);
	void setViewUpdate(int i);
	void setFinal(long res);
	void setMax(int duration);
	void bindListData(ArrayList<Mp3Info> mp3InfoList);
	/**
	 * 绑定当前的歌曲
	 * @param mp3Info	当前正在播放的歌曲
	 */
	void bindThisMusic(Mp3Info mp3Info,Bitmap num);
	/**
	 * 设置播放模式
	 * @param resid
	 */
	void setOrderPlayImage(int resid);
	/**
	 * 设置播放背景
	 * @param resid
	 */
	void setimageBackground(int resid);
	
}
