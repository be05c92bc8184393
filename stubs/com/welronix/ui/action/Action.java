// Stand-in for the maker's 2D engine (com.welronix.ui.action): base of all timed actions a View runs.
package com.welronix.ui.action;

public abstract class Action {
    protected boolean isDone;
    float elapsed; // seconds run, for the engine's own actions

    public Action() {
    }

    public abstract void update(float dt);

    public abstract void cancel();

    public abstract Action deepCopy();

    public abstract void rewind();

    public abstract float getDuration();

    public abstract float getElapsed();

    // Engine hook: the host view drops the action once this is true.
    public boolean isDone() {
        return isDone;
    }

    // Engine hook for View.finishAllActions: bring the action to its end state. A game action's
    // cancel() is its jump to the end; the engine's actions override this.
    public void finish() {
        cancel();
        isDone = true;
    }

    // A child restarts in a container; a game rewind() may leave isDone set.
    static void restart(Action a) {
        a.rewind();
        a.isDone = false;
    }

    // Bezier curve over the control values (de Casteljau); two values = linear.
    static float bezier(float[] p, float t) {
        float[] q = p.clone();
        for (int k = q.length - 1; k > 0; k--)
            for (int i = 0; i < k; i++)
                q[i] += (q[i + 1] - q[i]) * t;
        return q[0];
    }
}
