/*
 * Checks the main menu's zone and level select and the intro video, tapping views as a player
 * would. settle waits until a content view of the wanted type is in place, no next view is pending
 * and the view accepts input, so every tap lands on a finished screen; toZoneSelect and
 * toLevelSelect chain it with taps. Save records written on the game thread before a screen is
 * built decide which zones and levels are locked. The intro tests first teach Robolectric's
 * MediaPlayer the clip, then watch the Activity's content view switch to a SurfaceView and back to
 * the game surface.
 */
package com.welronix.jellyflop_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.welronix.jellyflop_demobuynow.game.SaveInfo;
import com.welronix.jellyflop_demobuynow.scene.GameScene;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneFirstContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneLevelSelectContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneZoneContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.ZoneSelectView;
import com.welronix.jellyflop_demobuynow.util.Backlight;
import com.welronix.jellyflop_demobuynow.util.VideoPlayer;
import com.welronix.system.Preferences;
import com.welronix.system.Sound;
import com.welronix.ui.GameSurface;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.Label;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Zone select, level select and the intro video. */
public class SelectTest extends GameTestBase {

	/**
	 * Each test sets this from startToMainMenu before it uses settle, which reads it.
	 */
	private MainScene menu;

	private <T extends View> T settle(final Class<T> type) {
		// A null nextContentView means no screen change is in flight, and the interaction check
		// keeps taps off a view that is not yet accepting input.
		waitFor(type.getSimpleName(), () -> field(menu, "nextContentView") == null
				&& type.isInstance(field(menu, "contentView")) && ((View) field(menu, "contentView")).isInteractionEnabled());
		return type.cast(field(menu, "contentView"));
	}

	private MainSceneZoneContentView toZoneSelect() {
		MainSceneFirstContentView first = settle(MainSceneFirstContentView.class);
		tap(field(first, "playButton"));
		return settle(MainSceneZoneContentView.class);
	}

	/** The zone icon (open) or its locked stand-in, by zone index. */
	private View zone(MainSceneZoneContentView zones, int index) {
		ZoneSelectView selector = field(zones, "selector");
		for (View v : find(View.class, selector)) {
			// Zone icons and their lock views are matched by tag plus a parent whose superclass is
			// named ScrollView, which skips other views with the same tag; a missing zone fails
			// the test.
			if (v.tag == index && v.getParentNode() != null && v.getParentNode().getClass().getSuperclass().getSimpleName().equals("ScrollView")) {
				return v;
			}
		}
		throw new AssertionError("no zone " + index);
	}

	private MainSceneLevelSelectContentView toLevelSelect(int zoneIndex) {
		tap(zone(toZoneSelect(), zoneIndex));
		return settle(MainSceneLevelSelectContentView.class);
	}

	private Button level(MainSceneLevelSelectContentView levels, int number) {
		for (Button b : find(Button.class, levels)) {
			// The back button is excluded because its tag could equal a level number; a cell shown
			// without a button gives null, as the locked ones do in the tests below.
			if (b.tag == number && b != field(levels, "backButton")) {
				return b;
			}
		}
		return null;
	}

	private int startedLevel() {
		waitForScene(GameScene.class);
		return onGame(() -> JellyflopApplication.getGame().getCurrentLevelNumber());
	}

	@Test
	public void aLockedZoneDoesNothingAndAnOpenOneOpensItsLevels() {
		menu = startToMainMenu();
		MainSceneZoneContentView zones = toZoneSelect();
		View locked = zone(zones, 1);
		// Zone 1 shows one lock sprite and a label reading 20.
		assertEquals(1, sprites(locked, "zoneselect_lock.ctx"));
		assertEquals("20", onGame(() -> find(Label.class, locked).get(0).getText()));
		// Tapping the locked zone must leave the zone select in place, because zone 0 is tapped
		// next on the same screen.
		float[] at = onScreen(locked, 60, 80);
		tapAt(at[0], at[1]);
		tap(zone(zones, 0));
		MainSceneLevelSelectContentView levels = settle(MainSceneLevelSelectContentView.class);
		// Opening a zone stores its index as lastZoneIndex.
		assertEquals(0, (int) onGame(() -> Preferences.getSharedPreferences().getInt("lastZoneIndex")));
		// With no saves, only level 1 has a button.
		assertTrue(level(levels, 1) != null && level(levels, 2) == null);
	}

	@Test
	public void twentyPassedLevelsOpenTheSecondZoneAtItsFirstLevel() {
		menu = startToMainMenu();
		onGame(() -> {
			// Levels 1-20 passed, as a won level records them, before the zone select is built.
			for (int i = 0; i < 20; i++) {
				SaveInfo.setSaveInfo(i, true, 3, true, 100);
			}
			return null;
		});
		MainSceneZoneContentView zones = toZoneSelect();
		// Twenty passed levels lift the lock from zone 1 only, and zone 2 stays locked.
		assertEquals(0, sprites(zone(zones, 1), "zoneselect_lock.ctx"));
		assertEquals(1, sprites(zone(zones, 2), "zoneselect_lock.ctx"));
		float[] at = onScreen(zone(zones, 1), 40, 80);
		tapAt(at[0], at[1]);
		MainSceneLevelSelectContentView levels = settle(MainSceneLevelSelectContentView.class);
		assertEquals(1, (int) onGame(() -> Preferences.getSharedPreferences().getInt("lastZoneIndex")));
		// Only the zone's first cell, tag 1, has a button; tapping it starts level 20 + 1 = 21.
		assertTrue(level(levels, 2) == null);
		tap(level(levels, 1));
		assertEquals(21, startedLevel());
		// Starting level 21 also records achievement6 in the achievements preferences.
		assertTrue("first level of zone 2", onGame(() -> Preferences.getPreferences("achievements").getBoolean("achievement6")));
	}

	@Test
	public void backButtonsAndKeysStepBackOneScreen() {
		menu = startToMainMenu();
		MainSceneLevelSelectContentView levels = toLevelSelect(0);
		tap(field(levels, "backButton"));
		MainSceneZoneContentView zones = settle(MainSceneZoneContentView.class);
		tap(zone(zones, 0));
		settle(MainSceneLevelSelectContentView.class);
		// Each back button and each back key goes up exactly one screen.
		key(KeyEvent.KEYCODE_BACK);
		zones = settle(MainSceneZoneContentView.class);
		tap(field(zones, "backButton"));
		settle(MainSceneFirstContentView.class);
		toZoneSelect();
		key(KeyEvent.KEYCODE_BACK);
		settle(MainSceneFirstContentView.class);
		// The back key on the zone select does not finish the Activity.
		assertFalse(app.isFinishing());
	}

	@Test
	public void unlockedLevelsStartAndLockedOnesDoNothing() {
		menu = startToMainMenu();
		onGame(() -> {
			SaveInfo.setSaveInfo(0, true, 3, true, 100);
			SaveInfo.setSaveInfo(1, true, 1, true, 100);
			SaveInfo.setSaveInfo(2, true, 0, true, 100);
			return null;
		});
		MainSceneLevelSelectContentView levels = toLevelSelect(0);
		for (int n = 1; n <= 4; n++) {
			assertTrue("level " + n, level(levels, n) != null);
		}
		// The 16 locks are the 20 cells minus the 4 with buttons.
		assertEquals(16, sprites(levels, "levelselect_lock.ctx"));
		assertEquals(3, sprites(levels, "levelselect_feather.ctx"));
		assertEquals(4, sprites(levels, "levelselect_drop_full.ctx"));
		// Tapping the label of locked level 5 must start nothing, because the tap on level 2 that
		// follows is the one expected to start a level.
		for (Label l : find(Label.class, levels)) {
			if ("5".equals(onGame(() -> l.getText()))) {
				tap(l);
			}
		}
		tap(level(levels, 2));
		assertEquals(2, startedLevel());
	}

	/** The host's part: Robolectric's MediaPlayer learns the clip (res/raw/intro.mp4, 2 s). */
	private static void knowTheIntroClip() {
		// Every file descriptor the MediaPlayer opens maps to this one path, and addMediaInfo
		// gives that path a 2000 ms duration with no preparation delay, so the shadow player can
		// prepare and play it.
		DataSource.setFileDescriptorTransform((fd, offset) -> "res/raw/intro.mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("res/raw/intro.mp4"), new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** Taps level 1 of the first zone and waits for the intro; returns the Activity's content view. */
	private ViewGroup toIntro() {
		knowTheIntroClip();
		menu = startToMainMenu();
		MainSceneLevelSelectContentView levels = toLevelSelect(0);
		ViewGroup content = (ViewGroup) app.findViewById(android.R.id.content);
		tap(level(levels, 1));
		// While the intro plays, the content view's first child is a SurfaceView.
		waitFor("the video", () -> content.getChildAt(0) instanceof SurfaceView);
		return content;
	}

	@Test
	public void theFirstLevelPlaysTheIntroUntilATouchThenStarts() {
		ViewGroup content = toIntro();
		PowerManager.WakeLock lock = backlightLock();
		// The backlight wake lock is held and the theme music is silent while the intro plays.
		assertTrue(lock.isHeld());
		assertFalse(onGame(() -> Sound.getPlayingSounds().toString().contains("jf_theme.ogg")));
		// A down and up touch ends the video.
		touch(android.view.MotionEvent.ACTION_DOWN, 400, 240);
		touch(android.view.MotionEvent.ACTION_UP, 400, 240);
		assertEquals(1, startedLevel());
		waitFor("the game view", () -> content.getChildAt(0) == GameSurface.current);
		// Back in the game, the lock is released and a game sound plays.
		assertFalse(lock.isHeld());
		assertTrue(onGame(() -> Sound.getPlayingSounds().toString().contains("jf_")));
	}

	@Test
	public void backAlsoEndsTheIntro() {
		toIntro();
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, startedLevel());
		// The back key ends the video without finishing the Activity.
		assertFalse(app.isFinishing());
	}

	/** Backlight makes its wake lock once, when the class loads, maybe in an earlier test. */
	private PowerManager.WakeLock backlightLock() {
		return onGame(() -> {
			// wl is a static field, so it is read with a null receiver.
			java.lang.reflect.Field f = Backlight.class.getDeclaredField("wl");
			f.setAccessible(true);
			return (PowerManager.WakeLock) f.get(null);
		});
	}

	@Test
	public void dimmingForbiddenTwiceIsAllowedAgainByOneRelease() {
		startToMainMenu();
		PowerManager.WakeLock lock = backlightLock();
		onGame(() -> {
			Backlight.setAllowScreenDim(false);
			Backlight.setAllowScreenDim(false);
			Backlight.setAllowScreenDim(true);
			return null;
		});
		// Two forbids followed by one allow must release the lock, so the calls do not nest.
		assertFalse(lock.isHeld());
	}

	@Test
	public void aVideoPlayerStoppedBeforeItPlaysLetsGo() {
		knowTheIntroClip();
		startToMainMenu();
		// The test passes if stopping a player that never started throws nothing.
		VideoPlayer video = VideoPlayer.createVideoPlayer("intro.m4v", null);
		assertNotNull(video);
		video.stop(); // runs at once here, on the UI thread
	}
}
