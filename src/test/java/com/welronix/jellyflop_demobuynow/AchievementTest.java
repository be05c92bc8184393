/*
 * Tests achievements end to end through GameTestBase. One test plays level 4 to earn the miss
 * achievement, waits for its notice, then restarts and checks that the saved achievement is
 * listed; it closes the list once with Back and once with its button. The other marks every
 * visible achievement except the twitter one as stored, then taps the twitter button twice. It
 * expects a single twitter notice, followed by the all-achievements notice and an empty queue.
 */
package com.welronix.jellyflop_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welronix.jellyflop_demobuynow.dialog.AchievementNotification;
import com.welronix.jellyflop_demobuynow.dialog.AchievementsView;
import com.welronix.jellyflop_demobuynow.scene.GameScene;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.system.Preferences;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.Label;

import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;

/** Achievements and their notices, and the achievements list. */
public class AchievementTest extends GameTestBase {

	private List<AchievementNotification> notices() {
		return find(AchievementNotification.class, overlay());
	}

	/**
	 * Requires exactly one notice on the overlay, so queued notices must appear one at a time.
	 */
	private void waitForNotice(final String text) {
		waitFor(text, () -> {
			List<AchievementNotification> shown = notices();
			return shown.size() == 1 && text.equals(shown.get(0).descriptionText);
		});
	}

	private boolean earned(final int id) {
		// Read on the game thread from the "achievements" preferences under "achievement" plus the
		// id.
		return onGame(() -> Preferences.getPreferences("achievements").getBoolean("achievement" + id));
	}

	private AchievementsView openList(View menu) {
		tap(field(menu, "achievementButton"));
		waitFor("the list", () -> !find(AchievementsView.class, menu).isEmpty());
		// Lets the list's entrance finish before the test reads or taps it.
		pause(600);
		return find(AchievementsView.class, menu).get(0);
	}

	@Test
	public void earnedInPlayIsAnnouncedAndListedAfterANewStart() {
		final MainScene main = startToMainMenu();
		onGame(() -> {
			main.selectedLevel(4);
			return null;
		});
		GameScene game = waitForScene(GameScene.class);
		pause(1000);
		// Draws a line, in screen pixels, that this test expects Jelly to miss.
		drag(560, 60, 720, 60);
		tap(field(game, "playButton"));
		waitForNotice("Oh no! You dropped Jelly and missed a line!");
		assertTrue(earned(Achievement.miss));
		waitFor("the notice to leave", () -> notices().isEmpty());
		// Stopping and starting again stands for a new process, so the listing must come from
		// saved preferences.
		stop();

		View menu = field(startToMainMenu(), "contentView");
		AchievementsView list = openList(menu);
		assertTrue(onGame(() -> find(Label.class, list).stream()
				.anyMatch(l -> "Oh no! You dropped Jelly and missed a line!".equals(l.getText()))));
		assertTrue(showsImage(list, "achievement_unlocked.ctx"));
		key(KeyEvent.KEYCODE_BACK);
		// Back must remove the view and also clear the menu's achievementsMenu field.
		waitFor("Back to close it", () -> find(AchievementsView.class, menu).isEmpty()
				&& field(menu, "achievementsMenu") == null);
		AchievementsView again = openList(menu);
		tap(find(Button.class, again).get(0));
		waitFor("its button to close it", () -> find(AchievementsView.class, menu).isEmpty());
	}

	@Test
	public void eachIsStoredOnceAndTheLastComesWithAllTheOthers() {
		View menu = field(startToMainMenu(), "contentView");
		onGame(() -> {
			for (Achievement a : Achievement.list) {
				// Hidden achievements and the twitter one are left unset, so the twitter tap earns
				// the last visible achievement.
				if (!a.hidden && a.id != Achievement.twitter) {
					Preferences.getPreferences("achievements").set("achievement" + a.id, true);
				}
			}
			return null;
		});
		pause(1000);
		tap(field(menu, "twitterButton"));
		// The second tap checks that an achievement already earned is neither stored nor announced
		// again.
		tap(field(menu, "twitterButton"));
		waitForNotice("You followed us on Twitter!");
		assertTrue(earned(Achievement.allAchievements));
		waitForNotice("You got all achievements!");
		// The queue is static, so a fresh Achievement serves only as the owner for the reflective
		// read.
		assertEquals("nothing after it", 0, (int) onGame(() -> ((List<?>) field(new Achievement(0, "", "", ""), "queue")).size()));
	}
}
