// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry here serves.
// No audio is produced: each text "spoken" is recorded (getSpokenTexts, for tests) and the
// listener gets speak begin, buffer and speak progress by character, and completed, on the main
// looper. A new startSpeaking stops the one still running, as the SDK does.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {

    private static final List<String> SPOKEN = Collections.synchronizedList(new ArrayList<String>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private int session;

    private SpeechSynthesizer() {
    }

    /** Test hook: every text given to startSpeaking, oldest first. */
    public static List<String> getSpokenTexts() {
        synchronized (SPOKEN) {
            return new ArrayList<>(SPOKEN);
        }
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        final int id = ++session;
        if (TextUtils.isEmpty(text)) {
            return 20009;
        }
        SPOKEN.add(text);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (id != session || listener == null) {
                    return;
                }
                int n = text.length();
                listener.onBufferProgress(100, 0, n, null);
                listener.onSpeakBegin();
                for (int i = 1; i <= n; i++) {
                    listener.onSpeakProgress(i * 100 / n, i - 1, i);
                }
                session++;
                listener.onCompleted(null);
            }
        });
        return 0;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    public void stopSpeaking() {
        session++;
    }
}
