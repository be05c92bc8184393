// Stand-in for the maker's 2D engine (com.welronix.ui): simulates its producers and draws their particles with
// frames of its atlas, in its own local coordinates. Finished one-shot producers are dropped.
package com.welronix.ui.particles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;

import java.util.ArrayList;

public class ParticleSystem2D extends View {
    private static final float STEP = 1 / 30f; // long updates (pre-warming) run in steps
    private final ArrayList<ParticleProducer> producers = new ArrayList<>();
    private TextureAtlas atlas;

    public ParticleSystem2D() {
        super();
        setInteractionEnabled(false);
    }

    public void addProducer(ParticleProducer p) {
        producers.add(p);
    }

    public void setAtlas(TextureAtlas a) {
        atlas = a;
    }

    public void update(float dt) {
        for (float left = dt; left > 0; left -= STEP) {
            float step = Math.min(left, STEP);
            for (ParticleProducer p : new ArrayList<>(producers))
                if (!p.step(step))
                    producers.remove(p);
        }
        super.update(dt);
    }

    protected void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        for (ParticleProducer p : producers)
            p.draw(canvas, paint, atlas);
    }
}
