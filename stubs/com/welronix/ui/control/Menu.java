// Stand-in for the maker's 2D engine (com.welronix.ui): a list of menu items (text areas, labels, buttons, views)
// shown by a MenuView.
package com.welronix.ui.control;

import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.node.Label;

import java.util.Vector;

public class Menu {
    // Item transition strategy; nothing installs one here, so the defaults do nothing.
    public static class ActionGeneratorAdapter {
        public ActionGeneratorAdapter() {
        }

        public Action getOutAction(MenuView menuView, View item, int index, Menu menu, boolean justPushed) {
            return null;
        }

        public Action getInAction(MenuView menuView, View item, int index, Menu menu, boolean justPushed,
                float remainingTimeForOutAction) {
            return null;
        }

        public Object saveState(View item) {
            return null;
        }

        public void loadState(View item, Object state) {
        }
    }

    protected MenuView parent;
    final Vector<View> items = new Vector<>();
    final Label titleLabel;
    private int buttonCount;

    public Menu(MenuView parent) {
        this(parent, null, true);
    }

    public Menu(MenuView parent, String title) {
        this(parent, title, true);
    }

    public Menu(MenuView parent, String title, boolean b) {
        this.parent = parent;
        titleLabel = title == null ? null : new Label(title, "ui.Menu.Text");
    }

    public void addTextArea(String text) {
        addTextArea(text, 0);
    }

    public void addTextArea(String text, int tag) {
        Label label = new Label(text, "ui.Menu.Text");
        label.setWraps(true);
        label.setWidth(parent.getWidthf() * .8f);
        label.sizeToFit();
        add(label, tag);
    }

    // Tag = the button's position among this menu's buttons.
    public void addButton(String title) {
        addButton(title, buttonCount, 0);
    }

    public void addButton(String title, final int tag, int i) {
        Button button = new Button(title, "ui.Menu.Button");
        if (button.getWidth() == 0)
            button.sizeToFit();
        button.addListener(b -> parent.menuButtonClicked(this, tag, b));
        buttonCount++;
        add(button, tag);
    }

    public void addLabel(String text, int tag) {
        add(new Label(text, "ui.Menu.Text"), tag);
    }

    public void addMenuItem(View item, int tag) {
        add(item, tag);
    }

    private void add(View item, int tag) {
        item.tag = tag;
        items.add(item);
    }

    public int getItemCount() {
        return items.size();
    }

    public void clickedMenuButton(int tag, Button button) {
    }

    public void menuWillAppear(boolean animated) {
    }

    public void menuWillDisappear(boolean animated) {
    }
}
