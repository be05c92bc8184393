package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.game.layer.Layer;

import java.util.Vector;

import org.jbox2d.dynamics.Fixture;

public class SlowLine extends HoopLine
{
	/**
	 * Shared by every SlowLine, and filled by setPhysics.
	 */
	public static Vector<Fixture> fixtureList = new Vector<Fixture>();

	public SlowLine(float x1, float y1, Layer l) {
		super(x1, y1, l);
		type = 3;
	}

	// Applies physics to final line.
	public void setPhysics() {
		super.setPhysics(fixtureList);
	}
	
	// Sets visual representation details for this line.
	protected void createSprites() {
		// Uses the "slow" image set.
		super.createSprites("slow");
	}
}
