/*
 * Robolectric tests for MainActivityEnMy that check which SDK calls it makes by reading back the
 * SDK classes' log lines. They cover the start-up order, the level events, the role data, the
 * English quit prompt and the forwarding of lifecycle steps. calls() keeps only the first word of
 * each SDK message, while MainActivityTest.logs keeps whole messages for one tag. Tests that
 * compare exact lists clear ShadowLog first, so that only their own calls are counted.
 */
package com.beldelin.smsy;

import static com.beldelin.smsy.MainActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.beldelin.sns.core.BeldelinSNS;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityEnMyTest {
	/**
	 * JUnit makes a new test instance per test, so each test builds its own activity from this
	 * controller.
	 */
	private final ActivityController<MainActivityEnMy> controller = Robolectric.buildActivity(MainActivityEnMy.class);

	private static List<String> calls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Only the four SDK tags count, and only the first word of each message, so arguments
			// are left out of the comparison; for example, "sendTracking com.beldelin.smsy"
			// becomes "sendTracking".
			if (Arrays.asList("AppsFlyerLib", "AdWordsConversion", "BeldelinProxy", "BeldelinSNS").contains(item.tag)) {
				calls.add(item.msg.split(" ")[0]);
			}
		}
		return calls;
	}

	@Test
	public void startTracksThenInitsPlatformThenSocialOnce() throws Exception {
		// The social SDK is one object for the whole test run: start this test from an uninited one.
		Field inited = BeldelinSNS.class.getDeclaredField("inited");
		inited.setAccessible(true);
		// getInstance is a static field here, not a method. The flag is reset by reflection so
		// this test sees a first init even if another test in the same run already did one.
		inited.setBoolean(BeldelinSNS.getInstance, false);
		MainActivityEnMy activity = controller.create().get();
		activity.initSDk();
		// create followed by the explicit initSDk must log exactly these five calls in this order:
		// tracking first, then the platform init, then the social init.
		assertEquals(Arrays.asList("setAppsFlyerKey", "sendTracking", "reportWithConversionId", "init", "initSDK"), calls());
		assertTrue(activity.sdkinitFlag);
	}

	@Test
	public void levelUpSendsMilestoneEvents() {
		MainActivityEnMy activity = controller.setup().get();
		// LevelUp always logs af_level_achieved and adds LVn_game only at these nine levels.
		// Running 1 to 90 covers every milestone and the levels between them; for example, level 5
		// expects two events and level 6 expects one.
		List<Integer> milestones = Arrays.asList(2, 5, 10, 20, 30, 50, 60, 75, 85);
		for (int level = 1; level <= 90; level++) {
			// Cleared per level so each comparison sees only that level's events.
			ShadowLog.clear();
			activity.LevelUp(level);
			List<String> expected = new ArrayList<String>();
			expected.add("trackEvent af_level_achieved {af_level=" + level + "}");
			if (milestones.contains(level)) {
				expected.add("trackEvent LV" + level + "_game null");
			}
			assertEquals(expected, logs("AppsFlyerLib"));
		}
	}

	@Test
	public void submitDataAndShowReachSocialSdk() {
		MainActivityEnMy activity = controller.setup().get();
		// Data is key,value pairs separated by |. Here roleId and level are expected as ROLE_ID
		// and ROLE_LEVEL, and the second argument as ROLE_NAME.
		activity.SubmitData("roleId,12|level,3", "Kai");
		activity.show(null);
		List<String> requests = logs("BeldelinSNS");
		String role = requests.get(0);
		assertTrue(role, role.contains("ROLE_ID=12") && role.contains("ROLE_LEVEL=3") && role.contains("ROLE_NAME=Kai"));
		assertEquals("requestCommand show LEFT_CENTER", requests.get(1));
	}

	@Test
	public void quitAsksInEnglishAndPositiveFinishes() {
		MainActivityEnMy activity = controller.setup().get();
		activity.Quit();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit the game?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work the click queued on the main looper before checking isFinishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void restartAndStopStillReachPlatformSdk() {
		controller.setup();
		ShadowLog.clear();
		// ShadowLog is cleared after setup, so only these three steps are compared, and the
		// platform SDK must see them in this order.
		controller.pause().stop().restart();
		assertEquals(Arrays.asList("onPause", "onStop", "onRestart"), logs("BeldelinProxy"));
	}
}
