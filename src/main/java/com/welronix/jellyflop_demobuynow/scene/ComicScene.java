/*
 * Plays a comic as a series of animated panels that the player steps through by swiping, with a
 * skip button and an escape key that close it early. A full-screen touch view measures each drag
 * and, once the drag is fast and long enough, plays the next panel's forward sequence or the
 * current panel's reverse sequence. A hand graphic fades in after a period with no touches, and on
 * the first comic ever viewed it is shown at once. finish() pops the scene and runs the optional
 * callback. When the comic was not skipped, finish() also records this comic type as viewed and
 * grants achievement 15 once all six comic flags are set.
 */
package com.welronix.jellyflop_demobuynow.scene;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.system.Preferences;
import com.welronix.system.Sound;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.animation.Animation;
import com.welronix.ui.animation.AnimationView;
import com.welronix.ui.control.Button;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

import java.util.Vector;

public class ComicScene extends Scene {
	public static final int SEA_COMIC = 1;
	public static final int BEACH_COMIC = 2; 
	public static final int JUNGLE_COMIC = 3; 
	public static final int SNOW_COMIC = 4; 
	public static final int VOLCANO_COMIC = 5; 
	public static final int FINAL_COMIC = 6; 
	
	/**
	 * Index into the sequences named "panel0" up to "panel" + (panelCount - 1); it starts at 0.
	 */
	private int currentPanel = 0;
	private float speed = 0; //In pixels per second
	/**
	 * speed and distance are reset on each touchDown, so they cover only the current drag.
	 */
	private float distance = 0;
	private Point previousPoint = Point.makePoint(0,0); 
	private double startTime = 0; 
	/**
	 * Only the sign is used, and it comes from the x change of the latest move alone: positive
	 * means a rightward drag, which goes back.
	 */
	private int direction = 0; 
	private boolean hasSwiped = false; 
	private boolean showingHelp = false; 
	/**
	 * Seconds left before the help hand fades in; every touch resets it to DEFAULT_TIMEOUT.
	 */
	private float helpTimeout = DEFAULT_TIMEOUT; 	
	
	public static final float DEFAULT_TIMEOUT = 10.0f;
	
	private int type; 
	private AnimationView comic; 
	private Animation comicAnimation; 
	private Animation comicReverseAnimation; 
	private Runnable runWhenDone;
	private Button skipButton;
	private Sprite helpGraphic;
	private int panelCount;
	
	public ComicScene(int type) {
		this(type, null);
	}
	
	public ComicScene(int type, Runnable doWhenDone) {
		super();
		this.type = type;
		this.runWhenDone=doWhenDone;
		
		helpGraphic= new Sprite("hand_swipe.ctx"); 
		// The anchor is at the bottom centre, so the hand sits on the bottom edge of the screen.
		helpGraphic.setAnchorPoint(.5f,1); 
		helpGraphic.setPosition(this.getWidthf()/2,getHeight()); 
		helpGraphic.setOpacity(0);
		
		comicAnimation = Animation.load("comic" + type + ".animation");
		comicReverseAnimation = Animation.load("comicrev_" + type + ".animation");
		comic = new AnimationView ();
		comic.setAnchorPoint(.5f, .5f);
		comic.setPosition(getWidthf()/2, getHeightf()/2);
		comic.setSequence(comicAnimation.getSequence("panel" + currentPanel));
		// Scales the comic so that its height fills the screen height.
		comic.setScale(Director.screenSize.getHeightf()/(comic.getHeightf()));
		// The number of sequences in the forward animation is the bound used for currentPanel.
		panelCount = comicAnimation.getSequences().size();
		this.addChild(comic); 
		this.addChild(helpGraphic);
		
		// The flag is written at once, so only the first comic shows the hand immediately. A
		// helpTimeout of 0 with showingHelp true makes update() leave the hand visible until the
		// player touches the screen.
		if(!Preferences.getSharedPreferences().getBoolean("hasViewedComic")) {
			Preferences.getSharedPreferences().set("hasViewedComic", true);
			showingHelp=true;
			helpTimeout=0;
			helpGraphic.addAction(new FadeToAction(1, helpGraphic,1));
		}
		
		
		View touchArea = new View() {
			
			@Override
			public boolean touchDown(TouchEvent.Touch t, TouchEvent e) {
				speed=0; 
				distance=0; 
				previousPoint=t.getLocation(); 
				startTime=System.currentTimeMillis(); 
				hasSwiped = false; 
				helpTimeout=DEFAULT_TIMEOUT;
				return true;
			}
			
			@Override 
			public boolean touchMove(TouchEvent.Touch t, TouchEvent e){ 
				if(!hasSwiped){
				distance+=t.getLocation().distance(previousPoint); 
				// Speed is the total drag distance divided by the elapsed seconds, for example 30
				// px over 100 ms gives 300 px/s.
				speed=distance/((float)(System.currentTimeMillis() - startTime)/1000); 
				direction = t.getLocation().getX()-previousPoint.getX(); 
				// A swipe needs more than 5 px/s and more than 20 px. Because hasSwiped is then
				// set, each touch turns at most one panel.
				if(speed>5&&distance>20){
					if(direction>0){
			//go back
						if(currentPanel-1>=0){
							// The reverse sequence is looked up by the outgoing panel's index
							// before the decrement, so leaving panel 2 plays the reverse "panel2"
							// and currentPanel becomes 1.
							comic.setSequence(comicReverseAnimation.getSequence("panel"+currentPanel)); 
							currentPanel--;
						}
					}else{
			//go forward
						if((currentPanel+1)<panelCount){
							currentPanel++; 
							comic.setSequence(comicAnimation.getSequence("panel"+currentPanel));
						}else{
							// A forward swipe on the last panel counts as a full viewing, not a
							// skip.
							finish(false);
						}
					}
					hasSwiped = true; 
				}
				previousPoint=t.getLocation(); 
			}
				helpTimeout=DEFAULT_TIMEOUT;
				return true; 
			}
			
			@Override 
			public boolean touchUp(TouchEvent.Touch t, TouchEvent e){
				helpTimeout=DEFAULT_TIMEOUT;
				return true;
			}
			
		}; 
		
		this.addChild(touchArea); 
		
		skipButton = new Button("ui.SkipButton", false);
		skipButton.setAnchorPoint(1.0f, 0.0f);
		skipButton.setPosition(Director.screenSize.width - (skipButton.getHeight()/2), (skipButton.getHeight()/2));
		skipButton.addListener(new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				// This counts as a skip only while panels remain, so pressing it on the last panel
				// is treated as having finished the comic.
				finish(currentPanel+1<panelCount);
			}
		});
		
		this.addChild(skipButton);
		
	}
	
	@Override
	public void update(float dt) { 
		super.update(dt); 
		// The showingHelp guard adds each fade only once per change. While time remains, the hand
		// fades out and the countdown runs; once it reaches 0, the hand fades in to 0.8 opacity.
		if(helpTimeout>0){
			if(showingHelp){
				showingHelp=false; 
				helpGraphic.addAction(new FadeToAction(1,helpGraphic,0));
			}
			helpTimeout -=dt;
		}else{
			if(!showingHelp){
				showingHelp=true; 
				helpGraphic.addAction(new FadeToAction(1,helpGraphic,.8f));
			}
		}
	}
	
	public void finish(boolean skipped) {
		// The callback runs after the scene is popped and removed, and the viewed flags are
		// written after the callback.
		Director.popScene();
		this.removeFromParent();
		if(runWhenDone != null)
			runWhenDone.run();
		if(!skipped) {
			Preferences.getSharedPreferences().set("comicViewed" + type, true);
			if(Preferences.getSharedPreferences().getBoolean("comicViewed1") &&
				Preferences.getSharedPreferences().getBoolean("comicViewed2") &&
				Preferences.getSharedPreferences().getBoolean("comicViewed3") &&
				Preferences.getSharedPreferences().getBoolean("comicViewed4") &&
				Preferences.getSharedPreferences().getBoolean("comicViewed5") &&
				Preferences.getSharedPreferences().getBoolean("comicViewed6"))
				Achievement.achieveAchievement(15);
		}
	}
	
	@Override
	public boolean escapePressed(KeyEvent event) {
		finish(currentPanel+1<panelCount);
		return true;
	}
	
	//set the music to the back ground music
	public void setMusic() { 
		Vector<Sound> currentSounds = Sound.getPlayingSounds(); 
		String backgroundMusic = "jf_theme.ogg"; 
		boolean sameMusic = false; 
		// Once sameMusic turns true it stays true, so the loop finds out whether any playing
		// sound's toString() equals the theme name.
		for(int s=0; s<currentSounds.size();s++){
			if(sameMusic||currentSounds.elementAt(s).toString().equals(backgroundMusic)){
				sameMusic=true; 
			}else{
				sameMusic=false; 
			}
		}
		// The track changes only when the theme is not already playing, so music that is already
		// running is not restarted.
		if(!sameMusic){
			JellyflopApplication.pauseBackgroundMusic();
			Sound.setMusic(backgroundMusic);
			JellyflopApplication.playBackgroundMusic();
		}
	}
	
}
