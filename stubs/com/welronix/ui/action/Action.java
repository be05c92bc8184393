// Stand-in for the maker's 2D engine (com.welronix.ui.action): base of all timed actions a View runs.
package com.welronix.ui.action;

public abstract class Action {
    protected boolean isDone;

    // Timing shared by the engine's own actions (game subclasses keep their own).
    float duration, elapsed;
    boolean started;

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

    // One step of an engine action: read the start values on the first run, then apply 0..1.
    void step(float dt) {
        if (isDone) return;
        if (!started) {
            started = true;
            begin();
        }
        elapsed = Math.min(elapsed + dt, duration);
        boolean end = elapsed >= duration;
        apply(end ? 1f : elapsed / duration);
        if (end) isDone = true;
    }

    void begin() {
    }

    void apply(float t) {
    }

    void restart() {
        elapsed = 0;
        started = false;
        isDone = false;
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
