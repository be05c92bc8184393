/*
 * Builds the zone-select screen: a sea backdrop with drifting clouds, bobbing water, a back
 * button, a feather count of completed levels, and a zone selector with a jelly drawn partly
 * behind and partly in front of it. The constructor lays out the children and then derives the
 * jelly's hidden, top and resting positions from the selector. On forward navigation it animates
 * the jelly rising into place. Each frame, update drives the water bob and cloud drift from static
 * animators. Leaving replays the rise in reverse and then asks the MainScene to go back, so this
 * view must live inside a MainScene.
 */
package com.welronix.jellyflop_demobuynow.scene.mainsceneviews;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.SaveInfo;
import com.welronix.jellyflop_demobuynow.game.gameobject.Jelly;
import com.welronix.jellyflop_demobuynow.game.gameobject.KeyFrameAnimator;
import com.welronix.jellyflop_demobuynow.game.layer.MiddlegroundLayer;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.jellyflop_demobuynow.util.Flurry;
import com.welronix.jellyflop_demobuynow.util.HapticButton;
import com.welronix.jellyflop_demobuynow.util.JFEasingAction;
import com.welronix.system.Image;
import com.welronix.system.Preferences;
import com.welronix.system.Sound;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.animation.AnimatedView;
import com.welronix.ui.animation.AnimationSequence;
import com.welronix.ui.animation.AnimationView;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;

import java.util.Vector;

public class MainSceneZoneContentView extends View implements Button.Listener {
	private ZoneSelectView selector;
	/**
	 * Front and back halves of the jelly; jellyBack is added below the selector and jellyFront
	 * above it, so the selector appears sandwiched between them.
	 */
	private AnimationView jellyFront;
	private AnimationView jellyBack;
	/**
	 * Front water y captured after layout; update offsets the front and middle water from it.
	 */
	private float startFront;
	private Sprite waterFront;
	private Sprite waterMiddle;
	private Sprite waterBack;
	private Button backButton;
	/**
	 * Set in the constructor once setupChildren has placed the selector: hidden is one jelly
	 * height below the selector's y, top is 50 above it, and resting equals it.
	 */
	private int jellyX;
	private int jellyHiddenY;
	private int jellyTopY;
	private int jellyRestingY;
	
	private AtlasSpriteGroup backgroundObjectsGroup;
	private AtlasSprite topCloud;
	private AtlasSprite bottomCloud;
	
	/**
	 * Path lengths in animator frames at the same 24 fps, so the bottom cloud's 5000-frame path
	 * takes longer than the top cloud's 3500.
	 */
	private static final int TOP_CLOUD_FRAMES_TOTAL = 3500;
	private static final int BOTTOM_CLOUD_FRAMES_TOTAL = 5000;
	private static final float framesPerSecond = 24f;
	
	/**
	 * Water bob curve: keyframes 0, 31 and 60 hold values 0, 1 and 0 over a 60-frame cycle, read
	 * in update as values[0].
	 */
	private static final KeyFrameAnimator FRONT_ANIMATOR = new KeyFrameAnimator(0, false, false,
			true, new int[] { 0, 31, 60 }, new float[] { 0, 1, 0 }, new int[] { 1,
					2 }, 60, framesPerSecond);
	
	/**
	 * Built when the class loads, so Director.screenSize and the global scale must already be set
	 * by then. The path runs from 300 scaled units before zero to 10 scaled units past the screen
	 * width; being static, it is shared by every instance.
	 */
	private static final KeyFrameAnimator TOP_CLOUD_ANIMATOR = new KeyFrameAnimator(5,
		false, false,
		true, new int[] {0, TOP_CLOUD_FRAMES_TOTAL}, new float[] { 
			-300 * JellyflopApplication.getGlobalScaleAmount(), Director.screenSize.width 
					+ (10 * JellyflopApplication.getGlobalScaleAmount())}, 
		new int[] { 0 }, TOP_CLOUD_FRAMES_TOTAL, framesPerSecond);
	
	private static final KeyFrameAnimator BOTTOM_CLOUD_ANIMATOR = new KeyFrameAnimator(5, 
		false, false,
		true, new int[] {0, BOTTOM_CLOUD_FRAMES_TOTAL}, new float[] { 
			-300 * JellyflopApplication.getGlobalScaleAmount(), Director.screenSize.width 
					+ (10 * JellyflopApplication.getGlobalScaleAmount())}, 
		new int[] { 0 }, BOTTOM_CLOUD_FRAMES_TOTAL, framesPerSecond);
	
	/**
	 * setupChildren must run first, because the jelly positions read the geometry of the selector
	 * and jellyFront. Example: a selector at y 200 and a jelly 120 high give hidden 320, top 150
	 * and resting 200.
	 */
	public MainSceneZoneContentView(boolean goingForward) {
		setupChildren(goingForward);
		
		jellyX = selector.getX() + (int) (selector.getWidth() * 5.0f / 6.0f);
		jellyHiddenY = selector.getY() + jellyFront.getHeight();
		jellyTopY = selector.getY() - 50;
		jellyRestingY = selector.getY();
		
		// Clips drawing to the view's own bounds, so anything laid out past its edges is not drawn
		// outside it.
		setClippingEnabled(true);
		setClipRect(0, 0, getWidth(), getHeight());
				
		if (goingForward) {
			jellyFront.setPosition(jellyX, jellyHiddenY);
			jellyBack.setPosition(jellyX, jellyHiddenY);
			// Both jellies start behind the selector, so the rising jelly appears from behind it.
			bringChildToFront(selector);
			
			// After a half-second wait, each jelly rises to the top position in 0.2 s and then
			// settles to rest in another 0.2 s; the front jelly runs the same timing in parallel.
			addAction(new SequenceAction(new WaitAction(0.5f), 
					new JFEasingAction(JELLY_LEAVING_PART_1, jellyBack, jellyX, jellyHiddenY, jellyX, jellyTopY, 
							2)
					, new JFEasingAction(JELLY_LEAVING_PART_2, jellyBack, jellyX, jellyTopY, jellyX, jellyRestingY, 
							1)
			));
			addAction(new SequenceAction(new WaitAction(0.5f), 
				new JFEasingAction(JELLY_LEAVING_PART_1, jellyFront, jellyX, jellyHiddenY, jellyX, jellyTopY, 
								2),
				new CallFunctionAction(new Runnable() {
					
					public void run() {
						// The front jelly is raised above the selector only once it reaches the
						// top, so it draws in front while it drops to rest.
						bringChildToFront(jellyFront);
					}
				})
				, new JFEasingAction(JELLY_LEAVING_PART_2, jellyFront, jellyX, jellyTopY, jellyX, jellyRestingY, 
						1)
				));
		} else {
			// Coming back to this screen skips the entrance and places both jellies at rest.
			jellyFront.setPosition(jellyX, jellyRestingY);
			jellyBack.setPosition(jellyX, jellyRestingY);
		}
		
		//Determine if we need to change music
		setMusic();
		
		Flurry.zoneSelect();
		JellyflopApplication.getJellyflopApplication().showRateAppInterstitial();
	}
	
	/**
	 * Switches the background music to the theme only when no playing sound's toString matches the
	 * theme file name, so music that is already playing is not restarted.
	 */
	private void setMusic()
	{
		//Get the current sounds
		Vector<Sound> currentSounds = Sound.getPlayingSounds();
		String backgroundMusic = "jf_theme.ogg";
		
		//Check to see if the theme is already playing
		boolean sameMusic = false;
		for(int i=0; i <currentSounds.size(); ++i)
		{
			// Once a match is found, sameMusic stays true for the rest of the loop.
			if(sameMusic || currentSounds.elementAt(i).toString().equals(backgroundMusic))
			{
				//Song is already playing
				sameMusic = true;
			}
		}
		
		if(!sameMusic)
		{
			JellyflopApplication.pauseBackgroundMusic();
			Sound.setMusic(backgroundMusic);
			JellyflopApplication.playBackgroundMusic();
		}
	}
	
	private void setupChildren(boolean goingForward) {
	    // The app.ZoneSelectScene dictionary supplies widgetScale (default 1.0) and widgetYOffset
	    // for the selector.
	    LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.ZoneSelectScene", true);
	    float scaleAmount = JellyflopApplication.getGlobalScaleAmount();
	    
	    //Back ground picture
		ExpandingImageView background = new ExpandingImageView();
		Image backgroundImage = Image.getImage("sea_background.ctx");
		background.setImage(backgroundImage);
		background.setFillMode(1);
		// Scales the image so its height fills the screen, then sets an unscaled width that
		// renders at 1.1 screen widths. Example: a 960-high image on a 480-high screen gives scale
		// 0.5, and an 800-wide screen gives width 880 / 0.5 = 1760.
		background.setScale((float) Director.screenSize.height
				/ backgroundImage.getHeight());
		background.setWidth(Director.screenSize.width * 1.1f / background.getScaleX());
		addChild(background);
		
	    //Back ground objects
		backgroundObjectsGroup = new AtlasSpriteGroup("sea_atlas.atlas");
		
	    //JELLIES
		//  -Front
		jellyFront = new AnimationView();
		jellyFront.setSequence(Jelly.getJellyAnimation().getSequence("plank_front"));
		jellyFront.setAnchorPoint(0.5f, 0.55f);
		jellyFront.setScale(scaleAmount);

		//  -Back
		jellyBack = new AnimationView();
		jellyBack.setSequence(Jelly.getJellyAnimation().getSequence("plank_back"));
		jellyBack.setAnchorPoint(0.5f, 0.55f);
		jellyBack.setScale(scaleAmount);

		//  -Swap hat actions
		AnimationView jellySwapScale = (AnimationView) jellyFront.getView("swap_scale2");
		AnimationView jellySwapNoScale = (AnimationView) jellyFront.getView("swap_noscale2");
		AnimationView jellySwapAccessory = (AnimationView) jellyFront.getView("swap_accessory4");
		//  Get the currentHat from preferences and determine how the hat needs to be scaled/moved
		String hatName = Preferences.getSharedPreferences().getString("currentHat");
		boolean shouldScale = Preferences.getSharedPreferences().getBoolean("currentHatScale");
		//  Swap out hats depending on the current one selected (hatName)
		if(hatName.equals("none"))
		{
			//Hide the swap sprites
			jellySwapScale.setVisible(false);
			jellySwapNoScale.setVisible(false);
			jellySwapAccessory.setVisible(false);
		}
		else
		{
			//Set the asset for scale
			if(shouldScale)
			{
				// For a hat named crown, frame 0 gets the image hats_selector_wear_sm_crown.ctx.
				Jelly.getJellyAnimation().getSequence("swap_scale").setProperty((AnimatedView) Jelly.getJellyAnimation().getSequence("swap_scale").getViews().toArray()[0], 
						AnimationSequence.Property.IMAGE_NAME,
					0, "hats_selector_wear_sm_" + hatName + ".ctx");
				//Hide noScale
				jellySwapNoScale.setVisible(false);
			}
			else //Don't worry about scaling when swapping out
			{
				Jelly.getJellyAnimation().getSequence("swap_noscale").setProperty((AnimatedView) Jelly.getJellyAnimation().getSequence("swap_noscale").getViews().toArray()[0],
					AnimationSequence.Property.IMAGE_NAME,
					0, "hats_selector_wear_sm_" + hatName + ".ctx"
				);
				//Hide scale
				jellySwapScale.setVisible(false);
			}
			
			//Add accessory, if applicable
			if(HatsPullableView.hasAccessory(hatName))
			{
				Jelly.getJellyAnimation().getSequence("swap_accessory").setProperty((AnimatedView) Jelly.getJellyAnimation().getSequence("swap_accessory").getViews().toArray()[0],
					AnimationSequence.Property.IMAGE_NAME,
					0, "hats_selector_access_sm_" + hatName + ".ctx"
				);
			}
			else
			{
				//Hide the accessory
				jellySwapAccessory.setVisible(false);
			}
		}

		//Water
		waterFront = new Sprite("sea_water_front.ctx");
		waterMiddle = new Sprite("sea_water_mid.ctx");
		waterBack = new Sprite("sea_water_back.ctx");
		
		//Back button
		backButton = new HapticButton("", "ui.Button.BackButton");
		
		//Zone select piece
		selector = new ZoneSelectView(Preferences.getSharedPreferences().getInt("lastZoneIndex"));
		// The selector is centred below using its size times this scale.
		selector.setScale(dict.getFloat("widgetScale", 1.0f));
		
		//Feather
		Sprite feather = new Sprite("zoneselect_feathercount.ctx");
		// The label is right-aligned 10 px from the screen edge and centred on the feather's
		// height, and the feather sits 10 px to its left. Example: an 800-wide screen, a 40×20
		// label and a 30×36 feather put the label at (750, 18) and the feather at (710, 10).
		Label featherCountText = new Label("" + SaveInfo.countLevelsComplete(), 
		        "ui.Label.ZoneSelectLabel");
		featherCountText.sizeToFit();
		int featherPadding = 10;
		featherCountText.setPosition(Director.screenSize.width - featherCountText.getWidth() - 
		        featherPadding, featherPadding + (feather.getHeight() - featherCountText.getHeight()) / 2);
		
		feather.setPosition(featherCountText.getX() - feather.getWidth() - featherPadding, featherPadding);
		
		backButton.addListener(this);
		View colorExtended = new View();
		colorExtended.setBackgroundColor(MiddlegroundLayer.SEA_BOTTOM_COLOR);
		
		//ADD EVERYTHING TO VIEW
		addChild(backgroundObjectsGroup);
		addChild(colorExtended);
		// Add the water to the view
		addChild(waterBack);
		addChild(waterMiddle);
		addChild(waterFront);
		// Back button
		addChild(backButton);
		// Zone selector with the jelly around it
		addChild(jellyBack);
		addChild(selector);
		addChild(jellyFront);
		//Feather and ### complete
		addChild(feather);
		addChild(featherCountText);
		
		//Set the interaction of the jellies to false
		jellyBack.setInteractionEnabled(false);
		jellyFront.setInteractionEnabled(false);
		selector.setInteractionEnabled(true);
		
		// Find the front of the water to set its y position and other dimensions
		waterFront.setY((int) (Director.screenSize.height * 7.0f / 8.0f) 
				- (80.0f * scaleAmount));
		waterMiddle.setY(waterFront.getY());
		waterBack.setY(waterFront.getY() - (30.0f * scaleAmount));
		// Scale water horizontally to fill the screen width (no gaps)
		if (Director.screenSize.width > waterFront.getWidthf()) {
			float xScaleAmount = Director.screenSize.width
					/ waterFront.getWidthf();
			waterFront.setScaleX(xScaleAmount);
			waterMiddle.setScaleX(xScaleAmount);
			waterBack.setScaleX(xScaleAmount);
		}
		backButton.setPosition(backButton.getWidth() / 2, Director.screenSize.height
			- backButton.getHeight() - 15);
		// Fills solid sea colour from the bottom of the middle water down to the bottom of the
		// screen.
		colorExtended.setRect(0, waterMiddle.getY() + waterMiddle.getHeight(), Director.screenSize.width, 
				Director.screenSize.height - (waterMiddle.getY() + waterMiddle.getHeight()));
		selector.setPosition(Director.screenSize.width / 2 - selector.getWidth() * selector.getScaleX() / 2.0f, 
				Director.screenSize.height / 2 - selector.getHeight() * selector.getScaleY() / 2.0f + dict.getInt("widgetYOffset"));
		// Must come after the water layout, because it records the final front water y used as the
		// bob origin.
		startFront = waterFront.getYf();

		// Clouds
		topCloud = new AtlasSprite("sea_sky_cloud1.png", backgroundObjectsGroup);
		topCloud.setY(10);
		bottomCloud = new AtlasSprite("sea_sky_cloud2.png", backgroundObjectsGroup);
		// The bottom cloud sits 150 units below the top cloud.
		bottomCloud.setY(topCloud.getY() + 150);
		// Advance the clouds so they start partway across the sky
		TOP_CLOUD_ANIMATOR.update(72.916664f, topCloud);
		BOTTOM_CLOUD_ANIMATOR.update(52.083332f, bottomCloud);
	}
	
	/**
	 * Only the back button is handled; clicks from any other button are ignored.
	 */
	public void buttonClicked(Button button) {
		if (button == backButton) {
			animateOutThenLeaveScreen();
		}
	}
	
	private static final float JELLY_LEAVING_PART_1 = 0.2f;
	private static final float JELLY_LEAVING_PART_2 = 0.2f;
	public void animateOutThenLeaveScreen() {
		// Touches are disabled first so that a second back tap cannot start another exit while
		// this one runs.
		setInteractionEnabled(false);
		
		// The back jelly rises 50 above rest and then falls to the hidden position, 0.4 s in all.
		addAction(new SequenceAction(
				new JFEasingAction(JELLY_LEAVING_PART_1, jellyBack, jellyX, jellyRestingY, jellyX, jellyTopY, 
								2),
				new JFEasingAction(JELLY_LEAVING_PART_1, jellyBack, jellyX, jellyTopY, jellyX, jellyHiddenY, 
								1)
				));
		addAction(new SequenceAction(
				new JFEasingAction(JELLY_LEAVING_PART_2, jellyFront, jellyX, jellyRestingY, jellyX, jellyTopY, 
								2),
				new CallFunctionAction(new Runnable() {
				
				public void run() {
					// At the top, the selector is raised above the front jelly so the jelly drops
					// back behind it.
					bringChildToFront(selector);
				}
			})
			, new JFEasingAction(JELLY_LEAVING_PART_1, jellyFront, jellyX, jellyTopY, jellyX, jellyHiddenY, 
					1), 
			new CallFunctionAction(new Runnable() {
					
					// Navigation happens only after the front jelly has finished falling, 0.4 s
					// after the tap.
					public void run() {
						((MainScene) getScene()).gotoPreviousContentView();
					}
				})
			));
	}
	
	public boolean needsUpdates() { return true; }

	public void update(float dt) {
		super.update(dt);
		
		// values[0] times 10 is the water offset, so keyframe values 0, 1 and 0 move the front and
		// middle water 0, 10 and 0 units from startFront; the back water stays still.
		float[] values = FRONT_ANIMATOR.update(dt, null);
		TOP_CLOUD_ANIMATOR.update(dt, topCloud);
		BOTTOM_CLOUD_ANIMATOR.update(dt, bottomCloud);
		
		waterFront.setY(startFront + (values[0] * 10));
		waterMiddle.setY(startFront + (values[0] * 10));
	}

	/**
	 * Casts getScene() to MainScene, so this must only be called while the view is in a MainScene.
	 */
	public void animateToNextScreen(int newZone) {
		((MainScene) getScene()).gotoNextContentView(newZone);
	}
}
