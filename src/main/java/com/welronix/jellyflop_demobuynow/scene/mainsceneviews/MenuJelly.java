package com.welronix.jellyflop_demobuynow.scene.mainsceneviews;

import com.welronix.jellyflop_demobuynow.game.gameobject.KeyFrameAnimator;
import com.welronix.jellyflop_demobuynow.util.Easing;
import com.welronix.jellyflop_demobuynow.util.PolarCoord;
import com.welronix.ui.interfaces.Movable;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.util.Point;

/**
 * Builds the menu jelly from six sprites (four legs, head, eyes) and animates them for one of
 * three states. The sprites are re-posed from x and y on every update, so setPosition only stores
 * the coordinates.
 */
public class MenuJelly implements Movable {
	/**
	 * Keyframe times below are frame counts at this rate. For example, the 71-frame sleep cycle
	 * lasts 71 / 24 ≈ 2.96 s.
	 */
	private static final float framesPerSecond = 24f;

	/**
	 * All animators are static, so every MenuJelly instance shares the same animator objects.
	 */
	private static final KeyFrameAnimator SLEEP_EYES_ANIMATOR = new KeyFrameAnimator(6, true, false, true,
			new int[]{0, 34, 71}, new float[]{0, -8, 0}, new int[]{0, 0}, 71, framesPerSecond);
	private static final KeyFrameAnimator SLEEP_HEAD_ANIMATOR = new KeyFrameAnimator(6, true, false, true,
			new int[]{0, 34, 71}, new float[]{0, -8, 0}, new int[]{0, 0}, 71, framesPerSecond);
	private static final KeyFrameAnimator SLEEP_LEG4_ANIMATOR = new KeyFrameAnimator(6, true, false, true,
			new int[]{0, 29, 71}, new float[]{0, -14.3f, 0}, new int[]{0, 0}, 71, framesPerSecond);
	private static final KeyFrameAnimator SLEEP_LEG3_ANIMATOR = new KeyFrameAnimator(6, true, false, true,
			new int[]{0, 32, 71}, new float[]{0, -15.7f, 0}, new int[]{0, 0}, 71, framesPerSecond);
	private static final KeyFrameAnimator SLEEP_LEG2_ANIMATOR = new KeyFrameAnimator(6, true, false, true,
			new int[]{0, 31, 71}, new float[]{0, -15.5f, 0}, new int[]{0, 0}, 71, framesPerSecond);
	private static final KeyFrameAnimator SLEEP_LEG1_ANIMATOR = new KeyFrameAnimator(6, true, false, true,
			new int[]{0, 30, 71}, new float[]{0, -14.2f, 0}, new int[]{0, 0}, 71, framesPerSecond);

	/**
	 * Eyes scale 1 → 0.1 → 1 over frames 35–39 for a blink. It runs in the eager and waiting
	 * states but not while asleep.
	 */
	private static final KeyFrameAnimator GLOBAL_BLINK_ANIMATOR = new KeyFrameAnimator(2, false, false, true,
			new int[]{0, 35, 37, 39}, new float[]{1, 1, .1f, 1}, 39, framesPerSecond);

	// State constants
	private static final int STATE_ASLEEP = 0;
	private static final int STATE_EAGER = 1;
	private static final int STATE_WAITING = 2;
	/**
	 * Whole squish length in seconds: 0.05 s squashing, then 0.05 s recovering.
	 */
	private static final float SQUISH_TIME = 0.1f;

	/**
	 * Leg rotation peaks are in radians: about −20.5°, 16.5° and −13.5° for legs 2, 3 and 4.
	 */
	private static final KeyFrameAnimator WAIT_LEG1_ANIMATOR = new KeyFrameAnimator(0, false, false, true,
			new int[]{0, 20, 45}, new float[]{0, -4, 0}, 45, framesPerSecond);
	private static final KeyFrameAnimator WAIT_LEG2_ANIMATOR = new KeyFrameAnimator(3, false, false, true,
			new int[]{0, 14, 32}, new float[]{0, -0.3577925f, 0}, 32, framesPerSecond);
	private static final KeyFrameAnimator WAIT_LEG3_ANIMATOR = new KeyFrameAnimator(3, false, false, true,
			new int[]{0, 16, 32}, new float[]{0, 0.287979327f, 0}, 32, framesPerSecond);
	private static final KeyFrameAnimator WAIT_LEG4_ANIMATOR = new KeyFrameAnimator(3, false, false, true,
			new int[]{0, 16, 32}, new float[]{0, -0.235619446f, 0}, 32, framesPerSecond);
	private static final KeyFrameAnimator WAIT_EYES_Y_ANIMATOR = new KeyFrameAnimator(0, false, false, true,
			new int[]{0, 22, 45}, new float[]{0, 2, 0}, 45, framesPerSecond);
	private static final KeyFrameAnimator WAIT_HEAD_SCALE_ANIMATOR = new KeyFrameAnimator(new int[]{1, 2},
			new boolean[]{false, false}, new boolean[]{false, false}, true, new int[][]{new int[]{0, 22, 45}, new int[]{0, 22, 45}},
			new float[][]{new float[]{1, 1.03f, 1}, new float[]{1, 1.07f, 1}}, 45, framesPerSecond);

	/**
	 * Leg tilts are in radians: 0.3927 is 22.5°, 0.3142 is 18°, 0.2618 is 15° and 0.1257 is 7.2°.
	 */
	private static final KeyFrameAnimator EAGER_HEAD_ANIMATOR = new KeyFrameAnimator(new int[]{6, 1, 2},
			new boolean[]{true, false, false}, new boolean[]{false, false, false}, true, new int[][]{new int[]{0, 7, 16, 18},
			new int[]{0, 7, 16, 18}, new int[]{0, 7, 16, 18}}, new float[][]{new float[]{0, -28, 0, 0},
			new float[]{1, 0.9f, 1, 1}, new float[]{1, 1.08f, 1, 1}}, new int[][]{new int[]{2, 2, 0},
			new int[]{2, 2, 0}, new int[]{2, 2, 0}}, 18, framesPerSecond);
	private static final KeyFrameAnimator EAGER_LEG1_ANIMATOR = new KeyFrameAnimator(new int[]{5, 6, 2, 3},
			new boolean[]{true, true, false, true}, new boolean[]{false, false, false, false}, true, new int[][]{new int[]{0, 7, 18},
			new int[]{0, 7, 18}, new int[]{0, 7, 18}, new int[]{0, 7, 18}}, new float[][]{new float[]{0, 6, 0},
			new float[]{0, -32, 0}, new float[]{1, 0.76f, 1}, new float[]{-0.3926991f, 0, -0.3926991f}},
			new int[][]{new int[]{2, 2}, new int[]{2, 2}, new int[]{2, 2}, new int[]{2, 2}}, 18, framesPerSecond);
	private static final KeyFrameAnimator EAGER_LEG2_ANIMATOR = new KeyFrameAnimator(new int[]{5, 6, 2, 3},
			new boolean[]{true, true, false, true}, new boolean[]{false, false, false, false}, true, new int[][]{new int[]{0, 7, 18},
			new int[]{0, 7, 18}, new int[]{0, 7, 18}, new int[]{0, 7, 18}}, new float[][]{new float[]{0, 3, 0},
			new float[]{0, -35, 0}, new float[]{1, 0.76f, 1}, new float[]{-0.31415927f, -0.12566371f, -0.31415927f}},
			new int[][]{new int[]{2, 2}, new int[]{2, 2}, new int[]{2, 2}, new int[]{2, 2}}, 18, framesPerSecond);
	private static final KeyFrameAnimator EAGER_LEG3_ANIMATOR = new KeyFrameAnimator(new int[]{5, 6, 2, 3},
			new boolean[]{true, true, false, true}, new boolean[]{false, false, false, false}, true, new int[][]{new int[]{0, 7, 18},
			new int[]{0, 7, 18}, new int[]{0, 7, 18}, new int[]{0, 7, 18}}, new float[][]{new float[]{0, -12, 0},
			new float[]{0, -34, 0}, new float[]{1, 0.76f, 1}, new float[]{0.2617994f, -0.31415927f, 0.2617994f}},
			new int[][]{new int[]{2, 2}, new int[]{2, 2}, new int[]{2, 2}, new int[]{2, 2}}, 18, framesPerSecond);
	private static final KeyFrameAnimator EAGER_LEG4_ANIMATOR = new KeyFrameAnimator(new int[]{5, 6, 2, 3},
			new boolean[]{true, true, false, true}, new boolean[]{false, false, false, false}, true, new int[][]{new int[]{0, 7, 18},
			new int[]{0, 7, 18}, new int[]{0, 7, 18}, new int[]{0, 7, 18}}, new float[][]{new float[]{0, -4, 0},
			new float[]{0, -33, 0}, new float[]{1, 0.76f, 1}, new float[]{0.3926991f, 0, 0.3926991f}},
			new int[][]{new int[]{2, 2}, new int[]{2, 2}, new int[]{2, 2}, new int[]{2, 2}}, 18, framesPerSecond);

	// the sprites that make up the jelly
	private AtlasSprite leg1, leg2, leg3, leg4, head, eyes;
	private int x, y;
	private float legWidth, headHeight;
	// state variables
	private int state;
	private boolean useRealWaitingPositions = false;
	// these vars are used to keep track of a squish effect for when the jelly is
	// waiting
	private boolean doingSquishForLanding = false;
	private float squishTimeElapsed = 0;
	// the group that this jelly is using for its components
	private AtlasSpriteGroup group;


	/**
	 * One Point shared by every instance and returned by getPosition. Callers must copy it before
	 * the next getPosition call on any MenuJelly.
	 */
	private static final Point tempPoint = new Point.Int(0, 0);


	public MenuJelly(AtlasSpriteGroup group, boolean jellyAsleep) {
		this.group = group;

		if (jellyAsleep)
			state = STATE_ASLEEP;
		else
			state = STATE_EAGER;

		// State must be set before this call, because it picks the eye image.
		addAtlases();
	}

	/*
	 * This method makes and adds all of the objects needed to make the MenuJelly look the way that it does.
	 */
	private void addAtlases() {
		leg1 = new AtlasSprite("jelly_leg.png", group);
		leg4 = new AtlasSprite("jelly_leg.png", group);
		leg2 = new AtlasSprite("jelly_leg.png", group);
		leg3 = new AtlasSprite("jelly_leg.png", group);
		head = new AtlasSprite("jelly_head.png", group);
		if (state == STATE_EAGER)
			eyes = new AtlasSprite("jelly_eyes_eager.png", group);
		else
			eyes = new AtlasSprite("jelly_eyes_happy.png", group);

		leg1.setAnchorPoint(0.5f, 0);
		leg2.setAnchorPoint(0.5f, 0);
		leg3.setAnchorPoint(0.5f, 0);
		leg4.setAnchorPoint(0.5f, 0);
		head.setAnchorPoint(0.5f, 0.5f);
		eyes.setAnchorPoint(0.5f, 0.5f);

		// Measured once from the original sprites. setWaiting swaps in new leg sprites without
		// re-measuring, but the waiting pose never reads these values.
		headHeight = head.getHeight();
		legWidth = leg1.getWidth();
	}

	/*
	 * Sets this jelly's x and y. This method implements the Movable interface.
	 */
	@Override
	public void setPosition(int newX, int newY) {
		x = newX;
		y = newY;
	}

	/*
	 * Gets this jellys x value
	 */
	@Override
	public int getX() {
		return x;
	}

	/*
	 * Gets this jellys y value.
	 */
	@Override
	public int getY() {
		return y;
	}

	/*
	 * Updates the positions and animators of all the components according to the jelly's current state.
	 */
	public void update(float dt) {
		if (state == STATE_ASLEEP) {
			// A rotation of −π/2 gives imageRotation 0, so the sprites are drawn upright.
			updateRotationAndPosition(false, x, y, -(float) (Math.PI / 2f));
			updateJellySleeping(dt);
		} else if (state == STATE_EAGER) {
			updateRotationAndPosition(false, x, y, -(float) (Math.PI / 2f));
			updateEager(dt);
		} else if (state == STATE_WAITING) {
			updateWaiting(dt, x, y);
		}
	}

	/*
	 * This method does the animation code for when the jelly is in its STATE_EAGER state.
	 */
	private void updateEager(float dt) {
		// These offsets are relative to the pose that updateRotationAndPosition set this frame, so
		// they do not add up across frames. That call must run first.
		leg4.setPosition(leg4.getX() + 13, leg4.getY() + 1);
		leg3.setPosition(leg3.getX() + 7, leg3.getY() + 5);
		leg2.setPosition(leg2.getX() - 4, leg2.getY() + 5);
		leg1.setPosition(leg1.getX() - 13, leg1.getY() + 1);
		EAGER_HEAD_ANIMATOR.update(dt, head);
		// Must come after the head animator so the eyes follow the head's animated Y.
		eyes.setY(head.getY() + 5);

		EAGER_LEG1_ANIMATOR.update(dt, leg1);
		EAGER_LEG2_ANIMATOR.update(dt, leg2);
		EAGER_LEG3_ANIMATOR.update(dt, leg3);
		EAGER_LEG4_ANIMATOR.update(dt, leg4);

		GLOBAL_BLINK_ANIMATOR.update(dt, eyes);
	}

	/*
	 * Updates the animation for when the jelly is in the STATE_ASLEEP state.
	 */
	private void updateJellySleeping(float dt) {
		// move all the parts to the correct position
		eyes.setRotation((float) Math.PI);
		// Like the eager offsets, these adjustments build on the fresh pose set earlier this
		// frame.
		eyes.setY(eyes.getY() + 10);
		leg4.setPosition(leg4.getX() + 4, leg4.getY() - 6);
		leg3.setX(leg3.getX() + 1);
		leg2.setX(leg2.getX() - 1);
		leg1.setPosition(leg1.getX() - 4, leg1.getY() - 6);

		// rotate all the legs
		leg4.setRotation(leg4.getRotation() + 0.12391838f);
		// Extra tilt in radians: 0.0960 is 5.5°, 0.1745 is 10°, and leg4's 0.1239 is about 7.1°.
		leg3.setRotation(leg3.getRotation() + 0.09599312f);
		leg2.setRotation(leg2.getRotation() - 0.17453294f);
		leg1.setRotation(leg1.getRotation() - 0.17453294f);

		// run the animators
		SLEEP_EYES_ANIMATOR.update(dt, eyes);
		SLEEP_HEAD_ANIMATOR.update(dt, head);
		SLEEP_LEG4_ANIMATOR.update(dt, leg4);
		SLEEP_LEG3_ANIMATOR.update(dt, leg3);
		SLEEP_LEG2_ANIMATOR.update(dt, leg2);
		SLEEP_LEG1_ANIMATOR.update(dt, leg1);
	}

	/*
	 * Rotates all of the components to match <positioningRotation>, places the head and eyes at (x, y) and positions
	 * the legs around that point, offset along and across the positioning direction.
	 */
	private void updateRotationAndPosition(boolean positionOnly, float x, float y, float positioningRotation) {
		float imageRotation = positioningRotation + (float) (Math.PI / 2f);
		// Shared scratch coordinate: read X and Y right after each setPolarWithRadian, before the next
		// call overwrites them.
		PolarCoord converter = PolarCoord.tempCoord;

		// allows for trivial rotation of the components
		head.setRotation(imageRotation);
		eyes.setRotation(imageRotation);
		leg1.setRotation(imageRotation);
		leg2.setRotation(imageRotation);
		leg3.setRotation(imageRotation);
		leg4.setRotation(imageRotation);

		// position the head at its normal spot
		head.setPosition(x, y);
		eyes.setPosition(x, y);

		// set up the legs so they don't overlap
		converter.setPolarWithRadian(headHeight / 7f, positioningRotation);
		float parX = (float) converter.getX();
		float parY = (float) converter.getY();
		// (legWidth * 2) / 2 − 3 is just legWidth − 3. For example, with legWidth 12, legs 1 and 4
		// sit 9 out on either side, and legs 2 and 3 sit 12/3 − 1 = 3 out.
		converter.setPolarWithRadian(((legWidth * 2f) / 2f) - 3f, (float) (Math.PI / 2f) + positioningRotation);
		float perpXLong = (float) converter.getX();
		float perpYLong = (float) converter.getY();
		converter.setPolarWithRadian((legWidth / 3f) - 1f, (float) (Math.PI / 2f) + positioningRotation);
		float perpXShort = (float) converter.getX();
		float perpYShort = (float) converter.getY();
		// Every leg is also pulled back by headHeight / 7 along the positioning direction.
		leg1.setPosition(x - parX + perpXLong, y - parY + perpYLong);
		leg2.setPosition(x - parX + perpXShort, y - parY + perpYShort);
		leg3.setPosition(x - parX - perpXShort, y - parY - perpYShort);
		leg4.setPosition(x - parX - perpXLong, y - parY - perpYLong);
	}

	/*
	 * Starts a squishing effect on the jelly's head. The squish is only shown while the jelly is in the
	 * STATE_WAITING state.
	 */
	public void doSquishDuringWaiting() {
		doingSquishForLanding = true;
		squishTimeElapsed = 0;
	}

	/*
	 * Sets if the jelly should used real waiting positions, instead of just positioning the feet the same distance away
	 * from the body.
	 */
	public void setUseRealWaitingPositions(boolean newVal) {
		useRealWaitingPositions = newVal;
	}

	/*
	 * This method handles the updating of the jelly when it is set to be in the STATE_WAITING state.
	 */
	private void updateWaiting(float dt, float x, float y) {
		// head is simple to position
		head.setPosition(x, y);
		eyes.setPosition(x, y + 4);
		// Legs 3 and 4 are left mirrored at the end of the previous frame, so they are unmirrored
		// here before positioning.
		leg3.setScale(1, 1);
		leg4.setScale(1, 1);
		// Leg positions are given for centred anchors. After placing, the anchors move to the leg
		// edges so the animators rotate and scale around those edges.
		leg1.setAnchorPoint(0.5f, 0.5f);
		leg2.setAnchorPoint(0.5f, 0.5f);
		leg3.setAnchorPoint(0.5f, 0.5f);
		leg4.setAnchorPoint(0.5f, 0.5f);

		// place the legs at fixed offsets from the head
		if (useRealWaitingPositions) {
			// Only legs 1 and 4 differ between the two layouts; legs 2 and 3 keep the same
			// offsets.
			leg1.setPosition(x + 15, y + 38);
			leg2.setPosition(x + 24, y + 22);
			leg3.setPosition(x - 25, y + 22);
			leg4.setPosition(x - 16, y + 38);
		} else {
			leg1.setPosition(x + 5, y + 20);
			leg2.setPosition(x + 24, y + 22);
			leg3.setPosition(x - 25, y + 22);
			leg4.setPosition(x - 6, y + 20);
		}

		leg1.setAnchorPoint(0, 0);
		leg2.setAnchorPoint(0, 0);
		leg3.setAnchorPoint(1, 0);
		leg4.setAnchorPoint(1, 0);
		head.setAnchorPoint(0.5f, 1);

		// update the legs so they look alive
		leg1.setY(leg1.getY() + WAIT_LEG1_ANIMATOR.update(dt, null)[0]);
		WAIT_LEG2_ANIMATOR.update(dt, leg2);
		WAIT_LEG3_ANIMATOR.update(dt, leg3);
		WAIT_LEG4_ANIMATOR.update(dt, leg4);
		eyes.setY(eyes.getY() + WAIT_EYES_Y_ANIMATOR.update(dt, null)[0]);

		// do any needed squishing of the head
		if (doingSquishForLanding) {
			// A new doSquishDuringWaiting call restarts this from zero.
			squishTimeElapsed += dt;

			float xChange, yChange;

			// the squishing effect is a (+,-) then a (-,+) followed by a (0,0)
			// which has all happened in SQUISH_TIME seconds
			if (squishTimeElapsed <= (SQUISH_TIME / 2)) {
				xChange = Easing.getTweenValue(squishTimeElapsed, 1, .2f, SQUISH_TIME / 2f);
				yChange = Easing.getTweenValue(squishTimeElapsed, 1, -.2f, SQUISH_TIME / 2f);
				head.setScale(xChange, yChange);
			} else {
				// dt can step past SQUISH_TIME, so time is clamped to make the tween end exactly
				// at scale 1, 1. Clearing the flag hands the head back to WAIT_HEAD_SCALE_ANIMATOR
				// on the next frame.
				if (squishTimeElapsed > SQUISH_TIME) {
					squishTimeElapsed = SQUISH_TIME;
					doingSquishForLanding = false;
				}
				// Second half: x goes 1.2 → 1.0 and y goes 0.8 → 1.0, mirroring the first half (x
				// 1 → 1.2, y 1 → 0.8).
				xChange = Easing.getTweenValue(squishTimeElapsed - (SQUISH_TIME / 2f), 1 + .2f, -.2f, SQUISH_TIME / 2f);
				yChange = Easing.getTweenValue(squishTimeElapsed - (SQUISH_TIME / 2f), 1 + (-.4f / 2f), .2f,
						SQUISH_TIME / 2f);

				head.setScale(xChange, yChange);
			}
		} else // only animate the head scale while no squish is going on
			WAIT_HEAD_SCALE_ANIMATOR.update(dt, head);

		// reset the anchor points to continue with normal functionality
		head.setAnchorPoint(0.5f, 0.5f);
		leg1.setAnchorPoint(0.5f, 0.5f);
		leg2.setAnchorPoint(0.5f, 0.5f);
		leg3.setAnchorPoint(0.5f, 0.5f);
		leg4.setAnchorPoint(0.5f, 0.5f);
		// Legs 3 and 4 are drawn flipped horizontally; the next update undoes this first.
		leg3.setScale(-1, 1);
		leg4.setScale(-1, 1);

		GLOBAL_BLINK_ANIMATOR.update(dt, eyes);
	}

	/*
	 * This method makes this jelly go into a state where it is waiting for the level to begin. The jelly will be in a
	 * waiting position for the rest of his existence, and legs 1 and 4 will be drawn into the backgroundGroup.
	 */
	public void setWaiting(AtlasSpriteGroup backgroundGroup) {
		// No method sets any other state afterwards, so the waiting state lasts for the rest of
		// this jelly's life.
		state = STATE_WAITING;
		eyes.setRotation(0);
		eyes.setImage("jelly_eyes_eager.png");
		leg2.setImage("jelly_leg_plank.png");
		leg3.setImage("jelly_leg_plank.png");
		// we'll save the z ordering of the legs 2 and 3
		leg1.removeFromParent();
		// Only legs 2 and 3 keep their place in the original group; legs 1 and 4 become new
		// sprites in backgroundGroup.
		leg4.removeFromParent();
		leg1 = new AtlasSprite("jelly_leg_plank.png", backgroundGroup);
		leg4 = new AtlasSprite("jelly_leg_plank.png", backgroundGroup);
	}

	/*
	 * Removes all of the components of this jelly from their parents.
	 */
	public void removeAllAtlases() {
		eyes.removeFromParent();
		head.removeFromParent();
		leg1.removeFromParent();
		leg2.removeFromParent();
		leg3.removeFromParent();
		leg4.removeFromParent();
	}

	/*
	 * From Movable interface
	 */

	@Override
	public void setPosition(Point p) {
		setPosition(p.getX(), p.getY());
	}

	@Override
	public void setX(int x) {
		setPosition(x, getY());
	}

	@Override
	public void setY(int y) {
		setPosition(getX(), y);
	}

	@Override
	public Point getPosition() {
		tempPoint.set(getX(), getY());
		return tempPoint;
	}
}
