/*
 * Announces a newly unlocked hat as its own scene. getHat checks a stored per-hat flag and, only
 * when the flag is not already set, pushes the notification, stores the flag, saves the
 * preferences and asks any existing HatsPullableView to rebuild its hats. The scene uses the same
 * layout as the hat pop-up: stacked text, a hat sprite chosen by name, and a frame that is sized,
 * centred and animated in. dismiss, triggered by the OK button or the escape key, plays the exit
 * animation once and then pops the scene.
 */
package com.welronix.jellyflop_demobuynow.dialog;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.HatsPullableView;
import com.welronix.jellyflop_demobuynow.util.HapticButton;
import com.welronix.system.Image;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.RGBAColor;

public class NewHatNotification extends Scene
{
	private View darkenView;
	private View dialogView;
	
	private boolean isShowing = true;
	private static final float ANIMATION_TIME = 0.5f;
	
	private LayoutDictionary dict;
	
	public static void getHat(String hatName){
		// The key is "unlockedHat" plus the name, so a second call for the same hat does nothing.
		if(!Preferences.getSharedPreferences().getBoolean("unlockedHat" + hatName)){
			Director.pushScene(new NewHatNotification(hatName));
			// The flag is saved straight away, so the notification will not appear again even if
			// it is never closed.
			Preferences.getSharedPreferences().set("unlockedHat" + hatName, true);
			Preferences.getSharedPreferences().savePreferences();
			
			// This runs only when a hats view instance exists; otherwise no refresh takes place.
			if(HatsPullableView.getInstance() != null)
				HatsPullableView.getInstance().setupHats();
		}
	}
	
	public NewHatNotification(String hatName)
	{
		super();
		dict = Layout.getDefaultProperties().getChildDictionary("app.MainScene.DialogView", true);
		
		this.setInteractionEnabled(true);
		
		darkenView = new View();
		darkenView.setBackgroundColor(new RGBAColor(0.0f,0.0f,0.0f,0.5f));
		darkenView.setOpacity(0.0f);
		addChild(darkenView);
		
		setupNode(hatName);
	}
	
	//sets up the dialog node
	private void setupNode(String hatName)
	{
		dialogView = new View();
		
		ExpandingImageView dialogFrame = new ExpandingImageView();
		dialogFrame.setImage(Image.getImage(dict.getString("backgroundImage")));
		Insets backgroundFrameInsets = dict.getInsets("backgroundExpandInsets", 0, 0, 0, 0);
		dialogFrame.setStaticEdgeInsets(backgroundFrameInsets);
		
		View dialogBackground = new View();
		dialogBackground.setBackgroundColor(new RGBAColor(0xEA / 255.0f, 0x9F / 255.0f, 0x08 / 255.0f, 1.0f));
		Insets backgroundInsets = dict.getInsets("backgroundInsets", 0, 0, 0, 0);
		dialogBackground.setClippingEnabled(true);
		
		Insets contentInsets = dict.getInsets("contentInsets", 0, 0, 0, 0);
		int contentY = contentInsets.getTop() - backgroundInsets.getTop();
		
		//set up label stuff
		Label topStr = new Label("Congrats!", "ui.Label.AchievementTitle");
		topStr.setAlignment(2);
		topStr.sizeToFit();
		dialogBackground.addChild(topStr);
		topStr.setY(contentY);
		topStr.setWraps(true);
		topStr.setX(contentInsets.getLeft() - backgroundInsets.getLeft());
		contentY += topStr.getHeight();
		
		// The hat name is joined in as given; a null name would appear as the text "null".
		Label middleStr = new Label("You've unlocked the " + hatName + " hat", "ui.Label.AchievementDescription");
		middleStr.setAlignment(2);
		middleStr.sizeToFit();
		dialogBackground.addChild(middleStr);
		middleStr.setY(contentY);
		middleStr.setWraps(true);
		middleStr.setX(contentInsets.getLeft() - backgroundInsets.getLeft());
		contentY += middleStr.getHeight();
		
		Label bottomStr = new Label("for Jelly!", "ui.Label.AchievementDescription");
		bottomStr.setAlignment(2);
		bottomStr.sizeToFit();
		dialogBackground.addChild(bottomStr);
		bottomStr.setY(contentY);
		bottomStr.setWraps(true);
		bottomStr.setX(contentInsets.getLeft() - backgroundInsets.getLeft());
		contentY += bottomStr.getHeight();
		
		// The line containing the hat name sets the width shared by all three labels, so a long
		// name widens the whole dialog.
		int contentWidth = middleStr.getWidth();
		
		topStr.setWidth(contentWidth);
		middleStr.setWidth(contentWidth);
		bottomStr.setWidth(contentWidth);
		
		// If building the sprite throws, the stack trace is printed and contentY is not advanced,
		// so the dialog is laid out without the hat image.
		try
		{
			Sprite hatSprite = new Sprite("hat_notification_" + hatName + ".ctx");
			hatSprite.setAnchorPoint(0.5f, 0f);
			// This centres the sprite in the fill. For example, with contentInsets 20 and 20,
			// contentWidth 300 and backgroundInsets 10 and 10, the fill is 320 wide and x is 160.
			hatSprite.setPosition((contentInsets.getLeft() + contentWidth + contentInsets.getRight() - backgroundInsets.getLeft() - backgroundInsets.getRight()) / 2, contentY);
			hatSprite.setY(contentY);
			dialogBackground.addChild(hatSprite);
			
			contentY += hatSprite.getHeight();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		
		//now to set up frame stuff
		
		dialogFrame.setSize(
				contentInsets.getLeft() + contentWidth + contentInsets.getRight(), 
				backgroundInsets.getTop() + contentY + contentInsets.getBottom());

		// Sizing and centring work as in the hat pop-up; the frame's height includes the hat
		// sprite only if it was added.
		dialogFrame.setPosition(
				(int)((Director.screenSize.width - dialogFrame.getWidth())/2.0f), 
				(int)((Director.screenSize.height - dialogFrame.getHeight())/2.0f));

		//we then set up the fill
		
		dialogBackground.setSize(
				dialogFrame.getWidth() - backgroundInsets.getLeft() - backgroundInsets.getRight(), 
				dialogFrame.getHeight() - backgroundInsets.getTop() - backgroundInsets.getBottom());
		dialogBackground.setPosition(
				dialogFrame.getX() + backgroundInsets.getLeft(),
				dialogFrame.getY() + backgroundInsets.getTop());
		
		// This factor scales only the fallback offsets used when the dictionary lacks tab or
		// button offset keys.
		float scaleAmount = JellyflopApplication.getGlobalScaleAmount();
		
		
		Sprite rightTab = new Sprite("endlevel_dialogue_bottonholder_right.ctx");
		rightTab.setAnchorPoint(1.0f, 1.0f);
		rightTab.setPosition(	dialogFrame.getX() + dialogFrame.getWidth() + dict.getInt("rightTabXOffset", (int)(-30.0f * scaleAmount)),
								dialogFrame.getY() + dialogFrame.getHeight() + dict.getInt("rightTabYOffset", (int)(-35.0f * scaleAmount)));
		
		
		Button closeButton = new HapticButton("PromptView.okButton", false);
		closeButton.setPosition(	rightTab.getX() - rightTab.getWidth() + dict.getInt("rightButtonXOffset", (int)(6.0f*scaleAmount)), 
									rightTab.getY() - rightTab.getHeight() + dict.getInt("rightButtonYOffset", (int)(12.0f*scaleAmount)));
		
		dialogView.addChild(dialogBackground);
		dialogView.addChild(dialogFrame);
		dialogView.addChild(rightTab);
		dialogView.addChild(closeButton);
		dialogView.setOpacity(0);
		dialogView.setAnchorPoint(0.5f, 0.5f);
		dialogView.setInteractionEnabled(true);
		addChild(darkenView);
		addChild(dialogView);
		
		dialogView.addAction(new CompositeAction(new FadeToAction(0.25f*ANIMATION_TIME, dialogView, 1.0f),
												new ScaleAction(ANIMATION_TIME, dialogView, 0.0f, 1.0f, 1.5f, 1.0f)));
		darkenView.addAction(new FadeToAction(ANIMATION_TIME, darkenView, 1.0f));
		
		closeButton.addListener(new Button.Listener() {
			
			@Override
			public void buttonClicked(Button button) 
			{
				dismiss();
			}
		});
		
	}
	
	public void dismiss()
	{
		if(isShowing)
		{
			isShowing = false;
			// The panel stays fully visible for 0.375, then fades out over 0.125 while it scales
			// for the whole 0.5.
			dialogView.addAction(new CompositeAction(new SequenceAction(new WaitAction(.75f * ANIMATION_TIME), new FadeToAction(0.25f*ANIMATION_TIME, dialogView, 0.0f)),
													new ScaleAction(ANIMATION_TIME, dialogView, 1.0f, 1.5f, 1.0f, 0.0f)));
			// Input is disabled at once, so neither the button nor the panel reacts during the
			// exit animation.
			dialogView.setInteractionEnabled(false);
			darkenView.addAction(new SequenceAction(new FadeToAction(ANIMATION_TIME, darkenView, 0.0f),
													new CallFunctionAction(new Runnable()
													{

														@Override
														public void run() 
														{
															// The notification was pushed as a scene by getHat,
															// so it leaves by popping the scene, after the tint
															// fade finishes.
															Director.popScene();
															viewDidDismiss();
														}
													})));
			
			// The hats view is rebuilt again as soon as dismiss starts, before the exit animation
			// ends.
			if(HatsPullableView.getInstance() != null)
				HatsPullableView.getInstance().setupHats();
		}
	}
	
	public void viewDidDismiss()
	{
		
	}
	
	
	@Override
	public boolean escapePressed(KeyEvent e)
	{
		// Escape takes the same path as the OK button, and the isShowing guard ignores repeated
		// presses.
		dismiss();
		return true;
	}
	
}
