// Stand-in for the maker's engine font (com.welronix.system.ConcreteFont): a text style from the layout data,
// measured with android.graphics.Paint. Also resolves style keys for the ui widgets (internal hooks).
package com.welronix.system;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;

import java.util.HashMap;

public class ConcreteFont {
    private static final HashMap<String, ConcreteFont> fonts = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ConcreteFont(String style) {
        Typeface face = Typeface.DEFAULT_BOLD;
        String path = styleString(style, "font");
        if (path != null) {
            try {
                face = Typeface.createFromAsset(ConcreteApplication.getConcreteApplication().getAssets(), path);
            } catch (RuntimeException e) {
                System.err.println("ConcreteFont: cannot load " + path + ": " + e);
            }
        }
        paint.setTypeface(face);
        paint.setTextSize(styleFloat(style, "fontSize", 20));
    }

    public static ConcreteFont getFont(String name) {
        return forStyle("fonts." + name);
    }

    // Internal hook: the font (keys font, fontSize) of a dotted style name; null = defaults.
    public static synchronized ConcreteFont forStyle(String style) {
        ConcreteFont f = fonts.get(style);
        if (f == null) {
            f = new ConcreteFont(style);
            fonts.put(style, f);
        }
        return f;
    }

    // Internal hook: a string key of a style, looked up in the style, then its parents ("a.b.c", "a.b", "a").
    public static String styleString(String style, String key) {
        for (String s = style; s != null; s = parentStyle(s)) {
            LayoutDictionary d = Layout.getDefaultProperties().getChildDictionary(s, false);
            String v = d == null ? null : d.getString(key);
            if (v != null)
                return v;
        }
        return null;
    }

    private static float styleFloat(String style, String key, float def) {
        for (String s = style; s != null; s = parentStyle(s)) {
            LayoutDictionary d = Layout.getDefaultProperties().getChildDictionary(s, false);
            float v = d == null ? Float.NaN : d.getFloat(key, Float.NaN);
            if (!Float.isNaN(v))
                return v;
        }
        return def;
    }

    private static String parentStyle(String s) {
        int i = s.lastIndexOf('.');
        return i < 0 ? null : s.substring(0, i);
    }

    // Internal hook: the measuring paint (typeface and size); callers copy it to draw.
    public Paint getPaint() {
        return paint;
    }

    public int getHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public int stringWidth(String text, int offset, int length) {
        return (int) Math.ceil(paint.measureText(text, offset, offset + length));
    }
}
