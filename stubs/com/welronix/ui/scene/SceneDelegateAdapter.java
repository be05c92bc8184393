// Stand-in for the maker's 2D engine (com.welronix.ui.scene): scene delegate with no-op defaults;
// a scene's delegates get the back key before the scene.
package com.welronix.ui.scene;

import com.welronix.ui.Scene;
import com.welronix.ui.event.KeyEvent;

public class SceneDelegateAdapter {
    public SceneDelegateAdapter() {
    }

    // true = consumed
    public boolean escapePressed(Scene scene, KeyEvent e) {
        return false;
    }
}
