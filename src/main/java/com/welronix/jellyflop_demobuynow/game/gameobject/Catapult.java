/*
 * Builds a motor-driven swinging spoon in the physics world: a dynamic arm body joined by a
 * revolute joint to a static pivot circle, two static circles beside the arm at its end and rest
 * angles, and a stack of atlas sprites that follow the arm. The joint motor always pushes the arm
 * against one angle limit. shoot() moves that limit to the computed stop angle so the motor swings
 * the arm, stop() drives it slowly back with high torque, and rest() restores the start limit and
 * the normal motor. rest() does nothing unless stop() ran first, so calls go shoot, stop, rest.
 * destroyCatapult removes the joint, the four bodies, the sprites and the wall rectangle.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.PhysicsWorld;
import com.welronix.jellyflop_demobuynow.game.layer.GameLayer;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.jellyflop_demobuynow.util.PolarCoord;
import com.welronix.jellyflop_demobuynow.util.RotatedRectInfo;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;

import java.util.Vector;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.joints.RevoluteJoint;
import org.jbox2d.dynamics.joints.RevoluteJointDef;

public class Catapult extends GameObject {
	/**
	 * Every catapult adds itself here at the end of its constructor.
	 */
	public static Vector<Catapult> list = new Vector<Catapult>();

	/**
	 * Holds two thin sensor strips along the inside of the spoon: first the strip from 90+len to
	 * 52+len along the arm, then the one from 14+len to 52+len.
	 */
	public Vector<Fixture> shootSensors = new Vector<Fixture>();

	private float pivotRadius  = 37.5f;
	/**
	 * Together with armThickness this sets a 14 + 33/2 = 30.5 px sideways offset, so the stop and
	 * rest circles sit beside the arm, not on it.
	 */
	private float stopSensorRadius = 14;
	private float armThickness = 33;
	/**
	 * Multiplies every polygon vertex; at 1 the vertices stay in pixels until addPolygon divides
	 * them by physicsScale.
	 */
	private float scale = 1;
	private float power;
	private float speed = 500;
	/**
	 * Normal motor torque; stop() raises it to 10000 and rest() puts this value back.
	 */
	private float torque;
	/**
	 * -1 when shooting right, 1 otherwise. It mirrors polygon x coordinates, sets the sign of the
	 * motor speed and picks which joint limit shoot() and rest() move.
	 */
	private float direction;
	private float startingAngle;
	private float stopAngle;
	/**
	 * Set by stop() and cleared by rest(), so rest() only acts once after each stop().
	 */
	private boolean returning = false;
	private boolean shootRight;

	private AtlasSprite pivotBack;
	private AtlasSprite tile;
	private AtlasSprite end;
	private AtlasSprite pivotFront;
	private AtlasSprite light;
	private AtlasSprite spoon;

	public Body body;
	public Fixture armShape;

	public Fixture stopSensor;
	public Fixture restSensor;
	private Body pivotBody;
	private RevoluteJoint joint;

	/**
	 * The same instance is kept so destroyCatapult can remove it from the wall list.
	 */
	private RotatedRectInfo myRectInfo;

	public Catapult(float x, float y, float len, float powerIn, float startAngleDeg, float endAngleDeg,
			boolean shootRight, Layer parent, Vector<RotatedRectInfo> walls) {
		super(parent);
		this.shootRight = shootRight;

		power = powerIn;

		// Longer arms get more torque, e.g. power 3 and len 200 give (3 + 2) * 200 = 1000.
		torque = (power + 2) * len;

		direction = shootRight ? -1 : 1;

		startingAngle = startAngleDeg * (float) (Math.PI / 180.0);

		PolarCoord stopCoord = new PolarCoord();
		PolarCoord stopSensorOffset = new PolarCoord();
		PolarCoord stopSensorCoord = new PolarCoord();

		if (shootRight) {
			// The int casts drop any fraction of a degree. The stop point lies len along
			// endAngleDeg - 180 and is pushed 30.5 px along endAngleDeg - 90. stopAngle is that
			// point's angle measured from straight up.
			stopCoord.setPolarWithDegrees(len, (int) endAngleDeg - 180);
			stopSensorOffset.setPolarWithDegrees(stopSensorRadius + armThickness / 2, (int) (endAngleDeg - 90));
			stopSensorCoord.setWithCartesian((float) (stopCoord.getX() + stopSensorOffset.getX()), (float) (stopCoord.getY() + stopSensorOffset.getY()));

			stopAngle = (float) (Math.PI / 2) - (float) stopSensorCoord.getRadians();

		} else {
			// A left-facing catapult uses negated end angles, so its stopAngle comes out as minus
			// the point's polar angle minus π/2.
			stopCoord.setPolarWithDegrees(len, (int) -endAngleDeg);
			stopSensorOffset.setPolarWithDegrees(stopSensorRadius + armThickness / 2, (int) (-endAngleDeg - 90));
			stopSensorCoord.setWithCartesian((float) (stopCoord.getX() + stopSensorOffset.getX()), (float) (stopCoord.getY() + stopSensorOffset.getY()));

			stopAngle = -(float) stopSensorCoord.getRadians() - (float) (Math.PI / 2);

		}

		pivotBack = new AtlasSprite("physics_catapult_pivot_back.png", getGroup());
		tile = new AtlasSprite("physics_catapult_mid_tile.png", getGroup());
		end = new AtlasSprite("physics_catapult_end.png", getGroup());
		pivotFront = new AtlasSprite("physics_catapult_pivot_front.png", getGroup());
		light = new AtlasSprite("physics_catapult_light_red.png", getGroup());
		spoon = new AtlasSprite("physics_catapult_spoon.png", getGroup());

		// Sent back in reverse of the stacking wanted, so pivotBack goes last and ends deepest and
		// the spoon stays in front.
		getGroup().sendChildToBack(spoon);
		getGroup().sendChildToBack(light);
		getGroup().sendChildToBack(pivotFront);
		getGroup().sendChildToBack(end);
		getGroup().sendChildToBack(tile);
		getGroup().sendChildToBack(pivotBack);

		pivotBack.setAnchorPoint(0.5f, 0.5f);
		pivotFront.setAnchorPoint(0.5f, 0.5f);
		light.setAnchorPoint(0.5f, 0.5f);
		spoon.setAnchorPoint(0.5f, 0.5f);
		end.setAnchorPoint(0.5f, 0.5f);
		tile.setAnchorPoint(0.5f, 0.5f);

		// The spoon gets no such scale here; the others are drawn at 1/scaleAmount, e.g. half size
		// when scaleAmount is 2.
		float scaleAmount = JellyflopApplication.getGlobalScaleAmount();

		pivotBack.setScale(1 / scaleAmount);
		tile.setScale(1 / scaleAmount);
		end.setScale(1 / scaleAmount);
		pivotFront.setScale(1 / scaleAmount);
		light.setScale(1 / scaleAmount);

		// Lays out the sprites at the pivot with the arm at angle 0, before any physics pose
		// arrives.
		updateAtlases(x, y, 0);

		BodyDef bdFixed = new BodyDef();
		bdFixed.position.set(x / PhysicsWorld.physicsScale, y / PhysicsWorld.physicsScale);
		// The body keeps BodyDef's default static type while its fixtures are added; it is made
		// dynamic only afterwards.
		body = ((Game) layer.getParentNode()).physics.world.createBody(bdFixed);
		body.setUserData(this);

		// Vertices are pixels relative to the pivot, with x multiplied by direction to mirror
		// left-facing arms. Box2D polygons must be convex, so the spoon at the far end (x from
		// 8+len to 107+len) is split into three pieces.
		Vec2[] vertices = new Vec2[6];
		vertices[0] = new Vec2(direction * (90 + len) * scale, -16 * scale);
		vertices[1] = new Vec2(direction * (102 + len) * scale, -13 * scale);
		vertices[2] = new Vec2(direction * (107 + len) * scale, -2 * scale);
		vertices[3] = new Vec2(direction * (106 + len) * scale, 8 * scale);
		vertices[4] = new Vec2(direction * (96 + len) * scale, 16 * scale);
		vertices[5] = new Vec2(direction * (90 + len) * scale, 9 * scale);

		addPolygon(vertices, false);

		Vec2[] vertices2 = new Vec2[6];
		vertices2[0] = new Vec2(direction * (90 + len) * scale, 9 * scale);
		vertices2[1] = new Vec2(direction * (96 + len) * scale, 16 * scale);
		vertices2[2] = new Vec2(direction * (81 + len) * scale, 30 * scale);
		vertices2[3] = new Vec2(direction * (63 + len) * scale, 38 * scale);
		vertices2[4] = new Vec2(direction * (52 + len) * scale, 38 * scale);
		vertices2[5] = new Vec2(direction * (52 + len) * scale, 32 * scale);

		addPolygon(vertices2, false);

		Vec2[] vertices3 = new Vec2[6];
		vertices3[0] = new Vec2(direction * (52 + len) * scale, 32 * scale);
		vertices3[1] = new Vec2(direction * (52 + len) * scale, 38 * scale);
		vertices3[2] = new Vec2(direction * (40 + len) * scale, 38 * scale);
		vertices3[3] = new Vec2(direction * (23 + len) * scale, 31 * scale);
		vertices3[4] = new Vec2(direction * (8 + len) * scale, 17 * scale);
		vertices3[5] = new Vec2(direction * (14 + len) * scale, 9 * scale);

		addPolygon(vertices3, false);

		Vec2[] vertices4 = new Vec2[6];
		vertices4[0] = new Vec2(direction * (14 + len) * scale, 9 * scale);
		vertices4[1] = new Vec2(direction * (8 + len) * scale, 17 * scale);
		vertices4[2] = new Vec2(direction * (0) * scale, 17 * scale);
		vertices4[3] = new Vec2(direction * (-16) * scale, 0 * scale);
		vertices4[4] = new Vec2(direction * (0) * scale, -16 * scale);
		vertices4[5] = new Vec2(direction * (14 + len) * scale, -16 * scale);

		// The piece from 16 px behind the pivot out to 14+len is the arm itself, kept in armShape.
		armShape = addPolygon(vertices4, false);

		// Strips only 2 px thick, made as sensors so they report contacts without blocking.
		Vec2[] vertices5 = new Vec2[4];
		vertices5[0] = new Vec2(direction * (90 + len) * scale, 7 * scale);
		vertices5[1] = new Vec2(direction * (90 + len) * scale, 9 * scale);
		vertices5[2] = new Vec2(direction * (52 + len) * scale, 32 * scale);
		vertices5[3] = new Vec2(direction * (52 + len) * scale, 30 * scale);

		shootSensors.add(addPolygon(vertices5, true));

		Vec2[] vertices6 = new Vec2[4];
		vertices6[0] = new Vec2(direction * (14 + len) * scale, 9 * scale);
		vertices6[1] = new Vec2(direction * (14 + len) * scale, 7 * scale);
		vertices6[2] = new Vec2(direction * (52 + len) * scale, 30 * scale);
		vertices6[3] = new Vec2(direction * (52 + len) * scale, 32 * scale);

		shootSensors.add(addPolygon(vertices6, true));

		body.setType(BodyType.DYNAMIC);
		// A solid static circle at the stop point, offset from the pivot (x, y). addCircle creates
		// exactly one fixture, so getFixtureList gives that fixture.
		Body stopSensorBody = addCircle((float) stopSensorCoord.getX() + x, (float) stopSensorCoord.getY() + y, stopSensorRadius, 0, true, false);

		stopSensor = stopSensorBody.getFixtureList();

		PolarCoord restCoord = new PolarCoord();
		PolarCoord restSensorOffset = new PolarCoord();
		PolarCoord restSensorCoord = new PolarCoord();

		// Placed like the stop circle but from startAngleDeg, with the sideways offset turned the
		// other way (-270 or +90 instead of -90). Unlike the stop circle it is a sensor.
		if (shootRight) {
			restCoord.setPolarWithDegrees(len, (int) (startAngleDeg - 180));
			restSensorOffset.setPolarWithDegrees(stopSensorRadius + armThickness / 2, (int) startAngleDeg - 270);
			restSensorCoord.setWithCartesian((float) (restCoord.getX() + restSensorOffset.getX()), (float) (restCoord.getY() + restSensorOffset.getY()));
		} else {
			restCoord.setPolarWithDegrees(len, (int) -startAngleDeg);
			restSensorOffset.setPolarWithDegrees(stopSensorRadius + armThickness / 2, (int) (-startAngleDeg + 90));
			restSensorCoord.setWithCartesian((float) (restCoord.getX() + restSensorOffset.getX()), (float) (restCoord.getY() + restSensorOffset.getY()));
		}

		restSensor = addCircle((float) restSensorCoord.getX() + x, (float) restSensorCoord.getY() + y, stopSensorRadius, 0, true, true)
				.getFixtureList();

		// A static solid circle of radius 37.5 px that anchors the joint.
		pivotBody = addCircle(x, y, pivotRadius, 0, true, false);

		// Revolute Joint

		RevoluteJointDef rjd = new RevoluteJointDef();
		// collideConnected false stops the arm from hitting its own pivot circle.
		rjd.initialize(pivotBody, body, pivotBody.getPosition());
		rjd.collideConnected = false;
		rjd.maxMotorTorque = torque;
		// Shooting right gives +500 toward upperAngle = startingAngle; shooting left gives -500
		// toward lowerAngle = -startingAngle. Either way the arm is held at its start limit until
		// shoot().
		rjd.motorSpeed = -direction * speed;
		rjd.enableMotor = true;
		rjd.enableLimit = true;

		// Each range covers 90°. For a 30° start, right-facing gives [-60°, 30°] and left-facing
		// gives [-30°, 60°], in radians.
		if (shootRight) {
			rjd.lowerAngle = startingAngle - (float) (Math.PI / 2);
			rjd.upperAngle = startingAngle;
		} else {
			rjd.upperAngle = -startingAngle + (float) (Math.PI / 2);
			rjd.lowerAngle = -startingAngle;
		}

		joint = (RevoluteJoint) ((Game) layer.getParentNode()).physics.world.createJoint(rjd);

		list.add(this);

		if (walls != null) {

			// Centre is half a length out on the facing side, e.g. shootRight, x = 400, len = 200
			// gives 300. Angle is 0 and thickness is the spoon height.
			myRectInfo = new RotatedRectInfo(shootRight ? x - len / 2.0f : len / 2.0f + x, y, 0, len, spoon.getHeight());
			walls.addElement(myRectInfo);

		}

	}

	/**
	 * Makes a fixed-rotation body with one circle fixture of density 1 in the colliding group.
	 * Size and position are given in pixels and converted with physicsScale.
	 */
	public Body addCircle(float xPos, float yPos, float size, float restitution, boolean isStatic, boolean isSensor) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(xPos / PhysicsWorld.physicsScale, yPos / PhysicsWorld.physicsScale);
		bodyDef.fixedRotation = true;
		Body circleBody = ((Game) layer.getParentNode()).physics.world.createBody(bodyDef);
		CircleShape circle = new CircleShape();
		circle.m_radius = size / PhysicsWorld.physicsScale;
		FixtureDef fd = new FixtureDef();
		fd.shape = circle;
		fd.restitution = restitution;
		fd.density = 1;
		fd.isSensor = isSensor;
		fd.friction = PhysicsWorld.friction;

		fd.filter = PhysicsWorld.yesCollisionGroup;

		circleBody.createFixture(fd);

		// The type is set only after the fixture exists; isStatic false gives a dynamic body.
		if (isStatic)
			circleBody.setType(BodyType.STATIC);
		else
			circleBody.setType(BodyType.DYNAMIC);

		return circleBody;
	}

	/**
	 * Moves the limit the motor presses against from the start angle to stopAngle, so the motor
	 * swings the arm until it reaches that angle.
	 */
	public void shoot() {
		if (direction < 0)
			joint.setLimits(joint.getLowerLimit(), stopAngle);
		else
			joint.setLimits(stopAngle, joint.getUpperLimit());

		light.setImage("physics_catapult_light_green.png");
	}

	/**
	 * High torque at speed direction * 0.5 turns the motor against its normal sign, slowly
	 * swinging the arm back.
	 */
	public void stop() {
		joint.setMaxMotorTorque(10000);
		joint.setMotorSpeed(direction * .5f);

		returning = true;
	}

	public void rest() {
		if (returning) {

			joint.setMaxMotorTorque(torque);
			joint.setMotorSpeed(-direction * speed);

			// Puts back the constructor's start limit on the side that shoot() changed.
			if (direction < 0)
				joint.setLimits(joint.getLowerLimit(), startingAngle);
			else
				joint.setLimits(-startingAngle, joint.getUpperLimit());

			returning = false;

			light.setImage("physics_catapult_light_red.png");
		}

	}

	// Points are reversed when the catapult faces the other way, so the winding order stays the same
	private Fixture addPolygon(Vec2[] pts, boolean isSensor) {
		Vec2[] tempPts = new Vec2[pts.length];
		for (int i = 0; i < pts.length; ++i) {
			// Mirrored shapes are read backwards, and each point is converted from pixels to
			// physics units.
			tempPts[i] = (pts[direction > 0 ? i : pts.length - 1 - i]).mul(1.0f / PhysicsWorld.physicsScale);
		}

		PolygonShape ps = new PolygonShape();
		ps.set(tempPts, tempPts.length);

		FixtureDef fd = new FixtureDef();
		fd.shape = ps;
		fd.restitution = 0;
		fd.density = 1;
		fd.isSensor = isSensor;

		// Unlike addCircle's fixtures, arm fixtures use noCollisionGroup.
		fd.filter = PhysicsWorld.noCollisionGroup;

		return body.createFixture(fd);
	}

	@Override
	public void updateFromPhysics(float x, float y, float angle) {
		updateAtlases(x, y, angle);
	}

	/**
	 * Places each sprite along the arm at angle from the pivot (x, y). Right-facing offsets are
	 * subtracted to mirror them.
	 */
	private void updateAtlases(float x, float y, float angle) {
		pivotBack.setPosition(x, y);
		pivotFront.setPosition(x, y);
		light.setPosition(x, y);

		// The left-facing spoon and end are set to (1, 1) while their widths feed the layout, then
		// flipped to (-1, 1) at the end.
		if (!shootRight) {
			spoon.setScale(1, 1);
			end.setScale(1, 1);
		}

		// This coordinate is shared, so ax/ay are copied out before it is reused for the sideways
		// nudge.
		PolarCoord converter = PolarCoord.tempCoord;

		// The end sprite's centre is 0.3 of its width from the pivot.
		converter.setPolarWithRadian(end.getWidth() * .3f, angle);

		if (shootRight)
			end.setPosition(x - (float) converter.getX(), y - (float) converter.getY());
		else
			end.setPosition((float) converter.getX() + x, (float) converter.getY() + y);

		end.setRotation(angle);

		converter.setPolarWithRadian(62.5f + end.getWidth() * .7f, angle);
		if (shootRight)
			tile.setPosition(x - (float) converter.getX(), y - (float) converter.getY());
		else
			tile.setPosition((float) converter.getX() + x, (float) converter.getY() + y);

		tile.setRotation(angle);

		tile.setWidth(115);

		// The spoon centre lies beyond the tile: 120 + 0.7 × end width + half the spoon width.
		converter.setPolarWithRadian(120f + end.getWidth() * .7f + spoon.getWidth() / 2, angle);
		float ax = (float) converter.getX();
		float ay = (float) converter.getY();

		if (shootRight) {
			// A nudge of 11 or 11.5 px at angle + π/2, added unmirrored on both sides.
			converter.setPolarWithRadian(11, (float) (Math.PI / 2) + angle);
		} else {
			converter.setPolarWithRadian(11.5f, (float) (Math.PI / 2) + angle);
		}

		float bx = (float) converter.getX();
		float by = (float) converter.getY();

		if (shootRight)
			spoon.setPosition(x - ax + bx, y - ay + by);
		else
			spoon.setPosition(x + ax + bx, y + ay + by);

		spoon.setRotation(angle);

		if (!shootRight) {
			spoon.setScale(-1, 1);
			end.setScale(-1, 1);
		}
	}

	public void destroyCatapult(Vector<RotatedRectInfo> walls) {
		// The joint goes first because destroying a Box2D body also destroys the joints attached
		// to it.
		getGame().physics.world.destroyJoint(joint);
		getGame().physics.world.destroyBody(stopSensor.getBody());
		getGame().physics.world.destroyBody(restSensor.getBody());
		getGame().physics.world.destroyBody(body);
		getGame().physics.world.destroyBody(pivotBody);

		spoon.removeFromParent();
		tile.removeFromParent();
		light.removeFromParent();
		pivotBack.removeFromParent();
		pivotFront.removeFromParent();
		end.removeFromParent();

		if (walls != null)
			walls.remove(myRectInfo);
	}

	private AtlasSpriteGroup getGroup() {
		// Requires the layer to be a GameLayer, or the cast throws.
		return ((GameLayer) layer).getFrontGroup();
	}

}
