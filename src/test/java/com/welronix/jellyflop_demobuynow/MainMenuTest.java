/*
 * Tests the main menu's first view by starting the app to the menu and tapping its buttons, which
 * are read by reflection from private fields of MainSceneFirstContentView. Each test stores the
 * scene in menu, which the helpers search, so it must be set before any helper runs. Outcomes are
 * checked through Robolectric shadows (started intents, the vibrator's state and duration, the
 * activity's finishing flag) and through static counters kept by the ad and inbox classes.
 */
package com.welronix.jellyflop_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.welronix.jellyflop_demobuynow.dialog.AboutView;
import com.welronix.jellyflop_demobuynow.dialog.AchievementsView;
import com.welronix.jellyflop_demobuynow.dialog.PromptView;
import com.welronix.jellyflop_demobuynow.game.SaveInfo;
import com.welronix.jellyflop_demobuynow.scene.DemoScene;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.HatsPullableView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneFirstContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneZoneContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.PullableTab;
import com.welronix.marketingsauron.ads.InterstitialAdPoint;
import com.welronix.marketingsauron.inbox.InboxManager;
import com.welronix.system.Preferences;
import com.welronix.system.Sound;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.Label;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/** The main menu: Back, music and haptics, play, the sound and vibrate toggles, About and its cheats, social links, remove ads and the rate-app request. */
public class MainMenuTest extends GameTestBase {

	/**
	 * Set by each test from startToMainMenu or waitForScene, and searched by every helper below.
	 */
	private MainScene menu;

	private MainSceneFirstContentView first() {
		return find(MainSceneFirstContentView.class, menu).get(0);
	}

	private Button button(String name) {
		return field(first(), name);
	}

	private <T extends View> boolean shown(Class<T> type) {
		return !find(type, menu).isEmpty();
	}

	/**
	 * The shadow of the system vibrator, used both to switch the hardware off and to read whether,
	 * and for how long, it vibrated.
	 */
	private ShadowVibrator vibrator() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
	}

	private boolean achieved(int id) {
		return onGame(() -> Preferences.getPreferences("achievements").getBoolean("achievement" + id));
	}

	/**
	 * Waits for an intent to be recorded and then takes it, so the next call sees only later
	 * intents.
	 */
	private Intent nextIntent() {
		waitFor("an activity", () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * The menu is counted ready only when both the first view and the scene take interaction.
	 */
	private void waitUntilMenuReady() {
		waitFor("the menu to take touches", () -> first().isInteractionEnabled() && menu.isInteractionEnabled());
	}

	@Test
	public void backClosesTheOpenViewThenLeavesTheGame() {
		menu = startToMainMenu();
		// More than ten children shows the first view is built before any tap.
		assertTrue(onGame(() -> first().getNumberOfChildren() > 10));
		tap(button("infoButton"));
		waitFor("about", () -> shown(AboutView.class));
		key(KeyEvent.KEYCODE_BACK);
		waitFor("about to close", () -> !shown(AboutView.class));
		tap(button("achievementButton"));
		waitFor("achievements", () -> shown(AchievementsView.class));
		key(KeyEvent.KEYCODE_BACK);
		waitFor("achievements to close", () -> !shown(AchievementsView.class));
		HatsPullableView hats = field(first(), "hatsView");
		tap(find(PullableTab.class, hats).get(0));
		waitFor("the hats", () -> hats.isShowing());
		// The first opening shows a tip, which Back closes first.
		waitFor("the tip", () -> field(hats, "hatPopUp") != null);
		key(KeyEvent.KEYCODE_BACK);
		waitFor("the tip to close", () -> field(hats, "hatPopUp") == null);
		assertTrue(onGame(() -> hats.isShowing()));
		key(KeyEvent.KEYCODE_BACK);
		waitFor("the hats to close", () -> !hats.isShowing());
		// Back finishes the activity only once About, achievements, the tip and the hats panel
		// have each been closed.
		assertFalse(app.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		waitFor("the activity to finish", () -> app.isFinishing());
	}

	@Test
	public void themePlaysAndButtonsVibrate() {
		menu = startToMainMenu();
		assertTrue(onGame(() -> Sound.getPlayingSounds().toString().contains("jf_theme.ogg")));
		// Cancels any vibration left from start-up so the check below sees only the tap's own.
		app.getSystemService(Vibrator.class).cancel();
		tap(button("infoButton"));
		waitFor("a vibration", () -> vibrator().isVibrating());
		// A button tap vibrates for 30 ms.
		assertEquals(30, vibrator().getMilliseconds());
	}

	@Test
	public void withoutAVibratorThereIsNoVibrateButtonAndNoHaptics() {
		// The shadow reports no vibrator before start, so the menu is built with the vibrate
		// button outside its tree.
		vibrator().setHasVibrator(false);
		menu = startToMainMenu();
		assertNull(onGame(() -> ((View) field(first(), "vibrateButton")).getParentNode()));
		tap(button("infoButton"));
		waitFor("about", () -> shown(AboutView.class));
		assertFalse(vibrator().isVibrating());
	}

	@Test
	public void playSlidesToTheZoneSelectIgnoringTapsOnTheWay() {
		menu = startToMainMenu();
		waitUntilMenuReady();
		// The info button's centre is taken before the slide, so the later taps land where it was.
		float[] info = centreOf(button("infoButton"));
		tap(button("playButton"));
		tapAt(info[0], info[1]);
		// nextContentView is non-null while the slide runs and is cleared once the zone view has
		// taken over. Taps and Back along the way open nothing and do not leave the game.
		waitFor("the slide", () -> field(menu, "nextContentView") != null);
		tapAt(info[0], info[1]);
		key(KeyEvent.KEYCODE_BACK);
		waitFor("the zone select", () -> field(menu, "nextContentView") == null
				&& field(menu, "contentView") instanceof MainSceneZoneContentView);
		assertFalse(shown(AboutView.class));
		assertFalse(app.isFinishing());
	}

	@Test
	public void soundToggleIsKeptAcrossRestarts() {
		menu = startToMainMenu();
		tap(button("soundButton"));
		waitFor("sound off", () -> !Sound.getSoundsEnabled());
		assertFalse(onGame(() -> button("soundButton").isSelected()));
		assertFalse(onGame(() -> Sound.getPlayingSounds().toString().contains("jf_theme.ogg")));
		// The restart only goes as far as the demo scene, and the saved sound setting is already
		// in force there.
		stop();
		start();
		waitForScene(DemoScene.class);
		assertFalse(onGame(() -> Sound.getSoundsEnabled()));
	}

	@Test
	public void vibrateToggleFlipsTheSettingAndVibratesWhenTurnedOn() {
		menu = startToMainMenu();
		tap(button("vibrateButton"));
		// The first tap turns vibrateSetting off.
		waitFor("vibrate off", () -> !Preferences.getSharedPreferences().getBoolean("vibrateSetting"));
		assertFalse(onGame(() -> button("vibrateButton").isSelected()));
		app.getSystemService(Vibrator.class).cancel();
		tap(button("infoButton"));
		waitFor("about", () -> shown(AboutView.class));
		assertFalse("no haptics while off", vibrator().isVibrating());
		key(KeyEvent.KEYCODE_BACK);
		waitFor("about to close", () -> !shown(AboutView.class));
		tap(button("vibrateButton"));
		waitFor("vibrate on", () -> Preferences.getSharedPreferences().getBoolean("vibrateSetting"));
		// Turning vibrate back on vibrates at once.
		waitFor("a vibration", () -> vibrator().isVibrating());
		assertTrue(onGame(() -> button("vibrateButton").isSelected()));
	}

	@Test
	public void aboutShowsTheVersionAndOkClosesIt() {
		menu = startToMainMenu();
		tap(button("infoButton"));
		waitFor("about", () -> shown(AboutView.class));
		AboutView about = find(AboutView.class, menu).get(0);
		StringBuilder text = new StringBuilder();
		for (Label l : find(Label.class, about)) {
			// Each label's text is read on the game thread and followed by a newline, so the
			// checks can match a whole line.
			text.append(onGame(() -> l.getText())).append('\n');
		}
		assertTrue(text.toString(), text.toString().contains("Version 1.0 S 1.0.0\n"));
		assertTrue(text.toString().contains("blue kettle audio"));
		// OK is tapped only once the dialog has faded fully in.
		waitFor("the dialog to open", () -> ((View) field(about, "dialogView")).getOpacity() >= 1f);
		tap(find(Button.class, about).get(0));
		waitFor("about to close", () -> !shown(AboutView.class));
	}

	@Test
	public void twentyTapsOnANameUnlockEveryLevel() {
		menu = startToMainMenu();
		aboutCheat(menu, "Owen Fairley"); // waits for the prompt and closes it
		// Every level is unlocked and counted complete: 140 in all, up to zone 6, level 20, which
		// is indices (6, 19).
		assertTrue(onGame(() -> SaveInfo.isLevelUnlocked(6, 19) && SaveInfo.countLevelsComplete() == 140));
	}

	@Test
	public void socialButtonsOpenTheirPagesAndTheInbox() {
		menu = startToMainMenu();
		tap(button("twitterButton"));
		Intent twitter = nextIntent();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertTrue(twitter.getDataString().endsWith("/twitter"));
		tap(button("facebookButton"));
		assertTrue(nextIntent().getDataString().endsWith("/facebook"));
		// The two link taps earn achievements 17 and 19.
		assertTrue(achieved(17) && achieved(19));
		int inboxCalls = InboxManager.showInboxCalls;
		// The third button shows the inbox instead of starting an activity; achievement 18 marks
		// that it has closed.
		tap(button("concreteButton"));
		waitFor("the inbox to close", () -> achieved(18));
		assertEquals(inboxCalls + 1, InboxManager.showInboxCalls);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void removeAdsOpensTheStore() {
		menu = startToMainMenu();
		tap(button("removeAdsButton"));
		Intent store = nextIntent();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(app.getBuyNowURL(), store.getDataString());
	}

	@Test
	public void theMenuAsksForTheRateAppInterstitial() {
		start();
		DemoScene demo = waitForScene(DemoScene.class);
		// The rate-app counter is static, so it is read before the menu appears.
		int before = InterstitialAdPoint.rateAppRequests;
		waitFor("Continue", () -> !find(Button.class, demo).isEmpty());
		// Continue on the demo scene, then OK on the sound prompt, leads to the menu.
		tap(find(Button.class, demo).get(0));
		waitFor("the sound prompt", () -> !find(PromptView.class, overlay()).isEmpty());
		tap(promptButton(PromptView.OK_BUTTON));
		menu = waitForScene(MainScene.class);
		assertEquals(before + 1, InterstitialAdPoint.rateAppRequests);
	}
}
