// Stand-in for the maker's 2D engine (com.welronix.ui.action): holder of small instant actions.
package com.welronix.ui.action;

import com.welronix.ui.View;

public class CommonAction {
    // Instant: detaches the target from its parent.
    public static class RemoveFromParentAction extends CallFunctionAction {
        public RemoveFromParentAction(final View target) {
            super(new Runnable() {
                public void run() {
                    target.removeFromParent();
                }
            });
        }
    }
}
