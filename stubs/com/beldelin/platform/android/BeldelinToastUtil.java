// Stand-in for the publisher's platform SDK (stubs/): shows the SDK's messages.
package com.beldelin.platform.android;

import android.content.Context;
import android.widget.Toast;

public class BeldelinToastUtil {
	public static void showMessage(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
