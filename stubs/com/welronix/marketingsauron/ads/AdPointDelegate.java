// Stand-in for the maker's marketing SDK ad callbacks (com.welronix.marketingsauron.ads.AdPointDelegate).
package com.welronix.marketingsauron.ads;

public interface AdPointDelegate {
	void adWillShowModalView(AdPoint ad);

	void adWillHideModalView(AdPoint ad);

	boolean adShouldKeepTryingToGetAdAfterDelay(AdPoint ad, float[] delay);

	void adDidShowModalView(AdPoint ad);

	void adDidHideModalView(AdPoint ad);

	void adDidReceiveAd(AdPoint ad);

	void adClicked(AdPoint ad);
}
