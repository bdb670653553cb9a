// Stand-in for the iFlytek cloud speech recognizer (stubs/; the cloud service can't be had here).
package com.iflytek.cloud;

public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
