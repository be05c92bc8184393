/*
 * Builds a modal about dialog: a half-transparent darkening layer under a framed, scrolling panel
 * with the version string, logo, optional sound credits, a randomly ordered list of names and a
 * closing note, plus a close button. Layout numbers come from the dialog section of the default
 * layout properties. The constructor calls setupNode, which stacks the content top to bottom with
 * a running y cursor, sizes the scroll range from the final cursor and starts the opening
 * animation. Some labels and the logo count taps in instance counters and unlock hats, levels or a
 * preference toggle when a count reaches an exact threshold. dismiss plays the reverse animation,
 * then removes the view and calls the viewDidDismiss hook.
 */
package com.welronix.jellyflop_demobuynow.dialog;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.SaveInfo;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.HatsPullableView;
import com.welronix.jellyflop_demobuynow.util.HapticButton;
import com.welronix.system.Image;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.ScrollView;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.RGBAColor;

import java.util.Arrays;
import java.util.Collections;

public class AboutView extends View {
    private static final float ANIMATION_TIME = 0.5f;

    /**
     * Guards dismiss so that the closing animation and the removal run at most once.
     */
    private boolean isShowing = true;
    /**
     * Tap counters for the hidden unlocks live on the instance, so they start at zero each time a
     * new dialog is built.
     */
    private int allLevelCheatCounter = 0;
    private int canonicalLevelCheatCounter = 0;
    private int skipLevelCheatCounter = 0;
    private int hardcoreCheatCounter = 0;
    private int jamesCheatCounter = 0;
    private int ashleyCheatCounter = 0;
    private int jakeCheatCounter = 0;
    private int xmasCheatCounter = 0;
    private View dialogView;
    /**
     * Frame image, insets and button offsets are read from this layout section, and each lookup
     * supplies a fallback value.
     */
    private LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.MainScene.DialogView", true);
    private View darkenView;

    public AboutView() {
	setInteractionEnabled(true);
	// The dimming layer starts fully transparent and setupNode fades it in; its colour already
	// carries 50% alpha, so at opacity 1 it darkens by half.
	darkenView = new View();
	darkenView.setBackgroundColor(new RGBAColor(0.0f, 0.0f, 0.0f, 0.5f));
	darkenView.setOpacity(0.0f);
	addChild(darkenView);
	setupNode();
	
    }

    private void setupNode() {
	// We need a view to put the background and buttons into. We need
	// this view so that we can animate all the elements at once and also
	// center them
	dialogView = new View();

	ExpandingImageView dialogFrame = new ExpandingImageView();
	dialogFrame.setImage(Image.getImage(dict.getString("backgroundImage")));
	Insets backgroundFrameInsets = dict.getInsets("backgroundExpandInsets", 0, 0, 0, 0);
	dialogFrame.setStaticEdgeInsets(backgroundFrameInsets);
	// The frame is inset by screenEdgeInsets on every side: on a 480x800 screen with an inset of
	// 20 it sits at (20, 20) and measures 440x760.
	dialogFrame.setPosition(dict.getInt("screenEdgeInsets", 0), dict.getInt("screenEdgeInsets", 0));
	dialogFrame.setSize(Director.screenSize.getWidth() - dict.getInt("screenEdgeInsets", 0) * 2, Director.screenSize
		.getHeight()
		- dict.getInt("screenEdgeInsets", 0) * 2);

	View dialogBackground = new View();
	dialogBackground.setBackgroundColor(new RGBAColor(234.0f / 255, 159.0f / 255, 8.0f / 255, 1));
	Insets backgroundInsets = dict.getInsets("backgroundInsets", 0, 0, 0, 0);
	// The coloured panel behind the content is the frame shrunk by backgroundInsets; with a
	// 440x760 frame and insets of 10 on each side it is 420x740 at (30, 30).
	dialogBackground.setSize(dialogFrame.getWidth() - backgroundInsets.getLeft() - backgroundInsets.getRight(),
		dialogFrame.getHeight() - backgroundInsets.getTop() - backgroundInsets.getBottom());
	dialogBackground.setPosition(dialogFrame.getX() + backgroundInsets.getLeft(), dialogFrame.getY()
		+ backgroundInsets.getTop());
	// Since we have a scroll view, we're going to clip the buttons and the
	// scroll view here so that the buttons scroll behind the dialog frame.
	dialogBackground.setClippingEnabled(true);

	// This is where the text content of the dialog goes.
	ScrollView content = new ScrollView();

	dialogBackground.addChild(content);
	Insets contentInsets = dict.getInsets("contentInsets", 0, 0, 0, 0);

	// contentY is the layout cursor: each item is placed at it and the cursor then advances by
	// that item's height, so its final value is the content height including the top inset.
	int contentY = contentInsets.getTop();
	content.setWidth(dialogBackground.getWidth());
	
	// The version line joins the app version name, the short code from getBuildLetter and the
	// build number from the build properties.
	String aboutStr = "Version " + JellyflopApplication.getJellyflopApplication().getVersionName() + " " +
		getBuildLetter() + " " + Layout.getBuild().getString("buildversion");
	Label aboutStr1 = new Label(aboutStr, "ui.Label.AchievementTitle");

	// The label is attached before centerContent because that helper does nothing for a view
	// without a parent.
	content.addChild(aboutStr1);
	aboutStr1.setY(contentY);
	centerContent(aboutStr1);
	contentY += aboutStr1.getHeight();

	Sprite logo = new Sprite("logo.ctx") {
	    @Override
	    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		// Tapping the logo exactly 20 times grants a hat; the test is an equality, so further taps
		// give nothing more.
		hardcoreCheatCounter++;
		if (hardcoreCheatCounter == 20)
		    NewHatNotification.getHat("hardcore");
		return false;
	    }
	};
	logo.setInteractionEnabled(true);
	content.addChild(logo);
	logo.setY(contentY);
	centerContent(logo);
	contentY +=logo.getHeight();
	
	// Sound credits appear only when the app reports sound, and the last one advances the cursor
	// by twice its height to leave a blank row before the next heading.
	if (JellyflopApplication.getJellyflopApplication().hasSound()) {
	    aboutStr = "jellyflop theme and zone music:";
	    aboutStr1 = new Label(aboutStr, "ui.Label.AchievementTitle");
	    content.addChild(aboutStr1);
	    aboutStr1.setY(contentY);
	    centerContent(aboutStr1);
	    contentY += aboutStr1.getHeight();

	    aboutStr = "blue kettle audio";
	    Label aboutStr2 = new Label(aboutStr, "ui.Label.AchievementTitle");

	    content.addChild(aboutStr2);
	    aboutStr2.setY(contentY);
	    centerContent(aboutStr2);
	    contentY += aboutStr2.getHeight();

	    aboutStr = "other sfx:";
	    Label aboutStr3 = new Label(aboutStr, "ui.Label.AchievementTitle");
	    content.addChild(aboutStr3);
	    aboutStr3.setY(contentY);
	    centerContent(aboutStr3);
	    contentY += aboutStr3.getHeight();

	    aboutStr = "soundbible.com / sounddogs.com";
	    Label aboutStr4 = new Label(aboutStr, "ui.Label.AchievementTitle");
	    content.addChild(aboutStr4);
	    aboutStr4.setY(contentY);
	    centerContent(aboutStr4);
	    contentY += aboutStr4.getHeight()*2;
	}
	aboutStr = "Sample Games is:";
	aboutStr1 = new Label(aboutStr, "ui.Label.AchievementTitle");

	content.addChild(aboutStr1);
	aboutStr1.setY(contentY);
	centerContent(aboutStr1);
	contentY += aboutStr1.getHeight();

	String[] nameArray = {
		"Alan Porter", "Beth Sorensen", "Carl Whitby", "Dean Harlow", "Ellis Norcross", "Frank Lindqvist",
		"Gavin Thorne", "Hugh Pemberton", "Ivy Castellan", "Joel Ackerly", "Kurt Vandermeer",
		"Lena Ostrander", "Mason Greer", "Noel Brandt", "Owen Fairley", "Paul Everton", "Quinn Halvard"
	};
	// Arrays.asList is backed by the array, so shuffling the list reorders nameArray itself and
	// the names appear in a new random order each time the dialog is built.
	Collections.shuffle(Arrays.asList(nameArray));
	// A few specific names get labels that count taps and trigger an unlock at a fixed count (17,
	// 20 or 50 depending on the name); every other name gets a plain label.
	for (int i = 0; i < nameArray.length; i++) {
	    if (nameArray[i].equals("Owen Fairley")) {
		aboutStr1 = new Label(nameArray[i], "ui.Label.AchievementTitle") {
		    @Override
		    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
			allLevelCheatCounter++;
			if (allLevelCheatCounter == 20) {
			    // At 20 taps this resets the save for testing and shows a confirmation prompt.
			    SaveInfo.resetForTesting();
			    PromptView.prompt("all levels unlocked", PromptView.STYLE_CLOSE);
			}
			return false;
		    }
		};      
		aboutStr1.setInteractionEnabled(true);
	    } else if (nameArray[i].equals("Alan Porter")) {
		aboutStr1 = new Label(nameArray[i], "ui.Label.AchievementTitle") {
		    @Override
		    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
			jamesCheatCounter++;
			if (jamesCheatCounter == 50) {
			    NewHatNotification.getHat("alan");
			}
			return false;
		    }
		};
		aboutStr1.setInteractionEnabled(true);
	    } else if (nameArray[i].equals("Beth Sorensen")) {
		aboutStr1 = new Label(nameArray[i], "ui.Label.AchievementTitle") {
		    @Override
		    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
			ashleyCheatCounter++;
			if (ashleyCheatCounter == 17) {
			    NewHatNotification.getHat("ash");
			}
			return false;
		    }
		};
		aboutStr1.setInteractionEnabled(true);
	    } else if (nameArray[i].equals("Frank Lindqvist")) {
		aboutStr1 = new Label(nameArray[i], "ui.Label.AchievementTitle") {
		    @Override
		    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
			jakeCheatCounter++;
			if (jakeCheatCounter == 20) {
			    NewHatNotification.getHat("baseball");
			}
			return false;
		    }
		};
		aboutStr1.setInteractionEnabled(true);
	    } else if (nameArray[i].equals("Dean Harlow")) {
		aboutStr1 = new Label(nameArray[i], "ui.Label.AchievementTitle") {
		    @Override
		    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
			xmasCheatCounter++;
			if (xmasCheatCounter == 20) {
			    NewHatNotification.getHat("xmas");
			}
			return false;
		    }
		};
		aboutStr1.setInteractionEnabled(true);
	    } else if (nameArray[i].equals("Lena Ostrander")) {
		aboutStr1 = new Label(nameArray[i], "ui.Label.AchievementTitle") {
		    @Override
		    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
			allLevelCheatCounter++;
			if (allLevelCheatCounter == 20) {
			    // Unlocks the full game and, if a hats view currently exists, refreshes it so the
			    // newly available hats show without reopening it.
			    SaveInfo.unlockPerfectGame();
			    PromptView.prompt("all levels and drops unlocked", PromptView.STYLE_CLOSE);
			    if (HatsPullableView.getInstance() != null)
				HatsPullableView.getInstance().setupHats();
			}
			return false;
		    }
		};
		aboutStr1.setInteractionEnabled(true);
	    } else if (nameArray[i].equals("Noel Brandt")) {
		aboutStr1 = new Label(nameArray[i], "ui.Label.AchievementTitle") {
		    @Override
		    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
			canonicalLevelCheatCounter++;
			if (canonicalLevelCheatCounter == 20) {
			    SaveInfo.unlockCanonicalGame();
			    PromptView.prompt("canonical levels and drops unlocked", PromptView.STYLE_CLOSE);
			    if (HatsPullableView.getInstance() != null)
				HatsPullableView.getInstance().setupHats();
			}
			return false;
		    }
		};
		aboutStr1.setInteractionEnabled(true);
	    } else if (nameArray[i].equals("Mason Greer")) {
		aboutStr1 = new Label(nameArray[i],"ui.Label.AchievementTitle") {
		    @Override
		    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
			skipLevelCheatCounter++;
			if (skipLevelCheatCounter == 20) {
			    // Flips the stored skipLevelCheat flag and resets the counter, so each further 20
			    // taps toggles it again; the prompt reads the flag back to report its new state.
			    Preferences.getSharedPreferences().set("skipLevelCheat",
				    !Preferences.getSharedPreferences().getBoolean("skipLevelCheat"));
			    skipLevelCheatCounter = 0;
			    if (Preferences.getSharedPreferences().getBoolean("skipLevelCheat"))
				PromptView.prompt("skip level button enabled", PromptView.STYLE_CLOSE);
			    else
				PromptView.prompt("skip level button disabled", PromptView.STYLE_CLOSE);
			}
			return false;
		    }
		};
		aboutStr1.setInteractionEnabled(true);
	    } else {
		aboutStr1 = new Label(nameArray[i],"ui.Label.AchievementTitle");
	    }

	    content.addChild(aboutStr1);
	    aboutStr1.setY(contentY);
	    centerContent(aboutStr1);
	    contentY += aboutStr1.getHeight();

	}

	// Adds one more row of blank space, sized by the last name label, before the closing note.
	contentY += aboutStr1.getHeight();

	Label aboutStr2 = new Label(
		"(Feel free to pet jelly as much as you like.\nHowever, we suggest you do not pet a jellyfish in real life... they sting.)",
		"ui.Label.AchievementTitle");
	content.addChild(aboutStr2);
	aboutStr2.setY(contentY);
	aboutStr2.setAlignment(2);
	// The note spans the frame width minus the frame's static edge insets and wraps within it; it
	// is then anchored at its top centre and placed at the middle of the content width.
	aboutStr2.setWidth(dialogFrame.getWidth() - backgroundFrameInsets.getLeft() - backgroundFrameInsets.getRight());
	aboutStr2.setWraps(true);
	aboutStr2.setHeight(aboutStr2.getHeight() * aboutStr2.getNumberOfRows());
	aboutStr2.setAnchorPoint(0.5f, 0.0f);
	aboutStr2.setX(content.getWidth() / 2.0f);
	aboutStr2.sizeToFit();
	contentY += aboutStr2.getHeight();

	// The scroll view's content height is the cursor, which includes the top inset but not the
	// bottom one.
	content.setHeight(contentY);

	// With a page height of 1, the page count is the overflow in pixels. contentY already counts
	// the top inset, so content ending at 900 with a bottom inset of 10 in a 600-high frame gives
	// 310 scrollable; the count is 0 when everything fits.
	content.setPageHeight(1);
	content.setPageCountY(Math.max(0,
		contentInsets.getBottom() + contentY - dialogFrame.getHeight()));
	// Default offsets for the tab and button are multiplied by the global scale, so with a scale
	// of 2 the tab's default offsets become -60 and -70.
	float scaleAmount = JellyflopApplication.getGlobalScaleAmount();

	Sprite rightTab = new Sprite("endlevel_dialogue_bottonholder_right.ctx");
	rightTab.setAnchorPoint(1.0f, 1.0f);
	// With anchor (1, 1), the tab's position is its anchor corner, set at the frame's far corner
	// and pulled inward by the offsets.
	rightTab.setPosition(dialogFrame.getX() + dialogFrame.getWidth() + dict.getInt("rightTabXOffset", (int) (-30 * scaleAmount)),
		dialogFrame.getY() + dialogFrame.getHeight() + dict.getInt("rightTabYOffset", (int) (-35 * scaleAmount)));

	Button closeButton = new HapticButton("PromptView.okButton", false);
	// Subtracting the tab's width and height moves from its anchor corner to the opposite corner,
	// and the close button is offset from there.
	closeButton.setPosition(rightTab.getX() - rightTab.getWidth() + dict.getInt("rightButtonXOffset", (int) (6 * scaleAmount)),
		rightTab.getY() - rightTab.getHeight() + dict.getInt("rightButtonYOffset", (int) (12 * scaleAmount)));

	// Children are added as background, frame, tab, then button, which matches the earlier note
	// that scrolled content passes behind the frame.
	dialogView.addChild(dialogBackground);
	dialogView.addChild(dialogFrame);
	dialogView.addChild(rightTab);
	dialogView.addChild(closeButton);

	dialogView.setOpacity(0);
	dialogView.setAnchorPoint(0.5f, 0.5f);
	dialogView.setInteractionEnabled(true);

	// Set up the dialog view so that it will animate on.
	addChild(darkenView);
	addChild(dialogView);
	// Opening fades the dialog in over an eighth of a second (a quarter of ANIMATION_TIME), while
	// the scale runs for the full half second.
	dialogView.addAction(new CompositeAction(new FadeToAction(ANIMATION_TIME / 4, dialogView, 1.0f),
		new ScaleAction(ANIMATION_TIME, dialogView, 0.0f, 1.0f, 1.5f, 1.0f)));

	darkenView.addAction(new FadeToAction(ANIMATION_TIME, darkenView, 1.0f));

	closeButton.addListener(new Button.Listener() {
	    @Override
	    public void buttonClicked(Button button) {
		dismiss();
	    }
	});

    }

    public void dismiss() {
	// After the first call, repeated calls are ignored, such as a second tap during the closing
	// animation.
	if (isShowing) {
	    isShowing=false;
	    // The fade waits 0.375 s and then lasts 0.125 s, so it ends together with the 0.5 s scale,
	    // which uses the opening's four scale values in reverse order.
	    dialogView.addAction(new CompositeAction(new SequenceAction(new WaitAction(ANIMATION_TIME * 0.75f),
		    new FadeToAction(ANIMATION_TIME / 4, dialogView, 0.0f)), new ScaleAction(ANIMATION_TIME, dialogView,
		    1.0f, 1.5f, 1.0f, 0.0f)));
	    // Interaction is switched off at once so the content cannot be touched while it animates
	    // away.
	    dialogView.setInteractionEnabled(false);
	    // Removal waits for the 0.5 s darkening fade-out, which lasts as long as the dialog
	    // animation, so the dialog is gone before viewDidDismiss is called.
	    darkenView.addAction(new SequenceAction(new FadeToAction(ANIMATION_TIME, darkenView, 0.0f),
		    new CallFunctionAction(new Runnable() {
			@Override
			public void run() {
			    removeFromParent();
			    viewDidDismiss();
			}
		    })));
	}
    }

    /**
     * Empty hook, called once after the dialog has been removed; a subclass can override it to
     * react to the dialog closing.
     */
    public void viewDidDismiss() {

    }


    /**
     * Maps the build name, looked up with a fallback name passed in, to the short code shown in
     * the version line; any name not listed gives X.
     */
    private String getBuildLetter() {
        String buildName = Layout.getBuildName("androidmarket");
        return buildName.equals("androidmarket")?"GP":
            buildName.equals("amazon")?"A":
            buildName.equals("amazonfree")?"AF":
            buildName.equals("nook")?"N":
            buildName.equals("clean")?"C":
            buildName.equals("mobiroo")?"M":
            buildName.equals("dti")?"D":
            buildName.equals("tpmu")?"T":
            buildName.equals("demo")?"S":"X";
    }

    /**
     * Fits the view to its content, then sets x so the view is centred in its parent's width: a
     * 120-wide label in a 400-wide parent gets x = 140. A view without a parent is left unchanged.
     */
    private void centerContent(View view) {
	if (view == null || view.getParentNode() == null)
	    return;
	view.sizeToFit();
	view.setX((((View) view.getParentNode()).getWidth() - view.getWidth()) / 2);
    }

}
