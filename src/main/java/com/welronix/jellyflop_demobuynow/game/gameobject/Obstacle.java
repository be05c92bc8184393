/*
 * GameObject subclass that only passes its layer to the parent constructor.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.game.layer.Layer;

public class Obstacle extends GameObject {
    public Obstacle(Layer layer) {
        super(layer);
    }
}
