// Stand-in for the Tapjoy pay-per-action SDK (com.tapjoy.TapjoyConnect): reports nothing, records the action ids.
package com.tapjoy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TapjoyConnect {
	private static final TapjoyConnect instance = new TapjoyConnect();

	// For tests: every action id passed to actionComplete, in order.
	public static final List<String> completedActions = Collections.synchronizedList(new ArrayList<>());

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/**
	 * The real SDK reports this action to Tapjoy's servers.
	 */
	public void actionComplete(String actionId) {
		completedActions.add(actionId);
	}
}
