/*
 * Shows a goal feather with a glow that pulses between transparent and opaque, and backs it with a
 * sensor box the size of the sprite. The sensor fixture is stored in a static field, so each new
 * Goal replaces the fixture held there. fadeOut hides the goal and stops the pulse, and restore
 * brings back the visible state and the pulse. isShowing records which of the two ran last.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.PhysicsWorld;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.jellyflop_demobuynow.util.JFEaseScaleAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.node.AtlasSprite;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;

public class Goal extends GameObject
{
	/**
	 * False after fadeOut; true after construction or restore.
	 */
	public boolean isShowing = true;
	public static Fixture goalFixture;
	private AtlasSprite goalAtlasSprite;
	private AtlasSprite highlightSprite;
	/**
	 * Read once per Goal at construction; restore uses it again to reset the scale.
	 */
	private float scaleAmount = JellyflopApplication.getGlobalScaleAmount();

	private static final float OUT_TIME = 0.5f;
	
	public Goal(float xPos, float yPos, Layer layer)
	{
		super(layer);

		goalAtlasSprite = new AtlasSprite("feather_normal.png", layer.getSpriteGroup());
		goalAtlasSprite.setAnchorPoint(0.5f, 0.5f);
		goalAtlasSprite.setPosition(xPos, yPos);
		goalAtlasSprite.setScale(1/scaleAmount);

		highlightSprite = new AtlasSprite("feather_glow.png", layer.getSpriteGroup());
		highlightSprite.setAnchorPoint(0.5f, 0.5f);
		highlightSprite.setPosition(xPos, yPos);
		highlightSprite.setScale(1/scaleAmount);
		highlightSprite.setOpacity(0.0f);
		float iconPulseDuration = 1.8333f;
		// One pulse cycle takes 2 × 1.8333 s, about 3.67 s, starting from the zero opacity set
		// above.
		highlightSprite.addAction(new RepeatForeverAction( new SequenceAction(
				new FadeToAction(iconPulseDuration, highlightSprite, 1f),
				new FadeToAction(iconPulseDuration, highlightSprite, 0f))));

		BodyDef goalBodyDef = new BodyDef();
		// No body type is set, so jbox2d creates a static body; layer pixels are divided by
		// physicsScale.
		goalBodyDef.position.set(xPos/PhysicsWorld.physicsScale, yPos/PhysicsWorld.physicsScale);

		Body body = ((Game) layer.getParentNode()).physics.world.createBody(goalBodyDef);

		PolygonShape polygonDef = new PolygonShape();
		// setAsBox takes half-extents, hence the halving; for example, a 64-pixel-wide sprite with
		// a physicsScale of 32 gives a half-width of 1.
		polygonDef.setAsBox(goalAtlasSprite.getWidth()/2f /PhysicsWorld.physicsScale, goalAtlasSprite.getHeight()/2f /PhysicsWorld.physicsScale);

		FixtureDef polygonFixture = new FixtureDef();
		polygonFixture.shape = polygonDef;
		polygonFixture.restitution = 0.0f;
		polygonFixture.density = 1f;
		// As a sensor it detects overlap without deflecting bodies.
		polygonFixture.isSensor = true;
		polygonFixture.filter = PhysicsWorld.noCollisionGroup;

		goalFixture = body.createFixture(polygonFixture);
	}

	public void fadeOut()
	{
		isShowing = false;
		// Clearing the pulse first keeps it from raising the glow's opacity again after it is
		// zeroed.
		this.highlightSprite.removeAllActions();
		this.highlightSprite.setOpacity(0);
		// A fade to transparent and a scale action given 1 and 1.5 run as one composite over
		// OUT_TIME (0.5 s).
		this.goalAtlasSprite.addAction(new CompositeAction(new FadeToAction(OUT_TIME, goalAtlasSprite, 0f), 
				new JFEaseScaleAction(OUT_TIME, goalAtlasSprite, 1f, 1.5f, 0)));
	}

	public void restore()
	{
		isShowing = true;
		float iconPulseDuration = 1.8333f;
		// fadeOut removed the earlier pulse, so each fadeOut/restore pair re-adds it once.
		highlightSprite.addAction(new RepeatForeverAction(new SequenceAction(
				new FadeToAction(iconPulseDuration, highlightSprite, 1f),
				new FadeToAction(iconPulseDuration, highlightSprite, 0f))));
		// Opacity and scale are set directly, replacing the values fadeOut's actions left behind.
		goalAtlasSprite.setOpacity(1);

		goalAtlasSprite.setScale(1/scaleAmount);
	}

	public float getX()
	{
		// Position of the sprite in layer pixels, not the physics body's world units.
		return goalAtlasSprite.getXf();
	}
	
	public float getY()
	{
		return goalAtlasSprite.getYf();
	}
}
