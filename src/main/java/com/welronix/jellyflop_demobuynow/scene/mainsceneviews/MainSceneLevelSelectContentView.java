/*
 * Builds a level-select screen for the zone saved under "lastZoneIndex": layered sea scenery, a 5
 * by 4 grid of up to 20 level cells, a back button, and a two-part jelly on a plank. The
 * constructor calls setupChildren, which reads layout offsets into fields before createButton uses
 * them to place each cell's parts. The jelly halves ease in after a short wait; on a click they
 * ease out and then call back into MainScene, either to go back or to open the chosen level. Each
 * frame, update moves the front and middle water layers by the shared keyframe animator's value.
 */
package com.welronix.jellyflop_demobuynow.scene.mainsceneviews;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.SaveInfo;
import com.welronix.jellyflop_demobuynow.game.gameobject.Jelly;
import com.welronix.jellyflop_demobuynow.game.gameobject.KeyFrameAnimator;
import com.welronix.jellyflop_demobuynow.game.layer.MiddlegroundLayer;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.jellyflop_demobuynow.util.Backlight;
import com.welronix.jellyflop_demobuynow.util.Flurry;
import com.welronix.jellyflop_demobuynow.util.HapticButton;
import com.welronix.jellyflop_demobuynow.util.JFEasingAction;
import com.welronix.jellyflop_demobuynow.util.VideoPlayer;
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

/**
 * Registers itself as the listener of the back button and of every unlocked level button, so all
 * clicks arrive in buttonClicked.
 */
public class MainSceneLevelSelectContentView extends View implements Button.Listener {

	private AtlasSpriteGroup backgroundObjectsGroup;
	private AtlasSpriteGroup middleObjectsGroup;
	private AtlasSpriteGroup foregroundObjectsGroup;
	private Sprite waterFront;
	private Sprite waterMiddle;
	private Sprite plank;
	private Button backButton;
	private AnimationView jellyFront;
	private AnimationView jellyBack;
	private Sprite waterBack;
	/**
	 * The front water's base Y, recorded once layout is done; update adds the animated offset to
	 * this base each frame rather than to the current Y, so the movement never builds up.
	 */
	private float startFront;

	/**
	 * Resting values are where the jelly sits on the plank, and animation values are where it
	 * starts and where it returns when leaving the screen.
	 */
	private int jellyRestingX;
	private int jellyRestingY;
	private int jellyAnimationX;
	private int jellyAnimationY;
	/**
	 * Duration in seconds of every jelly ease, both in and out.
	 */
	private static final float ANIM_ON_TIME = 0.3f;

	/**
	 * Layout offsets added to each cell's centre in createButton. They must be read before the
	 * first createButton call.
	 */
	private int featherOffsetX;
	private int featherOffsetY;
	private int lockOffsetX;
	private int lockOffsetY;
	private int numberOffsetX;
	private int numberOffsetY;

	private static final float framesPerSecond = 24f;
	/**
	 * Keyframes at frames 0, 31 and 60 carry the values 0, 1 and 0 over 60 frames at 24 fps. That
	 * makes one rise and fall take 2.5 seconds.
	 */
	private static final KeyFrameAnimator FRONT_ANIMATOR = new KeyFrameAnimator(0, false, false, true, new int[] { 0, 31, 60 },
			new float[] { 0, 1.0f, 0 }, new int[] { 1, 2 }, 60, framesPerSecond);

	/**
	 * 5 columns by 4 rows gives 20 cells, which matches the 20 levels per zone built in
	 * setupChildren.
	 */
	private static final int COLS = 5;
	private static final int ROWS = 4;

	public MainSceneLevelSelectContentView() {
		super();

		setupChildren();
		setClippingEnabled(true);
		// Clips drawing to the view's own bounds, as they are after setupChildren has run.
		setClipRect(0, 0, getWidth(), getHeight());
		setMusic();
		Flurry.levelSelect();
		JellyflopApplication.getJellyflopApplication().showRateAppInterstitial();

	}

	/**
	 * Keeps the theme playing if it already is. The loop compares each playing sound's toString
	 * with the file name; because of the OR, one match keeps sameMusic true for the rest of the
	 * loop. With no sounds playing, the music is set and started.
	 */
	private void setMusic() {
		Vector<Sound> currentSounds = Sound.getPlayingSounds();
		String backgroundMusic = "jf_theme.ogg";
		boolean sameMusic = false;
		for (int i = 0; i < currentSounds.size(); i++) {
			if (sameMusic || currentSounds.elementAt(i).toString().equals(backgroundMusic))
				sameMusic = true;
			else
				sameMusic = false;
		}
		if (!sameMusic) {
			JellyflopApplication.pauseBackgroundMusic();
			Sound.setMusic(backgroundMusic);
			JellyflopApplication.playBackgroundMusic();
		}
	}

	private void setupChildren() {
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.LevelSelectScene", true);
		float scaleAmount = JellyflopApplication.getGlobalScaleAmount();

		jellyRestingX = dict.getInt("jellyRestingX");
		jellyRestingY = dict.getInt("jellyRestingY");
		jellyAnimationX = dict.getInt("jellyAnimationX");
		jellyAnimationY = dict.getInt("jellyAnimationY");
		featherOffsetX = dict.getInt("featherOffsetX");
		featherOffsetY = dict.getInt("featherOffsetY");
		lockOffsetX = dict.getInt("lockOffsetX");
		lockOffsetY = dict.getInt("lockOffsetY");
		numberOffsetX = dict.getInt("numberOffsetX");
		numberOffsetY = dict.getInt("numberOffsetY");

		int midX = Director.screenSize.width / 2;

		ExpandingImageView background = new ExpandingImageView();
		Image backgroundImage = Image.getImage("sea_background.ctx");
		background.setImage(backgroundImage);
		background.setFillMode(1);
		// Scales the background so its height fills the screen. The width is set in unscaled units
		// so that after scaling it spans 1.1 screen widths. For example, a 480-high screen and a
		// 320-high image give scale 1.5; on an 800 wide screen the width becomes 880 / 1.5 ≈
		// 586.7, which draws as 880.
		background.setScale(Director.screenSize.height / (float) backgroundImage.getHeight());
		background.setWidth(Director.screenSize.width * 1.1f / background.getScaleX());
		addChild(background);

		backgroundObjectsGroup = new AtlasSpriteGroup("sea_atlas.atlas");
		middleObjectsGroup = new AtlasSpriteGroup("sea_atlas.atlas");
		foregroundObjectsGroup = new AtlasSpriteGroup("sea_atlas.atlas");

		waterFront = new Sprite("sea_water_front.ctx");
		waterMiddle = new Sprite("sea_water_mid.ctx");
		waterBack = new Sprite("sea_water_back.ctx");

		View colorExtended = new View();
		colorExtended.setBackgroundColor(MiddlegroundLayer.SEA_BOTTOM_COLOR);

		backButton = new HapticButton("", "ui.Button.BackButton");
		backButton.addListener(this);

		plank = new Sprite("levelselect_jellyplatform.ctx");

		jellyFront = new AnimationView();
		jellyFront.setSequence(Jelly.getJellyAnimation().getSequence("plank_front"));
		jellyFront.setAnchorPoint(0.5f, 0.5f);
		jellyFront.setScale(scaleAmount);

		jellyBack = new AnimationView();
		jellyBack.setSequence(Jelly.getJellyAnimation().getSequence("plank_back"));
		jellyBack.setAnchorPoint(0.5f, 0.5f);
		jellyBack.setScale(scaleAmount);

		// Child views of the front animation that show the worn hat. If the "currentHat"
		// preference is "none", all three are hidden.
		AnimationView jellySwapScale = ((AnimationView) jellyFront.getView("swap_scale2"));
		AnimationView jellySwapNoScale = ((AnimationView) jellyFront.getView("swap_noscale2"));
		AnimationView jellySwapAccessory = ((AnimationView) jellyFront.getView("swap_accessory4"));

		String hatName = Preferences.getSharedPreferences().getString("currentHat");
		boolean shouldScale = Preferences.getSharedPreferences().getBoolean("currentHatScale");

		if (hatName.equals("none")) {
			jellySwapScale.setVisible(false);
			jellySwapNoScale.setVisible(false);
			jellySwapAccessory.setVisible(false);
		} else {
			// The scale flag picks which sequence, swap_scale or swap_noscale, gets the hat image
			// at time 0, and the view for the other one is hidden. The image is written into the
			// sequence from Jelly.getJellyAnimation(), not onto the views looked up above.
			if (shouldScale) {
				Jelly.getJellyAnimation().getSequence("swap_scale")
						.setProperty(
								(AnimatedView) Jelly.getJellyAnimation().getSequence("swap_scale").getViews().toArray()[0],
								AnimationSequence.Property.IMAGE_NAME, 0f, "hats_selector_wear_sm_" + hatName + ".ctx");
				jellySwapNoScale.setVisible(false);
			} else {
				Jelly.getJellyAnimation()
						.getSequence("swap_noscale")
						.setProperty(
								(AnimatedView) Jelly.getJellyAnimation().getSequence("swap_noscale").getViews().toArray()[0],
								AnimationSequence.Property.IMAGE_NAME, 0f, "hats_selector_wear_sm_" + hatName + ".ctx");
				jellySwapScale.setVisible(false);
			}
			// Only hats that HatsPullableView reports as having an accessory get an accessory
			// image; otherwise that view is hidden.
			if (HatsPullableView.hasAccessory(hatName)) {
				Jelly.getJellyAnimation()
						.getSequence("swap_accessory")
						.setProperty(
								(AnimatedView) Jelly.getJellyAnimation().getSequence("swap_accessory").getViews().toArray()[0],
								AnimationSequence.Property.IMAGE_NAME, 0f, "hats_selector_access_sm_" + hatName + ".ctx");
			} else
				jellySwapAccessory.setVisible(false);

		}

		// Children are added in layer order. Adding jellyBack, then plank, then jellyFront puts
		// the plank between the two jelly halves. Level cells are added later by createButton.
		addChild(backgroundObjectsGroup);
		addChild(colorExtended);

		addChild(waterBack);
		addChild(middleObjectsGroup);
		addChild(waterMiddle);
		addChild(waterFront);
		addChild(backButton);
		addChild(foregroundObjectsGroup);
		addChild(jellyBack);
		addChild(plank);
		addChild(jellyFront);

		// For example, a 480-high screen at scale 1 puts the front and middle water at 420 - 80 =
		// 340 and the back water at 310.
		waterFront.setY((int) (Director.screenSize.height * 7f / 8f) - 80f * scaleAmount);
		waterMiddle.setY(waterFront.getY());
		waterBack.setY(waterFront.getY() - 30f * scaleAmount);

		// Fills from the bottom edge of the middle water down to the bottom of the screen with the
		// sea-bottom colour, so nothing shows through below the water sprites.
		colorExtended.setRect(0, waterMiddle.getY() + waterMiddle.getHeight(), Director.screenSize.width,
				Director.screenSize.height - (waterMiddle.getY() + waterMiddle.getHeight()));

		// Stretch the water horizontally if it is narrower than the screen
		if (Director.screenSize.width > waterFront.getWidthf()) {
			// For example, a 1024 wide screen with 800 wide water gives a scale of 1.28, applied
			// to all three layers so they stay aligned.
			float xScaleAmount = Director.screenSize.width / waterFront.getWidthf();
			waterFront.setScaleX(xScaleAmount);
			waterMiddle.setScaleX(xScaleAmount);
			waterBack.setScaleX(xScaleAmount);
		}

		waterFront.setX(0);
		waterMiddle.setX(waterFront.getX());
		// Captured only after the final Y and scale are set, because update bobs the water around
		// this value.
		startFront = waterFront.getYf();

		AtlasSprite hill1 = new AtlasSprite("sea_land_backhill2.png", backgroundObjectsGroup);
		// Scenery is placed relative to midX and the back water's Y, with offsets multiplied by
		// scaleAmount. Subtracting half the sprite's size centres it on that point.
		hill1.setPosition(midX - 220f * scaleAmount - hill1.getWidth() / 2f, waterBack.getY() - 10f * scaleAmount
				- hill1.getHeight() / 2f);
		AtlasSprite hill2 = new AtlasSprite("sea_land_hill1.png", backgroundObjectsGroup);
		hill2.setPosition(midX + 320f * scaleAmount - hill2.getWidth() / 2f, waterBack.getY() - 15f * scaleAmount
				- hill2.getHeight() / 2f);

		AtlasSprite hill3 = new AtlasSprite("sea_land_sandbar.png", middleObjectsGroup);
		hill3.setPosition(midX, waterBack.getY() + 46f * scaleAmount - hill3.getHeight() / 2f);
		hill3.setAnchorPoint(0f, 0.5f);
		hill3.setScale(1f, -1f);
		AtlasSprite tree = new AtlasSprite("sea_land_palm2.png", middleObjectsGroup);
		tree.setPosition(midX + 120f * scaleAmount - tree.getWidth() / 2f, waterBack.getY() - 1f * scaleAmount
				- tree.getHeight() / 2f);

		AtlasSprite mid1 = new AtlasSprite("sea_land_hill3.png", foregroundObjectsGroup);
		mid1.setPosition(260f * scaleAmount - mid1.getWidth() / 2f, waterBack.getY() + 35f * scaleAmount - mid1.getHeight()
				/ 2f);
		AtlasSprite mid2 = new AtlasSprite("sea_land_palm1.png", foregroundObjectsGroup);
		mid2.setPosition(430f * scaleAmount - mid2.getWidth() / 2f, waterBack.getY() + 13f * scaleAmount - mid2.getHeight()
				/ 2f);
		mid2.setAnchorPoint(0.5f, 0f);
		mid2.setScale(-1f, 1f);

		backButton.setPosition(backButton.getWidth() / 2, Director.screenSize.height - backButton.getHeight() - 15);

		int zoneIndex = Preferences.getSharedPreferences().getInt("lastZoneIndex");

		// The grid starts right of the back button: its right edge plus half its left margin. For
		// example, x 40 and width 80 give 40 + 80 + 20 = 140.
		int backButtonLeftAmount = backButton.getX() + backButton.getWidth() + backButton.getX() / 2;

		// Up to 20 levels per zone, 140 levels in total
		for (int i = 0; i < 20 && i < 140 - zoneIndex * 20; i++) {
			createButton(i + 1, SaveInfo.isLevelUnlocked(zoneIndex, i), SaveInfo.isLevelComplete(zoneIndex, i),
					SaveInfo.waterDropsCollected(zoneIndex, i), backButtonLeftAmount);
		}

		plank.setPosition(dict.getInt("plankX"), dict.getInt("plankY"));

		// Both halves start at the animation position, wait 0.65 s, then ease over 0.3 s to rest.
		// Identical timing keeps the halves together.
		jellyFront.setPosition(jellyAnimationX, jellyAnimationY);
		jellyBack.setPosition(jellyAnimationX, jellyAnimationY);
		addAction(new SequenceAction(new WaitAction(0.65f), new JFEasingAction(ANIM_ON_TIME, jellyFront, jellyFront.getX(),
				jellyFront.getY(), jellyRestingX, jellyRestingY, 1)));
		addAction(new SequenceAction(new WaitAction(0.65f), new JFEasingAction(ANIM_ON_TIME, jellyBack, jellyBack.getX(),
				jellyBack.getY(), jellyRestingX, jellyRestingY, 1)));

		float scale = dict.getFloat("backgroundScale");
		// Applied after the scenery sprites have been positioned within their groups.
		backgroundObjectsGroup.setScale(scale);
		middleObjectsGroup.setScale(scale);
		foregroundObjectsGroup.setScale(scale);

	}

	public void animateOutThenLeaveScreen() {
		// Disables interaction first so that no more clicks start a second exit. Only the front
		// half's sequence calls gotoPreviousContentView; the back half eases in parallel for the
		// same time.
		setInteractionEnabled(false);

		addAction(new SequenceAction(new JFEasingAction(ANIM_ON_TIME, jellyFront, jellyFront.getX(), jellyFront.getY(),
				jellyAnimationX, jellyAnimationY, 2), new CallFunctionAction(new Runnable() {

			@Override
			public void run() {
				((MainScene) getScene()).gotoPreviousContentView();
			}

		})));

		addAction(new JFEasingAction(ANIM_ON_TIME, jellyBack, jellyBack.getX(), jellyBack.getY(), jellyAnimationX,
				jellyAnimationY, 2));

	}

	private void createButton(int levelNumber, boolean unlocked, boolean gotFeather, int dropsCollected, int backButtonLeftAmount) {
		float scaleAmount = JellyflopApplication.getGlobalScaleAmount();
		// Integer cell math: width is split over 5 columns from backButtonLeftAmount, and height
		// over 4 rows of the full screen. For example, level 7 on 1024x768 with left amount 140 is
		// in column 1 and row 1, so leftX = 140 + 884 * 1 / 5 = 316, rightX = 316 + 176 = 492,
		// topY = 192, bottomY = 384, and the centre is (404, 288).
		int leftX = backButtonLeftAmount + (Director.screenSize.width - backButtonLeftAmount) * (((levelNumber - 1) % COLS))
				/ COLS;
		int topY = Director.screenSize.height * ((levelNumber - 1) / COLS) / ROWS;
		int rightX = leftX + (Director.screenSize.width - backButtonLeftAmount) / COLS;
		int bottomY = topY + Director.screenSize.height / ROWS;
		int middleX = (leftX + rightX) / 2;
		int middleY = (topY + bottomY) / 2;

		// Locked cells are only sprites with no listener, so clicking them does nothing.
		if (!unlocked) {

			Sprite baseShadow = new Sprite("levelselect_lockedshadow.ctx");
			addChild(baseShadow);
			baseShadow.setPosition(middleX - baseShadow.getWidth() / 2, middleY - baseShadow.getHeight() / 2);

			Sprite base = new Sprite("levelselect_base_locked.ctx");
			addChild(base);
			base.setPosition(middleX - base.getWidth() / 2, middleY - base.getHeight() / 2);
			Sprite lock = new Sprite("levelselect_lock.ctx");
			addChild(lock);
			lock.setPosition(lockOffsetX + middleX, lockOffsetY + middleY);

		} else {

			Button baseShadow = new HapticButton("", "ui.Button.LevelSelect");
			addChild(baseShadow);
			baseShadow.addListener(this);
			// The tag holds the level number, which buttonClicked passes on to selectedLevel.
			baseShadow.tag = levelNumber;
			baseShadow.setPosition(middleX - baseShadow.getWidth() / 2, middleY - baseShadow.getHeight() / 2 + 10f * scaleAmount);

			Sprite base = new Sprite("levelselect_base.ctx");
			addChild(base);
			base.setPosition(middleX - base.getWidth() / 2, middleY - base.getHeight() / 2);

			if (gotFeather) {
				Sprite feather = new Sprite("levelselect_feather.ctx");
				addChild(feather);
				feather.setPosition(featherOffsetX + middleX, featherOffsetY + middleY);
			} else
				dropsCollected = 0;

			Sprite drop1 = new Sprite(dropsCollected >= 1 ? "levelselect_drop_full.ctx" : "levelselect_drop_empty.ctx");
			Sprite drop2 = new Sprite(dropsCollected >= 2 ? "levelselect_drop_full.ctx" : "levelselect_drop_empty.ctx");
			Sprite drop3 = new Sprite(dropsCollected >= 3 ? "levelselect_drop_full.ctx" : "levelselect_drop_empty.ctx");

			addChild(drop1);
			addChild(drop2);
			addChild(drop3);

			// Full and empty drop images get slightly different nudges. Drop 1 sits left, drop 2
			// sits centred and lower, and drop 3 sits right.
			if (dropsCollected >= 1)
				drop1.setPosition(middleX - drop1.getWidth() * 3 / 2 + 3f * scaleAmount, middleY + drop1.getHeight() * .225f);
			else
				drop1
						.setPosition(middleX - drop1.getWidth() * 3 / 2 - 1f * scaleAmount, middleY + drop1.getHeight() * .275f);

			if (dropsCollected >= 2)
				drop2.setPosition(middleX - drop2.getWidth() / 2 + 1f * scaleAmount, middleY + drop2.getHeight() * .675f);
			else
				drop2.setPosition(middleX - drop2.getWidth() / 2, middleY + drop2.getHeight() * .7f);

			if (dropsCollected >= 3)
				drop3.setPosition(drop3.getWidth() / 2 + middleX - 3f * scaleAmount, middleY + drop3.getHeight() * .225f);
			else
				drop3.setPosition(drop3.getWidth() / 2 + middleX + 1f * scaleAmount, middleY + drop3.getHeight() * .275f);

		}

		// Every cell, locked or not, gets its number label. It is added last, after the cell's
		// base and drops.
		Label numberLabel = new Label(levelNumber + "", "ui.Label.LevelSelectLabel");
		numberLabel.sizeToFit();

		addChild(numberLabel);
		numberLabel.setPosition(numberOffsetX + middleX, numberOffsetY + middleY);
	}

	@Override
	public void buttonClicked(final Button button) {
		// The zone is read again from preferences, and the tutorial-video case applies only to
		// level 1 of zone 0.
		int zoneIndex = Preferences.getSharedPreferences().getInt("lastZoneIndex");

		if (button == backButton)
			animateOutThenLeaveScreen();
		else if (zoneIndex == 0 && button.tag == 1) {
			// set screen dimming to not occur while we're playing the video
			JellyflopApplication.pauseBackgroundMusic();
			Backlight.setAllowScreenDim(false);
			VideoPlayer.playVideo("intro.m4v", VideoPlayer.FitType.SCALE_TO_FILL, true, new Runnable() {

				@Override
				public void run() {
					JellyflopApplication.playBackgroundMusic();
					Backlight.setAllowScreenDim(true);
					((MainScene) getScene()).selectedLevel(button.tag);
				}

			});
			Flurry.logEvent("Started Intro Video");
		} else {
			// For other levels, interaction is disabled and both halves rise to y = -100, keeping
			// their x. The level is selected when the front half's ease finishes.
			setInteractionEnabled(false);
			addAction(new SequenceAction(new JFEasingAction(ANIM_ON_TIME, jellyFront, jellyFront.getX(), jellyFront.getY(),
					jellyFront.getX(), -100f, 2), new CallFunctionAction(new Runnable() {

				@Override
				public void run() {
					((MainScene) getScene()).selectedLevel(button.tag);
				}

			})));

			addAction(new JFEasingAction(ANIM_ON_TIME, jellyBack, jellyBack.getX(), jellyBack.getY(), jellyBack.getX(), -100f,
					2));

		}

	}

	@Override
	public boolean needsUpdates() {
		// Returns true so that update is called every frame for the water motion.
		return true;
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		// Bob the front and middle water layers up and down
		float[] frontOffset = FRONT_ANIMATOR.update(dt, null);

		// The middle water was set to the front's Y during layout, so both use startFront and move
		// together by up to 6 units when the animator reaches 1. The back water does not move.
		waterFront.setY(startFront + frontOffset[0] * 6);
		waterMiddle.setY(startFront + frontOffset[0] * 6);

	}

}
