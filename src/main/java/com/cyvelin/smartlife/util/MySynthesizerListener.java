/*
 * Implements the iFlytek SynthesizerListener for a Chatter, stored at construction. Each callback
 * body does nothing, so begin, pause, resume, buffering, progress, completion and custom events
 * have no effect.
 */
package com.cyvelin.smartlife.util;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

public class MySynthesizerListener implements SynthesizerListener {

	private Chatter chatter;

	public MySynthesizerListener(Chatter chatter){
		this.chatter = chatter;
	}

	@Override
	public void onSpeakBegin() {

	}

	@Override
	public void onSpeakPaused() {

	}

	@Override
	public void onBufferProgress(int progress, int beginPos, int endPos, String info) {

	}

	@Override
	public void onSpeakProgress(int progress, int beginPos, int endPos) {

	}

	@Override
	public void onSpeakResumed() {

	}

	@Override
	public void onCompleted(SpeechError error) {

	}

	@Override
	public void onEvent(int type, int i1, int i2, Bundle bundle) {

	}
}
