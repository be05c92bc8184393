/*
 * Animates a jelly character whose position comes from a Box2D body, driving an AnimationView and
 * a plank AnimationView from a small state machine. Physics pushes positions in through
 * updateFromPhysics, and the game calls update(float) each frame: it moves through none, waiting
 * on the plank, initial fall, bounce and rolling, then places and rotates the view. The two
 * anonymous AnimationView subclasses override update so that the fall animation follows the
 * distance fallen, and the plank advances by the same shared dtFall step. setJellySequence
 * switches sequences and writes the current hat and accessory image names into the static
 * animation. initAnimation must run before any Jelly is built, because a field initializer reads
 * the static animation.
 */
package com.welronix.jellyflop_demobuynow.game.gameobject;

import com.welronix.jellyflop_demobuynow.game.layer.GameLayer;
import com.welronix.jellyflop_demobuynow.game.layer.Layer;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.HatsPullableView;
import com.welronix.jellyflop_demobuynow.util.Easing;
import com.welronix.jellyflop_demobuynow.util.PolarCoord;
import com.welronix.system.Preferences;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;
import com.welronix.ui.animation.AnimatedView;
import com.welronix.ui.animation.Animation;
import com.welronix.ui.animation.AnimationSequence;
import com.welronix.ui.animation.AnimationView;
import com.welronix.ui.node.Sprite;
import com.welronix.ui.particles.ParticleProducer;
import com.welronix.ui.particles.ParticleSystem2D;
import com.welronix.util.Point;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Fixture;

public class Jelly extends GameObject {

	/**
	 * Shared by every Jelly, so hat image names written into its sequences in setJellySequence
	 * affect all instances.
	 */
	private static Animation jellyAnimation;
	
	public static final int STATE_NONE = -1;
	public static final int STATE_WAITING = 0;
	public static final int STATE_INIT_FALL = 1;
	public static final int STATE_BOUNCE = 2;
	public static final int STATE_ROLLING = 3;
	/**
	 * Delay in seconds between ensureRolling and the switch to rolling.
	 */
	private static final float WAIT_TO_ROLL_TOTAL = .05f;
	/**
	 * Delay in seconds between stopRolling and the return to bounce.
	 */
	private static final float WAIT_ROLL_TO_BOUNCE_TOTAL = .1f;
	private static final float MARIO_DEATH_TIME = .3f;
	private static final float MARIO_DEATH_Y = -150f;
	private static final float MARIO_DEATH_X = 50f;
	private static final float MARIO_DEATH_X_SPEED = 1000f;
	/**
	 * Seconds of near-zero body speed before update asks the game to kill the jelly.
	 */
	private static final float NO_MOVEMENT_RESET_TIME = 3f;
	
	/**
	 * Cleared by pauseAnimation; gates bounce positioning, the rolling animation advance and both
	 * death animations.
	 */
	private boolean shouldUpdate = true;
	private Point position = Point.makePoint(0, 0);
	private Body body;
	private int state;
	private boolean goingLeft;
	/**
	 * Physics Y distance over which the whole plank_fall_front sequence plays; see the
	 * jellyAnimationView update.
	 */
	private float fallDistance = 270f;
	private float waitingToRollTime;
	/**
	 * Both are -1 sentinels set by startLevel, so the first fall frame records the real start Y.
	 */
	private float prevFallY;
	private float startFallY;
	private boolean tryingToRoll;
	private boolean tryingToGoBackToBounce;
	private float waitingToGoBackToBounce;
	/**
	 * Time step the plank animation advances by each frame; the fall logic sets it, and setState
	 * fixes it at .01 once the jelly leaves the plank.
	 */
	private float dtFall;
	/**
	 * Left empty unless the zone selects a particle file; while it is empty, no impact particles
	 * are spawned.
	 */
	private String impactParticleStr = "";
	private boolean onDeathAnim;
	private boolean jellySwimLeft;
	private float jellySwimXTarget;
	private float jellySwimX;
	private float jellySwimY;
	private boolean jellyDropping;
	private boolean onMarioDeathAnim;
	private float marioDeathTime;
	private float marioDeathYOffset;
	private String hatName = "none";
	/**
	 * Remembered so updateHat can replay the current sequence with new hat settings.
	 */
	private String currentSequence = "plank_front";
	/**
	 * Reads the static animation during construction and throws if initAnimation has not been
	 * called.
	 */
	private float totalFallTime = jellyAnimation.getSequence("plank_fall_front").getDuration();
	private boolean hatScale = false;
	private float waitForNoMovementTime = 0f;

	/**
	 * Field initializers for jellyAnimationView and plank run before this body, so both views
	 * already exist here.
	 */
	public Jelly(Layer layer) {
		super(layer);
		state = STATE_NONE;
		
		hatName = Preferences.getSharedPreferences().getString("currentHat");
		hatScale = Preferences.getSharedPreferences().getBoolean("currentHatScale");

		layer.getOffsetView().addChild(plank);
		layer.getOffsetView().addChild(jellyAnimationView);
		// Sending the jelly and then the plank to the back leaves the plank behind the jelly, and
		// both behind the layer's other children.
		layer.getOffsetView().sendChildToBack(jellyAnimationView);
		layer.getOffsetView().sendChildToBack(plank);
		jellyParticles = new ParticleSystem2D();
		layer.getOffsetView().addChild(jellyParticles);
		jellyParticles.setAtlas(TextureAtlas.getAtlasNamed("particles.atlas"));

		// jelly splat particles on ground
		int zoneIndex = getZoneIndex();
		if (zoneIndex == 3) {
			impactParticleStr = "cloud_snow.particle";
		} else if (zoneIndex == 1) {
			impactParticleStr = "cloud_sand.particle";
		}
	}

	public static void initAnimation() {
		jellyAnimation = Animation.load("jelly.animation");
	}

	public static Animation getJellyAnimation() {
		return jellyAnimation;
	}

	private int getZoneIndex() {
		return getGame().getLevel().getZoneIndex();
	}

	/**
	 * Shared scratch point; correctionImageLocation overwrites it on every call, so callers must
	 * copy it if they keep it.
	 */
	public static Point tempPoint = new Point.Int(0, 0);

	public void setBody(Body body) {
		this.body = body;
	}

	public Body getBody() {
		return body;
	}

	/**
	 * Detaches and nulls both views, so any later call that touches them throws. The state is set
	 * directly, without setState's sequence changes.
	 */
	public void removeFromParent() {
		jellyAnimationView.removeFromParent();
		jellyAnimationView = null;

		plank.removeFromParent();
		plank = null;
		state = STATE_WAITING;
	}

	@Override
	public void updateFromPhysics(float newX, float newY, float newAngle) {
		position.set(newX, newY);
		((GameLayer)layer).updateAltimeter(newX, newY);
	}
	
	public void pauseAnimation(){
		shouldUpdate = false;
	}
	
	public void resumeAnimation(){
		shouldUpdate = true;
	}

	public Point correctionImageLocation() {
		tempPoint.set(position.getX(), position.getY());
		return tempPoint;
	}

	/**
	 * Returns the direction of the body's velocity converted to screen radians, using the shared
	 * PolarCoord.tempCoord scratch object.
	 */
	public float correctionImageRotation() {
		PolarCoord.tempCoord.setWithCartesian(body.getLinearVelocity().x, body.getLinearVelocity().y);
		return PolarCoord.tempCoord.getPhysicsToScreenRadians();
	}

	public float getPhysicsX() {
		return position.getXf();
	}

	public float getPhysicsY() {
		return position.getYf();
	}

	public float getAtlasSpriteX() {
		return jellyAnimationView.getXf();
	}

	public float getAtlasSpriteY() {
		return jellyAnimationView.getYf();
	}

	/**
	 * setJellySequence runs before state is updated, so it still sees the old state. That is how
	 * WAITING to INIT_FALL picks plank_fall_back and NONE to WAITING picks plank_still for the
	 * plank. Repeating the current state does nothing.
	 */
	public void setState(int newState) {
		if (state == newState) {
			return;
		}

		// Leaving rolling undoes the vertical flip that updateRolling applies for leftward travel.
		if (state == Jelly.STATE_ROLLING) {
			jellyAnimationView.setScaleY(1);
			goingLeft = false;
		}
		if (newState == Jelly.STATE_ROLLING) {
			setJellySequence("roll");
			// Starts the roll sequence partway in rather than at its first frame.
			jellyAnimationView.setCurrentTime(.216667f);
			jellyAnimationView.setAnchorPoint(.5f, .55f);
		}
		if (newState == Jelly.STATE_BOUNCE) {
			setJellySequence("fly");
			jellyAnimationView.setAnchorPoint(.5f, .45f);
		}
		if (newState == Jelly.STATE_INIT_FALL) {
			setJellySequence("plank_fall_front");
			jellyAnimationView.setAnchorPoint(.55f, .15f);

			jellyAnimationView.setPosition(getPhysicsX()+17,getPhysicsY()-4);
		} else if (newState == Jelly.STATE_WAITING) {
			setJellySequence("plank_front");
			// Anchor and position for the jelly and plank are set only on the first move out of
			// NONE.
			if (state == Jelly.STATE_NONE) {
				jellyAnimationView.setAnchorPoint(.5f, .5f);
				jellyAnimationView.setPosition(getPhysicsX()+18,getPhysicsY());
				
				plank.setAnchorPoint(.55f, .15f);
				plank.setPosition(getPhysicsX()+17,getPhysicsY()-4);
			}
		} else if (plank.getSequence().equals(jellyAnimation.getSequence("plank_still")) || plank.getSequence().equals(jellyAnimation.getSequence("plank_fall_back"))) {
			removeFeetFromPlank();
			dtFall = .01f;
		}

		state = newState;
	}
	

	/**
	 * The leg sprites are optional; each is hidden only if it is found.
	 */
	private void removeFeetFromPlank() {
		AnimationView plank_back = (AnimationView)plank.getView("plank_back");
		if (plank_back != null) {
			Sprite leftLeg = (Sprite)plank_back.getView("jelly_leg_plank_ctx3");
			Sprite rightLeg = (Sprite)plank_back.getView("jelly_leg_plank_ctx2");
			if (leftLeg != null) {
				leftLeg.setVisible(false);
			}
			if (rightLeg != null) {
				rightLeg.setVisible(false);
			}
		}
	}
	
	/**
	 * Besides switching the sequence, this sets which hat, accessory and plain-face views are
	 * visible, based on hatName and hatScale.
	 */
	private void setJellySequence(String seq){
		currentSequence = seq;
		
		jellyAnimationView.setSequence(jellyAnimation.getSequence(seq));
		
		if (seq.equals("plank_fall_front") && state == Jelly.STATE_WAITING) {
			plank.setSequence(jellyAnimation.getSequence("plank_fall_back"));
		} else if (seq.equals("plank_front") && state == Jelly.STATE_NONE) {
			plank.setSequence(jellyAnimation.getSequence("plank_still"));
		}
		
		// For the chased and plank fall sequences, the hat swap views sit inside a nested child
		// view, so the search starts there.
		AnimationView jellyView = jellyAnimationView;
		if (seq.equals("chased_right") || seq.equals("chased_left")){
			jellyView = (AnimationView) jellyAnimationView.getView("chased_body_smooshdown");
		}
		else if (seq.equals("plank_fall_front")){
			jellyView = (AnimationView) jellyAnimationView.getView("plank_front");
		}
		
		if (hatName.equals("none")){
			if (!seq.equals("roll")){
				View swap_scale = jellyView.getView("swap_scale");
				View swap_noscale = jellyView.getView("swap_noscale");
				int num = 0;
				// Tries the unsuffixed name first, then suffixes 1, 2 and up to the number of
				// sequences; with 5 sequences it tries swap_scale1 to swap_scale5.
				while ((swap_scale == null || swap_noscale == null) && num < jellyAnimation.getSequences().size()){				
					num ++;
					
					swap_scale = jellyView.getView("swap_scale" + num);
					swap_noscale = jellyView.getView("swap_noscale" + num);
				}
				
				if (swap_scale != null && swap_noscale != null){
					swap_scale.setVisible(false);
					swap_noscale.setVisible(false);
				}
				else{
					// With no hat, a sequence that lacks the scale and noscale pair is left as it
					// is, and the accessory is not searched for.
					return;
				}
				
				View swap_accessory = jellyView.getView("swap_accessory");
				num = 0;
				while (swap_accessory == null && num < jellyAnimation.getSequences().size()){
					num ++;
					swap_accessory = jellyView.getView("swap_accessory" + num);
				}
				
				if (swap_accessory != null){
					swap_accessory.setVisible(false);
				}
			}	
			else{
				// The roll sequence uses fixed view names: it shows the plain blinking face and
				// hides the roll hat and accessory.
				jellyView.getView("normal_blink").setVisible(true);
				jellyView.getView("swap_scaleroll").setVisible(false);
				jellyView.getView("swap_accessory1").setVisible(false);
			}
		}
		else{
			if (!seq.equals("roll")){
				AnimationView swap_scale = (AnimationView) jellyView.getView("swap_scale");
				AnimationView swap_noscale = (AnimationView) jellyView.getView("swap_noscale");
				int num = 0;
				while ((swap_scale == null || swap_noscale == null) && num < jellyAnimation.getSequences().size()){
					
					num++;
		
					swap_scale = (AnimationView) jellyView.getView("swap_scale" + num);
					swap_noscale = (AnimationView) jellyView.getView("swap_noscale" + num);
				}
				
				// Both views must be found; otherwise the method returns without changing any hat
				// images.
				if (swap_scale != null && swap_noscale != null){
					
				}
				else{
					return;
				}
				
				AnimationView swap_accessory = (AnimationView) jellyView.getView("swap_accessory");
				num = 0;
				while (swap_accessory == null && num < jellyAnimation.getSequences().size()){
							
					num ++;
					
					swap_accessory = (AnimationView) jellyView.getView("swap_accessory" + num);
				}
				
				if (swap_accessory != null){
					
				}
				else{
					return;
				}
						
				if (hatScale){
					// Replaces the image property at time 0 of the shared swap_scale sequence with
					// the small worn-hat image for hatName, so every view playing it shows that
					// hat.
					jellyAnimation.getSequence("swap_scale").setProperty((AnimatedView)jellyAnimation.getSequence("swap_scale").getViews().toArray()[0], AnimationSequence.Property.IMAGE_NAME, 0f, "hats_selector_wear_sm_" + hatName + ".ctx");
					jellyAnimation.getSequence("swap_scale").setLoops(true);
					swap_scale.setVisible(true);
					swap_noscale.setVisible(false);	
				}
				else{
					jellyAnimation.getSequence("swap_noscale").setProperty((AnimatedView)jellyAnimation.getSequence("swap_noscale").getViews().toArray()[0], AnimationSequence.Property.IMAGE_NAME, 0f, "hats_selector_wear_sm_" + hatName + ".ctx");
					jellyAnimation.getSequence("swap_noscale").setLoops(true);
					swap_noscale.setVisible(true);
					swap_scale.setVisible(false);
				}
				if (HatsPullableView.hasAccessory(hatName)){
					jellyAnimation.getSequence("swap_accessory").setProperty((AnimatedView)jellyAnimation.getSequence("swap_accessory").getViews().toArray()[0], AnimationSequence.Property.IMAGE_NAME, 0f, "hats_selector_access_sm_" + hatName + ".ctx");
					jellyAnimation.getSequence("swap_accessory").setLoops(true);
					swap_accessory.setVisible(true);
				}
				else{
					swap_accessory.setVisible(false);
				}
			}
			else{
				View normal = jellyView.getView("normal_blink");
				normal.setVisible(false);
			
				// Rolling uses a separate roll hat image and hides the normal face view.
				jellyAnimation.getSequence("swap_scaleroll").setProperty((AnimatedView)jellyAnimation.getSequence("swap_scaleroll").getViews().toArray()[0], AnimationSequence.Property.IMAGE_NAME, 0f, "hats_wear_sm_roll_" + hatName + ".ctx");
				jellyAnimation.getSequence("swap_scaleroll").setLoops(true);	
				
				AnimationView accessory = (AnimationView) jellyView.getView("swap_accessory1");
				if (HatsPullableView.hasAccessory(hatName)){
					jellyAnimation.getSequence("swap_accessory").setProperty((AnimatedView)jellyAnimation.getSequence("swap_accessory").getViews().toArray()[0], AnimationSequence.Property.IMAGE_NAME, 0f, "hats_selector_access_sm_" + hatName + ".ctx");
					jellyAnimation.getSequence("swap_accessory").setLoops(true);
					accessory.setVisible(true);
				}
				else{
					accessory.setVisible(false);
				}
			}
		}
	}

	/**
	 * Order matters: the state step runs first, then the pending roll and bounce timers, then the
	 * no-movement check. Once a death animation starts, only the final block runs.
	 */
	public void update(float dtDriver) {
		if(!onDeathAnim){
			switch (state) {
			// initialize state
			case Jelly.STATE_NONE:
				setState(Jelly.STATE_WAITING);
				break;
			case Jelly.STATE_BOUNCE:
				if (shouldUpdate){
					updateRotationAndPosition(false, getPhysicsX(), getPhysicsY(), correctionImageRotation());
				}
				break;
				
			case Jelly.STATE_ROLLING:
				updateRolling(dtDriver);
				break;
			}
			// Rolling is entered only from INIT_FALL or BOUNCE; while waiting on the plank, the
			// request keeps accumulating time until the fall begins.
			if (tryingToRoll) {
				waitingToRollTime += dtDriver;
				if (waitingToRollTime >= WAIT_TO_ROLL_TOTAL) {
					if ((state != Jelly.STATE_ROLLING) && (state != Jelly.STATE_NONE) && (state != Jelly.STATE_WAITING)) {
						setState(Jelly.STATE_ROLLING);
					}
				}
			}
			if (tryingToGoBackToBounce) {
				waitingToGoBackToBounce += dtDriver;
				if (waitingToGoBackToBounce >= WAIT_ROLL_TO_BOUNCE_TOTAL) {
					if ((state == Jelly.STATE_ROLLING)) {
						tryingToRoll = false;
						waitingToRollTime = 0f;
						setState(Jelly.STATE_BOUNCE);
					}
				}
			}

			// automatically kill jelly for no movement in 3 seconds
			if (state != Jelly.STATE_WAITING && state != Jelly.STATE_INIT_FALL && state != Jelly.STATE_NONE) {
				// The squared-speed threshold of .001 means a speed of about 0.032 or less. Any
				// faster frame resets the 3-second count.
				if (getBody().getLinearVelocity().lengthSquared() <= .001) {
					waitForNoMovementTime += dtDriver;
					if (waitForNoMovementTime > NO_MOVEMENT_RESET_TIME) {
						getGame().killJellyForNoMovement();
					}
				} else {
					waitForNoMovementTime = 0;
				}
			}
		}

		if(onDeathAnim && shouldUpdate){
			if(onMarioDeathAnim){
				marioDeathTime += dtDriver;
				if(marioDeathTime <= MARIO_DEATH_TIME){
					// Over the first 0.3 s, y eases out from physics Y by -150 and x starts a 0.6
					// s tween toward physics X + 100. Rotation turns from -PI/2 by PI across the
					// whole 0.6 s.
					float x = Easing.getTweenValue(marioDeathTime, getPhysicsX(), 100f, MARIO_DEATH_TIME*2);
					float y = Easing.getEaseOutValue(marioDeathTime, getPhysicsY(), MARIO_DEATH_Y, MARIO_DEATH_TIME);
					float rotation = Easing.getEaseInEaseOutValue(marioDeathTime, -(float)(Math.PI/2), (float)(Math.PI), MARIO_DEATH_TIME*2);	
					updateRotationAndPosition(false, x, y, rotation);
				}
				else if(marioDeathTime <= MARIO_DEATH_TIME*2){
					float x = Easing.getTweenValue(marioDeathTime, getPhysicsX(), 100f, MARIO_DEATH_TIME*2);
					// Second 0.3 s: y eases back in from physics Y - 150 by +150, returning to
					// physics Y.
					float y = Easing.getEaseInValue(marioDeathTime-MARIO_DEATH_TIME, getPhysicsY()+MARIO_DEATH_Y, -MARIO_DEATH_Y, MARIO_DEATH_TIME);
					float rotation = Easing.getEaseInEaseOutValue(marioDeathTime, -(float)(Math.PI/2), (float)(Math.PI), MARIO_DEATH_TIME*2);
					updateRotationAndPosition(false, x, y, rotation);
				}
				else{
					// After 0.6 s, the offset grows at 1000 units per second; 0.1 s later y is
					// physics Y + 100. The game checks y each frame.
					marioDeathYOffset += MARIO_DEATH_X_SPEED*dtDriver;
					float x = getPhysicsX()+100f;
					float y = getPhysicsY()+marioDeathYOffset;
					updateRotationAndPosition(false, x, y, (float)(Math.PI/2));
					getGame().checkMarioDeathY(y);
				}
			}
			else{
				// Once dropOntoPlatform has run, every later frame hands control to
				// jellyBackOnPlatform(false).
				if(jellyDropping)
					getGame().jellyBackOnPlatform(false);
				else{
					if(jellySwimLeft){
						// Moves 1000 units per second until it passes the target set by
						// swimOffThenJumpUp; with dt 0.016 that is 16 units per frame.
						jellySwimX -= MARIO_DEATH_X_SPEED*dtDriver;
						if(jellySwimX < jellySwimXTarget)
							dropOntoPlatform();
						else
							updateRotationAndPosition(false, jellySwimX, jellySwimY, 0);
					}
					else{
						jellySwimX += MARIO_DEATH_X_SPEED*dtDriver;
						if(jellySwimX > jellySwimXTarget)
							dropOntoPlatform();
						else
							updateRotationAndPosition(false, jellySwimX, jellySwimY, 0);
					}
				}
			}
		}
	}
	
	/**
	 * Uses opacity, not removal, so the view keeps updating while hidden.
	 */
	public void setVisible(boolean visible){			
		if (visible)
			jellyAnimationView.setOpacity(1f);
		else
			jellyAnimationView.setOpacity(0f);	
	}
	
	private void dropOntoPlatform(){
		jellyDropping = true;
		setState(Jelly.STATE_WAITING);
	}

	private void updateRolling(float dtDriver) {
		// rolling
		jellyAnimationView.setRotation(correctionImageRotation());
		jellyAnimationView.setPosition(getPhysicsX(), getPhysicsY());

		// Leftward travel flips the view vertically. The flip is applied only when the direction
		// changes, not every frame.
		boolean newGoingLeft = (getBody().getLinearVelocity().x < 0);
		if (goingLeft != newGoingLeft) {
			goingLeft = newGoingLeft;
			if (goingLeft) {
				jellyAnimationView.setScaleY(-1);
			} else {
				jellyAnimationView.setScaleY(1);
			}
		}
	}

	private void updateRotationAndPosition(boolean animationRunning, float x, float y, float physAngle) {			
		// While swimming off, the chased sequence is installed once, guarded by the current
		// sequence; later frames only set X, keeping the Y set here.
		if(isSwimmingOffScreen()){
			if(!jellyAnimationView.getSequence().equals(jellyAnimation.getSequence("chased_left")) &&
					!jellyAnimationView.getSequence().equals(jellyAnimation.getSequence("chased_right"))){
				jellyAnimationView.setAnchorPoint(.5f, .5f);
				jellyAnimationView.setScaleY(1);
				jellyAnimationView.setRotation(0);
	
				jellyAnimationView.setDelegate(new AnimationView.Delegate(){
					@Override
					public void willLoopSequence(AnimationView animationView,
							AnimationSequence sequence) {
						// Each time the chased sequence loops, an impact puff spawns at the bottom
						// centre of the view.
						if(impactParticleStr != ""){
							try{
								ParticleProducer splatParticle = new ParticleProducer(impactParticleStr);
								splatParticle.setPosition(animationView.getXf()+animationView.getWidth()/2, animationView.getYf()+animationView.getHeight());
								jellyParticles.addProducer(splatParticle);
							}
							catch(Exception e){
								e.printStackTrace();
							}
						}
					}
					
					@Override
					public View willLoadView(AnimationView animationView, AnimatedView animatedView) {
						return null;
					}
	
					@Override
					public View didLoadView(AnimationView animationView, View view,
							AnimatedView animatedView) {
						return null;
					}
	
					@Override
					public void didFinishSequence(AnimationView animationView,
							AnimationSequence sequence) {
						
					}
				});
				
				// Swimming left plays chased_right and swimming right plays chased_left.
				setJellySequence(!jellySwimLeft? "chased_left" : "chased_right");
				
				layer.getOffsetView().sendChildToBack(jellyAnimationView);
				layer.getOffsetView().sendChildToBack(plank);
				
				// Centres the view vertically on y once, at the moment the sequence switches.
				jellyAnimationView.setY(y - jellyAnimationView.getHeight()/2);
				
				if(impactParticleStr != ""){
					try{
						ParticleProducer splatParticle = new ParticleProducer(impactParticleStr);
						splatParticle.setPosition(x, jellyAnimationView.getYf()+jellyAnimationView.getHeight()/2);
						jellyParticles.addProducer(splatParticle);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			
			jellyAnimationView.setX(x);
		}
		else{
			float rotation = physAngle;
			// Rolling uses the raw velocity angle; every other state adds PI/2.
			if (state != Jelly.STATE_ROLLING) {
				rotation += (float)(Math.PI/2); // accommodate animation format facing up and not right
			}
	
			if (!animationRunning) {
				jellyAnimationView.setRotation(rotation);
			}
			jellyAnimationView.setPosition(x, y);
			PolarCoord.tempCoord.setPolarWithRadian(0, physAngle);
		}
	}

	/**
	 * Only a jelly waiting on its plank can start the fall. The -1 values make the first fall
	 * frame record the starting Y.
	 */
	public void startLevel() {
		if (state == Jelly.STATE_WAITING) {
			startFallY = -1;
			prevFallY = -1;
			setState(Jelly.STATE_INIT_FALL);
		}
	}

	private void doneInitFall() {
		removeFeetFromPlank();
		setState(Jelly.STATE_BOUNCE);
	}

	public void ensureRolling() {
		tryingToRoll = true;
		tryingToGoBackToBounce = false;
		waitingToGoBackToBounce = 0f;
	}

	/**
	 * When rolling, asks for the delayed return to bounce; when a roll is only pending, cancels it
	 * and clears its timer.
	 */
	public void stopRolling() {
		if (state == Jelly.STATE_ROLLING) {
			tryingToGoBackToBounce = true;
		} else if (tryingToRoll) {
			tryingToRoll = false;
			waitingToRollTime = 0f;
		}
	}
	public boolean isAnimatingDeath() {
		return onDeathAnim;
	}
	
	public boolean isSwimmingOffScreen(){
		return onDeathAnim && !onMarioDeathAnim;
	}
	
	public void startMarioDeathAnim(){
		setState(Jelly.STATE_BOUNCE);
		onDeathAnim = true;
		onMarioDeathAnim = true;
		marioDeathTime = 0f;
		marioDeathYOffset = 0f;
	}

	/**
	 * Coming from the other death animation, the swim starts where that animation last drew the
	 * jelly. The direction is chosen by comparison with getBaddieX: with levelWidth 1000 and
	 * extraLevelWidth 200, the target is -400 on the left or 1400 on the right.
	 */
	public void swimOffThenJumpUp(float jellyPlatformX, float jellyPlatformY, float levelWidth, float extraLevelWidth, float extraLevelHeight) {
		setState(Jelly.STATE_BOUNCE);
		onDeathAnim = true;
		if(onMarioDeathAnim){
			jellySwimX = getPhysicsX()+100f;
			jellySwimY = getPhysicsY()+marioDeathYOffset;
		}
		else{
			jellySwimX = getPhysicsX();
			jellySwimY = getPhysicsY();
		}
		onMarioDeathAnim = false;
		if (jellySwimX <= getGame().getBaddieX()) {
			jellySwimLeft = true;
			jellySwimXTarget = -extraLevelWidth*2f;
		} else {
			jellySwimLeft = false;
			jellySwimXTarget = extraLevelWidth*2f + levelWidth;
		}
		jellyDropping = false;
	}
	
	/**
	 * Rereads the hat preferences and reapplies the current sequence so the change shows at once.
	 */
	public void updateHat(){
		hatName = Preferences.getSharedPreferences().getString("currentHat");
		hatScale = Preferences.getSharedPreferences().getBoolean("currentHatScale");
		
		setJellySequence(currentSequence);
	}
	
	public void recordCollision() {
		getGame().pLinesHit++;
	}

	public void checkForParticles(Fixture other,float jellyX,float jellyY,float dx,float dy){
		getGame().checkForFirstCollide(other,jellyX,jellyY,dx,dy);
	}
	
	/**
	 * In INIT_FALL, playback follows the distance fallen rather than the clock. After falling 135
	 * of 270 units, the sequence is at half of totalFallTime; a 27-unit step advances a tenth of
	 * it.
	 */
	private AnimationView jellyAnimationView = new AnimationView() {
		@Override
		protected void update(float dt) {
			if (state == Jelly.STATE_INIT_FALL) {
				if (startFallY == -1) {
					startFallY = getPhysicsY();
					prevFallY = getPhysicsY();
				}
				float fallTime = ((getPhysicsY() - startFallY) / fallDistance) * totalFallTime;
				// Any velocity direction other than straight down jumps the sequence to its end.
				if (correctionImageRotation() != (float)(Math.PI/2)) {
					fallTime = totalFallTime; // somehow the jelly is rotated
				}
				dtFall = Math.abs(((getPhysicsY() - prevFallY) / fallDistance) * totalFallTime);
				// Within 0.05 s of the end, the sequence snaps to the end and advances by dt, so
				// the plank also moves by a normal frame step.
				if (fallTime >= totalFallTime-.05f) {
					fallTime = totalFallTime;
					dtFall = dt;
				}
				super.update(dtFall);
				if (fallTime >= totalFallTime) {
					doneInitFall();
				}
				prevFallY = getPhysicsY();
			} else if (state == Jelly.STATE_ROLLING) {
				if(shouldUpdate){
					// The roll animation speed follows body speed, capped at twice real time:
					// speed 30 with dt 0.016 gives 0.08, capped at 0.032.
					float updateAmount = getBody().getLinearVelocity().length()*dt/6f;
					if(updateAmount > dt*2)
						updateAmount = dt*2;
					super.update(updateAmount);
				}
			} else {
				super.update(dt);
			}
		}
	};

	/**
	 * Advances by dtFall instead of frame time, so the plank moves in step with the jelly's fall.
	 */
	private AnimationView plank = new AnimationView() {

		@Override
		protected void update(float dt) {
			super.update(dtFall);
		}

	};

	private ParticleSystem2D jellyParticles;
}
