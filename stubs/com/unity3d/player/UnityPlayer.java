// Stand-in for the Unity engine's player (stubs/, not the engine): it logs what the game's scripts
// would receive, and has no engine to stop.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public UnityPlayer(Activity activity) {
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", "UnitySendMessage " + gameObject + " " + method + " " + message);
	}

	public void quit() {
	}
}
