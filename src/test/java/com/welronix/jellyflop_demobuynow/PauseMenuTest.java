/*
 * Tests the in-game pause pull-out: opening it with the HUD button, the Menu key and Back; what
 * each of its buttons does; and whether the in-game banner is on screen at each step. The pull-out
 * is found by its pause_dialogue image and counts as open only when its right edge meets the
 * screen's. It counts as closed when menuShown is false, the pull-out is gone and no full-screen
 * button is left on the scene. A level left through Back keeps its Game instance, which the same
 * level cell then restores.
 */
package com.welronix.jellyflop_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.welronix.jellyflop_demobuynow.dialog.AchievementNotification;
import com.welronix.jellyflop_demobuynow.dialog.LevelEndView;
import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.scene.GameScene;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.HatsPullableView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneFirstContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneLevelSelectContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.PullableTab;
import com.welronix.marketingsauron.ads.BannerAdPoint;
import com.welronix.system.Image;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.ExpandingImageView;

import org.junit.Test;

/** The pause menu, banner ads, and a level kept for a later restore. */
public class PauseMenuTest extends GameTestBase {

	/**
	 * Each start here is followed by freshBannerAndNotices, so every test begins with it applied.
	 */
	@Override
	protected void start() {
		super.start();
		freshBannerAndNotices();
	}

	/** The pause pull-out on screen, once it has slid in; null when none is shown. */
	private ExpandingImageView pullout(GameScene scene) {
		// The image is fetched on the game thread and compared by identity with each view's image
		// field.
		Object image = onGame(() -> Image.getImage("pause_dialogue.ctx"));
		for (ExpandingImageView v : find(ExpandingImageView.class, scene)) {
			// A matching view at or past the screen's right edge is parked or still sliding, so it
			// does not count.
			if (field(v, "image") == image && onGame(() -> v.getParentNode() != null && v.getX() < Director.screenSize.width)) {
				return v;
			}
		}
		return null;
	}

	private ExpandingImageView waitForMenu(GameScene scene) {
		// The menu is open once it has fully slid in, with x equal to the screen width minus its
		// own width; for example, 800 − 200 = 600 on an 800-wide screen.
		waitFor("the pause menu", () -> pullout(scene) != null
				&& pullout(scene).getXf() == Director.screenSize.width - pullout(scene).getWidthf());
		return pullout(scene);
	}

	private void waitForMenuClosed(GameScene scene) {
		// A Button that fills the screen and sits directly on the scene is taken as the dimmed
		// area behind the menu, and it must be gone too.
		waitFor("the pause menu and its dimmed area to go", () -> !(boolean) field(scene, "menuShown") && pullout(scene) == null
				&& find(Button.class, scene).stream().noneMatch(b -> b.getParentNode() == scene
						&& b.getWidth() == Director.screenSize.width && b.getHeight() == Director.screenSize.height));
	}

	/** The pull-out's buttons in order: level select, main menu, clear level, the tab. */
	private Button menuButton(GameScene scene, int index) {
		// Waits for the menu before reading its buttons, so the indices refer to the fully built
		// pull-out.
		return find(Button.class, waitForMenu(scene)).get(index);
	}

	private boolean bannerShown() {
		// Reads the most recently created banner point, whichever one that is.
		return BannerAdPoint.lastCreated.isViewOnScreen();
	}

	private int lines(GameScene scene) {
		return onGame(() -> ((Game) field(scene, "game")).getGameLayer().getNumberOfLines());
	}

	/** The HUD button opens it with the banner; the game below takes no drag; the tab closes it. */
	@Test
	public void menuButtonOpensItOverTheGame() {
		GameScene scene = playLevel(startToMainMenu(), 0, 1);
		tap(scene.menuButton);
		waitForMenu(scene);
		assertEquals("BannerAdPoint inGameMenuBanner", BannerAdPoint.lastCreated.toString());
		assertTrue(bannerShown());
		// A drag over the game while the menu shows draws no line, and the menu then closes.
		drag(100, 240, 300, 300);
		assertEquals("no line under the menu", 0, lines(scene));
		waitForMenuClosed(scene);
		assertFalse(bannerShown());

		tap(scene.menuButton);
		// Index 3 is the tab, which closes the menu.
		tap(menuButton(scene, 3));
		waitForMenuClosed(scene);
		assertFalse(bannerShown());
		drawLine(140, 300, 300, 370);
		assertEquals("the game takes touches again", 1, lines(scene));
	}

	/** Menu opens and closes it; Back opens it, and Back again leaves the level, which is kept and restored. */
	@Test
	public void menuAndBackKeysAndTheLevelIsKept() {
		MainScene main = startToMainMenu();
		GameScene scene = playLevel(main, 0, 1);
		Game game = field(scene, "game");
		// The Menu key toggles the pull-out. Back opens it, and Back again while it is open leaves
		// the level.
		key(KeyEvent.KEYCODE_MENU);
		waitForMenu(scene);
		key(KeyEvent.KEYCODE_MENU);
		waitForMenuClosed(scene);
		key(KeyEvent.KEYCODE_BACK);
		waitForMenu(scene);
		key(KeyEvent.KEYCODE_BACK);
		waitForScene(MainScene.class);
		assertFalse(bannerShown());
		assertSame(game, JellyflopApplication.getGame());
		// Choosing cell 1 again gives a scene built on the same Game, so the level is restored
		// rather than started fresh.
		GameScene again = chooseCell(main, 1);
		assertSame(game, field(again, "game"));
	}

	/** Clear Level, the hats panel (Back closes its pop-up, then the panel, before the menu) and Remove Ads. */
	@Test
	public void clearLevelHatsAndRemoveAds() {
		GameScene scene = playLevel(startToMainMenu(), 0, 1);
		drawLine(140, 300, 300, 370);
		assertEquals(1, lines(scene));
		tap(scene.menuButton);
		// Index 2 is Clear Level: it removes the line and brings the remaining jelly back to 1.0.
		tap(menuButton(scene, 2));
		waitForMenuClosed(scene);
		assertEquals(0, lines(scene));
		assertEquals(1f, onGame(() -> scene.getPercentJellygelRemaining()), 0.001f);
		assertFalse(bannerShown());

		tap(scene.menuButton);
		waitForMenu(scene);
		HatsPullableView hats = field(scene, "hatsView");
		// Waits 600 ms before tapping the hats tab.
		pause(600);
		tap(find(PullableTab.class, hats).get(0));
		waitFor("the hats panel and its first-time pop-up", () -> hats.isShowing() && field(hats, "hatPopUp") != null);
		key(KeyEvent.KEYCODE_BACK);
		waitFor("the pop-up to close", () -> field(hats, "hatPopUp") == null);
		assertTrue(hats.isShowing());
		key(KeyEvent.KEYCODE_BACK);
		waitFor("the hats panel to close", () -> !hats.isShowing());
		assertTrue("the menu stays", field(scene, "menuShown"));

		Button removeAds = null;
		// Remove Ads is taken to be the Button whose parent is itself a Button; the loop keeps the
		// last such match.
		for (Button b : find(Button.class, scene)) {
			if (b.getParentNode() instanceof Button) {
				removeAds = b;
			}
		}
		tap(removeAds);
		waitFor("the store", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(app.getBuyNowURL(), intent.getDataString());
		assertFalse(bannerShown());
	}

	/** Main Menu and Level Select leave the level for the main scene's views. */
	@Test
	public void mainMenuAndLevelSelectButtons() {
		MainScene main = startToMainMenu();
		GameScene scene = playLevel(main, 0, 1);
		tap(scene.menuButton);
		tap(menuButton(scene, 1));
		waitForScene(MainScene.class);
		waitForView(MainSceneFirstContentView.class, main);
		assertFalse(bannerShown());

		GameScene again = playLevel(main, 0, 1);
		tap(again.menuButton);
		tap(menuButton(again, 0));
		waitForScene(MainScene.class);
		waitForView(MainSceneLevelSelectContentView.class, main);
		assertFalse(bannerShown());
	}

	/** The banner shows with the level end and hides while achievement notices show, then comes back. */
	@Test
	public void bannerHidesWhileAnAchievementShows() {
		MainScene main = startToMainMenu();
		// After this About cheat, winning level 1 raises achievement notices over the level end,
		// and the banner is hidden while they show.
		aboutCheat(main, "Lena Ostrander");
		GameScene scene = playLevel(main, 0, 1);
		drawLine(140, 300, 300, 370);
		tap(scene.playButton);
		waitFor("an achievement notice", () -> !find(AchievementNotification.class, overlay()).isEmpty());
		assertFalse(bannerShown());
		assertTrue(!find(LevelEndView.class, overlay()).isEmpty());
		// The 60000 ms limit gives the notices time to finish before the banner returns.
		waitFor("the notices to end", () -> find(AchievementNotification.class, overlay()).isEmpty()
				&& bannerShown(), 60000);
		waitForDialogShown();
		// Menu leaves the level, and the banner is not on screen in the main scene.
		tap(((Button[]) field(find(LevelEndView.class, overlay()).get(0), "buttons"))[LevelEndView.MENU_BUTTON]);
		waitForScene(MainScene.class);
		assertFalse(bannerShown());
	}
}
