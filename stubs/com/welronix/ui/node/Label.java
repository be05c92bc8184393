// Stand-in for the maker's 2D engine (com.welronix.ui): a text view in a style's font, size and colour,
// optionally wrapped at its width.
package com.welronix.ui.node;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.welronix.system.ConcreteFont;
import com.welronix.ui.View;

import java.util.ArrayList;

public class Label extends View {
    private String text;
    private final ConcreteFont font;
    private final Paint textPaint;
    private final int color;
    private boolean wraps;
    private int alignment; // 2 = centre horizontally, 32 = centre vertically

    public Label(String text) {
        this(text, "ui.Label");
    }

    public Label(String text, String styleName) {
        super();
        setInteractionEnabled(false);
        this.text = text == null ? "" : text;
        font = ConcreteFont.forStyle(styleName);
        String c = ConcreteFont.styleString(styleName, "color");
        color = c == null ? Color.WHITE : Color.parseColor(c);
        textPaint = new Paint(font.getPaint());
        textPaint.setColor(color);
        sizeToFit();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public ConcreteFont getFont() {
        return font;
    }

    public void setWraps(boolean wraps) {
        this.wraps = wraps;
    }

    public int getNumberOfRows() {
        return lines().size();
    }

    public void setAlignment(int align) {
        alignment = align;
    }

    public void setHorizontalAlignment(int align) {
        alignment = (alignment & ~15) | align;
    }

    public void sizeToFit() {
        ArrayList<String> lines = lines();
        float w = 0;
        for (String l : lines)
            w = Math.max(w, textPaint.measureText(l));
        setSize(wraps && getWidthf() > 0 ? getWidthf() : (float) Math.ceil(w), lines.size() * font.getHeight());
    }

    // The text split at new lines and, when wrapping, between words at the current width.
    private ArrayList<String> lines() {
        ArrayList<String> out = new ArrayList<>();
        float max = wraps && getWidthf() > 0 ? getWidthf() : Float.MAX_VALUE;
        for (String para : text.split("\n", -1)) {
            String line = null;
            for (String word : para.split(" ", -1)) {
                String next = line == null ? word : line + " " + word;
                if (line != null && textPaint.measureText(next) > max) {
                    out.add(line);
                    line = word;
                } else {
                    line = next;
                }
            }
            out.add(line);
        }
        return out;
    }

    protected void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        ArrayList<String> lines = lines();
        int lineHeight = font.getHeight();
        textPaint.setAlpha(Color.alpha(color) * paint.getAlpha() / 255);
        float ascent = textPaint.getFontMetrics().ascent;
        float y = (alignment & 32) != 0 ? (getHeightf() - lines.size() * lineHeight) / 2 : 0;
        for (String l : lines) {
            float x = (alignment & 2) != 0 ? (getWidthf() - textPaint.measureText(l)) / 2 : 0;
            canvas.drawText(l, x, y - ascent, textPaint);
            y += lineHeight;
        }
    }
}
