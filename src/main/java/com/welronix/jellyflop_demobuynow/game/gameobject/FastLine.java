/*
 * A HoopLine that draws with the "fast" sprite set, sets type to 2 and adds its sensor fixtures to
 * one static list shared by every FastLine.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.game.layer.Layer;

import java.util.Vector;

import org.jbox2d.dynamics.Fixture;

public class FastLine extends HoopLine
{
    public static Vector<Fixture> fixtureList = new Vector<Fixture> ();

    public FastLine(float srcX, float srcY, Layer layer)
    {
        super(srcX, srcY, layer);
        type = 2;
    }

    @Override
    public void setPhysics()
    {
        super.setPhysics(fixtureList);
    }

    @Override
    protected void createSprites()
    {
        super.createSprites("fast");
    }
}
