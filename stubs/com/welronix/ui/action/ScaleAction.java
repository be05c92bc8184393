// Stand-in for the maker's 2D engine (com.welronix.ui.action): uniform scale along a Bezier curve
// through the given values (first = start, last = end).
package com.welronix.ui.action;

import com.welronix.ui.View;

public class ScaleAction extends TimedAction {
    private final View target;
    private final float[] values;

    public ScaleAction(float duration, View target, float... values) {
        this.duration = duration;
        this.target = target;
        this.values = values;
    }

    void apply(float t) {
        target.setScale(bezier(values, t));
    }

    public Action deepCopy() {
        return new ScaleAction(duration, target, values);
    }
}
