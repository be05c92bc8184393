/*
 * A draggable portal line: the base Line handles touch and geometry, while this class sets its
 * bounce and type and draws it as a stretchable image whose on-screen size does not change with
 * the layer's zoom.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.system.Image;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.util.Insets;

public class PortalLine extends Line 
{
	private final float scaleFactor = 0.7f;
	
	public PortalLine(float x1, float y1, float maxLenFactor, Layer l) {
		super(x1,y1, l);
		// A restitution above 1 sends contacts away faster than they arrived.
		restitution = 1.1f;
		type = 5;
		isDraggingEnd = true;
	}

	public void jiggle(int jiggleDirection)
	{
	}
	
	// Creates the visual representation of this line in the current Layer.
	protected void createSprites()
	{
		portalLineView = new ExpandingImageView();
		portalLineView.setImage(Image.getImage("portalLine"));
		portalLineView.setFillMode(0);
		portalLineView.setStaticEdgeInsets(Insets.makeInsets(10, 10, 0, 0));
		// Dividing by the layer's scale cancels its zoom.
		portalLineView.setScale(scaleFactor/layer.getScaleX());
		layer.getOffsetView().addChild(portalLineView);
		resetLinePosition();
	}

	@Override
	protected void resetLinePosition() {
		portalLineView.setPosition(x1, y1);
		portalLineView.setRotation(angle);
		// A positive spriteAngleOffset flips the image vertically.
		portalLineView.setScaleY(((spriteAngleOffset > 0.0f)? -1 : 1) * (scaleFactor/layer.getScaleX()));
		// Width is scaled back so the drawn length equals radius. Example: layer scale 2 and
		// radius 100 give width about 285.7 at scale 0.35.
		portalLineView.setWidth(((radius*layer.getScaleX())/scaleFactor));
	}

	@Override
	public void removeSprites() {
		portalLineView.removeFromParent();
		// The view is now null, so resetLinePosition must not run until createSprites builds it
		// again.
		portalLineView = null;
	}

	private void grabLine()
	{
	}

	public void unGrabLine()
	{
	}

	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event, boolean consumed){
		return super.touchDown(touch, event, consumed);
	}
	
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event)
	{
		// Haptic feedback plays before the base touch handling.
		JellyflopApplication.playHaptic(20);
		return super.touchUp(touch, event);
	}
	
	public void finishDraw() {
	}
}
