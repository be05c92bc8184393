// Stand-in for the maker's marketing SDK ad placement (com.welronix.marketingsauron.ads.AdPoint): shows no ad.
package com.welronix.marketingsauron.ads;

public abstract class AdPoint {
	private AdPointDelegate delegate;

	// No ad is ever loaded.
	public String getCurrentAdType() {
		return "none";
	}

	// Kept, never called back: no ad events happen.
	public void setDelegate(AdPointDelegate d) {
		delegate = d;
	}
}
