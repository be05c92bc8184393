/*
 * Starts the game and holds its process-wide state. At launch it starts analytics, reports the
 * screen size, pushes a splash and runs six loading steps, one per main-thread turn, with each
 * step advancing the splash's progress. When the splash finishes it pops itself and pushes the
 * demo notice, because isDemoMode always answers true here; the other path is the sound prompt and
 * the main menu. Static fields (the activity instance, a global scale and the current Game) back
 * static helpers that record won levels, log events, vibrate and drive music. On a device whose
 * manufacturer string matches, an in-store broadcast receiver unlocks a hat and shows a notice.
 */
package com.welronix.jellyflop_demobuynow;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;

import com.welronix.jellyflop_demobuynow.dialog.BarnesAndNobleStoreNotification;
import com.welronix.jellyflop_demobuynow.dialog.PromptView;
import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.Level;
import com.welronix.jellyflop_demobuynow.game.SaveInfo;
import com.welronix.jellyflop_demobuynow.game.gameobject.Jelly;
import com.welronix.jellyflop_demobuynow.game.layer.BackgroundElements;
import com.welronix.jellyflop_demobuynow.scene.DemoScene;
import com.welronix.jellyflop_demobuynow.scene.GameSplashScene;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.jellyflop_demobuynow.util.Flurry;
import com.welronix.jellyflop_demobuynow.util.InStoreBNHandler;
import com.welronix.marketingsauron.ads.InterstitialAdPoint;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.Preferences;
import com.welronix.system.Sound;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Director;
import com.welronix.util.Size;

import java.util.Hashtable;

/**
 * The demo build with buy-now: the Activity Android launches. It loads the game's data behind the
 * splash, shows the demo notice, asks about sound and opens the main menu; it also holds the
 * game in progress, records finished levels and answers the build's flags.
 */
public class JellyflopApplication extends ConcreteApplication {

	/**
	 * Becomes the music track once the main menu is pushed.
	 */
	private static final String THEME_MUSIC = "jf_theme.ogg";
	/**
	 * Appended to "unlockedHat", so the in-store unlock is stored under "unlockedHatbn".
	 */
	private static final String BN_HAT = "bn";

	/**
	 * Set in onCreate; playHaptic and stopHaptics dereference it, so they need onCreate to have
	 * run.
	 */
	private static JellyflopApplication instance;
	private static float globalScaleAmount = 1;
	/**
	 * Null until setGame; completedLevel reads its score, so a game must be set before a level is
	 * recorded.
	 */
	private static Game game;

	public static JellyflopApplication getJellyflopApplication() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Achievement's static list asks the application for its flags, so it is set first.
		instance = this;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs on the game thread: the splash's steps load the data that every screen reads.
	 */
	@Override
	protected void applicationDidFinishLaunching() {
		Flurry.startGoogleAnalytics(Layout.getBuild().getString("googleAnalyticsId"));
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Flurry.reportDisplaySize(new Size.Int(metrics.widthPixels, metrics.heightPixels));

		// The steps run in array order, and the splash is built with steps.length so that its
		// progress counts exactly these steps.
		final Runnable[] steps = {
			new Runnable() { public void run() { seedPreferences(); } },
			new Runnable() { public void run() { Level.init(); } },
			new Runnable() { public void run() { BackgroundElements.init(); } },
			new Runnable() { public void run() { Jelly.initAnimation(); } },
			new Runnable() { public void run() { SaveInfo.loadSaveInfo(); } },
			new Runnable() { public void run() { Achievement.convertSavedPreferences(); } },
		};
		// The splash calls this when it finishes; it pops the splash first so the next scene
		// replaces it rather than stacking on top.
		final GameSplashScene splash = new GameSplashScene(new Runnable() {
			public void run() {
				Flurry.splashFinished();
				Director.popScene();
				if (isDemoMode()) {
					Director.pushScene(new DemoScene(true));
				} else {
					gotoMainMenuOrSoundPrompt();
				}
			}
		}, steps.length);
		Director.pushScene(splash);
		// The same runnable reposts itself, so its `next` field carries across turns and the
		// splash can draw between steps. With six steps, runs one to five each call
		// increaseProgress and repost; run six leaves next at 6 and calls finish.
		Director.runOnMainThread(new Runnable() {
			int next = 0;
			public void run() {
				steps[next++].run();
				if (next < steps.length) {
					splash.increaseProgress();
					Director.runOnMainThread(this);
				} else {
					splash.finish();
				}
			}
		});

		// The receiver is registered only when isNookDevice matches the manufacturer string.
		if (isNookDevice()) {
			InStoreBNHandler.setupReceiver(new Runnable() {
				public void run() {
					// The receiver's callback hops to the main thread before it touches
					// preferences and scenes; the unlock is saved before the notice is pushed.
					Director.runOnMainThread(new Runnable() {
						public void run() {
							Preferences.getSharedPreferences().set("unlockedHat" + BN_HAT, true);
							Preferences.getSharedPreferences().savePreferences();
							Director.pushScene(new BarnesAndNobleStoreNotification());
						}
					});
				}
			});
		}
	}

	/** Preferences that the code reads before anything writes them. */
	private static void seedPreferences() {
		Preferences prefs = Preferences.getSharedPreferences();
		// The flag is set and saved in the same batch, so seeding happens once and later launches
		// keep the player's own values.
		if (!prefs.getBoolean("hasSeededDefaults")) {
			prefs.set("currentHat", "none");
			prefs.set("currentHatScale", false);
			prefs.set("firstTimeOpenHatMenu", true);
			prefs.set("vibrateSetting", true);
			prefs.set("hasSeededDefaults", true);
			prefs.savePreferences();
		}
	}

	@Override
	protected void onPause() {
		// The analytics event is posted to the main thread rather than sent from the lifecycle
		// callback.
		Director.runOnMainThread(new Runnable() {
			public void run() {
				Flurry.backgrounded();
			}
		});
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Flurry.stopGoogleAnalytics();
		super.onDestroy();
	}

	public void gotoMainMenuOrSoundPrompt() {
		// Only OK turns sounds on; Cancel turns them off. When the prompt is skipped, the sound
		// setting stays as it was. PromptView.prompt returns the tapped button's tag.
		if (hasSound() && !Preferences.getSharedPreferences().getBoolean("dontPromptSound")) {
			int answer = PromptView.prompt("Play with sound?", PromptView.STYLE_OK_CANCEL);
			Sound.setSoundsEnabled(answer == PromptView.OK_BUTTON);
		}
		// Replaces whatever scene is on top with the main menu.
		Director.popScene();
		Director.pushScene(new MainScene());
		// Music is paused before the track is switched, then played, so the theme starts on the
		// new track.
		pauseBackgroundMusic();
		Sound.setMusic(THEME_MUSIC);
		playBackgroundMusic();
	}

	// The build: the demo with buy-now, the marketing stand-in present.
	public boolean isDemoMode() { return true; }
	public boolean hasBuyNow() { return true; }
	public boolean shouldShowBuyNow() { return true; }
	public boolean hasSound() { return true; }
	public boolean hasSauron() { return true; }
	public boolean shouldShowAds() { return true; }
	public boolean shouldShowBetweenLevelsInterstitial() { return true; }
	public boolean shouldShowPreInterstitialPopUp() { return true; }
	public boolean isClean() { return false; }
	public boolean isMcg() { return false; }

	/**
	 * Compared case-insensitively with the platform's manufacturer string.
	 */
	public boolean isNookDevice() {
		return "BarnesAndNoble".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * Covers a missing service (null) as well as a device without a motor.
	 */
	public boolean vibrateSupported() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		return vibrator != null && vibrator.hasVibrator();
	}

	/**
	 * Any failure to read the package info yields an empty string instead of an exception.
	 */
	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Read from the build layout; openURL ignores a null result.
	 */
	public String getBuyNowURL() {
		return Layout.getBuild().getString("buyNowURL");
	}

	public void gotoBuyNow() {
		openURL(getBuyNowURL());
	}

	public void gotoTwitter() {
		openURL(Layout.getBuild().getString("twitterURL"));
	}

	public void gotoFacebook() {
		openURL(Layout.getBuild().getString("facebookURL"));
	}

	public void gotoConcrete() {
		openURL(Layout.getBuild().getString("concreteURL"));
	}

	/**
	 * A null URL is dropped silently; the view intent is started on the UI thread whichever thread
	 * calls this.
	 */
	private void openURL(final String url) {
		if (url == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}

	/** Observer for the inbox closing: the visit earns the concrete achievement. */
	public void inboxDidDisappear(Object notification) {
		Achievement.achieveAchievement(Achievement.concrete);
	}

	/**
	 * The event is logged before the ad point is asked to show; `after` is handed to the ad point.
	 */
	public void showBetweenLevelsInterstitial(Runnable after) {
		Flurry.logShowInterstitialAd("betweenLevels");
		InterstitialAdPoint.show("betweenLevels", after);
	}

	public void showRateAppInterstitial() {
		InterstitialAdPoint.showRateApp();
	}

	public static float getGlobalScaleAmount() {
		return globalScaleAmount;
	}

	public static void setGlobalScaleAmount(float scale) {
		globalScaleAmount = scale;
	}

	public static Game getGame() {
		return game;
	}

	public static void setGame(Game newGame) {
		game = newGame;
	}

	/**
	 * Tests call this before every start so that no game carries over from an earlier one.
	 */
	public static void destroyGame() {
		game = null;
	}

	/** Records a won level, unlocks the next one and saves the progress. */
	public static void completedLevel(int levelNumber, int drops) {
		// Levels count from 1 and save slots from 0, so level 6 is written to slot 5; the game
		// must be set, or getScore throws.
		SaveInfo.setSaveInfo(levelNumber - 1, true, drops, true, game.getScore());
		SaveInfo.saveSaveInfo();
	}

	public static int levelsCompleted() {
		return SaveInfo.countLevelsComplete();
	}

	/** There is no analytics service here: events go to Android's log. */
	public static void logFlurryEvent(String event, Hashtable<String, String> parameters) {
		// With parameters, the message is the event, a space and the Hashtable's text; tests match
		// it by prefix.
		Log.i("Flurry", parameters == null ? event : event + " " + parameters);
	}

	public static void playHaptic(int effect) {
		// Delegates with a 30 ms one-shot.
		playHaptic(effect, 30);
	}

	public static void playHaptic(int effect, long milliseconds) {
		// Vibrates only when the seeded "vibrateSetting" is on and the device has a vibrator.
		if (Preferences.getSharedPreferences().getBoolean("vibrateSetting") && instance.vibrateSupported()) {
			Vibrator vibrator = (Vibrator) instance.getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
		}
	}

	public static void stopHaptics() {
		// Cancels whether or not vibration is enabled.
		Vibrator vibrator = (Vibrator) instance.getSystemService(VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	public static void pauseBackgroundMusic() {
		Sound.pauseMusic();
	}

	public static void playBackgroundMusic() {
		Sound.playMusic();
	}
}
