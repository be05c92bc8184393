/*
 * Builds a curved line from four control points together with its static Box2D collision geometry.
 * The constructor creates a BezierView, attaches it to the parent layer's offset view and passes
 * the view's flattened per-segment data to setPhysics. setPhysics makes one static body per
 * segment, plus a circle body at each end of the curve. Every fixture it creates is appended to
 * the class-wide lists, so fixtures from all BezierLine instances collect in the same two lists.
 * Bodies are created in the world of the Game that is the layer's parent node.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.PhysicsWorld;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.jellyflop_demobuynow.util.BezierView;

import java.util.ArrayList;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;

public class BezierLine extends GameObject {

	/**
	 * Shared by all instances: holds each segment's sensor polygon and both end-cap circles, in
	 * creation order.
	 */
	public static ArrayList<Fixture> fixtureList = new ArrayList<Fixture>();
	/**
	 * Shared by all instances: holds the thin box fixture made for each segment.
	 */
	public static ArrayList<Fixture> innerFixtureList = new ArrayList<Fixture>();

	public static final int LINE_THICKNESS = 20;
	public static final int INNER_LINE_THICKNESS = 8;

	public BezierLine(float sourceX1, float sourceY1, float sourceX2, float sourceY2, float sourceX3, float sourceY3,
			float sourceX4, float sourceY4, int numCurves, Layer parentLayer) {
		super(parentLayer);

		// Bezier with collision view
		BezierView bezierLineView = new BezierView("line_stasis_middle.ctx", "line_stasis.ctx", sourceX1, sourceY1,
				sourceX2, sourceY2, sourceX3, sourceY3, sourceX4, sourceY4, numCurves);

		parentLayer.getOffsetView().addChild(bezierLineView);
		setPhysics(bezierLineView.getPhysicsArray(), sourceX1, sourceY1, sourceX4, sourceY4);
	}

	/**
	 * Expects at least one segment and a length that is a multiple of 11. The end caps read index
	 * 2, the first segment's angle, and length - 9, the last segment's angle; for example, 22
	 * values give index 13 = 11 + 2.
	 */
	public void setPhysics(float[] collisionVertices, float sourceX1, float sourceY1, float sourceX4, float sourceY4) {

		// each segment takes 11 values: x, y, angle and four polygon vertices
		for (int i = 0; i < collisionVertices.length; i += 11) {
			// create body
			BodyDef pointBodyDef = new BodyDef();
			// Pixel values are divided by physicsScale to get world units. The stored angle is
			// negated here, and the end caps below negate it the same way.
			pointBodyDef.position.set(collisionVertices[i] / PhysicsWorld.physicsScale, collisionVertices[i + 1] / PhysicsWorld.physicsScale);
			pointBodyDef.angle = -collisionVertices[i + 2];
			Body pointBody = ((Game) layer.getParentNode()).physics.world.createBody(pointBodyDef);

			// make from vertices
			PolygonShape polygon = new PolygonShape();
			Vec2[] polygonVertices = { new Vec2(collisionVertices[i + 3] / PhysicsWorld.physicsScale, collisionVertices[i + 4]
					/ PhysicsWorld.physicsScale),// 3,4
					new Vec2(collisionVertices[i + 5] / PhysicsWorld.physicsScale, collisionVertices[i + 6]
							/ PhysicsWorld.physicsScale),// 5,6
					new Vec2(collisionVertices[i + 7] / PhysicsWorld.physicsScale, collisionVertices[i + 8]
							/ PhysicsWorld.physicsScale),// 7,8
					new Vec2(collisionVertices[i + 9] / PhysicsWorld.physicsScale, collisionVertices[i + 10]
							/ PhysicsWorld.physicsScale)// 9,10
			};
			polygon.set(polygonVertices, polygonVertices.length);
			FixtureDef myFixtureDef = new FixtureDef();
			myFixtureDef.shape = polygon;
			myFixtureDef.restitution = PhysicsWorld.defaultRestitution;
			myFixtureDef.density = 1.0f;
			// A sensor reports overlaps without a collision response, so the outline polygon only
			// detects contact.
			myFixtureDef.isSensor = true;

			// add inner line
			PolygonShape polygonInnerLine = new PolygonShape();
			// The half-width is half the absolute sum of the x values of the second and third
			// vertices. The half-height is INNER_LINE_THICKNESS / 2 (integer division, giving 4)
			// over physicsScale, so the box is centred on the body and 8 pixels tall.
			polygonInnerLine.setAsBox(Math.abs(collisionVertices[i + 5] + collisionVertices[i + 7]) / 2
					/ PhysicsWorld.physicsScale, INNER_LINE_THICKNESS / 2 / PhysicsWorld.physicsScale);
			FixtureDef innerLineFixtureDef = new FixtureDef();
			innerLineFixtureDef.shape = polygonInnerLine;
			innerLineFixtureDef.restitution = 0f;
			innerLineFixtureDef.density = 1.0f;
			innerLineFixtureDef.filter = PhysicsWorld.noCollisionGroup;

			// The type is set before any fixture is attached, so both fixtures belong to a static
			// body.
			pointBody.setType(BodyType.STATIC);

			fixtureList.add(pointBody.createFixture(myFixtureDef));
			innerFixtureList.add(pointBody.createFixture(innerLineFixtureDef));
		}

		// round caps at both ends of the line
		fixtureList.add(addCircle(sourceX1, sourceY1, -collisionVertices[2]));

		fixtureList.add(addCircle(sourceX4, sourceY4, -collisionVertices[collisionVertices.length - 9]));

	}

	/**
	 * Makes a separate static body at the given pixel point, holding a circle of radius 4 pixels
	 * (divided by physicsScale) with restitution 0.5 and the noCollisionGroup filter. It returns
	 * the fixture so that setPhysics can store it.
	 */
	public Fixture addCircle(float sourceX, float sourceY, float angle) {

		// for round caps
		float CIRCLE_RADIUS = 4.0f;

		// create body
		BodyDef myBodyDef = new BodyDef();
		myBodyDef.position.set(sourceX / PhysicsWorld.physicsScale, sourceY / PhysicsWorld.physicsScale);
		myBodyDef.angle = angle;
		myBodyDef.fixedRotation = true;

		Body myBody = ((Game) layer.getParentNode()).physics.world.createBody(myBodyDef);

		CircleShape circle = new CircleShape();
		circle.m_radius = CIRCLE_RADIUS / PhysicsWorld.physicsScale;
		FixtureDef myFixtureDef = new FixtureDef();

		myFixtureDef.shape = circle;
		myFixtureDef.restitution = 0.5f;
		myFixtureDef.density = 1.0f;
		myFixtureDef.friction = PhysicsWorld.friction;
		myFixtureDef.filter = PhysicsWorld.noCollisionGroup;
		myBody.setType(BodyType.STATIC);
		return myBody.createFixture(myFixtureDef);
	}

	public void destroyBody() {
	}

	public void destroy() {
	}

}
