// Stand-in for the maker's 2D engine (com.welronix.ui): the full-screen root of a screen, pushed
// and popped by the Director.
package com.welronix.ui;

import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.scene.SceneDelegateAdapter;
import java.util.ArrayList;

public class Scene extends View {
    protected String style;
    final ArrayList<SceneDelegateAdapter> delegates = new ArrayList<>();

    public Scene() {
    }

    public Scene(String styleName) {
        style = styleName;
    }

    public void addDelegate(SceneDelegateAdapter d) {
        delegates.add(d);
    }

    public void removeDelegate(SceneDelegateAdapter d) {
        delegates.remove(d);
    }

    // Called when the scene becomes the current one.
    public void sceneDidAppear(boolean animated) {
    }

    // Called before the scene stops being the current one.
    public void sceneWillDisappear(boolean animated) {
    }

    public boolean menuPressed(KeyEvent e) {
        return false;
    }
}
