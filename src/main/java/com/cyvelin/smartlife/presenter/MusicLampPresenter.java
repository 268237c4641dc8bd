/*
 * Controls a music screen: loads the device's song list in the background, starts single tracks
 * and toggles play and pause through MusicPlayManager. It also cycles the play mode through
 * MusicService and seeks when the user drags the progress bar. A broadcast receiver registered on
 * construction feeds playback position, duration and track changes back into the view. Context,
 * view, receiver and the play flag are static, so PauseMusic works without an instance and updates
 * the most recently constructed presenter's view. onStop unregisters and exits only while the
 * receiver is registered, so a second call does not unregister twice.
 */
package com.cyvelin.smartlife.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.Mp3Info;
import com.cyvelin.smartlife.service.MusicService;
import com.cyvelin.smartlife.util.MediaUtil;
import com.cyvelin.smartlife.util.manager.MusicPlayManager;
import com.cyvelin.smartlife.view.iview.IMusicLampView;

import java.util.ArrayList;

public class MusicLampPresenter {
    private static Context context;
    private static IMusicLampView iview;
    private ArrayList<Mp3Info> mp3Infos = null;
    /**
     * Index of the current track in mp3Infos as reported by the service; it becomes -1 when the
     * broadcast carries no index.
     */
    private int listPosition = 0;// 标识列表位置
    private String url;
    /**
     * Play-mode code, cycling 3 → 4 → 1 → 3 on each tap; each value also goes to
     * MusicService.changeStatus, so the service and the icon change together.
     */
    private int sing_model = 3;
    private static PlayerReceiver playerReceiver;
    private int currentTime;
    /**
     * Tells the pause button which way to toggle; initData resets it to false.
     */
    private static boolean isPlaying = false;
    /**
     * Keeps the receiver registered at most once per presenter and unregistered only when
     * registered, since Android throws IllegalArgumentException when unregistering a receiver that
     * is not registered.
     */
    private boolean mReceiverTag = false;


    public MusicLampPresenter(Context context, IMusicLampView iview) {
        MusicLampPresenter.context = context;
        MusicLampPresenter.iview = iview;
        initData();
    }


    //--------------------------------------初始化--------------------------------------
    public void initData() {
        // The list loads asynchronously, so mp3Infos stays null until doInBackground finishes.
        new getMp3InfoTask().execute();
        isPlaying = false;
        //注册广播监听器
        registerReceiver();
    }


    //--------------------------------------控制单曲播放--------------------------------------
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The manager starts the chosen track and returns its info; the artwork and play icon are
        // then updated, and the flag is set so the next pause tap takes the playing branch.
        Mp3Info mp3Info = MusicPlayManager.getMusicPlayManager().onItemClick(parent, view, position, id, context);
        Bitmap bitmap = MediaUtil.getArtwork(context, mp3Info.getId(), mp3Info.getAlbumId(), true, false);
        iview.bindThisMusic(mp3Info, bitmap);
        iview.setPauseImage(R.mipmap.play_tb);
        isPlaying = true;
    }


    //--------------------------------------点击事件--------------------------------------
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_orderplay:
                // Only 1, 3 and 4 are handled; any other value leaves the mode and icon unchanged.
                switch (sing_model) {
                    case 1:
                        iview.setOrderPlayImage(R.mipmap.orderplay_tb);
                        MusicService.changeStatus(3);
                        sing_model = 3;
                        break;
                    case 3:
                        iview.setOrderPlayImage(R.mipmap.randomplay_tb);
                        MusicService.changeStatus(4);
                        sing_model = 4;
                        break;
                    case 4:
                        iview.setOrderPlayImage(R.mipmap.singleplay_tb);
                        MusicService.changeStatus(1);
                        sing_model = 1;
                        break;
                }
                break;
            case R.id.image_pause:
                // When not playing, isPause is called and play_tb is shown; when playing,
                // isPlaying is called and pause_tb is shown. The flag flips on each tap.
                if (!isPlaying) {
                    iview.setPauseImage(R.mipmap.play_tb);
                    MusicPlayManager.getMusicPlayManager().isPause(context);
                    isPlaying = true;
                } else {
                    iview.setPauseImage(R.mipmap.pause_tb);
                    MusicPlayManager.getMusicPlayManager().isPlaying(context);
                    isPlaying = false;
                }
                break;
        }
    }


    //--------------------------------------注册广播接收器--------------------------------------
    private void registerReceiver() {
        if (!mReceiverTag) {
            mReceiverTag = true;
            playerReceiver = new PlayerReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.wwj.action.UPDATE_ACTION");
            filter.addAction("com.wwj.action.MUSIC_CURRENT");
            filter.addAction("com.wwj.action.MUSIC_DURATION");
            context.registerReceiver(playerReceiver, filter); //注册自定义广播接收器
        }
    }

    //--------------------------------------销毁视图--------------------------------------
    public void onStop() {
        // Playback is stopped even when the receiver was already unregistered.
        MusicPlayManager.getMusicPlayManager().isStop(context);
        //注销广播
        if (mReceiverTag) {
            mReceiverTag = false;
            context.unregisterReceiver(playerReceiver);
            MusicPlayManager.getMusicPlayManager().exit(context);
        }
    }


    //--------------------------------------拖动进度条--------------------------------------
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_sing:
                // Only user drags seek; changes made in code arrive with fromUser false and are
                // ignored here.
                if (fromUser == true) {
                    MusicPlayManager.getMusicPlayManager().audioTrackChange(progress, context);
                }
                break;
        }
    }


    //--------------------------------------暂停播放 static--------------------------------------
    public static void PauseMusic() {
        // Same effect as tapping pause while playing, but static; it relies on a constructor
        // having set the static context and view.
        iview.setPauseImage(R.mipmap.pause_tb);
        MusicPlayManager.getMusicPlayManager().isPlaying(context);
        isPlaying = false;
    }

    //--------------------------------------播放管理 class--------------------------------------
    public class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("service", "PlayerReceiver" + action);
            // Only the three actions registered in registerReceiver reach here; a missing extra
            // defaults to -1.
            if (action.equals("com.wwj.action.MUSIC_CURRENT")) {
                currentTime = intent.getIntExtra("currentTime", -1);// 当前音乐播放的进度
                iview.setViewUpdate(currentTime);
            } else if (action.equals("com.wwj.action.MUSIC_DURATION")) {
                int duration = intent.getIntExtra("duration", -1);// 播放歌曲时间长度
                iview.setMax(duration);
                iview.setFinal(duration);
            } else if (action.equals("com.wwj.action.UPDATE_ACTION")) {
                listPosition = intent.getIntExtra("current", -1);// 获取当前音乐播放的位置
                // Example: current=2 updates only the title and artist. current=0 also resets the
                // end time to the first track's duration, shows the default background and clears
                // the playing flag. A negative index skips both blocks.
                if (listPosition >= 0) {
                    url = mp3Infos.get(listPosition).getUrl();
                    iview.setTitle(mp3Infos.get(listPosition).getTitle());
                    iview.setArtist(mp3Infos.get(listPosition).getArtist());
                }
                if (listPosition == 0) {
                    iview.setFinal(mp3Infos.get(listPosition).getDuration());
                    iview.setimageBackground(R.mipmap.tuoxiang);
                    isPlaying = false;
                }
            }
        }

    }

    //--------------------------------------异步任务 class--------------------------------------
    public class getMp3InfoTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a worker thread; the String result carries nothing, and onPostExecute reads
            // the list from the field.
            mp3Infos = MusicPlayManager.getMusicPlayManager().getmp3List(context);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // With an empty list nothing is bound; otherwise the first song is shown as current,
            // with its artwork, without starting playback.
            if (mp3Infos.size() > 0) {
                iview.bindListData(mp3Infos);
                Mp3Info mp3Info = mp3Infos.get(0);
                Bitmap bitmap = MediaUtil.getArtwork(context, mp3Info.getId(), mp3Info.getAlbumId(), true, false);
                iview.bindThisMusic(mp3Info, bitmap);
            }
        }
    }


}
