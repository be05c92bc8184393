/*
 * Adds nothing to GameObject; the constructor only passes the layer through.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.game.layer.Layer;

public class TiledObject extends GameObject{

	
	public TiledObject(Layer layer)
	{
		super(layer);
	}
}
