/*
 * Shows the end-game animation as a single "main" sequence over a sea background scaled to the
 * screen, with the end-game music. The scene closes through finish(), which an AnimationView
 * delegate calls when the sequence ends (not skipped) and the skip button or escape key calls as
 * skipped. finish() pops the scene, stores and saves "seenEndGameComic", then runs the callback.
 * On a full viewing it also marks the final comic as viewed and grants achievement 15 when all six
 * comic flags are set.
 */
package com.welronix.jellyflop_demobuynow.scene;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.system.Image;
import com.welronix.system.Preferences;
import com.welronix.system.Sound;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.animation.AnimatedView;
import com.welronix.ui.animation.Animation;
import com.welronix.ui.animation.AnimationSequence;
import com.welronix.ui.animation.AnimationView;
import com.welronix.ui.control.Button;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.node.ExpandingImageView;

import java.util.Vector;

public class EndGameScene extends Scene {
	private Runnable runWhenDone;
	private AnimationView comic;
	private Animation comicAnimation;
	private Button skipButton;
	
	public EndGameScene(Runnable doWhenDone) {
		super();
		ExpandingImageView background = new ExpandingImageView();
		Image backgroundImage = Image.getImage("sea_background.ctx");
		background.setImage(backgroundImage);
		background.setFillMode(1);
		// Scales the image so its height matches the screen height. Dividing the screen size by
		// the scale makes the scaled view cover the whole screen, for example a 720 px screen and
		// a 360 px image give scale 2 and a height of 360.
		background.setScale((float)Director.screenSize.height / backgroundImage.getHeight());
		background.setSize(Director.screenSize.width / background.getScaleX(), 
				Director.screenSize.height / background.getScaleY());
		this.addChild(background);
		
		this.runWhenDone = doWhenDone;
		
		comicAnimation = Animation.load("endgame.animation");
		comic = new AnimationView ();
		comic.setSequence(comicAnimation.getSequence("main"));
		// The scale is based on the height of the view after its sequence is set, so this must
		// follow setSequence.
		comic.setScale(Director.screenSize.getHeightf()/(comic.getHeightf()));
		comic.setAnchorPoint(0.5f, 0.5f);
		comic.setPosition(getWidthf()/2, getHeightf()/2);
		// Only didFinishSequence does anything; the load hooks return null and looping is ignored.
		comic.setDelegate(new AnimationView.Delegate() {
			@Override
			public void didFinishSequence(AnimationView view, AnimationSequence sequence) {
				finish(false);
			}
			
			@Override
			public void willLoopSequence(AnimationView view, AnimationSequence sequence) { }
			
			@Override
			public View willLoadView(AnimationView view, AnimatedView viewNode) {
				return null;
			}
			
			@Override
			public View didLoadView(AnimationView view, View loadedView, AnimatedView viewNode) {
				return null;
			}
		});
		this.addChild(comic);
		
		// Called during construction, so the end-game music starts when the scene is built.
		setMusic();
		
		skipButton = new Button("ui.SkipButton", false);
		skipButton.setAnchorPoint(1.0f, 0.0f);
		skipButton.setPosition(Director.screenSize.width - (skipButton.getHeight()/2), (skipButton.getHeight()/2));
		skipButton.addListener(new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				// The skip button here always counts as a skip, whatever point the animation has
				// reached.
				finish(true);
			}
		});
		
		this.addChild(skipButton);

	}
	
	public void finish(boolean skipped) {
		// The comic is detached before the scene is popped.
		comic.removeFromParent();
		Director.popScene();
		
		// This flag is set and saved even when the player skips.
		Preferences.getSharedPreferences().set("seenEndGameComic", true);
		Preferences.getSharedPreferences().savePreferences();
		if(runWhenDone != null)
			runWhenDone.run();
		
		if(!skipped) {
			// The final comic's key is built from ComicScene.FINAL_COMIC, giving "comicViewed6"
			// and the same keys that ComicScene checks.
			Preferences.getSharedPreferences().set("comicViewed" + ComicScene.FINAL_COMIC, true);
			Preferences.getSharedPreferences().savePreferences();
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
		finish(true);
		return true;
	}
	
	//set the music to endgame, setup so that if it already is that music it won't set it
	public void setMusic() {
		Vector<Sound> currentSounds = Sound.getPlayingSounds();
		String backgroundMusic = "jf_endgame.ogg";
		boolean sameMusic = false;
		// Once sameMusic turns true it stays true, so the end-game track is replaced only when no
		// playing sound matches it.
		for(int s=0; s<currentSounds.size();s++){
			if(sameMusic||currentSounds.elementAt(s).toString().equals(backgroundMusic)){
				sameMusic=true;
			}else{
				sameMusic = false;
			}
		}
		if(!sameMusic){
			JellyflopApplication.pauseBackgroundMusic();
			Sound.setMusic(backgroundMusic);
			JellyflopApplication.playBackgroundMusic();
		}
	}
}
