// Stand-in for the iFlytek cloud speech recognizer (stubs/; the cloud service can't be had here): its dialog has no microphone
// session here, so showing it only logs.
package com.iflytek.cloud.ui;

import android.content.Context;
import android.util.Log;

import com.iflytek.cloud.InitListener;

public class RecognizerDialog {
	public RecognizerDialog(Context context, InitListener initListener) {
	}

	/**
	 * The listener is dropped, so nothing ever reaches it, unlike iFlytek's dialog.
	 */
	public void setListener(RecognizerDialogListener recognizerDialogListener) {
	}

	public void show() {
		Log.i("RecognizerDialog", "show");
	}
}
