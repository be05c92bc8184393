// Stand-in for the maker's marketing SDK full-screen ads (interstitials and the rate-app prompt) that
// JellyflopApplication hands over to: shows nothing, records each request and goes on at once.
package com.welronix.marketingsauron.ads;

import com.welronix.ui.Director;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InterstitialAdPoint {
	// For tests: the type of each interstitial asked for, and how many rate-app prompts were asked for.
	public static final List<String> shownTypes = Collections.synchronizedList(new ArrayList<>());
	public static volatile int rateAppRequests;

	private InterstitialAdPoint() {
	}

	// No ad shows, so `after` runs on the game thread before the next frame.
	public static void show(String type, Runnable after) {
		shownTypes.add(type);
		if (after != null) {
			Director.runOnMainThread(after);
		}
	}

	public static void showRateApp() {
		rateAppRequests++;
	}
}
