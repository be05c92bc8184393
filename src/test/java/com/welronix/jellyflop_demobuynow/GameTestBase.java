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
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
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
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	@After
	public void tearDown() {
		Throwable error = Director.lastError;
		stop();
		Director.lastError = null;
		assertNull("the game thread threw", error);
	}

	protected <T> T onGame(Callable<T> call) {
		try {
			return Director.callOnGameThread(call);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected void waitFor(String what, Callable<Boolean> condition) {
		waitFor(what, condition, 30000);
	}

	protected void waitFor(String what, Callable<Boolean> condition, long millis) {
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
		float[] size = onGame(() -> new float[] {v.getWidthf(), v.getHeightf()});
		return onScreen(v, size[0] / 2, size[1] / 2);
	}

	protected void tap(View v) {
		float[] p = centreOf(v);
		tapAt(p[0], p[1]);
	}

	protected void tapAt(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		pause(50);
		touch(MotionEvent.ACTION_UP, x, y);
		pause(50);
	}

	protected void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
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
		content.getChildAt(0).dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void key(int keyCode) {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
		pause(50);
	}

	/** A field of one of the game's objects, by its name in the game's code. */
	@SuppressWarnings("unchecked")
	protected <T> T field(final Object owner, final String name) {
		return onGame(() -> {
			for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
				try {
					java.lang.reflect.Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return (T) f.get(owner);
				} catch (NoSuchFieldException e) {
					// declared further up
				}
			}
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
		waitFor("Continue", () -> !find(Button.class, demo).isEmpty());
		tap(find(Button.class, demo).get(0));
		waitFor("the sound prompt", () -> !find(PromptView.class, overlay()).isEmpty());
		pause(500); // the prompt slides in for 0.25 s; a tap aimed at its button before then misses
		tap(promptButton(PromptView.OK_BUTTON));
		return waitForScene(MainScene.class);
	}

	protected View overlay() {
		return onGame(() -> Director.getOverlayScene());
	}

	/** The button of the prompt on screen with the given tag (PromptView.OK_BUTTON, CANCEL_BUTTON). */
	protected Button promptButton(int tag) {
		for (Button b : find(Button.class, overlay())) {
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
		waitFor("the level to settle", () -> game.getNumberOfChildren() > 0 && Director.getCurrentScene() == game);
		pause(1000);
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
				for (View v = s; v != null && v != root; v = (View) v.getParentNode()) {
					shown &= v.visible;
				}
				if (shown && field(s, "image") == image) {
					return true;
				}
			}
			return false;
		});
	}
}
