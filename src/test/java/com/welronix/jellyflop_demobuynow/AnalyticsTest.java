/*
 * Checks that analytics events reach Android's log under the "Flurry" tag and that the tracker
 * records the session start and stop calls. Also checks that an in-store session broadcast, on a
 * device with the matching manufacturer, unlocks the in-store hat, shows its notice and puts the
 * hat into the panel's scroller, and that a second broadcast shows the notice again.
 */
package com.welronix.jellyflop_demobuynow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.welronix.jellyflop_demobuynow.dialog.BarnesAndNobleStoreNotification;
import com.welronix.jellyflop_demobuynow.dialog.LevelEndView;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.HatsPullableView;
import com.welronix.jellyflop_demobuynow.util.InStoreBNHandler;
import com.welronix.system.Preferences;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.Sprite;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/** Analytics and the Nook in-store hat. */
public class AnalyticsTest extends GameTestBase {

	private Callable<Boolean> logged(final String event) {
		// Matched by prefix, because logFlurryEvent may append parameters after the event name.
		return () -> ShadowLog.getLogsForTag("Flurry").stream().anyMatch(l -> l.msg.startsWith(event));
	}

	@Test
	public void aPlayedLevelLogsItsStartAndPassAndTheStartJoinsTheRest() {
		// The recorded calls are static and outlive a test, so they are cleared before this start.
		GoogleAnalyticsTracker.calls.clear();
		MainScene main = startToMainMenu();
		assertTrue(GoogleAnalyticsTracker.calls.contains("startNewSession UA-0000000-1 30"));
		waitFor("the splash's end", logged("Finished Splash"));
		waitFor("the screen size", logged("Screen Size"));
		// The arguments are level units; winLevel scales them by 0.8 to screen pixels.
		winLevel(main, 6, 140, 300, 300, 370);
		waitFor("the start", logged("Started Level 6"));
		pause(1500);
		LevelEndView end = find(LevelEndView.class, overlay()).get(0);
		// The level end's first button; the test expects tapping it to log the pass.
		tap(((Button[]) field(end, "buttons"))[0]);
		waitFor("the pass", logged("Passed Level 6"));
		// Pausing the activity runs onPause, which posts the backgrounded event.
		controller.pause();
		waitFor("backgrounded", logged("Backgrounded - Current Info"));
		stop();
		// stop() destroys the activity, and onDestroy stops the analytics session.
		assertTrue(GoogleAnalyticsTracker.calls.contains("stopSession"));
	}

	@Test
	public void theInStoreBroadcastGivesTheNookHat() {
		// Set before start so the manufacturer check passes when the receiver is registered at
		// launch.
		ShadowBuild.setManufacturer("BarnesAndNoble");
		MainScene main = startToMainMenu();
		Intent session = new Intent(InStoreBNHandler.ACTION_BN_INSTORE_SESSION_STATE_CHANGE)
				.putExtra(InStoreBNHandler.EXTRA_BN_READINSTORE_SESSION_STATE, InStoreBNHandler.SESSION_START);
		app.sendBroadcast(session);
		// Idling the main looper delivers the broadcast and runs the runnable the receiver posts.
		shadowOf(Looper.getMainLooper()).idle();
		BarnesAndNobleStoreNotification notice = waitForScene(BarnesAndNobleStoreNotification.class);
		assertTrue(onGame(() -> Preferences.getSharedPreferences().getBoolean("unlockedHatbn")));
		pause(800);
		tap(find(Button.class, notice).get(0));
		waitForScene(MainScene.class);
		HatsPullableView hats = field(field(main, "contentView"), "hatsView");
		List<Sprite> hidden = field(hats, "hiddenHatButtons");
		// The test expects the in-store hat to be the last hidden button, now moved into the
		// scroller.
		Sprite bn = hidden.get(hidden.size() - 1);
		assertTrue(onGame(() -> bn.getParentNode() == field(hats, "hatScroller")));

		app.sendBroadcast(session);
		waitForScene(BarnesAndNobleStoreNotification.class);
		pause(800);
		key(KeyEvent.KEYCODE_BACK);
		waitForScene(MainScene.class);
	}
}
