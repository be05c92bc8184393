/*
 * Builds a physics piston: a static base body carrying a sensor zone, and a dynamic piston body
 * joined to it by a prismatic joint whose motor shoot and stop turn on and off. A set of sprites
 * shows a water column topped by a platform. Physics positions arrive through updateFromPhysics,
 * while the waterTop sprite's per-frame update calls updateWaterEbb, which advances three
 * animation timers and lays the sprites out again at the last saved positions. The water and the
 * platform each keep a resting flag: a change in y while physics runs clears it, and an unchanged
 * y sets it again and restarts that part's bob cycle. destroyPiston releases the bodies, joint,
 * sprites and line-blocker rectangle that the constructor created, and goDark and goFullBrightness
 * move the platform sprites between two layers.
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

public class PistonClam extends GameObject
{
    /**
     * Drives the joint motor: it is the motor speed, and times 10000 it is the maximum motor
     * force, so 10 gives a force cap of 100000.
     */
    private float power = 10.0F;
    /**
     * Size in layer units of the box shapes and the platform art, 187 wide and 51 tall; every use
     * in a shape is divided by PhysicsWorld.physicsScale before it reaches Box2D.
     */
    private float platformWidth = 197.0F - 10.0F;
    private float platformHeight = 60.0F - 9.0F;
    private Layer backgroundLayer;
    private static final float TOP_SHINE_MOVEMENT = 4.0F;
    private static final float WATER_REST_SCALE_AMOUNT = 0.070539F;
    private static final float WATER_REST_KINDA_UP_AMOUNT = 4.0F;
    private static final float WATER_REST_UP_AMOUNT = 6.0F;
    private static final float WATER_REST_DOWN_AMOUNT = 2.0F;
    private static final float PLATFORM_MOVEMENT = 4.0F;
    private static final float WATER_RESTING_CYCLE_TIME = 1.0F;
    /**
     * Seconds into the 1.25 second flash cycle; the first 0.5 seconds keep the flash and shine
     * hidden and the remaining 0.75 seconds animate them.
     */
    private float waterCycleAlways;
    private static final float WATER_ALWAYS_CYCLE_TIME = 1.25F;
    private static final float WATER_ALWAYS_WAIT_TIME = 0.5F;
    private static final float PLATFORM_RESTING_CYCLE_TIME = 1.0F;
    /**
     * Change in water scaleX per layer unit the water moves while not resting; a 20 unit move
     * changes scaleX by 0.02.
     */
    private static final float WATER_SCALE_DAMPENING_FACTOR = 0.001F;
    /**
     * Timers for the resting bobs, each set back to zero when its part comes to rest, so the bob
     * starts from its first phase.
     */
    private float waterCycleResting;
    private float platformCycleResting;
    /**
     * True while that part bobs in place; both start false and are switched on by the action
     * queued in the constructor.
     */
    private boolean waterResting;
    private boolean platformResting;
    private Body baseBody;
    private Body pistonBody;
    /**
     * The constructor adds every PistonClam it builds to this list.
     */
    public static Vector<PistonClam> list = new Vector<PistonClam>();
    /**
     * Sensor fixture on the base body, returned by getSensor so callers can compare fixtures
     * against it.
     */
    private Fixture sensor;
    private PrismaticJoint joint;
    private AtlasSprite platformLeft;
    private AtlasSprite platformRight;
    private AtlasSprite platformMiddle;
    private AtlasSprite waterBottom;
    private AtlasSprite waterTop;
    private AtlasSprite waterFlash;
    private AtlasSprite waterTopShine;
    private Body platformBody;
    /**
     * Last positions reported by physics, kept apart for water and platform so each resting check
     * compares against its own previous y; updateWaterEbb lays the sprites out from these between
     * physics updates.
     */
    private float savedWaterX;
    private float savedWaterY;
    private float savedPlatformX;
    private float savedPlatformY;
    /**
     * Rectangle added to the caller's line-blocker list; it stays null when no list was given.
     */
    private RotatedRectInfo myRectInfo;

    public Fixture getSensor()
    {
        return this.sensor;
    }

    /**
     * pistonTravelLength sets both the sensor depth and the joint's travel limit. The layer's
     * parent node must be a Game, because the physics world is fetched through that cast.
     */
    public PistonClam(float xPos, float yPos, float pistonTravelLength, Layer layer, Vector<RotatedRectInfo> lineBlockers, Layer backgroundLayer)
    {
        super(layer);
        this.backgroundLayer = backgroundLayer;
        this.waterCycleAlways = 0.0F;
        this.waterCycleResting = 0.0F;
        this.platformCycleResting = 0.0F;
        BodyDef baseBodyDef = new BodyDef();
        // The base box centre sits half a platform height from yPos, so one edge of the 51 unit
        // box lies at yPos.
        baseBodyDef.position.set(xPos / PhysicsWorld.physicsScale, (yPos - this.platformHeight / 2.0F) / PhysicsWorld.physicsScale);
        this.baseBody = ((Game)layer.getParentNode()).physics.world.createBody(baseBodyDef);
        PolygonShape baseBox = new PolygonShape();
        baseBox.setAsBox(this.platformWidth / 2.0F / PhysicsWorld.physicsScale, this.platformHeight / 2.0F / PhysicsWorld.physicsScale);
        FixtureDef baseBoxFixture = new FixtureDef();
        baseBoxFixture.shape = baseBox;
        baseBoxFixture.density = 1.0F;
        baseBoxFixture.isSensor = false;
        baseBoxFixture.filter = PhysicsWorld.noJellyCollisionGroup;
        this.baseBody.createFixture(baseBoxFixture);
        PolygonShape sensorBox = new PolygonShape();
        // The sensor is as wide as the platform and pistonTravelLength tall, centred at -(51 +
        // travel)/2, so it starts at the base box's -y edge; with travel 100 it spans offsets
        // -25.5 to -125.5 from the base centre.
        sensorBox.setAsBox(this.platformWidth / 2.0F / PhysicsWorld.physicsScale, pistonTravelLength / 2.0F / PhysicsWorld.physicsScale, new Vec2(0.0F, (-this.platformHeight - pistonTravelLength) / 2.0F / PhysicsWorld.physicsScale), 0.0F);
        FixtureDef sensorBoxFixture = new FixtureDef();
        sensorBoxFixture.shape = sensorBox;
        sensorBoxFixture.density = 1.0F;
        sensorBoxFixture.restitution = PhysicsWorld.defaultRestitution;
        sensorBoxFixture.isSensor = true;
        sensorBoxFixture.filter = PhysicsWorld.maybeCollisionGroup;
        this.sensor = this.baseBody.createFixture(sensorBoxFixture);
        this.baseBody.setType(BodyType.STATIC);
        BodyDef pistonBodyDef = new BodyDef();
        // The piston centre is offset by +travel/2 and its half-height is 25.5 + travel/2, so at
        // translation 0 it covers the base box plus travel on the +y side; with travel 100 it
        // spans -25.5 to +125.5.
        pistonBodyDef.position.set(xPos / PhysicsWorld.physicsScale, (yPos - this.platformHeight / 2.0F + pistonTravelLength / 2.0F) / PhysicsWorld.physicsScale);
        this.pistonBody = ((Game)layer.getParentNode()).physics.world.createBody(pistonBodyDef);
        PolygonShape pistonBox = new PolygonShape();
        pistonBox.setAsBox(this.platformWidth / 2.0F / PhysicsWorld.physicsScale, (this.platformHeight / 2.0F + pistonTravelLength / 2.0F) / PhysicsWorld.physicsScale);
        FixtureDef pistonBoxFixture = new FixtureDef();
        pistonBoxFixture.shape = pistonBox;
        pistonBoxFixture.density = 1.0F;
        pistonBoxFixture.isSensor = false;
        pistonBoxFixture.restitution = 0.0F;
        pistonBoxFixture.filter = PhysicsWorld.noJellyCollisionGroup;
        this.pistonBody.createFixture(pistonBoxFixture);
        this.pistonBody.setType(BodyType.DYNAMIC);
        // Lets code that holds only the piston body reach this PistonClam.
        this.pistonBody.setUserData(this);
        PrismaticJointDef pjd = new PrismaticJointDef();
        // Anchor at the base centre with axis (0, -1), so translation grows as the piston moves
        // toward -y; with limits 0 to travel and travel 100, full travel brings it to -125.5 to
        // +25.5, over the sensor zone and the base.
        pjd.initialize(this.baseBody, this.pistonBody, this.baseBody.getPosition(), new Vec2(0.0F, -1.0F));
        // The two boxes overlap by design, so they must not collide with each other or they would
        // push apart.
        pjd.collideConnected = false;
        pjd.maxMotorForce = this.power * 10000.0F;
        // A positive speed drives translation toward the upper limit; the motor stays off until
        // shoot.
        pjd.motorSpeed = this.power;
        pjd.enableMotor = false;
        pjd.enableLimit = true;
        pjd.lowerTranslation = 0.0F;
        pjd.upperTranslation = pistonTravelLength / PhysicsWorld.physicsScale;
        this.joint = ((PrismaticJoint)((Game)layer.getParentNode()).physics.world.createJoint(pjd));
        list.add(this);
        // All sprites start in the background layer's group; goDark at the end of the constructor
        // moves the three platform pieces to this object's own layer.
        this.platformLeft = new AtlasSprite("physics_piston_left.png", backgroundLayer.getSpriteGroup());
        this.platformRight = new AtlasSprite("physics_piston_right.png", backgroundLayer.getSpriteGroup());
        this.platformMiddle = new AtlasSprite("physics_piston_mid_tile.png", backgroundLayer.getSpriteGroup());
        this.waterBottom = new AtlasSprite("physics_piston_water_bottom_tile.png", backgroundLayer.getSpriteGroup());
        // This sprite asks for per-frame updates and uses each one to tick updateWaterEbb, which
        // drives the water and platform animation.
        this.waterTop = new AtlasSprite("physics_piston_water_top.png", backgroundLayer.getSpriteGroup())
        {
            public boolean needsUpdates()
            {
                return true;
            }

            public void update(float dt)
            {
                super.update(dt);
                PistonClam.this.updateWaterEbb(dt);
            }
        };
        this.waterFlash = new AtlasSprite("physics_piston_water_flow.png", backgroundLayer.getSpriteGroup());
        this.waterTopShine = new AtlasSprite("physics_piston_water_top_shine.png", backgroundLayer.getSpriteGroup());
        this.platformLeft.setAnchorPoint(0.5F, 0.5F);
        this.platformRight.setAnchorPoint(0.5F, 0.5F);
        this.platformMiddle.setAnchorPoint(0.5F, 0.5F);
        this.waterTop.setAnchorPoint(0.5F, 0.5F);
        // Anchored at y = 1 and placed at the layer height; updateWaterPosition sets its height to
        // layer height minus the water y, so it spans from the water top to the layer height.
        this.waterBottom.setAnchorPoint(0.5F, 1.0F);
        this.waterTopShine.setAnchorPoint(0.5F, 0.5F);
        this.waterFlash.setAnchorPoint(0.5F, 0.5F);
        // The middle tile is 28 units narrower than the platform, 159 here; the caps go on either
        // side.
        this.platformMiddle.setWidth(this.platformWidth - 28.0F);
        this.waterBottom.setPosition(xPos - 1.0F, layer.getHeightf());
        // Saved positions start at the spawn point so updateWaterEbb has something to lay out
        // before the first physics update.
        this.savedWaterX = xPos;
        this.savedWaterY = yPos;
        this.savedPlatformX = xPos;
        this.savedPlatformY = yPos;
        // First layout with dt 0: both flags are still false, so the water takes the moving branch
        // with difference 0 and keeps its scale, and the platform sits at yPos - 42.
        this.updateWaterEbb(0.0F);
        // The resting flags are set through an action on the game rather than here; after it runs,
        // both parts bob until physics reports movement.
        this.getGame().addAction(new CallFunctionAction(new Runnable()
        {
            public void run()
            {
                PistonClam.this.waterResting = true;
                PistonClam.this.platformResting = true;
            }
        }));
        if (lineBlockers != null)
        {
            // Centred on the middle tile at angle 0, with a width of two left-cap widths plus the
            // 159 unit middle and the left cap's height; the left cap width stands for both ends.
            this.myRectInfo = new RotatedRectInfo(this.platformMiddle.getXf(), this.platformMiddle.getYf(), 0.0F, this.platformLeft.getWidth() * 2.0F + this.platformWidth - 28.0F, this.platformLeft.getHeight());
            lineBlockers.addElement(this.myRectInfo);
        }

        this.goDark();
    }

    /**
     * Drives the piston along the joint axis at speed power until the upper translation limit
     * stops it.
     */
    public void shoot()
    {
        this.joint.enableMotor(true);
    }

    /**
     * With the motor off the dynamic piston is no longer driven and moves only under other forces,
     * within the joint limits.
     */
    public void stop()
    {
        this.joint.enableMotor(false);
    }

    private void updateWaterEbb(float dt)
    {
        // Each timer wraps to zero once it passes its period and drops the leftover:
        // waterCycleAlways at 1.2 plus 0.1 becomes 0, not 0.05.
        this.waterCycleAlways += dt;

        if (this.waterCycleAlways > WATER_ALWAYS_CYCLE_TIME)
        {
            this.waterCycleAlways = 0.0F;
        }

        this.waterCycleResting += dt;

        if (this.waterCycleResting > WATER_RESTING_CYCLE_TIME)
        {
            this.waterCycleResting = 0.0F;
        }

        this.platformCycleResting += dt;

        if (this.platformCycleResting > PLATFORM_RESTING_CYCLE_TIME)
        {
            this.platformCycleResting = 0.0F;
        }

        // fromPhysics false leaves the resting flags and saved positions untouched, so only the
        // timers move the sprites here.
        this.updateWaterPosition(this.savedWaterX, this.savedWaterY, false);
        this.updatePlatformPosition(this.savedPlatformX, this.savedPlatformY, false);
    }

    /**
     * The water and the platform follow the physics position.
     */
    public void updateFromPhysics(float newX, float newY, float newAngle)
    {
        // newAngle is ignored; both parts pass fromPhysics true, so a changed y can end resting
        // and an unchanged y can start it.
        this.updateWaterPosition(newX, newY, true);
        this.updatePlatformPosition(newX, newY);
    }

    private void updatePlatformPosition(float newX, float newY)
    {
        this.updatePlatformPosition(newX, newY, true);
    }

    /**
     * With fromPhysics true, newY is compared with savedWaterY to set the resting flag and to find
     * the direction and distance moved; otherwise the flag is left as it is.
     */
    private void updateWaterPosition(float newX, float newY, boolean fromPhysics)
    {
        boolean waterGoingUp = false;
        float difference = 0.0F;
        float currentTime;

        if (fromPhysics)
        {
            if (this.savedWaterY != newY)
            {
                // A move while physics is stopped updates the saved position but leaves resting
                // alone. When leaving rest, scales go back to 1 so the squash starts from neutral
                // and not from mid-bob.
                if (this.getGame().isPhysicsRunning())
                {
                    if (this.waterResting)
                    {
                        this.waterTop.setScale(1.0F, 1.0F);
                        this.waterBottom.setScale(1.0F, 1.0F);
                    }

                    this.waterResting = false;
                }

                // A smaller y counts as going up, and difference is the distance; saved 300 and
                // new 290 give going up with difference 10.
                if (this.savedWaterY > newY)
                {
                    waterGoingUp = true;
                    difference = this.savedWaterY - newY;
                }
                else
                {
                    waterGoingUp = false;
                    difference = newY - this.savedWaterY;
                }

                this.savedWaterX = newX;
                this.savedWaterY = newY;
            }
            else if (!this.waterResting)
            {
                // Stopped after moving: the water settles and its bob restarts at the first phase.
                this.waterResting = true;
                this.waterCycleResting = 0.0F;
            }
        }

        // Set on every call so the tile keeps reaching from the water top to the layer height.
        this.waterBottom.setHeight(this.layer.getHeightf() - newY);

        if (this.waterResting)
        {
            // Resting bob: the one-second cycle is split into four quarter phases
            currentTime = this.waterCycleResting;

            // Across the four quarters waterTop y goes newY, newY-6, newY-4, newY+2, newY and
            // scaleX goes 1, 0.929, 1, 1.071, 1, each phase starting where the last ended; at
            // 0.125 s y is newY-3 and scaleX about 0.965.
            float quarterTime = 0.25F;
            float halfTime = quarterTime + 0.25F;
            float threeQuarterTime = halfTime + 0.25F;

            if (currentTime <= quarterTime)
            {
                this.waterTop.setPosition(newX, newY - WATER_REST_UP_AMOUNT * currentTime / quarterTime);
                this.waterTop.setScale(1.0F - WATER_REST_SCALE_AMOUNT * currentTime / quarterTime, 1.0F);
                // Only the bottom tile's X scale bobs; its Y scale is kept.
                this.waterBottom.setScale(1.0F - WATER_REST_SCALE_AMOUNT * currentTime / quarterTime, this.waterBottom.getScaleY());
            }
            else if (currentTime <= halfTime)
            {
                currentTime -= quarterTime;
                this.waterTop.setPosition(newX, newY - WATER_REST_UP_AMOUNT + WATER_REST_DOWN_AMOUNT * currentTime / quarterTime);
                this.waterTop.setScale(1.0F - WATER_REST_SCALE_AMOUNT + WATER_REST_SCALE_AMOUNT * currentTime / quarterTime, 1.0F);
                this.waterBottom.setScale(1.0F - WATER_REST_SCALE_AMOUNT + WATER_REST_SCALE_AMOUNT * currentTime / quarterTime, this.waterBottom.getScaleY());
            }
            else if (currentTime <= threeQuarterTime)
            {
                currentTime -= halfTime;
                this.waterTop.setPosition(newX, newY - WATER_REST_KINDA_UP_AMOUNT + WATER_REST_UP_AMOUNT * currentTime / quarterTime);
                this.waterTop.setScale(1.0F + WATER_REST_SCALE_AMOUNT * currentTime / quarterTime, 1.0F);
                this.waterBottom.setScale(1.0F + WATER_REST_SCALE_AMOUNT * currentTime / quarterTime, this.waterBottom.getScaleY());
            }
            else
            {
                currentTime -= threeQuarterTime;
                this.waterTop.setPosition(newX, WATER_REST_DOWN_AMOUNT + newY - WATER_REST_DOWN_AMOUNT * currentTime / quarterTime);
                this.waterTop.setScale(1.0F + WATER_REST_SCALE_AMOUNT - WATER_REST_SCALE_AMOUNT * currentTime / quarterTime, 1.0F);
                this.waterBottom.setScale(1.0F + WATER_REST_SCALE_AMOUNT - WATER_REST_SCALE_AMOUNT * currentTime / quarterTime, this.waterBottom.getScaleY());
            }
        }
        else
        {
            // While moving, the top follows exactly and scaleX shrinks by 0.001 per unit moved up
            // or grows per unit moved down; these changes add up across frames until the next
            // reset on leaving rest.
            this.waterTop.setPosition(newX, newY);

            if (waterGoingUp)
            {
                this.waterTop.setScale(this.waterTop.getScaleX() - WATER_SCALE_DAMPENING_FACTOR * difference, 1.0F);
                this.waterBottom.setScale(this.waterBottom.getScaleX() - WATER_SCALE_DAMPENING_FACTOR * difference, this.waterBottom.getScaleY());
            }
            else
            {
                this.waterTop.setScale(this.waterTop.getScaleX() + WATER_SCALE_DAMPENING_FACTOR * difference, 1.0F);
                this.waterBottom.setScale(this.waterBottom.getScaleX() + WATER_SCALE_DAMPENING_FACTOR * difference, this.waterBottom.getScaleY());
            }
        }

        // The flash and shine animate only while the flash sprite has a parent node.
        if (this.waterFlash.getParentNode() != null)
        {
            if (this.waterCycleAlways >= WATER_ALWAYS_WAIT_TIME)
            {
                // After the 0.5 s wait, currentTime runs from 0 to 0.75 over four 0.1875 s phases:
                // the shine moves newY-3, newY-7, newY-3, newY+1, newY-3, fading in during the
                // first phase and out with the flash in the last. At waterCycleAlways 0.6,
                // currentTime is 0.1, the shine sits near newY-5.13 and its opacity is about 0.53.
                currentTime = this.waterCycleAlways - WATER_ALWAYS_WAIT_TIME;
                float quarterTime = 0.1875F;
                float halfTime = quarterTime + 0.1875F;
                float threeQuarterTime = halfTime + 0.1875F;
                // The flash rises from 10 below the layer height. Because currentTime tops out at 0.75, it
                // covers at most 0.75 / 1.25 = 60% of the bottom tile's height.
                this.waterFlash.setPosition(newX, this.layer.getHeightf() + 10.0F - this.waterBottom.getHeight() * currentTime / WATER_ALWAYS_CYCLE_TIME);

                if (currentTime <= quarterTime)
                {
                    this.waterTopShine.setPosition(newX, newY - 3.0F - TOP_SHINE_MOVEMENT * currentTime / quarterTime);
                    this.waterTopShine.setOpacity(currentTime / quarterTime);
                    this.waterFlash.setOpacity(1.0F);
                }
                else if (currentTime <= halfTime)
                {
                    currentTime -= quarterTime;
                    this.waterTopShine.setPosition(newX, newY - 3.0F - TOP_SHINE_MOVEMENT + TOP_SHINE_MOVEMENT * currentTime / quarterTime);
                    this.waterTopShine.setOpacity(1.0F);
                    this.waterFlash.setOpacity(1.0F);
                }
                else if (currentTime <= threeQuarterTime)
                {
                    currentTime -= halfTime;
                    this.waterTopShine.setPosition(newX, newY - 3.0F + TOP_SHINE_MOVEMENT * currentTime / quarterTime);
                    this.waterTopShine.setOpacity(1.0F);
                    this.waterFlash.setOpacity(1.0F);
                }
                else
                {
                    currentTime -= threeQuarterTime;
                    this.waterTopShine.setPosition(newX, newY - 3.0F + TOP_SHINE_MOVEMENT - TOP_SHINE_MOVEMENT * currentTime / quarterTime);
                    this.waterTopShine.setOpacity(1.0F - 1.0F * currentTime / quarterTime);
                    this.waterFlash.setOpacity(1.0F - 1.0F * currentTime / quarterTime);
                }
            }
            else
            {
                // Both stay hidden for the first 0.5 seconds of each cycle.
                this.waterTopShine.setOpacity(0.0F);
                this.waterFlash.setOpacity(0.0F);
            }
        }
    }

    private void updatePlatformPosition(float newX, float newY, boolean fromPhysics)
    {
        // Same resting check as the water, without the scale reset or the direction and distance.
        if (fromPhysics)
        {
            if (this.savedPlatformY != newY)
            {
                if (this.getGame().isPhysicsRunning())
                {
                    this.platformResting = false;
                }

                this.savedPlatformX = newX;
                this.savedPlatformY = newY;
            }
            else if (!this.platformResting)
            {
                this.platformResting = true;
                this.platformCycleResting = 0.0F;
            }
        }

        // The platform rests 42 units (51 minus 9) toward -y from the water y; water at 300 puts
        // it at 258.
        float myY = newY - this.platformHeight + 9.0F;

        if (this.platformResting)
        {
            float currentTime = this.platformCycleResting;
            float quarterTime = 0.25F;
            float halfTime = quarterTime + 0.25F;
            float threeQuarterTime = halfTime + 0.25F;

            // The resting bob offsets the platform by 0, -4, 0, +4, 0 across the four quarters of
            // platformCycleResting.
            if (currentTime <= quarterTime)
            {
                myY = newY - this.platformHeight + 9.0F - PLATFORM_MOVEMENT * currentTime / quarterTime;
            }
            else if (currentTime <= halfTime)
            {
                currentTime -= quarterTime;
                myY = newY - this.platformHeight + 9.0F - PLATFORM_MOVEMENT + PLATFORM_MOVEMENT * currentTime / quarterTime;
            }
            else if (currentTime <= threeQuarterTime)
            {
                currentTime -= halfTime;
                myY = newY - this.platformHeight + 9.0F + PLATFORM_MOVEMENT * currentTime / quarterTime;
            }
            else
            {
                currentTime -= threeQuarterTime;
                myY = newY - this.platformHeight + 9.0F + PLATFORM_MOVEMENT - PLATFORM_MOVEMENT * currentTime / quarterTime;
            }
        }

        this.platformMiddle.setPosition(newX, myY);
        // With centre anchors each cap's inner edge meets the middle tile; with a 159 middle, the
        // left cap centre is newX - 79.5 - half the cap width.
        this.platformLeft.setPosition(newX - this.platformMiddle.getWidth() / 2.0F - this.platformLeft.getWidth() / 2.0F, myY);
        this.platformRight.setPosition(this.platformMiddle.getWidth() / 2.0F + newX + this.platformRight.getWidth() / 2.0F, myY);
    }

    /**
     * Pass the same list given to the constructor so that the rectangle added there is taken out
     * again.
     */
    public void destroyPiston(Vector<RotatedRectInfo> lineBlockers)
    {
        this.baseBody.destroyFixture(this.sensor);
        this.getGame().physics.world.destroyBody(this.pistonBody);
        this.getGame().physics.world.destroyBody(this.baseBody);
        if (this.platformBody != null) this.getGame().physics.world.destroyBody(this.platformBody);
        PrismaticJoint.destroy(this.joint);
        this.platformLeft.removeFromParent();
        this.platformRight.removeFromParent();
        this.platformMiddle.removeFromParent();
        this.waterTop.removeFromParent();
        this.waterBottom.removeFromParent();
        this.waterTopShine.removeFromParent();
        this.waterFlash.removeFromParent();

        if (lineBlockers != null)
        {
            lineBlockers.remove(this.myRectInfo);
        }
    }

    public void goDark()
    {
        // Each piece is detached before it is added to this object's layer, so repeated calls
        // don't add it twice.
        this.platformLeft.removeFromParent();
        this.platformRight.removeFromParent();
        this.platformMiddle.removeFromParent();
        this.layer.getSpriteGroup().addChild(this.platformLeft);
        this.layer.getSpriteGroup().addChild(this.platformRight);
        this.layer.getSpriteGroup().addChild(this.platformMiddle);
    }

    /**
     * The pieces move to the background layer, then middle, right and left are each sent to the
     * back in turn, so left ends up backmost and all three sit behind that group's other children.
     */
    public void goFullBrightness()
    {
        this.platformLeft.removeFromParent();
        this.platformRight.removeFromParent();
        this.platformMiddle.removeFromParent();
        this.backgroundLayer.getSpriteGroup().addChild(this.platformLeft);
        this.backgroundLayer.getSpriteGroup().addChild(this.platformRight);
        this.backgroundLayer.getSpriteGroup().addChild(this.platformMiddle);
        this.backgroundLayer.getSpriteGroup().sendChildToBack(this.platformMiddle);
        this.backgroundLayer.getSpriteGroup().sendChildToBack(this.platformRight);
        this.backgroundLayer.getSpriteGroup().sendChildToBack(this.platformLeft);
    }
}
