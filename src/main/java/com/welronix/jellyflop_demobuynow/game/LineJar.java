/*
 * Shows an amount of jelly as a gauge: a back and front frame around two JellyJarSprite fills, the
 * normal jelly and a pulsing glow copy. changeAmount and refill update currentAmount, and
 * updateMeter sets both fills to currentAmount/totalAmount so they stay in step.
 */
package com.welronix.jellyflop_demobuynow.game;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.ui.View;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

public class LineJar extends View{
	private float totalAmount;
	private float currentAmount;
	
	private Sprite back;
	private Sprite front;
	
	private JellyJarSprite glow;
	private JellyJarSprite jelly;
	
	public static final float JAR_SCALE = 0.8f;
	
	public LineJar(float amount){
		float globalScaleAmount = JellyflopApplication.getGlobalScaleAmount();
		currentAmount = amount;
		totalAmount = amount;
		back = new Sprite("gauge_back.ctx");
		front = new Sprite("gauge_top.ctx");
		
		glow = new JellyJarSprite("gauge_jelly_pulse.ctx");
		jelly = new JellyJarSprite("gauge_jelly_normal.ctx");
		
		addChild(back);
		addChild(front);
		sizeToFit();
		
		addChild(jelly);
		
		addChild(glow);
		glow.setOpacity(0.0f);
		bringChildToFront(glow);
		bringChildToFront(front);
		//TODO: remove magic numbers
		jelly.setPosition(Point.makePoint(49*globalScaleAmount, 5*globalScaleAmount));
		glow.setPosition(jelly.getX(), jelly.getY());
		back.setPosition(jelly.getX(), jelly.getY());
		
		setScale(JAR_SCALE);
		updateMeter();
	}

	public void startPulse(){
		finishAllActions();
		
		// Each cycle fades glow up in 0.5 s and back down in 0.5 s, repeating until the actions
		// are removed.
		addAction(new RepeatForeverAction(new SequenceAction(new FadeToAction(0.5f,glow, 1),new FadeToAction(0.5f,glow, 0))));
	}
	
	public void stopPulse(){
		removeAllActions();
		// The duration scales with the current opacity: at 0.6 the fade takes 0.3 s, matching the
		// pulse's rate of one full swing per 0.5 s.
		addAction(new FadeToAction(0.5f*glow.getOpacity(),glow, 0));
	}
	
	public void refill() {
		currentAmount = totalAmount;
		updateMeter();
	}
	
	public float getAmount(){
		return currentAmount;
	}
	
	public float getPercentLeft(){
		return currentAmount/totalAmount;
	}
	
	public float changeAmount(float amount){
		currentAmount-=amount;
		
		float diff=0;
		
		//check if bounce jelly is less than amount needed
		if(currentAmount<0){
			diff=currentAmount;
			currentAmount=0;
		}
		
		updateMeter();
		
		return diff;
	}
	
	private void updateMeter(){
		float percent = currentAmount / totalAmount;
		jelly.updateFillValue(percent);
		glow.updateFillValue(percent);
	}
	
	@Override
	public boolean touchDown(TouchEvent.Touch theTouch, TouchEvent event){
		return false;
	}
}
