/*
 * Debug screen with seven prototype buttons that write feature flags into the shared Preferences
 * and show the resulting settings in a label. Each button carries a tag from 1 to 7, and
 * buttonClicked switches on that tag. After any click the label text is rebuilt, and multitouch is
 * turned on or off to follow the "zoomon" flag.
 */
package com.welronix.jellyflop_demobuynow.scene;

import com.welronix.jellyflop_demobuynow.game.SaveInfo;
import com.welronix.system.Preferences;
import com.welronix.ui.Scene;
import com.welronix.ui.control.Button;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Label;

public class DavidTestScene extends Scene implements Button.Listener {

	private Label info;
	
	public DavidTestScene() {
		Button b1 = new Button("2 finger", "ui.PrototypeButton");
		Button b2 = new Button("Eyes", "ui.PrototypeButton");
		Button b3 = new Button("1 finger/deselect", "ui.PrototypeButton");
		Button b4 = new Button("mini-map", "ui.PrototypeButton");
		Button b5 = new Button("block", "ui.PrototypeButton");
		Button b6 = new Button("unblock", "ui.PrototypeButton");
		Button b7 = new Button("unlock levels", "ui.PrototypeButton");

		// buttonClicked dispatches on these tags, so each one must stay unique and match its case.
		b1.tag = 1;
		b2.tag = 2;
		b3.tag = 3;
		b4.tag = 4;
		b5.tag = 5;
		b6.tag = 6;
		b7.tag = 7;
		
		info = new Label("");
		
		addChild(b1);
		addChild(b2);
		addChild(b3);
		addChild(b4);
		addChild(b5);
		addChild(b6);
		addChild(b7);
		addChild(info);
		b1.addListener(this);
		b2.addListener(this);
		b3.addListener(this);
		b4.addListener(this);
		b5.addListener(this);
		b6.addListener(this);
		b7.addListener(this);
		
		b1.setPosition(0, 125);
		b2.setPosition(0, 225);
		b3.setPosition(0, 325);
		b4.setPosition(0, 425);
		b5.setPosition(300, 200);
		b6.setPosition(300, 300);
		b7.setPosition(500, 200);
		updateInfo();
	}
		
	public void buttonClicked(Button button) {
		switch (button.tag) {
		// Cases 1 to 4 select one of four input modes: each sets its own flag and clears the other
		// three, so at most one of those four flags is true after such a click. They also set
		// "zoomon", which is false only for the eyes mode.
		case 1:
			Preferences.getSharedPreferences().set("2fingeror", true);
			Preferences.getSharedPreferences().set("eyes", false);
			Preferences.getSharedPreferences().set("minimap", false);
			Preferences.getSharedPreferences().set("deselectjars", false);
			Preferences.getSharedPreferences().set("zoomon", true);
			break;
		case 2:
			Preferences.getSharedPreferences().set("eyes", true);
			Preferences.getSharedPreferences().set("2fingeror", false);
			Preferences.getSharedPreferences().set("deselectjars", false);
			Preferences.getSharedPreferences().set("minimap", false);
			Preferences.getSharedPreferences().set("zoomon", false);
			break;
		case 3:
			Preferences.getSharedPreferences().set("deselectjars", true);
			Preferences.getSharedPreferences().set("2fingeror", false);
			Preferences.getSharedPreferences().set("eyes", false);
			Preferences.getSharedPreferences().set("minimap", false);
			Preferences.getSharedPreferences().set("zoomon", true);
			break;
		case 4:
			Preferences.getSharedPreferences().set("minimap", true);
			Preferences.getSharedPreferences().set("2fingeror", false);
			Preferences.getSharedPreferences().set("eyes", false);
			Preferences.getSharedPreferences().set("deselectjars", false);
			Preferences.getSharedPreferences().set("zoomon", true);
			break;
		// Cases 5 and 6 change only "block" and leave the input-mode flags as they were.
		case 5:
			Preferences.getSharedPreferences().set("block", true);
			break;
		case 6:
			Preferences.getSharedPreferences().set("block", false);
			break;
		case 7:
			// The button labelled "unlock levels" calls SaveInfo.resetForTesting and touches no
			// flags.
			SaveInfo.resetForTesting();
			break;
		}
		updateInfo();
		// This runs after every click, including tags outside 1 to 7, so multitouch always mirrors
		// the stored "zoomon" value.
		if (Preferences.getSharedPreferences().getBoolean("zoomon")) {
			TouchEvent.setMultitouchEnabled(true);
		} else {
			TouchEvent.setMultitouchEnabled(false);
		}
	}

	/**
	 * The first true flag names the mode, checked in the order "2fingerand", "2fingeror",
	 * "minimap", "eyes", "deselectjars"; when none is true the mode part stays empty. The block
	 * sentence is always appended, giving for example "Mini map. Lines are free.".
	 */
	private void updateInfo() {
		String str = "";
		if (Preferences.getSharedPreferences().getBoolean("2fingerand")) {
			str = "2 finger zoom AND scroll. ";
		} else if (Preferences.getSharedPreferences().getBoolean("2fingeror")) {
			str = "2 finger zoom or scroll. ";
		} else if (Preferences.getSharedPreferences().getBoolean("minimap")) {
			str = "Mini map. ";
		} else if (Preferences.getSharedPreferences().getBoolean("eyes")) {
			str = "Eyes at sides. ";
		} else if (Preferences.getSharedPreferences().getBoolean("deselectjars")) {
			str = "Deselect jars is on. ";
		}

		str += (Preferences.getSharedPreferences().getBoolean("block") ? "Lines get blocked." : "Lines are free.");
		
		info.setText(str);
	}
}
