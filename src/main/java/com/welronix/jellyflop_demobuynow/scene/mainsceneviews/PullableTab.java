/*
 * Forwards touches on a tab to its parent, which must be a PullableView or the cast in getView
 * fails. It plays a haptic on press and release and returns true from each handler.
 */
package com.welronix.jellyflop_demobuynow.scene.mainsceneviews;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;

/**
 * Represents a tab that can be used to pull up another view. Needs a parent of type PullableView
 */
public class PullableTab extends View
{
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event)
	{
		JellyflopApplication.playHaptic(26);
		getView().touchDownOnTab(touch, event);
		return true;
	}
	
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event)
	{
		JellyflopApplication.playHaptic(2);
		getView().touchUpOnTab(touch, event);
		return true;
	}
	
	/**
	 * A cancelled touch is treated as a release, so the parent still settles the panel.
	 */
	public boolean touchCancel(TouchEvent.Touch touch, TouchEvent event)
	{
		return touchUp(touch, event);
	}

	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event)
	{
		getView().touchMoveOnTab(touch, event);
		return true;
	}
	
	private PullableView getView()
	{
		return (PullableView) getParentNode();
	}
}
