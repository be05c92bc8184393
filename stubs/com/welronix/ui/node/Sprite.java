// Stand-in for the maker's 2D engine (com.welronix.ui): a view that draws one image (optionally cropped and tinted).
package com.welronix.ui.node;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welronix.system.Image;
import com.welronix.ui.TextureImage;
import com.welronix.ui.View;

public class Sprite extends View {
    private TextureImage image;
    private int cropLeft, cropRight, cropTop, cropBottom;
    private ColorFilter tint;
    private float tintAlpha = 1;
    private final Rect src = new Rect();
    private final RectF dst = new RectF();

    public Sprite() {
        super();
        setInteractionEnabled(false);
        setSize(0f, 0f);
    }

    public Sprite(String imageName) {
        this();
        setImage(Image.getImage(imageName));
    }

    public void setImage(Image image) {
        this.image = (TextureImage) image;
        resize();
    }

    public void setImageName(String name) {
        setImage(Image.getImage(name));
    }

    public void setCrop(int left, int right, int top, int bottom) {
        cropLeft = left;
        cropRight = right;
        cropTop = top;
        cropBottom = bottom;
        resize();
    }

    public void setColor(float r, float g, float b, float a) {
        tint = r == 1 && g == 1 && b == 1 ? null
                : new LightingColorFilter(Color.rgb(Math.round(r * 255), Math.round(g * 255), Math.round(b * 255)), 0);
        tintAlpha = a;
    }

    // A sprite fits its image (AboutView centres its logo with sizeToFit); without one, its children.
    public void sizeToFit() {
        if (image == null)
            super.sizeToFit();
        else
            resize();
    }

    private void resize() {
        if (image == null)
            setSize(0f, 0f);
        else
            setSize(Math.max(0, image.getWidth() - cropLeft - cropRight), Math.max(0, image.getHeight() - cropTop - cropBottom));
    }

    protected void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        if (image == null)
            return;
        Rect s = image.getSourceRect();
        src.set(s.left + cropLeft, s.top + cropTop, s.right - cropRight, s.bottom - cropBottom);
        if (src.width() <= 0 || src.height() <= 0)
            return;
        dst.set(0, 0, getWidthf(), getHeightf());
        int alpha = paint.getAlpha();
        paint.setColorFilter(tint);
        paint.setAlpha(Math.round(alpha * tintAlpha));
        canvas.drawBitmap(image.getBitmap(), src, dst, paint);
        paint.setColorFilter(null);
        paint.setAlpha(alpha);
    }
}
