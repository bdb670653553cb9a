// Stand-in for the publisher's platform SDK (sign-in and billing service, stubs/): the callback
// types and the exit dialog's button texts that the activities use.
package com.beldelin.platform.android;

public class Beldelin {
	public static final String NOTICE_LANAGE_2 = "OK";
	public static final String NOTICE_LANAGE_3 = "Cancel";

	public interface LoginListener {
		void onComplete(int retCode, String retMsg, BeldelinEntity data);
	}

	public interface LogoutListener {
		void onLogout(Object obj);
	}

	public interface initCallback {
		void onComplete(int retCode, Object retMsg);
	}

	public interface PurchaseDialogListener {
		void onComplete(int retCode, String retMsg);
	}

	public interface ExitCallback {
		void onComplete();

		void onNodialog();
	}
}
