package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;

/**
 * Objects with per-frame updatable properties (e.g. a sprite's position that is driven by physics locations) 
 * extend this class.
 *
 */
public abstract class GameObject
{
	protected Layer layer;
	
	protected GameObject(Layer layer) {
		this.layer = layer;
	}

	/**
	 * Default no-op. Objects driven by physics positions override it.
	 */
	public void updateFromPhysics(float newX, float newY, float newAngle) {
		// do nothing.
	}
	
	/**
	 * Assumes the layer's parent node is a Game, otherwise the cast throws.
	 */
	protected Game getGame() {
		return (Game)layer.getParentNode();
	}

}
