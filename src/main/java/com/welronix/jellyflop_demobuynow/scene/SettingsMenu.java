/*
 * Options menu whose switch rows change sound settings and Preferences. switchToggled dispatches
 * on each switch's tag, and the shared Preferences are saved when the menu is about to disappear.
 */
package com.welronix.jellyflop_demobuynow.scene;

import com.welronix.jellyflop_demobuynow.Strings;
import com.welronix.system.Preferences;
import com.welronix.system.Sound;
import com.welronix.ui.View;
import com.welronix.ui.control.Gauge;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.control.Switch;
import com.welronix.ui.node.Label;
import com.welronix.util.Rect;

public class SettingsMenu extends Menu implements Switch.Listener, Gauge.Listener {
	private Preferences prefs;
	
	public SettingsMenu(MenuView parent) {
		super(parent, Strings.getString("OPTIONS_STR"));		
		prefs = Preferences.getSharedPreferences();
	}

	/**
	 * The tag chosen here decides which setting switchToggled changes: 0 for the sound prompt, 1
	 * for sounds, 2 for vibration.
	 */
	private View createSwitch(String title, boolean initialValue, int tag) {
		Switch s = new Switch(initialValue);
		s.tag = tag;
		s.setListener(this);
		return createRow(title, s);
	}


	/**
	 * The row starts as an empty rect. The label is sized first so that its right edge can place
	 * the control just after it, and then the row grows to fit both.
	 */
	private View createRow(String title, View control) {
		View row = new View(new Rect.Int(0, 0, 0, 0));
		Label titleLabel = new Label(title);
		titleLabel.sizeToFit();
		control.setX(titleLabel.getRect().rightEdge());
		row.addChild(titleLabel);
		row.addChild(control);
		row.sizeToFit();
		return row;
	}

	public void switchToggled(Switch s) {
		boolean val = s.isOn();
		switch (s.tag) {
			case 0:
				// The stored flag is the inverse of the switch, so a switch that is on means the
				// sound prompt is shown.
				prefs.set("dontPromptSound", !val);
				break;
                        case 1:
                                Sound.setSoundsEnabled(val);
                                break;
                        case 2:
                                Sound.setVibrateEnabled(val);
                                break;
		}
	}

	public void gaugeChanged(Gauge g) {
	}

	
	
	@Override
	public void menuWillDisappear(boolean animated){
		// Saving here rather than on each toggle writes out all Preferences changes made while the
		// menu was open in one go.
		super.menuWillDisappear(animated);
		Preferences.getSharedPreferences().savePreferences();
	}
}
