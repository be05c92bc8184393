// Stand-in for the maker's 2D engine (com.welronix.ui.action): linear opacity change to a value.
package com.welronix.ui.action;

import com.welronix.ui.View;

public class FadeToAction extends TimedAction {
    private final View target;
    private final float to;
    private float from;

    public FadeToAction(float duration, View target, float opacity) {
        this.duration = duration;
        this.target = target;
        to = opacity;
    }

    void begin() {
        from = target.getOpacity();
    }

    void apply(float t) {
        target.setOpacity(from + (to - from) * t);
    }

    public Action deepCopy() {
        return new FadeToAction(duration, target, to);
    }
}
