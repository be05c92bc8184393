/*
 * Loading splash with a progress bar that grows over time but never runs ahead of the step the
 * loader has reported. Callers advance steps with increaseProgress and end with finish. update
 * moves progress by speed * dt, capped at curStep / numSteps, and runs onComplete once progress
 * reaches 1 after finish. The bar is drawn by cropping the right side of the layout's progress
 * image.
 */
package com.welronix.jellyflop_demobuynow.scene;

import com.welronix.system.Image;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

public class GameSplashScene extends Scene {

	private Runnable onComplete;
	private float progress;
	private boolean running;
	private float speed;
	private int numSteps;
	private int curStep;
	private boolean finished;
	private Image progressBarImageRect;
	private int totalProgressWidth;
	Sprite progressBar = new Sprite();
	
	public GameSplashScene(Runnable onComplete, int nsteps) {
		super("app.GameSplashScene");
		
		addChild(progressBar);
		
		this.onComplete = onComplete;
		speed = setupNode();
		// The extra step lets the bar move before any step is reported: nsteps 3 gives numSteps 4,
		// so the bar can reach 0.25 at once and 0.5 after one increaseProgress call.
		numSteps = nsteps + 1;
		curStep = 1;
		if(numSteps <= 0){
			numSteps = 1;
		}
	}

	
	
	/**
	 * Reads the bar's position, image and speed from the scene's layout dictionary and reapplies
	 * the crop for the current progress. Speed defaults to 0.5 per second, a full bar in 2 s, and
	 * is 0 when no dictionary exists.
	 */
	private float setupNode() {
		float splashSpeed=0f;
		LayoutDictionary d = Layout.getDefaultProperties().getChildDictionary(style, false);
		if (d == null) {
			System.out.println("No game splash screen layout dictionary!");
		} else {
			Point progressBarPos = d.getPoint("progressBarPosition");
			d.getSize("progressBarSize");
			Point progressBarRotationPoint = Point.clone(progressBarPos);
			progressBarRotationPoint.setY(Director.screenSize.height);
			
			progressBarImageRect = d.getImage("progressBarSource");
			progressBar.setPosition(progressBarPos);
			totalProgressWidth = progressBarImageRect.getWidth();
			progressBar.setImage(progressBarImageRect);
			progressBar.setCrop(0, totalProgressWidth - (int)(totalProgressWidth * progress), 0, 0);
			
			splashSpeed = d.getFloat("gameSplashSpeed", 0.5f);
		}
		return splashSpeed;

	}



	/**
	 * Re-running setupNode repositions and re-crops the bar for the new layout; the speed it
	 * returns is discarded here.
	 */
	protected void layout() {
		super.layout();
		setupNode();
	}

	/**
	 * Progress advances only once the scene has appeared.
	 */
	public void sceneDidAppear(boolean animated) {
		running = true;
	}
	
	public void increaseProgress() {
		curStep++;
		if(curStep > numSteps){
			curStep = numSteps;
			System.out.println("ERROR: Progress bar overflowing");
		}
	}
	
	public void finish(){
		curStep = numSteps;
		finished = true;
	}
	
	protected void update(float dt) {
		super.update(dt);
		if (running) {
			float newProgress = progress + speed * dt;
			// Clearing running first makes onComplete fire only once.
			if (finished && newProgress >= 1) {
				running = false;
				onComplete.run();
			} else {
				float curStepLoc = (float)curStep/numSteps;
				if(newProgress > curStepLoc){
					newProgress = curStepLoc;
				}
				setProgress(newProgress);
			}
		}
	}
	
	protected void setProgress(float progress) {
		if (progress < 0)
			progress = 0;
		if (progress > 1)
			progress = 1;
		if (progress != this.progress) {
			// The crop hides the unfilled part on the right: with a 200-px image and progress
			// 0.25, it crops 150 px.
			progressBar.setCrop(0, totalProgressWidth - (int)(totalProgressWidth * progress), 0, 0);
			this.progress = progress;
		}
	}

	public float getProgress() {
		return progress;
	}
}
