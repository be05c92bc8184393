/*
 * Builds a wind fan: a static round body at (xPos, yPos), a sensor box 195 units away along the
 * push direction, a push vector whose length is the given power, and three sprites. The
 * constructor adds each fan to the shared list, then setAtlasPositionsAndAnimation places the
 * sprites and starts a looping gust. The blade sprite's per-frame update calls
 * updateMotionAndFanRotation, which spins the blades.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.PhysicsWorld;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.jellyflop_demobuynow.util.PolarCoord;
import com.welronix.jellyflop_demobuynow.util.RotatedRectInfo;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.util.Point;

import java.util.Vector;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;

public class Fan extends GameObject
{
	private static final float fanRadius = 90f;

	private static final float windLength = 300f;
	/**
	 * π, reused as the degrees-to-radians factor in π·angle/180, so an angle of 180 becomes π.
	 */
	private static final float MOTION_START_ANGLE = (float)Math.PI;

	/**
	 * Each constructed fan appends itself here, in construction order.
	 */
	public static Vector<Fan> list = new Vector<Fan>();

	
	private AtlasSprite wind;
	private AtlasSprite blades;
	private AtlasSprite middle;

	private float bladesRotation;
	private Fixture sensor;
	/**
	 * Built once in the constructor; getForce returns this same instance.
	 */
	private Vec2 force;

	public Fan (float xPos, float yPos, float angle, float power, Layer layer, Vector<RotatedRectInfo> lineBlockers)
	{
		super(layer);

		PolarCoord fanCoord = new PolarCoord();
		// A radius of −195 at angle + 90 degrees points the same way as +195 at angle − 90, the
		// force direction, so the sensor sits downwind of the centre; the int cast drops any
		// fraction of the angle.
		fanCoord.setPolarWithDegrees(-195, (int) angle + 90);
		
		BodyDef bodyDef = new BodyDef();
		// Layer offsets are divided by physicsScale to get world units; with no type set the body
		// is static.
		bodyDef.position.set(((float) fanCoord.getX() + xPos)/PhysicsWorld.physicsScale, ((float) fanCoord.getY() + yPos)/PhysicsWorld.physicsScale);
		bodyDef.angle = (MOTION_START_ANGLE * angle) / 180;
		org.jbox2d.dynamics.Body boxBody = ((Game) layer.getParentNode()).physics.world.createBody(bodyDef);
		
		PolygonShape box = new PolygonShape();
		// Half-extents of 3 by 6.5 world units, given directly in physics scale, unlike the
		// positions; as a sensor it reports overlaps without pushing bodies.
		box.setAsBox(3.0f, 6.5f);
		
		FixtureDef boxfixture = new FixtureDef();
		boxfixture.shape = box;
		boxfixture.density = 1.0f;
		boxfixture.isSensor = true;
		
		sensor = boxBody.createFixture(boxfixture);
		
        BodyDef roundBodyDef = new BodyDef();
        // The centre body uses a radius-3 circle with the noCollisionGroup filter; setType makes
        // it static after its fixture exists.
        roundBodyDef.position.set(xPos/PhysicsWorld.physicsScale, yPos/PhysicsWorld.physicsScale);
        roundBodyDef.fixedRotation = true;
        org.jbox2d.dynamics.Body roundBody = ((Game) layer.getParentNode()).physics.world.createBody(roundBodyDef);

        CircleShape circle = new CircleShape();
        circle.m_radius = 3.0f;
        
        FixtureDef circleFixture = new FixtureDef();
        circleFixture.shape = circle;
        circleFixture.restitution = PhysicsWorld.defaultRestitution;
        circleFixture.density = 1.0f;
        circleFixture.friction = PhysicsWorld.friction;
        circleFixture.isSensor = false;
        circleFixture.filter = PhysicsWorld.noCollisionGroup;
        
        roundBody.createFixture(circleFixture);
        roundBody.setType(BodyType.STATIC);
	    
		PolarCoord forceCoord = new PolarCoord();
		// Same truncated angle shifted by −90 degrees; for example, power 10 gives a vector of
		// length 10 in that direction.
		forceCoord.setPolarWithDegrees(power, (int) angle - 90);
		force = new Vec2((float) forceCoord.getX(), (float) forceCoord.getY());
		
		Fan.list.add(this);
		
		wind = new AtlasSprite("physics_fan_wind.png", layer.getSpriteGroup());

		
		// Overriding needsUpdates to true makes the blade sprite receive update calls, and each
		// call advances the spin.
		blades = new AtlasSprite("physics_fan.png", layer.getSpriteGroup()) {
			
			@Override
			public boolean needsUpdates() {
				return true;
			}
			
			@Override
			public void update(float dt) {
				super.update(dt);
				updateMotionAndFanRotation(dt);
			}
		};
		
		middle = new AtlasSprite("physics_fan_mid.png", layer.getSpriteGroup());
		// The sensor centre in layer units, where each gust starts.
		float middleWindXPos = xPos + (float) fanCoord.getX();
		float middleWindYPos = yPos + (float) fanCoord.getY();
		
		setAtlasPositionsAndAnimation(xPos, yPos, (MOTION_START_ANGLE * angle / 180f), middleWindXPos, middleWindYPos);
		
		if (lineBlockers != null)
			lineBlockers.addElement(new RotatedRectInfo(xPos, yPos, 0f, 180f, 180f));
		
		// All three sprites get the reciprocal of the global scale; for example, 2 gives 0.5.
		float scaleAmount = JellyflopApplication.getGlobalScaleAmount();
		wind.setScale(1 / scaleAmount);
		blades.setScale(1 / scaleAmount);
		middle.setScale(1 / scaleAmount);
	}
	
	public Vec2 getForce()
	{
		return this.force;
	}

	public Fixture getSensor()
	{
		return sensor;
	}
	
	/**
	 * Builds a new Vec2 from the middle sprite, which is the fan centre in layer units rather than
	 * physics units.
	 */
	public Vec2 getPosition()
	{
		return new Vec2(this.middle.getPosition().getX(), this.middle.getPosition().getY());
	}

	private void setAtlasPositionsAndAnimation (float xPos, float yPos, float angle, float middleX, float middleY)
	{
		// tempCoord is shared static scratch state that updateMotionAndFanRotation also writes, so
		// its result is copied into p at once.
		PolarCoord converter = PolarCoord.tempCoord;
		// Subtracting π/2 turns the sprite angle into the downwind direction, so p lies fanRadius
		// (90) units beyond the sensor centre.
		converter.setPolarWithRadian(fanRadius, angle - 1.5707964f);
		Point p = new Point.Float((float) converter.getX() + middleX, (float) converter.getY() + middleY);

		blades.setAnchorPoint(0.5f, 0.5f);
		middle.setAnchorPoint(0.5f, 0.5f);
		wind.setAnchorPoint(0.5f, 0.5f);
		
		blades.setPosition(xPos, yPos);

		middle.setPosition(xPos, yPos);

		wind.setPosition(middleX, middleY);
		wind.setRotation(angle);

		layer.getSpriteGroup().setIndividuallyColored(true);
		wind.setOpacity(0.0f);
		
		// Each repeat combines two sequences: opacity goes 0→1 in 0.5 s, holds 0.4 s, and returns
		// to 0 in 0.7 s (1.6 s), while the position snaps back to the sensor centre and moves to p
		// over 1.5 s.
		wind.addAction(new RepeatForeverAction( new CompositeAction(new SequenceAction(new FadeToAction(0.5f, wind, 1f), new WaitAction(0.4f),
				new FadeToAction(0.7f, wind, 0f)), new SequenceAction(new CallFunctionAction(new Runnable()
		{

			public void run()
			{
				wind.setPosition(middleX, middleY);
			}

		}), new MoveAction(1.5f, wind, p)))));
		
	}
	
	private void updateMotionAndFanRotation(float dt)
	{
		if (dt > 0)
		{
			// 4π radians per second is two full turns per second; for example, dt 0.25 adds π.
			bladesRotation += dt * Math.PI * 4f;
			// One subtraction wraps the angle; for example, 6.2 + 0.2 = 6.4 exceeds 2π (about
			// 6.283) and becomes about 0.117.
			if (bladesRotation > Math.PI*2)
				bladesRotation -= Math.PI*2;
		}
		
		blades.setRotation(bladesRotation);
		
		PolarCoord.tempCoord.setPolarWithRadian(58f, bladesRotation + MOTION_START_ANGLE);
	}
}
