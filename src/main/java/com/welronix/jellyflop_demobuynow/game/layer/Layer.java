package com.welronix.jellyflop_demobuynow.game.layer;

import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.ui.View;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.util.Rect;

/**
 * A view holding an inner offsetView shifted by the given offsets. The sprite group, if any, is
 * drawn inside it.
 */
public class Layer extends View {
	private AtlasSpriteGroup spriteGroup;
	protected View offsetView;
	
	public Layer(Rect frame, AtlasSpriteGroup group, float offsetX, float offsetY) {
		super(frame);
		spriteGroup = group;
		
		offsetView = new View();
		// The inner view shrinks by the offset so it still ends at the frame edge. For example,
		// width 480 and offsetX 40 gives 440 wide at x 40.
		offsetView.setSize(frame.getWidthf() - offsetX, frame.getHeightf() - offsetY);
		offsetView.setPosition(offsetX, offsetY);
		// Set interactionEnabled to be false for the offsetView.
		offsetView.setInteractionEnabled(false);
		addChild(offsetView);
		
		// A null group is allowed, leaving offsetView empty.
		if (spriteGroup != null) {
			offsetView.addChild(spriteGroup);
		}		 
	}

	public AtlasSpriteGroup getSpriteGroup() {
		return spriteGroup;
	}

	/**
	 * Returns the Game object that this Layer is a part of.  This assumes that Game is the direct parent of this object.
	 * 
	 * @return  Game object that this Layer is a member of
	 */
	protected Game getGame() {
		return (Game) getParentNode();
	}

	public View getOffsetView() {
		return offsetView;
	}
}
