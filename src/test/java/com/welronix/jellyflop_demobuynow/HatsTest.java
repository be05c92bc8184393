/*
 * Tests the hats panel through GameTestBase: the first-open pop-up, wearing a hat on every jelly,
 * unlocks at each 25 drops, the hidden hat from the About logo, the pause menu's panel and petting
 * the big jelly. Progress is seeded into SaveInfo on the game thread, and the hat counter is reset
 * where needed, because the runner keeps statics between tests.
 */
package com.welronix.jellyflop_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welronix.jellyflop_demobuynow.dialog.AboutView;
import com.welronix.jellyflop_demobuynow.dialog.AchievementNotification;
import com.welronix.jellyflop_demobuynow.dialog.HatPopUp;
import com.welronix.jellyflop_demobuynow.dialog.NewHatNotification;
import com.welronix.jellyflop_demobuynow.game.SaveInfo;
import com.welronix.jellyflop_demobuynow.scene.DemoScene;
import com.welronix.jellyflop_demobuynow.scene.GameScene;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.HatsPullableView;
import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.system.Preferences;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;

import java.util.List;

import org.junit.Test;

/** Hat unlocks and wearing hats. */
public class HatsTest extends GameTestBase {

	/** Levels from 4 on passed with three drops each, and the pop-up seen, before the main menu is built. */
	private MainScene startWithDrops(final int levels) {
		// Seeding happens while the demo notice shows, before continueToMainMenu builds the menu,
		// so the panel is set up from these saves. Slot i + 3 is level i + 4, at three drops each.
		start();
		waitForScene(DemoScene.class);
		onGame(() -> {
			for (int i = 0; i < levels; i++) {
				SaveInfo.setSaveInfo(i + 3, true, 3, true, 100);
			}
			Preferences.getSharedPreferences().set("firstTimeOpenHatMenu", false);
			return null;
		});
		return continueToMainMenu();
	}

	private HatsPullableView panel(MainScene main) {
		return field(field(main, "contentView"), "hatsView");
	}

	private void toggle(HatsPullableView hats) {
		final boolean showing = onGame(() -> hats.isShowing());
		tap(field(hats, "tab"));
		// Waits for panTimeLeft to reach zero so the pan has ended before the next tap.
		waitFor("the panel to move", () -> hats.isShowing() != showing && (float) field(hats, "panTimeLeft") <= 0);
	}

	private List<Sprite> buttons(HatsPullableView hats, String list) {
		return field(hats, list);
	}

	private boolean inScroller(HatsPullableView hats, View v) {
		return onGame(() -> v.getParentNode() == field(hats, "hatScroller"));
	}

	@Test
	public void firstOpeningShowsThePopUpOnce() {
		MainScene main = startToMainMenu();
		HatsPullableView hats = panel(main);
		pause(1000);
		toggle(hats);
		List<HatPopUp> popUps = find(HatPopUp.class, hats);
		// Opening the panel shows one pop-up and clears the first-time flag at once.
		assertEquals(1, popUps.size());
		assertFalse(onGame(() -> Preferences.getSharedPreferences().getBoolean("firstTimeOpenHatMenu")));
		pause(800);
		tap(find(Button.class, popUps.get(0)).get(0));
		waitFor("the pop-up to close", () -> find(HatPopUp.class, hats).isEmpty());
		toggle(hats);
		// Closing and reopening must not show the pop-up again.
		toggle(hats);
		assertTrue(find(HatPopUp.class, hats).isEmpty());
	}

	@Test
	public void wornHatShowsOnTheMenuJellyAndInALevel() {
		MainScene main = startWithDrops(9);
		HatsPullableView hats = panel(main);
		pause(1000);
		toggle(hats);
		// Index 0 is none and index 1 is chef, per the count checked in the drops test.
		Sprite chef = buttons(hats, "hatButtons").get(1);
		// The single child is the new-hat burst, which wearing the hat removes.
		assertEquals("its new burst", 1, (int) onGame(() -> chef.getNumberOfChildren()));
		tap(chef);
		waitFor("chef worn", () -> "chef".equals(Preferences.getSharedPreferences().getString("currentHat")));
		assertTrue(onGame(() -> chef.getNumberOfChildren() == 0 && Preferences.getSharedPreferences().getBoolean("1has_worn_chef")));
		assertTrue(onGame(() -> Preferences.getSharedPreferences().getBoolean("currentHatScale")));
		assertTrue("the big jelly", showsImage(field(hats, "jelly"), "hats_selector_wear_lg_chef.ctx"));
		toggle(hats);
		View menuJelly = field(field(main, "contentView"), "jelly");
		assertTrue("the menu jelly", showsImage(menuJelly, "hats_selector_wear_sm_chef.ctx"));
		// Nine levels at three drops make 27, past the first hat's 25.
		GameScene game = winLevel(main, 1, 140, 300, 300, 370);
		assertTrue("the jelly in play", showsImage(game, "hats_selector_wear_sm_chef.ctx"));
		waitFor("the level-end jelly", () -> showsImage(overlay(), "hats_selector_wear_sm_chef.ctx"));
	}

	@Test
	public void dropsPastTwentyFiveOpenTheFirstHatAndItsNoticeOpensThePanel() {
		MainScene main = startWithDrops(8);
		// A new process starts counting hats from none; the test runner keeps the game's statics.
		onGame(() -> Achievement.previousHatCount = 0);
		winLevel(main, 3, 90, 290, 250, 350);
		// Levels 4 to 11 give 24 drops; winning level 3 with three more makes 27, which crosses 25
		// and opens chef.
		assertEquals(27, (int) onGame(() -> SaveInfo.getDropsForAllLevels()));
		waitFor("the hat notice", () -> !find(AchievementNotification.class, overlay()).isEmpty()
				&& find(AchievementNotification.class, overlay()).get(0).isHat());
		pause(500);
		tap(find(AchievementNotification.class, overlay()).get(0));
		waitFor("the hats panel", () -> !find(HatsPullableView.class, overlay()).isEmpty()
				&& find(HatsPullableView.class, overlay()).get(0).isShowing());
		HatsPullableView hats = find(HatsPullableView.class, overlay()).get(0);
		assertEquals("none and chef", 2, buttons(hats, "hatButtons").size());
		// "50" is the label for the next hat's threshold.
		assertTrue(onGame(() -> find(Label.class, hats).stream().anyMatch(l -> "50".equals(l.getText()))));
	}

	@Test
	public void hiddenHatComesWithItsCongratulations() {
		MainScene main = startToMainMenu();
		View menu = field(main, "contentView");
		pause(1000);
		tap(field(menu, "infoButton"));
		waitFor("the about view", () -> !find(AboutView.class, menu).isEmpty());
		pause(800);
		Sprite logo = null;
		for (Sprite s : find(Sprite.class, find(AboutView.class, menu).get(0))) {
			if (s.isInteractionEnabled()) {
				logo = s;
			}
		}
		// Twenty taps on the About view's only interactive sprite unlock the hidden hardcore hat.
		for (int i = 0; i < 20; i++) {
			tap(logo);
		}
		NewHatNotification notice = waitForScene(NewHatNotification.class);
		assertTrue(onGame(() -> Preferences.getSharedPreferences().getBoolean("unlockedHathardcore")));
		pause(800);
		tap(find(Button.class, notice).get(0));
		waitForScene(MainScene.class);
		HatsPullableView hats = panel(main);
		Sprite hardcore = buttons(hats, "hiddenHatButtons").get(0);
		assertTrue(inScroller(hats, hardcore));
		assertTrue("new", onGame(() -> hardcore.getNumberOfChildren() == 1 && hats.hasNewHatTabBurst()));
		// The next hidden hat stays out of the scroller because it has not been unlocked.
		assertFalse(inScroller(hats, buttons(hats, "hiddenHatButtons").get(1)));
	}

	@Test
	public void thePauseMenuPanelDressesTheJellyInPlay() {
		MainScene main = startWithDrops(9);
		onGame(() -> {
			main.selectedLevel(2);
			return null;
		});
		GameScene game = waitForScene(GameScene.class);
		pause(1000);
		tap(field(game, "menuButton"));
		waitFor("the pause menu's panel", () -> field(game, "hatsView") != null);
		HatsPullableView hats = field(game, "hatsView");
		pause(800);
		toggle(hats);
		tap(buttons(hats, "hatButtons").get(1));
		toggle(hats);
		assertTrue(showsImage(field(game, "game"), "hats_selector_wear_sm_chef.ctx"));
	}

	@Test
	public void eachHatOpensAtTwentyFiveDropsMore() {
		MainScene main = startToMainMenu();
		HatsPullableView hats = panel(main);
		onGame(() -> {
			// Sixteen slots at 3 plus slot 16 at 1 make 49 drops, which shows only none and chef.
			// Raising slot 16 to 2 makes 50 and adds the third hat. setupHats rebuilds the panel
			// after each change.
			for (int i = 0; i < 16; i++) {
				SaveInfo.setSaveInfo(i, true, 3, true, 100);
			}
			SaveInfo.setSaveInfo(16, true, 1, true, 100);
			hats.setupHats();
			return null;
		});
		assertEquals("49 drops: none and chef", 2, buttons(hats, "hatButtons").size());
		assertTrue(onGame(() -> find(Label.class, hats).stream().anyMatch(l -> "50".equals(l.getText()))));
		onGame(() -> {
			SaveInfo.setSaveInfo(16, true, 2, true, 100);
			hats.setupHats();
			return null;
		});
		assertEquals("50 drops: space too", 3, buttons(hats, "hatButtons").size());
		assertFalse(onGame(() -> find(Label.class, hats).stream().anyMatch(l -> "50".equals(l.getText()))));
	}

	@Test
	public void pettingTheBigJellyEarnsItsAchievement() {
		MainScene main = startWithDrops(0);
		HatsPullableView hats = panel(main);
		pause(1000);
		toggle(hats);
		// The centre of rightJellyRect, in the panel's own coordinates.
		float[] size = onGame(() -> {
			com.welronix.util.Rect r = field(hats, "rightJellyRect");
			return new float[] {r.x + r.w / 2, r.y + r.h / 2};
		});
		float[] p = onScreen(hats, size[0], size[1]);
		// A 5 px stroke from left to right over the big jelly counts as petting it; the
		// achievement is checked before the lift.
		touch(android.view.MotionEvent.ACTION_DOWN, p[0] - 5, p[1]);
		touch(android.view.MotionEvent.ACTION_MOVE, p[0], p[1]);
		waitFor("achievement 14", () -> Preferences.getPreferences("achievements").getBoolean("achievement14"));
		touch(android.view.MotionEvent.ACTION_UP, p[0], p[1]);
		waitFor("the notice", () -> find(AchievementNotification.class, overlay()).stream()
				.anyMatch(n -> n.descriptionText.startsWith("You pet Jelly")));
	}
}
