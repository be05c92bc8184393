/*
 * Builds a line variant whose physics body has two box fixtures centred on the midpoint of its
 * endpoints and rotated by its angle. The outer box is a 28-pixel-thick sensor and the inner box
 * is an 8-pixel-thick box using the no-collision filter. Each fixture is added to a list shared by
 * every instance. Its sprites come from the stasis images in the layer's sprite group.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.PhysicsWorld;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.ui.node.AtlasSprite;

import java.util.Vector;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;

public class StasisLine extends Line{

	
	/**
	 * Full thickness in pixels of the outer sensor box; setPhysics halves it and divides by
	 * physicsScale to get a half-extent in physics units.
	 */
	protected int lineThickness = 28;
	protected int innerLineThickness = 8;
	
	/**
	 * Static, so one list serves all instances; each setPhysics call appends two entries, the
	 * outer fixture first and then the inner one.
	 */
	public static Vector <Fixture> fixtureList = new Vector<Fixture>();

	public StasisLine(float srcX,float srcY,Layer layer) {
		super(srcX, srcY, layer);
		type = 4;
		
	}

	@Override
	public void setPhysics() {
		destroyBody();

		BodyDef bodyDef = new BodyDef();
		// Converts from pixels to physics units; for example, endpoint x values 100 and 300 give a
		// centre x of 200 / physicsScale.
		bodyDef.position.set((x1+x2)/2.0f/PhysicsWorld.physicsScale,(y1+y2)/2.0f/PhysicsWorld.physicsScale);
		bodyDef.angle = angle;

		body = ((Game) layer.getParentNode()).physics.world.createBody(bodyDef);
		PolygonShape polygonDef = new PolygonShape();
		// setAsBox takes half-extents, so both the line length (radius) and the thickness are
		// halved.
		polygonDef.setAsBox(radius/2.0f/PhysicsWorld.physicsScale,lineThickness/2.0f/PhysicsWorld.physicsScale);
		
		

		FixtureDef polygonFixture  = new FixtureDef();
		polygonFixture.shape = polygonDef;
		polygonFixture.restitution = restitution;
		polygonFixture.density = 1.0f;
		// As a sensor, this box reports overlaps but produces no collision response.
		polygonFixture.isSensor = true;
		
		
		PolygonShape innerPolygonDef = new PolygonShape();
		innerPolygonDef.setAsBox(radius/2.0f/PhysicsWorld.physicsScale,innerLineThickness/2.0f/PhysicsWorld.physicsScale);
		
		FixtureDef innerPolygonFixture  = new FixtureDef();
		innerPolygonFixture.shape = innerPolygonDef;
		innerPolygonFixture.restitution = 0.0f;
		innerPolygonFixture.density = 1.0f;
		innerPolygonFixture.filter = PhysicsWorld.noCollisionGroup;
		
		fixtureList.add(body.createFixture(polygonFixture));
		fixtureList.add(body.createFixture(innerPolygonFixture));
		


	}
	
	@Override
	protected void createSprites() {
		stretchableSprite = new AtlasSprite("line_stasis_tile.png", layer.getSpriteGroup());
		startTransitionSprite = new AtlasSprite("line_stasis_trans.png", layer.getSpriteGroup());
		endTransitionSprite = new AtlasSprite("line_stasis_trans.png", layer.getSpriteGroup());
		startAnchorSprite = new AtlasSprite("line_stasis_anchor.png", layer.getSpriteGroup());
		endAnchorSprite = new AtlasSprite("line_stasis_anchor.png", layer.getSpriteGroup());

		stretchableSprite.setAnchorPoint(.5f, .5f);
		startTransitionSprite.setAnchorPoint(.5f, .5f);
		endTransitionSprite.setAnchorPoint(.5f, .5f);
		startAnchorSprite.setAnchorPoint(.5f, .5f);
		endAnchorSprite.setAnchorPoint(.5f, .5f);

		// Flips the end transition horizontally, so it shows a mirror image of the start
		// transition.
		endTransitionSprite.setScale(-1f, 1f);

		resetLinePosition();
	}
	

}
