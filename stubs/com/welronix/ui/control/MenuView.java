// Stand-in for the maker's 2D engine (com.welronix.ui): shows the current Menu as a vertical list centred on the
// screen, over the "ui.Menu" style's background colour.
package com.welronix.ui.control;

import android.graphics.Color;

import com.welronix.system.ConcreteFont;
import com.welronix.ui.View;
import com.welronix.util.RGBAColor;

import java.util.Vector;

public class MenuView extends View {
    private static final float GAP = 10;
    private Menu current;

    public MenuView() {
        super();
        String c = ConcreteFont.styleString("ui.Menu", "backgroundColor");
        if (c != null) {
            int k = Color.parseColor(c);
            setBackgroundColor(new RGBAColor(Color.red(k) / 255f, Color.green(k) / 255f, Color.blue(k) / 255f, Color.alpha(k) / 255f));
        }
    }

    public void pushMenu(Menu m, boolean animated) {
        if (current != null) {
            current.menuWillDisappear(animated);
            if (current.titleLabel != null)
                current.titleLabel.removeFromParent();
            for (View v : current.items)
                v.removeFromParent();
        }
        current = m;
        Vector<View> list = new Vector<>(m.items);
        if (m.titleLabel != null)
            list.add(0, m.titleLabel);
        float total = -GAP;
        for (View v : list)
            total += v.getHeightf() + GAP;
        float y = (getHeightf() - total) / 2;
        for (View v : list) {
            addChild(v);
            v.setPosition((getWidthf() - v.getWidthf()) / 2, y);
            y += v.getHeightf() + GAP;
        }
        m.menuWillAppear(animated);
    }

    // Internal hook: a menu's button was clicked; MenuScene overrides it to tell the scene too.
    protected void menuButtonClicked(Menu menu, int tag, Button button) {
        menu.clickedMenuButton(tag, button);
    }
}
