/*
 * Drives the game through its menus into real levels and checks play as a player sees it: drawing,
 * pivoting, moving and deleting lines against the jar's amount, running, stopping, dying and
 * retrying, the game objects of later zones, the tutorial labels and the skip button. openLevel is
 * the entry point. It writes the save records, taps play, the zone icon and the level's cell, then
 * stores the Game and GameScene in the shared fields. The helpers jar, lines, play and jelly read
 * those fields, so they only work after openLevel. Touches are given in level units and scaled by
 * 0.8 to screen units, and game state is read on the game thread through onGame.
 */
package com.welronix.jellyflop_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welronix.jellyflop_demobuynow.dialog.LevelEndView;
import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.LineJar;
import com.welronix.jellyflop_demobuynow.game.SaveInfo;
import com.welronix.jellyflop_demobuynow.game.gameobject.Catapult;
import com.welronix.jellyflop_demobuynow.game.gameobject.Jelly;
import com.welronix.jellyflop_demobuynow.game.gameobject.Line;
import com.welronix.jellyflop_demobuynow.game.gameobject.Teleporter;
import com.welronix.jellyflop_demobuynow.scene.GameScene;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneLevelSelectContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.ZoneSelectView;
import com.welronix.jellyflop_demobuynow.util.BezierView;
import com.welronix.jellyflop_demobuynow.util.ScrollingSprite;
import com.welronix.system.Preferences;
import com.welronix.system.Sound;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.Sprite;

import java.util.Vector;

import org.junit.Test;

/** Starting a level, lines, run/stop/die/retry, game objects, tutorials and the skip button. */
public class PlayTest extends GameTestBase {

	/**
	 * Set only by openLevel; the skip test compares against this Game to see that a new one
	 * replaced it.
	 */
	private Game game;
	private GameScene scene;

	/** From the start to level n as a player goes: main menu play, the zone, the level's cell. */
	private Game openLevel(int n) {
		MainScene main = startToMainMenu();
		// Twenty levels per zone: level 22 gives 21 / 20 = zone 1, and level 20 gives zone 0.
		final int zone = (n - 1) / 20;
		onGame(() -> {
			// The save records are written before any menu view is tapped, so the zone and level
			// select are built from them; index i holds level i + 1.
			for (int i = 0; i < n - 1; i++) {
				SaveInfo.setSaveInfo(i, true, 0, true, 0);
			}
			SaveInfo.setSaveInfo(n - 1, false, 0, true, 0);
			Preferences.getSharedPreferences().set("lastZoneIndex", zone);
			return null;
		});
		View first = field(main, "contentView");
		tap(field(first, "playButton"));
		waitFor("the zone select", () -> !find(ZoneSelectView.class, main).isEmpty());
		ZoneSelectView zones = find(ZoneSelectView.class, main).get(0);
		waitFor("the zones", () -> zoneIcon(zones, zone) != null);
		pause(600); // the zone select slides in
		tap(zoneIcon(zones, zone));
		waitFor("the level select", () -> field(main, "contentView") instanceof MainSceneLevelSelectContentView);
		MainSceneLevelSelectContentView levels = field(main, "contentView");
		pause(600);
		// Cells are tagged 1 to 20 within their zone: level 22 has tag 21 % 20 + 1 = 2. The loop
		// has no break, so every matching button is tapped.
		for (Button b : find(Button.class, levels)) {
			if (b.tag == (n - 1) % 20 + 1) {
				tap(b);
			}
		}
		scene = waitForScene(GameScene.class);
		game = onGame(() -> JellyflopApplication.getGame());
		// Confirms that the tapped cell really started level n.
		assertEquals(n, (int) onGame(() -> game.getCurrentLevelNumber()));
		return game;
	}

	private View zoneIcon(ZoneSelectView zones, int zone) {
		for (View v : find(View.class, zones)) {
			// Requires a Sprite whose class is nested in ZoneSelectView (its name starts with that
			// class name and $), so other views sharing the tag are skipped; the result is null
			// until the icons exist, which the waitFor in openLevel polls.
			if (v.tag == zone && v instanceof Sprite && v.getClass().getName().startsWith(ZoneSelectView.class.getName() + "$")) {
				return v;
			}
		}
		return null;
	}

	/** A drag on the play field in level units (the level is fitted at 0.8). */
	private void line(float x1, float y1, float x2, float y2) {
		pause(400); // two touches of a line within 350 ms delete it
		// The level point (400, 100) is touched at (320, 80) on screen.
		drag(x1 * 0.8f, y1 * 0.8f, x2 * 0.8f, y2 * 0.8f);
	}

	private void doubleTap(float x, float y) {
		// The pause keeps these two taps from pairing with an earlier touch; the two together fall
		// within the 350 ms window and delete the line under them.
		pause(400);
		tapAt(x * 0.8f, y * 0.8f);
		tapAt(x * 0.8f, y * 0.8f);
	}

	private float jar() {
		LineJar jar = field(scene, "bounceJar");
		return onGame(() -> jar.getAmount());
	}

	private Vector<Line> lines() {
		// Read straight from the game layer's field, so its size also counts a line the tutorial
		// drew.
		return field(field(game, "gameLayer"), "lines");
	}

	private float[] ends(Line l) {
		return onGame(() -> new float[] {l.getX1(), l.getY1(), l.getX2(), l.getY2()});
	}

	private void play() {
		tap(scene.playButton);
	}

	private void waitForWin() {
		// A win is seen as a LevelEndView in the overlay, and each run gets up to 15 s to reach
		// it.
		waitFor("the level end", () -> !find(LevelEndView.class, overlay()).isEmpty(), 15000);
	}

	private Jelly jelly() {
		return onGame(() -> game.jelly);
	}

	private static void near(float expected, float actual) {
		// Allows up to 4 units either way, so a dragged end need not land exactly on the touched
		// point.
		assertEquals(expected, actual, 4f);
	}

	@Test
	public void startsALevelWithItsZoneHudAndMusic() {
		openLevel(22);
		// Level 22 opens in edit mode with physics off, the jelly waiting, a full jar of 400 and
		// no skip button, since the cheat preference is unset.
		assertTrue(onGame(() -> game.getEditMode() && !game.isPhysicsRunning()));
		assertEquals(Jelly.STATE_WAITING, (int) field(jelly(), "state"));
		assertNotNull(field(field(game, "middlegroundLayer"), "baddie"));
		assertTrue(onGame(() -> scene.playButton.visible && scene.menuButton.visible && scene.skipLevelButton == null));
		near(400, jar());
		waitFor("the beach music", () -> Sound.getPlayingSounds().toString().contains("jf_beach.ogg"));
	}

	@Test
	public void drawPivotMoveAndDeleteALineWithTheJar() {
		openLevel(2);
		float full = jar(); // the tutorial's line is already drawn from it
		line(400, 100, 600, 100);
		assertEquals(2, lines().size());
		Line mine = lines().get(1);
		float[] e = ends(mine);
		// Drawing costs the jar the line's length: if the ends stay at (400, 100) and (600, 100),
		// the length is 200 and the jar drops from full to full − 200.
		float length = (float) Math.hypot(e[2] - e[0], e[3] - e[1]);
		near(full - length, jar());

		line(e[2], e[3], e[2], e[3] + 100); // grab the end: it pivots about the other
		float[] p = ends(mine);
		near(e[0], p[0]);
		// The dragged end follows within 25 units, a looser bound than near, while x1 stays put.
		assertEquals(e[3] + 100, p[3], 25);
		// The jar is charged for the new length, not for the sum of both: ends (400, 100) and
		// (600, 200) cost hypot(200, 100) ≈ 223.6 in total.
		near(full - (float) Math.hypot(p[2] - p[0], p[3] - p[1]), jar());

		float mx = (p[0] + p[2]) / 2, my = (p[1] + p[3]) / 2;
		float before = jar();
		line(mx, my, mx - 50, my + 40); // grab the middle: it moves whole
		float[] m = ends(mine);
		near(p[0] - 50, m[0]);
		near(p[3] + 40, m[3]);
		// A move keeps the length, so the jar is unchanged.
		near(before, jar());

		// Tapping twice at the moved midpoint deletes the line, so its whole length returns to the
		// jar and only the tutorial's line is left.
		doubleTap(mx - 50, my + 40);
		assertEquals(1, lines().size());
		near(full, jar());
	}

	@Test
	public void winsASeaLevelWithADrawnLine() {
		openLevel(2);
		line(810, 300, 650, 370);
		// Taken before play, so the wall-clock span covers the whole run and bounds the jelly's
		// time.
		long started = System.currentTimeMillis();
		play();
		assertTrue(onGame(() -> game.isPhysicsRunning()));
		waitForWin();
		// A first run that wins counts as one try.
		assertEquals(1, (int) onGame(() -> game.getTries()));
		// The jelly's time counts each physics step once, so it is no more than the time played.
		long played = System.currentTimeMillis() - started;
		long flown = onGame(() -> game.getJellyTimeMillis());
		assertTrue(flown + " ms flown in " + played + " ms", flown > 0 && flown <= played);
	}

	@Test
	public void aStraightBezierLineGetsItsShapes() {
		startToMainMenu();
		float[] shapes = onGame(() -> new BezierView("line_stasis_middle.ctx", "line_stasis.ctx",
				100, 300, 200, 300, 300, 300, 400, 300, 8).getPhysicsArray());
		// With the last argument 8 the array holds 11 × 8 = 88 values, all finite for a straight
		// line.
		assertEquals(11 * 8, shapes.length);
		for (float f : shapes) {
			assertTrue(Float.isFinite(f));
		}
	}

	@Test
	public void aScrollingSpriteWaitsForItsImage() {
		startToMainMenu();
		ScrollingSprite sand = onGame(() -> new ScrollingSprite((String) null)); // no image yet: size 0
		onGame(() -> {
			sand.setScrollSpeed(20, 0);
			// This first update runs while the sprite has no image; once the image is set, scrollX
			// must be finite and negative.
			sand.update(0.1f);
			sand.setImageName("level_beach_sand_mid.ctx");
			sand.update(0.1f);
			return null;
		});
		float scrolled = field(sand, "scrollX");
		assertTrue(scrolled < 0 && Float.isFinite(scrolled));
	}

	@Test
	public void fallsInTheWaterSwimsBackAndRetries() {
		openLevel(2);
		play();
		waitFor("the jelly to drown", () -> game.jelly.isSwimmingOffScreen());
		// The death is over when the play button is deselected, edit mode is back, the jelly has a
		// body again and its death animation has ended; swimming back can take up to 20 s.
		waitFor("the jelly back on its plank", () -> !scene.playButton.isSelected() && game.getEditMode()
				&& game.jelly.getBody() != null && !game.jelly.isAnimatingDeath(), 20000);
		// Still one try after the first run and its drowning.
		assertEquals(1, (int) onGame(() -> game.getTries()));
		play();
		assertTrue(onGame(() -> game.isPhysicsRunning()));
		// The jelly has fallen once its y passes 200.
		waitFor("the jelly to fall", () -> game.jelly.getPhysicsY() > 200);
		play(); // stop: back on the plank at once
		assertTrue(onGame(() -> game.getEditMode() && !game.isPhysicsRunning()));
		assertEquals(Jelly.STATE_WAITING, (int) field(jelly(), "state"));
		// The second run, stopped by hand, makes two tries.
		assertEquals(2, (int) onGame(() -> game.getTries()));
	}

	@Test
	public void aFanLiftsTheJellyToTheFeather() {
		openLevel(22);
		line(89, 259, 271, 341);
		play();
		// A non-empty fanForces list shows that the fan's force reached the physics before the
		// win.
		waitFor("the fan's wind", () -> !((Vector<?>) field(game.physics, "fanForces")).isEmpty(), 10000);
		waitForWin();
	}

	@Test
	public void aTeleporterMovesTheJellyToTheFeather() {
		openLevel(42);
		line(164, 157, 276, 323);
		play();
		waitForWin();
		// Teleporter.list is static; at least one teleporter must have set a velocity, which shows
		// that it moved the jelly.
		assertTrue(onGame(() -> Teleporter.list.stream().anyMatch(t -> t.getTeleportVelocity() != null)));
	}

	@Test
	public void aStasisLineCarriesTheJellyToTheFeather() {
		openLevel(62);
		line(99, 261, 261, 379);
		play();
		waitForWin();
		// Time spent in stasis builds up in the physics, so a value above zero means the line
		// carried the jelly.
		assertTrue((float) field(game.physics, "stasisTime") > 0);
	}

	@Test
	public void aCatapultThrowsTheJellyThroughTheDropsToTheFeather() {
		openLevel(81);
		// Level 81 needs no drawn line, because the catapult does the work.
		play();
		// An arm angle over 0.5 rad marks the swing.
		waitFor("the arm to swing", () -> Catapult.list.get(0).body.getAngle() > 0.5f, 10000);
		waitForWin();
		// Both water drops were collected on the way.
		assertEquals(2, (int) field(game, "numberOfWaterDropsCollected"));
	}

	@Test
	public void theSkipButtonGoesToTheNextLevel() {
		startToMainMenu();
		onGame(() -> {
			Preferences.getSharedPreferences().set("skipLevelCheat", true);
			return null;
		});
		// The preference is saved first, then the run is stopped so that openLevel starts a fresh
		// one that reads it; without the preference, level 22 showed no skip button.
		stop();
		openLevel(2);
		assertNotNull(scene.skipLevelButton);
		tap(scene.skipLevelButton);
		// Skipping builds a new Game at level 3 rather than changing the old one.
		waitFor("level 3", () -> JellyflopApplication.getGame() != game
				&& JellyflopApplication.getGame().getCurrentLevelNumber() == 3);
	}

	@Test
	public void aSpikeBesideTheMiddleOneKillsTheJelly() {
		openLevel(23);
		line(150, 240, 250, 260); // the jelly falls on the right one of the spike at x 330
		play();
		// A death without swimming off screen tells a spike death apart from a drowning.
		waitFor("the spike to kill", () -> game.jelly.isAnimatingDeath() && !game.jelly.isSwimmingOffScreen(), 10000);
		waitFor("the jelly back on its plank", () -> game.getEditMode() && !game.jelly.isAnimatingDeath(), 20000);
	}

	/**
	 * Both checks need every given label fully at 1 or 0, so labels mid-fade count as neither and
	 * the waits hold until the fades end.
	 */
	private boolean shown(Vector<AtlasSprite> labels, int... which) {
		for (int i : which) {
			if (labels.get(i).getOpacity() < 1) {
				return false;
			}
		}
		return true;
	}

	private boolean hidden(Vector<AtlasSprite> labels, int... which) {
		for (int i : which) {
			if (labels.get(i).getOpacity() > 0) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void theDeleteTutorialLeadsThePlayerOn() {
		openLevel(2);
		// Labels 0 to 4 are the tutorial's steps, in the order the test meets them.
		Vector<AtlasSprite> labels = field(game, "tutorialLabels");
		Sprite hand = field(game, "tutorialHand");
		waitFor("the first labels and the hand", () -> shown(labels, 0, 1) && hidden(labels, 2, 3, 4) && hand.getOpacity() > 0);
		// The point (180, 260) lies on the tutorial's line, and deleting that line moves the
		// tutorial to its next step.
		doubleTap(180, 260);
		waitFor("draw a new one", () -> hidden(labels, 0, 1) && shown(labels, 2) && hand.getOpacity() == 0);
		assertEquals(0, lines().size());
		line(810, 300, 650, 370);
		// Drawing a line brings up labels 3 and 4.
		waitFor("press play, move or pivot", () -> hidden(labels, 2) && shown(labels, 3, 4));
		play();
		waitFor("the labels to go", () -> hidden(labels, 3, 4));
	}

	@Test
	public void noLineFromANearlyEmptyJarAndNoEditingInTheHardcoreHat() {
		openLevel(2);
		line(300, 100, 700, 100); // takes the rest of the jar and is cut short by it
		assertEquals(2, lines().size());
		// The first line used up the jar.
		near(0, jar());
		line(300, 300, 500, 300);
		// With the jar empty, the second drag draws nothing.
		assertEquals(2, lines().size());
		onGame(() -> {
			// The hat is switched mid-level, and editing is checked at once, with no restart.
			Preferences.getSharedPreferences().set("currentHat", "hardcore");
			return null;
		});
		Line l = lines().get(1);
		float[] e = ends(l);
		line(e[2], e[3], e[2], e[3] + 100);
		doubleTap((e[0] + e[2]) / 2, e[1]);
		// Neither the pivot nor the delete changes anything: the line count and all four ends stay
		// exactly as they were.
		assertEquals(2, lines().size());
		assertTrue(java.util.Arrays.equals(e, ends(l)));
	}

	@Test
	public void theCatapultArmTurnsBackAndRestsWhenTheThrowIsBlocked() {
		openLevel(81);
		line(410, 50, 410, 170); // a wall between the spoon and the feather
		play();
		Catapult c = onGame(() -> Catapult.list.get(0));
		waitFor("the throw", () -> c.body.getAngle() > 0.5f, 10000);
		// The blocked arm sets returning, then clears it once it is back within 0.1 rad of rest,
		// and the goal is never reached.
		waitFor("the arm to turn back", () -> (boolean) field(c, "returning"));
		waitFor("the arm at rest", () -> !(boolean) field(c, "returning") && Math.abs(c.body.getAngle()) < 0.1f);
		assertFalse(onGame(() -> game.physics.gotGoal));
	}
}
