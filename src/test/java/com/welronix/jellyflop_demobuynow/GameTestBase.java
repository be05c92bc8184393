/*
 * Base for Robolectric tests that launch the activity as Android would and play it as a player.
 * Taps and drags become MotionEvents sent to the content view's first child, and keys are
 * dispatched to the activity; the main looper is idled after each so posted work runs. Game state
 * is read on the game thread through Director.callOnGameThread, and private fields are read by
 * reflection. Conditions are polled until a timeout, and tearDown fails the test if the game
 * thread recorded an error. Navigation helpers chain from the demo notice through the sound prompt
 * and menus into a level.
 */
package com.welronix.jellyflop_demobuynow;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welronix.jellyflop_demobuynow.dialog.PromptView;
import com.welronix.jellyflop_demobuynow.scene.DemoScene;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.jellyflop_demobuynow.dialog.DialogView;
import com.welronix.jellyflop_demobuynow.scene.GameScene;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneFirstContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneLevelSelectContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneZoneContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.ZoneSelectView;
import com.welronix.system.Image;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android does and plays it as a player would: taps and drags on the screen,
 * Back and Menu keys. Game state is read on the game thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	/**
	 * Null between stop() and the next start().
	 */
	protected ActivityController<JellyflopApplication> controller;
	protected JellyflopApplication app;

	protected void start() {
		// Each start stands for a new process: no game is held from an earlier one.
		JellyflopApplication.destroyGame();
		controller = Robolectric.buildActivity(JellyflopApplication.class).setup();
		app = controller.get();
	}

	/** Stops the running game, as when the player leaves it, and checks it threw nothing. */
	protected void stop() {
		if (controller != null) {
			// Runs pause, stop and destroy in lifecycle order, then drops the controller so a
			// second stop does nothing.
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	@After
	public void tearDown() {
		// The error is read before stopping and cleared after, so the next test starts with no
		// error left over.
		Throwable error = Director.lastError;
		stop();
		Director.lastError = null;
		assertNull("the game thread threw", error);
	}

	protected <T> T onGame(Callable<T> call) {
		try {
			return Director.callOnGameThread(call);
		} catch (Exception e) {
			// Any exception from the game-thread call, including a failed condition, becomes a
			// test failure.
			throw new AssertionError(e);
		}
	}

	protected void waitFor(String what, Callable<Boolean> condition) {
		waitFor(what, condition, 30000);
	}

	protected void waitFor(String what, Callable<Boolean> condition, long millis) {
		// Polls every 20 ms until the deadline; each round idles the main looper before the
		// condition is checked on the game thread. The default deadline is 30 s.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (onGame(condition)) {
				return;
			}
			pause(20);
		}
		fail("timed out waiting for " + what);
	}

	protected static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	protected Scene scene() {
		return onGame(() -> Director.getCurrentScene());
	}

	@SuppressWarnings("unchecked")
	protected <T extends Scene> T waitForScene(final Class<T> type) {
		// Matches subclasses as well, and the scene is read again after the wait.
		waitFor(type.getSimpleName(), () -> type.isInstance(Director.getCurrentScene()));
		return (T) scene();
	}

	/** The views of the current scene and the overlay whose class is or extends the given one. */
	protected <T extends View> List<T> find(final Class<T> type, final View root) {
		return onGame(() -> {
			List<T> found = new ArrayList<T>();
			collect(root, type, found);
			return found;
		});
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
		// Walks depth-first from the root, which is itself included when it matches.
		if (type.isInstance(v)) {
			found.add((T) v);
		}
		for (int i = 0; i < v.getNumberOfChildren(); i++) {
			collect(v.getChildAt(i), type, found);
		}
	}

	/** The screen position of a point in a view's own coordinates. */
	protected float[] onScreen(final View v, final float x, final float y) {
		return onGame(() -> {
			Point out = Point.makePoint(0f, 0f);
			View.convertPoint(v, null, Point.makePoint(x, y), out);
			return new float[] {out.getXf(), out.getYf()};
		});
	}

	protected float[] centreOf(final View v) {
		// For example, a 100×40 view's centre is its own point (50, 20) converted to the screen.
		float[] size = onGame(() -> new float[] {v.getWidthf(), v.getHeightf()});
		return onScreen(v, size[0] / 2, size[1] / 2);
	}

	/** The view's screen centre once it has stopped moving (a list may still coast after a drag). */
	protected float[] settled(View v) {
		float[] at = centreOf(v);
		// At most 50 rounds of 100 ms (5 s); it stops once both axes have moved by less than half
		// a pixel between samples.
		for (int i = 0; i < 50; i++) {
			pause(100);
			float[] now = centreOf(v);
			if (Math.abs(now[0] - at[0]) < 0.5f && Math.abs(now[1] - at[1]) < 0.5f) {
				break;
			}
			at = now;
		}
		return at;
	}

	protected void tap(View v) {
		float[] p = centreOf(v);
		tapAt(p[0], p[1]);
	}

	protected void tapAt(float x, float y) {
		// Short pauses between down and up, and after the up, give the game thread time to take
		// each event.
		touch(MotionEvent.ACTION_DOWN, x, y);
		pause(50);
		touch(MotionEvent.ACTION_UP, x, y);
		pause(50);
	}

	protected void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Ten evenly spaced moves; from (560, 60) to (720, 60) they fall at x = 576, 592, …, 720.
		for (int i = 1; i <= 10; i++) {
			pause(20);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		pause(20);
		touch(MotionEvent.ACTION_UP, x2, y2);
		pause(50);
	}

	protected void touch(int action, float x, float y) {
		ViewGroup content = (ViewGroup) app.findViewById(android.R.id.content);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// The content view's first child is the view the game draws into and takes touches on.
		content.getChildAt(0).dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void key(int keyCode) {
		// Both down and up are sent, so handlers that act on either one fire.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
		pause(50);
	}

	/** A field of one of the game's objects, by its name in the game's code. */
	@SuppressWarnings("unchecked")
	protected <T> T field(final Object owner, final String name) {
		return onGame(() -> {
			// Walks up the class chain, so the nearest declaring class wins when names shadow each
			// other.
			for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
				try {
					java.lang.reflect.Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return (T) f.get(owner);
				} catch (NoSuchFieldException e) {
					// declared further up
				}
			}
			// Reached only when no class up to Object declares the name.
			throw new AssertionError("no field " + name);
		});
	}

	/** From the start through the demo notice and the sound prompt to the main menu. */
	protected MainScene startToMainMenu() {
		start();
		return continueToMainMenu();
	}

	/** From the demo notice through the sound prompt to the main menu. */
	protected MainScene continueToMainMenu() {
		DemoScene demo = waitForScene(DemoScene.class);
		// The demo notice's first button is taken as Continue once any button exists.
		waitFor("Continue", () -> !find(Button.class, demo).isEmpty());
		tap(find(Button.class, demo).get(0));
		waitFor("the sound prompt", () -> !find(PromptView.class, overlay()).isEmpty());
		// Waits for the prompt's entrance to end, because taps during it may miss.
		waitForDialogShown();
		tap(promptButton(PromptView.OK_BUTTON));
		return waitForScene(MainScene.class);
	}

	protected View overlay() {
		return onGame(() -> Director.getOverlayScene());
	}

	/** The button of the prompt on screen with the given tag (PromptView.OK_BUTTON, CANCEL_BUTTON). */
	protected Button promptButton(int tag) {
		for (Button b : find(Button.class, overlay())) {
			// The prompt's buttons are told apart by tag rather than by position.
			if (b.tag == tag) {
				return b;
			}
		}
		throw new AssertionError("no prompt button " + tag);
	}

	/** Starts a level as the level select does, draws the winning line (level units) and plays it to the level end. */
	protected com.welronix.jellyflop_demobuynow.scene.GameScene winLevel(final MainScene main, final int level,
			float ax, float ay, float bx, float by) {
		onGame(() -> {
			main.selectedLevel(level);
			return null;
		});
		com.welronix.jellyflop_demobuynow.scene.GameScene game = waitForScene(com.welronix.jellyflop_demobuynow.scene.GameScene.class);
		// Waits until the level has children and is still the current scene before the line is
		// drawn.
		waitFor("the level to settle", () -> game.getNumberOfChildren() > 0 && Director.getCurrentScene() == game);
		pause(1000);
		// Level units to screen pixels at 0.8: (140, 300) becomes (112, 240).
		drag(ax * 0.8f, ay * 0.8f, bx * 0.8f, by * 0.8f);
		tap(field(game, "playButton"));
		waitFor("the level end", () -> !find(com.welronix.jellyflop_demobuynow.dialog.LevelEndView.class, overlay()).isEmpty());
		return game;
	}

	/** Whether a shown sprite under root draws the named image. */
	protected boolean showsImage(final View root, final String imageName) {
		return onGame(() -> {
			Object image = com.welronix.system.Image.getImage(imageName);
			for (com.welronix.ui.node.Sprite s : find(com.welronix.ui.node.Sprite.class, root)) {
				boolean shown = true;
				// A sprite counts as shown only if it and every ancestor below the root is
				// visible; the root's own flag is not checked.
				for (View v = s; v != null && v != root; v = (View) v.getParentNode()) {
					shown &= v.visible;
				}
				// Compared by identity with the image that Image.getImage returns for the name.
				if (shown && field(s, "image") == image) {
					return true;
				}
			}
			return false;
		});
	}

	// Helpers for the level end and the pause menu (LevelEndTest, PauseMenuTest).

	/** From the main menu's Play through the zone select to a level's cell. */
	protected GameScene playLevel(MainScene main, int zone, int cell) {
		tap(field(waitForView(MainSceneFirstContentView.class, main), "playButton"));
		return chooseLevel(main, zone, cell);
	}

	/** From the zone select (swiping to the zone's icon) through the level select to a level's cell. */
	protected GameScene chooseLevel(MainScene main, int zone, int cell) {
		chooseZone(main, zone);
		return chooseCell(main, cell);
	}

	/** From the zone select, swiping to the zone's icon, to its level select. */
	protected View chooseZone(MainScene main, int zone) {
		View zones = waitForView(MainSceneZoneContentView.class, main);
		View icon = null;
		for (View v : find(View.class, zones)) {
			// Zone icons are views of the given tag, declared inside ZoneSelectView and enabled
			// for interaction; the last match is kept.
			if (v.tag == zone && v.isInteractionEnabled() && v.getClass().getEnclosingClass() == ZoneSelectView.class) {
				icon = v;
			}
		}
		for (int i = 0; i < 10; i++) {
			float x = centreOf(icon)[0];
			// Up to ten swipes bring the icon into the 250–550 px band; an icon left of 250 is
			// dragged right, otherwise left.
			if (x > 250 && x < 550) {
				break;
			}
			drag(x < 250 ? 300 : 500, 240, x < 250 ? 500 : 300, 240);
			pause(700);
		}
		tap(icon);
		return waitForView(MainSceneLevelSelectContentView.class, main);
	}

	/** Taps a level's cell in the level select. */
	protected GameScene chooseCell(MainScene main, int cell) {
		View levels = waitForView(MainSceneLevelSelectContentView.class, main);
		tap(levelCell(levels, cell));
		return waitForScene(GameScene.class);
	}

	/** The button of a level's cell in the level select; null when the level is locked. */
	protected Button levelCell(View levels, int cell) {
		for (Button b : find(Button.class, levels)) {
			// The back button is excluded in case its tag equals the cell number.
			if (b.tag == cell && b != field(levels, "backButton")) {
				return b;
			}
		}
		return null;
	}

	/** The shown view of a class under a root, once its entrance has ended. */
	protected <T extends View> T waitForView(Class<T> type, View root) {
		// A view counts as settled once it is enabled and at x 0, which marks the end of its
		// entrance.
		waitFor(type.getSimpleName(), () -> !find(type, root).isEmpty() && find(type, root).get(0).isInteractionEnabled()
				&& find(type, root).get(0).getX() == 0);
		return find(type, root).get(0);
	}

	/** Draws a line from A to B in level units (0.8 screen px each). */
	protected void drawLine(float ax, float ay, float bx, float by) {
		drag(ax * 0.8f, ay * 0.8f, bx * 0.8f, by * 0.8f);
		pause(300);
	}

	/** Waits until the dialogs on screen have ended their entrance (taps during it may miss). */
	protected void waitForDialogShown() {
		waitFor("the dialog's entrance", () -> {
			for (DialogView d : find(DialogView.class, overlay())) {
				// Any dialog with a running animation means the entrance has not ended.
				if (field(d, "currentAnimation") != null) {
					return false;
				}
			}
			return true;
		});
	}

	/** Taps a name in the About view 20 times (its hidden cheats), closes the prompt and the view. */
	protected void aboutCheat(MainScene main, String name) {
		View menu = waitForView(MainSceneFirstContentView.class, main);
		tap(field(menu, "infoButton"));
		waitFor("the About view", () -> field(menu, "aboutMenu") != null
				&& ((View) field(field(menu, "aboutMenu"), "dialogView")).getScaleX() == 1f);
		Label label = null;
		for (Label l : find(Label.class, (View) field(menu, "aboutMenu"))) {
			if (name.equals(l.getText())) {
				label = l;
			}
		}
		// The credits list is dragged by its left margin, where no name takes the touch.
		final View list = (View) label.getParentNode();
		// x is 8 in the list's own coordinates, converted to the screen.
		float x = onScreen(list, 8, 0)[0];
		for (int i = 0; i < 10; i++) {
			float y = settled(label)[1];
			if (y > 100 && y < 380) {
				break;
			}
			// Moves the label to the middle and holds there before lifting, so the list does not coast on.
			float from = y < 100 ? 150 : 350, to = from + 240 - y;
			touch(MotionEvent.ACTION_DOWN, x, from);
			for (int step = 1; step <= 10; step++) {
				pause(20);
				touch(MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10);
			}
			// The hold before the last move and the lift stops the list from coasting.
			pause(300);
			touch(MotionEvent.ACTION_MOVE, x, to);
			pause(50);
			touch(MotionEvent.ACTION_UP, x, to);
		}
		for (int i = 0; i < 20; i++) {
			// Twenty taps reach the hidden cheat.
			tap(label);
		}
		waitFor("the cheat's prompt", () -> !find(PromptView.class, overlay()).isEmpty());
		waitForDialogShown();
		tap(promptButton(PromptView.CANCEL_BUTTON)); // a close-style prompt: its one button
		waitFor("the prompt to close", () -> find(PromptView.class, overlay()).isEmpty());
		key(KeyEvent.KEYCODE_BACK);
		waitFor("the About view to close", () -> field(menu, "aboutMenu") == null);
	}

	/** How many sprites under a root show the named image. */
	protected int sprites(View root, String image) {
		Object wanted = onGame(() -> Image.getImage(image));
		int n = 0;
		for (Sprite s : find(Sprite.class, root)) {
			// Only the sprite's own visible flag is checked, not its ancestors'.
			if (field(s, "image") == wanted && s.visible) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Robolectric keeps classes loaded between tests: once the game is started, the banner's and the achievement queue's
	 * statics are set back to what a new process starts with, so a notice or banner left by an earlier test does not
	 * carry over.
	 */
	protected void freshBannerAndNotices() {
		onGame(() -> {
			// Each row holds the class, the static field name and the value a new process starts
			// with.
			Object[][] statics = {
				{GameScene.class, "bannerAd", null}, {GameScene.class, "bannerAdView", null},
				{GameScene.class, "showingBanner", false}, {GameScene.class, "achievementSuppressingBanner", false},
				{com.welronix.jellyflop_demobuynow.util.Achievement.class, "currentAchievementNotification", null},
				{com.welronix.jellyflop_demobuynow.util.Achievement.class, "queue", new java.util.Vector<Object>()},
			};
			for (Object[] s : statics) {
				java.lang.reflect.Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
				f.setAccessible(true);
				f.set(null, s[2]);
			}
			return null;
		});
	}
}
