/*
 * Line subtype drawn as a stretchy bounce line, with a second shadow view shown while it is
 * grabbed. Grabbing happens on construction and on each touch down: it creates the shadow, starts
 * the expand animations on both views and plays a haptic. Touch up and finishDraw zero the
 * expansion, drop the shadow and then hand control back to Line. resetLinePosition keeps the line
 * view, the shadow and the optional debug balls in step with the line's endpoint, angle and
 * length.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.layer.GameLayer;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.jellyflop_demobuynow.util.PolarCoord;
import com.welronix.system.Sound;
import com.welronix.ui.event.TouchEvent;

public class BounceLine extends Line {
	/**
	 * Divides every view width; at 1.0 it leaves them unchanged.
	 */
	public static final float SCALE_FACTOR = 1.0f;
	private BounceLineView shadow = null;
	private DebugDrawGameObject leftBall;
	private DebugDrawGameObject rightBall;

	/**
	 * Static, so all bounce lines share one counter. It alternates 0, 1, 0 (mod
	 * maxBounceSoundIndex), which picks bounce1.ogg, then bounce2.ogg.
	 */
	private static int bounceSoundIndex = 0;
	private static int maxBounceSoundIndex = 2;

	/**
	 * debugRadius is not read here. isDraggingEnd is set before grabLine so the node-expansion
	 * branch runs and the line starts grabbed.
	 */
	public BounceLine(float physicsx1, float physicsy1, float debugRadius, Layer parentLayer) {
		super(physicsx1, physicsy1, parentLayer);
		restitution = 1.1f;
		isDraggingEnd = true;
		grabLine();
	}

	@Override
	protected void createSprites() {
		lineView = new BounceLineView();
		layer.getOffsetView().addChild(lineView);
		// The view's scale cancels the layer's scale. Widths are therefore multiplied by the layer
		// scale to compensate; for example, layer scale 2 and radius 100 give a width of 200 drawn
		// at scale 0.5.
		lineView.setScale(1.0f / layer.getScaleX());
		resetLinePosition();
	}

	public void drawTouchDebug(float debugRadius) {
		leftBall = new DebugDrawGameObject(getOuterPointForPoint(1).getX(), getOuterPointForPoint(1).getY(),
				debugRadius, 0, layer);
		rightBall = new DebugDrawGameObject(getOuterPointForPoint(2).getX(), getOuterPointForPoint(2).getY(),
				debugRadius, 0, layer);
	}

	@Override
	protected void resetLinePosition() {
		lineView.setPosition(x1, y1);
		lineView.setRotation(angle);
		// A negative y scale mirrors the sprite vertically when spriteAngleOffset is positive,
		// keeping the 1/scaleX magnitude.
		lineView.setScaleY((spriteAngleOffset > 0 ? -1 : 1) * 1.0f / layer.getScaleX());
		lineView.setWidth(radius * layer.getScaleX() / SCALE_FACTOR);
		if (shadow != null) {
			shadow.setScaleY((spriteAngleOffset > 0 ? -1 : 1) * 1.0f / layer.getScaleX());
			// While an end is dragged, the shadow is anchored at point 1 and aimed along
			// getShadowPolar. Otherwise it copies the line's angle and length, shifted diagonally
			// by expansionLineAmount to match the offset that ExpandLineAction applies.
			if (isDraggingEnd) {
				shadow.setPosition(x1, y1);
				PolarCoord shadowPolar = getShadowPolar();
				shadow.setRotation(shadowPolar.getPhysicsToScreenRadians());
				shadow.setWidth(((float) shadowPolar.getRadius() * layer.getScaleX() / SCALE_FACTOR));
			} else {
				shadow.setPosition(x1 + shadow.expansionLineAmount, y1 + shadow.expansionLineAmount);
				shadow.setRotation(angle);
				shadow.setWidth(radius * layer.getScaleX() / SCALE_FACTOR);
			}
		}

		// If using debugging display...
		if (leftBall != null) {
			// The offset view's position is added to the outer points before they are passed to
			// the debug balls.
			leftBall.updateFromPhysics(getOuterPointForPoint(1).getX() + layer.getOffsetView().getX(),
					getOuterPointForPoint(1).getY() + layer.getOffsetView().getY(), 0);
			rightBall.updateFromPhysics(getOuterPointForPoint(2).getX() + layer.getOffsetView().getX(),
					getOuterPointForPoint(2).getY() + layer.getOffsetView().getY(), 0);
		}

	}

	/**
	 * Returns the vector from point 1 to point 2 with the shadow's expansionAmount added to both
	 * components. For example, points (0,0) and (100,0) with expansion 10 give (110,10), a radius
	 * of about 110.5.
	 */
	private PolarCoord getShadowPolar() {
		PolarCoord shadowPolar = new PolarCoord();
		if (shadow != null)
			shadowPolar.setWithCartesian(getX2() + shadow.expansionAmount - getX1(), getY2() + shadow.expansionAmount
					- getY1());
		else
			shadowPolar.setWithCartesian(getX2() - getX1(), getY2() - getY1());
		return shadowPolar;
	}

	@Override
	public void removeSprites() {
		lineView.removeFromParent();
		lineView = null;
		// rightBall is created together with leftBall in drawTouchDebug, so one check covers both.
		if (leftBall != null) {
			leftBall.destroy();
			rightBall.destroy();
		}
	}

	public void jiggle(int magnitude) {
		// Bounces above 5 get a haptic and the alternating bounce sound; weaker ones play the
		// set-down sound. The view jiggles either way, with its amplitude set to magnitude.
		if (magnitude > 5) {
			JellyflopApplication.playHaptic(23, 70L);
			Sound.getSoundNamed("bounce" + (bounceSoundIndex + 1) + ".ogg").play();
			bounceSoundIndex = (bounceSoundIndex + 1) % maxBounceSoundIndex;
		} else
			Sound.getSoundNamed("line_setdown.ogg").play();

		lineView.jiggle(magnitude);
	}

	/**
	 * Each call makes a new shadow. The shadow is raised first and then the line view, so the line
	 * is drawn above its shadow.
	 */
	private void grabLine() {
		shadow = new BounceLineView(BounceLineView.TYPE_SHADOW);
		shadow.setScale(1.0f / layer.getScaleX());
		shadow.setRotation(angle);
		shadow.setWidth(radius * layer.getScaleX() / SCALE_FACTOR);
		shadow.setLine(this);
		layer.getOffsetView().addChild(shadow);
		layer.getOffsetView().bringChildToFront(shadow);
		layer.getOffsetView().bringChildToFront(lineView);
		if (isDraggingEnd) {
			shadow.setPosition(x1, y1);
			JellyflopApplication.playHaptic(26);
			shadow.expandNode();
			lineView.expandNode();
			((GameLayer) layer).getBounceJar().startPulse();
		} else {
			shadow.setPosition(x1 + shadow.expansionLineAmount, y1 + shadow.expansionLineAmount);
			JellyflopApplication.playHaptic(25);
			shadow.expandLine();
			lineView.expandLine();
		}
	}

	public void unGrabLine() {
		if (lineView != null)
			lineView.finishAllActions();
		if (shadow != null)
			shadow.finishAllActions();
		JellyflopApplication.stopHaptics();
		((GameLayer) layer).getBounceJar().stopPulse();
	}

	@Override
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event, boolean mouseDown) {
		// The shadow and expand animations start before Line handles the touch.
		grabLine();
		return super.touchDown(touch, event, mouseDown);
	}

	@Override
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		// restoreNode and restoreLine only zero the expansion fields; the vertices keep their old
		// shape until the view's width is set again.
		lineView.restoreNode();
		lineView.restoreLine();
		((GameLayer) layer).getBounceJar().stopPulse();
		if (shadow != null) {
			shadow.removeFromParent();
			shadow = null;
		}
		JellyflopApplication.playHaptic(20);
		return super.touchUp(touch, event);
	}

	@Override
	public void finishDraw() {
		lineView.restoreNode();
		lineView.restoreLine();
		if (shadow != null) {
			shadow.removeFromParent();
			shadow = null;
		}
		// This sets the width again, which rebuilds the vertices with the zeroed expansion.
		resetLinePosition();
		super.finishDraw();
	}

}
