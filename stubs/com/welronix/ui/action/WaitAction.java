// Stand-in for the maker's 2D engine (com.welronix.ui.action): does nothing for a while.
package com.welronix.ui.action;

public class WaitAction extends TimedAction {
    public WaitAction(float seconds) {
        duration = seconds;
    }

    public Action deepCopy() {
        return new WaitAction(duration);
    }
}
