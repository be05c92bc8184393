/*
 * Builds and runs the animated main menu: a sea backdrop with drifting clouds, bobbing water, a
 * jelly wearing the player's chosen hat, thought bubbles around the play button, and a row of
 * setting and social buttons. The constructor calls setupChildren, which creates and places every
 * child with the jelly parked below the screen, then starts the jelly swimming up. From then on,
 * update moves the clouds, water and bubbles each frame from shared static animators, measured
 * from base positions saved at the end of setupChildren. Button clicks come back through
 * buttonClicked. Pressing play swims the jelly off again and asks the MainScene for the next
 * content view.
 */
package com.welronix.jellyflop_demobuynow.scene.mainsceneviews;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.dialog.AboutView;
import com.welronix.jellyflop_demobuynow.dialog.AchievementsView;
import com.welronix.jellyflop_demobuynow.game.gameobject.Jelly;
import com.welronix.jellyflop_demobuynow.game.gameobject.KeyFrameAnimator;
import com.welronix.jellyflop_demobuynow.game.layer.MiddlegroundLayer;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.jellyflop_demobuynow.util.Flurry;
import com.welronix.jellyflop_demobuynow.util.HapticButton;
import com.welronix.jellyflop_demobuynow.util.JFEasingAction;
import com.welronix.marketingsauron.inbox.AlertNumber;
import com.welronix.marketingsauron.inbox.InboxManager;
import com.welronix.system.Image;
import com.welronix.system.Preferences;
import com.welronix.system.Sound;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.animation.AnimatedView;
import com.welronix.ui.animation.AnimationSequence;
import com.welronix.ui.animation.AnimationView;
import com.welronix.ui.control.Button;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Sprite;
import com.welronix.util.NotificationCenter;
import com.welronix.util.RGBAColor;

import java.util.Vector;

public class MainSceneFirstContentView extends View implements Button.Listener {

    /**
     * Length of the bottom cloud's path, passed to its animator both as the end keyframe and as
     * the total. It is larger than the top cloud's 3500, so the bottom cloud crosses more slowly.
     */
    private static final int BOTTOM_CLOUD_FRAMES_TOTAL = 5000;
    private static final int TOP_CLOUD_FRAMES_TOTAL = 3500;
    /**
     * Drives the water bob; update uses only its first output and multiplies it by 10. These
     * animators are static, so every instance of this view shares the same ones.
     */
    private static final KeyFrameAnimator FRONT_ANIMATOR = new KeyFrameAnimator(0,
                                                                                false, false, true,
                                                                                new int[] {0,31,60},
                                                                                new float[] {0.0f,1.0f,0.0f},
                                                                                new int[] {1,2},
                                                                                60,
                                                                                24);

    /**
     * Moves the top cloud from 300 scaled units left of the screen to 300 past its right edge;
     * with scale 1 and a 480-wide screen that is -300 to 780. Static initialisers run once when
     * the class loads, so this range uses the global scale and screen width at that moment, before
     * setupChildren stores the layout's scale.
     */
    private static final KeyFrameAnimator TOP_CLOUD_ANIMATOR = new KeyFrameAnimator(5, 
                                                                                    false, false, true,
                                                                                    new int[] {0,TOP_CLOUD_FRAMES_TOTAL},
                                                                                    new float[] {-300.0f*JellyflopApplication.getGlobalScaleAmount(), Director.screenSize.width+300.0f*JellyflopApplication.getGlobalScaleAmount()},
                                                                                    new int[] {0},
                                                                                    TOP_CLOUD_FRAMES_TOTAL,
                                                                                    24);

    private static final KeyFrameAnimator BOTTOM_CLOUD_ANIMATOR = new KeyFrameAnimator(5, 
                                                                                    false, false, true,
                                                                                    new int[] {0,BOTTOM_CLOUD_FRAMES_TOTAL},
                                                                                    new float[] {-300.0f*JellyflopApplication.getGlobalScaleAmount(), Director.screenSize.width+300.0f*JellyflopApplication.getGlobalScaleAmount()},
                                                                                    new int[] {0},
                                                                                    BOTTOM_CLOUD_FRAMES_TOTAL,
                                                                                    24);

    /**
     * Gives two outputs per update, an x and a y offset, which update adds to the large bubble's
     * and play button's saved start positions; the y offset swings between 1 and 4.
     */
    private static final KeyFrameAnimator LARGE_THOUGHT_ANIMATOR = new KeyFrameAnimator(new int[] {0,0},
                                                                                         new boolean[] {false, false},
                                                                                         new boolean[] {false, false},
                                                                                         true,
                                                                                         new int[][] {{0,15,40},{0,25,40}},
                                                                                         new float[][] {{-2,2,-2},{1,4,1}},
                                                                                         40,
                                                                                         18);

    /**
     * Gives the x/y offsets for the medium bubble around mediumStartX/mediumStartY.
     */
    private static final KeyFrameAnimator MEDIUM_THOUGHT_ANIMATOR = new KeyFrameAnimator(new int[] {0,0},
                                                                                         new boolean[] {false, false},
                                                                                         new boolean[] {false, false},
                                                                                         true,
                                                                                         new int[][] {{0,15,40},{0,25,40}},
                                                                                         new float[][] {{0,8,0},{0,-9,0}},
                                                                                         40,
                                                                                         18);
    
    /**
     * Gives the x/y offsets for the small bubble; its 50-frame cycle is longer than the 40 of the
     * other two, so the bubbles drift out of step.
     */
    private static final KeyFrameAnimator SMALL_THOUGHT_ANIMATOR = new KeyFrameAnimator(new int[] {0,0},
                                                                                         new boolean[] {false, false},
                                                                                         new boolean[] {false, false},
                                                                                         true,
                                                                                         new int[][] {{0,35,50},{0,25,50}},
                                                                                         new float[][] {{0,-10,0},{0,4,0}},
                                                                                         50,
                                                                                         18);

    
    private static final float framesPerSecond = 24.0f;


    private Sprite title;
    private Sprite thoughtBubbleLarge;
    private Sprite thoughtBubbleMedium;
    private Sprite thoughtBubbleSmall;
    private AnimationView jelly;
    private AnimationView jellySwapNoScale;
    private AnimationView jellySwapScale;
    private AnimationView jellySwapAccessory;
    private Sprite waterFront;
    private Sprite waterMiddle;
    private Sprite waterBack;
    private AtlasSprite topCloud;
    private AtlasSprite bottomCloud;
    private AtlasSpriteGroup backgroundObjectsGroup;
    private AtlasSpriteGroup middleObjectsGroup;

    private HapticButton playButton;
    private HapticButton infoButton;
    private HapticButton soundButton;
    private Button vibrateButton;
    private HapticButton achievementButton;
    private HapticButton concreteButton;
    private HapticButton twitterButton;
    private HapticButton facebookButton;
    private HapticButton removeAdsButton;
    private View darkenView;
    private HatsPullableView hatsView;

    /**
     * True while the play button is held; playButtonGoDown uses it to apply the 5-unit press
     * offset only once, and update uses it to freeze the large bubble.
     */
    private boolean playButtonIsDown = false;

    /**
     * Non-null only while the about dialog is on screen; its viewDidDismiss override sets it back
     * to null, and escapePressed relies on that.
     */
    private AboutView aboutMenu;
    /**
     * Non-null only while the achievements dialog is on screen, cleared the same way as aboutMenu.
     */
    private AchievementsView achievementsMenu;

    /**
     * Resting Y of the front water, saved after layout; update bobs both front and middle water
     * around it.
     */
    private float startFront;

    /**
     * Base positions for the bubble sway, taken at the end of setupChildren after every child is
     * placed; update adds the animator offsets to these rather than to the current position.
     */
    private float largeStartX;
    private float largeStartY;

    private float playButtonStartX;
    private float playButtonStartY;

    private float mediumStartX;
    private float mediumStartY;

    private float smallStartX;
    private float smallStartY;
    
    public static boolean DAVID_TESTING = false;

    private static final float JELLY_SWIM_UP_TIME = 0.3f;

	/**
	 * Jelly centre Y when visible: seven eighths of the screen height, e.g. 280 on a 320-high
	 * screen.
	 */
	private int onscreenJellyY;
	/**
	 * Screen height plus the jelly's height, so the jelly is fully below the bottom edge, e.g. 320
	 * + 100 = 420.
	 */
	private int offscreenJellyY;
	
    /**
     * On the first showing the constructor skips setMusic and addAlertNumber and leaves those
     * steps to other code.
     */
    public MainSceneFirstContentView(boolean firstTime) {
        // setupChildren ends with the jelly at offscreenJellyY, so the swim-up below starts from
        // below the screen.
        setupChildren(firstTime);
        setClippingEnabled(true);
        // Clips drawing to this view's own size, which hides the jelly while it sits below the
        // bottom edge.
        setClipRect(0, 0, getWidth(), getHeight());

        makeJellySwim(true);

        
        if (!firstTime) {
        	setMusic();

        	addAlertNumber();
        }
        
        Flurry.mainMenu();
        JellyflopApplication.getJellyflopApplication().showRateAppInterstitial();
    }

    /**
     * Switches the background music to the theme only when the theme is not already playing, so
     * returning to the menu does not restart it.
     */
    private void setMusic() {
    	Vector<Sound> currentSounds = Sound.getPlayingSounds();
    	
    	String backgroundMusic = "jf_theme.ogg";    	
    	boolean sameMusic = false;
    	// Once sameMusic is true it stays true, so after the loop it tells whether any playing
    	// sound's toString matches the theme file name. With no sounds playing it stays false and
    	// the theme is started.
    	for (int i = 0; i < currentSounds.size(); i++){
    		if(sameMusic || currentSounds.elementAt(i).toString().equals(backgroundMusic)){
    			sameMusic = true;
    		} else {
    			sameMusic = false;
    		}
    		
    	}
    	
    	if(!sameMusic){
    		JellyflopApplication.pauseBackgroundMusic();
    		Sound.setMusic(backgroundMusic);
    		JellyflopApplication.playBackgroundMusic();
    	}
    	
	}

	/**
	 * Creates, layers and places every child. Many placements read positions of children placed
	 * earlier, so the order of steps matters: the jelly is put on screen first, the bubbles, water
	 * and scenery are placed relative to it, base positions are saved, and only then is the jelly
	 * moved off screen.
	 */
	private void setupChildren(boolean firstTime) {
        LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.MainScene", true);
        // Stores the layout's scale globally before any child reads getGlobalScaleAmount;
        // scaleAmount keeps the same value (default 1) for local sums.
        JellyflopApplication.setGlobalScaleAmount(dict.getFloat("globalScaleAmount", 1));
        float scaleAmount = dict.getFloat("globalScaleAmount", 1);

        int midX = (Director.screenSize.width/2);
        int midY = (Director.screenSize.height/2);

        ExpandingImageView background = new ExpandingImageView();
        Image backgroundImage = Image.getImage("sea_background.ctx");
        background.setImage(backgroundImage);
        background.setFillMode(1);
        // Scales the background to the full screen height. The width set next is divided by that
        // scale, so on screen it comes out at 1.1 times the screen width. Example: screen 480x320,
        // image 640 high gives scale 0.5 and width 1.1*480/0.5 = 1056, drawn as 528.
        background.setScale((float)Director.screenSize.height/backgroundImage.getHeight());
        background.setWidth(1.1f*Director.screenSize.width/(background.getScaleX()));
        this.addChild(background);

        backgroundObjectsGroup = new AtlasSpriteGroup("sea_atlas.atlas");
        middleObjectsGroup = new AtlasSpriteGroup("sea_atlas.atlas");   

        // Turns on looping for the three hat-swap sequences of the shared jelly animation, so the
        // hat layers keep animating with the jelly.
        Jelly.getJellyAnimation().getSequence("swap_scale").setLoops(true);
        Jelly.getJellyAnimation().getSequence("swap_noscale").setLoops(true);
        Jelly.getJellyAnimation().getSequence("swap_accessory").setLoops(true);

        jelly = new AnimationView();
        jelly.setScale(JellyflopApplication.getGlobalScaleAmount());
        jelly.setSequence(Jelly.getJellyAnimation().getSequence("happy"));
        jelly.setAnchorPoint(0.5f, 0.5f);

        // The three swap views are children of the jelly's animation view and hold the hat images;
        // updateHat needs them, so it must run after these lookups.
        jellySwapScale = (AnimationView) jelly.getView("swap_scale");
        jellySwapNoScale = (AnimationView) jelly.getView("swap_noscale");
        jellySwapAccessory = (AnimationView) jelly.getView("swap_accessory");

        updateHat();
        
        title = new Sprite("title.ctx");
        thoughtBubbleSmall = new Sprite("main_thoughtbubble_sm.ctx");
        thoughtBubbleMedium = new Sprite("main_thoughtbubble_med.ctx");

        thoughtBubbleLarge = new Sprite("main_thoughtbubble_large.ctx");

        waterFront = new Sprite("sea_water_front.ctx");
        waterMiddle = new Sprite("sea_water_mid.ctx");
        waterBack = new Sprite("sea_water_back.ctx");

        // State 2 moves the play button and large bubble down; every other state moves them back.
        // playButtonGoDown ignores repeats, so the offset is never applied twice.
        playButton = new HapticButton("","ui.Button.MenuPlay") {
            protected void stateChanged(int newState) {
                super.stateChanged(newState);
                if(newState == 2) {
                    playButtonGoDown(true);
                } else {
                    playButtonGoDown(false);                    
                }
            }
        };
        
        infoButton = new HapticButton("","ui.Button.MenuInfo");
        soundButton = new HapticButton("","ui.Button.MenuSound");
        vibrateButton = new Button("","ui.Button.MenuVibrate");
        achievementButton = new HapticButton("","ui.Button.MenuAchievement");
        concreteButton = new HapticButton("","ui.Button.SocialConcrete");
        twitterButton = new HapticButton("","ui.Button.SocialTwitter");
        facebookButton = new HapticButton("","ui.Button.SocialFacebook");
        // Shrinks the remove-ads button to 95% while a finger is on it. Both touchUp and
        // touchCancel restore full size, so an aborted touch does not leave it shrunk.
        removeAdsButton = new HapticButton("","ui.Button.RemoveAds") {
            public boolean touchDown(TouchEvent.Touch[] touch, TouchEvent event) {
                setScale(.95f);
                return super.touchDown(touch, event);
            }
            public boolean touchUp(TouchEvent.Touch[] touch, TouchEvent event) {
                setScale(1.0f);
                return super.touchUp(touch, event);
            }
            public boolean touchCancel(TouchEvent.Touch[] touch, TouchEvent event) {
                setScale(1.0f);
                return super.touchCancel(touch, event);
            }
			
        };

        // Buttons open in their selected state when the current sound setting and the stored
        // vibrateSetting preference are on.
        soundButton.setSelected(Sound.getSoundsEnabled());
        vibrateButton.setSelected(Preferences.getSharedPreferences().getBoolean("vibrateSetting"));
        soundButton.sizeToFit();
        vibrateButton.sizeToFit();
        achievementButton.sizeToFit();
        playButton.addListener(this);
        infoButton.addListener(this);
        soundButton.addListener(this);
        vibrateButton.addListener(this);
        achievementButton.addListener(this);
        concreteButton.addListener(this);
        twitterButton.addListener(this);
        facebookButton.addListener(this);
        removeAdsButton.addListener(this);

        // Hats panel that starts at the layout's hatsStartX. Its overrides fade darkenView in when
        // the panel opens and out when its tab is touched away from the start position, so the
        // scene behind it is dimmed only while it is open.
        hatsView = new HatsPullableView(dict.getInt("hatsStartX")) {
            @Override
            public void touchDownOnTab(TouchEvent.Touch t, TouchEvent e) {
                super.touchDownOnTab(t, e);
                if(!isAtStart()) {
                    // Fades darkenView to 0 over 0.2 seconds and only then hides it; hiding it
                    // first would cut the fade short.
                    addAction(new SequenceAction(new FadeToAction(0.2f, darkenView, 0), new CallFunctionAction(new Runnable() {
                        public void run() {
                            darkenView.visible = false;
                        }
                    })));
                    // Refreshes the jelly's hat, because the player may have picked a new one in
                    // the open panel.
                    updateHat();
                }
            }

            @Override
            protected void changeState() {
                super.changeState();
                if(!isAtStart()) {
                    // The view has to be visible before the fade to 1 starts, or the fade would
                    // not be seen.
                    darkenView.visible = true;
                    darkenView.addAction(new FadeToAction(0.2f, darkenView, 1));
                }
            }
        };
        
        View colorExtended = new View();
        colorExtended.setBackgroundColor(MiddlegroundLayer.SEA_BOTTOM_COLOR);

        // Half-transparent black overlay that dims the scene behind the hats panel. It starts
        // hidden and does not take touches itself.
        darkenView = new View();
        darkenView.setBackgroundColor(new RGBAColor(0, 0, 0, 0.5f));
        darkenView.visible = false;
        darkenView.setInteractionEnabled(false);

        // Children are added from back to front: sky scenery and far water, then middle scenery
        // and water, the small bubbles, the jelly, the front water over the jelly, then the large
        // bubble, play button, title and buttons, and last the overlay and the hats panel.
        this.addChild(colorExtended);
        this.addChild(backgroundObjectsGroup);
        this.addChild(waterBack);

        addChild(middleObjectsGroup);
        addChild(waterMiddle);
        addChild(thoughtBubbleSmall);
        addChild(thoughtBubbleMedium);
        addChild(jelly);
        addChild(waterFront);

        addChild(thoughtBubbleLarge);
        addChild(playButton);
        addChild(title);
        addChild(infoButton);
        // The sound, vibrate, remove-ads and social buttons are added only when the application
        // reports the matching feature. The ones not added are still created, positioned and
        // listened to, so buttonClicked can refer to them without null checks.
        if(JellyflopApplication.getJellyflopApplication().hasSound()) 
        	addChild(soundButton);
        
        if(JellyflopApplication.getJellyflopApplication().vibrateSupported()) 
        	addChild(vibrateButton);

        if(JellyflopApplication.getJellyflopApplication().shouldShowBuyNow()) {
        	addChild(removeAdsButton);
        }
        addChild(achievementButton);

        if (!JellyflopApplication.getJellyflopApplication().isClean()){
	        addChild(concreteButton);
	        addChild(twitterButton);
	        addChild(facebookButton);
        }

        addChild(darkenView);

        addChild(hatsView);
        hatsView.doJiggle();

        onscreenJellyY = (int)(Director.screenSize.height*7/8f);
        offscreenJellyY = Director.screenSize.height + jelly.getHeight();
        
        jelly.setPosition(Director.screenSize.width/2f, onscreenJellyY);
        title.setPosition((midX - title.getWidth()/2) + (40*scaleAmount), ((midY - title.getHeight())/2.0f) + dict.getInt("titleYOffset", 0));
        thoughtBubbleSmall.setPosition((jelly.getX()+dict.getInt("jellyToSmallXOffset")) - thoughtBubbleSmall.getWidth()/2,
                                       (jelly.getY()+dict.getInt("jellyToSmallYOffset")) - thoughtBubbleSmall.getHeight()/2);        
        thoughtBubbleMedium.setPosition(thoughtBubbleSmall.getX() + dict.getInt("smallToMediumXOffset"), thoughtBubbleSmall.getY() + dict.getInt("smallToMediumYOffset"));
        
        thoughtBubbleLarge.setPosition(jelly.getX()+dict.getInt("jellyToPlayXOffset"),
        		jelly.getY()+dict.getInt("jellyToPlayYOffset"));

        // Water lines sit 80 scaled units above the jelly centre, with the back water 30 more
        // above that.
        waterFront.setY(jelly.getY() - 80*JellyflopApplication.getGlobalScaleAmount());
        waterMiddle.setY(waterFront.getY());
        waterBack.setY(waterFront.getY() - 30*JellyflopApplication.getGlobalScaleAmount());
        // Stretches all three water strips by the same factor when the screen is wider than the
        // front water, e.g. 800 / 640 = 1.25, so their edges stay aligned.
        if(Director.screenSize.width > waterFront.getWidthf()) {
        	float xScaleAmount = Director.screenSize.width/waterFront.getWidthf();
            waterFront.setScaleX(xScaleAmount);
            waterMiddle.setScaleX(xScaleAmount);
            waterBack.setScaleX(xScaleAmount);
        }

        // Centres the play button on the large thought bubble.
        playButton.setPosition(thoughtBubbleLarge.getX()+thoughtBubbleLarge.getWidth()/2-playButton.getWidth()/2,
                               thoughtBubbleLarge.getY()+thoughtBubbleLarge.getHeight()/2-playButton.getHeight()/2);


        // Spacing tied to button size: an achievement button 60 wide gives padding 12.
        int padding = achievementButton.getWidth()/5;
        // The bottom-right row is built from the right: sound in the corner, then achievement and
        // vibrate, each one sound-button width plus padding further left.
        soundButton.setPosition(Director.screenSize.getWidth()-soundButton.getWidth()-padding, Director.screenSize.getHeight()-soundButton.getHeight()-padding);
        achievementButton.setPosition(soundButton.getX()-soundButton.getWidth()-padding, soundButton.getY());
        vibrateButton.setPosition(achievementButton.getX()-achievementButton.getWidth()-padding, soundButton.getY());
        // The social buttons run rightwards from just left of hatsStartX and are centred
        // vertically on the achievement button row.
        twitterButton.setPosition(dict.getInt("hatsStartX", 0) - twitterButton.getWidth(), achievementButton.getY()+(achievementButton.getHeight()-twitterButton.getHeight())/2);
        concreteButton.setPosition(twitterButton.getX()+twitterButton.getWidth()+padding, twitterButton.getYf());
        facebookButton.setPosition(concreteButton.getX()+concreteButton.getWidth()+padding, twitterButton.getYf());
        // With a centre anchor, this places the remove-ads button centred over the achievement
        // button and a padding gap above it.
        removeAdsButton.setAnchorPoint(0.5f, 0.5f);
        removeAdsButton.setPosition(achievementButton.getX()+achievementButton.getWidth()/2, achievementButton.getY()-removeAdsButton.getHeight()/2-padding);
        
        // Anchored at its top-right, 0.5 button widths in from the right and top edges. The click
        // padding then widens the touch area by half to a full button width on each side.
        infoButton.setAnchorPoint(1.0f, 0.0f);
        infoButton.setPosition(Director.screenSize.width-infoButton.getWidth()*0.5f, infoButton.getWidth()*.5f);
        infoButton.setClickAreaPadding((int)(infoButton.getWidth()*.5f), infoButton.getWidth(), infoButton.getWidth(), (int)(infoButton.getWidth()*.5f));

        // Fills the strip from the bottom of the middle water down to the screen bottom with the
        // sea-floor colour.
        colorExtended.setRect(0, waterMiddle.getY()+waterMiddle.getHeight(), Director.screenSize.width, Director.screenSize.height - (waterMiddle.getY()+waterMiddle.getHeight()));
        startFront = waterFront.getYf();


		// The clouds belong to the background group, so they draw behind the far water; the cloud
		// animators move them each frame.
		topCloud = new AtlasSprite("sea_sky_cloud1.png", backgroundObjectsGroup);
		topCloud.setY(10);
		bottomCloud = new AtlasSprite("sea_sky_cloud2.png", backgroundObjectsGroup);
		bottomCloud.setY(title.getY() + (title.getHeight()/2));

		// start the clouds part of the way across the sky
		TOP_CLOUD_ANIMATOR.update(72.916664f, topCloud);
		BOTTOM_CLOUD_ANIMATOR.update(52.083332f, bottomCloud);

		AtlasSprite hill1 = new AtlasSprite("sea_land_backhill2.png", backgroundObjectsGroup);
		hill1.setPosition(midX - (90 * scaleAmount) - hill1.getWidth()/2.0f, jelly.getY() - (150 * scaleAmount) - hill1.getHeight()/2.0f);
		
		AtlasSprite hill2 = new AtlasSprite("sea_land_hill1.png", backgroundObjectsGroup);
		hill2.setPosition((20 * scaleAmount) - hill2.getWidth()/2.0f, jelly.getY() - (150 * scaleAmount) - hill2.getHeight()/2.0f);
		
		AtlasSprite tree = new AtlasSprite("sea_land_palm2.png", backgroundObjectsGroup);
		tree.setPosition((230 * scaleAmount) - tree.getWidth()/2.0f, jelly.getY() - (140 * scaleAmount) - tree.getHeight()/2.0f);
		
		AtlasSprite hill3 = new AtlasSprite("sea_land_sandbar.png", backgroundObjectsGroup);
		hill3.setPosition((100 * scaleAmount) - hill3.getWidth()/2.0f, jelly.getY() - (100 * scaleAmount) - hill3.getHeight()/2.0f);


		// mid2 is placed at the right screen edge first, and mid1 is placed relative to mid2's x.
		// The anchor change and the horizontal flip come after both placements.
		AtlasSprite mid1 = new AtlasSprite("sea_land_hill3.png", middleObjectsGroup);
		AtlasSprite mid2 = new AtlasSprite("sea_land_palm1.png", middleObjectsGroup);
		mid2.setPosition(Director.screenSize.getWidth() - mid2.getWidth(), jelly.getY() - (142 * scaleAmount) - mid2.getHeight()/2.0f);
		mid1.setPosition(mid2.getX() - (130 * scaleAmount) - mid1.getWidth()/2.0f, jelly.getY() - (120 * scaleAmount) - mid1.getHeight()/2.0f);
		
		mid2.setAnchorPoint(0.5f, 0);
		mid2.setScale(-1,1);
        
        // Saved after all layout and before the jelly moves; update sways everything from these
        // bases, so moving a child later in this method would not take effect.
        largeStartX = thoughtBubbleLarge.getX();
        largeStartY = thoughtBubbleLarge.getY();
        
        playButtonStartX = playButton.getX();
        playButtonStartY = playButton.getY();
        
        mediumStartX = thoughtBubbleMedium.getX();
        mediumStartY = thoughtBubbleMedium.getY(); 

        smallStartX = thoughtBubbleSmall.getX();
        smallStartY = thoughtBubbleSmall.getY();
        
        jelly.setPosition(jelly.getX(), offscreenJellyY);
        
    }

    /**
     * Sets the jelly's hat from the currentHat and currentHatScale preferences. The stored value
     * "none" hides all three hat layers. Otherwise the image "hats_selector_wear_sm_<hat>.ctx" is
     * set on the first view of either the scaling or the non-scaling swap sequence, and only that
     * layer is shown. The accessory layer is shown only when HatsPullableView.hasAccessory accepts
     * the hat name.
     */
    private void updateHat() {
        String hatName = Preferences.getSharedPreferences().getString("currentHat");

        boolean shouldScale = Preferences.getSharedPreferences().getBoolean("currentHatScale");
        if(hatName.equals("none")) {
            jellySwapNoScale.setVisible(false);
            jellySwapScale.setVisible(false);
            jellySwapAccessory.setVisible(false);
        } else {
            if(shouldScale) {
                Jelly.getJellyAnimation().getSequence("swap_scale").setProperty((AnimatedView)Jelly.getJellyAnimation().getSequence("swap_scale").getViews().toArray()[0], 
                                                                                AnimationSequence.Property.IMAGE_NAME, 0, "hats_selector_wear_sm_" + hatName + ".ctx");
                jellySwapScale.setVisible(true);
                jellySwapNoScale.setVisible(false);
            } else {
                ((Sprite)jellySwapNoScale.getChildAt(0)).setImageName("hats_selector_wear_sm_" + hatName + ".ctx");
                Jelly.getJellyAnimation().getSequence("swap_noscale").setProperty((AnimatedView)Jelly.getJellyAnimation().getSequence("swap_noscale").getViews().toArray()[0], 
                                                                                  AnimationSequence.Property.IMAGE_NAME, 0, "hats_selector_wear_sm_" + hatName + ".ctx");
                jellySwapNoScale.setVisible(true);
                jellySwapScale.setVisible(false);
            }

            if(HatsPullableView.hasAccessory(hatName)) {
                Jelly.getJellyAnimation().getSequence("swap_accessory").setProperty((AnimatedView)Jelly.getJellyAnimation().getSequence("swap_accessory").getViews().toArray()[0], 
                                                                                    AnimationSequence.Property.IMAGE_NAME, 0, "hats_selector_access_sm_" + hatName + ".ctx");
                jellySwapAccessory.setVisible(true);
            } else {
                jellySwapAccessory.setVisible(false);
            }
        }

    }

    /**
     * Shifts the play button and large bubble 5 units right and down when pressed, and back when
     * released. The guard on playButtonIsDown keeps repeated state changes from adding up the
     * offset. Once released, update sets both from their base positions again on the next frame.
     */
    protected void playButtonGoDown(boolean down) {
        if(down != playButtonIsDown) {
            playButtonIsDown = down;
            if(playButtonIsDown) {
                playButton.setPosition(playButton.getX()+5, playButton.getY()+5);
                thoughtBubbleLarge.setPosition(thoughtBubbleLarge.getX()+5, thoughtBubbleLarge.getY()+5);                
            } else {
                playButton.setPosition(playButton.getX()-5, playButton.getY()-5);
                thoughtBubbleLarge.setPosition(thoughtBubbleLarge.getX()-5, thoughtBubbleLarge.getY()-5);                            
            }
        }
    }

    /**
     * Back key handling: when the inbox is not showing (or the app has no inbox), it closes the
     * first open overlay among achievements, about and hats, in that order. It returns false when
     * nothing was closed.
     */
    public boolean escapePressed(KeyEvent event) {
    	boolean handled = false;
    	if(!JellyflopApplication.getJellyflopApplication().hasSauron()||!InboxManager.getSharedManager().isInboxShowing()){
	        if(achievementsMenu != null) {
	            achievementsMenu.dismiss();
	            handled = true;
	        } else if(aboutMenu != null) {
	            aboutMenu.dismiss();
	            handled = true;
	        } else if(hatsView.isShowing()) {
	            hatsView.dismiss();
	            handled = true;
	        }
    	}
        return handled;
    }

    /**
     * Sends each click to its button's action. Every branch except play records a Flurry event
     * first. Sound and vibrate flip their setting and update the button's selected state, and
     * vibrate plays a haptic only when it was just turned on.
     */
    public void buttonClicked(Button button) {
        if(button == soundButton) {
            Flurry.mainMenuSound();
            boolean enabled = !Sound.getSoundsEnabled();
            Sound.setSoundsEnabled(enabled);
            soundButton.setSelected(enabled);
        } else if(button == vibrateButton) {
            Flurry.mainMenuVibrate();
            boolean vibrateOn = !Preferences.getSharedPreferences().getBoolean("vibrateSetting");
            Preferences.getSharedPreferences().set("vibrateSetting", vibrateOn);
            if(vibrateOn) {
                JellyflopApplication.playHaptic(32);
            }
            vibrateButton.setSelected(vibrateOn);
        } else if(button == infoButton) {
            Flurry.mainMenuAbout();
            // The dialog field is set before addChild and cleared by the dialog's own dismiss
            // callback, so it stays non-null exactly while the dialog is shown.
            aboutMenu = new AboutView() {
                public void viewDidDismiss() {
                    aboutMenu = null;
                }
            };
            addChild(aboutMenu);
        } else if(button == playButton) {
        	// Raises the jelly above the front water and the buttons so it is seen swimming all
        	// the way off. Interaction stays off for this view, so nothing else can be tapped
        	// during the exit.
        	bringChildToFront(jelly);

        	//disable interaction while the jelly swims away
            setInteractionEnabled(false);
            makeJellySwim(false);
        } else if(button == achievementButton) {
            Flurry.mainMenuAchievement();
            achievementsMenu =  new AchievementsView() {
                public void viewDidDismiss() {
                    achievementsMenu = null;
                }
            };
            addChild(achievementsMenu);
        } else if(button == removeAdsButton) {
            Flurry.mainMenuRemoveAds();
            JellyflopApplication.getJellyflopApplication().gotoBuyNow();
        } else if(button == concreteButton) {
            Flurry.mainMenuConcrete();
            // With the inbox feature, shows the inbox and registers the application for the
            // inbox-disappear notification, which it handles in its inboxDidDisappear method.
            // Without it, grants an achievement and opens the concrete destination.
            if(JellyflopApplication.getJellyflopApplication().hasSauron()){
            	InboxManager.getSharedManager().showInbox();
                NotificationCenter.getDefaultCenter().addObserver(JellyflopApplication.getJellyflopApplication(), "inboxDidDisappear",
                        "CSInboxManagerInboxViewDidDisappearNotification", null);
            } else {
	        	Achievement.achieveAchievement(18);
	            JellyflopApplication.getJellyflopApplication().gotoConcrete();
            }
        } else if(button == twitterButton) {
            Flurry.mainMenuTwitter();
            Achievement.achieveAchievement(17);
            JellyflopApplication.getJellyflopApplication().gotoTwitter();
        } else if(button == facebookButton) {
            Flurry.mainMenuFacebook();
            Achievement.achieveAchievement(19);
            JellyflopApplication.getJellyflopApplication().gotoFacebook();
        } 

    }

    /**
     * Puts one AlertNumber badge at the concrete button's top-right corner. The loop leaves
     * hasAlertCount true if any child is already an AlertNumber, so calling this again adds no
     * second badge.
     */
    public void addAlertNumber(){
	    	if (JellyflopApplication.getJellyflopApplication().hasSauron()){
	    		boolean hasAlertCount = false;
	    		for(int i  = 0; i < concreteButton.getNumberOfChildren(); i++){
	    			if (hasAlertCount || concreteButton.getChildAt(i) instanceof AlertNumber){
	    				hasAlertCount = true;	
	    			} else {
	    				hasAlertCount = false;
	    			}
	    		}
	    		if (!hasAlertCount){
	    			AlertNumber alertCount = new AlertNumber();
	    			concreteButton.addChild(alertCount);	    
	    			// The badge is first placed with anchor (0.75, 0.25) at the button's right
	    			// edge. The anchor is then reset to (0, 0) and the badge's current getX/getY
	    			// written back.
	    			alertCount.setAnchorPoint(.75f, .25f);
	    			alertCount.setPosition(concreteButton.getWidth(), 0);
	    			alertCount.setAnchorPoint(0, 0);
	    			alertCount.setPosition(alertCount.getX(), alertCount.getY());
	    		}
	    	}
	    }
    
	/**
	 * Both directions ease the jelly between offscreenJellyY and onscreenJellyY over
	 * JELLY_SWIM_UP_TIME on the jelly's current x. The swim-up waits 0.5 seconds first. The
	 * swim-down calls gotoNextContentView(-1) only after the easing ends, and that cast needs this
	 * view to belong to a MainScene.
	 */
	private void makeJellySwim(boolean up){
		// up: jelly swims onscreen; otherwise it swims offscreen and the next content view is shown
		if(up){
			addAction(new SequenceAction(new WaitAction(0.5f),
					new JFEasingAction(JELLY_SWIM_UP_TIME, jelly, jelly.getX(), offscreenJellyY, jelly.getX(), onscreenJellyY, 2)));
		} else {
            addAction(new SequenceAction(new JFEasingAction(JELLY_SWIM_UP_TIME, jelly, jelly.getX(), onscreenJellyY, jelly.getX(), offscreenJellyY, 1),
                    new CallFunctionAction(new Runnable() {
                        public void run() {
                        	((MainScene)getScene()).gotoNextContentView(-1);
                        }
                    })));
		}
	}
	

    /**
     * Only hides the button; it stays a child, and the null check covers calls made before
     * setupChildren has created it.
     */
    public void removeRemoveAdsButton(){
    	if(removeAdsButton != null)
    		removeAdsButton.visible = false;
    }

	/**
	 * Jiggles the hats panel again when it reports a new-hat tab burst.
	 */
	public void doneAnimatingCallback() {
        if(hatsView.hasNewHatTabBurst()) {
            hatsView.doJiggle();
        }		
	}
	
	
	/**
	 * Returns true unconditionally, so this view always asks for update calls.
	 */
	public boolean needsUpdates(){
		return true;
	}
	
    /**
     * Advances every shared animator by dt and turns the outputs into positions. The clouds are
     * moved by their animators directly; the water and bubbles are set from saved bases plus
     * offsets.
     */
    public void update(float dt) {
        super.update(dt);
        
        float[] frontValues = FRONT_ANIMATOR.update(dt, null);

        TOP_CLOUD_ANIMATOR.update(dt, topCloud);
        BOTTOM_CLOUD_ANIMATOR.update(dt, bottomCloud);

        float[] largeValues = null;
        // While play is held the large-bubble animator is not advanced and largeValues stays null.
        // The later read sits behind the same check, so the null is never used, and the bubble and
        // button keep their pressed offset.
        if(!playButtonIsDown){
            largeValues = LARGE_THOUGHT_ANIMATOR.update(dt, null);
        }

        float[] mediumValues = MEDIUM_THOUGHT_ANIMATOR.update(dt, null);
        float[] smallValues = SMALL_THOUGHT_ANIMATOR.update(dt, null);

        // Front and middle water share one offset, ten times the front animator's first output, so
        // they move together; the back water does not bob.
        waterFront.setY(startFront+frontValues[0]*10);
        waterMiddle.setY(startFront+frontValues[0]*10);

        if(!playButtonIsDown){
        	thoughtBubbleLarge.setPosition(largeStartX+largeValues[0], largeStartY+largeValues[1]);
        	playButton.setPosition(playButtonStartX+largeValues[0], playButtonStartY+largeValues[1]);
        }
        
        thoughtBubbleMedium.setPosition(mediumStartX+mediumValues[0], mediumStartY+mediumValues[1]);
        thoughtBubbleSmall.setPosition(smallStartX+smallValues[0], smallStartY+smallValues[1]);
        
    }
	
}
