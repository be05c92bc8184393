// Stand-in for the maker's 2D engine (com.welronix.ui): a scene hosting a MenuView; menu button clicks reach
// clickedMenuButton.
package com.welronix.ui.scene;

import com.welronix.ui.Scene;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;

public class MenuScene extends Scene {
    private final MenuView menuView = new MenuView() {
        protected void menuButtonClicked(Menu menu, int tag, Button button) {
            super.menuButtonClicked(menu, tag, button);
            MenuScene.this.clickedMenuButton(tag, button);
        }
    };

    public MenuScene() {
        super();
        addChild(menuView);
    }

    public MenuView getMenuView() {
        return menuView;
    }

    public void pushMenu(Menu m, boolean animated) {
        menuView.pushMenu(m, animated);
    }

    protected void clickedMenuButton(int tag, Button button) {
    }
}
