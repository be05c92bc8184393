/*
 * Builds one end of a linked teleporter pair from sprites, static Box2D bodies, a looping beam
 * animation and a particle system, and moves a jelly from this end to its partner. Every instance
 * is appended to the static list. createOtherEnd builds the partner at once and links both
 * otherEnd fields, which keeps the two ends of a pair next to each other in the list. teleport
 * needs otherEnd to be set. It maps the jelly's offset and velocity from this end's angle to the
 * partner's, and fires sound and particles at both ends.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.PhysicsWorld;
import com.welronix.jellyflop_demobuynow.game.layer.GameLayer;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.jellyflop_demobuynow.util.PolarCoord;
import com.welronix.system.Sound;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.particles.ParticleProducer;
import com.welronix.ui.particles.ParticleSystem2D;
import com.welronix.util.Point;

import java.io.IOException;
import java.util.Vector;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;

public class Teleporter extends GameObject {
	/**
	 * Pixel sizes for the frame bodies: the boxes are 3 thick, the end balls have radius 8, the
	 * lower balls sit 19 deeper, and the sensor and floor boxes sit 22.5 and 25.5 from the centre.
	 */
	private static final float lineThickness = 3.0f, endBallRadius = 8, sensorThickness = 3.0f, bottomBallDepth = 19.0f, sensorOffsetRadius = 22.5f, bottomOffsetRadius = 25.5f; 
	public Teleporter otherEnd;
	/**
	 * Static and shared by every Teleporter. Its size at construction time picks the pair colour.
	 */
	public static Vector<Teleporter> list = new Vector<Teleporter>();
	
	private float x = 0.0f;
	private float y = 0.0f;
	private float theta = 0.0f;
	private Fixture sensorShape;
	private String color = "yellow";
	private float width;
	private Vec2 teleportVelocity;
	private ParticleSystem2D teleportParticles;
	
	public class FloatMoveAction extends MoveAction {

		public FloatMoveAction(float duration, AtlasSprite theMovable, Point endPosition)
		{
			super(duration, theMovable, endPosition);
		}
		
		public FloatMoveAction(float duration, AtlasSprite theMovable, float[][] controlPoints, boolean isOffset, boolean shouldResetFirstPoint)
		{
			super(duration, theMovable, controlPoints, isOffset, shouldResetFirstPoint);
		}
		
		@Override
		protected void update(float[] values) {
			((AtlasSprite)node).setPosition(values[0], values[1]);
		}
		
		@Override
	    public Action deepCopy()
	    {
			// The copy gets the same duration, sprite and controlPoints reference with both flags
			// false, and is rewound so it starts from its beginning.
			FloatMoveAction ret = new FloatMoveAction( getDuration(),(AtlasSprite)node, controlPoints, false, false);
			ret.rewind();
	        return ret;
	    }
	}

	public Teleporter(float x, float y, float angle, final Layer parent) {
		super(parent);
		
		list.add(this);
		
		float glbScale = JellyflopApplication.getGlobalScaleAmount();
		
		// Degrees become radians with the sign flipped (0.017453292 is π/180). The result is
		// stored as theta, which teleport compares between the two ends.
		float radian=angle*-0.017453292f;
		
		this.x = x;
		this.y = y;
		this.theta = radian;
		
		// teleporter pairs alternate between yellow and blue
		if(((list.size()-1)/2)%2==0)
			color = "yellow";
		else
			color = "blue";
		
		//Display first in background, then in foreground, then base bounds
		AtlasSprite centerStayAtHomeBeam = new AtlasSprite("teleportal_" + color + "_glow.png", getGroup());
		centerStayAtHomeBeam.setAnchorPoint(0.5f, 0.65f);
		centerStayAtHomeBeam.setScale(1/glbScale);
		
		AtlasSprite centerMovingBeam = new AtlasSprite("teleportal_" + color + "_glow.png", getGroup());
		centerMovingBeam.setAnchorPoint(0.5f, 0.65f);
		centerMovingBeam.setScale(1 / glbScale);
		
		AtlasSprite base = new AtlasSprite("teleportal_" + color + "_base.png", getGroup());
		base.setAnchorPoint(0.5f, 0.3f);
		base.setScale(1 / glbScale);
		
		// width must be set before addBox is called, because addBox sizes both boxes from it.
		width = base.getWidth();
		
		PolarCoord bottomCoord = new PolarCoord();
		// The floor box sits 25.5 out along radian + π/2 and the sensor box 22.5 out the same way,
		// both turned to radian.
		bottomCoord.setPolarWithRadian(bottomOffsetRadius, radian + (float)Math.PI/2f);
		addBox((float)(x + bottomCoord.getX()), (float)(y + bottomCoord.getY()), radian, false);
		
		PolarCoord sensorCoord = new PolarCoord();
		sensorCoord.setPolarWithRadian(sensorOffsetRadius, radian + (float)Math.PI/2f);
		// Only the fixture of this second box is kept, and it is what getSensor returns.
		sensorShape = addBox((float)(x + sensorCoord.getX()), (float)(y + sensorCoord.getY()), radian, true).getFixtureList();
		
		//right edge
		PolarCoord upperBallCoord = new PolarCoord();
		// The top balls sit at ±(width/2 + 8) along the angle; for example, a 100-wide base puts
		// them 58 from the centre.
		upperBallCoord.setPolarWithRadian((width/2)+endBallRadius, radian);
		addCircle((float)upperBallCoord.getX() + x, (float)upperBallCoord.getY() + y, endBallRadius);
		
		//left edge
		addCircle(x - (float)upperBallCoord.getX(), y - (float)upperBallCoord.getY(), endBallRadius);
		
		//right edge
		PolarCoord lowerBallCoord = new PolarCoord();
		// The lower balls sit one pixel further in and 19 out along radian + π/2, on the same side
		// as the boxes.
		lowerBallCoord.setPolarWithRadian((width/2)+endBallRadius-1, radian);
		PolarCoord lowerBallDepthCoord = new PolarCoord();
		lowerBallDepthCoord.setPolarWithRadian(bottomBallDepth, radian + (float)Math.PI/2f);
		addCircle((float)lowerBallCoord.getX()+x + (float)lowerBallDepthCoord.getX(), (float)lowerBallCoord.getY()+y + (float)lowerBallDepthCoord.getY(), endBallRadius);
		
		//left edge
		addCircle(x - (float)lowerBallCoord.getX() + (float)lowerBallDepthCoord.getX(), y - (float)lowerBallCoord.getY() + (float)lowerBallDepthCoord.getY(), endBallRadius);
		
		base.setPosition(x, y);
		base.setRotation(radian);
		centerStayAtHomeBeam.setPosition(x, y);
		centerStayAtHomeBeam.setRotation(radian);
		centerMovingBeam.setPosition(x, y);
		centerMovingBeam.setRotation(radian);

		PolarCoord peakXY = new PolarCoord();
		// The beam's peak lies one base height out along radian - π/2, on the side away from the
		// boxes.
		peakXY.setPolarWithRadian(base.getHeight(), radian - (float)Math.PI/2);
		float xStart = centerMovingBeam.getXf();
		float yStart = centerMovingBeam.getYf();
		float xEnd = xStart + (float)peakXY.getX();
		float yEnd = yStart + (float)peakXY.getY();
		Point.Float endPt = new Point.Float(xEnd, yEnd);
		final float p_x = centerMovingBeam.getXf();
		final float p_y = centerMovingBeam.getYf();
		// Each loop moves the beam to the peak over 1 s while fading it to 0 over 0.95 s. The
		// callback then puts the beam back at its start with opacity 0.9. p_x and p_y are final so
		// the anonymous Runnable can capture them.
		centerMovingBeam.addAction(new RepeatForeverAction(new SequenceAction(new CompositeAction(new FloatMoveAction(1f, centerMovingBeam, endPt), new FadeToAction(0.95f, centerMovingBeam, 0f)), new CallFunctionAction(new Runnable() {
			@Override
			public void run() {
				centerMovingBeam.setPosition(p_x, p_y);
				centerMovingBeam.setOpacity(0.9f);
			}
		}))));
		
		//particles
		teleportParticles = new ParticleSystem2D();
		// The particle system is offset by half the game's added screen width, and the cast
		// requires parent to be a GameLayer.
		teleportParticles.setPosition((((Game)parent.getParentNode()).getScreenRatioAddedWidth()/2) + this.x, this.y);
		teleportParticles.setRotation(theta);
		((GameLayer)parent).addChild(teleportParticles);
		teleportParticles.setAtlas(TextureAtlas.getAtlasNamed("particles.atlas"));
	}
		
	public Fixture getSensor() {
		return sensorShape;
	}
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public float getAngle() {
		return theta;
	}
	
	/**
	 * Makes a separate body at a pixel position holding one box, width wide and lineThickness
	 * tall, and sets it STATIC after the fixture is attached.
	 */
	protected Body addBox(float x, float y, float angle, boolean sensor) {
		BodyDef sharedBodyDef= new BodyDef();
		sharedBodyDef.position.set(x/PhysicsWorld.physicsScale,y/PhysicsWorld.physicsScale);
		sharedBodyDef.angle = angle;
		Game g = (Game)layer.getParentNode();
		Body boxBody = g.physics.world.createBody(sharedBodyDef);
		
		{
			PolygonShape polygonShape = new PolygonShape();
		    polygonShape.setAsBox((width/2)/PhysicsWorld.physicsScale, (lineThickness/2)/PhysicsWorld.physicsScale);
		    FixtureDef fixtureDef = new FixtureDef();
		    fixtureDef.shape = polygonShape;
		    fixtureDef.restitution = PhysicsWorld.defaultRestitution;
		    fixtureDef.density = 1.0f;
		    fixtureDef.friction = PhysicsWorld.friction;
		    boxBody.createFixture( fixtureDef );
		}
		
		boxBody.setType(BodyType.STATIC);
		
		return boxBody;
	}
	
	/**
	 * Makes a separate static body holding one circle. The position and radius come in as pixels
	 * and are divided by physicsScale.
	 */
	protected void addCircle(float x, float y, float radius) {  
		BodyDef ballBodyDef= new BodyDef();  
		ballBodyDef.position.set(x/PhysicsWorld.physicsScale,y/PhysicsWorld.physicsScale);
		ballBodyDef.fixedRotation = true;
		Game g = (Game)layer.getParentNode();  
		Body ballBody = g.physics.world.createBody(ballBodyDef);
		CircleShape circle = new CircleShape();  
		circle.m_radius = radius/PhysicsWorld.physicsScale;
		FixtureDef fixtureDef = new FixtureDef();  
		fixtureDef.shape = circle;  
		fixtureDef.restitution = PhysicsWorld.defaultRestitution;  
		fixtureDef.density = 1.0f;
		fixtureDef.friction = PhysicsWorld.friction;
		ballBody.createFixture( fixtureDef );

		ballBody.setType(BodyType.STATIC);
	}
	
	public Vec2 getTeleportVelocity()
	{
		return teleportVelocity;
	}
	
	/**
	 * Returns the jelly's new position at otherEnd, in world units. The jelly's offset from this
	 * centre keeps its length, and its angle becomes π/2 minus the old angle plus angleDelta. A
	 * 0.1 nudge along otherEnd's angle - π/2 moves it to the beam side. The velocity is negated,
	 * turned by angleDelta and stored for getTeleportVelocity rather than returned.
	 */
	public Vec2 teleport(Jelly jelly, Vec2 vel)
	{
		//Position offset from teleporter center
		PolarCoord jellyCoordsOffset = new PolarCoord();
		jellyCoordsOffset.setWithCartesian(jelly.getBody().getPosition().x - this.getX()/PhysicsWorld.physicsScale, jelly.getBody().getPosition().y - this.getY()/PhysicsWorld.physicsScale);
		
		//Get angle difference between teleporters
		float angleDelta = otherEnd.getAngle() - this.getAngle();  //radians
		
		PolarCoord teleportedJellyOffset = new PolarCoord();
		teleportedJellyOffset.setPolarWithRadian((float)jellyCoordsOffset.getRadius(), (float)Math.PI/2f - (float)jellyCoordsOffset.getRadians() + angleDelta);
		
		//Set up the coordinates for the position offset based off the new angle
		PolarCoord teleportOffset = new PolarCoord();
		teleportOffset.setPolarWithRadian(0.1f, otherEnd.getAngle() - (float)Math.PI/2f);

		//Velocity coord rotation
		PolarCoord vel_coord = new PolarCoord();
		vel_coord.setWithCartesian(-vel.x, -vel.y);
		PolarCoord teleportedVelocity = new PolarCoord();
		teleportedVelocity.setPolarWithRadian((float)vel_coord.getRadius(), vel_coord.getPhysicsToScreenRadians() + angleDelta);
		
		Sound s = Sound.getSoundNamed("teleport.ogg");
		s.play();
		
		//spawn particles
		this.spawnParticles(true);
		otherEnd.spawnParticles(false);
		
		teleportVelocity = new Vec2((float)teleportedVelocity.getX(), (float)teleportedVelocity.getY());
		return new Vec2(otherEnd.getX()/PhysicsWorld.physicsScale + (float)teleportedJellyOffset.getX() + (float)teleportOffset.getX(), otherEnd.getY()/PhysicsWorld.physicsScale + (float)teleportedJellyOffset.getY() + (float)teleportOffset.getY());
	}
	
	public void createOtherEnd(float x, float y, float angle)
	{
		// The new end is added to list right after this one, so both ends get the same colour, and
		// then each end points to the other.
		otherEnd = new Teleporter(x, y, angle, layer);
		otherEnd.otherEnd = this;
	}
	
	/**
	 * Each call adds a new producer loaded from this end's colour file. If loading fails, the
	 * error is printed and nothing is added.
	 */
	public void spawnParticles(boolean isSource)
	{
		try {
				ParticleProducer teleportParticleProducer = new ParticleProducer("teleportal_" + color + ".particle");
				teleportParticles.addProducer(teleportParticleProducer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The cast requires the owning layer to be a GameLayer.
	 */
	private AtlasSpriteGroup getGroup() {
		return ((GameLayer)this.layer).getFrontGroup();
	}
}
