/*
 * Slides a panel between a start and an end position along one axis, driven by drags on a
 * PullableTab child. Dragging clamps the panel between the two ends. On release, update eases it
 * to the opposite state over at most 0.25 s, then snaps it there, flips isAtStart and jiggles it.
 * animateIn and animateOut slide the panel from, or to, the screen edge on its start side. The
 * clamps require horizontal panels to open toward larger x and vertical ones toward smaller y.
 */
package com.welronix.jellyflop_demobuynow.scene.mainsceneviews;

import com.welronix.jellyflop_demobuynow.util.Easing;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Point;

public class PullableView extends View {
	protected int startX, startY;
	protected int endX, endY;

	/**
	 * True while the panel is at, or panning away from, its start position; isShowing reports the
	 * opposite.
	 */
	protected boolean isAtStart = true;
	protected boolean isHorizontal;

	/**
	 * Seconds left in the release pan; zero or less means no pan is running.
	 */
	protected float panTimeLeft;
	protected float panTimeTotal;
	protected float panStartX, panStartY;
	/**
	 * Touch-down point in scene coordinates; drags are measured from it.
	 */
	private int downX, downY;
	
	/**
	 * Scratch points shared by all instances; tempPoint1 to tempPoint4 become the jiggle moves'
	 * targets.
	 */
	private static final Point tempPoint = new Point.Int(0, 0);
	private static final Point tempPoint1 = new Point.Int(0, 0);
	private static final Point tempPoint2 = new Point.Int(0, 0);
	private static final Point tempPoint3 = new Point.Int(0, 0);
	private static final Point tempPoint4 = new Point.Int(0, 0);
	
	private static final float MAX_PAN_TIME = 0.25f;
	private static final float JIGGLE_STEP_1 = 0.1f;
	private static final float JIGGLE_STEP_2 = 0.1f;
	private static final float JIGGLE_STEP_3 = 0.1f;
	private static final float JIGGLE_STEP_4 = 0.1f;
	/**
	 * The first jiggle step moves 10 units, the next two swing 5 units (vertical) or 2 units
	 * (horizontal) either side, and the last step returns home.
	 */
	private static final int VERT_FIRST_STEP_AMOUNT = 10;
	private static final int VERT_SECOND_STEP_AMOUNT = 5;
	private static final int HORIZ_FIRST_STEP_AMOUNT = 10;
	private static final int HORIZ_SECOND_STEP_AMOUNT = 2;
	
	public PullableView(int startX, int endX, int startY, int endY, boolean isHorizontal) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.isHorizontal = isHorizontal;
		
		panTimeLeft = 0;
	}
	
	//Animate screen in
	public void animateIn()
	{
		int displayX, displayY;

		// Picks the screen edge on the same side of centre as the start position. Example: on an
		// 800-wide screen, startX 600 slides in from x 800 and startX 300 slides in from 0.
		if (isHorizontal)
		{
			displayY = startY;
			if (startX > Director.screenSize.getWidth() / 2.0f)
				displayX = Director.screenSize.getWidth();
			else
				displayX = 0;
		}
		else
		{
			displayX = startX;
			if (startY > Director.screenSize.getHeight() / 2.0f)
				displayY = Director.screenSize.getHeight();
			else
				displayY = 0;
		}
		
		// A zero-length move jumps to the edge, a 0.2 s move brings the panel to its start, and
		// the jiggle runs after it arrives.
		addAction(new SequenceAction(new MoveAction(0, this, Point.makePoint(displayX, displayY)), new MoveAction(0.2f, this, Point.makePoint(startX, startY)), new CallFunctionAction(new Runnable(){ public void run(){ doJiggle(); }})));
	}
	
	//Animate screen out
	public void animateOut()
	{
		int displayX, displayY;

		if (isHorizontal)
		{
			displayY = startY;
			if (startX > Director.screenSize.getWidth() / 2.0f)
				displayX = Director.screenSize.getWidth();
			else
				displayX = 0;
		}
		else
		{
			displayX = startX;
			if (startY > Director.screenSize.getHeight() / 2.0f)
				displayY = Director.screenSize.getHeight();
			else
				displayY = 0;
		}
				
		// Snaps to the current state's position, slides to the edge in 0.2 s, and then removes the
		// panel from its parent.
		addAction(new SequenceAction(new MoveAction(0, this, Point.makePoint(isAtStart ? startX : endX, isAtStart ? startY : endY)), new MoveAction(0.2f, this, Point.makePoint(displayX, displayY)), new CallFunctionAction(new Runnable(){ public void run(){ removeFromParent(); }})));
	}
	
	public void touchDownOnTab(TouchEvent.Touch touch, TouchEvent event)
	{
		touch.getLocationInView(getScene(), tempPoint);
		downX = tempPoint.getX();
		downY = tempPoint.getY();

		// Pending actions, such as a jiggle, are finished before the drag takes over the position.
		finishActions();
	}

	public void touchMoveOnTab(TouchEvent.Touch touch, TouchEvent event)
	{
		touch.getLocationInView(getScene(), tempPoint);

		if (isHorizontal)
		{
			// The drag offset is applied to the end the panel rests at and clamped to
			// startX..endX. Example: resting at startX 0 with endX 300, a drag 120 units to the
			// right gives x 120.
			int dx = tempPoint.getX() - downX;
			if (isAtStart)
			{
				int displayX = startX + dx;
				if (displayX <= startX)
					displayX = startX;
				if (displayX >= endX)
					displayX = endX;
				setX(displayX);
			}
			else
			{
				int displayX = endX + dx;
				if (displayX <= startX)
					displayX = startX;
				if (displayX >= endX)
					displayX = endX;
				setX(displayX);
			}
		}
		else
		{
			// Clamps to endY..startY, so endY must be the smaller value. Example: startY 400, endY
			// 100 and a drag 150 units upward give y 250.
			int dy = tempPoint.getY() - downY;
			if (isAtStart)
			{
				int displayY = startY + dy;
				if (displayY >= startY)
					displayY = startY;
				if (displayY <= endY)
					displayY = endY;
				setY(displayY);
			}
			else
			{
				int displayY = endY + dy;
				if (displayY >= startY)
					displayY = startY;
				if (displayY <= endY)
					displayY = endY;
				setY(displayY);
			}
		}
	}

	public void touchUpOnTab(TouchEvent.Touch touch, TouchEvent event)
	{
		// Pan time is the remaining distance to the opposite state divided by the full travel,
		// times MAX_PAN_TIME, so any release, even a tap, heads to the other state. Example: y 250
		// while at start, with start 400 and end 100, gives 150/300 × 0.25 = 0.125 s.
		if (isAtStart)
		{
			if (isHorizontal)
				panTimeLeft = Math.abs(getXf() - endX) / Math.abs((float) startX - endX) * MAX_PAN_TIME;
			else
				panTimeLeft = Math.abs(getYf() - endY) / Math.abs((float) startY - endY) * MAX_PAN_TIME;
		}
		else
		{
			if (isHorizontal)
				panTimeLeft = Math.abs(getXf() - startX) / Math.abs((float) startX - endX) * MAX_PAN_TIME;
			else
				panTimeLeft = Math.abs(getYf() - startY) / Math.abs((float) startY - endY) * MAX_PAN_TIME;
		}

		// The panel is already at the opposite end, so the state switches at once.
		if (panTimeLeft <= 0)
			changeState();
		else
		{
			panTimeTotal = panTimeLeft;
			panStartX = getX();
			panStartY = getY();
		}
	}

	/**
	 * Snaps exactly to the target and clears the pan, so the tween's last frame never leaves the
	 * panel short.
	 */
	protected void changeState()
	{
		if (isAtStart)
			setPosition(endX, endY);
		else
			setPosition(startX, startY);

		panTimeLeft = 0;
		isAtStart = !isAtStart;
	}

	protected void doJiggle()
	{
		// The settled position becomes the jiggle's final point, so the panel ends where it
		// started.
		tempPoint4.set(getX(), getY());
		if (isAtStart)
		{
			if (isHorizontal)
			{
				tempPoint1.set(getX() - HORIZ_FIRST_STEP_AMOUNT, getY());
				tempPoint2.set(getX() + HORIZ_SECOND_STEP_AMOUNT, getY());
				tempPoint3.set(getX() - HORIZ_SECOND_STEP_AMOUNT, getY());
			}
			else
			{
				tempPoint1.set(getX(), getY() - VERT_FIRST_STEP_AMOUNT);
				tempPoint2.set(getX(), getY() + VERT_SECOND_STEP_AMOUNT);
				tempPoint3.set(getX(), getY() - VERT_SECOND_STEP_AMOUNT);
			}
		}
		else 
		{
			if (isHorizontal)
			{
				tempPoint1.set(getX() - HORIZ_FIRST_STEP_AMOUNT, getY());
				tempPoint2.set(getX() + HORIZ_SECOND_STEP_AMOUNT, getY());
				tempPoint3.set(getX() - HORIZ_SECOND_STEP_AMOUNT, getY());
			}
			else
			{
				// Vertical jiggles kick the opposite way when the panel is at its end; horizontal
				// ones use the same pattern in both states.
				tempPoint1.set(getX(), getY() + VERT_FIRST_STEP_AMOUNT);
				tempPoint2.set(getX(), getY() - VERT_SECOND_STEP_AMOUNT);		
				tempPoint3.set(getX(), getY() + VERT_SECOND_STEP_AMOUNT);
			}
		}
		addAction(new SequenceAction(new MoveAction(JIGGLE_STEP_1, this, tempPoint1), new MoveAction(JIGGLE_STEP_2, this, tempPoint2), new MoveAction(JIGGLE_STEP_3, this, tempPoint3), new MoveAction(JIGGLE_STEP_4, this, tempPoint4)));
	}
	
	public boolean needsUpdates() { return true; }
	
	public void update (float dt)
	{
		super.update(dt);

		// Tweens from the pan origin toward the opposite end using elapsed time, start, change and
		// total duration. When the time runs out, changeState snaps the panel and doJiggle runs.
		if (panTimeLeft > 0)
		{
			panTimeLeft -= dt;
			if (panTimeLeft <= 0)
			{
				changeState();
				doJiggle();
			}
			else
			{
				if (isHorizontal)
				{
					if (isAtStart)
					{
						float displayX = Easing.getTweenValue(panTimeTotal - panTimeLeft, panStartX, endX - panStartX, panTimeTotal);
						setX(displayX);
					}
					else
					{
						float displayX = Easing.getTweenValue(panTimeTotal - panTimeLeft, panStartX, startX - panStartX, panTimeTotal);
						setX(displayX);
					}
				}
				else
				{
					if (isAtStart)
					{
						float displayY = Easing.getTweenValue(panTimeTotal - panTimeLeft, panStartY, endY - panStartY, panTimeTotal);
						setY(displayY);
					}
					else
					{
						float displayY = Easing.getTweenValue(panTimeTotal - panTimeLeft, panStartY, startY - panStartY, panTimeTotal);
						setY(displayY);
					}
				}
			}

		}
	}
	
	public boolean isShowing()
	{
		return !isAtStart;
	}
}
