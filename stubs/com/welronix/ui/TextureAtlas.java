// Stand-in for the maker's 2D engine (com.welronix.ui): a named sprite sheet; "a.atlas" is the
// asset folder atlases/a/ with one PNG per frame.
package com.welronix.ui;

import java.util.HashMap;

public class TextureAtlas {
    private static final HashMap<String, TextureAtlas> atlases = new HashMap<>();
    private final String folder;
    private final HashMap<String, TextureImage> frames = new HashMap<>();

    private TextureAtlas(String folder) {
        this.folder = folder;
    }

    public static synchronized TextureAtlas getAtlasNamed(String name) {
        TextureAtlas a = atlases.get(name);
        if (a == null) {
            String base = name.endsWith(".atlas") ? name.substring(0, name.length() - 6) : name;
            a = new TextureAtlas("atlases/" + base + "/");
            atlases.put(name, a);
        }
        return a;
    }

    // The frame ("x.png"), or null when the atlas has no such frame.
    public synchronized TextureImage getImage(String frameName) {
        if (!frames.containsKey(frameName)) frames.put(frameName, TextureImage.load(folder + frameName));
        return frames.get(frameName);
    }
}
