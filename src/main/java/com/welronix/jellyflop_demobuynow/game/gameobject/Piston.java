/*
 * Builds a piston from two JBox2D bodies joined by a prismatic joint, and keeps a set of sprites
 * (a three-part platform, a water column, a shine and a flow flash) in step with it. The
 * constructor creates the bodies, the joint and the sprites, then lays out the sprites once. shoot
 * and stop turn the joint motor on and off. Two paths redraw the sprites: updateFromPhysics passes
 * the body's new position, and updateWaterEbb runs each frame from the water-top sprite and
 * replays the last saved position. The waterResting and platformResting flags, the saved positions
 * and three cycle timers are shared by both paths.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.PhysicsWorld;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.jellyflop_demobuynow.util.RotatedRectInfo;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.node.AtlasSprite;

import java.util.Vector;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.joints.PrismaticJoint;
import org.jbox2d.dynamics.joints.PrismaticJointDef;

/**
 * Owns its physics bodies, joint and sprites; destroyPiston releases all of them.
 */
public class Piston extends GameObject {
	/**
	 * Each constructed piston is appended here in its constructor.
	 */
	public static Vector<Piston> list = new Vector<Piston>();
	
	DebugDrawGameObject pistonDebug;
	DebugDrawGameObject platformDebug;
	/**
	 * Used as the joint motor speed, and times 100000 as the maximum motor force: 15 gives a force
	 * of 1,500,000.
	 */
	private float power = 15;
	/**
	 * Platform sizes are in pixels; every physics size divides them by PhysicsWorld.physicsScale.
	 */
	private float platformWidth = 187;
	private float platformHeight = 51;
	private static final float PLATFORM_RESTING_CYCLE_TIME = 1f;
	private static final float PLATFORM_MOVEMENT = 4;
	private static final float TOP_SHINE_MOVEMENT = 4;
	private static final float WATER_SCALE_DAMPENING_FACTOR = .001f;
	private static final float WATER_REST_KINDA_UP_AMOUNT = 4;
	private static final float WATER_REST_DOWN_AMOUNT = 2;
	private static final float WATER_REST_UP_AMOUNT = 6;
	private static final float WATER_REST_SCALE_AMOUNT = .070539f;
	private static final float WATER_RESTING_CYCLE_TIME = 1f;
	private static final float WATER_ALWAYS_WAIT_TIME = .5f;
	private static final float WATER_ALWAYS_CYCLE_TIME = 1.25f;

	
	/**
	 * Timer for the shine and flow flash; it wraps to 0 once it passes WATER_ALWAYS_CYCLE_TIME.
	 */
	private float waterCycleAlways;
	
	/**
	 * Timers for the idle bob of the water and the platform; updateWaterEbb wraps each to 0 after
	 * its cycle time, and the physics path resets it when the piston comes to rest.
	 */
	private float waterCycleResting;
	private float platformCycleResting;

	private Layer backgroundLayer;
	private Body baseBody; 
	private Body pistonBody;
	private Fixture sensorMiddle;
	private PrismaticJoint joint;
	private Fixture sensorLeft;
	private Fixture sensorRight;

	private AtlasSprite platformLeft;
	private AtlasSprite platformRight;
	private AtlasSprite platformMiddle;
	private AtlasSprite waterBottom;
	private AtlasSprite waterTop;
	private AtlasSprite waterFlash;
	private AtlasSprite waterTopShine;
	/**
	 * Last position reported by physics; updateWaterEbb replays it, and a change in Y is how the
	 * physics path detects movement.
	 */
	private float savedWaterX;
	private float savedWaterY;
	private float savedPlatformX;
	private float savedPlatformY;

	/**
	 * True while the piston is not moving: the sprites then play the looping bob instead of
	 * following the body directly.
	 */
	private boolean waterResting;
	private boolean platformResting;
	

	/**
	 * Blocker rectangle this piston adds to the caller's list; destroyPiston removes the same
	 * object.
	 */
	private RotatedRectInfo myRectInfo;

	

	public Piston(final float xPos, float yPos, float height, Layer layer, Vector<RotatedRectInfo> lineBlockers, Layer backgroundLayer) {
		super(layer);
		
		this.backgroundLayer = backgroundLayer;
		waterCycleAlways = 0;
		waterCycleResting = 0;
		platformCycleResting = 0;
		
        BodyDef baseBodyDef = new BodyDef();
		// Physics Y is the given Y minus half the platform height, so the box's centre sits half a
		// platform above yPos when Y grows downward.
		baseBodyDef.position.set(xPos/PhysicsWorld.physicsScale, (yPos-platformHeight/2)/PhysicsWorld.physicsScale);
        baseBody = ((Game)layer.getParentNode()).physics.world.createBody(baseBodyDef);
        PolygonShape baseBox = new PolygonShape();
        baseBox.setAsBox(platformWidth/2/PhysicsWorld.physicsScale, platformHeight/2/PhysicsWorld.physicsScale);
        FixtureDef baseBoxFixture = new FixtureDef();
        baseBoxFixture.shape = baseBox;
        baseBoxFixture.density = 1;
        // The base box is a sensor, so it only anchors the joint and pushes nothing; its BodyDef
        // keeps the JBox2D default body type.
        baseBoxFixture.isSensor = true;
        baseBody.createFixture(baseBoxFixture);

        BodyDef pistonBodyDef = new BodyDef();
		pistonBodyDef.position.set(xPos/PhysicsWorld.physicsScale, (yPos-platformHeight/2)/PhysicsWorld.physicsScale);
        pistonBody = ((Game)layer.getParentNode()).physics.world.createBody(pistonBodyDef);
        PolygonShape pistonBox = new PolygonShape();
        pistonBox.setAsBox(platformWidth/2/PhysicsWorld.physicsScale, platformHeight/2/PhysicsWorld.physicsScale);
        FixtureDef pistonBoxFixture = new FixtureDef();
        pistonBoxFixture.shape = pistonBox;
        pistonBoxFixture.density = 1;
        // The solid box on the moving body; hasSensorFixture also matches it as the middle
        // fixture.
        pistonBoxFixture.isSensor = false;
        pistonBoxFixture.restitution = PhysicsWorld.defaultRestitution;
        pistonBoxFixture.filter = PhysicsWorld.maybeCollisionGroup;
        sensorMiddle = pistonBody.createFixture(pistonBoxFixture);
        // The body must be dynamic so the joint motor and limits can move it.
        pistonBody.setType(BodyType.DYNAMIC);
        pistonBody.setUserData(this);

        PrismaticJointDef pistonJoint = new PrismaticJointDef();
        // The joint anchor is the base position and the slide axis is (0,-1), so the piston moves
        // only along Y.
        pistonJoint.initialize(baseBody, pistonBody,baseBody.getPosition(), new Vec2(0f,-1f));
        pistonJoint.collideConnected = false;
        pistonJoint.maxMotorForce = power*100000;
        pistonJoint.motorSpeed = power;
        pistonJoint.enableMotor = false;
        pistonJoint.enableLimit = true;
        // Translation is limited to 0 through height, scaled to physics units; the motor starts
        // off, so the piston rests at its limit until shoot is called.
        pistonJoint.lowerTranslation = 0/PhysicsWorld.physicsScale;
        pistonJoint.upperTranslation = height/PhysicsWorld.physicsScale;

        joint = (PrismaticJoint) ((Game)layer.getParentNode()).physics.world.createJoint(pistonJoint);
        
        
        // Circles of half the platform height are centred on the two ends of the box, giving the
        // platform rounded ends.
        CircleShape circle = new CircleShape();
        circle.m_radius = platformHeight/2/PhysicsWorld.physicsScale;
        circle.m_p.set(-platformWidth/2/PhysicsWorld.physicsScale, 0);
        FixtureDef circleFixture = new FixtureDef();
        circleFixture.shape = circle;
        circleFixture.restitution = PhysicsWorld.defaultRestitution;
        circleFixture.density = 1f;
        circleFixture.friction = PhysicsWorld.friction;
        circleFixture.filter = PhysicsWorld.maybeCollisionGroup;
		sensorLeft = pistonBody.createFixture(circleFixture);

        // The same circle object is moved to the right end; JBox2D copies a shape when it creates
        // a fixture, so the left fixture keeps its own centre.
        circle.m_p.set(platformWidth/2/PhysicsWorld.physicsScale, 0);
        circleFixture.shape = circle;
		sensorRight = pistonBody.createFixture(circleFixture);
		
		// Registered before the sprites are built.
		list.add(this);
		
		platformLeft = new AtlasSprite("physics_piston_left.png",backgroundLayer.getSpriteGroup());
		platformRight = new AtlasSprite("physics_piston_right.png",backgroundLayer.getSpriteGroup());
		platformMiddle = new AtlasSprite("physics_piston_mid_tile.png",backgroundLayer.getSpriteGroup());

		waterBottom = new AtlasSprite("physics_piston_water_bottom_tile.png",backgroundLayer.getSpriteGroup());
		// An anonymous subclass asks for updates so the water, shine and platform animations
		// advance every frame, even when physics reports nothing.
		waterTop = new AtlasSprite("physics_piston_water_top.png",backgroundLayer.getSpriteGroup())
		{
			public boolean needsUpdates() {
				return true;
			}
			
			public void update(float dt) {
				super.update(dt);
				
				updateWaterEbb(dt);
			}
		};

		waterFlash = new AtlasSprite("physics_piston_water_flow.png",backgroundLayer.getSpriteGroup());
		waterTopShine = new AtlasSprite("physics_piston_water_top_shine.png",backgroundLayer.getSpriteGroup());

		platformLeft.setAnchorPoint(.5f, .5f);
		platformRight.setAnchorPoint(.5f, .5f);
		platformMiddle.setAnchorPoint(.5f, .5f);
		waterTop.setAnchorPoint(.5f, .5f);
		// The bottom tile hangs from its top edge and sits at the layer's bottom edge;
		// updateWaterPosition then stretches its height up to the platform.
		waterBottom.setAnchorPoint(.5f, 1f);
		waterTopShine.setAnchorPoint(.5f, .5f);
		waterFlash.setAnchorPoint(.5f, .5f);
		
		// The middle tile is 28 pixels narrower than the physics box (159 for 187), which leaves
		// room for the end caps.
		platformMiddle.setWidth(platformWidth-28);
		waterBottom.setPosition(xPos-1, layer.getHeightf());
		savedWaterX = xPos;
		savedWaterY = yPos;
		savedPlatformX = xPos;
		savedPlatformY = yPos;

		// A zero step lays out every sprite at the start position before the first frame; with
		// platformResting still false, the platform sits at yPos+9.
		updateWaterEbb(0);
		
		// The resting flags are set by a queued game action, so the idle bob starts once that
		// action runs and not during construction.
		getGame().addAction(new CallFunctionAction(new Runnable() {
			public void run() {
				waterResting = true;
				platformResting = true;
			}
		}));

		if (lineBlockers != null) {
			// Uses the middle tile's position from the layout just done; the width is two end-cap
			// widths plus the 159-pixel middle.
			myRectInfo = new RotatedRectInfo(platformMiddle.getXf(), platformMiddle.getYf(), 0, platformLeft.getWidth()*2+platformWidth-28, platformLeft.getHeight());
			lineBlockers.addElement(myRectInfo);
		}
		// The platform sprites start in the foreground layer's group.
		goDark();
	}
	
	/**
	 * Compares by identity against the three fixtures of the moving body: the middle box and both
	 * end circles.
	 */
	public Boolean hasSensorFixture(Fixture testFixture) {
		return sensorLeft == testFixture || sensorMiddle == testFixture || sensorRight == testFixture;
	}

	/**
	 * Turning the motor on drives the joint at speed 15 toward its upper limit; stop lets it move
	 * freely again within its limits.
	 */
	public void shoot() {
        joint.enableMotor(true);
	}
	
	public void stop() {
        joint.enableMotor(false);
	}
	
	/**
	 * Each timer wraps to 0, not to the remainder, once it passes its cycle time. Both redraws use
	 * fromPhysics false, so they never change the resting flags or the saved positions.
	 */
	private void updateWaterEbb(float dt) {
		waterCycleAlways += dt;
		// The check is strictly greater, so a timer may briefly read a little above its cycle time
		// before it resets.
		if (waterCycleAlways > WATER_ALWAYS_CYCLE_TIME) {
			waterCycleAlways = 0;
		}
		waterCycleResting += dt;
		if (waterCycleResting > WATER_RESTING_CYCLE_TIME) {
			waterCycleResting = 0;
		}
		platformCycleResting += dt;
		if (platformCycleResting > PLATFORM_RESTING_CYCLE_TIME) {
			platformCycleResting = 0;
		}
		
		updateWaterPosition(savedWaterX, savedWaterY, false);
		updatePlatformPosition(savedPlatformX, savedPlatformY, false);
	}

	/**
	 * Physics reports the body's screen position; the angle is ignored because the joint only
	 * allows sliding.
	 */
	@Override
	public void updateFromPhysics(float newX, float newY, float newAngle) {
		updateWaterPosition(newX, newY, true);
		updatePlatformPosition(newX, newY, true);
	}

	/**
	 * Y grows downward here: a smaller newY means the piston moved up.
	 */
	private void updateWaterPosition(float newX, float newY, boolean fromPhysics) {
		boolean waterGoingUp = false;
		float difference=0;
		if (fromPhysics) {
			// Movement is detected by comparing against the saved Y, so X-only changes do not
			// count.
			if (savedWaterY != newY) { // moved this frame
				if (getGame().isPhysicsRunning()) { // went from no movement to physics
					if (waterResting) {
						// When the piston leaves rest, the scales that the bob left behind are set
						// back to 1 before damping takes over.
						waterTop.setScale(1, 1);
						waterBottom.setScale(1, 1);
					}
					waterResting = false;
				}
				// difference is always positive; the direction is carried by waterGoingUp.
				if (savedWaterY > newY) { // going up?
					waterGoingUp = true;
					difference = savedWaterY-newY;
				}
				else {
					waterGoingUp = false;
					difference = newY-savedWaterY;
				}
				savedWaterX = newX;
				savedWaterY = newY;
			}
			else if (!waterResting) { // didn't move this frame, but fell asleep this frame
				waterResting = true;
				waterCycleResting = 0;
			}
		}
		
		
		// The water surface sits one platform height below the body's Y, and the bottom tile fills
		// the space from there to the layer's bottom edge.
		float waterBaseY = newY + platformHeight;
		waterBottom.setHeight(layer.getHeightf() - waterBaseY);
		// With a 1 s cycle, each quarter is 0.25 s. The top moves base, base-6, base-4, base+2,
		// base at the quarter marks, and X scale goes 1, 1-S, 1, 1+S, 1. For example, at 0.125 s
		// it is base-3 with a scale of about 0.9647.
		if (waterResting) {
			float currentTime = waterCycleResting;
			float quarterTime = (WATER_RESTING_CYCLE_TIME/4);
			float halfTime = 2 * quarterTime;
			float threeQuarterTime = 3 * quarterTime;
			if (currentTime <= quarterTime) { // 1st quarter - water moves up, shrinks horiz
				waterTop.setPosition(newX, waterBaseY-WATER_REST_UP_AMOUNT*currentTime/quarterTime);
				waterTop.setScale(1-WATER_REST_SCALE_AMOUNT*currentTime/quarterTime, 1);
				waterBottom.setScale(1-WATER_REST_SCALE_AMOUNT*currentTime/quarterTime, waterBottom.getScaleY());
			}
			else if (currentTime <= halfTime) { // 2nd quarter - water moves down, expands horiz
				currentTime -= quarterTime;
				waterTop.setPosition(newX, waterBaseY-WATER_REST_UP_AMOUNT + WATER_REST_DOWN_AMOUNT*currentTime/quarterTime);
				waterTop.setScale(1 - WATER_REST_SCALE_AMOUNT + WATER_REST_SCALE_AMOUNT*currentTime/quarterTime, 1);
				waterBottom.setScale(1 - WATER_REST_SCALE_AMOUNT + WATER_REST_SCALE_AMOUNT*currentTime/quarterTime, waterBottom.getScaleY());
			}
			else if (currentTime <= threeQuarterTime) { // 3rd quarter - water moves down, expands horiz
				currentTime -= halfTime;
				// This quarter rises from base-4 to base+2, a travel of 2+4, which matches the end
				// of the previous quarter.
				waterTop.setPosition(newX, waterBaseY-WATER_REST_KINDA_UP_AMOUNT +(WATER_REST_DOWN_AMOUNT+WATER_REST_KINDA_UP_AMOUNT)*currentTime/quarterTime);
				waterTop.setScale(1+WATER_REST_SCALE_AMOUNT*currentTime/quarterTime, 1);
				waterBottom.setScale(1+WATER_REST_SCALE_AMOUNT*currentTime/quarterTime, waterBottom.getScaleY());
			}
			else { // 4th quarter - water moves up, shrinks horiz
				currentTime -= threeQuarterTime;
				waterTop.setPosition(newX, WATER_REST_DOWN_AMOUNT + waterBaseY - WATER_REST_DOWN_AMOUNT*currentTime/quarterTime);
				waterTop.setScale(1+WATER_REST_SCALE_AMOUNT - WATER_REST_SCALE_AMOUNT*currentTime/quarterTime, 1);
				waterBottom.setScale(1+WATER_REST_SCALE_AMOUNT - WATER_REST_SCALE_AMOUNT*currentTime/quarterTime, waterBottom.getScaleY());
			}
		}
		else {
			// While moving, each frame nudges X scale by 0.001 per pixel moved: 20 pixels up
			// narrows it by 0.02, and 20 pixels down widens it by 0.02. These changes add up
			// across frames until the piston rests.
			waterTop.setPosition(newX, waterBaseY);
			if (waterGoingUp) {
				waterTop.setScale(waterTop.getScaleX() - WATER_SCALE_DAMPENING_FACTOR*difference, 1);
				waterBottom.setScale(waterBottom.getScaleX() - WATER_SCALE_DAMPENING_FACTOR*difference, waterBottom.getScaleY());
			}
			else {
				waterTop.setScale(waterTop.getScaleX() + WATER_SCALE_DAMPENING_FACTOR*difference, 1);
				waterBottom.setScale(waterBottom.getScaleX() + WATER_SCALE_DAMPENING_FACTOR*difference, waterBottom.getScaleY());
			}
		}
		// The shine and flash are only animated while the flash sprite is attached to a parent.
		if (waterFlash.getParentNode() != null) {
			// For the first 0.5 s of each 1.25 s cycle, both sprites are hidden. The remaining
			// 0.75 s is split into quarters of 0.1875 s: the shine fades in while rising 4 pixels,
			// returns, dips 4 pixels, and fades out with the flash.
			if (waterCycleAlways >= WATER_ALWAYS_WAIT_TIME) {
				float currentTime = waterCycleAlways - WATER_ALWAYS_WAIT_TIME;
				float quarterTime = ((WATER_ALWAYS_CYCLE_TIME-WATER_ALWAYS_WAIT_TIME)/4);
				float halfTime = 2 * quarterTime;
				float threeQuarterTime = 3 * quarterTime;
				// The flash climbs from 10 pixels below the layer's bottom edge. It is divided by
				// the whole cycle, so it reaches at most 60% of the column: with a 500-pixel
				// column and currentTime 0.375, it sits 150 pixels up.
				waterFlash.setPosition(newX, layer.getHeightf()+10 - waterBottom.getHeight()*currentTime/WATER_ALWAYS_CYCLE_TIME);
				if (currentTime <=quarterTime) {
					waterTopShine.setPosition(newX, waterBaseY - 3 -TOP_SHINE_MOVEMENT*currentTime/quarterTime);
					waterTopShine.setOpacity(currentTime/quarterTime);
					waterFlash.setOpacity(1);
				}
				else if (currentTime <= halfTime) {
					currentTime -= quarterTime;
					waterTopShine.setPosition(newX, waterBaseY - 3 -TOP_SHINE_MOVEMENT+TOP_SHINE_MOVEMENT*currentTime/quarterTime);
					waterTopShine.setOpacity(1);
					waterFlash.setOpacity(1);
				}
				else if (currentTime <= threeQuarterTime) {
					currentTime -= halfTime;
					waterTopShine.setPosition(newX, waterBaseY - 3 +TOP_SHINE_MOVEMENT*currentTime/quarterTime);
					waterTopShine.setOpacity(1);
					waterFlash.setOpacity(1);
				}
				else {
					currentTime -= threeQuarterTime;
					waterTopShine.setPosition(newX, waterBaseY - 3 +TOP_SHINE_MOVEMENT - TOP_SHINE_MOVEMENT*currentTime/quarterTime);
					waterTopShine.setOpacity(1-currentTime/quarterTime);
					waterFlash.setOpacity(1-currentTime/quarterTime);
				}
			}
			else {
				waterTopShine.setOpacity(0);
				waterFlash.setOpacity(0);
			}
		}

	}

	/**
	 * Follows the same rest detection as the water, but with its own flag and timer. It draws the
	 * platform 9 pixels below the body Y.
	 */
	private void updatePlatformPosition(float newX, float newY, boolean fromPhysics) {
		if (fromPhysics) {
			if (savedPlatformY != newY) { // moved this frame
				if (getGame().isPhysicsRunning()) { // went from no movement to physics
					platformResting = false;
				}
				savedPlatformX = newX;
				savedPlatformY = newY;
			}
			else if (!platformResting) { // didn't move this frame, but fell asleep this frame
				platformResting = true;
				platformCycleResting = 0;
			}
		}
		
		
		// Over a 1 s cycle, the resting bob goes +9, +5, +9, +13, +9 at the quarter marks.
		float myY = newY+9;
		if (platformResting) {
			float currentTime = platformCycleResting;
			float quarterTime = (PLATFORM_RESTING_CYCLE_TIME/4);
			float halfTime = 2 * quarterTime;
			float threeQuarterTime = 3 * quarterTime;
			if (currentTime <= quarterTime) { 
				myY = newY+9 - PLATFORM_MOVEMENT*currentTime/quarterTime;
			}
			else if (currentTime <= halfTime) { 
				currentTime -= quarterTime;
				myY = newY + 9-PLATFORM_MOVEMENT + PLATFORM_MOVEMENT*currentTime/quarterTime;
			}
			else if (currentTime <= threeQuarterTime) { 
				currentTime -= halfTime;
				myY = newY + 9+PLATFORM_MOVEMENT*currentTime/quarterTime;
			}
			else { 
				currentTime -= threeQuarterTime;
				myY = newY + 9+PLATFORM_MOVEMENT - PLATFORM_MOVEMENT*currentTime/quarterTime;
			}
		}
		platformMiddle.setPosition(newX, myY);
		// The end caps are placed flush against each side of the middle tile, using their current
		// widths.
		platformLeft.setPosition(newX-platformMiddle.getWidth()/2-platformLeft.getWidth()/2, myY);
		platformRight.setPosition(platformMiddle.getWidth()/2+newX+platformRight.getWidth()/2, myY);
	}
	
	/**
	 * Destroys the joint before the bodies it connects, then detaches all seven sprites.
	 */
	public void destroyPiston(Vector<RotatedRectInfo> lineBlockers) {
		getGame().physics.world.destroyJoint(joint);
		getGame().physics.world.destroyBody(pistonBody);
		getGame().physics.world.destroyBody(baseBody);
		
		platformLeft.removeFromParent();
		platformRight.removeFromParent();
		platformMiddle.removeFromParent();
		waterTop.removeFromParent();
		waterBottom.removeFromParent();
		waterTopShine.removeFromParent();
		waterFlash.removeFromParent();
		
		if (lineBlockers != null)
			lineBlockers.remove(myRectInfo);
	}

	/**
	 * Reparents the three platform sprites into this object's own layer. The water sprites stay in
	 * the background group.
	 */
	public void goDark() {
		platformLeft.removeFromParent();
		platformRight.removeFromParent();
		platformMiddle.removeFromParent();
		layer.getSpriteGroup().addChild(platformLeft);
		layer.getSpriteGroup().addChild(platformRight);
		layer.getSpriteGroup().addChild(platformMiddle);
	}
	
	/**
	 * Moves the platform back to the background group and sends each sprite to the back in turn.
	 * The last one sent ends up furthest back, giving an order from back to front of left, right,
	 * middle.
	 */
	public void goFullBrightness() {
		platformLeft.removeFromParent();
		platformRight.removeFromParent();
		platformMiddle.removeFromParent();
		backgroundLayer.getSpriteGroup().addChild(platformLeft);
		backgroundLayer.getSpriteGroup().addChild(platformRight);
		backgroundLayer.getSpriteGroup().addChild(platformMiddle);
		backgroundLayer.getSpriteGroup().sendChildToBack(platformMiddle);
		backgroundLayer.getSpriteGroup().sendChildToBack(platformRight);
		backgroundLayer.getSpriteGroup().sendChildToBack(platformLeft);
	}
}
