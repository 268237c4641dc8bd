/*
 * Turns JSON from two audio sources into EglSong playback items. Migu text goes in one call from
 * string to a MiguInfo list to an EglSong list. Lrts text takes two steps: parseLrstEntityInfo
 * builds an LrtsEntityInfo holding book metadata and a chapter list, then parseLrtsInfos2EglSongs
 * makes one song per chapter. Parse errors are printed and give an empty list or null instead of
 * an exception.
 */
package com.cyvelin.smartlife.shengbike.utils;

import android.text.TextUtils;

import com.cyvelin.smartlife.shengbike.entity.LrtsBookInfor;
import com.cyvelin.smartlife.shengbike.entity.LrtsEntityInfo;
import com.cyvelin.smartlife.shengbike.entity.LrtsInfo;
import com.cyvelin.smartlife.shengbike.entity.MiguInfo;
import com.judian.support.jdplay.api.data.resource.EglSong;
import com.judian.support.jdplay.api.data.resource.SongSource;
import com.judian.support.jdplay.internal.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicCastUtils {

	/**
	 * 将米谷的数据转化为本地数据对象集合 (如果不判空,不能保障不会出错)
	 */
	public static List<EglSong> parseMiguJson2EglSongs(String data) {
		List<EglSong> eglSongs = new ArrayList<EglSong>();
		JSONObject jb;
		try {
			jb = new JSONObject(data);
			// getString throws if "list" is absent, and the catch then returns the still-empty
			// list.
			String json = jb.getString("list");
			if (TextUtils.isEmpty(json) && "[]".equals(json)) {
				return eglSongs;
			}
			List<MiguInfo> infos = JsonUtils.jsonToArrayList(json, MiguInfo.class);
			if (infos == null || infos.size() == 0) {
				return eglSongs;
			}
			for (MiguInfo info : infos) {
				// A MiguInfo that fails to convert adds null, since parseMigu2EglSong returns null
				// on any exception.
				eglSongs.add(parseMigu2EglSong(info));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return eglSongs;
	}

	/**
	 * 将米谷的数据对象转化为本地的数据
	 */
	public static EglSong parseMigu2EglSong(MiguInfo info) {
		try {
			EglSong song = new EglSong();
			song.songId = info.getSongId();
			song.Name = info.getSongName();
			song.imgPath = info.getImg();
			song.singer = info.getSinger();
			song.Path = info.getUrl();
			song.sourceType = SongSource.Migu.getId();
			return song;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析听图书歌曲数据
	 * 
	 */
	public static LrtsEntityInfo parseLrstEntityInfo(String json) {
		try {
			LrtsEntityInfo lrtsEntityInfo = new LrtsEntityInfo();
			JSONObject jb = new JSONObject(json);
			// index arrives as a string; a missing or non-numeric value throws, and the catch
			// makes the whole parse return null.
			lrtsEntityInfo.setIndex(Integer.valueOf(jb.getString("index")));
			JSONObject jbBook = jb.getJSONObject("bookInfo");
			LrtsBookInfor lrtsBookInfor = new LrtsBookInfor();
			// optString yields an empty string for a missing book field, so absent metadata never
			// fails the parse, unlike index, bookInfo and list.
			lrtsBookInfor.setBookAnnouncer(jbBook.optString("bookAnnouncer"));
			lrtsBookInfor.setBookAuthor(jbBook.optString("bookAuthor"));
			lrtsBookInfor.setBookDesription(jbBook.optString("bookDesription"));
			lrtsBookInfor.setBookName(jbBook.optString("bookName"));
			lrtsBookInfor.setBookPhoto(jbBook.optString("bookPhoto"));
			lrtsBookInfor.setBookPlay(jbBook.optString("bookPlay"));
			lrtsBookInfor.setBookSections(jbBook.optString("bookSections"));
			lrtsBookInfor.setBookType(jbBook.optString("bookType"));
			lrtsEntityInfo.setLrtsBookInfor(lrtsBookInfor);

			List<LrtsInfo> list = new ArrayList<LrtsInfo>();
			String songlist = jb.getString("list");
			// An empty list string leaves the chapter list empty, never null.
			if (TextUtils.isEmpty(songlist) == false) {
				list.clear();
				List<LrtsInfo> infors = JsonUtils.jsonToArrayList(songlist, LrtsInfo.class);
				if (infors != null) {
					list.addAll(infors);
				}
			}
			lrtsEntityInfo.setLrtsInfos(list);
			return lrtsEntityInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取听图书数据
	 */
	public static List<EglSong> parseLrtsInfos2EglSongs(LrtsEntityInfo lrtsEntityInfo) {
		List<EglSong> songs = new ArrayList<EglSong>();
		// lrtsEntityInfo must not be null, so a null result from parseLrstEntityInfo has to be
		// checked before calling this.
		for (LrtsInfo info : lrtsEntityInfo.getLrtsInfos()) {
			EglSong song = new EglSong();
			song.songId = info.getId();
			song.Path = info.getPath();
			song.Name = info.getName();
			// Author, cover and description come from the shared book info, so every chapter song
			// carries the same values.
			song.singer = lrtsEntityInfo.getLrtsBookInfor().getBookAuthor();
			song.imgPath = lrtsEntityInfo.getLrtsBookInfor().getBookPhoto();
			song.albumName = info.getBookName();
			song.sourceType = SongSource.LrtsMusic.getId();
			song.des = lrtsEntityInfo.getLrtsBookInfor().getBookDesription();
			songs.add(song);
		}

		return songs;
	}
	
}
