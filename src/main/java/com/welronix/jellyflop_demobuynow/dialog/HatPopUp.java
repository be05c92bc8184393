/*
 * Shows a modal pop-up about Jelly's hat collection: a black tint that fades in over the screen
 * and a framed orange panel of stacked text lines, a droplet sprite and an OK button in a corner
 * tab. The constructor reads layout values from the shared dialog dictionary and adds the tint,
 * then setupNode builds the panel from top to bottom, sizes the frame around the content, centres
 * it on screen and starts the entrance animations. dismiss plays the exit animation once, then
 * removes the view from its parent and calls the empty viewDidDismiss hook.
 */
package com.welronix.jellyflop_demobuynow.dialog;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.util.HapticButton;
import com.welronix.system.Image;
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
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.RGBAColor;

public class HatPopUp extends View
{
	private View darkenView;
	private View dialogView;
	
	/**
	 * Starts true because the entrance animation begins in the constructor; dismiss clears it so
	 * that repeated close clicks queue only one exit animation.
	 */
	private boolean isShowing = true;
	/**
	 * Base duration for every animation here: the fade-in takes a quarter of it (0.125) while the
	 * scale and the tint fade take the full 0.5.
	 */
	private static final float ANIMATION_TIME = 0.5f;
	
	private LayoutDictionary dict;
	
	public HatPopUp()
	{
		super();
		// The same dictionary supplies the frame image, the three inset sets and the tab and
		// button offsets used below.
		dict = Layout.getDefaultProperties().getChildDictionary("app.MainScene.DialogView", true);
		
		this.setInteractionEnabled(true);
		
		darkenView = new View();
		darkenView.setBackgroundColor(new RGBAColor(0.0f,0.0f,0.0f,0.5f));
		// The tint starts invisible and is faded to opacity 1 by the action started in setupNode.
		darkenView.setOpacity(0.0f);
		addChild(darkenView);
		
		setupNode();
	}
	
	//sets up the dialog node
	private void setupNode()
	{
		dialogView = new View();
		
		ExpandingImageView dialogFrame = new ExpandingImageView();
		dialogFrame.setImage(Image.getImage(dict.getString("backgroundImage")));
		// These are the edges of the frame image that stay fixed while it stretches; missing keys
		// fall back to zero insets.
		Insets backgroundFrameInsets = dict.getInsets("backgroundExpandInsets", 0, 0, 0, 0);
		dialogFrame.setStaticEdgeInsets(backgroundFrameInsets);
		
		View dialogBackground = new View();
		dialogBackground.setBackgroundColor(new RGBAColor(0xEA / 255.0f, 0x9F / 255.0f, 0x08 / 255.0f, 1.0f));
		Insets backgroundInsets = dict.getInsets("backgroundInsets", 0, 0, 0, 0);
		dialogBackground.setClippingEnabled(true);
		
		Insets contentInsets = dict.getInsets("contentInsets", 0, 0, 0, 0);
		// Labels are children of the orange fill, so contentY is in the fill's coordinates: with
		// contentInsets.top 40 and backgroundInsets.top 10 the first label sits at y=30.
		int contentY = contentInsets.getTop() - backgroundInsets.getTop();
		
		//set up label stuff
		Label topStr = new Label("This is Jelly's hat collection!", "ui.Label.AchievementTitle");
		topStr.setAlignment(2);
		topStr.sizeToFit();
		dialogBackground.addChild(topStr);
		topStr.setY(contentY);
		topStr.setWraps(true);
		topStr.setX(contentInsets.getLeft() - backgroundInsets.getLeft());
		// The height is measured after sizeToFit, so each line moves contentY down by its own text
		// height.
		contentY += topStr.getHeight();
		
		Label collectStr = new Label("Collect:", "ui.Label.AchievementTitle");
		collectStr.setAlignment(2);
		collectStr.sizeToFit();
		dialogBackground.addChild(collectStr);
		collectStr.setY(contentY);
		collectStr.setWraps(true);
		collectStr.setX(contentInsets.getLeft() - backgroundInsets.getLeft());
		contentY += collectStr.getHeight();
		
		Sprite droplet = new Sprite("levelselect_drop_full.ctx");
		dialogBackground.addChild(droplet);
		droplet.setY(contentY);
		// The anchor makes the droplet's x its horizontal centre; x is set only later, once the
		// fill width is known.
		droplet.setAnchorPoint(.5f, 0f);
		contentY += droplet.getHeight();
		
		Label middleStr = new Label("to unlock more hats!", "ui.Label.AchievementTitle");
		middleStr.setAlignment(2);
		middleStr.sizeToFit();
		dialogBackground.addChild(middleStr);
		middleStr.setY(contentY);
		middleStr.setWraps(true);
		middleStr.setX(contentInsets.getLeft() - backgroundInsets.getLeft());
		contentY += middleStr.getHeight();
		
		Label bottomStr = new Label("(Jelly likes it when you pet him too!)", "ui.Label.AchievementTitle");
		bottomStr.setAlignment(2);
		bottomStr.sizeToFit();
		dialogBackground.addChild(bottomStr);
		bottomStr.setY(contentY);
		bottomStr.setWraps(true);
		bottomStr.setX(contentInsets.getLeft() - backgroundInsets.getLeft());
		contentY += bottomStr.getHeight();
		
		
		// Only the fitted width of the last label sets the panel width; the other labels are then
		// given that same width.
		int contentWidth = bottomStr.getWidth();
		
		topStr.setWidth(contentWidth);
		collectStr.setWidth(contentWidth);
		middleStr.setWidth(contentWidth);
		bottomStr.setWidth(contentWidth);
		
		//now to set up frame stuff
		
		dialogFrame.setSize(
				contentInsets.getLeft() + contentWidth + contentInsets.getRight(), 
				backgroundInsets.getTop() + contentY + contentInsets.getBottom());

		// The frame's top edge equals contentInsets.top because contentY already began at
		// contentInsets.top minus backgroundInsets.top. Centring example: on a 1024-wide screen a
		// 600-wide frame gets x = 212.
		dialogFrame.setPosition(
				(int)((Director.screenSize.width - dialogFrame.getWidth())/2.0f), 
				(int)((Director.screenSize.height - dialogFrame.getHeight())/2.0f));

		//we then set up the fill
		
		dialogBackground.setSize(
				dialogFrame.getWidth() - backgroundInsets.getLeft() - backgroundInsets.getRight(), 
				dialogFrame.getHeight() - backgroundInsets.getTop() - backgroundInsets.getBottom());
		// The fill is the frame shrunk by backgroundInsets on every side and offset by their left
		// and top values, so it lies inside the frame's edge art.
		dialogBackground.setPosition(
				dialogFrame.getX() + backgroundInsets.getLeft(),
				dialogFrame.getY() + backgroundInsets.getTop());
	
		// This must follow the fill's setSize; with the 0.5 anchor it centres the droplet in the
		// fill.
		droplet.setX(dialogBackground.getWidth()/2);
		// Scales the fallback offsets used when the dictionary lacks a key: with a scale of 2 the
		// tab's default x offset is -60.
		float scaleAmount = JellyflopApplication.getGlobalScaleAmount();
		
		
		Sprite rightTab = new Sprite("endlevel_dialogue_bottonholder_right.ctx");
		// With a (1, 1) anchor the tab is placed by its bottom-right corner, relative to the
		// frame's bottom-right corner.
		rightTab.setAnchorPoint(1.0f, 1.0f);
		rightTab.setPosition(	dialogFrame.getX() + dialogFrame.getWidth() + dict.getInt("rightTabXOffset", (int)(-30.0f * scaleAmount)),
								dialogFrame.getY() + dialogFrame.getHeight() + dict.getInt("rightTabYOffset", (int)(-35.0f * scaleAmount)));
		
		
		Button closeButton = new HapticButton("PromptView.okButton", false);
		// Subtracting the tab's size from its anchored position gives the tab's top-left corner,
		// from which the button offsets are measured.
		closeButton.setPosition(	rightTab.getX() - rightTab.getWidth() + dict.getInt("rightButtonXOffset", (int)(6.0f*scaleAmount)), 
									rightTab.getY() - rightTab.getHeight() + dict.getInt("rightButtonYOffset", (int)(12.0f*scaleAmount)));
		
		dialogView.addChild(dialogBackground);
		dialogView.addChild(dialogFrame);
		dialogView.addChild(rightTab);
		dialogView.addChild(closeButton);
		dialogView.setOpacity(0);
		// The centre anchor makes the scale animations grow and shrink the panel about its middle.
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
			// The panel stays fully visible for 0.375, then fades out over 0.125, so the fade and
			// the scale both end at 0.5.
			dialogView.addAction(new CompositeAction(new SequenceAction(new WaitAction(.75f * ANIMATION_TIME), new FadeToAction(0.25f*ANIMATION_TIME, dialogView, 0.0f)),
													new ScaleAction(ANIMATION_TIME, dialogView, 1.0f, 1.5f, 1.0f, 0.0f)));
			// Input is cut off at once so that the button cannot be pressed while the panel is
			// closing.
			dialogView.setInteractionEnabled(false);
			// Removal is chained after the tint fade, which ends together with the panel's exit
			// animation.
			darkenView.addAction(new SequenceAction(new FadeToAction(ANIMATION_TIME, darkenView, 0.0f),
													new CallFunctionAction(new Runnable()
													{

														@Override
														public void run() 
														{
															removeFromParent();
															viewDidDismiss();
														}
													})));
		}
	}
	
	/**
	 * Empty here; it runs after the view has been removed, so subclasses can override it to react
	 * to the close.
	 */
	public void viewDidDismiss()
	{
		
	}
}
