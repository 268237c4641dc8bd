/*
 * Plays local audio tracks from MediaUtil in a background service and drives the mesh light colour
 * from the music. Commands arrive as start intents carrying an MSG code. play() loads path into
 * the MediaPlayer, and PreparedListener then starts playback, seeks and broadcasts the duration,
 * while handler broadcasts the position every second. When a track ends, the static status chooses
 * the next track and an UPDATE_ACTION broadcast reports the new index; MyReceiver changes status
 * from CTL_ACTION broadcasts. A Visualizer on the player's audio session feeds FFT frames to
 * onFftDataCapture, which turns loudness changes into colour jumps or fades sent through
 * IotApplication.
 */
package com.cyvelin.smartlife.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.gartalin.mesh.IotApplication;
import com.cyvelin.smartlife.model.Mp3Info;
import com.cyvelin.smartlife.presenter.RealTimePresenter;
import com.cyvelin.smartlife.util.LightGradientUtil;
import com.cyvelin.smartlife.util.MediaUtil;

import java.util.ArrayList;

public class MusicService extends Service implements Visualizer.OnDataCaptureListener {
    private MediaPlayer mediaPlayer;
    private String path;
    /**
     * Set only by pause() and cleared by resume(), so resume() restarts the player only after a
     * pause made through this service.
     */
    private boolean isPause;
    /**
     * Index into mp3Infos of the current track. onStart and SHOW_LRC broadcasts set it from
     * listPosition, the completion listener advances it, and it is the value sent as "current" in
     * every UPDATE_ACTION broadcast.
     */
    private int current = 0;
    private int currentTime;
    private int duration;
    private MyReceiver myReceiver;
    private int msg;
    /**
     * Play mode shared by all instances and read when a track completes: 1 replays the track, 2
     * and 3 advance with wrap-around, and 4 picks a random track. Any other value leaves the
     * player stopped at the end of the track. It is set by MyReceiver or changeStatus.
     */
    public static int status = 3;
    private ArrayList<Mp3Info> mp3Infos;
    private int index = 0;
    public MediaUtil mediaUtil;
    //使用Visualizer类获取系统MediaPlayer播放的音频数据
    private Visualizer mVisualizer;
    boolean mDataEn = true;
    /**
     * Level of the previous FFT frame in dB, compared with each new frame to choose between a
     * colour jump and a fade step.
     */
    private double oldDB = 0;
    private LightGradientUtil util;
    private int size;
    /**
     * Palette of 17 colours that postionColor walks in order, wrapping to 0 after the last entry.
     */
    private int[] color = {Color.parseColor("#f9092b"), Color.parseColor("#87226c")
            , Color.parseColor("#710cee"), Color.parseColor("#170cee")
            , Color.parseColor("#06c136"), Color.parseColor("#fae009")
            , Color.parseColor("#fa8009"), Color.parseColor("#fa5309")
            , Color.parseColor("#f25952"), Color.parseColor("#0a810d")
            , Color.parseColor("#ee0e06"), Color.parseColor("#f79705")
            , Color.parseColor("#f3f50e"), Color.parseColor("#234af2")
            , Color.parseColor("#650fee"), Color.parseColor("#e108f3")
            , Color.parseColor("#fa5309")};
    private int postionColor = 0;
    /**
     * Fade level passed to LightGradientUtil.getColor. It is reset to 100 on each jump and lowered
     * by 5 on each quiet frame, so 20 quiet frames take it from 100 to 0.
     */
    private int du = 100;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, so it is driven only through start
        // intents and broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("service", "service created");
        mediaPlayer = new MediaPlayer();
        mediaUtil = new MediaUtil(MusicService.this);
        // The track list is loaded once here. Every branch that reads mp3Infos.get(current)
        // expects the list to be non-empty.
        mp3Infos = mediaUtil.getMp3Infos();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (status == 1) {
                    // Calling start() on a player that has completed plays the same track again
                    // from the beginning.
                    mediaPlayer.start();
                } else if (status == 2) {  //列表循环
                    current++;
                    // Wraps past the last track: with 5 tracks, current goes from 4 to 5 and is
                    // reset to 0.
                    if (current > mp3Infos.size() - 1) {
                        current = 0;
                    }
                    Intent sendIntent = new Intent("com.wwj.action.UPDATE_ACTION");
                    sendIntent.putExtra("current", current);
                    sendBroadcast(sendIntent);
                    path = mp3Infos.get(current).getUrl();
                    play(0);
                } else if (status == 3) {   //顺序播放
                    current++;
                    if (current >= mp3Infos.size()) {
                        current = 0;
                    }
                    if (current <= mp3Infos.size() - 1) {   //如果播放的位置小于歌曲数量
                        Intent sendIntent = new Intent("com.wwj.action.UPDATE_ACTION");
                        sendIntent.putExtra("current", current);
                        sendBroadcast(sendIntent);  //通知Activity更新当前
                        path = mp3Infos.get(current).getUrl();  //设置播放路径
                        Log.d("service", "setOnCompletionListener  " + Log.getStackTraceString(new Throwable()));
                        play(0);
                    } else {
                        mediaPlayer.seekTo(0);
                        current = 0;
                        Intent sendIntent = new Intent("com.wwj.action.UPDATE_ACTION");
                        sendIntent.putExtra("current", current);
                        sendBroadcast(sendIntent);
                    }
                } else if (status == 4) {
                    // Math.random()*end is below end, so with size 5 the index falls in 0..4 and
                    // every track can be picked.
                    current = getRandomIndex(mp3Infos.size());
                    System.out.println("currentIndex ->" + current);
                    Intent sendIntent = new Intent("com.wwj.action.UPDATE_ACTION");
                    sendIntent.putExtra("current", current);
                    sendBroadcast(sendIntent);
                    path = mp3Infos.get(current).getUrl();
                    play(0);
                }
            }
        });
        myReceiver = new MyReceiver();
        //设置线程指向里接收发回的广播
        IntentFilter filter = new IntentFilter();
        // CTL_ACTION changes the play mode and SHOW_LRC replaces current. Both reach MyReceiver,
        // which onDestroy unregisters.
        filter.addAction("com.wwj.action.CTL_ACTION");
        filter.addAction("com.wwj.action.SHOW_LRC");
        registerReceiver(myReceiver, filter);

        /**
         * 初始化和mediaplayer关联起来的visualizer
         */
        mVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // 参数内必须是2的位数
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // 只捕获FFT数据，不捕获波形
        mVisualizer.setDataCaptureListener(MusicService.this, Visualizer.getMaxCaptureRate() / 2, false, true);
        // The same maximum capture size set on the visualizer, kept as the divisor for the
        // loudness average.
        size = Visualizer.getCaptureSizeRange()[1];
        util = new LightGradientUtil();

        // Enabling comes last because Visualizer accepts setCaptureSize only while disabled. From
        // here on, FFT frames arrive at half the maximum capture rate.
        mVisualizer.setEnabled(true);
    }

    //在播放列表中随机产生一首歌的位置
    protected int getRandomIndex(int end) {
        // Math.random() lies in [0, 1), so the cast truncates to a value from 0 to end-1; with end
        // 0 the method returns 0.
        int index = (int) (Math.random() * end);
        return index;
    }

    /**
     * Each start intent replaces path and current with its url and listPosition extras (null and
     * -1 when absent), whatever the command. MSG then selects the action: 1 plays from the start,
     * 2 pauses, 3 stops, 4 resumes, 5 and 6 replay path, 7 plays from the progress extra in ms,
     * and 8 restarts the position broadcasts.
     */
    public void onStart(Intent intent, int startId) {
        // A null intent is ignored instead of being read.
        if (intent == null) {
            return;
        }
        path = intent.getStringExtra("url");
        current = intent.getIntExtra("listPosition", -1);
        msg = intent.getIntExtra("MSG", 0);
        Log.d("service", "onStart" + msg);
        if (msg == 1) {
            play(0);
        } else if (msg == 2) {
            pause();
        } else if (msg == 3) {
            stop();
        } else if (msg == 4) {
            resume();
        } else if (msg == 5) {
            previous();
        } else if (msg == 6) {
            next();
        } else if (msg == 7) {
            currentTime = intent.getIntExtra("progress", -1);
            play(currentTime);
        } else if (msg == 8) {
            // Restarts the once-a-second position broadcasts without changing playback.
            handler.sendEmptyMessage(1);
        }
        super.onStart(intent, startId);
    }

    /**
     * reset() returns the player to idle so a new source can be set, and prepare() then loads path
     * synchronously. Starting and seeking to currentTime are left to PreparedListener, and the
     * position broadcasts are started here. Any failure is printed and swallowed, which leaves
     * nothing playing.
     */
    private void play(int currentTime) {
        Log.d("service", "play" + Log.getStackTraceString(new Throwable()));
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new PreparedListener(currentTime));
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pause() {
        // Pauses only a player that is playing, so isPause is true only when there is something to
        // resume.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }

    private void resume() {
        if (isPause) {
            mediaPlayer.start();
            isPause = false;
        }
    }

    /**
     * Changes neither current nor path: it broadcasts the index and replays the source that the
     * start intent supplied.
     */
    private void previous() {
        Intent sendIntent = new Intent("com.wwj.action.UPDATE_ACTION");
        sendIntent.putExtra("current", current);
        sendBroadcast(sendIntent);
        play(0);
    }

    /**
     * Follows the same steps as previous(), with current and path taken from the start intent.
     */
    private void next() {
        Intent sendIntent = new Intent("com.wwj.action.UPDATE_ACTION");
        sendIntent.putExtra("current", current);
        sendBroadcast(sendIntent);
        play(0);
    }

    private void stop() {
        if (mediaPlayer != null) {
            // stop() leaves MediaPlayer in the stopped state, and prepare() brings it back to
            // prepared so a later start() can play without reloading the source.
            mediaPlayer.stop();
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Setting mediaPlayer to null after release ends the handler loop and makes
            // onFftDataCapture return early.
            mediaPlayer = null;
        }
        unregisterReceiver(myReceiver);
        mVisualizer.setEnabled(false);
        mVisualizer.release();
    }

    public static int getStatus() {
        return status;
    }

    public static void changeStatus(int mStatus) {
        status = mStatus;
    }

    /**
     * Control values 1 to 4 become the play mode, and any other or missing value leaves status
     * unchanged. A SHOW_LRC broadcast also replaces current with its listPosition, or -1 if that
     * extra is missing.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int control = intent.getIntExtra("control", -1);
            switch (control) {
                case 1:
                    status = 1;
                    break;
                case 2:
                    status = 2;
                    break;
                case 3:
                    status = 3;
                    break;
                case 4:
                    status = 4;
                    break;
            }
            if (intent.getAction().equals("com.wwj.action.SHOW_LRC")) {
                current = intent.getIntExtra("listPosition", -1);
            }
        }
    }

   /**
    * Message 1 broadcasts the player position in ms and re-posts itself one second later. The loop
    * ends once mediaPlayer is null. play() and MSG 8 each post a message 1.
    */
   private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mediaPlayer != null) {
                    currentTime = mediaPlayer.getCurrentPosition();  //获得当前播放时间
                    Intent intent = new Intent();
                    intent.setAction("com.wwj.action.MUSIC_CURRENT");
                    intent.putExtra("currentTime", currentTime);
                    sendBroadcast(intent);
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {

    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // Frames that arrive while the player is paused, stopped or released leave the lights
        // unchanged.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return;
        } else {
            // Energy is the sum of the squared signed FFT bytes, averaged over size and converted
            // to decibels. For example, a sum of 102400 with size 1024 gives 20*log10(100) = 40
            // dB.
            int sum = 0;
            for (int i = 0; i < fft.length; i++) {
                sum = sum + fft[i] * fft[i];
            }
            double db = 20 * Math.log10((double) sum / size);
            // A change of more than 0.5 dB counts as a beat, e.g. 40 to 41 dB: the current palette
            // colour is sent at full strength and the index moves on. A change from 40 to 40.3 dB
            // is a fade step instead.
            if (Math.abs(oldDB - db) > 0.5) {
                du = 100;
                // Colours go to the lights only while RealTimePresenter.state is true, but the
                // palette position and the fade still advance when it is false.
                if (RealTimePresenter.state) {
                    IotApplication.getInstance().setColor(0xffff, color[postionColor], null);
                }
                postionColor++;
                if (postionColor >= color.length) {
                    postionColor = 0;
                }
            } else {
                du = du - 5;
                util.setStartColor(color[postionColor]);
                int colorValue = util.getColor(du);
                if (RealTimePresenter.state) {
                    IotApplication.getInstance().setColor(0xffff, colorValue, null);
                }
                // Once the fade runs out, the next colour is chosen and the fade starts over.
                if (du <= 0) {
                    du = 100;
                    postionColor = postionColor + 1;
                    if (postionColor >= color.length) {
                        postionColor = 0;
                    }
                }
            }
            // Stored after every frame, so each comparison is made with the frame directly before
            // it.
            oldDB = db;
        }
    }

    /**
     * Carries the start position requested by one play() call.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        private int currentTime;

        public PreparedListener(int currentTime) {
            this.currentTime = currentTime;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts playback before seeking, and a currentTime of 0 or less plays from the start.
            // The duration in ms is stored and broadcast once per prepared track.
            mediaPlayer.start();    //开始播放
            if (currentTime > 0) {  //如果音乐不是从头播放
                mediaPlayer.seekTo(currentTime);
            }
            Intent intent = new Intent();
            intent.setAction("com.wwj.action.MUSIC_DURATION");
            duration = mediaPlayer.getDuration();
            intent.putExtra("duration", duration);  //通过Intent传递歌曲的总长度
            sendBroadcast(intent);
        }
    }
}
