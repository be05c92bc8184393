/*
 * Builds a slide-out panel whose left column lists hat buttons in a clipped scroller and whose
 * right side shows an animated jelly wearing the chosen hat over a sea scene. The constructor
 * sizes the frame pieces from layout-dictionary insets and loads the jelly animation. It then
 * calls setupHats, which needs hatScroller, leftBackground and tab already built. A button tap
 * goes through setHat, which stores the hat name and scale flag in shared preferences and redraws
 * through setHatImage; setJellySequence rereads those preferences on every sequence change. Touch
 * moves over the jelly set petting flags that update polls each frame, while the animation
 * delegate chains the follow-up sequences.
 */
package com.welronix.jellyflop_demobuynow.scene.mainsceneviews;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.dialog.HatPopUp;
import com.welronix.jellyflop_demobuynow.game.SaveInfo;
import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.jellyflop_demobuynow.util.Flurry;
import com.welronix.system.Image;
import com.welronix.system.Preferences;
import com.welronix.system.Sound;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.animation.AnimatedView;
import com.welronix.ui.animation.Animation;
import com.welronix.ui.animation.AnimationSequence;
import com.welronix.ui.animation.AnimationView;
import com.welronix.ui.control.ScrollView;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

import java.util.Vector;

/**
 * Hat selector pullable view, all your hats belong here!
 */

public class HatsPullableView extends PullableView {

	/**
	 * Set at the end of the constructor and cleared in removeFromParent, so getInstance returns
	 * null before construction and after removal.
	 */
	private static HatsPullableView instance;

	/**
	 * The alternate height and top click padding that changeState swaps in. Starting at full
	 * screen height and zero makes the first toggle fill the screen, while the constructor's
	 * tab-limited values become the saved pair.
	 */
	private int previousHeight = Director.screenSize.getHeight();
	private int previousTopClickInset = 0;

	/**
	 * Created by setupHats only when some unlocked hat is still unworn; hasNewHatTabBurst treats a
	 * detached sprite as absent.
	 */
	private Sprite newHatTabBurst;
	/**
	 * Index k here must match entry k of hatList, because setHat maps a button back by indexOf.
	 * Entry 0 is the clear button, and the unlocked regular hats 1..n are appended in order as a
	 * prefix.
	 */
	private Vector<Sprite> hatButtons = new Vector<Sprite>();
	/**
	 * Holds every hidden hat button, locked ones included, so its indexes match hiddenHatList even
	 * though only unlocked buttons are shown.
	 */
	private Vector<Sprite> hiddenHatButtons = new Vector<Sprite>();

	private Animation jellyAnimation;
	private AnimationView jelly;
	/**
	 * Written by the right side's touch handlers and read by update on each frame.
	 */
	private boolean petLeft = false;
	private boolean petRight = false;

	/**
	 * Computed once in the constructor from the size of the no-scale swap view.
	 */
	private Rect leftJellyRect;
	private Rect rightJellyRect;

	/**
	 * Widens the drop icon's slot to leave a gap before the count; a 20 px icon gets a 24 px slot.
	 */
	private float dropWidthMultiplierBuffer = 1.2f;
	/**
	 * Re-fetched from the jelly on every setJellySequence call.
	 */
	private AnimationView jellySwapScale;
	private AnimationView jellySwapNoScale;
	private AnimationView jellyAccessorySwap;

	private View leftBackground;
	private ScrollView hatScroller;

	private PullableTab tab;
	private HatPopUp hatPopUp;

	/**
	 * Read once at construction. Missing keys fall back to zero insets, zero ints and empty
	 * vectors.
	 */
	private LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.HatsView", true);
	private Insets leftTopInsets = dict.getInsets("leftTopSectionInsets", 0, 0, 0, 0);
	private Insets leftBottomInsets = dict.getInsets("leftBottomSectionInsets", 0, 0, 0, 0);
	private Insets rightInsets = dict.getInsets("rightSectionInsets", 0, 0, 0, 0);

	private int hatSpacing = dict.getInt("hatSpacing", 0);
	private int tabXProtrusion = dict.getInt("tabXProtrusion", 0);

	private int maxButtonWidth = dict.getInt("maxHatButtonWidth", 0);
	private int leftSideOutset = dict.getInt("leftSectionOutset", 0);

	/**
	 * Each entry is a LayoutDictionary with "name" and "shouldScale". setupHats reads entry 0
	 * unconditionally, so an empty list throws ArrayIndexOutOfBoundsException.
	 */
	@SuppressWarnings("unchecked")
	private Vector hatList = dict.getVector("HatList", new Vector());
	@SuppressWarnings("unchecked")
	private Vector hiddenHatList = dict.getVector("HiddenHatList", new Vector());

	/**
	 * The panel is anchored at its right edge, so startX is where that edge sits.
	 */
	public HatsPullableView(int startX) {
		super(startX, Director.screenSize.getWidth(), 0, 0, true);

		ExpandingImageView leftSideBottom = new ExpandingImageView();
		ExpandingImageView leftSideTop = new ExpandingImageView();
		// The right section tracks touches over the jelly to drive petting.
		ExpandingImageView rightSide = new ExpandingImageView() {
			@Override
			public boolean touchMove(TouchEvent.Touch t, TouchEvent event) {
				// A touch in rightJellyRect sets petLeft and a touch in leftJellyRect sets
				// petRight; anywhere else clears both. Moving straight from one rect to the other
				// leaves the first flag set, and update checks petLeft first.
				if (rightJellyRect.contains(t.getLocation()))
					petLeft = true;
				else if (leftJellyRect.contains(t.getLocation()))
					petRight = true;
				else {
					petRight = false;
					petLeft = false;
				}
				return super.touchMove(t, event);
			}

			@Override
			public boolean touchUp(TouchEvent.Touch t, TouchEvent event) {
				// Clearing both flags on lift lets update end whichever petting loop is running.
				petRight = false;
				petLeft = false;
				return super.touchUp(t, event);
			}

			@Override
			public boolean touchCancel(TouchEvent.Touch t, TouchEvent event) {
				return touchUp(t, event);
			}
		};
		rightSide.setInteractionEnabled(true);
		// Shows the drop total across all levels in the top section.
		Label dropsLabel = new Label(String.valueOf(SaveInfo.getDropsForAllLevels()));
		dropsLabel.sizeToFit();
		dropsLabel.setAnchorPoint(0.0f, 0.5f);
		Sprite dropIcon = new Sprite("hats_selector_drops.ctx");
		dropIcon.setAnchorPoint(0, 0.5f);

		// Background elements.
		leftSideTop.setStaticEdgeInsets(leftTopInsets);
		leftSideTop.setImage(Image.getImage("hats_selector_top.ctx"));
		// Shifted left by half the bottom-left inset, so part of the frame lies left of the
		// panel's origin.
		leftSideTop.setPosition(-leftBottomInsets.getLeft() / 2, 0);
		// The height fits the drop icon plus the top and bottom insets.
		leftSideTop.setHeight(leftTopInsets.getTop() + leftTopInsets.getBottom() + dropIcon.getHeight());
		// The width is the widest hat button plus the side insets, less the outset.
		leftSideTop.setWidth(leftBottomInsets.getLeft() + maxButtonWidth - leftSideOutset + leftBottomInsets.getRight());

		// The label starts past the left inset and the icon slot, and the leftover inner width is
		// split evenly around it. With width 200, insets 10/10, slot 24 and label 40:
		// 10+24+(200-10-10-24-40)/2 = 92. Vertically it is centred between the insets.
		dropsLabel.setPosition(

		leftTopInsets.getLeft() + (int) (dropIcon.getWidth() * dropWidthMultiplierBuffer) + (leftSideTop.getWidth() - leftTopInsets.getLeft() - leftTopInsets.getRight() - (int) (dropIcon.getWidth() * dropWidthMultiplierBuffer) - dropsLabel.getWidth()) / 2, leftTopInsets.getTop() + (leftSideTop.getHeight() - leftTopInsets.getTop() - leftTopInsets.getBottom()) / 2);

		leftSideTop.addChild(dropsLabel);

		// Placed one icon slot left of the label, so the icon, gap and label are centred as a
		// group.
		dropIcon.setPosition(

		dropsLabel.getX() - (int) (dropIcon.getWidth() * dropWidthMultiplierBuffer), leftTopInsets.getTop() + (leftSideTop.getHeight() - leftTopInsets.getTop() - leftTopInsets.getBottom()) / 2);

		leftSideTop.addChild(dropIcon);

		View leftTopBackground = new View();
		// A solid fill 5 px shorter than the top frame and shifted 5 px right of it. It is added
		// before the frame images.
		leftTopBackground.setSize(leftSideTop.getWidth(), leftSideTop.getHeight() - 5);
		leftTopBackground.setPosition(leftSideTop.getX() + 5, leftSideTop.getY());
		leftTopBackground.setBackgroundColor(new RGBAColor(234f / 255f, 159f / 255f, 8f / 255f, 1));

		leftSideBottom.setStaticEdgeInsets(leftBottomInsets);
		leftSideBottom.setImage(Image.getImage("hats_selector_left.ctx"));
		// Starts below the top section and fills the rest of the screen height.
		leftSideBottom.setPosition(-leftBottomInsets.getLeft() / 2, leftSideTop.getHeight());
		leftSideBottom.setHeight(Director.screenSize.getHeight() - leftSideTop.getHeight());
		leftSideBottom.setWidth(leftSideTop.getWidth());

		rightSide.setStaticEdgeInsets(rightInsets);
		rightSide.setImage(Image.getImage("hats_selector_right.ctx"));
		// The right section begins where the left column ends. It takes the remaining screen width
		// less tabXProtrusion, leaving room for the tab.
		rightSide.setPosition(leftSideBottom.getX() + leftSideBottom.getWidth(), 0);
		rightSide.setHeight(Director.screenSize.getHeight());
		rightSide.setWidth(Director.screenSize.getWidth() - leftSideBottom.getWidth() - leftSideBottom.getX() - tabXProtrusion);

		// The three swap sequences are set to loop.
		jellyAnimation = Animation.load("jellyhats.animation");
		jellyAnimation.getSequence("swap_scale").setLoops(true);
		jellyAnimation.getSequence("swap_noscale").setLoops(true);
		jellyAnimation.getSequence("swap_accessory").setLoops(true);
		jelly = new AnimationView();
		jelly.setScale(JellyflopApplication.getGlobalScaleAmount());

		jelly.setDelegate(new AnimationView.Delegate() {
			@Override
			public void willLoopSequence(AnimationView view, AnimationSequence sequence) {
			}

			@Override
			public View willLoadView(AnimationView view, AnimatedView viewToLoad) {
				return null;
			}

			@Override
			public View didLoadView(AnimationView view, View viewLoaded, AnimatedView viewToLoad) {
				return null;
			}

			// Chains each pet start sequence into its loop and each end sequence back to "happy".
			// Loops are not handled here because update ends them once the finger leaves.
			@Override
			public void didFinishSequence(AnimationView view, AnimationSequence sequence) {
				if (sequence.equals(jellyAnimation.getSequence("pet_left_start")))
					setJellySequence("pet_left_loop");
				else if (sequence.equals(jellyAnimation.getSequence("pet_right_start")))
					setJellySequence("pet_right_loop");
				else if (sequence.equals(jellyAnimation.getSequence("pet_left_end")) || sequence.equals(jellyAnimation.getSequence("pet_right_end")))
					setJellySequence("happy");
			}
		});
		// Must run before the rects below, because it assigns jellySwapNoScale, whose size they
		// use.
		setJellySequence("happy");
		jelly.setAnchorPoint(0.5f, 0.5f);
		// Centred horizontally in the right section, three fifths of the way down.
		jelly.setPosition(rightSide.getX() + rightSide.getWidthf() / 2, rightSide.getY() + rightSide.getHeight() * 3 / 5);

		// Each rect is one swap view wide and twice its height, centred vertically on the
		// section's midpoint. The left rect ends at the centre line and the right one starts
		// there. A 60x40 view centred at (300,400) gives x 240–300 and 300–360, both spanning y
		// 360–440.
		leftJellyRect = Rect.makeRect(rightSide.getX() + rightSide.getWidth() / 2 - jellySwapNoScale.getWidth(), rightSide.getY() + rightSide.getHeight() / 2 - jellySwapNoScale.getHeight(), jellySwapNoScale.getWidth(), jellySwapNoScale.getHeight() * 2.0f);
		rightJellyRect = Rect.makeRect(rightSide.getX() + rightSide.getWidth() / 2, rightSide.getY() + rightSide.getHeight() / 2 - jellySwapNoScale.getHeight(), jellySwapNoScale.getWidth(), jellySwapNoScale.getHeight() * 2.0f);

		leftBackground = new View();
		// Made 15 px shorter than the bottom frame. Clipping hides scroller rows that lie outside
		// it.
		leftBackground.setSize(leftSideBottom.getWidth(), leftSideBottom.getHeight() - 15);
		leftBackground.setPosition(leftSideBottom.getX(), leftSideTop.getHeight());
		leftBackground.setBackgroundColor(new RGBAColor(234f / 255f, 159f / 255f, 8f / 255f, 1));

		hatScroller = new ScrollView();
		leftBackground.addChild(hatScroller);
		leftBackground.setClippingEnabled(true);

		// The tab sits at the right screen edge, vertically centred, anchored right-middle.
		tab = new PullableTab();
		Sprite rightTabPiece = new Sprite("hats_selector_right_mid.ctx");
		tab.addChild(rightTabPiece);
		tab.sizeToFit();
		tab.setAnchorPoint(1f, 0.5f);
		tab.setPosition(Director.screenSize.getWidth(), Director.screenSize.getHeight() / 2);

		// Must come after hatScroller, leftBackground and tab exist; setupHats lays out against
		// the first two and places the new-hat burst next to tab.
		setupHats();

		// Make sand.
		Sprite sand = new Sprite("hats_selector_sand.ctx");
		sand.setAnchorPoint(0.5f, 1.0f);
		// Anchored bottom-centre, so its bottom edge sits a third of the unscaled sand height
		// above the right section's bottom.
		sand.setPosition(rightSide.getX() + rightSide.getWidth() / 2, rightSide.getY() + rightSide.getHeight() - (sand.getHeight() / 3.0f));
		// Scale to fit: 95% of the rightSide width.
		sand.setScale(rightSide.getWidthf() * .95f / sand.getWidthf());

		// Setup seaweed.
		Sprite seaWeed = new Sprite("hats_selector_seaweed.ctx");
		seaWeed.setAnchorPoint(0.5f, 1.0f);
		// Placed a third of the scaled sand width left of the sand centre, with a scale that makes
		// it 60% of the right section's height.
		seaWeed.setPosition(sand.getX() - (sand.getWidthf() * sand.getScaleX()) / 3, sand.getY() - sand.getHeightf() / 1.5f);
		seaWeed.setScale(rightSide.getHeightf() * 0.6f / seaWeed.getHeightf());

		// Setup rocks. Coordinated w/ seaweed.
		Sprite rocks = new Sprite("hats_selector_rocks.ctx");
		// The rocks share the seaweed's position and scale, anchored a quarter of the way across.
		rocks.setAnchorPoint(0.25f, 0.5f);
		rocks.setPosition(seaWeed.getX(), seaWeed.getY());
		rocks.setScale(seaWeed.getScaleX());

		// Setup coral. Coordinated w/ seaweed.
		Sprite coral = new Sprite("hats_selector_coral.ctx");
		// The coral's right edge meets the sand's scaled right edge; it uses the seaweed's scale.
		coral.setAnchorPoint(1f, 0.5f);
		coral.setPosition(sand.getX() + (sand.getWidthf() * sand.getScaleX()) / 2, sand.getY() - sand.getHeight());
		coral.setScale(seaWeed.getScaleX());

		// Add water.
		Sprite water = new Sprite("hats_selector_water.ctx");
		// The surface strip sits just above the top of the tinted water view, at negative y inside
		// it.
		water.setY(-water.getHeight());
		View waterView = new View();
		waterView.setBackgroundColor(new RGBAColor(31 / 255.0f, 204 / 255.0f, 1.0f, .45f));
		waterView.setWidth(water.getWidth());
		// The tint runs from the right section's bottom up past the scaled sand and the surface
		// strip.
		waterView.setHeight((rightSide.getY() + rightSide.getHeight()) - (sand.getHeight() * sand.getScaleY()) - water.getHeight());
		waterView.setY((int) (water.getHeight() + (sand.getHeight() * sand.getScaleY() * 2 / 3)));
		waterView.setAnchorPoint(.5f, 0f);
		waterView.setX(sand.getX());
		// Stretched horizontally to the scaled sand width.
		waterView.setScaleX(sand.getWidth() * sand.getScaleX() / waterView.getWidth());
		waterView.addChild(water);
		// Both targets are computed from the starting y, so after the first leg the water bobs
		// between y-5 and y+5: 2 s up, then 3 s down.
		waterView.addAction(new RepeatForeverAction(new SequenceAction(new MoveAction(2.0f, waterView, Point.makePoint(waterView.getX(), waterView.getY() - 5)), new MoveAction(3.0f, waterView, Point.makePoint(waterView.getX(), waterView.getY() + 5)))));
		this.addChild(waterView);

		this.addChild(sand);
		this.addChild(seaWeed);
		this.addChild(rocks);
		this.addChild(coral);
		this.addChild(jelly);
		this.addChild(leftTopBackground);
		this.addChild(leftBackground);
		this.addChild(leftSideBottom);
		this.addChild(leftSideTop);
		this.addChild(rightSide);
		this.addChild(tab);

		// Anchored top-right at startX.
		this.setAnchorPoint(1, 0);
		this.setPosition(startX, 0);
		// The height stops at the tab's bottom edge, and the top click padding is minus the tab's
		// top y. With an 800 px screen and a 100 px tab: height 450, padding -350. changeState
		// swaps this pair with the saved one.
		this.setHeight(tab.getY() + tab.getHeight() / 2);
		this.setClickAreaPadding(-tab.getY() + tab.getHeight() / 2, 0, 0, 0);
		// Assigned last, so getInstance never sees a half-built panel.
		instance = this;
	}

	public static HatsPullableView getInstance() {
		return instance;
	}

	/**
	 * True only for nine exact, case-sensitive names; setHatImage uses it to show or hide the
	 * accessory layer. A null name throws NullPointerException.
	 */
	public static boolean hasAccessory(String hatName) {
		if (hatName.equals("chef") || hatName.equals("space") || hatName.equals("ninja") || hatName.equals("wizard") || hatName.equals("Santa") || hatName.equals("james") || hatName.equals("ash") || hatName.equals("baseball") || hatName.equals("panda"))
			return true;
		else
			return false;
	}

	/**
	 * Clears the scroller and both button lists first, so repeated calls rebuild the list without
	 * duplicates.
	 */
	public void setupHats() {
		hatScroller.removeAllChildren();
		hiddenHatButtons.clear();
		hatButtons.clear();
		// Each shown row advances this offset by its height plus hatSpacing; locked rows advance
		// it by two spacings.
		int hatYOffset = leftBottomInsets.getTop() - leftSideOutset / 2;

		boolean showNewHatTabBurst = false;

		// Basic hat button to start: the first entry of the hat list is always shown.
		Sprite clearHatButton = new Sprite("hats_selector_" + ((LayoutDictionary) hatList.elementAt(0)).getString("name")
				+ ".ctx") {
			@Override
			public boolean touchDown(TouchEvent.Touch t, TouchEvent event) {
				// A press shrinks the button to 90%. Release restores it, applies the hat and
				// removes any badge child. Cancel only restores the scale and applies nothing.
				JellyflopApplication.playHaptic(26, 15);
				Sound.getSoundNamed("button_f_down.ogg").play();
				this.setScale(0.9f);
				return super.touchDown(t, event);
			}

			@Override
			public boolean touchUp(TouchEvent.Touch t, TouchEvent event) {
				JellyflopApplication.playHaptic(2, 30);
				Sound.getSoundNamed("button_f_up.ogg").play();
				this.setScale(1.0f);
				// This resolves to hatList entry 0, because this button is always first in
				// hatButtons.
				setHat(this);
				this.removeAllChildren();
				return super.touchUp(t, event);
			}

			@Override
			public boolean touchCancel(TouchEvent.Touch t, TouchEvent event) {
				setScale(1.0f);
				return super.touchCancel(t, event);
			}
		};
		hatButtons.add(clearHatButton);
		clearHatButton.setInteractionEnabled(true);
		clearHatButton.setAnchorPoint(0.5f, 0.0f);
		// Centres the button within leftBackground's width between the bottom insets. With width
		// 140 and insets 12/8: 12+(140-20)/2 = 72.
		clearHatButton.setPosition(leftBottomInsets.getLeft() + (leftBackground.getWidth() - leftBottomInsets.getLeft() - leftBottomInsets.getRight()) / 2f, hatYOffset);
		hatYOffset += clearHatButton.getHeight() + hatSpacing;

		hatScroller.addChild(clearHatButton);

		// Handle getting hidden hats.
		for (int i = 0; i < hiddenHatList.size(); i++) {
			// Every hidden hat gets a button to keep index alignment. It is only shown, and only
			// advances the offset, when its "unlockedHat" preference is true.
			final String hatName = ((LayoutDictionary) hiddenHatList.elementAt(i)).getString("name");

			Sprite hatButton = new Sprite("hats_selector_" + hatName + ".ctx") {
				@Override
				public boolean touchDown(TouchEvent.Touch t, TouchEvent event) {
					JellyflopApplication.playHaptic(26, 15);
					Sound.getSoundNamed("button_f_down.ogg").play();
					this.setScale(0.9f);
					return super.touchDown(t, event);
				}

				@Override
				public boolean touchUp(TouchEvent.Touch t, TouchEvent event) {
					JellyflopApplication.playHaptic(2, 30);
					Sound.getSoundNamed("button_f_up.ogg").play();
					this.setScale(1.0f);
					setHat(this);
					// Records the hat as worn, so the next setupHats gives it no "new" badge.
					Preferences.getSharedPreferences().set("1has_worn_" + hatName, true);
					this.removeAllChildren();
					return super.touchUp(t, event);
				}

				@Override
				public boolean touchCancel(TouchEvent.Touch t, TouchEvent event) {
					setScale(1.0f);
					return super.touchCancel(t, event);
				}
			};
			hiddenHatButtons.add(hatButton);
			hatButton.setInteractionEnabled(true);
			hatButton.setAnchorPoint(0.5f, 0.0f);
			hatButton.setPosition(leftBottomInsets.getLeft() + (leftBackground.getWidth() - leftBottomInsets.getLeft() - leftBottomInsets.getRight()) / 2f, hatYOffset);

			if (Preferences.getSharedPreferences().getBoolean("unlockedHat" + hatName)) {
				hatYOffset += hatButton.getHeight() + hatSpacing;
				hatScroller.addChild(hatButton);

				if (!Preferences.getSharedPreferences().getBoolean("1has_worn_" + hatName)) {
					Sprite newHatBurst = new Sprite("hats_selector_unlocked.ctx");
					newHatBurst.setAnchorPoint(1.0f, 0.0f);
					// Anchored top-right at (maxButtonWidth + width)/2, so the badge's right edge
					// lines up with a max-width column centred on the button. Max 120 and button
					// 80 give x = 100.
					newHatBurst.setPosition((maxButtonWidth + hatButton.getWidth()) / 2, 0);
					hatButton.addChild(newHatBurst);
					showNewHatTabBurst = true;
				}
			}
		}

		// Integer division will get us hat levels.
		int dropCount = SaveInfo.getDropsForAllLevels();

		// Handle getting regular hats.
		for (int i = 1; i < hatList.size(); i++) {
			// Starts at 1, because entry 0 is the clear button already added.
			final String hatName = ((LayoutDictionary) hatList.elementAt(i)).getString("name");

			// With 80 drops, 80/25 = 3, so entries 1–3 are buttons and entry 4 onward are locked
			// rows. Because the test grows with i, unlocked entries form a prefix and hatButtons
			// index k maps to hatList k.
			if (i <= dropCount / 25) {
				Sprite hatButton = new Sprite("hats_selector_" + hatName + ".ctx") {
					@Override
					public boolean touchDown(TouchEvent.Touch t, TouchEvent event) {
						JellyflopApplication.playHaptic(26, 15);
						Sound.getSoundNamed("button_f_down.ogg").play();
						this.setScale(0.9f);
						return super.touchDown(t, event);
					}

					@Override
					public boolean touchUp(TouchEvent.Touch t, TouchEvent event) {
						JellyflopApplication.playHaptic(2, 30);
						Sound.getSoundNamed("button_f_up.ogg").play();
						this.setScale(1.0f);
						setHat(this);
						Preferences.getSharedPreferences().set("1has_worn_" + hatName, true);
						this.removeAllChildren();
						return super.touchUp(t, event);
					}

					@Override
					public boolean touchCancel(TouchEvent.Touch t, TouchEvent event) {
						setScale(1.0f);
						return super.touchCancel(t, event);
					}
				};
				hatButtons.add(hatButton);
				hatButton.setInteractionEnabled(true);
				hatButton.setAnchorPoint(0.5f, 0.0f);
				hatButton.setPosition(leftBottomInsets.getLeft() + (leftBackground.getWidth() - leftBottomInsets.getLeft() - leftBottomInsets.getRight()) / 2f, hatYOffset);
				hatYOffset += hatButton.getHeight() + hatSpacing;

				hatScroller.addChild(hatButton);

				// "none" is never badged, even when unworn.
				if (!Preferences.getSharedPreferences().getBoolean("1has_worn_" + hatName) && !hatName.equals("none")) {
					Sprite newHatBurst = new Sprite("hats_selector_unlocked.ctx");
					newHatBurst.setAnchorPoint(1.0f, 0.0f);
					newHatBurst.setPosition((maxButtonWidth + hatButton.getWidth()) / 2, 0);
					hatButton.addChild(newHatBurst);
					showNewHatTabBurst = true;
				}
			} else {
				// Locked hats are centered with number of required drops.
				Sprite hatLocked = new Sprite("hats_selector_empty_" + hatName + ".ctx");

				hatLocked.setAnchorPoint(0.5f, 0.0f);
				hatLocked.setPosition(leftBottomInsets.getLeft() + (leftBackground.getWidth() - leftBottomInsets.getLeft() - leftBottomInsets.getRight()) / 2f, hatYOffset);
				hatYOffset += (hatLocked.getHeight() + hatSpacing * 2);
				hatScroller.addChild(hatLocked);

				// The threshold for entry i is i*25 drops; entry 4 shows 100.
				Label hatDropsLabel = new Label(String.valueOf(i * 25));
				hatDropsLabel.sizeToFit();
				hatDropsLabel.setAnchorPoint(0.0f, 0.5f);
				Sprite hatDropIcon = new Sprite("hats_selector_drops.ctx");
				hatDropIcon.setAnchorPoint(0, 0.5f);

				// Add in buffer then center up both drops and icon.
				int iconAndLabelWidth = (int) (hatDropIcon.getWidth() * dropWidthMultiplierBuffer) + hatDropsLabel.getWidth();

				// The locked sprite's x is its centre, so starting half the group width left of it
				// centres the icon and label below the sprite.
				hatDropIcon.setPosition(hatLocked.getX() - (iconAndLabelWidth / 2), hatLocked.getY() + hatLocked.getHeight());
				hatDropsLabel.setPosition((int) (hatDropIcon.getWidth() * dropWidthMultiplierBuffer) + hatDropIcon.getX(), hatDropIcon.getY());

				hatScroller.addChild(hatDropIcon);
				hatScroller.addChild(hatDropsLabel);
			}
		}

		// The Y page count is the content end less the background height, plus the bottom inset,
		// minus the outset and the last trailing spacing. Content ending at 900 with a 600
		// background, inset 20, outset 10 and spacing 8 gives 302.
		hatScroller.setPageHeight(1);
		hatScroller.setPageCountY(hatYOffset - leftBackground.getHeight() + leftBottomInsets.getBottom() - leftSideOutset - hatSpacing);
		hatScroller.setHeight(hatYOffset);

		// Adds the tab badge only if none is attached. It is sent to the back and placed 1.1×
		// tabXProtrusion left of the tab's x.
		if (showNewHatTabBurst && !hasNewHatTabBurst()) {
			newHatTabBurst = new Sprite("hats_new_burst.ctx");
			newHatTabBurst.setAnchorPoint(0, 0.5f);
			newHatTabBurst.setPosition(tab.getX() - (tabXProtrusion * 1.1f), tab.getY());
			this.addChild(newHatTabBurst);
			this.sendChildToBack(newHatTabBurst);
		}
	}

	@Override
	public void removeFromParent() {
		super.removeFromParent();
		// Clearing the static reference makes getInstance return null once the panel is detached.
		instance = null;
	}

	/**
	 * Switching sequences yields new view instances, so the swap views are looked up again and the
	 * stored hat is reapplied.
	 */
	public void setJellySequence(String jellySequenceName) {
		if (jellySequenceName.equals("pet_left_start") || jellySequenceName.equals("pet_right_start"))
			Achievement.achieveAchievement(14);

		String hatName = Preferences.getSharedPreferences().getString("currentHat");
		boolean hatScale = Preferences.getSharedPreferences().getBoolean("currentHatScale");
		jelly.setSequence(jellyAnimation.getSequence(jellySequenceName));
		jellySwapScale = (AnimationView) jelly.getView("swap_scale");
		jellySwapNoScale = (AnimationView) jelly.getView("swap_noscale");
		int i = 0;
		// Tries the plain names, then suffixes 1, 2, … up to the number of sequences. Both names
		// use the same suffix on each try, so a pair is found only when both share one.
		while ((jellySwapScale == null || jellySwapNoScale == null) && i < jellyAnimation.getSequences().size()) {
			i++;
			jellySwapScale = (AnimationView) jelly.getView("swap_scale" + i);
			jellySwapNoScale = (AnimationView) jelly.getView("swap_noscale" + i);
		}
		// The accessory layer is searched the same way, on its own.
		jellyAccessorySwap = (AnimationView) jelly.getView("swap_accessory");
		i = 0;
		while (jellyAccessorySwap == null && i < jellyAnimation.getSequences().size()) {
			i++;
			jellyAccessorySwap = (AnimationView) jelly.getView("swap_accessory" + i);
		}
		setHatImage(hatName, hatScale);
	}

	/**
	 * "none" hides all three layers. Otherwise the IMAGE_NAME at index 0 of each swap sequence's
	 * first view is set to the hat's wear image, and shouldScale picks which of the two hat layers
	 * shows.
	 */
	public void setHatImage(String hatName, boolean shouldScale) {
		if (hatName.equals("none")) {
			jellySwapScale.setVisible(false);
			jellySwapNoScale.setVisible(false);
			jellyAccessorySwap.setVisible(false);
		} else {
			Achievement.achieveAchievement(11);
			jellyAnimation.getSequence("swap_scale").setProperty((AnimatedView) jellyAnimation.getSequence("swap_scale").getViews().toArray()[0], AnimationSequence.Property.IMAGE_NAME, 0, "hats_selector_wear_lg_" + hatName + ".ctx");
			jellyAnimation.getSequence("swap_noscale").setProperty((AnimatedView) jellyAnimation.getSequence("swap_noscale").getViews().toArray()[0], AnimationSequence.Property.IMAGE_NAME, 0, "hats_selector_wear_lg_" + hatName + ".ctx");
			if (shouldScale) {
				jellySwapScale.setVisible(true);
				jellySwapNoScale.setVisible(false);
			} else {
				jellySwapNoScale.setVisible(true);
				jellySwapScale.setVisible(false);
			}
			// The accessory image is loaded and shown only for names hasAccessory accepts; it is
			// hidden otherwise.
			if (HatsPullableView.hasAccessory(hatName)) {
				jellyAnimation.getSequence("swap_accessory").setProperty((AnimatedView) jellyAnimation.getSequence("swap_accessory").getViews().toArray()[0], AnimationSequence.Property.IMAGE_NAME, 0, "hats_selector_access_lg_" + hatName + ".ctx");
				jellyAccessorySwap.setVisible(true);
			} else
				jellyAccessorySwap.setVisible(false);
		}
	}

	/**
	 * Method for the hat buttons. This is how hats are actually chosen and applied.
	 * 
	 * @param hatButton
	 *            obtained hat button in the selector scroller.
	 */
	@SuppressWarnings("unchecked")
	protected void setHat(Sprite hatButton) {
		// Handle setting the hat.
		int hatIndex = hatButtons.indexOf(hatButton);
		// The button is looked up in both lists. A button in neither, such as a stray sprite,
		// makes the method return without changes.
		int hiddenHatIndex = hiddenHatButtons.indexOf(hatButton);

		LayoutDictionary hatDict;
		if (hatIndex > -1) {
			hatDict = ((LayoutDictionary) hatList.elementAt(hatIndex));
		} else if (hiddenHatIndex > -1) {
			hatDict = ((LayoutDictionary) hiddenHatList.elementAt(hiddenHatIndex));
		} else
			return;

		// Storing the name and scale flag lets setJellySequence reapply the same hat after later
		// sequence switches.
		Preferences.getSharedPreferences().set("currentHat", hatDict.getString("name"));
		Preferences.getSharedPreferences().set("currentHatScale", hatDict.getBoolean("shouldScale"));
		setHatImage(hatDict.getString("name"), hatDict.getBoolean("shouldScale"));
		Flurry.hatSelect(hatDict.getString("name"));
	}

	@Override
	protected void changeState() {
		super.changeState();

		// Each call swaps the current height and top click padding with the saved pair, toggling
		// between two layouts. From 450/-350 with 800/0 saved, the first call sets 800/0 and saves
		// 450/-350.
		int tempHeight = getHeight();
		setHeight(previousHeight);
		int tempTopClickInset = getClickAreaPadding().getTop();
		setClickAreaPadding(previousTopClickInset, 0, 0, 0);
		previousHeight = tempHeight;
		previousTopClickInset = tempTopClickInset;

		// Show the hat pop-up the first time the menu is opened.
		if (Preferences.getSharedPreferences().getBoolean("firstTimeOpenHatMenu") && !isAtStart) {
			Preferences.getSharedPreferences().set("firstTimeOpenHatMenu", false);
			hatPopUp = new HatPopUp() {
				@Override
				public void viewDidDismiss() {
					hatPopUp = null;
				}
			};
			addChild(hatPopUp);
		}

		// Checked on every state change.
		if (SaveInfo.getDropsForAllLevels() >= 300)
			Achievement.achieveAchievement(0);

	}

	@Override
	public void update(float timeElapsedSeconds) {
		super.update(timeElapsedSeconds);

		// Only "happy" can start petting, with left taking priority. A loop ends once its flag
		// clears, and the delegate returns the jelly to "happy" after the end sequence.
		if (jelly.getSequence().equals(jellyAnimation.getSequence("happy"))) {
			if (petLeft)
				setJellySequence("pet_left_start");
			else if (petRight)
				setJellySequence("pet_right_start");
		} else if (jelly.getSequence().equals(jellyAnimation.getSequence("pet_left_loop")) && !petLeft)
			setJellySequence("pet_left_end");
		else if (jelly.getSequence().equals(jellyAnimation.getSequence("pet_right_loop")) && !petRight)
			setJellySequence("pet_right_end");

	}

	public int getTabXProtrusion() {
		// Reads the same key and default as the tabXProtrusion field.
		return dict.getInt("tabXProtrusion", 0);
	}

	public boolean hasNewHatTabBurst() {
		// True only while the badge sprite is attached to a parent.
		if (newHatTabBurst != null && newHatTabBurst.getParentNode() != null) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * An open pop-up is dismissed alone. Otherwise a synthetic touch at (0,0) with null events
	 * runs through the tab down and up handlers.
	 */
	public void dismiss() {
		if (hatPopUp != null)
			hatPopUp.dismiss();
		else {
			touchDownOnTab(new TouchEvent.Touch(0, 0), null);
			touchUpOnTab(null, null);
		}
	}

	@Override
	public void touchDownOnTab(TouchEvent.Touch t, TouchEvent event) {
		super.touchDownOnTab(t, event);
		// On the first tab press the badge fades over 0.25 s and is then removed, after which
		// hasNewHatTabBurst returns false.
		if (hasNewHatTabBurst()) {
			addAction(new SequenceAction(new FadeToAction(0.25f, newHatTabBurst, 0), new CommonAction.RemoveFromParentAction(newHatTabBurst)));
		}
	}

	@Override
	public void touchMoveOnTab(TouchEvent.Touch t, TouchEvent event) {
		super.touchMoveOnTab(t, event);
	}

	@Override
	public void touchUpOnTab(TouchEvent.Touch t, TouchEvent event) {
		super.touchUpOnTab(t, event);
	}

	/**
	 * Exposes the inherited isAtStart flag.
	 */
	public boolean isAtStart() {
		return isAtStart;
	}
}
