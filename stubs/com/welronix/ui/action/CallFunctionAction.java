// Stand-in for the maker's 2D engine (com.welronix.ui.action): runs a Runnable once when reached.
package com.welronix.ui.action;

public class CallFunctionAction extends Action {
    private final Runnable function;

    public CallFunctionAction(Runnable r) {
        function = r;
    }

    public void update(float dt) {
        if (isDone) return;
        isDone = true; // before run: the host may be removed inside it
        function.run();
    }

    public void cancel() {
        isDone = true;
    }

    public void finish() {
        update(0);
    }

    public Action deepCopy() {
        return new CallFunctionAction(function);
    }

    public void rewind() {
        isDone = false;
    }

    public float getDuration() {
        return 0;
    }

    public float getElapsed() {
        return 0;
    }
}
