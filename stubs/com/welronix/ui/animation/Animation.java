// Stand-in for the maker's 2D engine (com.welronix.ui): an animation file (assets animations/<name>, an XML plist
// { sequences: { name: SEQ } }, see the README) with its named sequences.
package com.welronix.ui.animation;

import com.welronix.system.ConcreteApplication;
import com.welronix.util.PropertyList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

public class Animation {
    private final HashMap<String, AnimationSequence> byName = new HashMap<>();
    private final Vector<AnimationSequence> sequences = new Vector<>();

    private Animation(Hashtable<?, ?> root) {
        Hashtable<?, ?> seqs = (Hashtable<?, ?>) root.get("sequences");
        for (Object name : new TreeSet<Object>(seqs.keySet())) { // sorted, so getView is deterministic
            AnimationSequence s = new AnimationSequence(this, (Hashtable<?, ?>) seqs.get(name));
            byName.put((String) name, s);
            sequences.add(s);
        }
    }

    public static Animation load(String fileName) {
        try (InputStream in = ConcreteApplication.getConcreteApplication().getAssets().open("animations/" + fileName)) {
            return new Animation((Hashtable<?, ?>) new PropertyList(in).getRootObject());
        } catch (IOException e) {
            throw new RuntimeException("cannot load animation " + fileName, e);
        }
    }

    public AnimationSequence getSequence(String name) {
        return name == null ? null : byName.get(name);
    }

    public Vector<AnimationSequence> getSequences() {
        return sequences;
    }

    public AnimatedView getView(String name) {
        for (AnimationSequence s : sequences) {
            AnimatedView v = s.getView(name);
            if (v != null)
                return v;
        }
        return null;
    }

    static float number(Object o, float def) {
        return o instanceof Number ? ((Number) o).floatValue() : def;
    }
}
