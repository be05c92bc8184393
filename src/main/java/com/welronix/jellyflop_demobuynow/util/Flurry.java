/*
 * Collects gameplay analytics and sends them as named events with string parameters through
 * JellyflopApplication.logFlurryEvent, alongside an optional Google Analytics session. All state
 * is static: a level clock, per-session totals kept in fields, and lifetime totals kept in shared
 * preferences. startLevel starts the clock, pauseLevel and resumeLevel keep paused time out of it,
 * and passedLevel reports the level before calling resetValues, which folds its tries into the
 * totals and restarts the clock. Private getters turn values into strings, often grouping tries
 * counts into ranges such as "21.0-30.0". Most events read the current game from
 * JellyflopApplication.getGame(); only hatSelect and backgrounded skip logging when it is null.
 */
package com.welronix.jellyflop_demobuynow.util;

import android.util.FloatMath;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.util.Size;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Hashtable;

public class Flurry {
	/**
	 * Preference keys for lifetime figures that outlive the process: the highest level started,
	 * all tries summed over passed levels, and the count of passed levels.
	 */
	private static final String MAX_LEVEL_KEY = "maxLevelTried";
	private static final String TOTAL_DEATHS_KEY = "totalDeaths";
	private static final String TOTAL_LEVELS_PLAYED_KEY = "totalLevelsPlayed";
	
	/**
	 * Millisecond timestamp of the last time the level clock was started or restarted; only the
	 * span since then is still uncounted.
	 */
	private static long levelStartTime = 0;
	/**
	 * Play time already banked for the current level in milliseconds, excluding paused spans.
	 */
	private static long currentLevelTime = 0;
	/**
	 * Tries summed over levels passed this session; a float so the session average divides without
	 * integer truncation.
	 */
	private static float sessiontries = 0;
	/**
	 * Count of levels passed this session, also a float for the same division; it starts at 0, so
	 * the average is NaN until the first pass.
	 */
	private static float sessionLevelsCompleted = 0;
	private static int maxLevelTriedThisSession = 0;
	/**
	 * The tracker is fetched once when the class loads and shared by the start and stop methods.
	 */
	private static GoogleAnalyticsTracker googleTracker = GoogleAnalyticsTracker.getInstance();
	private static boolean googleStarted = false;
	
	/**
	 * A null id does nothing and leaves googleStarted false, so a later stopGoogleAnalytics call
	 * also does nothing.
	 */
	public static void startGoogleAnalytics(String id) {
		if(id!=null){
			googleTracker.setAnonymizeIp(true);
			googleTracker.startNewSession(id, 30, JellyflopApplication.getJellyflopApplication());
			googleTracker.trackPageView("/appStarted");
			// Dispatching right away sends the "/appStarted" page view now instead of waiting for
			// the next periodic send.
			googleTracker.dispatch();
			googleStarted = true;
		}
	}
	
	public static void stopGoogleAnalytics() {
		if(googleStarted){
			googleTracker.stopSession();
		}
	}
	
	
	/**
	 * Runs after a level is passed: adds that level's tries to the session sum and the stored
	 * lifetime sum, counts one more level in both, and restarts the clock at zero for the next
	 * level.
	 */
	private static void resetValues() {
		sessiontries += JellyflopApplication.getGame().getTries();
		sessionLevelsCompleted += 1;
		Preferences.getSharedPreferences().set(Flurry.TOTAL_DEATHS_KEY, Preferences.getSharedPreferences().getInt(TOTAL_DEATHS_KEY)+JellyflopApplication.getGame().getTries());
		Preferences.getSharedPreferences().set(Flurry.TOTAL_LEVELS_PLAYED_KEY, Preferences.getSharedPreferences().getInt(TOTAL_LEVELS_PLAYED_KEY)+1);
		levelStartTime =  System.currentTimeMillis();
		currentLevelTime = 0;
	}
	
	/**
	 * Banks the time since the clock last started, restarts the clock and returns the banked total
	 * in minutes, rounded down to quarter minutes; for 37000 ms, 37000/15000 is integer division
	 * giving 2, and 2*15/60 gives "0.5".
	 */
	private static String addToCurrentLevelTime() {
		currentLevelTime += System.currentTimeMillis() - levelStartTime;
		levelStartTime = System.currentTimeMillis();
		return FloatMath.floor(currentLevelTime/15000) * 15.0f/60.0f + "";
	}
	
	private static String getPercentJellyLeft() {
			// The game gives a fraction; as a percent truncated to one decimal 0.5738 becomes 573,
			// then "57.3".
			return (FloatMath.floor(JellyflopApplication.getGame().getJellyPercentLeft()*1000)/10) + "";
	}
	
	/**
	 * Tries 1 to 5 are reported exactly, 6 to 10 as "6-10", and higher counts in tens; for 23,
	 * (23-1)/10 is integer division giving 2, so the range is 21 to 30, written "21.0-30.0"
	 * because both ends are floating point.
	 */
	private static String getTries() {
		int tries = JellyflopApplication.getGame().getTries();
		String triesString;
		if(tries>10) {
			triesString = (FloatMath.floor((tries-1)/10)*10 + 1) + "-" + (Math.floor((tries-1)/10)*10 + 10);
		} else if(tries>5){
			triesString = "6-10";
		} else {
			triesString = tries + "";
		}
		return triesString;
	}
	
	private static String getCumulativeAverageTriesPerLevel() {
		// Lifetime average tries per passed level, read from the two stored totals.
		float triesPerLevel = (float)(Preferences.getSharedPreferences().getInt(TOTAL_DEATHS_KEY)) / (float)(Preferences.getSharedPreferences().getInt(TOTAL_LEVELS_PLAYED_KEY));
		String triesPerLevelString;
		// No level passed yet gives 0/0, NaN, which counts as 0.
		if(triesPerLevel<=0 || Float.isNaN(triesPerLevel)) {
			triesPerLevelString = "0";
		} else {
			// Same tens grouping as getTries, but on a float average: 2.5 gives (1.5)/10 = 0.15,
			// which floors to 0, so "1.0-10.0"; averages from 1 up to just below 11 all land in
			// that first range.
			triesPerLevelString = (FloatMath.floor((triesPerLevel-1)/10)*10 + 1) + "-" + (FloatMath.floor((triesPerLevel-1)/10)*10 + 10);
		}
		return triesPerLevelString;
	}
	
	private static String getSessionAverageTriesPerLevel() {
		// Before any level is passed this session this is 0/0, NaN, which the check below turns
		// into "0".
		float triesPerLevel = sessiontries / sessionLevelsCompleted;
		String triesPerLevelString;
		if(triesPerLevel<=0 || Float.isNaN(triesPerLevel)) {
			triesPerLevelString = "0";
		} else {
			triesPerLevelString = (FloatMath.floor((triesPerLevel-1)/10)*10 + 1) + "-" + (FloatMath.floor((triesPerLevel-1)/10)*10 + 10);
		}
		return triesPerLevelString;
	}
	
	private static String getCurrentAverageTriesPerLevel() {
		// Uses only the tries on the current level, so no division happens and no NaN check is
		// needed.
		float triesPerLevel = JellyflopApplication.getGame().getTries();
		String triesPerLevelString;
		if(triesPerLevel<=0) {
			triesPerLevelString = "0";
		} else {
			triesPerLevelString = (FloatMath.floor((triesPerLevel-1)/10)*10 + 1) + "-" + (FloatMath.floor((triesPerLevel-1)/10)*10 + 10);
		}
		return triesPerLevelString;
	}
	
	private static String getPreviousScore() {
		return JellyflopApplication.getGame().previousScore + "";
	}
	
	private static String getDropsCollected() {
		return JellyflopApplication.getGame().numberOfWaterDropsCollected + "";
	}
	
	private static String getNumberOfLines() {
		return JellyflopApplication.getGame().getGameLayer().getNumberOfLines() + "";
	}
	
	private static String getLevelsCompleted() {
		return JellyflopApplication.levelsCompleted() + "";
	}
	
	private static String getMaxLevelTried() {
		return Preferences.getSharedPreferences().getInt(MAX_LEVEL_KEY) + "";
	}
	
	private static String getLevelsTriedThisSession() {
		return maxLevelTriedThisSession + "";
	}
	
	private static String getLevelsCompletedThisSession() {
		// sessionLevelsCompleted is a float, so three levels are reported as "3.0".
		return sessionLevelsCompleted + "";
	}
	
	private static String getCurrentLevel() {
		return JellyflopApplication.getGame().getCurrentLevelNumber() + "";
	}
	
	//public methods
	public static void logReferrer(String referrer) {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("referrer", referrer);
		JellyflopApplication.logFlurryEvent("Installed", parameters);
	}
	
	public static void logShowInterstitialAd(String type) {
		JellyflopApplication.logFlurryEvent("Ads - Interstitial Ad Shown - " + type, null);
	}
	
	/**
	 * Reports once per install: a stored flag is set after the first report and blocks later
	 * calls.
	 */
	public static void reportDisplaySize(Size.Int screenSize) {
		if(!Preferences.getSharedPreferences().getBoolean("hasReportedScreenSizeToFlurry")) {
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			parameters.put("Screen Size", screenSize.width + "x" + screenSize.height);
			parameters.put("Layout Size", Director.screenSize.width + "x" + Director.screenSize.height);
			// The bars are the difference between the device screen and the layout size Director
			// uses; an 800x480 screen with a 720x480 layout reports "80x0".
			int barWidth = screenSize.width - Director.screenSize.width;
			int barHeight = screenSize.height - Director.screenSize.height;
			parameters.put("Black Bar Size", barWidth + "x" + barHeight);
			JellyflopApplication.logFlurryEvent("Screen Size", parameters);
			Preferences.getSharedPreferences().set("hasReportedScreenSizeToFlurry", true);
		}
	}
	
	public static void startLevel() {
		// The clock restarts before anything else, so time spent logging the start is not counted
		// as play.
		levelStartTime = System.currentTimeMillis();
		currentLevelTime = 0;
		maxLevelTriedThisSession = Math.max(maxLevelTriedThisSession, JellyflopApplication.getGame().getCurrentLevelNumber());
		// The stored maximum only grows; replaying a lower level leaves it unchanged.
		Preferences.getSharedPreferences().set(MAX_LEVEL_KEY, Math.max(Preferences.getSharedPreferences().getInt(MAX_LEVEL_KEY), JellyflopApplication.getGame().getCurrentLevelNumber()));
		
		// Only levels 1 to 20 get their own per-level event; every level still logs "Level
		// Actions" below.
		if(JellyflopApplication.getGame().getCurrentLevelNumber()<=20) {
			Hashtable<String, String> parameters = new Hashtable<String , String>();
			JellyflopApplication.logFlurryEvent("Started Level " + JellyflopApplication.getGame().getCurrentLevelNumber(), parameters);
		}
		
		Hashtable<String, String> parameters = new Hashtable<String , String>();
		parameters.put("Started Level", JellyflopApplication.getGame().getCurrentLevelNumber() + "");
		JellyflopApplication.logFlurryEvent("Level Actions", parameters);
	}
	
	public static void pauseLevel() {
		// The time played so far is kept; resume restarts the clock.
		addToCurrentLevelTime();
	}
	
	/**
	 * Restarts the clock from now, so the paused time is not counted.
	 */
	public static void resumeLevel() {
		levelStartTime = System.currentTimeMillis();
	}
	
	public static void passedLevel() {
		if(JellyflopApplication.getGame().getCurrentLevelNumber()<=20) {
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			// addToCurrentLevelTime also banks the time up to now, so "Time Taken" covers play
			// time through the moment of passing.
			parameters.put("Time Taken", addToCurrentLevelTime());
			parameters.put("Percent Jelly Left", getPercentJellyLeft());
			parameters.put("Tries", getTries());
			parameters.put("Previous Best Score", getPreviousScore());
			parameters.put("Drops Collected", getDropsCollected());
			parameters.put("Final Number Of Lines", getNumberOfLines());
			JellyflopApplication.logFlurryEvent("Passed Level " + JellyflopApplication.getGame().getCurrentLevelNumber(), parameters);
		} else if(JellyflopApplication.getGame().getCurrentLevelNumber()%10 == 0) {
			JellyflopApplication.logFlurryEvent("Passed Level " + JellyflopApplication.getGame().getCurrentLevelNumber(), null);
		}
		
		Hashtable<String, String> passedLevelParameters = new Hashtable<String, String>();
		passedLevelParameters.put("Passed Level", JellyflopApplication.getGame().getCurrentLevelNumber()+"");
		JellyflopApplication.logFlurryEvent("Level Actions", passedLevelParameters);
		
		// Must run last: it zeroes the banked time and adds this level's tries to the totals,
		// which the reporting above must read first.
		resetValues();
	}
	
	
	/**
	 * Each menu method below logs one fixed event name with no parameters.
	 */
	public static void mainMenuFeedback() {
		JellyflopApplication.logFlurryEvent("Main Menu - Feedback", null);
	}
	
	public static void mainMenuAchievement() {
		JellyflopApplication.logFlurryEvent("Main Menu - Achievement", null);
	}
	
	public static void mainMenuAbout() {
		JellyflopApplication.logFlurryEvent("Main Menu - About", null);
	}
	
	public static void mainMenuSound() {
		JellyflopApplication.logFlurryEvent("Main Menu - Sound", null);
	}
	
	public static void mainMenuVibrate() {
		JellyflopApplication.logFlurryEvent("Main Menu - Vibrate", null);
	}
	
	public static void mainMenuRemoveAds() {
		JellyflopApplication.logFlurryEvent("Main Menu - Remove Ads", null);
	}
	
	public static void pauseMenuRemoveAds() {
		JellyflopApplication.logFlurryEvent("Pause Menu - Remove Ads", null);
	}
	
	public static void endLevelRemoveAds() {
		JellyflopApplication.logFlurryEvent("End Level Menu - Remove Ads", null);
	}
	
	public static void mainMenuFacebook() {
		JellyflopApplication.logFlurryEvent("Main Menu - Facebook", null);
	}
	
	public static void mainMenuTwitter() {
		JellyflopApplication.logFlurryEvent("Main Menu - Twitter", null);
	}
	
	public static void mainMenuConcrete() {
		JellyflopApplication.logFlurryEvent("Main Menu - Concrete", null);
	}
	
	public static void mainMenu() {
		JellyflopApplication.logFlurryEvent("Main Menu", null);
	}
	
	public static void zoneSelect() {
		JellyflopApplication.logFlurryEvent("Zone Menu", null);
	}
	
	public static void levelSelect() {
		JellyflopApplication.logFlurryEvent("Level Menu", null);
	}
	
	public static void logEvent(String str) {
		JellyflopApplication.logFlurryEvent(str, null);
	}
	
	public static void hatSelect(String hatName) {
		if(JellyflopApplication.getGame()!=null){
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			parameters.put("Hat Name", hatName);
			JellyflopApplication.logFlurryEvent("Selected Hat", parameters);
		}
	}
	
	/**
	 * Sends three events: lifetime totals from preferences, session totals from the static fields,
	 * and figures for the current level.
	 */
	public static void backgrounded() {
		if(JellyflopApplication.getGame()!=null){
			Hashtable<String, String> cumulativeParameters = new Hashtable<String, String>();
			cumulativeParameters.put("Levels Completed", getLevelsCompleted());
			cumulativeParameters.put("Max Level Tried", getMaxLevelTried());
			cumulativeParameters.put("Tries Per Level - Cumulative", getCumulativeAverageTriesPerLevel());
			JellyflopApplication.logFlurryEvent("Backgrounded - Cumulative Info", cumulativeParameters);
			
			Hashtable<String, String> sessionParameters = new Hashtable<String, String>();
			sessionParameters.put("Levels Completed", getLevelsCompletedThisSession());
			sessionParameters.put("Max Level Tried", getLevelsTriedThisSession());
			sessionParameters.put("Tries Per Level - Session", getSessionAverageTriesPerLevel());
			JellyflopApplication.logFlurryEvent("Backgrounded - Session Info", sessionParameters);
			
			Hashtable<String, String> currentParameters = new Hashtable<String, String>();
			currentParameters.put("Current Level", getCurrentLevel());
			currentParameters.put("Tries Per Level - Current", getCurrentAverageTriesPerLevel());
			JellyflopApplication.logFlurryEvent("Backgrounded - Current Info", currentParameters);
		}
	}
	
	/**
	 * pausePressed, inGameLevelSelect, inGameResume and inGameClear send the same five parameters
	 * and differ only in the event name.
	 */
	public static void pausePressed() {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("Current Level", getCurrentLevel());
		parameters.put("Max Level Tried", getMaxLevelTried());
		parameters.put("Tries Per Level - Cumulative", getCumulativeAverageTriesPerLevel());
		parameters.put("Tries Per Level - Session", getSessionAverageTriesPerLevel());
		parameters.put("Tries Per Level - Current", getCurrentAverageTriesPerLevel());
		JellyflopApplication.logFlurryEvent("Tap Pause", parameters);
	}
	
	public static void inGameLevelSelect() {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("Current Level", getCurrentLevel());
		parameters.put("Max Level Tried", getMaxLevelTried());
		parameters.put("Tries Per Level - Cumulative", getCumulativeAverageTriesPerLevel());
		parameters.put("Tries Per Level - Session", getSessionAverageTriesPerLevel());
		parameters.put("Tries Per Level - Current", getCurrentAverageTriesPerLevel());
		JellyflopApplication.logFlurryEvent("Pause Menu - Levels Select", parameters);
	}
	
	public static void inGameResume() {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("Current Level", getCurrentLevel());
		parameters.put("Max Level Tried", getMaxLevelTried());
		parameters.put("Tries Per Level - Cumulative", getCumulativeAverageTriesPerLevel());
		parameters.put("Tries Per Level - Session", getSessionAverageTriesPerLevel());
		parameters.put("Tries Per Level - Current", getCurrentAverageTriesPerLevel());
		JellyflopApplication.logFlurryEvent("Pause Menu - Resume", parameters);
	}
	
	public static void inGameClear() {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("Current Level", getCurrentLevel());
		parameters.put("Max Level Tried", getMaxLevelTried());
		parameters.put("Tries Per Level - Cumulative", getCumulativeAverageTriesPerLevel());
		parameters.put("Tries Per Level - Session", getSessionAverageTriesPerLevel());
		parameters.put("Tries Per Level - Current", getCurrentAverageTriesPerLevel());
		JellyflopApplication.logFlurryEvent("Pause Menu - Clear", parameters);
	}
	
	public static void tappedJelly() {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("Current Level", getCurrentLevel());
		JellyflopApplication.logFlurryEvent("Tap Jellyfish", parameters);
	}
	
	public static void tappedJar() {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("Current Level", getCurrentLevel());
		JellyflopApplication.logFlurryEvent("Tap Jar", parameters);
	}
	
	public static void tappedPhysicsObject() {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("Current Level", getCurrentLevel());
		JellyflopApplication.logFlurryEvent("Tap Physics Object", parameters);
	}
	
	public static void tappedHatCloset() {
		JellyflopApplication.logFlurryEvent("Tap Hat Closet", null);
	}
	
	public static void splashFinished() {
		JellyflopApplication.logFlurryEvent("Finished Splash", null);
	}
	
	public static void videoTapped(boolean firstTime) {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("First Time Playing?", firstTime?"Yes":"No");
		JellyflopApplication.logFlurryEvent("Tap Video", parameters);
	}
	
}
