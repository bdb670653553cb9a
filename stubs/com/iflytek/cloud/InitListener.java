// Stand-in for the iFlytek cloud speech recognizer (stubs/; the cloud service can't be had here).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
