// Stand-in for the maker's 2D engine (com.welronix.ui.action): rotation (radians) along a Bezier
// curve over controlPoints[0], or from the current rotation to an angle.
package com.welronix.ui.action;

import com.welronix.ui.View;

public class RotationAction extends TimedAction {
    private final View target;
    private final float[] values;
    private boolean fromCurrent;

    public RotationAction(View target, float[][] controlPoints, float duration) {
        this.target = target;
        this.values = controlPoints[0].clone();
        this.duration = duration;
    }

    public RotationAction(View target, float angle, float duration) {
        this(target, new float[][] {{0, angle}}, duration);
        fromCurrent = true;
    }

    void begin() {
        if (fromCurrent) values[0] = target.getRotation();
    }

    void apply(float t) {
        target.setRotation(bezier(values, t));
    }

    public Action deepCopy() {
        RotationAction a = new RotationAction(target, new float[][] {values}, duration);
        a.fromCurrent = fromCurrent;
        return a;
    }
}
