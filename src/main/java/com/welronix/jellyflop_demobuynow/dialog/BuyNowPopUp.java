/*
 * Shows a modal prompt asking the player to remove ads. The constructor adds a half-transparent
 * black overlay, builds the dialog and logs that the prompt was shown. setupNode stacks three
 * labels, a tappable hat sprite and a closing label on an orange clipped panel, sizes a frame
 * around the widest item, centres it on screen, adds cancel and OK buttons on tabs below it and
 * starts the entry animations. The OK button and the hat call dismiss(true) and cancel calls
 * dismiss(false); dismiss plays the exit animation, then removes the popup and calls
 * viewDidDismiss.
 */
package com.welronix.jellyflop_demobuynow.dialog;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.util.Flurry;
import com.welronix.jellyflop_demobuynow.util.HapticButton;
import com.welronix.system.Image;
import com.welronix.system.Sound;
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
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.RGBAColor;

public class BuyNowPopUp extends View
{

	private static final float ANIMATION_TIME = 0.5f;

	/**
	 * Starts true and turns false on the first dismiss, so later taps start no second exit
	 * animation, removal or viewDidDismiss call.
	 */
	private boolean isShowing = true;
	private View dialogView;
	private View darkenView;
	/**
	 * Layout values for the dialog, read by key; most reads supply a default used when the key is
	 * absent.
	 */
	private LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.MainScene.DialogView", true);

	public BuyNowPopUp()
	{
		setInteractionEnabled(true);
		darkenView = new View();
		darkenView.setBackgroundColor(new RGBAColor(0, 0, 0, .5f));
		darkenView.setOpacity(0);
		addChild(darkenView);
		setupNode();
		Flurry.logEvent("Before First Ad Prompt - Shown");

	}

	private void setupNode()
	{
		String fontStyle = dict.getString("buyNowDialogFontStyle", "ui.Label.AchievementTitle");
		
		// Start building the view hierarchy bottom up
		dialogView = new View();

		// Dialog frame
		ExpandingImageView dialogFrame = new ExpandingImageView();
		dialogFrame.setImage(Image.getImage(dict.getString("backgroundImage")));
		Insets backgroundFrameInsets = dict.getInsets("backgroundExpandInsets", 0, 0, 0, 0);
		dialogFrame.setStaticEdgeInsets(backgroundFrameInsets);
		
		// Background color
		View dialogBackground = new View();
		// Fixed opaque orange; each 0–255 channel is divided by 255 to give the 0–1 range
		// RGBAColor takes.
		dialogBackground.setBackgroundColor(new RGBAColor(234.0f/255.0f, 159.0f/255.0f, 8.0f/255.0f, 1.0f));
		Insets backgroundInsets = dict.getInsets("backgroundInsets", 0, 0, 0, 0);
		dialogBackground.setClippingEnabled(true);
		
		// Content
		Insets contentInsets = dict.getInsets("contentInsets", 0, 0, 0, 0);
		int contentWidth = 0;
		// The labels are children of dialogBackground, which sits backgroundInsets inside the
		// frame, so the frame-relative content inset is converted to panel coordinates. For
		// example, a content top of 40 and a background top of 10 put the first label at y 30.
		int contentY = contentInsets.getTop() - backgroundInsets.getTop();

		String message = "Ads help us build new content updates,";
		Label topStr = new Label(message, fontStyle);
		topStr.setAlignment(2);
		topStr.sizeToFit();
		dialogBackground.addChild(topStr);
		topStr.setY(contentY);
		topStr.setWraps(true);
		topStr.setX(contentInsets.getLeft() - backgroundInsets.getLeft());
		// Each item moves contentY down by its height, so the order of these blocks is the
		// top-to-bottom order on screen.
		contentY += topStr.getHeight();
		
		message = "but you can remove them too!";
		Label collectStr = new Label(message, fontStyle);
		collectStr.setAlignment(2);
		collectStr.sizeToFit();
		dialogBackground.addChild(collectStr);
		collectStr.setY(contentY);
		collectStr.setWraps(true);
		collectStr.setX(contentInsets.getLeft() - backgroundInsets.getLeft());
		contentY += collectStr.getHeight();
		
		// Contents
			
		message = "It's cheap and you get a free hat!";
		Label middleStr = new Label(message, fontStyle);
		middleStr.setAlignment(2);
		middleStr.sizeToFit();
		dialogBackground.addChild(middleStr);
		middleStr.setY(contentY);
		middleStr.setWraps(true);
		middleStr.setX(contentInsets.getLeft() - backgroundInsets.getLeft());
		contentY += middleStr.getHeight();
		
		Sprite freeHat = new Sprite("hat_notification_wizard.ctx") {
			@Override
			public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
				JellyflopApplication.playHaptic(26, 15);
				Sound.getSoundNamed("button_f_down.ogg").play();
				setScale(0.9f);
				return super.touchDown(touch, event);
			}
			
			@Override
			public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
				JellyflopApplication.playHaptic(2, 30);
				Sound.getSoundNamed("button_f_up.ogg").play();
				setScale(1);
				// Tapping the hat counts as accepting, the same as the OK button.
				dismiss(true);
				
				return super.touchUp(touch, event);
			}
			
			@Override
			public boolean touchCancel(TouchEvent.Touch touch, TouchEvent event) {
				setScale(1);
				return super.touchCancel(touch, event);
			}
		};
		freeHat.setInteractionEnabled(true);
		dialogBackground.addChild(freeHat);
		freeHat.setY(contentY);
		freeHat.setAnchorPoint(.5f, .5f);
		contentY += freeHat.getHeight();
		
		message = "Want to remove ads?";
		Label bottomStr = new Label(message, fontStyle);
		bottomStr.setAlignment(2);
		bottomStr.sizeToFit();
		dialogBackground.addChild(bottomStr);
		bottomStr.setY(contentY);
		bottomStr.setWraps(true);
		bottomStr.setX(contentInsets.getLeft() - backgroundInsets.getLeft());
		contentY += bottomStr.getHeight();
		
		
		// Size and position
		contentWidth = Math.max(topStr.getWidth(), Math.max(collectStr.getWidth(), Math.max(middleStr.getWidth(), Math.max(bottomStr.getWidth(), freeHat.getWidth()))));
		
		topStr.setWidth(contentWidth);
		collectStr.setWidth(contentWidth);
		middleStr.setWidth(contentWidth);
		bottomStr.setWidth(contentWidth);
		
		// contentY began at contentInsets.top minus backgroundInsets.top, so adding
		// backgroundInsets.top back gives the top content inset plus the stacked heights. For
		// example, 10 + (30 + 200) + bottom inset.
		dialogFrame.setSize(contentInsets.getLeft() + contentWidth + contentInsets.getRight(), backgroundInsets.getTop() + contentY + contentInsets.getBottom());
		// Centres the frame on the screen, truncating to whole pixels.
		dialogFrame.setPosition((int) ((Director.screenSize.width - dialogFrame.getWidth()) / 2), (int) ((Director.screenSize.height - dialogFrame.getHeight()) / 2));
		// The panel is the frame shrunk by backgroundInsets on each side, so its clipping stays
		// inside the frame's edges.
		dialogBackground.setSize(dialogFrame.getWidth() - backgroundInsets.getLeft() - backgroundInsets.getRight(), dialogFrame.getHeight() - backgroundInsets.getTop() - backgroundInsets.getBottom());
		dialogBackground.setPosition(dialogFrame.getX() + backgroundInsets.getLeft(), dialogFrame.getY() + backgroundInsets.getTop());

		// Set only now, because the panel width is not known until the panel is sized.
		freeHat.setX(dialogBackground.getWidth() / 2);	
		
		float scaleAmount = JellyflopApplication.getGlobalScaleAmount();
		// Left tab and button
		Sprite leftTab = new Sprite("endlevel_dialogue_bottonholder_right.ctx");
		// The left tab reuses the right-tab image, flipped horizontally by a negative X scale.
		leftTab.setScaleX(-1);
		leftTab.setAnchorPoint(1, 1);
		// The offsets fall back to values multiplied by the global scale, so the defaults follow
		// the screen scale.
		leftTab.setPosition(dialogFrame.getX() + dict.getInt("rightTabXOffset", (int) (26 * scaleAmount)), dialogFrame.getY() + dialogFrame.getHeight() + dict.getInt("rightTabYOffset", (int) (-35 * scaleAmount)));
		
		Button closeButton = new HapticButton("PromptView.cancelButton", false);
		closeButton.setPosition(leftTab.getX() - 8*scaleAmount, leftTab.getY() - leftTab.getHeight() + 12 * scaleAmount);
		
		// Right tab and button
		Sprite rightTab = new Sprite("endlevel_dialogue_bottonholder_right.ctx");
		rightTab.setAnchorPoint(1, 1);
		rightTab.setPosition(dialogFrame.getX() + dialogFrame.getWidth() + dict.getInt("rightTabXOffset", (int) (-30 * scaleAmount)), dialogFrame.getY() + dialogFrame.getHeight() + dict.getInt("rightTabYOffset", (int) (-35 * scaleAmount)));
		Button okButton = new HapticButton("PromptView.okButton", false);
		okButton.setPosition(rightTab.getX() - rightTab.getWidth() + dict.getInt("rightButtonXOffset", (int) (6 * scaleAmount)), rightTab.getY() - rightTab.getHeight() + dict.getInt("rightButtonYOffset", (int) (12 * scaleAmount)));
		
		// Children draw in the order they are added: the panel, then the frame over it, then the
		// tabs and buttons on top.
		dialogView.addChild(dialogBackground);
		dialogView.addChild(dialogFrame);
		
		// Have to put the right tab on top of the background, because of the background clipping
		dialogView.addChild(rightTab);
		dialogView.addChild(okButton);
		dialogView.addChild(leftTab);
		dialogView.addChild(closeButton);
		// The dialog starts fully transparent, and the entry fade below reveals it.
		dialogView.setOpacity(0);
		dialogView.setAnchorPoint(.5f, .5f);
		dialogView.setInteractionEnabled(true);

		addChild(darkenView);
		addChild(dialogView);
		
		// Add animations to move dialog view, and darken view
		dialogView.addAction(new CompositeAction(new FadeToAction(ANIMATION_TIME / 4, dialogView, 1), new ScaleAction(ANIMATION_TIME, dialogView, 0, 1, 1.5f, 1)));
		darkenView.addAction(new FadeToAction(ANIMATION_TIME, darkenView, 1));
		
		okButton.addListener(new Button.Listener() {
			
			public void buttonClicked(Button button)
			{
				dismiss(true);
			}
		});
		closeButton.addListener(new Button.Listener() {
			
			public void buttonClicked(Button button)
			{
				// Cancel dismisses without logging the remove-ads event.
				dismiss(false);
			}
		});
	}

	public void dismiss(final boolean clickedOk)
	{
		if (clickedOk) {
			Flurry.logEvent("Before First Ad Prompt - Remove Ads");
		} 
		
		if (isShowing)
		{
			isShowing = false;
			// The exit mirrors the entry: the view waits three quarters of the time and fades out
			// in the last quarter while the scale action runs for the full time.
			dialogView.addAction(new CompositeAction(new SequenceAction(new WaitAction(ANIMATION_TIME * 3 / 4), new FadeToAction(ANIMATION_TIME / 4, dialogView, 0)), new ScaleAction(ANIMATION_TIME, dialogView, 1, 1.5f, 1, 0)));
			// Blocks touches on the dialog's buttons while it animates out.
			dialogView.setInteractionEnabled(false);
			// The removal is the last step of the overlay sequence, so it happens only after the
			// overlay has fully faded.
			darkenView.addAction(new SequenceAction( new FadeToAction(ANIMATION_TIME, darkenView, 0), new CallFunctionAction(new Runnable() {
				public void run()
				{
					// The popup is detached before viewDidDismiss runs, so code in an override
					// sees it already removed from the scene.
					removeFromParent();
					viewDidDismiss(clickedOk);
				}
			})));
		}

	}

	// Called after the dismiss animation finishes; subclasses may override.
	public void viewDidDismiss(boolean clickedOk)
	{
	}

	
}
