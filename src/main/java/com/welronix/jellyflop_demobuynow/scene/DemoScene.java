/*
 * Demo-notice screen showing a message, a Continue button (tag 0) only when showContinue is true,
 * and a Buy Now button (tag 1) only when the application has a buy-now URL.
 */
package com.welronix.jellyflop_demobuynow.scene;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.Strings;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.Menu;
import com.welronix.ui.scene.MenuScene;

public class DemoScene extends MenuScene {

	public DemoScene(boolean showContinue) {
		Menu demoMenu = new Menu(getMenuView());
		demoMenu.addTextArea(Strings.getString("DEMO_MSG_STR"));
		
		if (showContinue) {
		    demoMenu.addButton(Strings.getString("CONTINUE_STR"), 0, 0);
		}
		
                if (JellyflopApplication.getJellyflopApplication().getBuyNowURL() != null) {
                    demoMenu.addButton(Strings.getString("BUY_NOW_STR"), 1, 0);
                }
		pushMenu(demoMenu, false);
	}

	/**
	 * Tag 0 moves on to the main menu or the sound prompt, tag 1 opens the buy-now flow, and any
	 * other tag is ignored.
	 */
	protected void clickedMenuButton(int tag, Button button) {
		switch (tag) {
		case 0:
			JellyflopApplication.getJellyflopApplication().gotoMainMenuOrSoundPrompt();
			break;
		case 1:
		        JellyflopApplication.getJellyflopApplication().gotoBuyNow();
		        break;
		}
	}
	
}
