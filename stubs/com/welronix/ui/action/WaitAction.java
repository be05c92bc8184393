// Stand-in for the maker's 2D engine (com.welronix.ui.action): does nothing for a while.
package com.welronix.ui.action;

public class WaitAction extends Action {
    public WaitAction(float seconds) {
        duration = seconds;
    }

    public void update(float dt) {
        step(dt);
    }

    public void cancel() {
        isDone = true;
    }

    public void finish() {
        step(Float.MAX_VALUE);
    }

    public Action deepCopy() {
        return new WaitAction(duration);
    }

    public void rewind() {
        restart();
    }

    public float getDuration() {
        return duration;
    }

    public float getElapsed() {
        return elapsed;
    }
}
