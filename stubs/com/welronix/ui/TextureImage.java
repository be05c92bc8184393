// Stand-in for the maker's 2D engine (com.welronix.ui): an image living in a texture (a PNG from
// the app's assets; the region is the whole bitmap).
package com.welronix.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.Image;
import java.io.IOException;
import java.io.InputStream;

public class TextureImage extends Image {
    private final Texture2D texture;
    private final Rect source;

    TextureImage(Texture2D texture) {
        this.texture = texture;
        source = new Rect(0, 0, texture.getWidth(), texture.getHeight());
    }

    // Loads a PNG from the assets; null when missing.
    public static TextureImage load(String assetPath) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try (InputStream in = ConcreteApplication.getConcreteApplication().getAssets().open(assetPath)) {
            Bitmap b = BitmapFactory.decodeStream(in, null, o);
            return b == null ? null : new TextureImage(new Texture2D(b));
        } catch (IOException e) {
            return null;
        }
    }

    public Texture2D getTexture() {
        return texture;
    }

    public int getX() {
        return source.left;
    }

    public int getY() {
        return source.top;
    }

    public int getWidth() {
        return source.width();
    }

    public int getHeight() {
        return source.height();
    }

    public Object getNativeObject() {
        return texture;
    }

    public Bitmap getBitmap() {
        return texture.getBitmap();
    }

    public Rect getSourceRect() {
        return new Rect(source);
    }

    // Draws the image scaled into the given rect.
    public void draw(Canvas c, float left, float top, float width, float height, Paint p) {
        c.drawBitmap(texture.getBitmap(), source, new RectF(left, top, left + width, top + height), p);
    }
}
