// Stand-in for the maker's 2D engine (com.welronix.ui): plays an AnimationSequence over time. Each VIEW of the
// sequence becomes a nested AnimationView (anchor 0.5,0.5; child 0 a Sprite of its image), moved by its keyframes;
// a VIEW with a sequence plays that sequence itself.
package com.welronix.ui.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welronix.ui.View;
import com.welronix.ui.node.Sprite;

import java.util.Map;
import java.util.Vector;

public class AnimationView extends View {
    public interface Delegate {
        void didFinishSequence(AnimationView view, AnimationSequence sequence);

        void willLoopSequence(AnimationView view, AnimationSequence sequence);

        View willLoadView(AnimationView view, AnimatedView viewNode);

        View didLoadView(AnimationView view, View loadedView, AnimatedView viewNode);
    }

    private AnimatedView def; // the VIEW this view was built from (null for a view made by the game)
    private AnimationSequence sequence;
    private float time;
    private boolean finished;
    private Delegate delegate;
    private final Vector<View> sequenceViews = new Vector<>(); // built for the playing sequence
    private final Vector<View> nestedViews = new Vector<>();   // built for def's own nested VIEWs
    private Sprite sprite;
    private String shownImage;

    public AnimationView() {
        super();
        setInteractionEnabled(false);
    }

    private AnimationView(AnimatedView def) {
        this();
        this.def = def;
        setAnchorPoint(.5f, .5f);
        setSize(0f, 0f);
        syncImage();
        for (AnimatedView d : def.views) {
            View v = load(d);
            addChild(v);
            nestedViews.add(v);
        }
    }

    public void setSequence(AnimationSequence s) {
        for (View v : sequenceViews)
            v.removeFromParent();
        sequenceViews.clear();
        sequence = s;
        time = 0;
        finished = false;
        if (s == null)
            return;
        if (def == null || def.image == null)
            setSize(s.width, s.height);
        for (AnimatedView d : s.getViews()) {
            View v = load(d);
            addChild(v);
            sequenceViews.add(v);
        }
        apply(0, true);
    }

    public AnimationSequence getSequence() {
        return sequence;
    }

    public View getView(String name) {
        for (int i = 0; i < getNumberOfChildren(); i++) {
            if (getChildAt(i) instanceof AnimationView) {
                AnimationView a = (AnimationView) getChildAt(i);
                if (a.def != null && name.equals(a.def.name))
                    return a;
                View r = a.getView(name);
                if (r != null)
                    return r;
            }
        }
        return null;
    }

    public void setDelegate(Delegate d) {
        delegate = d;
    }

    public void setCurrentTime(float seconds) {
        time = seconds;
        finished = false;
        apply(time, false);
    }

    protected void update(float dt) {
        AnimationSequence s = sequence;
        if (s != null) {
            boolean wrapped = false, ended = false;
            if (!finished || s.loops) {
                time += dt;
                if (time >= s.duration && s.loops) {
                    time = s.duration > 0 ? time % s.duration : 0;
                    finished = false;
                    wrapped = true;
                } else if (time >= s.duration) {
                    time = s.duration;
                    ended = finished = true;
                }
            }
            apply(time, false); // also after the end, so shared edits still show
            if (wrapped && delegate != null)
                delegate.willLoopSequence(this, s);
            if (ended && delegate != null)
                delegate.didFinishSequence(this, s);
        }
        syncImage();
        super.update(dt);
    }

    protected void draw(Canvas canvas, Paint paint) {
        syncImage();
        super.draw(canvas, paint);
    }

    private View load(AnimatedView d) {
        View v = delegate == null ? null : delegate.willLoadView(this, d);
        if (v == null)
            v = new AnimationView(d);
        View r = delegate == null ? null : delegate.didLoadView(this, v, d);
        return r == null ? v : r;
    }

    // Sets the sequence's views to time t: all their values when `all`, else only the keyframed ones.
    private void apply(float t, boolean all) {
        for (View v : sequenceViews)
            if (v instanceof AnimationView && ((AnimationView) v).def != null)
                ((AnimationView) v).applyDef(t, all);
    }

    private void applyDef(float t, boolean all) {
        AnimatedView d = def;
        if (all || d.animated[0] || d.animated[1])
            setPosition(d.value(0, t), d.value(1, t));
        if (all || d.animated[2])
            setRotation((float) Math.toRadians(d.value(2, t)));
        if (all || d.animated[3])
            setScale(d.value(3, t));
        if (all || d.animated[4])
            setOpacity(d.value(4, t));
        Map.Entry<Float, String> e = d.sequences.floorEntry(t);
        if (e != null && d.animation.getSequence(e.getValue()) != sequence)
            setSequence(d.animation.getSequence(e.getValue()));
        for (View v : nestedViews)
            if (v instanceof AnimationView && ((AnimationView) v).def != null)
                ((AnimationView) v).applyDef(t, all);
    }

    // Shows the definition's current image (it may be replaced through AnimationSequence.setProperty).
    private void syncImage() {
        if (def == null || def.image == null || def.image.equals(shownImage))
            return;
        shownImage = def.image;
        if (sprite == null) {
            sprite = new Sprite();
            insertChild(sprite, 0);
        }
        sprite.setImageName(shownImage);
        setSize(sprite.getWidthf(), sprite.getHeightf());
    }
}
