// Stand-in for the maker's 2D engine (com.welronix.ui.action): restarts its action each time it
// ends; never done by itself.
package com.welronix.ui.action;

public class RepeatForeverAction extends Action {
    private final Action action;

    public RepeatForeverAction(Action a) {
        action = a;
    }

    public void update(float dt) {
        if (isDone) return;
        elapsed += dt;
        action.update(dt);
        if (action.isDone) restart(action);
    }

    public void cancel() {
        action.cancel();
        isDone = true;
    }

    // The end state is the end of the current pass.
    public void finish() {
        action.finish();
        isDone = true;
    }

    public Action deepCopy() {
        return new RepeatForeverAction(action.deepCopy());
    }

    public void rewind() {
        restart(action);
        elapsed = 0;
        isDone = false;
    }

    public float getDuration() {
        return Float.POSITIVE_INFINITY;
    }

    public float getElapsed() {
        return elapsed;
    }
}
