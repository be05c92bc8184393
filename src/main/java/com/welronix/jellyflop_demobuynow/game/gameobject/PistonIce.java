/*
 * Builds a piston out of two JBox2D bodies: a static base carrying a sensor box below it, and a
 * dynamic piston joined to it by a prismatic joint whose motor shoot and stop switch on and off.
 * Platform and water sprites follow the piston through updateFromPhysics, which also decides
 * whether the piston is resting. While resting, updateWaterEbb runs three looping timers that bob
 * the platform and water. It is driven by the water-top sprite's per-frame update. Each instance
 * adds itself to a static list and can register a blocker rectangle in a shared vector, which
 * destroyPiston removes along with the bodies and sprites.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.PhysicsWorld;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.jellyflop_demobuynow.util.RotatedRectInfo;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.node.AtlasSprite;

import java.util.Vector;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.joints.PrismaticJoint;
import org.jbox2d.dynamics.joints.PrismaticJointDef;

public class PistonIce extends GameObject {

    /**
     * Pixel amplitude of the resting platform bob: over one cycle the platform moves 4 pixels one
     * way, returns, moves 4 the other way and returns.
     */
    private static final float PLATFORM_MOVEMENT = 4.0f;
    /**
     * Serves as the joint motor speed and, times 10000, as the motor force cap, so the value 10
     * gives a cap of 100000.
     */
    private float power = 10f;
    /**
     * Both the base and piston boxes use this width; the middle sprite tile is set 28 pixels
     * narrower.
     */
    private float platformWidth = 187f;
    private float platformHeight = 51f;
    private Body baseBody;
    private Body pistonBody;
    /**
     * destroyPiston destroys this body only when it is non-null.
     */
    private Body platformBody;
    private PrismaticJoint joint;
    private AtlasSprite platformLeft;
    private AtlasSprite platformRight;
    private AtlasSprite platformMiddle;
    private AtlasSprite waterBottom;
    private AtlasSprite waterTop;
    private AtlasSprite waterFlash;
    private AtlasSprite waterTopShine;
    /**
     * Last position seen from physics; a different y on the next update means the piston moved,
     * and updateWaterEbb redraws the water at this spot.
     */
    private float savedWaterX;
    private float savedWaterY;
    /**
     * Same role as the saved water position but tracked separately for the platform sprites.
     */
    private float savedPlatformX;
    private float savedPlatformY;
    private Fixture sensor;

    /**
     * Drives the shine and flow effect; wraps after 1.25 s, and nothing is shown during the first
     * 0.5 s of each cycle.
     */
    private float waterCycleAlways;
    private static final float WATER_ALWAYS_CYCLE_TIME = 1.25f;
    private static final float WATER_ALWAYS_WAIT_TIME = 0.5f;

    /**
     * Reset to 0 each time the water starts resting, so the bob always begins with its first
     * quarter.
     */
    private float waterCycleResting;
    private static final float WATER_RESTING_CYCLE_TIME = 1.0f;

    private float platformCycleResting;
    private static final float PLATFORM_RESTING_CYCLE_TIME = 1.0f;

    /**
     * Both flags become false only when y changes while physics is running, and true again on the
     * first update with an unchanged y.
     */
    private boolean platformResting;
    private boolean waterResting;
    private static final float WATER_REST_UP_AMOUNT = 6.0f;
    private static final float WATER_REST_KINDA_UP_AMOUNT = 4.0f;
    private static final float WATER_REST_DOWN_AMOUNT = 2.0f;
    /**
     * Fraction by which the water sprites narrow and widen at the extremes of the resting bob.
     */
    private static final float WATER_REST_SCALE_AMOUNT = 0.070539f;
    /**
     * Change in x-scale per pixel of movement while not resting: a 20 pixel rise in one update
     * narrows the water by 0.02.
     */
    private static final float WATER_SCALE_DAMPENING_FACTOR = 0.001f;

    /**
     * Every constructed piston adds itself here.
     */
    public static Vector<PistonIce> list = new Vector<PistonIce>();
    private Layer backgroundLayer;
    /**
     * Kept so destroyPiston can remove the same instance it registered.
     */
    private RotatedRectInfo myRectInfo;

    /**
     * xPos and yPos give the piston position in pixels; height sets the sensor's pixel height and
     * scales the joint's upper travel limit.
     */
    public PistonIce(float xPos, float yPos, float height, Layer layer,
            Vector<RotatedRectInfo> lineBlockers, Layer backgroundLayer) {
        super(layer);
        this.backgroundLayer = backgroundLayer;

        waterCycleAlways = 0f;
        waterCycleResting = 0f;
        platformCycleResting = 0f;

        BodyDef baseBodyDef = new BodyDef();
        // The base sits platformHeight lower in y than the piston: with yPos 500 its centre is at
        // 449 pixels before scaling.
        baseBodyDef.position.set(xPos / PhysicsWorld.physicsScale, (yPos - platformHeight)
                / PhysicsWorld.physicsScale);
        baseBody = ((Game) layer.getParentNode()).physics.world.createBody(baseBodyDef);

        PolygonShape baseBox = new PolygonShape();
        baseBox.setAsBox(platformWidth / 2f / PhysicsWorld.physicsScale, platformHeight / 2f
                / PhysicsWorld.physicsScale);
        FixtureDef baseBoxFixture = new FixtureDef();
        baseBoxFixture.shape = baseBox;
        baseBoxFixture.density = 1f;
        baseBoxFixture.isSensor = false;
        baseBoxFixture.filter = PhysicsWorld.noJellyCollisionGroup;
        baseBody.createFixture(baseBoxFixture);

        PolygonShape sensorBox = new PolygonShape();
        // Offset (-platformHeight - height) / 2 puts the sensor's edge on the base box's edge:
        // with height 200 the centre is at -125.5 and the half-height 100, so it spans -225.5 to
        // -25.5, and the base's edge is -25.5.
        sensorBox.setAsBox(platformWidth / 2f / PhysicsWorld.physicsScale, height / 2f
                / PhysicsWorld.physicsScale,
                new Vec2(0f, (-platformHeight - height) / 2f / PhysicsWorld.physicsScale), 0f);
        FixtureDef sensorBoxFixture = new FixtureDef();
        sensorBoxFixture.shape = sensorBox;
        sensorBoxFixture.density = 1f;
        sensorBoxFixture.restitution = PhysicsWorld.defaultRestitution;
        // A sensor fixture reports contacts but gives no collision response.
        sensorBoxFixture.isSensor = true;
        sensorBoxFixture.filter = PhysicsWorld.maybeCollisionGroup;
        sensor = baseBody.createFixture(sensorBoxFixture);

        BodyDef pistonBodyDef = new BodyDef();
        pistonBodyDef.position.set(xPos / PhysicsWorld.physicsScale, yPos
                / PhysicsWorld.physicsScale);
        pistonBody = ((Game) layer.getParentNode()).physics.world.createBody(pistonBodyDef);

        PolygonShape pistonBox = new PolygonShape();
        pistonBox.setAsBox(platformWidth / 2f / PhysicsWorld.physicsScale, platformHeight / 2f
                / PhysicsWorld.physicsScale);
        FixtureDef pistonBoxFixture = new FixtureDef();
        pistonBoxFixture.shape = pistonBox;
        pistonBoxFixture.density = 1f;
        pistonBoxFixture.isSensor = false;
        pistonBoxFixture.restitution = 0f;
        pistonBoxFixture.filter = PhysicsWorld.noJellyCollisionGroup;
        pistonBody.createFixture(pistonBoxFixture);
        // Only the piston is dynamic; the base keeps the default static type, so the joint motor
        // moves the piston alone.
        pistonBody.setType(BodyType.DYNAMIC);

        pistonBody.setUserData(this);

        PrismaticJointDef pistonJoint = new PrismaticJointDef();
        // Anchored at the base position with axis (0, -1), so translation is measured along
        // negative y and held between 0 and the upper limit.
        pistonJoint
                .initialize(baseBody, pistonBody, baseBody.getPosition(), new Vec2(0.0f, -1.0f));
        pistonJoint.collideConnected = false;
        pistonJoint.maxMotorForce = power * 10000f;
        pistonJoint.motorSpeed = power;
        // The motor stays off until shoot is called.
        pistonJoint.enableMotor = false;
        pistonJoint.enableLimit = true;
        pistonJoint.lowerTranslation = 0f;
        // With height 200 the upper limit is 200000 pixels' worth of travel, scaled to physics
        // units.
        pistonJoint.upperTranslation = (1000f * height) / PhysicsWorld.physicsScale;
        joint = ((PrismaticJoint) ((Game) layer.getParentNode()).physics.world
                .createJoint(pistonJoint));

        list.add(this);

        platformLeft = new AtlasSprite("physics_piston_left.png", backgroundLayer.getSpriteGroup());
        platformRight = new AtlasSprite("physics_piston_right.png",
                backgroundLayer.getSpriteGroup());
        platformMiddle = new AtlasSprite("physics_piston_mid_tile.png",
                backgroundLayer.getSpriteGroup());

        waterBottom = new AtlasSprite("physics_piston_water_bottom_tile.png",
                backgroundLayer.getSpriteGroup());
        // Forcing needsUpdates to true makes this sprite receive per-frame update calls, which is
        // how the resting and shine timers advance.
        waterTop = new AtlasSprite("physics_piston_water_top.png", backgroundLayer.getSpriteGroup()) {
            @Override
            public boolean needsUpdates() {
                return true;
            }

            @Override
            public void update(float dt) {
                super.update(dt);
                updateWaterEbb(dt);
            }
        };
        waterFlash = new AtlasSprite("physics_piston_water_flow.png",
                backgroundLayer.getSpriteGroup());
        waterTopShine = new AtlasSprite("physics_piston_water_top_shine.png",
                backgroundLayer.getSpriteGroup());

        platformLeft.setAnchorPoint(0.5f, 0.5f);
        platformRight.setAnchorPoint(0.5f, 0.5f);
        platformMiddle.setAnchorPoint(0.5f, 0.5f);
        waterTop.setAnchorPoint(0.5f, 0.5f);
        // Anchored at its bottom edge and placed at the layer height, the tile column spans from
        // there up to newY once updateWaterPosition sets its height.
        waterBottom.setAnchorPoint(0.5f, 1.0f);
        waterTopShine.setAnchorPoint(0.5f, 0.5f);
        waterFlash.setAnchorPoint(0.5f, 0.5f);

        platformMiddle.setWidth(platformWidth - 28f);

        waterBottom.setPosition(xPos - 1f, layer.getHeightf());

        savedWaterX = xPos;
        savedWaterY = yPos;
        savedPlatformX = xPos;
        savedPlatformY = yPos;

        // A zero-step call places every sprite at the saved coordinates before physics reports
        // anything. The blocker rectangle below reads the middle tile's position, so it must come
        // after this call.
        updateWaterEbb(0f);

        // The resting flags are set by a queued game action rather than right away; until it runs
        // both stay false and the sprites track position without bobbing.
        getGame().addAction(new CallFunctionAction(new Runnable() {

            @Override
            public void run() {
                waterResting = true;
                platformResting = true;
            }
        }));

        if (lineBlockers != null) {
            // Centred on the middle tile; width is two left-cap widths plus the middle tile width,
            // height is the left cap's height.
            myRectInfo = new RotatedRectInfo(platformMiddle.getXf(), platformMiddle.getYf(),
                    0f, platformLeft.getWidth() * 2f + platformWidth - 28f,
                    platformLeft.getHeight());
            lineBlockers.addElement(myRectInfo);
        }

        // The platform sprites start in this object's own layer rather than the background layer
        // they were created with.
        goDark();
    }

    public Fixture getSensor() {
        return sensor;
    }

    public void shoot() {
        // With the motor on, the joint pushes the piston at the motor speed, within the force cap,
        // until the translation limit; stop leaves it to the rest of the physics.
        joint.enableMotor(true);
    }

    public void stop() {
        joint.enableMotor(false);
    }

    /**
     * Each timer resets to 0 once it passes its cycle length, dropping any excess: 1.3 s on the
     * 1.25 s timer becomes 0, not 0.05. The redraw passes fromPhysics false so saved positions and
     * resting flags stay as they are.
     */
    private void updateWaterEbb(float dt) {
        waterCycleAlways += dt;
        if (waterCycleAlways > WATER_ALWAYS_CYCLE_TIME) {
            waterCycleAlways = 0f;
        }
        waterCycleResting += dt;
        if (waterCycleResting > WATER_RESTING_CYCLE_TIME) {
            waterCycleResting = 0f;
        }
        platformCycleResting += dt;
        if (platformCycleResting > PLATFORM_RESTING_CYCLE_TIME) {
            platformCycleResting = 0f;
        }
        updateWaterPosition(savedWaterX, savedWaterY, false);
        updatePlatformPosition(savedPlatformX, savedPlatformY, false);
    }

    @Override
    public void updateFromPhysics(float newX, float newY, float newAngle) {
        updateWaterPosition(newX, newY, true);
        updatePlatformPosition(newX, newY);
    }

    private void updatePlatformPosition(float newX, float newY) {
        updatePlatformPosition(newX, newY, true);
    }

    /**
     * With fromPhysics false only the drawing below runs, using whatever resting state is current.
     */
    private void updateWaterPosition(float newX, float newY, boolean fromPhysics) {
        boolean waterGoingUp = false;
        float difference = 0f;
        if (fromPhysics) {
            if (savedWaterY != newY) {
                if (getGame().isPhysicsRunning()) {
                    // Leaving rest restores both scales to 1 first, so the moving-state scaling
                    // starts from the undistorted width.
                    if (waterResting) {
                        waterTop.setScale(1.0f, 1.0f);
                        waterBottom.setScale(1.0f, 1.0f);
                    }
                    waterResting = false;
                }
                // A smaller y counts as going up: saved 400 and new 380 give waterGoingUp true and
                // difference 20.
                if (savedWaterY > newY) {
                    waterGoingUp = true;
                    difference = savedWaterY - newY;
                } else {
                    waterGoingUp = false;
                    difference = newY - savedWaterY;
                }
                savedWaterX = newX;
                savedWaterY = newY;
            } else {
                // The y is unchanged, so the water rests again and its bob restarts at time 0.
                if (!waterResting) {
                    waterResting = true;
                    waterCycleResting = 0f;
                }
            }
        }

        // Stretches the bottom column from newY down to the layer height.
        waterBottom.setHeight(layer.getHeightf() - newY);

        // The 1 s resting cycle splits into four 0.25 s quarters. The top moves from newY to 6
        // pixels before it, back 2, then 6 the other way, ending 2 past newY, then returns to
        // newY. Width goes to 1 - scale amount, back to 1, to 1 + scale amount and back. At 0.125
        // s the fraction is 0.5, so the top is 3 pixels before newY at x-scale about 0.965.
        if (waterResting) {
            float currentTime = waterCycleResting;
            float quarterTime = WATER_RESTING_CYCLE_TIME / 4f;
            float halfTime = quarterTime * 2f;
            float threeQuarterTime = quarterTime * 3f;

            if (currentTime <= quarterTime) { // 1st quarter of animation
                waterTop.setPosition(newX, newY - (WATER_REST_UP_AMOUNT * (currentTime / quarterTime)));
                waterTop.setScale(1.0f - (WATER_REST_SCALE_AMOUNT * (currentTime / quarterTime)),
                        1.0f);
                waterBottom.setScale(
                        1.0f - (WATER_REST_SCALE_AMOUNT * (currentTime / quarterTime)),
                        waterBottom.getScaleY());
            } else if (currentTime <= halfTime) { // 2nd quarter of animation
                currentTime -= quarterTime;
                waterTop.setPosition(newX, newY - WATER_REST_UP_AMOUNT
                        + (WATER_REST_DOWN_AMOUNT * (currentTime / quarterTime)));
                waterTop.setScale(1.0f - WATER_REST_SCALE_AMOUNT
                        + (WATER_REST_SCALE_AMOUNT * (currentTime / quarterTime)), 1.0f);
                waterBottom.setScale(
                        1.0f - WATER_REST_SCALE_AMOUNT
                                + (WATER_REST_SCALE_AMOUNT * (currentTime / quarterTime)),
                        waterBottom.getScaleY());
            } else if (currentTime <= threeQuarterTime) { // 3rd quarter of
                // animation
                currentTime -= halfTime;
                waterTop.setPosition(newX, newY
                        - (WATER_REST_UP_AMOUNT - WATER_REST_DOWN_AMOUNT)
                        + (WATER_REST_UP_AMOUNT * (currentTime / quarterTime)));
                waterTop.setScale(1.0f + (WATER_REST_SCALE_AMOUNT * (currentTime / quarterTime)),
                        1.0f);
                waterBottom.setScale(
                        1.0f + (WATER_REST_SCALE_AMOUNT * (currentTime / quarterTime)),
                        waterBottom.getScaleY());
            } else { // 4th quarter of animation
                currentTime -= threeQuarterTime;
                waterTop.setPosition(
                        newX,
                        newY
                                + WATER_REST_DOWN_AMOUNT
                                - (WATER_REST_UP_AMOUNT - WATER_REST_KINDA_UP_AMOUNT)
                                * (currentTime / quarterTime));
                waterTop.setScale(1.0f + WATER_REST_SCALE_AMOUNT
                        - (WATER_REST_SCALE_AMOUNT * (currentTime / quarterTime)), 1.0f);
                waterBottom.setScale(
                        1.0f + WATER_REST_SCALE_AMOUNT
                                - (WATER_REST_SCALE_AMOUNT * (currentTime / quarterTime)),
                        waterBottom.getScaleY());
            }
        } else {
            // Moving water sits exactly at newY. Its width change adds up across updates and
            // returns to 1 only when it next leaves rest.
            waterTop.setPosition(newX, newY);
            if (waterGoingUp) {
                waterTop.setScale(waterTop.getScaleX() - (WATER_SCALE_DAMPENING_FACTOR * difference),
                        1.0f);
                waterBottom.setScale(
                        waterBottom.getScaleX() - (WATER_SCALE_DAMPENING_FACTOR * difference),
                        waterBottom.getScaleY());
            } else {
                waterTop.setScale(waterTop.getScaleX() + (WATER_SCALE_DAMPENING_FACTOR * difference),
                        1.0f);
                waterBottom.setScale(
                        waterBottom.getScaleX() + (WATER_SCALE_DAMPENING_FACTOR * difference),
                        waterBottom.getScaleY());
            }
        }

        // The shine and flow drawing is skipped entirely while waterFlash has no parent node.
        if (waterFlash.getParentNode() != null) {
            // The 0.75 s after the wait splits into four quarters of 0.1875 s each.
            if (waterCycleAlways >= WATER_ALWAYS_WAIT_TIME) {
                float currentTime = waterCycleAlways - WATER_ALWAYS_WAIT_TIME;
                float quarterTime = (WATER_ALWAYS_CYCLE_TIME - WATER_ALWAYS_WAIT_TIME) / 4f;
                float halfTime = quarterTime * 2f;
                float threeQuarterTime = quarterTime * 3f;

                // Starts 10 pixels past the layer height and moves toward newY by currentTime
                // divided by the full 1.25 s cycle. By the end of the cycle, at 0.75 s, it has
                // covered 0.6 of the column height.
                waterFlash.setPosition(newX, layer.getHeightf() + 10f - (waterBottom.getHeight())
                        * (currentTime / WATER_ALWAYS_CYCLE_TIME));
                if (currentTime <= quarterTime) { // 1st quarter
                    // The shine fades in while moving from 3 to 7 pixels before newY, then goes
                    // back to 3 before it. Next it moves to 1 pixel past newY, then returns to 3
                    // before it while it and the flow fade out.
                    waterTopShine.setPosition(newX, newY - 3f - 4f * (currentTime / quarterTime));
                    waterTopShine.setOpacity((currentTime / quarterTime));
                    waterFlash.setOpacity(1f);
                } else if (currentTime <= halfTime) { // 2nd quarter
                    currentTime -= quarterTime;
                    waterTopShine.setPosition(newX, newY - 3f - 4f + (4f * (currentTime / quarterTime)));
                    waterTopShine.setOpacity(1f);
                    waterFlash.setOpacity(1f);
                } else if (currentTime <= threeQuarterTime) { // 3rd quarter
                    currentTime -= halfTime;
                    waterTopShine.setPosition(newX, newY - 3f + (4f * (currentTime / quarterTime)));
                    waterTopShine.setOpacity(1f);
                    waterFlash.setOpacity(1f);
                } else { // 4th quarter
                    currentTime -= threeQuarterTime;
                    waterTopShine
                            .setPosition(newX, newY - 3f + 4f - (4f * (currentTime / quarterTime)));
                    waterTopShine.setOpacity(1f - (1f * (currentTime / quarterTime)));
                    waterFlash.setOpacity(1f - (1f * (currentTime / quarterTime)));
                }
            } else {
                // Both effects are hidden during the wait part of each cycle.
                waterTopShine.setOpacity(0f);
                waterFlash.setOpacity(0f);
            }
        }
    }

    /**
     * Rest detection mirrors the water's but uses its own flag and timer, and leaves scales
     * untouched.
     */
    private void updatePlatformPosition(float newX, float newY, boolean fromPhysics) {
        if (fromPhysics) {
            if (savedPlatformY != newY) {
                if (getGame().isPhysicsRunning()) {
                    platformResting = false;
                }
                savedPlatformX = newX;
                savedPlatformY = newY;
            } else {
                if (!platformResting) {
                    platformResting = true;
                    platformCycleResting = 0f;
                }
            }
        }
        // Base platform height is newY - 42: with newY 500 that is 458, and the resting bob ranges
        // from 454 to 462.
        float myY = newY - platformHeight + 9f;
        if (platformResting) {
            float currentTime = platformCycleResting;
            float quarterTime = PLATFORM_RESTING_CYCLE_TIME / 4f;
            float halfTime = quarterTime * 2f;
            float threeQuarterTime = quarterTime * 3f;

            if (currentTime <= quarterTime) { // 1st quarter of animation
                myY = newY - platformHeight + 9f
                        - (PLATFORM_MOVEMENT * (currentTime / quarterTime));
            } else if (currentTime <= halfTime) { // 2nd quarter of animation
                currentTime -= quarterTime;
                myY = newY - platformHeight + 9f - PLATFORM_MOVEMENT
                        + (PLATFORM_MOVEMENT * (currentTime / quarterTime));
            } else if (currentTime <= threeQuarterTime) { // 3rd quarter of
                // animation
                currentTime -= halfTime;
                myY = newY - platformHeight + 9f
                        + (PLATFORM_MOVEMENT * (currentTime / quarterTime));
            } else { // 4th quarter of animation
                currentTime -= threeQuarterTime;
                myY = newY - platformHeight + 9f + PLATFORM_MOVEMENT
                        - (PLATFORM_MOVEMENT * (currentTime / quarterTime));
            }
        }

        platformMiddle.setPosition(newX, myY);
        // Caps sit flush against the middle tile: with the middle 159 wide, the left cap's centre
        // is newX - 79.5 - half its own width.
        platformLeft.setPosition(newX - platformMiddle.getWidth() / 2f - platformLeft.getWidth()
                / 2f, myY);
        platformRight.setPosition(
                platformMiddle.getWidth() / 2f + newX + platformRight.getWidth() / 2f, myY);
    }

    public void destroyPiston(Vector<RotatedRectInfo> lineBlockers) {
        // The sensor fixture is removed from the base before the bodies themselves are destroyed.
        baseBody.destroyFixture(sensor);
        getGame().physics.world.destroyBody(pistonBody);
        getGame().physics.world.destroyBody(baseBody);
        if (platformBody != null) getGame().physics.world.destroyBody(platformBody);
        PrismaticJoint.destroy(joint);

        platformLeft.removeFromParent();
        platformRight.removeFromParent();
        platformMiddle.removeFromParent();
        waterTop.removeFromParent();
        waterBottom.removeFromParent();
        waterTopShine.removeFromParent();
        waterFlash.removeFromParent();

        if (lineBlockers != null) {
            // Removes the same RotatedRectInfo instance added in the constructor.
            lineBlockers.remove(myRectInfo);
        }
    }

    public void goDark() {
        // Removing first keeps each sprite under a single parent before re-adding it to this
        // object's own layer group.
        platformLeft.removeFromParent();
        platformRight.removeFromParent();
        platformMiddle.removeFromParent();

        layer.getSpriteGroup().addChild(platformLeft);
        layer.getSpriteGroup().addChild(platformRight);
        layer.getSpriteGroup().addChild(platformMiddle);
    }

    public void goFullBrightness() {
        platformLeft.removeFromParent();
        platformRight.removeFromParent();
        platformMiddle.removeFromParent();

        backgroundLayer.getSpriteGroup().addChild(platformLeft);
        backgroundLayer.getSpriteGroup().addChild(platformRight);
        backgroundLayer.getSpriteGroup().addChild(platformMiddle);

        // Sending middle, right, then left to the back leaves left backmost, then right, then
        // middle, all behind every other child of the background group.
        backgroundLayer.getSpriteGroup().sendChildToBack(platformMiddle);
        backgroundLayer.getSpriteGroup().sendChildToBack(platformRight);
        backgroundLayer.getSpriteGroup().sendChildToBack(platformLeft);
    }
}
