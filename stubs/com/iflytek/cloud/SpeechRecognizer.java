// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry here serves.
// No audio is recorded: the recognizer "hears" the text set with setHeardText, and hands it to its
// listener when listening ends (stopListening, or the end-of-speech silence "vad_eos" after
// startListening). With result_type "plain" the text comes as is, otherwise as iFlytek's JSON
// ({"sn":1,"ls":false,"ws":[{"cw":[{"w":"..."}]}]}); a last result holding "。" closes the utterance.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    /** iFlytek's "no speech heard" error. */
    public static final int ERROR_NO_MATCH = 10118;

    private static volatile String heardText;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private final Runnable vadEnd = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private SpeechRecognizer() {
    }

    /** Test hook: what the simulated user says into the microphone (null or "" for silence). */
    public static void setHeardText(String text) {
        heardText = text;
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value == null ? null : value.trim());
        return true;
    }

    public int startListening(final RecognizerListener l) {
        cancel();
        listener = l;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == l) {
                    l.onBeginOfSpeech();
                    l.onVolumeChanged(TextUtils.isEmpty(heardText) ? 0 : 15, new byte[0]);
                }
            }
        });
        long eos = 1800;
        try {
            eos = Long.parseLong(params.get("vad_eos"));
        } catch (NumberFormatException e) {
            // default silence timeout
        }
        handler.postDelayed(vadEnd, eos);
        return 0;
    }

    public void stopListening() {
        if (listener != null) {
            handler.removeCallbacks(vadEnd);
            handler.post(vadEnd);
        }
    }

    public void cancel() {
        handler.removeCallbacks(vadEnd);
        listener = null;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private void finish() {
        RecognizerListener l = listener;
        listener = null;
        if (l == null) {
            return;
        }
        l.onEndOfSpeech();
        String text = heardText;
        if (TextUtils.isEmpty(text)) {
            l.onError(new SpeechError(ERROR_NO_MATCH, "您好像没有说话哦"));
            return;
        }
        l.onResult(new RecognizerResult(format(text, 1, false)), false);
        l.onResult(new RecognizerResult(format("。", 2, true)), true);
    }

    private String format(String text, int sn, boolean last) {
        if ("plain".equals(params.get("result_type"))) {
            return text;
        }
        try {
            JSONArray ws = new JSONArray();
            for (String word : text.split(" ")) {
                ws.put(new JSONObject().put("bg", 0)
                        .put("cw", new JSONArray().put(new JSONObject().put("sc", 0).put("w", word))));
            }
            return new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0)
                    .put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
