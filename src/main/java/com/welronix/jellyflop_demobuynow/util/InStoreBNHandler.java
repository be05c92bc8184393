/*
 * Listens for the in-store session state broadcast and runs a caller-supplied Runnable when a
 * session starts or stops. setupReceiver builds the receiver and filter, keeps them in static
 * fields and registers them on the application context.
 */
package com.welronix.jellyflop_demobuynow.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welronix.system.ConcreteApplication;

public class InStoreBNHandler {

	private static BroadcastReceiver sessionReceiver;
	private static IntentFilter sessionFilter;

	public final static String ACTION_BN_INSTORE_SESSION_STATE_CHANGE = "com.nook.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE";
	public final static String EXTRA_BN_READINSTORE_SESSION_STATE = "EXTRA_BN_INSTORE_SESSION_STATE";

	public final static int SESSION_STOP = 0;
	public final static int SESSION_START = 1;

	/**
	 * The callback runs for both start and stop; an intent without the extra reads as 0, which
	 * equals SESSION_STOP, so it still runs the callback.
	 */
	public static void setupReceiver(final Runnable onSuccess) {
		sessionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						ACTION_BN_INSTORE_SESSION_STATE_CHANGE)) {

					// Get the extra from the intent
					if (intent.getIntExtra(EXTRA_BN_READINSTORE_SESSION_STATE,
							0) == SESSION_START) {

						// Session started
						onSuccess.run();
					} else if (intent.getIntExtra(
							EXTRA_BN_READINSTORE_SESSION_STATE, 0) == SESSION_STOP) {

						// Session stopped
						onSuccess.run();
					}
				}
			}
		};
		// The filter admits only the session-change action, so the action check in onReceive is a
		// second guard.
		sessionFilter = new IntentFilter(ACTION_BN_INSTORE_SESSION_STATE_CHANGE);

		// Register the receiver
		ConcreteApplication.getConcreteApplication().registerReceiver(sessionReceiver,
				sessionFilter);
	}

}
