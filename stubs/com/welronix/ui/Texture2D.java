// Stand-in for the maker's 2D engine (com.welronix.ui): a texture, here an Android Bitmap (no GL).
package com.welronix.ui;

import android.graphics.Bitmap;

public class Texture2D {
    private final Bitmap bitmap;

    Texture2D(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    // No GL here: binding does nothing.
    public void bind() {
    }

    public void unbind() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
