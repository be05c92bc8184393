// Stand-in for the maker's 2D engine (com.welronix.ui.action): runs its actions in parallel; done
// when all are done.
package com.welronix.ui.action;

public class CompositeAction extends Action {
    private final Action[] actions;

    public CompositeAction(Action... actions) {
        this.actions = actions;
    }

    public void update(float dt) {
        if (isDone) return;
        elapsed = Math.min(elapsed + dt, getDuration());
        boolean all = true;
        for (Action a : actions) {
            if (isDone) return; // cancelled from inside a child
            if (!a.isDone) a.update(dt);
            all &= a.isDone;
        }
        isDone = all;
    }

    public void cancel() {
        for (Action a : actions) if (!a.isDone) a.cancel();
        isDone = true;
    }

    public void finish() {
        for (Action a : actions) if (!a.isDone) a.finish();
        isDone = true;
    }

    public Action deepCopy() {
        Action[] copies = new Action[actions.length];
        for (int i = 0; i < copies.length; i++) copies[i] = actions[i].deepCopy();
        return new CompositeAction(copies);
    }

    public void rewind() {
        for (Action a : actions) restart(a);
        elapsed = 0;
        isDone = false;
    }

    public float getDuration() {
        float d = 0;
        for (Action a : actions) d = Math.max(d, a.getDuration());
        return d;
    }

    public float getElapsed() {
        return elapsed;
    }
}
