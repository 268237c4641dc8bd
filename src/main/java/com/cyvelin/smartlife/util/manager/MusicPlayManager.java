/*
 * A singleton that holds a song list, a current index and a current path. It drives playback by
 * starting MusicService with intents that carry an integer MSG code and, for track changes, the
 * url and listPosition. getmp3List must run first, because the list stays null until then and item
 * clicks, previous, next, the first pause and getThisMp3 all index into it. Every play is preceded
 * by a CTL_ACTION broadcast.
 */
package com.cyvelin.smartlife.util.manager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.Mp3Info;
import com.cyvelin.smartlife.service.MusicService;
import com.cyvelin.smartlife.util.MediaUtil;

import java.util.ArrayList;

public class MusicPlayManager {
	private static volatile MusicPlayManager musicPlayManager;

	public static MusicPlayManager getMusicPlayManager() {
		if (musicPlayManager == null) {
		    synchronized (MusicPlayManager.class) {
		        if (musicPlayManager == null) {
					musicPlayManager = new MusicPlayManager();
		        }
		    }
		}
		return musicPlayManager;
	}

	public static final String CTL_ACTION = "com.wwj.action.CTL_ACTION";
	/**
	 * The value play() sends as MSG; only 1 is ever assigned in this class.
	 */
	private int flag; // 状态旗标
	public MediaUtil mediaUtil;
	private int listPosition = 0; // 记录播放位置
	private String url; // 路径
	/**
	 * Becomes 1 once onItemClick or isPause has started a track. While it is 0, isPause starts the
	 * first song before sending its own command.
	 */
	private int one = 0;// 第一次标志
	private ArrayList<Mp3Info> mp3Infos = null; // 存放每个媒体的信息
	
	/** listView的item点击事件动作 **/
	public Mp3Info onItemClick(AdapterView<?> parent, View v, int position, long id, Context context) {
		// position must be a valid index into the list loaded by getmp3List, or get throws.
		listPosition = position;
		Mp3Info mp3Info = mp3Infos.get(listPosition);
		// 载入歌曲资源文件
		flag = 1;

		// 返回消息赋值
		if (flag == 8) {
			Intent intent2 = new Intent();
			// 更新播放的当前
			intent2.putExtra("listPosition", listPosition); // 返回位置
			// 发广播
			context.sendBroadcast(intent2);// 发送广播将被BroadcastReceiver组件中的 onReceiver方法接收到
		}

		// 播放消息赋值
		else if (flag == 1) {
			// Because flag was just set to 1, this branch runs: the clicked item's path is saved
			// and play() sends it with MSG 1.
			url = mp3Info.getUrl(); // 取文件绝对路径

			/** 开始播放 */
			play(context);
			one = 1;
		}

		else if (flag == 4) {
			Intent intent2 = new Intent(context, MusicService.class);
			intent2.setAction("com.wwj.media.MUSIC_SERVICE");
			intent2.putExtra("MSG", flag); // 状态标志赋值
			context.startService(intent2);
		}
		return mp3Info;

	}

	/** 获取MP3文件 */
	public ArrayList<Mp3Info> getmp3List(Context context) {
		// MediaUtil is created once and reused. The list is re-read on every call and replaces the
		// old one without resetting listPosition.
		if(mediaUtil == null) mediaUtil = new MediaUtil(context);
		mp3Infos = mediaUtil.getMp3Infos();
		return mp3Infos;
	}
	
	/** 开始播放歌曲 */
	public void play(Context context) {
		// 广播对播放动作状态的监控
		repeat_none(context);
		/** 播放 **/
		Intent intent1 = new Intent();
		intent1.setClass(context, MusicService.class);
		intent1.putExtra("url", url); // 文件绝对路径
		intent1.putExtra("listPosition", listPosition);
		intent1.putExtra("MSG", flag); // 状态标志赋值
		context.startService(intent1);
	}

	/** 播放顺序控制器 **/
	public void repeat_none(Context context) {
		// 发送控制广播，control值为3
		Intent intu = new Intent(CTL_ACTION);
		// Sent before each play, so CTL_ACTION receivers get control value 3 ahead of the service
		// command.
		intu.putExtra("control", 3);
		context.sendBroadcast(intu);
	}

	/** play_previous_music **/
	public void previous_music(Context context) {
		// At index 0 the decrement gives -1, so the else branch restores 0 and shows the not_last
		// toast without contacting the service.
		listPosition -= 1;
		if (listPosition >= 0) {
			Mp3Info mp3Info = mp3Infos.get(listPosition);
			url = mp3Info.getUrl(); // 文件绝对路径

			/** 播放 **/
			// MusicService为自定义的服务
			Intent intent3 = new Intent();
			intent3.setClass(context, MusicService.class);
			intent3.putExtra("url", mp3Info.getUrl()); // 文件绝对路径
			intent3.putExtra("listPosition", listPosition);
			intent3.putExtra("MSG", 5); // 状态标志赋值
			context.startService(intent3);
		} else {
			listPosition = 0;
			Toast.makeText(context, context.getString(R.string.not_last),
					Toast.LENGTH_SHORT).show();
		}
	}

	/** play_next_music **/
	public void next_music(Context context) {
		listPosition += 1;
		// At the last index, size-1, the increment reaches size, fails this test, and is clamped
		// back to size-1 with the not_next toast.
		if (listPosition <= mp3Infos.size() - 1) {
			Mp3Info mp3Info = mp3Infos.get(listPosition);
			url = mp3Info.getUrl(); // 文件绝对路径
			/** 播放 **/
			// MusicService为自定义的服务
			Intent intent4 = new Intent();
			intent4.setClass(context, MusicService.class);
			intent4.putExtra("url", mp3Info.getUrl()); // 文件绝对路径
			intent4.putExtra("listPosition", listPosition);
			intent4.putExtra("MSG", 6); // 状态标志赋值
			context.startService(intent4);
		} else {
			listPosition = mp3Infos.size() - 1;
			Toast.makeText(context, context.getString(R.string.not_next),
					Toast.LENGTH_SHORT).show();
		}
	}

	/** 当处于播放时 **/
	public void isPlaying(Context context) {
		Intent intent5 = new Intent();
		intent5.setClass(context, MusicService.class);
		intent5.putExtra("MSG", 2); // 状态标志赋值
		context.startService(intent5);
	}

	/** 当处于暂停时 **/
	public void isPause(Context context) {
		// On the first call, this plays song 0 and then still sends MSG 4 below, so the service
		// gets both commands in that order. An empty list throws here.
		if (one == 0) {
			Mp3Info mp3Info = mp3Infos.get(0);// 默认放第一首歌
			url = mp3Info.getUrl(); // 文件绝对路径
			listPosition = 0;
			flag = 1;
			play(context);
			one = 1;
		}
		/** 启动或暂停 */
		// MusicService为自定义的服务
		Intent intent6 = new Intent();
		intent6.setClass(context, MusicService.class);
		intent6.putExtra("MSG", 4);
		context.startService(intent6);
	}

	/** 当处于停止时 **/
	public void isStop(Context context) {
		Intent intent7 = new Intent();
		intent7.setClass(context, MusicService.class);
		intent7.putExtra("MSG", 3); // 状态标志赋值
		context.startService(intent7);
	}
	
	/**
	 * 返回正在播放的歌曲
	 * @return
     */
	public Mp3Info getThisMp3(){
		// Returns the entry at the index last set by a click, previous, next or first pause. It
		// throws if the list was never loaded.
		return mp3Infos.get(listPosition);
	}

	/** progress滚动条的拖动 **/
	public void audioTrackChange(int progress, Context context) {
		/** 控制 **/
		Intent intent8 = new Intent();
		intent8.setClass(context, MusicService.class);
		intent8.putExtra("url", url); // 文件绝对路径
		intent8.putExtra("listPosition", listPosition);
		intent8.putExtra("MSG", 7); // 状态标志赋值
		// progress is passed through unchanged, together with the current url and index, under MSG
		// 7.
		intent8.putExtra("progress", progress);
		context.startService(intent8);
	}

	/** 停止播放退出 **/
	public void exit(Context context) {
		Intent intent9 = new Intent(context, MusicService.class);
		// Only the service is stopped. This manager keeps its list, index and first-play flag for
		// the next session.
		context.stopService(intent9);
	}
}
