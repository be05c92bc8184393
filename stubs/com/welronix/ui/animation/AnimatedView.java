// Stand-in for the maker's 2D engine (com.welronix.ui): one VIEW definition of an animation sequence, shared by
// every AnimationView that plays it (edits through AnimationSequence show in all of them).
package com.welronix.ui.animation;

import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;

public class AnimatedView {
    private static final String[] KEYS = { "x", "y", "rotation", "scale", "opacity" };
    final Animation animation;
    final String name;
    String image;
    final float[] base = { 0, 0, 0, 1, 1 }; // x, y, rotation (degrees), scale, opacity
    final float[][] keys;                     // {time, x, y, rotation, scale, opacity}, missing values held
    final boolean[] animated = new boolean[5];
    final TreeMap<Float, String> sequences = new TreeMap<>(); // time -> sequence this view plays from then on
    final Vector<AnimatedView> views = new Vector<>();

    AnimatedView(Animation animation, Hashtable<?, ?> d) {
        this.animation = animation;
        name = (String) d.get("name");
        image = (String) d.get("image");
        if (d.get("sequence") != null)
            sequences.put(0f, (String) d.get("sequence"));
        for (int i = 0; i < 5; i++)
            base[i] = Animation.number(d.get(KEYS[i]), base[i]);
        Vector<?> frames = d.get("keyframes") instanceof Vector ? (Vector<?>) d.get("keyframes") : new Vector<>();
        keys = new float[frames.size()][6];
        for (int j = 0; j < keys.length; j++) {
            Hashtable<?, ?> f = (Hashtable<?, ?>) frames.get(j);
            keys[j][0] = Animation.number(f.get("time"), 0);
            for (int i = 0; i < 5; i++) {
                Object v = f.get(KEYS[i]);
                animated[i] |= v != null;
                keys[j][i + 1] = Animation.number(v, j == 0 ? base[i] : keys[j - 1][i + 1]);
            }
        }
        if (d.get("views") instanceof Vector)
            for (Object o : (Vector<?>) d.get("views"))
                views.add(new AnimatedView(animation, (Hashtable<?, ?>) o));
    }

    // Value i (0 x, 1 y, 2 rotation, 3 scale, 4 opacity) at time t, linear between keyframes.
    float value(int i, float t) {
        if (keys.length == 0)
            return base[i];
        if (t <= keys[0][0])
            return keys[0][i + 1];
        for (int j = 1; j < keys.length; j++) {
            if (t < keys[j][0]) {
                float[] a = keys[j - 1], b = keys[j];
                return a[i + 1] + (b[i + 1] - a[i + 1]) * (t - a[0]) / (b[0] - a[0]);
            }
        }
        return keys[keys.length - 1][i + 1];
    }

    static AnimatedView find(Vector<AnimatedView> list, String name) {
        for (AnimatedView v : list) {
            if (name.equals(v.name))
                return v;
            AnimatedView r = find(v.views, name);
            if (r != null)
                return r;
        }
        return null;
    }
}
