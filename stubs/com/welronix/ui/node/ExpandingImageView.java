// Stand-in for the maker's 2D engine (com.welronix.ui): a nine-patch image view; the static edge insets keep
// their size and the middle stretches to the view's size.
package com.welronix.ui.node;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welronix.system.Image;
import com.welronix.ui.TextureImage;
import com.welronix.ui.View;
import com.welronix.util.Insets;

public class ExpandingImageView extends View {
    private TextureImage image;
    private int left, right, top, bottom;
    private final Rect src = new Rect();
    private final RectF dst = new RectF();

    public ExpandingImageView() {
        super();
        setInteractionEnabled(false);
    }

    public void setImage(Image image) {
        this.image = (TextureImage) image;
        if (image != null)
            setSize(image.getWidth(), image.getHeight());
    }

    public void setStaticEdgeInsets(Insets insets) {
        left = insets.getLeft();
        right = insets.getRight();
        top = insets.getTop();
        bottom = insets.getBottom();
    }

    public void setFillMode(int mode) {
        // Every mode stretches the middle here.
    }

    protected void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        if (image == null)
            return;
        Rect s = image.getSourceRect();
        float w = getWidthf(), h = getHeightf();
        int l = Math.min(left, s.width()), r = Math.min(right, s.width() - l);
        int t = Math.min(top, s.height()), b = Math.min(bottom, s.height() - t);
        // Edges shrink together when the view is smaller than both edges.
        float kx = l + r > w ? w / (l + r) : 1, ky = t + b > h ? h / (t + b) : 1;
        int[] sx = { s.left, s.left + l, s.right - r, s.right }, sy = { s.top, s.top + t, s.bottom - b, s.bottom };
        float[] dx = { 0, l * kx, w - r * kx, w }, dy = { 0, t * ky, h - b * ky, h };
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (sx[i + 1] <= sx[i] || sy[j + 1] <= sy[j] || dx[i + 1] <= dx[i] || dy[j + 1] <= dy[j])
                    continue;
                src.set(sx[i], sy[j], sx[i + 1], sy[j + 1]);
                dst.set(dx[i], dy[j], dx[i + 1], dy[j + 1]);
                canvas.drawBitmap(image.getBitmap(), src, dst, paint);
            }
        }
    }
}
