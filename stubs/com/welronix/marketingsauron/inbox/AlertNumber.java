// Stand-in for the maker's marketing SDK unread-count badge (com.welronix.marketingsauron.inbox.AlertNumber):
// an empty, zero-size engine view that shows no count.
package com.welronix.marketingsauron.inbox;

import com.welronix.ui.View;
import com.welronix.util.Rect;

public class AlertNumber extends View {
	public AlertNumber() {
		super(new Rect.Int(0, 0, 0, 0));
		setInteractionEnabled(false);
	}
}
