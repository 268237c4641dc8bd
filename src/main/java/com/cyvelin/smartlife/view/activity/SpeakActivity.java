/*
 * Hosts a voice chat screen: a long press on the speak button starts speech recognition through
 * SpeakPresenter. Sliding onto the cancel zone and releasing aborts it, and releasing elsewhere
 * stops listening so that what was said can be recognised. The presenter drives the view back
 * through the ISpeakView callbacks: it binds the chat list, toggles the sine-wave animation and
 * enables or disables the button. Three flags coordinate the handlers: isSpeaking marks an active
 * long press, isCancelSpeaking records whether release should cancel, and isCanexit decides
 * whether back closes the screen or only aborts recognition and playback.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ChatAdapter;
import com.cyvelin.smartlife.presenter.SpeakPresenter;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.ISpeakView;
import com.cyvelin.smartlife.widget.SineWave;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.HashMap;
import java.util.List;

public class SpeakActivity extends BaseActivity implements ISpeakView, View.OnClickListener {

    private TitleLayout layout;
    private ListView lvChatting;
    private TextView tvHint;
    private Button btnSpeak;
    private SineWave sine_wave;
    private LinearLayout speak_ll;

    /**
     * True while the normal speak panel is shown. isOntouchLong(false) clears it while the sine
     * wave animates, so that back then aborts speech instead of finishing the activity.
     */
    private boolean isCanexit = true;
    /**
     * Set by the long-press listener and cleared on ACTION_UP, so only touches that began with a
     * long press reach the cancel-zone logic below.
     */
    private boolean isSpeaking;
    /**
     * When true at ACTION_UP, the recording is cancelled instead of stopped. removeCancelZone sets
     * it and cancelZoneOn clears it as the finger moves.
     */
    private boolean isCancelSpeaking;

    private LinearLayout cancelZoneIn;
    private LinearLayout cancelZoneOut;

    private ChatAdapter chatAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speak);
        // The presenter is created first because every later step goes through getPresenter().
        // initChatList runs after initUI because it ends in bindList, which needs lvChatting
        // already looked up.
        setPresenter(new SpeakPresenter(this, this));
        getPresenter().initSpeech();
        initUI();
        getPresenter().initChatList();
        getPresenter().initWelcome();
    }

    private void initUI() {

        layout = findViewById(R.id.title);
        layout.setTitle(getResources().getString(R.string.tv_speak));

        lvChatting = findViewById(R.id.lvChatting);
        tvHint = findViewById(R.id.tvHint);
        btnSpeak = findViewById(R.id.btnSpeak);
        sine_wave = findViewById(R.id.sine_wave);
        speak_ll = findViewById(R.id.speak_ll);

        // A long press begins recording. Returning false leaves the event unconsumed, so the touch
        // listener keeps receiving the gesture and its ACTION_UP sees isSpeaking as true.
        btnSpeak.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isSpeaking = true;
                isCancelSpeaking = false;
                getPresenter().startSpeaking();
                tvHint.setText("请稍后...");
                // The presenter's listener flag is raised here. At release, the touch handler
                // reads it to choose between stopping, so what was said gets recognised, and
                // cancelling.
                getPresenter().myRecognizerListener.isSpeaking = true;
                return false;
            }
        });
        btnSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isSpeaking) {
                    switch (motionEvent.getAction()) {
                        // On release after a long press, recording is cancelled if the finger is
                        // over the cancel zone. Otherwise it is stopped and recognition runs with
                        // the button disabled, or, if the listener flag has dropped, it is
                        // cancelled and the button is re-enabled. Either way the zones are hidden
                        // and the gesture ends.
                        case MotionEvent.ACTION_UP:
                            if (isCancelSpeaking) {
                                getPresenter().cancelSpeaking();
                                tvHint.setText(getString(R.string.btn_speak_ready));
                                setSpeakEnable(true);
                            } else {
                                if (getPresenter().myRecognizerListener.isSpeaking) {
                                    getPresenter().stopSpeaking();
                                    tvHint.setText("正在识别...");
                                    setSpeakEnable(false);
                                } else {
                                    getPresenter().cancelSpeaking();
                                    tvHint.setText(getString(R.string.btn_speak_ready));
                                    setSpeakEnable(true);
                                }
                            }
                            // cancelZoneOff also sets isCancelSpeaking to true, but the next long
                            // press resets it to false before it is read again.
                            cancelZoneOff();
                            isSpeaking = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            //取消语音识别
                            int correctX = (int) motionEvent.getX();
                            int correctY = (int) motionEvent.getY();
                            // Touch coordinates are relative to the button, so they are shifted
                            // into the frame used for the cancel-zone test.
                            int[] locations = getCorrectLocation(btnSpeak, correctX, correctY);
                            // The two checks act only on a change. Entering the zone makes
                            // cancelZoneIn visible and arms cancelling; leaving it shows
                            // cancelZoneOut and disarms cancelling. Repeated move events inside
                            // the same state do nothing.
                            if (isInImageZone(cancelZoneIn, locations[0], locations[1])) {
                                if (cancelZoneIn.getVisibility() == View.INVISIBLE) {
                                    removeCancelZone();
                                }
                            }
                            if (!isInImageZone(cancelZoneIn, locations[0], locations[1])) {
                                if (cancelZoneIn.getVisibility() == View.VISIBLE) {
                                    cancelZoneOn();
                                }
                            }
                            break;
                    }
                } else {
                    // A tap without a long press also starts recognition and switches straight to
                    // the sine-wave animation with the button disabled.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        getPresenter().startSpeaking();
                        isOntouchLong(false);
                        isSpeaking = false;
                    }
                }
                return false;
            }
        });

        cancelZoneIn = findViewById(R.id.cancelZoneIn);
        cancelZoneOut = findViewById(R.id.cancelZoneOut);
    }

    @Override
    public SpeakPresenter getPresenter() {
        return (SpeakPresenter) super.getPresenter();
    }

    public static void startIntent(Context context) {
        Intent i = new Intent(context, SpeakActivity.class);
        context.startActivity(i);
    }

    @Override
    public void isOntouchLong(boolean tr) {
        //特效开关
        if (tr == false) {
            // Passing false shows the sine wave, disables the button and makes back abort instead
            // of exit. Passing true restores the speak panel, stops the animation, re-enables the
            // button and lets back finish the activity.
            isCanexit = false;
            speak_ll.setVisibility(View.GONE);
            sine_wave.setVisibility(View.VISIBLE);
            sine_wave.startAni();
            btnSpeak.setEnabled(false);
            LogUtil.d("isOntouchLong", "isOntouchLong: sine_wave_VISIBLE");
        } else {
            isCanexit = true;
            speak_ll.setVisibility(View.VISIBLE);
            sine_wave.setVisibility(View.GONE);
            sine_wave.stopAni();
            btnSpeak.setEnabled(true);
            LogUtil.d("isOntouchLong", "isOntouchLong: sine_wave_GONE");
        }
    }

    @Override
    public void bindList(List<HashMap<String, Object>> list) {
        // A new adapter is built over the presenter's list, so notifyList refreshes rows only
        // while the presenter keeps changing that same list object.
        chatAdapter = new ChatAdapter(this, list);
        lvChatting.setAdapter(chatAdapter);
    }

    @Override
    public void notifyList() {
        // Before bindList has run there is no adapter, so the refresh is skipped.
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // Uses the same handling as the back key in onKeyDown.
                if (isCanexit) {
                    finish();
                } else {
                    getPresenter().speechRecognizer.cancel();
                    getPresenter().speechSynthesizer.stopSpeaking();
                    isOntouchLong(true);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While recognition or playback is in progress, back cancels the recognizer, stops the
            // synthesizer and restores the speak panel instead of closing the screen.
            if (isCanexit) {
                finish();
            } else {
                getPresenter().speechRecognizer.cancel();
                getPresenter().speechSynthesizer.stopSpeaking();
                isOntouchLong(true);
            }
            // The back key is always handled here, so super.onKeyDown is never reached for it.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isSpeakEnable() {
        return btnSpeak.isEnabled();
    }

    @Override
    public void setSpeakEnable(boolean b) {
        btnSpeak.setEnabled(b);
    }

    @Override
    public void cancelZoneOn() {
        // The finger is outside the cancel area, so the outer zone is shown and release will stop
        // recording normally.
        cancelZoneOut.setVisibility(View.VISIBLE);
        cancelZoneIn.setVisibility(View.INVISIBLE);
        isCancelSpeaking = false;
    }

    @Override
    public void cancelZoneOff() {
        // Hides both zones when the gesture ends.
        cancelZoneOut.setVisibility(View.INVISIBLE);
        cancelZoneIn.setVisibility(View.INVISIBLE);
        isCancelSpeaking = true;
    }

    @Override
    public void removeCancelZone() {
        // The finger is inside the cancel area, so the inner zone is highlighted and cancelling is
        // armed.
        cancelZoneOut.setVisibility(View.INVISIBLE);
        cancelZoneIn.setVisibility(View.VISIBLE);
        isCancelSpeaking = true;
    }

    @Override
    public void setSpeakHint(String hint) {
        tvHint.setText(hint);
    }

    /**
     * 判断当前触摸坐标是否位于控件内的方法
     *
     * @param v       判断位置的控件
     * @param eventXs 当前表面的控件中的x坐标
     * @param eventYs 当前表面的控件中的y坐标
     * @return 得到用于判断是否位于控件内的真实位置 locations[0]为X坐标 locations[1] 为Y坐标
     */
    private int[] getCorrectLocation(View v, int eventXs, int eventYs) {
        // The button's screen origin is added to the touch offset, and the visible frame's top
        // (the status bar height) is subtracted. Example: a button at screen (100, 1500), a touch
        // at (40, 30) and a frame top of 60 give (140, 1470).
        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        //获取当前控件左上角在全屏中距离左上角的位置
        int eventX = locations[0] + eventXs;
        //使用getY坐标时必须去掉状态栏高度的坐标
        int eventY = locations[1] + eventYs - statusBarHeight;
        int[] correctLocations = {eventX, eventY};
        return correctLocations;
    }

    /**
     * 判断当前触摸位置是否位于图标中
     *
     * @param v 判断位置在哪个图标内
     * @param x 在当前屏幕内抬起的x坐标
     * @param y 在当前屏幕内抬起的y坐标
     * @return 位于图标内则真否则为false
     */
    private boolean isInImageZone(View v, int x, int y) {
        Rect bounds = new Rect();
        // getHitRect gives the view's bounds in its parent's coordinates. Rect.contains includes
        // the left and top edges but excludes the right and bottom edges.
        v.getHitRect(bounds);
        if (bounds.contains(x, y)) {
            return true;
        }
        return false;
    }

    @Override
    public void setSelection(int index) {
        lvChatting.setSelection(index);
    }


    @Override
    public void onDestroy() {
        // The presenter's speech engines are released before the base class tears down the
        // activity.
        getPresenter().speechSynthesizer.destroy();
        getPresenter().speechRecognizer.destroy();
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
