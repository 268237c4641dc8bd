/*
 * Full-screen player for a recorded camera file, built on the P2P library's BasePlayBackActivity.
 * onCreate reads the camera id, password, file name and position from the "playData" bundle,
 * starts the playback connection and subscribes to EventBus. Connection and progress events then
 * arrive in onEventMainThread, which moves the status text forward and updates the seek bar.
 * Seeking and tap-to-pause go straight to the playback library, and onDestroy tears all of this
 * down.
 */
package com.cyvelin.smartlife.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.means.ActivityCollector;
import com.p2p.core.BasePlayBackActivity;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayBackActivity extends BasePlayBackActivity
{
    private ImageView pre_back;
    private TextView pre_text;
    private int total_length,cur_length;
    private TextView play_current_Pos,play_total;
    private SeekBar play_bar;
    private ImageView play_back_pause;
    private LinearLayout play_back;
    private String filename;
    private int file_position;
    /**
     * Tracks whether the user paused playback by tapping. The play_back click handler changes it
     * together with the pause icon.
     */
    private boolean ispause=false;
    private String camera_id,camera_pass;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_playback);
        initP2pView();
        ActivityCollector.getActivityCollector().addActivity(this);

        Bundle mBundle = new Bundle();
        mBundle = getIntent().getBundleExtra("playData");
        camera_id = mBundle.getString("Camera_id");
        camera_pass = mBundle.getString("Camera_pass");
        filename = mBundle.getString("filename");
        // The file name from the bundle gets a directory prefix, so "rec1" becomes "disc1/rec1".
        // The same prefixed name is later sent with seek requests.
        filename = "disc1/"+filename;
        file_position = mBundle.getInt("position");
        // The incoming position is decremented before use, so a position of 3 reaches
        // playbackConnect as 2.
        file_position--;
        P2PHandler.getInstance().playbackConnect(camera_id, camera_pass, filename, file_position, 0, 0, 896, 896, 0);
        // Subscribes so onEventMainThread receives the connection and progress events. It stays
        // registered until onDestroy.
        EventBus.getDefault().register(this);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event){
        String msg;
        msg = event.getAction();

        if (msg.equals("com.yoosee.P2P_ACCEPT")) {
            if (pre_text != null) {
                pre_text.setText(R.string.connect_success);

                P2PHandler.getInstance().openAudioAndStartPlaying(2);
            }
        }
        else if (msg.equals("com.yoosee.P2P_READY")) {
            if (pre_text != null) {
                pre_text.setText(R.string.playing_back);
                pView.sendStartBrod();
                pre_back.setVisibility(View.GONE);
                pre_text.setText("");
            }
        }
        else if (msg.equals("com.yoosee.P2P_REJECT")) {
            if (pre_text != null) {
                pre_text.setText(R.string.play_fail);
            }
        }
        else if (msg.equals("play_back")) {
            // Missing values default to -1. For length 120 and currentPos 30, the bar gets max 120
            // and progress 30, and the labels read "30s" and "120s".
            total_length = (int)event.get("length",-1);
            cur_length = (int)event.get("currentPos",-1);
            play_bar.setMax(total_length);
            play_bar.setProgress(cur_length);
            play_current_Pos.setText(cur_length + "s");
            play_total.setText(total_length + "s");
        }

    }

    private void initP2pView() {
        pView = (P2PView) findViewById(R.id.play_back_view);
        // pView is assigned from the layout first, because fullScreen is called on it right after
        // setup.
        initP2PView(7,1);
        pView.fullScreen();

        pre_text = (TextView) findViewById(R.id.pre_view);
        pre_back = (ImageView) findViewById(R.id.Wrapper);
        play_back_pause = (ImageView) findViewById(R.id.play_back_pause);
        play_current_Pos = (TextView) findViewById(R.id.currentPos);
        play_total = (TextView) findViewById(R.id.play_total);
        play_bar = (SeekBar) findViewById(R.id.play_progress);
        play_back = (LinearLayout) findViewById(R.id.play_back);
        pre_text.setText("正在连接回放视屏...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (play_bar != null)
                {
                    play_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (fromUser)
                            {
                                play_bar.setProgress(progress);
                                // Only drags by the user send a seek request, carrying the chosen
                                // progress and the prefixed file name as bytes. Progress set by
                                // onEventMainThread has fromUser false and is not sent back.
                                MediaPlayer.iRecFilePlayingControl(4, progress, filename.getBytes());
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Starting a drag clears the paused state and hides the pause icon.
                            ispause = false;
                            play_back_pause.setVisibility(View.GONE);
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                }
            }
        }).start();


        play_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap switches between paused and playing, keeping ispause, the pause icon
                // and the library call in step.
                if (ispause)
                {
                    ispause = false;
                    play_back_pause.setVisibility(View.GONE);
                    startPlayBack();
                }
                else
                {
                    ispause = true;
                    play_back_pause.setVisibility(View.VISIBLE);
                    pausePlayBack();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        P2PHandler.getInstance().reject();
        MediaPlayer.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public int getActivityInfo_2() {
        return 0;
    }

    @Override
    protected void onVideoPTS(long l)
    {
        
    }

    @Override
    protected void onP2PViewSingleTap()
    {
    }

    @Override
    protected void onExit()
    {
    }

    @Override
    protected void onGoBack()
    {
    }

    @Override
    protected void onCaptureScreenResult(boolean b, int i)
    {
    }

    @Override
    protected void onGoFront()
    {
    }
}
