/*
 * Wraps a JBox2D world for one level: it builds bodies from pixel coordinates, steps the
 * simulation at a fixed rate and acts as its own contact listener. The contact callbacks mainly
 * record what happened: fan forces, a velocity to hold along a line, a pending teleport, a
 * collected drop, and the hazard and goal flags. update() applies those records after the next
 * world step, because bodies cannot be moved or destroyed while the world is solving contacts. It
 * then copies body positions back to the jelly and the catapults. The static object lists of
 * catapults, fans, teleporters, drops, lines and spikes are shared with those classes and cleared
 * whenever createBounds builds a new world.
 */
package com.welronix.jellyflop_demobuynow.game;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.gameobject.BezierLine;
import com.welronix.jellyflop_demobuynow.game.gameobject.Catapult;
import com.welronix.jellyflop_demobuynow.game.gameobject.Fan;
import com.welronix.jellyflop_demobuynow.game.gameobject.GameObject;
import com.welronix.jellyflop_demobuynow.game.gameobject.Goal;
import com.welronix.jellyflop_demobuynow.game.gameobject.Jelly;
import com.welronix.jellyflop_demobuynow.game.gameobject.Spike;
import com.welronix.jellyflop_demobuynow.game.gameobject.Teleporter;
import com.welronix.jellyflop_demobuynow.game.gameobject.WaterDrop;
import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.jellyflop_demobuynow.util.PolarCoord;
import com.welronix.system.Sound;
import com.welronix.util.Rect;

import java.util.Vector;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Filter;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;

public class PhysicsWorld implements ContactListener {

	/**
	 * Pixels per physics unit: sizes and positions are divided by it on the way in and positions
	 * multiplied by it on the way out, so x = 300 px becomes 10 units.
	 */
	public static final float physicsScale = 30;
	public static final float defaultRestitution = 0.6f;
	
	public World world;
	/**
	 * Each update() advances the world by timeStep*timeSpeed = 1/120 × 1.75 ≈ 0.0146 s, and
	 * iterations is passed as both the velocity and the position iteration count.
	 */
	public final float timeStep = 1.0f/120.0f;
	public final float timeSpeed = 1.75f;
	public final int iterations = 10;
	public Jelly jelly;
	
	/**
	 * Positive y points down, matching the pixel coordinates that addBox and addCircle convert
	 * directly.
	 */
	private final Vec2 gravity = new Vec2(0, 10);
	
	/**
	 * Index in BezierLine.fixtureList of the line the jelly is riding, or -1 when none; while it
	 * is set, stasisVelocity is forced onto the jelly on every step.
	 */
	private Vec2 stasisVelocity = null;
	private int stasisIndex = -1;
	/**
	 * Total riding time across lines, in unscaled timeStep units; -1 marks achievement 25 as
	 * already awarded until clearStasisTimer resets it.
	 */
	private float stasisTime = 0;
	/**
	 * Set by preSolve together with newPosition and newVelocity, and consumed by update() once the
	 * step has finished.
	 */
	private boolean shouldTeleport = false;
	
	public Teleporter currentTeleport;
		
	private Vec2 newPosition;
	private Vec2 newVelocity;
	
	public static final Filter noCollisionGroup = new Filter();
	public static final Filter yesCollisionGroup = new Filter();
	public static final Filter maybeCollisionGroup = new Filter();
	public static final Filter noJellyCollisionGroup = new Filter();
	
	/**
	 * Index into WaterDrop.list of a drop touched during the last step, or -1; the drop is removed
	 * in update().
	 */
	private int waterDropIndex = -1;
	
	public float flyTime = 0;
	
	/**
	 * One entry per fan sensor the jelly is currently inside: beginContact adds the entry and
	 * endContact removes it by value.
	 */
	private Vector<Vec2> fanForces = new Vector<Vec2>();
	public static final float friction = 0.01f;
	private boolean fanStarted = false;
	public boolean jellyHasImpactedLine = false;
	public boolean hazardDeath = false;
	public boolean gotGoal = false;
	public boolean waterDropCollected = false;
	
	public PhysicsWorld(Rect bounds) {
		super();
		createBounds(bounds);

		// Box2D lets two fixtures collide only when each one's mask contains the other's category,
		// so yes collides with no, yes and maybe; maybe collides with yes, maybe and noJelly;
		// noJelly collides with maybe and noJelly; no collides only with yes.
		noCollisionGroup.categoryBits = 1;
		noCollisionGroup.maskBits = 2;
		yesCollisionGroup.categoryBits =  2;
		yesCollisionGroup.maskBits = 1 + 2 + 4;
		maybeCollisionGroup.categoryBits = 1 << 2;
		maybeCollisionGroup.maskBits = 2 + 4 + 8;
		noJellyCollisionGroup.categoryBits = 8;
		noJellyCollisionGroup.maskBits = 4 + 8;
	}

	/**
	 * Clears the shared lists first so that fixtures from the previous level are never matched in
	 * this world's contacts; sleeping is turned off, so resting bodies keep being simulated.
	 */
	public void createBounds(Rect bounds) {
		clearStaticVectors();
		boolean doSleep = false;
		world = new World(gravity, doSleep);
		world.setContactListener(this);
	}
	
	public void update() {
		// Forces added later in this method come after clearForces, so they act during the
		// following step and are cleared once it ends.
		world.step(timeStep*timeSpeed, iterations, iterations);
		world.clearForces();
		
		// The teleport is applied here, outside the solver, and the angle is reset to 0.
		if (shouldTeleport && jelly != null) {
			jelly.getBody().setTransform(newPosition, 0);
			jelly.getBody().setLinearVelocity(newVelocity);
			shouldTeleport = false;
			JellyflopApplication.playHaptic(82);
		}
				
		if (fanForces.size() > 0 && jelly != null) {
			// The base (0,-14) pushes upward against gravity and each fan's force is added to it,
			// so fans of (3,0) and (0,-5) give (3,-19); applying it at the world centre adds no
			// torque.
			Vec2 fanForce = new Vec2(0, -14);
			for (int i = 0; i < fanForces.size(); i++) {
				fanForce.addLocal(fanForces.elementAt(i));
			}
			jelly.getBody().applyForce(fanForce, jelly.getBody().getWorldCenter());
		}

		if (stasisIndex > -1 && jelly != null) {
			// Speed grows by 1.5% per update only while it stays below 50, so 10 becomes 10.15 and
			// then 10.30.
			if (stasisVelocity.length() < 50) {
				stasisVelocity.mulLocal(1.015f);
			}
			jelly.getBody().setLinearVelocity(stasisVelocity);
			jelly.getBody().applyForce(gravity.mul(-1.4f), jelly.getBody().getWorldCenter());
			
			// The timer adds the raw 1/120 rather than the scaled step, so it passes 10 after
			// about 1200 updates spent on lines.
			if (stasisTime >= 0) {
				//stasisTime increased by the same value as timeStep
				stasisTime = stasisTime + timeStep;
				System.out.println("stasisTime "+stasisTime);
				if (stasisTime > 10) {
					stasisTime = -1;
					Achievement.achieveAchievement(25);
				}
			}
		}
		
		// The drop body is destroyed here because preSolve runs during the step; removing the
		// entry shifts every later drop down by one index.
		if (waterDropIndex > -1) {
			WaterDrop.list.get(waterDropIndex).destroy(true);
			WaterDrop.list.remove(waterDropIndex);
			waterDropIndex = -1;
			waterDropCollected = true;
		}
	
		updateDraw();
	}
	
	/**
	 * w and h go to setAsBox as half-extents, so w = 30 px makes a box 2 units (60 px) wide; angle
	 * is in radians, and the fixture keeps the default filter instead of one of the groups.
	 */
	public void addBox(float x, float y, float w, float h, float angle, float restitution, boolean immovable, GameObject userData) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(x/physicsScale, y/physicsScale);
		bodyDef.userData = userData;
		bodyDef.angle = angle;
		Body boxBody = world.createBody(bodyDef);
		
		PolygonShape box = new PolygonShape();
		box.setAsBox(w/physicsScale, h/physicsScale);
		
		FixtureDef boxFixture = new FixtureDef();
		boxFixture.shape = box;
		boxFixture.restitution = restitution;
		boxFixture.density = 1;
		boxFixture.friction = friction;
		
		if (immovable) {
			boxBody.setType(BodyType.STATIC);
		}
		else {
			boxBody.setType(BodyType.DYNAMIC);
		}
		
		boxBody.createFixture(boxFixture);
	}
	
	public Body addCircle(float startX, float startY, float radius, float bounciness, boolean immovable, GameObject userData) {
		return(addCircle(startX, startY, radius, bounciness, immovable, userData, false));
	}
	
	/**
	 * Rotation is fixed and the fixture joins yesCollisionGroup; isBullet turns on continuous
	 * collision so that fast bodies do not pass through thin fixtures.
	 */
	public Body addCircle(float startX, float startY, float radius, float bounciness, boolean immovable, GameObject userData, boolean isBullet) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(startX/physicsScale, startY/physicsScale);
		bodyDef.userData = userData;
		bodyDef.fixedRotation = true;
		bodyDef.bullet = isBullet;
		
		Body roundBody = world.createBody(bodyDef);

		CircleShape circle = new CircleShape();
		circle.m_radius = radius/physicsScale;
		
		FixtureDef circleFixture = new FixtureDef();
		circleFixture.shape = circle;
		circleFixture.restitution = bounciness;
		circleFixture.density = 1;
		circleFixture.friction = friction;
		circleFixture.isSensor = false;
		circleFixture.filter = yesCollisionGroup;

		if (immovable) {
			roundBody.setType(BodyType.STATIC);
		}
		else {
			roundBody.setType(BodyType.DYNAMIC);
		}
		
		roundBody.createFixture(circleFixture);
		return(roundBody);
	}
	
	/**
	 * The jelly is always dynamic and always a bullet.
	 */
	public Body addJellyCircle(float startX, float startY, float radius, float bounciness, GameObject userData) {
		Body roundBody = addCircle(startX, startY, radius, bounciness, false, userData, true);
		return(roundBody);
	}
	
	public void updateDraw() {
		if (jelly != null) {
			Vec2 jellyPos = jelly.getBody().getPosition();
			// The jelly's angle is passed as 0, whereas each catapult below passes its body angle
			// in radians.
			jelly.updateFromPhysics(jellyPos.x*physicsScale,jellyPos.y*physicsScale, 0.0f);
		}
		for (Catapult c : Catapult.list) {
			c.updateFromPhysics(c.body.getPosition().x*physicsScale, c.body.getPosition().y*physicsScale, c.body.getAngle());
		}
	}
	
	/**
	 * Ends riding a line but leaves stasisTime as it is, so riding time adds up across lines.
	 */
	public void clearStasisVelocityVector() {
		stasisVelocity = null;
		stasisIndex = -1;
	}	
	
	public void clearStasisTimer() {
		stasisTime = 0;
	}
	
	public void clearFanForce() {
		fanForces.clear();
		fanStarted = false;
	}
	
	private void clearStaticVectors() {
		Catapult.list.clear();
		Fan.list.clear();
		Teleporter.list.clear();
		WaterDrop.list.clear();
		BezierLine.fixtureList.clear();
		BezierLine.innerFixtureList.clear();
		Spike.fixtureList.clear();
		Goal.goalFixture = null;
	}
	
	// Contact Listener Delegate Methods
	//
	
	public void beginContact(Contact contact) {
		// A catapult fires when the jelly enters its spoon, turns back when its arm reaches the
		// stop circle and is made ready again when the arm is back at the rest circle.
		for (Catapult c : Catapult.list) {
			// arm is whichever fixture belongs to this catapult's body; when neither fixture does,
			// the check below skips the catapult.
			Fixture arm = contact.getFixtureA().getBody() == c.body ? contact.getFixtureA() : contact.getFixtureB();
			Fixture other = arm == contact.getFixtureA() ? contact.getFixtureB() : contact.getFixtureA();
			if (arm.getBody() != c.body) {
				continue;
			}
			if (other == c.stopSensor) {
				c.stop();
			} else if (other == c.restSensor) {
				c.rest();
			} else if (jelly != null && other.getBody() == jelly.getBody() && c.shootSensors.contains(arm)) {
				c.shoot();
			}
		}
		if (jelly != null) {
			// The jelly's first fixture stands for the whole jelly, and a contact that does not
			// involve it ends the method here.
			Fixture jellyFixture = jelly.getBody().getFixtureList();
			
			if (jellyFixture != null) {
				Fixture other;
				if (jellyFixture == contact.getFixtureA()) {
					other = contact.getFixtureB();
				}
				else {
					if (jellyFixture != contact.getFixtureB()) {
						return;
					}
					other = contact.getFixtureA();
				}

				// A spike takes precedence over the goal, and fans, lines and particles are
				// checked only when the other fixture is neither.
				if (Spike.fixtureList.indexOf(other) != -1) {
					hazardDeath = true;
				}
				else if (Goal.goalFixture == other) {
					gotGoal = true;
				}
				else {						
					for (int i=0; i<Fan.list.size(); i++) {
						if (Fan.list.elementAt(i).getSensor() == other) {
							fanForces.add(Fan.list.elementAt(i).getForce());
							// The haptic and fanStarted are triggered only on entering the first
							// fan, while the sound plays for every fan.
							if (fanForces.size() == 1) {
								JellyflopApplication.playHaptic(110);
								fanStarted = true;
							}
							Sound.getSoundNamed("fan.ogg").play();
						}
					}
					
					int tempStasisIndex = BezierLine.fixtureList.indexOf(other);
					if (tempStasisIndex != -1) {
						stasisIndex = tempStasisIndex;
						PolarCoord currentVelocity = new PolarCoord();
						currentVelocity.setWithCartesian(jelly.getBody().getLinearVelocity().x,jelly.getBody().getLinearVelocity().y);
						// The velocity angle is shifted by the line's angle minus 1.5π; the x part
						// of the rotated vector then becomes a signed speed, which is turned to
						// point along the line's own angle.
						float newAngle = (float) (currentVelocity.getRadians() - ((Math.PI*1.5)-BezierLine.fixtureList.get(stasisIndex).getBody().getAngle()));
						PolarCoord rotatedVelocity = new PolarCoord();
						rotatedVelocity.setPolarWithRadian((float) currentVelocity.getRadius(), newAngle);
						PolarCoord lineVelocity = new PolarCoord();
						lineVelocity.setPolarWithRadian((float) rotatedVelocity.getX(), BezierLine.fixtureList.get(stasisIndex).getBody().getAngle());
						stasisVelocity = new Vec2((float) lineVelocity.getX(), (float) lineVelocity.getY());
						jelly.ensureRolling();
					}
					
					jelly.checkForParticles(other, jellyFixture.getBody().getPosition().x*physicsScale, jellyFixture.getBody().getPosition().y*physicsScale,
							jellyFixture.getBody().getLinearVelocity().x,jellyFixture.getBody().getLinearVelocity().y);
				}
			}
		}
	}

	public void endContact(Contact contact) {
		Fixture jellyFixture = jelly.getBody().getFixtureList();

		if (jellyFixture != null) {
			Fixture other;
			if (jellyFixture == contact.getFixtureA()) {
				other = contact.getFixtureB();
			}
			else {
				if (jellyFixture != contact.getFixtureB()) {
					return;
				}
				other = contact.getFixtureA();
			}
			
			for (int i=0; i<Fan.list.size(); i++) {
				if (Fan.list.elementAt(i).getSensor() == other) {
					// The force is found by value through indexOf; the haptics stop only when the
					// last fan has been left.
					fanForces.remove(fanForces.indexOf(Fan.list.elementAt(i).getForce()));
					if (fanStarted && fanForces.size() == 0) {
						JellyflopApplication.stopHaptics();
						fanForces.clear();
						fanStarted = false;
					}
				}
			}
			
			// When no line is being ridden, indexOf gives -1, which equals stasisIndex, so this
			// only clears values that are already cleared.
			if (BezierLine.fixtureList.indexOf(other) == stasisIndex) {
				stasisVelocity = null;
				stasisIndex = -1;
			}
			
			// Rolling stops on every contact end, and postSolve turns it on again for each contact
			// that is still being solved.
			jelly.stopRolling();
		}
	}
	
	public void postSolve(Contact contact, ContactImpulse impact) {
		Fixture jellyFixture = jelly.getBody().getFixtureList();
		
		if (jellyFixture != null) {
			Fixture other;
			if (jellyFixture == contact.getFixtureA()) {
				other = contact.getFixtureB();
			}
			else {
				if (jellyFixture != contact.getFixtureB()) {
					return;
				}
				other = contact.getFixtureA();
			}

			jelly.ensureRolling();
			
			// flyTime is reset to 0 on every solved jelly contact whose other fixture is not found
			// in Fan.list.
			if (Fan.list.indexOf(other) < 0){
				flyTime = 0;
			}
		}
	}
	
	public void preSolve(Contact contact, Manifold manifold) {
		Fixture jellyFixture = jelly.getBody().getFixtureList();
		
		if (jellyFixture != null) {
			Fixture other;
			if (jellyFixture == contact.getFixtureA()) {
				other = contact.getFixtureB();
			}
			else {
				if (jellyFixture != contact.getFixtureB()) {
					return;
				}
				other = contact.getFixtureA();
			}
			
			for (int i=0; i<Teleporter.list.size(); i++){
				if (Teleporter.list.elementAt(i).getSensor() == other) {
					newPosition = Teleporter.list.elementAt(i).teleport(jelly, jellyFixture.getBody().getLinearVelocity());
					newVelocity = Teleporter.list.elementAt(i).getTeleportVelocity();
					stasisIndex = -1;
					shouldTeleport = true;
					// Disabling the contact lets the jelly pass into the sensor without bouncing;
					// the actual move waits for update().
					contact.setEnabled(false);
				}
			}
			
			for (int i=0; i<WaterDrop.list.size(); i++){
				if (WaterDrop.list.get(i).getFixture() == other) {
					// When several drops are touched in one step, only the last index found is
					// kept.
					waterDropIndex = i;
					contact.setEnabled(false);
				}
			}
		}
	}
}
