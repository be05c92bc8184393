/*
 * Checks the game's first screens from a cold start: the splash filling its bar and loading, the
 * demo notice's two buttons and the sound prompt's answers. demoButton waits for the demo buttons
 * and picks one by tag: 0 continues to the sound prompt and 1 opens the store. The cancel test
 * stops and starts the run again to show that the sound answer survives a restart.
 */
package com.welronix.jellyflop_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welronix.jellyflop_demobuynow.dialog.PromptView;
import com.welronix.jellyflop_demobuynow.game.SaveInfo;
import com.welronix.jellyflop_demobuynow.game.gameobject.Jelly;
import com.welronix.jellyflop_demobuynow.scene.DemoScene;
import com.welronix.jellyflop_demobuynow.scene.GameSplashScene;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.system.Preferences;
import com.welronix.system.Sound;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;

import org.junit.Test;

/** The loading splash, the demo notice and the sound prompt. */
public class StartTest extends GameTestBase {

	private Button demoButton(DemoScene demo, int tag) {
		waitFor("the demo buttons", () -> !find(Button.class, demo).isEmpty());
		for (Button b : find(Button.class, demo)) {
			if (b.tag == tag) {
				return b;
			}
		}
		throw new AssertionError("no demo button " + tag);
	}

	@Test
	public void splashLoadsTheGameThenShowsTheDemoNotice() {
		start();
		final GameSplashScene splash = waitForScene(GameSplashScene.class);
		// The wait also ends if the splash has already given way, so a fast load cannot time it
		// out.
		waitFor("the bar to fill", () -> splash.getProgress() >= 1f || Director.getCurrentScene() != splash);
		waitForScene(DemoScene.class);
		// On a fresh save, isLevelUnlocked(0, 0) is true, isLevelUnlocked(0, 1) is false, and
		// currentHat reads none.
		assertTrue("loaded", onGame(() -> Jelly.getJellyAnimation() != null
				&& SaveInfo.isLevelUnlocked(0, 0) && !SaveInfo.isLevelUnlocked(0, 1)));
		assertEquals("none", onGame(() -> Preferences.getSharedPreferences().getString("currentHat")));
	}

	@Test
	public void buyNowOpensTheStore() {
		start();
		DemoScene demo = waitForScene(DemoScene.class);
		tap(demoButton(demo, 1));
		// The store opens as an ACTION_VIEW intent carrying the buy-now URL, while the demo scene
		// stays current.
		waitFor("the store", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(app.getBuyNowURL(), intent.getDataString());
		assertTrue(scene() instanceof DemoScene);
	}

	@Test
	public void continueAndOkPlaysWithSound() {
		startToMainMenu();
		assertTrue(onGame(() -> Sound.getSoundsEnabled()));
		waitFor("the theme", () -> Sound.getPlayingSounds().toString().contains("jf_theme.ogg"));
	}

	@Test
	public void cancelPlaysWithoutSoundAndTheAnswerIsKept() {
		start();
		DemoScene demo = waitForScene(DemoScene.class);
		tap(demoButton(demo, 0));
		waitFor("the sound prompt", () -> !find(PromptView.class, overlay()).isEmpty());
		tap(promptButton(PromptView.CANCEL_BUTTON));
		waitForScene(MainScene.class);
		assertFalse(onGame(() -> Sound.getSoundsEnabled()));
		stop();
		// After the restart the cancel answer still holds and sound stays off.
		start();
		assertFalse(onGame(() -> Sound.getSoundsEnabled()));
	}

	@Test
	public void noPromptWhenTheSettingSaysSo() {
		start();
		DemoScene demo = waitForScene(DemoScene.class);
		onGame(() -> {
			// With dontPromptSound set, continuing goes straight to the main menu.
			Preferences.getSharedPreferences().set("dontPromptSound", true);
			return null;
		});
		tap(demoButton(demo, 0));
		assertNotNull(waitForScene(MainScene.class));
		assertTrue(find(PromptView.class, overlay()).isEmpty());
	}
}
