/*
 * Moves a Movable from a start point to an end point over a set duration. x and y follow the same
 * Easing curve, picked by easingType. Each update adds the frame time to elapsed, clamps it at
 * duration, sets isDone, and places the node at the eased point. Positions are stored as floats
 * but truncated to int when applied.
 */
package com.welronix.jellyflop_demobuynow.util;

import com.welronix.ui.action.Action;
import com.welronix.ui.interfaces.Movable;

public class JFEasingAction extends Action {

	public static final int NO_EASE = 0;
	public static final int EASE_IN = 1;
	public static final int EASE_OUT = 2;
	public static final int EASE_IN_EASE_OUT = 3;

	private Movable node;
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private int easingType;

	private float duration;
	private float elapsed;

	public JFEasingAction(float duration, Movable node, float startX, float startY, float endX, float endY, int easingType) {
		this.duration = duration;
		this.node = node;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.easingType = easingType;
	}

	@Override
	public void update(float delta) {
		// With a null node, update returns before elapsed advances, so the action never reaches
		// isDone.
		if (isDone || this.node == null) {
			return;
		}
		this.elapsed += delta;
		if (this.elapsed >= this.duration) {
			this.elapsed = this.duration;
			this.isDone = true;
		}
		// An easingType not among the four constants leaves these at 0 and moves the node to (0,
		// 0).
		int newX = 0;
		int newY = 0;
		switch (easingType) {
		case JFEasingAction.NO_EASE:
			// The casts truncate toward zero, so 12.9 becomes 12 and -3.7 becomes -3.
			newX = (int) Easing.getTweenValue(this.elapsed, this.startX, (this.endX - this.startX), this.duration);
			newY = (int) Easing.getTweenValue(this.elapsed, this.startY, (this.endY - this.startY), this.duration);
			break;
		case JFEasingAction.EASE_IN:
			newX = (int) Easing.getEaseInValue(this.elapsed, this.startX, (this.endX - this.startX), this.duration);
			newY = (int) Easing.getEaseInValue(this.elapsed, this.startY, (this.endY - this.startY), this.duration);
			break;
		case JFEasingAction.EASE_OUT:
			newX = (int) Easing.getEaseOutValue(this.elapsed, this.startX, (this.endX - this.startX), this.duration);
			newY = (int) Easing.getEaseOutValue(this.elapsed, this.startY, (this.endY - this.startY), this.duration);
			break;
		case JFEasingAction.EASE_IN_EASE_OUT:
			newX = (int) Easing.getEaseInEaseOutValue(this.elapsed, this.startX, (this.endX - this.startX), this.duration);
			newY = (int) Easing.getEaseInEaseOutValue(this.elapsed, this.startY, (this.endY - this.startY), this.duration);
			break;
		}

		this.node.setPosition(newX, newY);

	}

	@Override
	public void cancel() {
		this.node.setPosition((int) this.startX, (int) this.startY);
	}

	@Override
	public Action deepCopy() {
		Action action = new JFEasingAction(this.duration, this.node, this.startX, this.startY, this.endX, this.endY, this.easingType);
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
