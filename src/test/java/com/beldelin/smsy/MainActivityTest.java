/*
 * Robolectric tests that drive MainActivity through the calls a Unity game makes. Results are
 * checked through the platform SDK's log, the Unity log, toasts, dialogs, started intents and
 * files. BeldelinProxy keeps one account for the whole run, so every test signs it out before
 * building a fresh activity. logs(tag) is shared with MainActivityEnMyTest.
 */
package com.beldelin.smsy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		// BeldelinProxy is a single shared object, so an account signed in by an earlier test is
		// cleared here.
		BeldelinProxy.getInstance().signIn(null);
		// setup runs the activity through create, start, resume and visible, so each test begins
		// with a started activity.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Messages come back in the order they were logged, with repeats kept, which the tests use to
	 * check order and counts.
	 */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void startReportsPackageInitsSdkAndMakesVoiceFolders() {
		assertEquals("com.beldelin.smsy", activity.getPackageName());
		// Setup alone must have inited the SDK and made both folders under the external cache.
		assertTrue(activity.sdkinitFlag);
		File cache = activity.getExternalCacheDir();
		assertTrue(new File(cache, "voicedata").isDirectory());
		assertTrue(new File(cache, "logs").isDirectory());
	}

	@Test
	public void loginSendsAccountToUnityOrShowsSdkMessage() {
		activity.Login();
		// With nobody signed in, login stores no account, shows the SDK's message as a toast and
		// sends nothing to Unity.
		assertNull(activity.login_info_entity);
		assertEquals("not signed in", ShadowToast.getTextOfLatestToast());
		assertTrue(logs("Unity").isEmpty());

		BeldelinEntity account = new BeldelinEntity("sso", "Ann", "42");
		BeldelinProxy.getInstance().signIn(account);
		activity.Login();
		assertSame(account, activity.login_info_entity);
		// A signed-in account reaches Unity as LoginSuccess, with its fields joined by commas in
		// the order sso, name, id.
		assertEquals(Arrays.asList("UnitySendMessage Main GameObject LoginSuccess sso,Ann,42"), logs("Unity"));
	}

	@Test
	public void reloginSignsOutFirst() {
		BeldelinProxy.getInstance().signIn(new BeldelinEntity("sso", "Ann", "42"));
		activity.Login();
		// Relogin makes Unity see LoginOut with the name between the two successes, so the logout
		// listener must be set before the re-login.
		activity.Relogin();
		assertEquals(Arrays.asList("UnitySendMessage Main GameObject LoginSuccess sso,Ann,42",
				"UnitySendMessage Main GameObject LoginOut Ann",
				"UnitySendMessage Main GameObject LoginSuccess sso,Ann,42"), logs("Unity"));
	}

	@Test
	public void submitDataBuildsRoleBundleWithRoleNameLast() {
		// The second argument always becomes roleName. It overrides a roleName pair in the data,
		// which is why Bob must not appear in the second call.
		activity.SubmitData("roleId,12|roleLevel,3", "Kai");
		activity.SubmitData("roleName,Bob|roleId,7", "Kai");
		List<String> submitted = logs("BeldelinProxy");
		// The two newest platform messages are the two submitRoleInfo calls, oldest first.
		String first = submitted.get(submitted.size() - 2);
		assertTrue(first, first.contains("roleId=12") && first.contains("roleLevel=3") && first.contains("roleName=Kai"));
		String second = submitted.get(submitted.size() - 1);
		assertTrue(second, second.contains("roleName=Kai") && !second.contains("Bob"));
	}

	@Test
	public void serverIdPaymentAndRepeatedInitReachSdkOnce() {
		activity.SetBeldelinServerId("1001");
		activity.doPay("gems", 6, "order-1");
		activity.initSDk();
		List<String> sdk = logs("BeldelinProxy");
		// Calling initSDk again must not call the platform init a second time.
		assertEquals(1, sdk.stream().filter("init"::equals).count());
		assertTrue(sdk.contains("setBeldelinServerId 1001"));
		// The purchase message lists item, price, count and mark. So doPay must pass 6 as the
		// price and 10 as the count.
		assertTrue(sdk.contains("purchase gems 6 10 order-1"));
		// The SDK answers unpaid with code 1, and the activity logs that answer under tag zyx.
		assertTrue(logs("zyx").contains("dopay onComplete:1arg1:not paid"));
	}

	@Test
	public void quitDialogFinishesOnlyOnPositiveAndBackKeyShowsIt() {
		// The back key returns false from onKeyDown and still opens the quit dialog.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出游戏吗？", shadowOf(dialog).getTitle().toString());
		// The button texts are the platform's NOTICE_LANAGE_3 and NOTICE_LANAGE_2 constants.
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dismissal goes through the main looper, so the looper is idled before the dialog is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.Quit();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleReachesSdkAndDestroyEndsVoice() throws Exception {
		ShadowLog.clear();
		// A full pause-to-resume cycle, an activity result and then teardown. Each step must reach
		// the platform SDK once and in order.
		controller.pause().stop().restart().resume();
		activity.onActivityResult(1, 2, null);
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onResume", "onActivityResult 1 2",
				"onPause", "onStop", "onDestroy"), logs("BeldelinProxy"));
		// Destroy must also shut the voice module down, and that shutdown is recorded in the voice
		// log under the external cache.
		String log = new String(Files.readAllBytes(new File(activity.getExternalCacheDir(), "logs/xunfeivoice.log").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log.contains("xfvoice destroying."));
	}

	@Test
	public void assetsAreReadFromThePackage() {
		// hello.txt is packaged as a test asset. A missing asset gives null from both getters and
		// false from IsAssertExit.
		assertArrayEquals("Packaged asset for the tests.\n".getBytes(StandardCharsets.UTF_8), activity.getBytes("hello.txt"));
		assertEquals("Packaged asset for the tests.\n", activity.getString("hello.txt"));
		assertTrue(activity.IsAssertExit("hello.txt"));
		assertNull(activity.getBytes("missing.txt"));
		assertNull(activity.getString("missing.txt"));
		assertFalse(activity.IsAssertExit("missing.txt"));
	}

	@Test
	public void batteryIsPercentOfScaleAndTemperatureIsKept() {
		// The activity reads the last battery broadcast: level 45 of scale 50 is 45 * 100 / 50 =
		// 90 percent, and temperature 312 is returned as sent.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 45).putExtra("scale", 50).putExtra("temperature", 312));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(90, activity.GetBattery());
		assertEquals(312, activity.GetBatteryTemp());
		// A broadcast with no extras must give 0 percent.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.GetBattery());
	}

	@Test
	public void netTypeNamesWifiAndMobileSubtypes() {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives none.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals("none", activity.GetNetType());
		// Each row is network type, mobile subtype and expected name. Wi-Fi ignores the subtype,
		// and LTE has no name of its own, so it gives none just like having no network.
		Object[][] cases = {
			{ConnectivityManager.TYPE_WIFI, 0, "wifi"},
			{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_CDMA, "sTwoG"},
			{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EVDO_0, "sThreeG"},
			{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EVDO_A, "sThreeG"},
			{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EVDO_B, "sThreeG"},
			{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, "TwoG"},
			{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "TwoG"},
			{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, "lThreeG"},
			{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA, "lThreeG"},
			{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "none"},
		};
		for (Object[] c : cases) {
			shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					(Integer) c[0], (Integer) c[1], true, NetworkInfo.State.CONNECTED));
			assertEquals("subtype " + c[1], c[2], activity.GetNetType());
		}
	}

	/** Robolectric answers getProcessMemoryInfo with null: this gives the device's figures. */
	@Implements(ActivityManager.class)
	public static class ShadowMemoryActivityManager extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			// Private dirty memory is 100000 + 53600 = 153600 kB, so GetThreadMem is expected to
			// give 153600 / 1024 = 150.
			info.dalvikPrivateDirty = 100000;
			info.nativePrivateDirty = 53600;
			return new Debug.MemoryInfo[] {info};
		}
	}

	@Test
	@Config(shadows = ShadowMemoryActivityManager.class)
	public void memoryFigures() {
		// The heap size property 512m is expected back from GetMaxMem as 512.
		ShadowSystemProperties.override("dalvik.vm.heapsize", "512m");
		assertEquals(512, activity.GetMaxMem());
		assertEquals(150.0f, activity.GetThreadMem(), 0.001f);
		// GetSystemMem is only called, to show that it runs without throwing.
		activity.GetSystemMem();
	}

	@Test
	public void copyToClipboardFromAnyThreadKeepsItsLooper() throws Exception {
		// The call is made from a thread with no looper, as a game thread would be; join waits for
		// it before the clipboard is read.
		Thread unity = new Thread(() -> activity.copyToClipboard("invite code 7"));
		unity.start();
		unity.join();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite code 7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// From the main thread the clip must be set at once.
		activity.copyToClipboard("from main");
		assertEquals("from main", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		HandlerThread worker = new HandlerThread("worker");
		worker.start();
		Handler handler = new Handler(worker.getLooper());
		CountDownLatch later = new CountDownLatch(1);
		// On a thread that already has a looper, the call must leave it running. The latch is
		// counted down by the next posted task, which only runs if the looper still works.
		handler.post(() -> activity.copyToClipboard("from worker"));
		handler.post(later::countDown);
		assertTrue(later.await(5, TimeUnit.SECONDS));
		worker.quit();
	}

	@Test
	public void downLoadAndInstallStartsPackageInstaller() {
		// The path must become a file URI viewed as an APK and started in a new task.
		activity.DownLoadAndInstall("/sdcard/game.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("file:///sdcard/game.apk"), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
