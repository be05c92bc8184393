// Stand-in for the maker's 2D engine (com.welronix.ui): a push or toggle button with images per state from its
// style and a centred title. Clicks on touch-up inside the bounds (plus click padding) and tells its listeners.
package com.welronix.ui.control;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.welronix.system.ConcreteFont;
import com.welronix.system.Image;
import com.welronix.ui.TextureImage;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.util.Insets;
import com.welronix.util.Point;

import java.util.Vector;

public class Button extends View {
    public interface Listener {
        void buttonClicked(Button button);
    }

    private final Vector<Listener> listeners = new Vector<>();
    private TextureImage image;
    private final TextureImage pressedImage, selectedImage, selectedPressedImage, disabledImage;
    private final String title;
    private final Paint textPaint;
    private final int textColor;
    private int behavior; // 0 push, 1 toggle
    private boolean selected, pressed;
    private final Point point = Point.makePoint(0f, 0f);

    public Button() {
        this(null, null, false);
    }

    public Button(String background) {
        this(null, null, false);
        if (background != null) {
            image = (TextureImage) Image.getImage(background);
            sizeToFit();
        }
    }

    public Button(String styleName, boolean update) {
        this(null, styleName, update);
    }

    public Button(String title, String styleName) {
        this(title, styleName, false);
    }

    public Button(String title, String styleName, boolean update) {
        super();
        this.title = title;
        image = styleImage(styleName, "image");
        pressedImage = styleImage(styleName, "pressedImage");
        selectedImage = styleImage(styleName, "selectedImage");
        selectedPressedImage = styleImage(styleName, "selectedPressedImage");
        disabledImage = styleImage(styleName, "disabledImage");
        String c = ConcreteFont.styleString(styleName, "textColor");
        textColor = c == null ? Color.WHITE : Color.parseColor(c);
        textPaint = new Paint(ConcreteFont.forStyle(styleName).getPaint());
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (image != null)
            sizeToFit();
        else
            setSize(0f, 0f);
    }

    private static TextureImage styleImage(String style, String key) {
        String name = ConcreteFont.styleString(style, key);
        return name == null ? null : (TextureImage) Image.getImage(name);
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void setBehavior(int b) {
        behavior = b;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean s) {
        selected = s;
    }

    public void setNextFocusOverride(int dx, int dy, Button next) {
        // No key focus navigation here.
    }

    protected void stateChanged(int newState) {
    }

    // Image size; with no image the title's size plus a margin (menu buttons).
    public void sizeToFit() {
        if (image != null) {
            setSize(image.getWidth(), image.getHeight());
        } else {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            setSize((float) Math.ceil(textPaint.measureText(title == null ? "" : title)) + 40, (float) Math.ceil(fm.descent - fm.ascent) + 20);
        }
    }

    private void setPressed(boolean p) {
        if (p != pressed) {
            pressed = p;
            stateChanged(p ? 2 : 0);
        }
    }

    private boolean inside(TouchEvent.Touch t) {
        t.getLocationInView(this, point);
        float x = point.getXf(), y = point.getYf();
        Insets pad = getClickAreaPadding();
        int l = pad == null ? 0 : pad.getLeft(), r = pad == null ? 0 : pad.getRight();
        int top = pad == null ? 0 : pad.getTop(), b = pad == null ? 0 : pad.getBottom();
        return x >= -l && x <= getWidthf() + r && y >= -top && y <= getHeightf() + b;
    }

    public boolean touchDown(TouchEvent.Touch[] touches, TouchEvent e) {
        return false;
    }

    public boolean touchUp(TouchEvent.Touch[] touches, TouchEvent e) {
        return false;
    }

    public boolean touchCancel(TouchEvent.Touch[] touches, TouchEvent e) {
        return false;
    }

    public boolean touchDown(TouchEvent.Touch t, TouchEvent e) {
        setPressed(true);
        return true;
    }

    public boolean touchMove(TouchEvent.Touch t, TouchEvent e) {
        setPressed(inside(t));
        return true;
    }

    public boolean touchUp(TouchEvent.Touch t, TouchEvent e) {
        boolean click = inside(t);
        setPressed(false);
        if (click) {
            if (behavior == 1)
                selected = !selected;
            for (Listener l : new Vector<>(listeners))
                l.buttonClicked(this);
        }
        return true;
    }

    public boolean touchCancel(TouchEvent.Touch t, TouchEvent e) {
        setPressed(false);
        return true;
    }

    public boolean trackballClick(TrackballEvent e) {
        return false;
    }

    private TextureImage currentImage() {
        if (!isInteractionEnabled() && disabledImage != null)
            return disabledImage;
        TextureImage img = null;
        if (selected && pressed)
            img = selectedPressedImage != null ? selectedPressedImage : selectedImage;
        else if (selected)
            img = selectedImage;
        else if (pressed)
            img = pressedImage;
        return img != null ? img : image;
    }

    protected void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        TextureImage img = currentImage();
        if (img != null)
            img.draw(canvas, 0, 0, getWidthf(), getHeightf(), paint);
        if (title != null && title.length() > 0) {
            textPaint.setAlpha(Color.alpha(textColor) * paint.getAlpha() / 255);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(title, getWidthf() / 2, (getHeightf() - fm.ascent - fm.descent) / 2, textPaint);
        }
    }
}
