// Stand-in for the maker's 2D engine (com.welronix.ui): one sequence of an animation: duration, bounds, looping
// and its top-level VIEW definitions.
package com.welronix.ui.animation;

import java.util.Hashtable;
import java.util.Vector;

public class AnimationSequence {
    public enum Property {
        IMAGE_NAME, SEQUENCE_NAME
    }

    final float duration;
    final int width, height;
    boolean loops;
    private final Vector<AnimatedView> views = new Vector<>();

    AnimationSequence(Animation animation, Hashtable<?, ?> d) {
        duration = Animation.number(d.get("duration"), 0);
        width = (int) Animation.number(d.get("width"), 0);
        height = (int) Animation.number(d.get("height"), 0);
        loops = Boolean.TRUE.equals(d.get("loops"));
        if (d.get("views") instanceof Vector)
            for (Object o : (Vector<?>) d.get("views"))
                views.add(new AnimatedView(animation, (Hashtable<?, ?>) o));
    }

    public AnimatedView getView(String name) {
        return AnimatedView.find(views, name);
    }

    public Vector<AnimatedView> getViews() {
        return views;
    }

    // IMAGE_NAME replaces the view's image; SEQUENCE_NAME makes it play that sequence from `time` on.
    public void setProperty(AnimatedView view, Property p, float time, String value) {
        if (p == Property.IMAGE_NAME)
            view.image = value;
        else
            view.sequences.put(time, value);
    }

    public void addKeyFrame(AnimatedView view, Property p, float time, String value) {
        setProperty(view, p, time, value);
    }

    public void setLoops(boolean loops) {
        this.loops = loops;
    }

    public float getDuration() {
        return duration;
    }
}
