// Stand-in for the maker's 2D engine (com.welronix.ui): a particle emitter read from assets particles/<name>
// (an XML plist, keys in the README). A one-shot emitter runs `duration` seconds (or bursts `count` particles
// when its rate is 0); a looping one emits at its rate forever.
package com.welronix.ui.particles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.TextureImage;
import com.welronix.util.PropertyList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

public class ParticleProducer {
    private final String image;
    private final int count;
    private final float duration, life, speed, spread, gravity, startScale, endScale, startOpacity, endOpacity;
    private final float[] properties = new float[18]; // ids: 0 x, 1 y, 3 width, 4 height, 9 angle, 17 rate
    private boolean loops, burst;
    private final Random random = new Random();
    private float time, pending;
    private final ArrayList<float[]> particles = new ArrayList<>(); // x, y, vx, vy, age
    private TextureImage frame;

    public ParticleProducer(String fileName) throws IOException {
        Hashtable<?, ?> d;
        try (InputStream in = ConcreteApplication.getConcreteApplication().getAssets().open("particles/" + fileName)) {
            d = (Hashtable<?, ?>) new PropertyList(in).getRootObject();
        }
        image = (String) d.get("image");
        count = (int) number(d, "count", 0);
        duration = number(d, "duration", .1f);
        life = number(d, "life", 1);
        speed = number(d, "speed", 0);
        spread = number(d, "spread", 0);
        gravity = number(d, "gravity", 0);
        startScale = number(d, "startScale", 1);
        endScale = number(d, "endScale", 1);
        startOpacity = number(d, "startOpacity", 1);
        endOpacity = number(d, "endOpacity", 1);
        properties[3] = number(d, "width", 0);
        properties[4] = number(d, "height", 0);
        properties[9] = number(d, "angle", 0);
        properties[17] = number(d, "rate", 0);
    }

    private static float number(Hashtable<?, ?> d, String key, float def) {
        Object o = d.get(key);
        return o instanceof Number ? ((Number) o).floatValue() : def;
    }

    private static boolean known(int id) {
        return id == 0 || id == 1 || id == 3 || id == 4 || id == 9 || id == 17;
    }

    public void setPosition(float x, float y) {
        properties[0] = x;
        properties[1] = y;
    }

    public void setLoops(boolean loops) {
        this.loops = loops;
    }

    // The value is the third argument (callers always pass 0 as the second).
    public void setProperty(int id, float min, float max) {
        if (known(id))
            properties[id] = max;
    }

    public float getFloatProperty(int id, float defaultValue) {
        return known(id) ? properties[id] : defaultValue;
    }

    public void setRandomSeed(int seed) {
        random.setSeed(seed);
    }

    // Advances by dt; false once a one-shot emitter is done and its particles are gone.
    boolean step(float dt) {
        for (Iterator<float[]> it = particles.iterator(); it.hasNext();) {
            float[] p = it.next();
            p[4] += dt;
            if (p[4] >= life) {
                it.remove();
                continue;
            }
            p[3] += gravity * dt;
            p[0] += p[2] * dt;
            p[1] += p[3] * dt;
        }
        if (loops || time < duration) {
            float rate = properties[17];
            if (rate > 0) {
                for (pending += rate * dt; pending >= 1; pending--)
                    spawn();
            } else if (!loops && !burst) {
                burst = true;
                for (int i = 0; i < count; i++)
                    spawn();
            }
        }
        time += dt;
        return loops || time < duration || !particles.isEmpty();
    }

    private void spawn() {
        double a = Math.toRadians(properties[9] + (random.nextFloat() - .5f) * spread);
        particles.add(new float[] { properties[0] + (random.nextFloat() - .5f) * properties[3],
                properties[1] + (random.nextFloat() - .5f) * properties[4], (float) Math.cos(a) * speed,
                (float) Math.sin(a) * speed, 0 });
    }

    void draw(Canvas canvas, Paint paint, TextureAtlas atlas) {
        if (frame == null && atlas != null && image != null)
            frame = atlas.getImage(image);
        if (frame == null)
            return;
        int alpha = paint.getAlpha();
        for (float[] p : particles) {
            float k = p[4] / life;
            float s = startScale + (endScale - startScale) * k;
            float o = startOpacity + (endOpacity - startOpacity) * k;
            float w = frame.getWidth() * s, h = frame.getHeight() * s;
            paint.setAlpha(Math.max(0, Math.min(255, Math.round(alpha * o))));
            frame.draw(canvas, p[0] - w / 2, p[1] - h / 2, w, h, paint);
        }
        paint.setAlpha(alpha);
    }
}
