// Stand-in for the old Google Analytics SDK tracker (com.google.android.apps.analytics.GoogleAnalyticsTracker):
// sends nothing, records each call as a line of text.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	// For tests: one entry per call, e.g. "trackPageView /mainMenu".
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void setAnonymizeIp(boolean on) {
		calls.add("setAnonymizeIp " + on);
	}

	public void startNewSession(String accountId, int dispatchPeriodSec, Context ctx) {
		calls.add("startNewSession " + accountId + " " + dispatchPeriodSec);
	}

	public void trackPageView(String page) {
		calls.add("trackPageView " + page);
	}

	/**
	 * Always false here; the real tracker's dispatch sends the queued hits and reports whether
	 * dispatching started.
	 */
	public boolean dispatch() {
		calls.add("dispatch");
		return false;
	}

	public void stopSession() {
		calls.add("stopSession");
	}
}
