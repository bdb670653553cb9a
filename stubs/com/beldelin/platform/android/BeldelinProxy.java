// Stand-in for the publisher's platform SDK (sign-in and billing service, stubs/). No account is
// signed in until a test's own signIn call; purchases always answer unpaid; there is no exit prompt
// of its own. Every other call is logged.
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BeldelinProxy {
	private static final String TAG = "BeldelinProxy";
	private static final BeldelinProxy instance = new BeldelinProxy();

	private BeldelinEntity account;
	private Beldelin.LogoutListener logoutListener;

	public static BeldelinProxy getInstance() {
		return instance;
	}

	/** The account the next doLogin answers with; null signs out without telling anyone. */
	public void signIn(BeldelinEntity entity) {
		account = entity;
	}

	public void init(Activity activity, Beldelin.initCallback callback) {
		Log.i(TAG, "init");
		callback.onComplete(0, "init ok");
	}

	public void setLogoutListener(Beldelin.LogoutListener listener) {
		logoutListener = listener;
	}

	public void doLogin(Activity activity, Beldelin.LoginListener listener) {
		if (account == null) {
			listener.onComplete(1, "not signed in", null);
		} else {
			listener.onComplete(0, "login ok", account);
		}
	}

	public void reLogin(Activity activity, Beldelin.LoginListener listener) {
		if (account != null && logoutListener != null) {
			logoutListener.onLogout(account);
		}
		doLogin(activity, listener);
	}

	public void submitRoleInfo(Activity activity, Bundle roleInfo) {
		Log.i(TAG, "submitRoleInfo " + roleInfo);
	}

	public void setBeldelinServerId(String serverId) {
		Log.i(TAG, "setBeldelinServerId " + serverId);
	}

	public void purchase(Activity activity, String item, int price, int count, String mark,
			Beldelin.PurchaseDialogListener listener) {
		Log.i(TAG, "purchase " + item + " " + price + " " + count + " " + mark);
		listener.onComplete(1, "not paid");
	}

	public void exit(Activity activity, Beldelin.ExitCallback callback) {
		callback.onNodialog();
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
}
