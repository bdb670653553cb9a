// Stand-in for the iFlytek cloud speech recognizer (stubs/; the cloud service can't be had here).
// It hears no words: a session's final result is the number of audio bytes written to it, or the
// "no speech" error when none were.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {
	public static final int ERROR_NO_SPEECH = 10118;

	private RecognizerListener listener;
	private int audioBytes;

	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		initListener.onInit(ErrorCode.SUCCESS);
		return new SpeechRecognizer();
	}

	/**
	 * Key and value are dropped and true comes back, so no setting reaches this stub, unlike
	 * iFlytek's recognizer, which applies them to its session.
	 */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener recognizerListener) {
		listener = recognizerListener;
		audioBytes = 0;
		return ErrorCode.SUCCESS;
	}

	public int writeAudio(byte[] data, int offset, int length) {
		audioBytes += length;
		return ErrorCode.SUCCESS;
	}

	public void stopListening() {
		RecognizerListener session = listener;
		listener = null;
		if (session == null) {
			return;
		}
		if (audioBytes == 0) {
			session.onError(new SpeechError(ERROR_NO_SPEECH, "no speech"));
		} else {
			session.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"" + audioBytes + "\"}]}]}"), true);
		}
	}

	public void cancel() {
		listener = null;
	}

	public boolean isListening() {
		return listener != null;
	}

	public boolean destroy() {
		cancel();
		return true;
	}
}
