/*
 * Reads microphone audio on a background thread and turns each block of samples into a
 * decibel-style loudness value. It then drives the light group's colour from that value through a
 * Handler. initAudio must run before startgetaudio, because the runnable uses the recorder and
 * buffer size it sets. setIsRun(true) must also come first; otherwise the loop is skipped and the
 * recorder is stopped and released at once. Messages 0, 1 and 2 pass from the recording thread to
 * the handler, which sends the group a random colour, a random brightness of the last colour, or
 * black.
 */
package com.cyvelin.smartlife.presenter;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.gartalin.mesh.IotApplication;
import com.cyvelin.smartlife.model.manager.LightManager;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.view.BasePresenter;

import java.util.Random;

public class MicPresenter extends BasePresenter {
    private Thread micThread;
    /**
     * Volatile so that a change made through setIsRun on another thread is seen by the recording
     * loop, which checks it on every pass.
     */
    private volatile boolean isRun;
    private AudioRecord ar;
    private int bs;

    private static int SAMPLE_RATE_IN_HZ = 8000;

    /**
     * Sensitivity margin in the same units as volume: with the default 8, the loop only reacts
     * once volume reaches 42 + 8 = 50.
     */
    private int currentlevel = 8;
    /**
     * Volume of the previous block; it is compared with the new one to choose between a colour
     * change and a brightness change.
     */
    private double oldvolume = 0;
    /**
     * Last colour sent; randomColor overwrites it, and the brightness message reuses it.
     */
    private int startcolor = 0xffcce7e0;

    public void setIsRun(boolean isRun) {
        this.isRun = isRun;
    }

    public void setCurrentlevel(int currentlevel) {
        this.currentlevel = currentlevel;
    }

    public void initAudio() {
        // This minimum buffer size is used for the recorder and also as the length of the
        // runnable's short array, so each read asks for up to bs samples.
        bs = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
        ar = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, bs);
    }

    public int randomColor() {
        Random random = new Random();
        // OR-ing with 0xff000000 forces full alpha, while nextInt picks only the RGB part.
        startcolor =  0xff000000 | random.nextInt(0xffffff);
        return startcolor;
    }

    public void startgetaudio() {
        micThread = new Thread(runnable);
        micThread.start();
    }

    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Recording starts on this worker thread, so ar must already have been built by
            // initAudio.
            ar.startRecording();
            short[] buffer = new short[bs];

            while (isRun && ar != null) {
                // Only the bufferReadResult samples just read are squared and count as the
                // divisor.
                int bufferReadResult = ar.read(buffer, 0, bs);
                // A zero or negative read (no data or an error code) is skipped, so the division
                // and logarithm below never see a zero count.
                if (bufferReadResult <= 0) {
                    continue;
                }
                long v = 0;
                // 将 buffer 内容取出，进行平方和运算
                for (int i = 0; i < bufferReadResult; i++) {
                    // A 16-bit sample squared is at most 32768 * 32768 = 1073741824, which fits in
                    // an int; the long accumulator holds the sum of many such squares.
                    v += buffer[i] * buffer[i];
                }
                // 平方和除以数据总长度，得到音量大小。
                double mean = v / (double) bufferReadResult;
                // Ten times log10 of the mean square: for example, a mean of 100000 gives 50. An
                // all-zero block gives a mean of 0 and a volume of negative infinity, which falls
                // into the black branch.
                double volume = 10 * Math.log10(mean);
                Message message = new Message();

                // Below 42, black is always sent. At or above 42, a message is sent only when the
                // excess over 42 reaches currentlevel; otherwise nothing is sent for that block.
                if (volume >= 42) {
                    if ((volume - 42) >= currentlevel) {
                        // A jump of at least one unit from the previous block picks a new random
                        // colour (message 0); a steadier level only changes brightness (message
                        // 1).
                        if (Math.abs(volume - oldvolume) >= 1.0) {
                            message.what = 0;
                            mhandler.sendMessage(message);
                        } else {
                            message.what = 1;
                            mhandler.sendMessage(message);
                        }
                    }
                } else {

                    message.what = 2;
                    mhandler.sendMessage(message);

                }
                // Updated on every block, including blocks that sent no message.
                oldvolume = volume;
            }
            // 录音结束。
            if (ar != null) {
                // Stopping happens here, on the recording thread, once isRun turns false. ar is
                // then nulled, so initAudio must build a new recorder before another start.
                ar.stop();
                ar.release();
                ar = null;
            }
        }
    };

    /**
     * A Handler built without a Looper binds to the thread that creates the presenter, so setColor
     * and randomColor's update of startcolor run there rather than on the recording thread.
     */
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LogUtil.d("spl", "变化颜色");
                    IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), randomColor(), null);
                    break;
                case 1:
                    LogUtil.d("spl", "变化亮度");
                    // Brightness is a random value from 0 to 99, passed to getColor together with
                    // the current startcolor.
                    IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), LightManager.getLightManager().getColor(startcolor, (int) (Math.random() * 100)), null);
                    break;
                case 2:
                    LogUtil.d("spl", "设成黑色");
                    IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), 0xff000000, null);
                    break;
            }
        }
    };
}
