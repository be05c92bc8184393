// Stand-in for the maker's marketing SDK banner ad (com.welronix.marketingsauron.ads.BannerAdPoint): its view is an
// empty, invisible, zero-size engine view; it shows no ad and records only whether the game put it on screen.
package com.welronix.marketingsauron.ads;

import com.welronix.ui.View;
import com.welronix.util.Rect;

public class BannerAdPoint extends AdPoint {
	private final String placementName;
	private View view;
	private volatile boolean viewOnScreen;

	// For tests: the banner made last (the game keeps its own in a private field).
	public static volatile BannerAdPoint lastCreated;

	public BannerAdPoint(String placementName, int width, int height) {
		this.placementName = placementName;
		lastCreated = this;
	}

	public View getView() {
		if (view == null) {
			view = new View(new Rect.Int(0, 0, 0, 0));
			view.setVisible(false);
			view.setInteractionEnabled(false);
		}
		return view;
	}

	public void setViewOnScreen(boolean onScreen) {
		viewOnScreen = onScreen;
	}

	// For tests: the last value the game passed to setViewOnScreen.
	public boolean isViewOnScreen() {
		return viewOnScreen;
	}

	public void setAdAlignment(int alignment) {
		// nothing is drawn, so nothing to align
	}

	@Override
	public String toString() {
		return "BannerAdPoint " + placementName;
	}
}
