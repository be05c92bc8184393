/*
 * Builds a horizontally paged zone picker: a clipped background holds a scroller of zone icons,
 * with a frame drawn over it, a strip of zone names above and a strip of zone scores below. When
 * the icon scroller moves, its scrolled override copies the position into both text scrollers and
 * stores the rounded x value in index, so the three strips stay aligned. Unlocked icons shrink
 * while touched and, on release, ask the parent MainSceneZoneContentView to move to the next
 * screen with the icon's tag. Locked zones are greyed and show a lock with the feather count they
 * need.
 */
package com.welronix.jellyflop_demobuynow.scene.mainsceneviews;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.SaveInfo;
import com.welronix.system.ConcreteFont;
import com.welronix.system.Image;
import com.welronix.system.Sound;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.ScrollView;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.RGBAColor;

public class ZoneSelectView extends View {

	/**
	 * Scaled by the global scale amount, then added to the font height for both text boxes; it is
	 * also used when placing labels vertically.
	 */
	private static final int TEXT_BOX_HEIGHT_OFFSET = 10;
	/**
	 * Kept parallel with ZONE_NAMES. The last entry is the coming-soon slot, which has an empty
	 * name.
	 */
	private static final String[] IMAGE_NAMES = { "zoneselect_icon_sea.ctx", "zoneselect_icon_beach.ctx",
			"zoneselect_icon_jungle.ctx", "zoneselect_icon_ice.ctx", "zoneselect_icon_volcano.ctx",
			"zoneselect_icon_sea.ctx", "zoneselect_icon_beach.ctx", "zoneselect_icon_more.ctx" };
	private static final String[] ZONE_NAMES = { "1. sea skippin'", "2. beach bouncin'", "3. jungle jumpin'",
			"4. snow soarin'", "5. volcano vaultin'", "6. sea slidin'", "7. beach boostin'", "" };
	/**
	 * Every page is laid out from the first icon's size, with extraWidth from the layout
	 * dictionary as the gap between icons.
	 */
	private int iconWidth, extraWidth;
	/**
	 * Starts as the constructor argument, then holds Math.round of the icon scroller's x value
	 * after each scroll.
	 */
	private int index;

	/**
	 * startingIndex is used unchecked as the first page of all three scrollers.
	 */
	public ZoneSelectView(int startingIndex) {
		super();
		index = startingIndex;
		setupChildren();
	}

	private void setupChildren() {
        final float scaleAmount = JellyflopApplication.getGlobalScaleAmount();
        
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.ZoneSelectWidget", true);
		iconWidth = Image.getImage(IMAGE_NAMES[0]).getWidth();
		extraWidth = dict.getInt("extraWidth");
		int tileableLeft = dict.getInt("tileableLeft");
		int tileableRight = dict.getInt("tileableRight");
		int tileableTop = dict.getInt("tileableTop");
		int tileableBottom = dict.getInt("tileableBottom");
		int iconHeight = Image.getImage(IMAGE_NAMES[0]).getHeight();
		// Number of completed levels, used by createView as the feather total for the unlock
		// thresholds.
		int feathersCount = SaveInfo.countLevelsComplete();
		// At 1.0 the text pages are exactly as wide as the icon pages.
		float titleSpacingPercent = 1.0f;

		// Frame
		ExpandingImageView frame = new ExpandingImageView();
		frame.setFillMode(2);
		frame.setImage(Image.getImage("zoneselect_selector_front.ctx"));
		frame.setStaticEdgeInsets(new Insets.Int(tileableLeft, tileableRight, tileableTop, tileableBottom));
		// Three icons wide, capped at three quarters of the screen: with iconWidth 200 and a
		// screen width of 1000, min(600, 750) gives 600.
		frame.setWidth(Math.min(3 * iconWidth, 3 * Director.screenSize.width / 4f));
		frame.setHeight(dict.getInt("extraHeight") + iconHeight);
		setSize(frame.getWidth(), frame.getHeight());

		// Background of the frame
		View background = new View();
		// Inset by 20 scaled units on each side; clipping hides the icons that scroll past these
		// edges.
		background.setSize(frame.getWidth() - 40 * scaleAmount, frame.getHeight() - 40 * scaleAmount);
		background.setPosition(20 * scaleAmount, 20 * scaleAmount);
		background.setBackgroundColor(new RGBAColor(.917647059f, .623529412f, .031372549f, 1f));
		background.setClippingEnabled(true);

		// The top view that display the zone names.
		View topTextView = new View();
		topTextView.setAnchorPoint(.5f, 0);
		topTextView.setPosition(frame.getWidth() / 2f, dict.getInt("topTextY"));
		topTextView.setSize(1.2f * iconWidth, ConcreteFont.getFont("zone_select").getHeight() + TEXT_BOX_HEIGHT_OFFSET * scaleAmount);
		topTextView.setBackgroundColor(new RGBAColor(.917647059f, .623529412f, .031372549f, 1f));
		topTextView.setClippingEnabled(true);
		topTextView.setInteractionEnabled(false);

		// Scroller for the text at the top of the screen.
		final ScrollView topTextScroller = new ScrollView();
		// Content width is the viewport plus seven icon widths and six gaps for the eight entries.
		topTextScroller.setSize(topTextView.getWidth() + iconWidth * (IMAGE_NAMES.length - 1) + extraWidth
				* (IMAGE_NAMES.length - 2), topTextView.getHeight());
		topTextScroller.setPageCountX(IMAGE_NAMES.length);
		topTextScroller.setPageWidth((int) ((iconWidth + extraWidth) * titleSpacingPercent));
		// Sets the start position to the starting page before any scroll callback runs.
		topTextScroller.scrollToPage(index, 0, false);

		int i;
		Label currentLabel;
		for (i = 0; i < IMAGE_NAMES.length; i++) {
			currentLabel = new Label(ZONE_NAMES[i], "ui.Label.ZoneSelectLabel");
			currentLabel.sizeToFit();
			currentLabel.setAnchorPoint(0, .5f);
			// Centres the label in the viewport and then shifts it by i pages. Example: viewport
			// 240, label 100, iconWidth 200, extraWidth 20, i = 2 gives 120 - 50 + 440 = 510. The
			// y value is half the height plus half the offset.
			currentLabel.setPosition(topTextView.getWidth() / 2 - currentLabel.getWidth() / 2 + iconWidth * i
					* titleSpacingPercent + extraWidth * i * titleSpacingPercent,
					(topTextView.getHeight() + TEXT_BOX_HEIGHT_OFFSET * scaleAmount) / 2);
			topTextScroller.addChild(currentLabel);
		}

		// Foreground to the top scroller
		ExpandingImageView foregroundTop = new ExpandingImageView();
		foregroundTop.setFillMode(2);
		foregroundTop.setImage(Image.getImage("zoneselect_title_front.ctx"));
		foregroundTop.setStaticEdgeInsets(new Insets.Int((int) (33 * scaleAmount), (int) (33 * scaleAmount), (int) (26 * scaleAmount),
				(int) (26 * scaleAmount)));
		// Two pixels wider and moved left by one, so the overlay overhangs the text box by a pixel
		// on each side.
		foregroundTop.setSize(topTextView.getSize().getWidthf() + 2, topTextView.getSize().getHeightf());
		foregroundTop.setX(-1);

		// Text view at the bottom
		View bottomTextView = new View();
		bottomTextView.setAnchorPoint(.5f, 0);
		bottomTextView.setPosition(frame.getWidth() / 2f, getHeight() + dict.getInt("bottomTextYOffset"));
		bottomTextView.setSize(1.2f * iconWidth, (ConcreteFont.getFont("zone_select").getHeight() + TEXT_BOX_HEIGHT_OFFSET * scaleAmount));
		bottomTextView.setBackgroundColor(new RGBAColor(.917647059f, .623529412f, .031372549f, 1f));
		bottomTextView.setClippingEnabled(true);
		bottomTextView.setInteractionEnabled(false);
		
		// Text scroller at the bottom
		final ScrollView bottomTextScroller = new ScrollView();
		bottomTextScroller.setSize(bottomTextView.getWidth() + iconWidth * (IMAGE_NAMES.length - 1) + extraWidth
				* (IMAGE_NAMES.length - 2), bottomTextView.getHeight());
		bottomTextScroller.setPageCountX(IMAGE_NAMES.length);
		bottomTextScroller.setPageWidth((int) ((iconWidth + extraWidth) * titleSpacingPercent));
		bottomTextScroller.scrollToPage(index, 0, false);

		// Scores are shown only for the real zones, so the last (coming-soon) page of this
		// scroller has no label.
		for (i = 0; i < IMAGE_NAMES.length - 1; i++) {
			currentLabel = new Label("" + SaveInfo.getScoreForZone(i), "ui.Label.ZoneSelectLabel");
			currentLabel.sizeToFit();
			currentLabel.setAnchorPoint(0, .5f);
			currentLabel.setPosition(bottomTextView.getWidth() / 2 - currentLabel.getWidth() / 2 + iconWidth * i
					* titleSpacingPercent + extraWidth * i * titleSpacingPercent,
					(bottomTextView.getHeight() + TEXT_BOX_HEIGHT_OFFSET * scaleAmount) / 2);
			bottomTextScroller.addChild(currentLabel);
		}

		// Foreground to bottom text view
		ExpandingImageView foregroundBottom = new ExpandingImageView();
		foregroundBottom.setFillMode(2);
		foregroundBottom.setImage(Image.getImage("zoneselect_title_front.ctx"));
		foregroundBottom.setStaticEdgeInsets(new Insets.Int((int) (33 * scaleAmount), (int) (33 * scaleAmount), (int) (26 * scaleAmount),
				(int) (26 * scaleAmount)));
		foregroundBottom.setSize(bottomTextView.getSize().getWidthf() + 2, bottomTextView.getSize().getHeightf());
		foregroundBottom.setX(-1);

		// Scroller to hold the buttons.
		ScrollView contentScroller = new ScrollView() {

			@Override
			protected void scrolled(float fx, float fy) {
				// The only link between the strips: the text scrollers never scroll on their own
				// because their containers have interaction disabled.
				ZoneSelectView.this.index = Math.round(fx);
				topTextScroller.setScrollLocation(fx, fy);
				bottomTextScroller.setScrollLocation(fx, fy);
			}

		};
		contentScroller.setSize(background.getWidth() + iconWidth * (IMAGE_NAMES.length - 1) + extraWidth
				* (IMAGE_NAMES.length - 2), background.getHeight());
		contentScroller.setPageCountX(IMAGE_NAMES.length);
		// Same width as the text pages while titleSpacingPercent stays 1.
		contentScroller.setPageWidth(iconWidth + extraWidth);
		contentScroller.scrollToPage(index, 0, false);

		// Create the zoneButtons
		View currentButton;

		// After this loop, i equals IMAGE_NAMES.length - 1, which the coming-soon sprite uses as
		// its slot.
		for (i = 0; i < IMAGE_NAMES.length - 1; i++) {
			currentButton = createView(i, feathersCount);
			// touchUp passes this tag to animateToNextScreen.
			currentButton.tag = i;
			// Places the icon half a page left of page i's centre. Example: background width 560,
			// icon 200, gap 20, i = 0 gives 280 - 110 = 170.
			currentButton.setPosition(background.getWidth() / 2 + iconWidth * (i - .5f) + extraWidth * (i - .5f),
					background.getHeight() / 2 - iconHeight / 2);
			contentScroller.addChild(currentButton);
		}

		// Add the coming soon button;
		Sprite comingSoonButton = new Sprite(IMAGE_NAMES[i]);
		comingSoonButton.setInteractionEnabled(true);
		comingSoonButton.setPosition(background.getWidth() / 2 + iconWidth * (i - .5f) + extraWidth * (i - .5f),
				background.getHeight() / 2 - iconHeight / 2);
		contentScroller.addChild(comingSoonButton);

		// Add children to this view.
		addChild(background);
		background.addChild(contentScroller);
		addChild(frame);
		addChild(topTextView);
		topTextView.addChild(topTextScroller);
		topTextView.addChild(foregroundTop);
		addChild(bottomTextView);
		bottomTextView.addChild(bottomTextScroller);
		bottomTextView.addChild(foregroundBottom);
	}


	/**
	 * Returns the icon sprite itself when the zone is unlocked. When it is locked, it returns a
	 * plain View that wraps the greyed sprite and adds a lock and the required feather count. Zone
	 * i needs i * 20 feathers.
	 */
	private View createView(final int aIndex, int featherCount) {
		View rVal;
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.ZoneSelectWidget", true);

		// Callers pass 0 to 6, so the modulo leaves the index unchanged.
		int i = aIndex % IMAGE_NAMES.length;

		Sprite sprite = new Sprite(IMAGE_NAMES[i]) {

			@Override
			public boolean touchDown(TouchEvent.Touch aTouch, TouchEvent e) {
				// Anchoring at the centre makes the 0.9 scale shrink around the middle; touchUp
				// and touchCancel restore anchor (0, 0) and scale 1.
				setAnchorPoint(.5f, .5f);
				setScale(.9f);
				JellyflopApplication.playHaptic(26, 15L);
				Sound.getSoundNamed("button_f_down.ogg").play();
				return super.touchDown(aTouch, e);
			}

			@Override
			public boolean touchUp(TouchEvent.Touch aTouch, TouchEvent e) {
				setScale(1);
				setAnchorPoint(0, 0);
				JellyflopApplication.playHaptic(2, 30L);
				Sound.getSoundNamed("button_f_up.ogg").play();
				// Casts the parent, so this view must sit directly under a
				// MainSceneZoneContentView.
				ZoneSelectView.this.getParentView().animateToNextScreen(tag);
				return super.touchUp(aTouch, e);
			}

			@Override
			public boolean touchCancel(TouchEvent.Touch aTouch, TouchEvent e) {
				setScale(1);
				setAnchorPoint(0, 0);
				return super.touchCancel(aTouch, e);
			}

		};

		// Example with 45 feathers: zones 0, 1 and 2 unlock (thresholds 0, 20, 40) and zone 3 (60)
		// stays locked.
		if (featherCount >= i * 20) {
			// Zones 5 and 6 get the "more" text overlay.
			if (i >= 5) {
				Sprite moreSprite = new Sprite("zoneselect_icon_text_more.ctx");
				sprite.addChild(moreSprite);
			}

			Sprite feather = new Sprite("levelselect_feather.ctx");
			// The badge appears once the next zone's threshold is met. With 45 feathers, zone 1
			// shows it (45 >= 40) and zone 2 does not (45 < 60).
			if (featherCount >= (i + 1) * 20) {
				feather.setAnchorPoint(1, 0);
				feather.setPosition(sprite.getWidth(), 0);
				sprite.addChild(feather);
			}

			// Needs exactly 60 drops in the zone. The drop is placed using the feather's width
			// even when the feather was not added.
			if (SaveInfo.waterDropsCollectedInZone(i) == 60) {
				Sprite droplet = new Sprite("endlevel_drop_filled.ctx");
				droplet.setAnchorPoint(.5f, 1);
				droplet.setPosition(sprite.getWidth() - feather.getWidth() / 2, sprite.getHeight());
				
				sprite.addChild(droplet);
			}
			sprite.setInteractionEnabled(true);
			rVal = sprite;

		} else {
			// sizeToFit runs before the lock is added, so the wrapper takes the icon's size and
			// the lock is centred on it.
			rVal = new View();
			rVal.addChild(sprite);
			rVal.sizeToFit();
			// Grey out all the sprite.
			sprite.setColor(.7f, .7f, .7f, 1f);

			if (i >= 5) {
				Sprite moreSprite = new Sprite("zoneselect_icon_text_more.ctx");
				moreSprite.setColor(.7f, .7f, .7f, 1f);
				sprite.addChild(moreSprite);
			}

			// Add the lock
			Sprite lock = new Sprite("zoneselect_lock.ctx");
			lock.setPosition(dict.getInt("zoneLockX"), rVal.getHeight() / 2 - lock.getHeight() / 2);
			rVal.addChild(lock);

			// Holds for indexes 0 to 6, that is, for every zone this class creates.
			if (i * 20 < 140) {
				Sprite feather = new Sprite("zoneselect_feathercount.ctx");
				feather.setPosition(lock.getX() + 13, rVal.getHeight() / 2 + 6);
				rVal.addChild(feather);

				// Shows the feather total needed to unlock this zone.
				Label count = new Label("" + i * 20, "ui.Label.ZoneSelectLabel");
				count.setPosition(feather.getX() + feather.getWidth(), feather.getY());
				rVal.addChild(count);
			}
		}

		return rVal;
	}

	public MainSceneZoneContentView getParentView() {
		// Throws ClassCastException if the parent node is of any other type.
		return (MainSceneZoneContentView) getParentNode();
	}
}
