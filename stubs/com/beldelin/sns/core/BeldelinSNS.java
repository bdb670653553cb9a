// Stand-in for the publisher's social SDK (stubs/): initSDK marks it inited and answers success; requestCommand
// logs the request's content and answers success.
package com.beldelin.sns.core;

import android.app.Activity;
import android.util.Log;

import com.beldelin.sns.net_engine.my_network_engine.IRespondBeanAsyncResponseListener;

public class BeldelinSNS {
	public static final BeldelinSNS getInstance = new BeldelinSNS();

	private boolean inited;

	public boolean hasInited() {
		return inited;
	}

	public void initSDK(Activity activity, IRespondBeanAsyncResponseListener<String> listener) {
		Log.i("BeldelinSNS", "initSDK");
		inited = true;
		listener.onSuccess("init ok");
	}

	public <T> void requestCommand(Object requestBean, IRespondBeanAsyncResponseListener<T> listener) {
		Log.i("BeldelinSNS", "requestCommand " + requestBean);
		listener.onSuccess(null);
	}
}
