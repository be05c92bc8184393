/*
 * Animates the scale of a Scalable from startScale to endScale over a set duration. easingType
 * picks which Easing curve is used. Each update call adds the frame time to elapsed, clamps it at
 * duration, sets isDone, and then applies the new scale.
 */
package com.welronix.jellyflop_demobuynow.util;

import com.welronix.ui.action.Action;
import com.welronix.ui.interfaces.Scalable;

public class JFEaseScaleAction extends Action {

	public static final int NO_EASE = 0;
	public static final int EASE_IN = 1;
	public static final int EASE_OUT = 2;
	public static final int EASE_IN_EASE_OUT = 3;

	private Scalable node;
	private float startScale;
	private float endScale;
	private int easingType;

	private float duration;
	private float elapsed;

	/**
	 * easingType should be one of the four constants above; any other value sets the scale to 1.0
	 * on every update.
	 */
	public JFEaseScaleAction(float duration, Scalable node, float startScale, float endScale, int easingType) {
		this.duration = duration;
		this.node = node;
		this.startScale = startScale;
		this.endScale = endScale;
		this.easingType = easingType;
	}

	@Override
	public void update(float delta) {
		if (isDone) {
			return;
		}
		this.elapsed += delta;
		// Clamping means the last update passes elapsed equal to duration, and the action ends on
		// that frame.
		if (this.elapsed >= this.duration) {
			this.elapsed = this.duration;
			this.isDone = true;
		}
		float newScale = 1.0f;
		switch (easingType) {
		case JFEaseScaleAction.NO_EASE:
			newScale = Easing.getTweenValue(this.elapsed, this.startScale, (this.endScale - this.startScale), this.duration);
			break;
		case JFEaseScaleAction.EASE_IN:
			newScale = Easing.getEaseInValue(this.elapsed, this.startScale, (this.endScale - this.startScale), this.duration);
			break;
		case JFEaseScaleAction.EASE_OUT:
			newScale = Easing.getEaseOutValue(this.elapsed, this.startScale, (this.endScale - this.startScale), this.duration);
			break;
		case JFEaseScaleAction.EASE_IN_EASE_OUT:
			newScale = Easing.getEaseInEaseOutValue(this.elapsed, this.startScale, (this.endScale - this.startScale), this.duration);
			break;
		}

		this.node.setScale(newScale);
	}

	@Override
	public void cancel() {
		this.node.setScale(this.startScale);
	}

	@Override
	public Action deepCopy() {
		Action action = new JFEaseScaleAction(this.duration, this.node, this.startScale, this.endScale, this.easingType);
		action.rewind();
		return action;
	}

	@Override
	public void rewind() {
		this.elapsed = 0f;
		this.isDone = false;
	}

	@Override
	public float getDuration() {
		return this.duration;
	}

	@Override
	public float getElapsed() {
		return this.elapsed;
	}

}
