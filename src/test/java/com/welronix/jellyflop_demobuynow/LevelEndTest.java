/*
 * Drives the game from the main menu into levels, wins each one by drawing a known line and
 * pressing play, then checks where each level-end button leads: the next level, a comic, the
 * end-game scene, the zone select, or edit mode again. The helpers wait on the overlay for the
 * dialog to appear and to close, so each test follows that order rather than fixed delays.
 * Progress is read on the game thread through onGame, from saved scores, preference flags for
 * viewed comics and the achievements store. Interstitial counts are static and carry over, so each
 * test compares them with a count taken just before the transition.
 */
package com.welronix.jellyflop_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.welronix.jellyflop_demobuynow.dialog.BuyNowPopUp;
import com.welronix.jellyflop_demobuynow.dialog.DialogView;
import com.welronix.jellyflop_demobuynow.dialog.LevelEndView;
import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.SaveInfo;
import com.welronix.jellyflop_demobuynow.scene.ComicScene;
import com.welronix.jellyflop_demobuynow.scene.EndGameScene;
import com.welronix.jellyflop_demobuynow.scene.GameScene;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneFirstContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneLevelSelectContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneZoneContentView;
import com.welronix.marketingsauron.ads.InterstitialAdPoint;
import com.welronix.system.Preferences;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.Label;

import org.junit.Test;

/** Level end, next level, comics, the end-game scene, replay and restore, and saved progress. */
public class LevelEndTest extends GameTestBase {

	/**
	 * Every test here starts through this override, so freshBannerAndNotices runs right after the
	 * base start and before any level is played.
	 */
	@Override
	protected void start() {
		super.start();
		freshBannerAndNotices();
	}

	/** Draws the level's winning line, presses play and waits for the level-end dialog to show. */
	private LevelEndView win(GameScene game, float ax, float ay, float bx, float by) {
		// The coordinates are screen points of a line the caller knows wins the level. The dialog
		// is looked up in the overlay, not the scene, and waitForDialogShown makes sure callers
		// only get it once it has finished showing.
		drawLine(ax, ay, bx, by);
		tap(game.playButton);
		waitFor("the level end", () -> !find(LevelEndView.class, overlay()).isEmpty());
		waitForDialogShown();
		// The wait above guarantees the list is non-empty, so taking the first match is sound.
		return find(LevelEndView.class, overlay()).get(0);
	}

	/**
	 * Taps the button at index choice in the dialog's private buttons array, read by reflection.
	 * choice is LevelEndView's NEXT_BUTTON, REPLAY_BUTTON or MENU_BUTTON. The method blocks until
	 * the dialog has left the overlay, so the caller's next wait sees the scene that follows.
	 */
	private void choose(LevelEndView end, int choice) {
		tap(((Button[]) field(end, "buttons"))[choice]);
		waitFor("the level end to close", () -> find(LevelEndView.class, overlay()).isEmpty());
	}

	/** Taps OK or Cancel on the one-time buy-now pop-up once it has come in. */
	private void tapPopUp(boolean ok) {
		// The pop-up counts as in only once its dialogView has scaled to exactly 1, so no tap is
		// sent while it is still growing. It is looked up in the current scene, not the overlay.
		waitFor("the buy-now pop-up", () -> !find(BuyNowPopUp.class, scene()).isEmpty()
				&& ((View) field(find(BuyNowPopUp.class, scene()).get(0), "dialogView")).getScaleX() == 1f);
		// Button 0 is OK and button 1 is Cancel, in the order find returns them.
		tap(find(Button.class, find(BuyNowPopUp.class, scene()).get(0)).get(ok ? 0 : 1));
	}

	/**
	 * Returns true when any label under root has exactly this text, and stops at the first match.
	 * Because equals is called on text, a label whose text is null simply does not match.
	 */
	private boolean showsLabel(View root, String text) {
		for (Label l : find(Label.class, root)) {
			if (text.equals(l.getText())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads a boolean flag such as comicViewed1 or seenEndGameComic from the shared preferences on
	 * the game thread.
	 */
	private boolean pref(String key) {
		return onGame(() -> Preferences.getSharedPreferences().getBoolean(key));
	}

	/**
	 * Achievements live in their own preferences store, keyed as achievement followed by the id,
	 * so achieved(6) reads achievement6.
	 */
	private boolean achieved(int id) {
		return onGame(() -> Preferences.getPreferences("achievements").getBoolean("achievement" + id));
	}

	/** Next after level 1 (through the one-time pop-up's Cancel), Replay and Menu after level 2. */
	@Test
	public void winThenNextReplayAndMenu() {
		MainScene main = startToMainMenu();
		GameScene first = playLevel(main, 0, 1);
		// The line from (140, 300) to (300, 370) is the one used throughout to win level 1 of zone
		// 0.
		LevelEndView end = win(first, 140, 300, 300, 370);
		Game game = field(first, "game");
		int score = onGame(() -> game.getScore());
		// The score label is matched by its decimal text, so a score of 1234 must appear as a
		// label reading 1234.
		assertTrue("flavour text and score", showsLabel(end, "complete!") && showsLabel(end, "" + score));
		waitFor("the feather", () -> sprites(overlay(), "feather_dialogue.ctx") == 1);
		// The interstitial count is static across the run, so it is taken as a baseline just
		// before Next rather than compared with zero.
		int ads = InterstitialAdPoint.shownTypes.size();

		choose(end, LevelEndView.NEXT_BUTTON);
		// Cancel on the one-time pop-up lets the interstitial follow, which is why the count rises
		// by one below.
		tapPopUp(false);
		// The next level gets a new GameScene, so the identity check against first tells the
		// change apart from level 1 still showing.
		waitFor("level 2", () -> scene() instanceof GameScene && scene() != first);
		assertEquals(ads + 1, InterstitialAdPoint.shownTypes.size());
		GameScene second = (GameScene) scene();
		Game game2 = field(second, "game");
		assertEquals(2, (int) onGame(() -> game2.getCurrentLevelNumber()));

		// Level 2 is won with a different line, from (810, 300) to (650, 370).
		choose(win(second, 810, 300, 650, 370), LevelEndView.REPLAY_BUTTON);
		int lines = onGame(() -> game2.getGameLayer().getNumberOfLines());
		// Replay keeps the drawn line and the same Game instance, and returns to edit mode with
		// physics stopped.
		assertTrue("the player's line is kept", lines >= 1);
		assertSame(game2, JellyflopApplication.getGame());
		waitFor("edit mode", () -> !second.playButton.isSelected() && !game2.isPhysicsRunning());

		// Because Replay left the winning line in place, pressing play alone wins again.
		tap(second.playButton);
		waitFor("the level end", () -> !find(LevelEndView.class, overlay()).isEmpty());
		waitForDialogShown();
		// Menu returns to the main scene on its level select view, not its first view.
		choose(find(LevelEndView.class, overlay()).get(0), LevelEndView.MENU_BUTTON);
		waitForScene(MainScene.class);
		waitForView(MainSceneLevelSelectContentView.class, main);
	}

	/** The level select and the zone select show a won level, and a new start still does. */
	@Test
	public void progressIsShownAndSurvivesANewStart() {
		MainScene main = startToMainMenu();
		GameScene game = playLevel(main, 0, 1);
		LevelEndView end = win(game, 140, 300, 300, 370);
		int score = onGame(() -> ((Game) field(game, "game")).getScore());
		choose(end, LevelEndView.MENU_BUTTON);
		View levels = waitForView(MainSceneLevelSelectContentView.class, main);
		// After one win the level select shows exactly one feather.
		assertEquals(1, sprites(levels, "levelselect_feather.ctx"));
		// levelCell is null for a locked cell. Winning level 1 opens level 2 and leaves level 3
		// locked.
		assertNotNull("level 2 unlocked", levelCell(levels, 2));
		assertNull("level 3 locked", levelCell(levels, 3));
		// Back from the level select goes to the zone select, where the feather total shows as the
		// label 1.
		key(KeyEvent.KEYCODE_BACK);
		View zones = waitForView(MainSceneZoneContentView.class, main);
		assertTrue("one feather", showsLabel(zones, "1"));

		// stop followed by startToMainMenu restarts the app, so the score and completed count
		// below must come from saved state.
		stop();
		MainScene again = startToMainMenu();
		// SaveInfo indexes zones and levels from 0, so level 1 of zone 0 is (0, 0).
		assertEquals(score, (int) onGame(() -> SaveInfo.getScore(0, 0)));
		assertEquals(1, (int) onGame(() -> JellyflopApplication.levelsCompleted()));
		// A restart opens on the first view, so play and chooseZone are needed to reach the level
		// select again.
		tap(field(waitForView(MainSceneFirstContentView.class, again), "playButton"));
		View levelsAgain = chooseZone(again, 0);
		assertEquals(1, sprites(levelsAgain, "levelselect_feather.ctx"));
		assertNotNull(levelCell(levelsAgain, 2));
	}

	/** Level 20 (reached through the About view's unlock taps) leads into the sea comic, which swipes both ways. */
	@Test
	public void twentiethLevelLeadsIntoItsComic() {
		MainScene main = startToMainMenu();
		// The About view's cheat unlocks every level, which lets the test play level 20 of zone 0
		// directly.
		aboutCheat(main, "Owen Fairley");
		choose(win(playLevel(main, 0, 20), 140, 300, 300, 370), LevelEndView.NEXT_BUTTON);
		tapPopUp(false);
		ComicScene comic = waitForScene(ComicScene.class);
		// panelCount is read before swiping so the loop below can swipe past every panel.
		int panels = field(comic, "panelCount");
		// A right-to-left drag moves one panel on and a left-to-right drag moves one back, so
		// currentPanel goes 0, 1, 0.
		drag(600, 240, 200, 240);
		assertEquals(1, (int) field(comic, "currentPanel"));
		drag(200, 240, 600, 240);
		assertEquals(0, (int) field(comic, "currentPanel"));
		// Starting from panel 0, panelCount forward swipes pass the last panel, which leaves the
		// comic for level 21.
		for (int i = 0; i < panels; i++) {
			drag(600, 240, 200, 240);
		}
		GameScene next = waitForScene(GameScene.class);
		assertEquals(21, (int) onGame(() -> ((Game) field(next, "game")).getCurrentLevelNumber()));
		// Viewing this comic to its end sets comicViewed1 and achievement 6.
		assertTrue(pref("comicViewed1"));
		assertTrue(achieved(6));
	}

	/** After level 100 the volcano comic, skipped, then the end-game scene, skipped, then the zone select. */
	@Test
	public void hundredthLevelEndsTheGame() {
		MainScene main = startToMainMenu();
		// Zone index 4, level 20 is level 100 here (4 × 20 + 20), and the line from (95, 227) to
		// (265, 333) wins it.
		aboutCheat(main, "Noel Brandt");
		tap(field(waitForView(MainSceneFirstContentView.class, main), "playButton"));
		choose(win(chooseLevel(main, 4, 20), 95, 227, 265, 333), LevelEndView.NEXT_BUTTON);
		tapPopUp(false);
		ComicScene comic = waitForScene(ComicScene.class);
		// The comic that follows level 100 has type 5.
		assertEquals(5, (int) field(comic, "type"));
		tap(field(comic, "skipButton"));
		EndGameScene endGame = waitForScene(EndGameScene.class);
		tap(field(endGame, "skipButton"));
		waitForScene(MainScene.class);
		waitForView(MainSceneZoneContentView.class, main);
		// Skipping both the comic and the end-game scene still sets seenEndGameComic, but leaves
		// comicViewed5 and comicViewed6 unset.
		assertTrue(pref("seenEndGameComic"));
		assertFalse(pref("comicViewed5") || pref("comicViewed6"));
		assertTrue(achieved(10) && achieved(5));
	}

	/** Back closes the dialog as Replay (a second Back during its closing starts nothing again), and the pop-up as Cancel. */
	@Test
	public void backClosesTheDialogAsReplay() {
		MainScene main = startToMainMenu();
		GameScene scene = playLevel(main, 0, 1);
		Game game = field(scene, "game");
		win(scene, 140, 300, 300, 370);
		// Two Backs in a row: the first closes the dialog as Replay, and the second arrives while
		// it is closing. The scene stays and the pause menu stays shut, so the second Back opened
		// nothing.
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_BACK);
		waitFor("the level end to close", () -> find(LevelEndView.class, overlay()).isEmpty());
		waitFor("edit mode", () -> !scene.playButton.isSelected() && !game.isPhysicsRunning());
		assertSame(scene, scene());
		assertFalse("the pause menu stays shut", field(scene, "menuShown"));

		// Back on the one-time pop-up before the interstitial dismisses it as Cancel.
		int ads = InterstitialAdPoint.shownTypes.size();
		// Level 1 is won again in the same scene, and Next brings the pop-up, which has not shown
		// yet in this run.
		choose(win(scene, 140, 300, 300, 370), LevelEndView.NEXT_BUTTON);
		// scene is still the current scene at this point, so the pop-up is searched for under it.
		waitFor("the buy-now pop-up", () -> !find(BuyNowPopUp.class, scene).isEmpty()
				&& ((View) field(find(BuyNowPopUp.class, scene).get(0), "dialogView")).getScaleX() == 1f);
		// Back dismisses the pop-up the same way Cancel does, so the interstitial still follows
		// and level 2 starts.
		key(KeyEvent.KEYCODE_BACK);
		waitFor("level 2", () -> scene() instanceof GameScene && scene() != scene);
		assertEquals(ads + 1, InterstitialAdPoint.shownTypes.size());
		assertFalse("no pause menu", field(scene, "menuShown"));
	}

	/** The one-time pop-up before the interstitial: OK opens the store and goes on; it never shows again. */
	@Test
	public void buyNowPopUpOkOpensTheStoreAndGoesOn() {
		MainScene main = startToMainMenu();
		GameScene first = playLevel(main, 0, 1);
		int ads = InterstitialAdPoint.shownTypes.size();
		choose(win(first, 140, 300, 300, 370), LevelEndView.NEXT_BUTTON);
		// OK opens the store and skips the interstitial, so the count stays at the baseline.
		tapPopUp(true);
		waitFor("level 2", () -> scene() instanceof GameScene && scene() != first);
		// peekNextStartedActivity waits without taking the intent; getNextStartedActivity then
		// takes it.
		waitFor("the store", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(app.getBuyNowURL(), intent.getDataString());
		assertEquals("no interstitial after OK", ads, InterstitialAdPoint.shownTypes.size());

		GameScene second = (GameScene) scene();
		// No pop-up comes before level 3 because it shows only once, so the interstitial is
		// counted straight away.
		choose(win(second, 810, 300, 650, 370), LevelEndView.NEXT_BUTTON);
		waitFor("level 3", () -> scene() instanceof GameScene && scene() != second);
		assertTrue(find(BuyNowPopUp.class, second).isEmpty());
		assertEquals(ads + 1, InterstitialAdPoint.shownTypes.size());
	}

	/** A better score shows "new high score" and is kept; a worse one shows none and leaves the best. */
	@Test
	public void onlyABetterScoreIsANewHighScore() {
		MainScene main = startToMainMenu();
		GameScene scene = playLevel(main, 0, 1);
		Game game = field(scene, "game");
		String badge = "endlevel_dialogue_highscore_new.ctx";
		// This extra line, away from the winning one, uses jelly, so the first score is lower.
		drawLine(560, 60, 710, 60);
		LevelEndView end = win(scene, 140, 300, 300, 370);
		int first = onGame(() -> game.getScore());
		// The first win of the level shows no new-high-score badge.
		assertEquals(0, sprites(end, badge));
		choose(end, LevelEndView.REPLAY_BUTTON);

		// The draw tutorial clears the lines on replay: the winning line alone leaves more jelly.
		end = win(scene, 140, 300, 300, 370);
		int second = onGame(() -> game.getScore());
		assertTrue(second > first);
		assertEquals(1, sprites(end, badge));
		// The saved best for (0, 0) is now the second, higher score.
		assertEquals(second, (int) onGame(() -> SaveInfo.getScore(0, 0)));
		choose(end, LevelEndView.REPLAY_BUTTON);

		drawLine(560, 60, 710, 60);
		end = win(scene, 140, 300, 300, 370);
		// With the extra line again the score falls below second, and the saved best stays at
		// second.
		assertTrue(onGame(() -> game.getScore()) < second);
		assertEquals(0, sprites(end, badge));
		assertEquals(second, (int) onGame(() -> SaveInfo.getScore(0, 0)));
	}

	/** Swiped through, the volcano comic counts as viewed; the end-game scene played to its end counts as the sixth. */
	@Test
	public void endGamePlayedToItsEndCompletesTheComics() {
		MainScene main = startToMainMenu();
		// Comics 1 to 4 are marked as viewed up front, so the volcano comic and the end-game scene
		// complete all six.
		onGame(() -> {
			for (int i = 1; i <= 4; i++) {
				Preferences.getSharedPreferences().set("comicViewed" + i, true);
			}
			return null;
		});
		aboutCheat(main, "Noel Brandt");
		tap(field(waitForView(MainSceneFirstContentView.class, main), "playButton"));
		choose(win(chooseLevel(main, 4, 20), 95, 227, 265, 333), LevelEndView.NEXT_BUTTON);
		tapPopUp(false);
		ComicScene comic = waitForScene(ComicScene.class);
		// The loop swipes once per panel to run the comic through without skipping it.
		for (int i = 0; i < (int) field(comic, "panelCount"); i++) {
			drag(600, 240, 200, 240);
		}
		// Here the end-game scene plays to its end instead of being skipped. Achievement 15 is
		// still false while it plays and becomes true once it has returned to the zone select.
		waitForScene(EndGameScene.class);
		assertFalse(achieved(15));
		waitForScene(MainScene.class);
		waitForView(MainSceneZoneContentView.class, main);
		assertTrue(pref("comicViewed5") && pref("comicViewed6") && pref("seenEndGameComic"));
		assertTrue(achieved(15));
	}

	/** Level 120's three drops fall into the dialog; after levels 120 and 140 the zone select comes next. */
	@Test
	public void levels120And140LeadToTheZoneSelect() {
		MainScene main = startToMainMenu();
		aboutCheat(main, "Owen Fairley");
		tap(field(waitForView(MainSceneFirstContentView.class, main), "playButton"));
		// Zone index 5, level 20 is level 120, and this line wins it with all three drops, shown
		// as perfect.
		LevelEndView end = win(chooseLevel(main, 5, 20), 90, 290, 250, 350);
		assertTrue(showsLabel(end, "perfect!"));
		waitFor("three drops, then the feather", () -> sprites(overlay(), "endlevel_drop_filled.ctx") == 3
				&& sprites(overlay(), "feather_dialogue.ctx") == 1);
		// With zero-based indices, (5, 19) is that same level 120.
		assertEquals(3, (int) onGame(() -> SaveInfo.waterDropsCollected(5, 19)));
		choose(end, LevelEndView.NEXT_BUTTON);
		tapPopUp(false);
		// After level 120, Next leads to the main scene, not a comic.
		waitForScene(MainScene.class);
		assertTrue(achieved(23));
		// Level 140 is zone index 6, level 20, and no pop-up shows because it already did after
		// level 120.
		choose(win(chooseLevel(main, 6, 20), 89, 259, 271, 341), LevelEndView.NEXT_BUTTON);
		waitForScene(MainScene.class);
		waitForView(MainSceneZoneContentView.class, main);
		assertTrue(achieved(24));
	}

	@Test
	public void aDialogsContentCanBeCleared() {
		startToMainMenu();
		// There is no assertion: the test checks that setting content and then clearing it with
		// null runs through on the game thread.
		onGame(() -> {
			DialogView dialog = new DialogView();
			dialog.setContentView(new View());
			dialog.setContentView(null);
			return null;
		});
	}
}
