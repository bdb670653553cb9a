// Stand-in for the iFlytek cloud speech recognizer (stubs/; the cloud service can't be had here): holds the app's parameters.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {
	/**
	 * Params are only logged here, unlike iFlytek's, which sets up the SDK with them.
	 */
	public static SpeechUtility createUtility(Context context, String params) {
		Log.i("SpeechUtility", "createUtility " + params);
		return new SpeechUtility();
	}
}
