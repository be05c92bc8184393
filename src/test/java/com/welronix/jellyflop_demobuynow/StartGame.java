/*
 * Runs the game once from its Activity and saves a PNG of each of its first screens, numbered in
 * the order shown: the splash, the demo notice, the sound prompt and the main menu. screenshot
 * waits 800 ms for the screen to draw, copies the Director's frame on the game thread and writes
 * it under target/screens.
 */
package com.welronix.jellyflop_demobuynow;

import android.graphics.Bitmap;

import com.welronix.jellyflop_demobuynow.dialog.PromptView;
import com.welronix.jellyflop_demobuynow.scene.DemoScene;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.control.Button;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start command (README): runs the game from its Activity through its first screens, prints
 * each screen shown and saves a screenshot of it in target/screens/.
 */
public class StartGame extends GameTestBase {

	private int shot = 0;

	private void screenshot(String name) {
		pause(800);
		Bitmap frame = onGame(() -> Director.getFrame().copy(Bitmap.Config.ARGB_8888, false));
		File dir = new File("target/screens");
		dir.mkdirs();
		// shot counts up, so the files sort in order of display: 01-<splash class>.png, then
		// 02-DemoScene.png and so on.
		File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		System.out.println("Screen shown: " + name + " (" + file + ")");
	}

	@Test
	public void run() {
		start();
		waitFor("the splash", () -> Director.getCurrentScene() != null);
		Scene splash = scene();
		screenshot(splash.getClass().getSimpleName());
		DemoScene demo = waitForScene(DemoScene.class);
		screenshot("DemoScene");
		waitFor("the demo buttons", () -> !find(Button.class, demo).isEmpty());
		for (Button b : find(Button.class, demo)) {
			// Tag 0 is the button that leads on to the sound prompt.
			if (b.tag == 0) {
				tap(b);
			}
		}
		waitFor("the sound prompt", () -> !find(PromptView.class, overlay()).isEmpty());
		screenshot("SoundPrompt");
		tap(promptButton(PromptView.OK_BUTTON));
		waitForScene(MainScene.class);
		screenshot("MainScene");
	}
}
