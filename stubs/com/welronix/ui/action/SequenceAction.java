// Stand-in for the maker's 2D engine (com.welronix.ui.action): runs its actions one after another;
// time left over when one ends goes to the next.
package com.welronix.ui.action;

public class SequenceAction extends Action {
    private final Action[] actions;
    private int index;

    public SequenceAction(Action... actions) {
        this.actions = actions;
    }

    public void update(float dt) {
        if (isDone) return;
        elapsed = Math.min(elapsed + dt, getDuration());
        while (index < actions.length) {
            if (isDone) return; // cancelled from inside a child
            Action a = actions[index];
            float before = a.getElapsed();
            a.update(dt);
            if (!a.isDone) return;
            dt = Math.max(0, dt - Math.max(0, a.getDuration() - before));
            index++;
        }
        isDone = true;
    }

    public void cancel() {
        if (index < actions.length) actions[index].cancel();
        isDone = true;
    }

    public void finish() {
        while (index < actions.length) actions[index++].finish();
        isDone = true;
    }

    public Action deepCopy() {
        Action[] copies = new Action[actions.length];
        for (int i = 0; i < copies.length; i++) copies[i] = actions[i].deepCopy();
        return new SequenceAction(copies);
    }

    public void rewind() {
        for (Action a : actions) restart(a);
        index = 0;
        elapsed = 0;
        isDone = false;
    }

    public float getDuration() {
        float d = 0;
        for (Action a : actions) d += a.getDuration();
        return d;
    }

    public float getElapsed() {
        return elapsed;
    }
}
