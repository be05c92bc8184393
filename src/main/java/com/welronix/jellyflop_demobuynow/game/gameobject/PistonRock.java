/*
 * A physics-driven piston platform: a static base body carries a sensor zone, and a prismatic
 * joint drives a dynamic piston body along its axis once the motor is enabled. Sprite layout
 * follows two paths. updateFromPhysics feeds in the piston body's position, while a per-frame
 * update on the water-top sprite advances three timers and redraws from the last saved position.
 * Both paths go through updateWaterPosition and updatePlatformPosition, which share the saved
 * positions and resting flags. When the position stops changing, the sprites loop an idle bob;
 * while it moves, the water stretches with the distance travelled.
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

public class PistonRock extends GameObject
{
	private final static float TOP_SHINE_MOVEMENT = 4.0f;
	private final static float PLATFORM_MOVEMENT = 4.0f;
	private final static float PLATFORM_RESTING_CYCLE_TIME = 1.0f;
	private final static float WATER_RESTING_CYCLE_TIME = 1.0f;
	private final static float WATER_ALWAYS_CYCLE_TIME = 1.25f;
	private final static float WATER_ALWAYS_WAIT_TIME = 0.5f;
	private final static float WATER_SCALE_DAMPENING_FACTOR = 0.001f;
	private final static float WATER_REST_SCALE_AMOUNT = .070539f;
	private final static float WATER_REST_DOWN_AMOUNT = 2.0f;
	private final static float WATER_REST_UP_AMOUNT = 6.0f;
	private final static float WATER_REST_KINDA_UP_AMOUNT = 4.0f;

	/**
	 * Each constructed piston adds itself here in its constructor.
	 */
	public static Vector<PistonRock> list = new Vector<PistonRock>();
	
	/**
	 * This is the joint's motor speed; the maximum motor force is this times 10000, so 100000 at
	 * the default of 10.
	 */
	private float power = 10f;
	private Body baseBody;
	private Body pistonBody;
	private Body platformBody;
	private PrismaticJoint joint;
	private Fixture sensor;
	/**
	 * Platform size in layer units. The physics boxes divide it by PhysicsWorld.physicsScale, and
	 * the middle sprite takes this width less 28.
	 */
	private float platformWidth = 187;
	private float platformHeight = 51;
	private AtlasSprite platformLeft;
	private AtlasSprite platformRight;
	private AtlasSprite platformMiddle;
	private AtlasSprite waterBottom;
	private AtlasSprite waterTop;
	private AtlasSprite waterFlash;
	private AtlasSprite waterTopShine;
	private float savedWaterX;
	private float savedWaterY;
	private float savedPlatformX;
	private float savedPlatformY;
	/**
	 * The resting flags switch the water and platform between the idle bob and following motion.
	 * The cycle fields are timers in seconds, each wrapped back to zero by updateWaterEbb.
	 */
	private boolean waterResting;
	private float waterCycleAlways;
	private float waterCycleResting;
	private float platformCycleResting;
	private boolean platformResting;
	private RotatedRectInfo myRectInfo;
	private Layer backgroundLayer;

	public PistonRock(float xPos, float yPos, float MAPheight, Layer spriteLayer, Vector<RotatedRectInfo> rectInfo, Layer spriteBackgroundLayer) {
		super(spriteLayer);
		backgroundLayer = spriteBackgroundLayer;
		waterCycleAlways = 0f;
		waterCycleResting = 0f;
		platformCycleResting = 0f;
		
		BodyDef baseBodyDef = new BodyDef();
		// The base box is centred half a platform height below yPos, so in layer units it spans
		// yPos-51 to yPos.
		baseBodyDef.position.set(xPos/PhysicsWorld.physicsScale, (yPos-platformHeight/2)/PhysicsWorld.physicsScale);
		baseBody = ((Game)spriteLayer.getParentNode()).physics.world.createBody(baseBodyDef);
		
		PolygonShape baseBox = new PolygonShape();
		baseBox.setAsBox((platformWidth/2)/PhysicsWorld.physicsScale, (platformHeight/2)/PhysicsWorld.physicsScale);
		
		FixtureDef baseBoxFixture = new FixtureDef();
		baseBoxFixture.shape = baseBox;
		baseBoxFixture.density = 1.0f;
		baseBoxFixture.isSensor = false;
		baseBoxFixture.filter = PhysicsWorld.noJellyCollisionGroup;
		
		baseBody.createFixture(baseBoxFixture);
		
		PolygonShape sensorBox = new PolygonShape();
		// The sensor is platform-wide and MAPheight tall. It is offset by half of platformHeight
		// plus MAPheight along negative y, so it adjoins the base box (spanning yPos-51-MAPheight
		// to yPos-51) rather than overlapping it.
		sensorBox.setAsBox((platformWidth/2)/PhysicsWorld.physicsScale, (MAPheight/2)/PhysicsWorld.physicsScale,new Vec2(0,(-platformHeight-MAPheight)/2/PhysicsWorld.physicsScale),0);		
		FixtureDef sensorBoxFixture = new FixtureDef();
		sensorBoxFixture.shape = sensorBox;
		sensorBoxFixture.density = 1.0f;
		sensorBoxFixture.restitution = PhysicsWorld.defaultRestitution;
		sensorBoxFixture.isSensor = true;
		sensorBoxFixture.filter = PhysicsWorld.maybeCollisionGroup;
		
		sensor = baseBody.createFixture(sensorBoxFixture);	
		
		baseBody.setType(BodyType.STATIC);
		
		BodyDef pistonBodyDef = new BodyDef();
		// The piston box spans yPos-51 to yPos+MAPheight. It covers the base box and reaches
		// MAPheight past it on the side away from the sensor.
		pistonBodyDef.position.set(xPos/PhysicsWorld.physicsScale, (yPos-platformHeight/2+MAPheight/2)/PhysicsWorld.physicsScale);
		pistonBody = ((Game)spriteLayer.getParentNode()).physics.world.createBody(pistonBodyDef);
		
		PolygonShape pistonBox = new PolygonShape();
		pistonBox.setAsBox((platformWidth/2)/PhysicsWorld.physicsScale, (platformHeight/2+MAPheight/2)/PhysicsWorld.physicsScale);
				
		FixtureDef pistonBoxFixture = new FixtureDef();
		pistonBoxFixture.shape = pistonBox;
		pistonBoxFixture.density = 1.0f;
		pistonBoxFixture.isSensor = false;
		pistonBoxFixture.restitution = 0f;
		pistonBoxFixture.filter = PhysicsWorld.noJellyCollisionGroup;
		
		pistonBody.createFixture(pistonBoxFixture);
		pistonBody.setType(BodyType.DYNAMIC);
		pistonBody.setUserData(this);
		
		PrismaticJointDef pistonJoint = new PrismaticJointDef();
		// With axis (0,-1) and limits 0 to MAPheight, the piston can travel at most MAPheight
		// along negative y from where it was created. collideConnected false keeps the overlapping
		// piston and base from colliding. The motor stays off until shoot().
		pistonJoint.initialize(baseBody, pistonBody,baseBody.getPosition(),new Vec2(0,-1));
		pistonJoint.collideConnected = false;
		pistonJoint.maxMotorForce = power*10000f;
		pistonJoint.motorSpeed = power;
		pistonJoint.enableMotor = false;
		pistonJoint.enableLimit = true;
		pistonJoint.lowerTranslation = 0f;
		pistonJoint.upperTranslation = MAPheight/PhysicsWorld.physicsScale;

		joint = (PrismaticJoint)((Game)spriteLayer.getParentNode()).physics.world.createJoint(pistonJoint);
		
		PistonRock.list.add(this);
		
		platformLeft = new AtlasSprite("physics_piston_left.png", spriteBackgroundLayer.getSpriteGroup());
		platformRight = new AtlasSprite("physics_piston_right.png", spriteBackgroundLayer.getSpriteGroup());
		platformMiddle = new AtlasSprite("physics_piston_mid_tile.png", spriteBackgroundLayer.getSpriteGroup());
		waterBottom = new AtlasSprite("physics_piston_water_bottom_tile.png", spriteBackgroundLayer.getSpriteGroup());
		// The water top is the only sprite here that asks for per-frame updates. Its update runs
		// updateWaterEbb, which lays out every sprite of the piston.
		waterTop = new AtlasSprite("physics_piston_water_top.png", spriteBackgroundLayer.getSpriteGroup())
		{
			@Override
			public boolean needsUpdates()
			{
				return true;
			}
			@Override
			public void update(float seconds)
			{
				super.update(seconds);
				updateWaterEbb(seconds);
			}
		};
		waterFlash = new AtlasSprite("physics_piston_water_flow.png", spriteBackgroundLayer.getSpriteGroup());
		waterTopShine = new AtlasSprite("physics_piston_water_top_shine.png", spriteBackgroundLayer.getSpriteGroup());
		
		platformLeft.setAnchorPoint(.5f, .5f);
		platformRight.setAnchorPoint(.5f, .5f);
		platformMiddle.setAnchorPoint(.5f, .5f);
		waterTop.setAnchorPoint(.5f, .5f);
		waterBottom.setAnchorPoint(.5f, 1);
		waterTopShine.setAnchorPoint(.5f, .5f);
		waterFlash.setAnchorPoint(.5f, .5f);
		// The 28 left over is where the two end caps sit; they are placed flush against the
		// middle's edges.
		platformMiddle.setWidth(platformWidth-28);
		
		// The water column is anchored at y 1 and placed at the layer's height. Its height is
		// later set to the layer height minus the water y, so it fills the span between them.
		waterBottom.setPosition(xPos-1, layer.getHeightf());
		savedWaterX = xPos;
		savedWaterY = yPos;
		savedPlatformX = xPos;
		savedPlatformY = yPos;
		
		updateWaterEbb(0.0f); // Lay out the water and platform sprites right away
    	// Resting is switched on through an action queued on the game rather than at once. The
    	// layout just above therefore takes the moving branch: the top is placed at the given
    	// position and the scale is unchanged, since factor is 0.
    	getGame().addAction(new CallFunctionAction(new Runnable(){
			public void run()
			{
				waterResting = true;
				platformResting = true;
			}}));
    	
    	if(rectInfo != null)
    	{
			// The rect uses the middle sprite's laid-out position. Its width is both end caps plus
			// the 159-wide middle.
			myRectInfo = new RotatedRectInfo(platformMiddle.getXf(), platformMiddle.getYf(), 0, platformLeft.getWidth()*2f+platformWidth - 28, platformLeft.getHeight());
			rectInfo.addElement(myRectInfo);
    	}
		// The platform sprites start in the object's own layer.
		goDark();
	}

	public Fixture getSensor(){
		return sensor;
	}

	public void shoot() {
		// Enabling the motor pushes the piston along the axis at power until the upper limit stops
		// it; stop() turns the motor off but keeps the limit.
		joint.enableMotor(true);
	}
	
	public void stop() {
		joint.enableMotor(false);
	}
	
	private void updateWaterEbb(float seconds)
	{
		// Each timer grows by the frame time and is set to 0 once it passes its cycle length, so
		// overshoot is dropped rather than carried. The always-cycle spans 0 to 1.25 s and the
		// resting ones 0 to 1 s.
		waterCycleAlways += seconds;
		if(waterCycleAlways > WATER_ALWAYS_CYCLE_TIME)
		{
			waterCycleAlways = 0;
		}
		waterCycleResting += seconds;
		
		if(waterCycleResting > WATER_RESTING_CYCLE_TIME)
		{
			waterCycleResting = 0;
		}
		
		platformCycleResting += seconds;
		if(platformCycleResting > PLATFORM_RESTING_CYCLE_TIME)
		{
			platformCycleResting = 0;
		}
		// Passing false redraws from the saved positions without changing them or the resting
		// flags.
		updateWaterPosition(savedWaterX, savedWaterY,false);
		updatePlatformPosition(savedPlatformX,savedPlatformY,false);
	}
	
	@Override
	public void updateFromPhysics(float x, float y, float rotation) {
		// Physics passes true, so a changed y ends resting and an unchanged y starts it.
		updateWaterPosition(x,y,true);
		updatePlatformPosition(x,y);
	}
	
	private void updatePlatformPosition(float xPos, float yPos)
	{
		updatePlatformPosition(xPos, yPos,true);
	}
	
	private void updateWaterPosition(float x, float y,boolean updateFromPhysics)
	{
		float factor = 0f;
		boolean up = false;
		if(updateFromPhysics)
		{
			// Scales are reset to 1 only when leaving rest, and rest ends only while physics runs.
			// Paused changes still update the saved position and the factor.
			if(savedWaterY != y)
			{
				if(getGame().isPhysicsRunning())
				{
					if(waterResting)
					{
						waterTop.setScale(1,1);
						waterBottom.setScale(1,1);
					}
					waterResting = false;
				}
				// Example: saved y 100 and new y 80 give up with factor 20, so both water sprites
				// narrow by 0.02 below.
				if(savedWaterY>y)
				{
					up = true;
					factor = savedWaterY - y;
				}
				else
				{
					up = false;
					factor = y-savedWaterY;
				}
				savedWaterX = x;
				savedWaterY = y;
			}
			else
			{
				if(!waterResting)
				{
					waterResting = true;
					waterCycleResting = 0f;
				}
			}
		}
		waterBottom.setHeight(layer.getHeightf()-y);
		if(waterResting)
		{
			// The idle bob runs in four 0.25 s linear phases. The top's y goes from y to y-6, to
			// y-4, to y+2, then back to y. Both x scales go from 1 to about 0.929, back to 1, to
			// about 1.071, and back to 1. The last phase covers 0.75 to 1.0 s, where the timer
			// wraps.
			float second = waterCycleResting;
			float firstEnd = .25f;
			float secondBegin = firstEnd;
			float secondEnd = secondBegin*2;
			float thirdBegin = secondEnd;
			float thirdEnd = thirdBegin+firstEnd;
			if(second<=(firstEnd))
			{
				
				waterTop.setPosition(x, y-WATER_REST_UP_AMOUNT*(second)/(firstEnd));
				waterTop.setScale(1-WATER_REST_SCALE_AMOUNT*(second)/(firstEnd),1);
				waterBottom.setScale(1-WATER_REST_SCALE_AMOUNT*(second)/(firstEnd), waterBottom.getScaleY());
			}
			else if(second<=(secondEnd))
			{
				second-=secondBegin;
				
				waterTop.setPosition(x, y - WATER_REST_UP_AMOUNT + WATER_REST_DOWN_AMOUNT*second/(firstEnd));
				waterTop.setScale(1-WATER_REST_SCALE_AMOUNT+WATER_REST_SCALE_AMOUNT*second/(firstEnd),1);
				waterBottom.setScale(1-WATER_REST_SCALE_AMOUNT+WATER_REST_SCALE_AMOUNT*second/(firstEnd), waterBottom.getScaleY());
			}
			else if(second<=(thirdEnd))
			{
				second-=thirdBegin;
				waterTop.setPosition(x, y - WATER_REST_KINDA_UP_AMOUNT + WATER_REST_UP_AMOUNT*second/(firstEnd));
				waterTop.setScale(1+WATER_REST_SCALE_AMOUNT*second/(firstEnd),1);
				waterBottom.setScale(1+WATER_REST_SCALE_AMOUNT*second/(firstEnd), waterBottom.getScaleY());
			}
			else
			{
				second-=thirdEnd;
				waterTop.setPosition(x, y + WATER_REST_DOWN_AMOUNT - WATER_REST_DOWN_AMOUNT*second/(firstEnd));
				waterTop.setScale((1+WATER_REST_SCALE_AMOUNT) - WATER_REST_SCALE_AMOUNT*second/(firstEnd),1);
				waterBottom.setScale((1+WATER_REST_SCALE_AMOUNT) - WATER_REST_SCALE_AMOUNT*second/(firstEnd), waterBottom.getScaleY());
			}
		}
		else
		{
			// While moving, the x scale drifts by 0.001 per unit travelled on each update. It
			// narrows when y decreases and widens when it increases, and returns to 1 only on
			// leaving rest.
			waterTop.setPosition(x, y);
			if(up){
				waterTop.setScale(waterTop.getScaleX()-WATER_SCALE_DAMPENING_FACTOR*factor, 1);
				waterBottom.setScale(waterBottom.getScaleX()-WATER_SCALE_DAMPENING_FACTOR*factor, waterBottom.getScaleY());
			}
			else{
				waterTop.setScale(waterTop.getScaleX()+WATER_SCALE_DAMPENING_FACTOR*factor, 1);
				waterBottom.setScale(waterBottom.getScaleX()+WATER_SCALE_DAMPENING_FACTOR*factor, waterBottom.getScaleY());
			}
		}
		// The flash and shine animate only while waterFlash has a parent. For the first 0.5 s of
		// each 1.25 s cycle both are hidden.
		if(waterFlash.getParentNode() != null)
		{
			if(waterCycleAlways >= WATER_ALWAYS_WAIT_TIME)
			{
				float second = waterCycleAlways - WATER_ALWAYS_WAIT_TIME;
				// The remaining 0.75 s splits into four phases of 0.1875 s. The shine fades in
				// while going from y-3 to y-7, returns to y-3, moves to y+1, then returns to y-3
				// as shine and flash fade out together.
				float firstEnd = (WATER_ALWAYS_CYCLE_TIME - WATER_ALWAYS_WAIT_TIME)/4f;
				float secondBegin = firstEnd;
				float secondEnd = secondBegin*2;
				float thirdBegin = secondEnd;
				float thirdEnd = thirdBegin+firstEnd;
				// The flash moves from layer height plus 10 by a share of the water column's
				// height. At the cycle's end (second 0.75) that share is 0.75/1.25 = 0.6.
				waterFlash.setPosition(x,layer.getHeightf()+10-waterBottom.getHeight()*second/(WATER_ALWAYS_CYCLE_TIME));
				if(second<=(firstEnd))
				{
					
					waterTopShine.setPosition(x, y-3 - TOP_SHINE_MOVEMENT*(second)/firstEnd);
					waterTopShine.setOpacity(second/firstEnd);
					waterFlash.setOpacity(1);
				}
				else if(second<=(secondEnd))
				{	
					second-=secondBegin;
					
					waterTopShine.setPosition(x, y-3 - TOP_SHINE_MOVEMENT + TOP_SHINE_MOVEMENT*second/firstEnd);
					waterTopShine.setOpacity(1);
					waterFlash.setOpacity(1);
				}
				else if(second<=(thirdEnd))
				{
					second-=thirdBegin;
					waterTopShine.setPosition(x, y -3 + TOP_SHINE_MOVEMENT*second/firstEnd);
					waterTopShine.setOpacity(1);
					waterFlash.setOpacity(1);
				}
				else
				{
					second-=thirdEnd;
					waterTopShine.setPosition(x, y -3 + TOP_SHINE_MOVEMENT - TOP_SHINE_MOVEMENT*second/firstEnd);
					waterTopShine.setOpacity(1 - second/firstEnd);
					waterFlash.setOpacity(1 - second/firstEnd);
				}
			}
			else
			{
				waterTopShine.setOpacity(0);
				waterFlash.setOpacity(0);
			}
		}
	}
	
	private void updatePlatformPosition(float x, float y,boolean updateFromPhysics)
	{
		// The platform sits 42 below y (platformHeight 51 less 9).
		float myY = y-platformHeight+9;
		if(updateFromPhysics)
		{
			// The same rest logic as the water applies: movement while physics runs ends rest, and
			// an unchanged y restarts the bob from time 0.
			if(savedPlatformY != y)
			{
				if(getGame().isPhysicsRunning())
				{
					platformResting = false;
				}
				savedPlatformX = x;
				savedPlatformY = y;
			}
			else
			{
				if(!platformResting)
				{
					platformResting = true;
					platformCycleResting = 0f;
				}
			}
		}
		// Four 0.25 s phases move it from y-42 to y-46, back to y-42, to y-38, and back to y-42.
		if(platformResting)
		{
			float second = platformCycleResting;
			float firstEnd = .25f;
			float secondBegin = firstEnd;
			float secondEnd = secondBegin*2;
			float thirdBegin = secondEnd;
			float thirdEnd = thirdBegin+firstEnd;

			if(second<=(firstEnd))
			{
				myY = y-platformHeight + 9 - PLATFORM_MOVEMENT*(second)/(firstEnd);
			
			}
			else if(second<=(secondEnd))
			{
				second-=secondBegin;
				myY = y-platformHeight + 9 - PLATFORM_MOVEMENT + PLATFORM_MOVEMENT*second/(firstEnd);
			
			}
			else if(second<=(thirdEnd))
			{
				second-=thirdBegin;
				myY = y-platformHeight + 9 + PLATFORM_MOVEMENT*second/(firstEnd);
			
			}
			else
			{
				second-=thirdEnd;
				myY = y-platformHeight+ 9 + PLATFORM_MOVEMENT - PLATFORM_MOVEMENT*second/(firstEnd);
			}
			
			platformMiddle.setPosition(x, myY);
			// The end caps are offset by half of each width, so they sit flush on either side of
			// the middle tile.
			platformLeft.setPosition(x - platformMiddle.getWidth()/2 - platformLeft.getWidth()/2, myY);
			platformRight.setPosition(platformMiddle.getWidth()/2 + x + platformRight.getWidth()/2, myY);
		}
		else
		{
			platformMiddle.setPosition(x, myY);
			platformLeft.setPosition(x - platformMiddle.getWidth()/2 - platformLeft.getWidth()/2, myY);
			platformRight.setPosition(platformMiddle.getWidth()/2 + x + platformRight.getWidth()/2, myY);
		}
		
	}

	public void destroyPiston(Vector<RotatedRectInfo> rectInfo) {
		// The sensor fixture is destroyed before its base body. The rect entry is removed only
		// from the vector passed in here.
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
		if(rectInfo != null)
		{	
			rectInfo.remove(myRectInfo);
		}
	}

	/**
	 * This moves the platform sprites into the object's own layer, added after its existing
	 * children.
	 */
	public void goDark()
	{
		platformLeft.removeFromParent();
		platformRight.removeFromParent();
		platformMiddle.removeFromParent();
		
		layer.getSpriteGroup().addChild(platformLeft);
		layer.getSpriteGroup().addChild(platformRight);
		layer.getSpriteGroup().addChild(platformMiddle);
	}
	
	public void goFullBrightness()
	{
		platformLeft.removeFromParent();
		platformRight.removeFromParent();
		platformMiddle.removeFromParent();
		
		backgroundLayer.getSpriteGroup().addChild(platformLeft);
		backgroundLayer.getSpriteGroup().addChild(platformRight);
		backgroundLayer.getSpriteGroup().addChild(platformMiddle);
		// Sending middle, then right, then left to the back leaves left backmost, then right, then
		// middle, all behind the water sprites in that group.
		backgroundLayer.getSpriteGroup().sendChildToBack(platformMiddle);
		backgroundLayer.getSpriteGroup().sendChildToBack(platformRight);
		backgroundLayer.getSpriteGroup().sendChildToBack(platformLeft);
	}
}
