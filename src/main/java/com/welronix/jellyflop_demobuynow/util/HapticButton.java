/*
 * A Button that plays a vibration and a sound when pressed and again when released, then leaves
 * the normal touch handling to Button; trackball clicks are refused.
 */
package com.welronix.jellyflop_demobuynow.util;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.system.Sound;
import com.welronix.ui.control.Button;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;

public class HapticButton extends Button {

	public HapticButton() {
		super();
	}
	
	public HapticButton(String background) {
		super(background);
	}
	
	public HapticButton(String styleName, boolean update) {
		super(styleName, update);
	}
	
	public HapticButton(String background, String touchOverlay) {
		super(background, touchOverlay);
	}
	
	public HapticButton(String background, String touchOverlay, boolean update) {
		super(background, touchOverlay, update);
	}
	
	
	/**
	 * Returns false without calling Button, so this button never handles trackball clicks.
	 */
	@Override
	public boolean trackballClick(TrackballEvent trackballEvent) {
		return false;
	}
	
	@Override
	public boolean touchDown(TouchEvent.Touch[] touches, TouchEvent event) {
		// The feedback plays before the base handler, so it happens whatever the base handler
		// returns.
		JellyflopApplication.playHaptic(26, 15);
		Sound.getSoundNamed("button_f_down.ogg").play();
		return super.touchDown(touches, event);
	}
	
	@Override
	public boolean touchUp(TouchEvent.Touch[] touches, TouchEvent event) {
		// Release uses its own haptic values and sound, which differ from those used on press.
		JellyflopApplication.playHaptic(2, 30);
		Sound.getSoundNamed("button_f_up.ogg").play();
		return super.touchUp(touches, event);
	}
}
