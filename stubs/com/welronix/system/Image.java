// Stand-in for the maker's engine (com.welronix.system): an image by name; "x.ctx" (or "x") is
// the asset images/x.png, loaded once and kept.
package com.welronix.system;

import com.welronix.ui.TextureImage;
import java.util.HashMap;

public abstract class Image {
    private static final HashMap<String, Image> cache = new HashMap<>();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Object getNativeObject();

    public static synchronized Image getImage(String name) {
        Image i = cache.get(name);
        if (i == null) {
            String file = name.endsWith(".ctx") ? name.substring(0, name.length() - 4) + ".png"
                    : name.indexOf('.') < 0 ? name + ".png" : name;
            i = TextureImage.load("images/" + file);
            if (i == null) throw new RuntimeException("No image " + name + " (assets/images/" + file + ")");
            cache.put(name, i);
        }
        return i;
    }
}
