/*
 * Builds a hazard of three identical triangular spikes in a row, as one rotated Box2D body and as
 * three matching sprites. The constructor creates the body first, then adds three triangle
 * fixtures to it through addPolygon, which needs that body to exist. Each fixture also goes into
 * the static fixtureList. The sprites are then scaled, rotated and placed to line up with the
 * fixtures, and a blocker rectangle is optionally reported back to the caller.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.PhysicsWorld;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.jellyflop_demobuynow.util.PolarCoord;
import com.welronix.jellyflop_demobuynow.util.RotatedRectInfo;
import com.welronix.ui.node.AtlasSprite;

import java.util.Vector;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;

public class Spike extends GameObject {
	/**
	 * Corner offsets in pixels from a spike's centre: the tip is 22 up and the base 15 down,
	 * running from -23 to +23, so each triangle is 46 wide and 37 tall.
	 */
	private static final float SPIKE_TOP				= -22.0f;
	private static final float SPIKE_LEFT				= -23.0f;
	private static final float SPIKE_RIGHT				= 23.0f;
	private static final float SPIKE_BOTTOM				= 15.0f;
	private static final float SPIKE_MIDDLE				= 0.0f;
	/**
	 * Centres of the outer spikes relative to the middle one, in pixels.
	 */
	private static final float LEFT_SPIKE				= -55.0f;
	private static final float RIGHT_SPIKE				= 55.0f;
	
	/**
	 * Static, so every Spike built adds its three fixtures to this one shared list.
	 */
	public static Vector<Fixture> fixtureList			= new Vector<Fixture>();
	
	private AtlasSprite leftSpike;
	private AtlasSprite middleSpike;
	private AtlasSprite rightSpike;
	private Body body;
	
	public Spike(float x, float y, float angle, Layer parent, Vector<RotatedRectInfo> lineBlockers) {
		super(parent);
		
		BodyDef sharedBodyDef= new BodyDef();
		sharedBodyDef.position.set(x/PhysicsWorld.physicsScale,y/PhysicsWorld.physicsScale);
		// Degrees become radians (0.017453292 is π/180) with the sign flipped, which is the same
		// -angle conversion the sprites get below.
		sharedBodyDef.angle = -angle*0.017453292f;
		Game g = (Game)parent.getParentNode();
		// The body is made through the Game that owns the parent layer, so parent.getParentNode()
		// must be a Game or the cast throws.
		body = g.physics.world.createBody(sharedBodyDef);
		
		Vec2[] vecArray = new Vec2[3];
		
		vecArray[0] = new Vec2(SPIKE_MIDDLE, (SPIKE_TOP/PhysicsWorld.physicsScale)); 							// top
		vecArray[1] = new Vec2(SPIKE_RIGHT/PhysicsWorld.physicsScale, (SPIKE_BOTTOM/PhysicsWorld.physicsScale));
		vecArray[2] = new Vec2(-SPIKE_RIGHT/PhysicsWorld.physicsScale, (SPIKE_BOTTOM/PhysicsWorld.physicsScale));						// bottom left
		// vecArray is reused for the next two triangles once this fixture has been made.
		fixtureList.add(addPolygon(vecArray));
		
	    // Same triangle, shifted along x by LEFT_SPIKE (pixels, like the sprites) in body space.
	    vecArray[0] = new Vec2(LEFT_SPIKE/PhysicsWorld.physicsScale, (SPIKE_TOP/PhysicsWorld.physicsScale)); 							// top
		vecArray[1] = new Vec2((LEFT_SPIKE+SPIKE_RIGHT)/PhysicsWorld.physicsScale, (SPIKE_BOTTOM/PhysicsWorld.physicsScale));
		vecArray[2] = new Vec2((LEFT_SPIKE-SPIKE_RIGHT)/PhysicsWorld.physicsScale, (SPIKE_BOTTOM/PhysicsWorld.physicsScale));	// bottom left
		fixtureList.add(addPolygon(vecArray));
		
		vecArray[0] = new Vec2(RIGHT_SPIKE/PhysicsWorld.physicsScale, (SPIKE_TOP/PhysicsWorld.physicsScale)); 							// top
		vecArray[1] = new Vec2((RIGHT_SPIKE+SPIKE_RIGHT)/PhysicsWorld.physicsScale, (SPIKE_BOTTOM/PhysicsWorld.physicsScale));
		vecArray[2] = new Vec2((RIGHT_SPIKE-SPIKE_RIGHT)/PhysicsWorld.physicsScale, (SPIKE_BOTTOM/PhysicsWorld.physicsScale));	// bottom left
		fixtureList.add(addPolygon(vecArray));
		
		leftSpike = new AtlasSprite("spike.png", parent.getSpriteGroup());
		middleSpike = new AtlasSprite("spike.png", parent.getSpriteGroup());
		rightSpike = new AtlasSprite("spike.png", parent.getSpriteGroup());
		
		leftSpike.setAnchorPoint(0.5f, 0.5f);
		middleSpike.setAnchorPoint(0.5f, 0.5f);
		rightSpike.setAnchorPoint(0.5f, 0.5f);
		
		float glbScale = JellyflopApplication.getGlobalScaleAmount();
		leftSpike.setScale(1/glbScale);
		middleSpike.setScale(1/glbScale);
		rightSpike.setScale(1/glbScale);
		
		// The rectangle spans the middle sprite's width plus 55 (width - LEFT_SPIKE), centred on
		// (x, y) at the sprite rotation. It is skipped when the caller passes null.
		if(lineBlockers != null)
			lineBlockers.addElement(new RotatedRectInfo(x, y, -angle*3.1415927f/180.0f, middleSpike.getWidth()-LEFT_SPIKE, middleSpike.getHeight()));
		
		// change the rotation
		float radian = -angle*3.1415927f/180.0f;
		leftSpike.setRotation(radian);
		middleSpike.setRotation(radian);
		rightSpike.setRotation(radian);
		
		// change the location
		PolarCoord coord = PolarCoord.tempCoord; 
		// tempCoord is a shared static instance, so its x and y are read right after it is set. It
		// holds a radius-55 offset at the sprite rotation, which the left sprite subtracts and the
		// right sprite adds.
		coord.setPolarWithRadian(-LEFT_SPIKE, radian);
		leftSpike.setPosition(x-(float)coord.getX(), y-(float)coord.getY());
		middleSpike.setPosition(x, y);
		rightSpike.setPosition(x+(float)coord.getX(), y+(float)coord.getY());
	}
	
	/**
	 * Turns the given vertices into a polygon fixture on body, with no bounce, density 1 and the
	 * noCollisionGroup filter, and returns it so the caller can record it.
	 */
	private Fixture addPolygon(Vec2[] vecArray) {  
	    PolygonShape polygonShape = new PolygonShape();
	    polygonShape.set(vecArray, vecArray.length);
	    FixtureDef fixtureDef = new FixtureDef();
	    fixtureDef.shape = polygonShape;
	    
	    fixtureDef.restitution = 0.0f;
	    fixtureDef.density = 1.0f;
	    
	    fixtureDef.filter = PhysicsWorld.noCollisionGroup;
	    return body.createFixture( fixtureDef );
	}
}
