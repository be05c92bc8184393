// Stand-in for the maker's marketing SDK cross-promotion inbox (com.welronix.marketingsauron.inbox.InboxManager):
// shows nothing; showInbox records the call and, as the inbox closes at once, posts the inbox-closed notification.
package com.welronix.marketingsauron.inbox;

import com.welronix.ui.Director;
import com.welronix.util.NotificationCenter;

public class InboxManager {
	public static final String INBOX_DID_DISAPPEAR = "CSInboxManagerInboxViewDidDisappearNotification";
	private static final InboxManager sharedManager = new InboxManager();

	// For tests: how many times the game asked to show the inbox.
	public static volatile int showInboxCalls;

	public static InboxManager getSharedManager() {
		return sharedManager;
	}

	public boolean isInboxShowing() {
		return false;
	}

	// Callers register their observer right after this call, so the notification is posted on the game thread
	// before the next frame rather than inside it.
	public void showInbox() {
		showInboxCalls++;
		Director.runOnMainThread(new Runnable() {
			public void run() {
				NotificationCenter.getDefaultCenter().postNotification(INBOX_DID_DISAPPEAR, InboxManager.this);
			}
		});
	}
}
