// Stand-in for the maker's 2D engine (com.welronix.ui.action): the timing shared by the engine's own
// timed actions (move, fade, scale, rotation, wait); the game's own actions keep their own.
package com.welronix.ui.action;

abstract class TimedAction extends Action {
    float duration;
    private boolean started;

    // Read the start values on the first run (begin), then apply 0..1.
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

    public void update(float dt) {
        step(dt);
    }

    public void cancel() {
        isDone = true;
    }

    public void finish() {
        step(Float.MAX_VALUE);
    }

    public void rewind() {
        elapsed = 0;
        started = false;
        isDone = false;
    }

    public float getDuration() {
        return duration;
    }

    public float getElapsed() {
        return elapsed;
    }
}
