/*
 * Shows a full-screen modal scene announcing an unlocked hat for Jelly. Three text lines and a hat
 * sprite are stacked on a panel sized to its content and centred on screen, with the same overlay,
 * close tab and show animation as the other dialogs. The close button or the escape key calls
 * dismiss. dismiss starts the exit animation and, if a HatsPullableView instance exists, has it
 * set up its hats again. After the overlay fades out, it pops this scene and calls viewDidDismiss.
 */
package com.welronix.jellyflop_demobuynow.dialog;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.HatsPullableView;
import com.welronix.jellyflop_demobuynow.util.HapticButton;
import com.welronix.system.Image;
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

public class BarnesAndNobleStoreNotification extends Scene
{
	private static final float ANIMATION_TIME=0.5f;
	private LayoutDictionary dict;
	private View dialogView;
	private View darkenView;
	/**
	 * Starts true because the show animation begins in the constructor; dismiss clears it so later
	 * calls do nothing.
	 */
	private boolean isShowing=true;

	public BarnesAndNobleStoreNotification()
	{
		dict=Layout.getDefaultProperties().getChildDictionary("app.MainScene.DialogView", true);
		setInteractionEnabled(true);

		darkenView=new View();
		darkenView.setBackgroundColor(new RGBAColor(0,0,0,0.5f));
		darkenView.setOpacity(0);
		addChild(darkenView);

		setupNode();
	}

	private void setupNode()
	{
		dialogView=new View();

		ExpandingImageView dialogFrame=new ExpandingImageView();
		dialogFrame.setImage(Image.getImage(dict.getString("backgroundImage")));
		Insets backgroundFrameInsets=dict.getInsets("backgroundExpandInsets", 0, 0, 0, 0);
		dialogFrame.setStaticEdgeInsets(backgroundFrameInsets);

		View dialogBackground=new View();
		dialogBackground.setBackgroundColor(new RGBAColor(234/255f, 159/255f, 8/255f, 1));
		Insets backgroundInsets=dict.getInsets("backgroundInsets", 0, 0, 0, 0);
		dialogBackground.setClippingEnabled(true);

		Insets contentInsets=dict.getInsets("contentInsets", 0, 0, 0, 0);
		// The labels are children of dialogBackground, which sits backgroundInsets inside the
		// frame. Subtracting converts the content inset from frame to panel coordinates, as the x
		// values below do too.
		int contentY=contentInsets.getTop()-backgroundInsets.getTop();

		Label topStr=new Label("Congrats!", "ui.Label.AchievementTitle");
		topStr.setAlignment(2);
		topStr.sizeToFit();
		dialogBackground.addChild(topStr);
		topStr.setY(contentY);
		topStr.setWraps(true);
		topStr.setX(contentInsets.getLeft()-backgroundInsets.getLeft());
		// Each line starts where the previous one ends, so contentY ends as the bottom of the
		// stack in panel coordinates.
		contentY+=topStr.getHeight();

		Label middleStr=new Label("You've unlocked a special hat", "ui.Label.AchievementDescription");
		middleStr.setAlignment(2);
		middleStr.sizeToFit();
		dialogBackground.addChild(middleStr);
		middleStr.setY(contentY);
		middleStr.setWraps(true);
		middleStr.setX(contentInsets.getLeft()-backgroundInsets.getLeft());
		contentY+=middleStr.getHeight();
		
		Label bottomStr=new Label("for Jelly!", "ui.Label.AchievementDescription");
		bottomStr.setAlignment(2);
		bottomStr.sizeToFit();
		dialogBackground.addChild(bottomStr);
		bottomStr.setY(contentY);
		bottomStr.setWraps(true);
		bottomStr.setX(contentInsets.getLeft()-backgroundInsets.getLeft());
		contentY+=bottomStr.getHeight();
		
		Sprite hatSprite=new Sprite("hat_notification_bn.ctx");
		dialogBackground.addChild(hatSprite);
		hatSprite.setY(contentY);
		hatSprite.setAnchorPoint(0.5f, 0);
		// Its x is set later, once the panel width is known.
		contentY+=hatSprite.getHeight();


		// all lines take the width of the longest (middle) line
		int contentWidth=middleStr.getWidth();
		topStr.setWidth(contentWidth);
		middleStr.setWidth(contentWidth);
		bottomStr.setWidth(contentWidth);
		

		// Adding the background's top inset back to contentY gives the content's top inset plus
		// all row heights. Example: top 30, background top 10 and rows totalling 200 give contentY
		// 220 and height 250 with bottom 30.
		dialogFrame.setSize(
				contentInsets.getLeft()+contentWidth+contentInsets.getRight(),
				backgroundInsets.getTop()+contentY+contentInsets.getBottom()
				);
		// Centres the frame on screen: a 300 wide frame on a 480 wide screen sits at x 90.
		dialogFrame.setPosition((int)((Director.screenSize.width - dialogFrame.getWidth()) / 2.0f), (int)((Director.screenSize.height - dialogFrame.getHeight()) / 2.0f));

		// The panel fills the frame minus backgroundInsets on each side, so its width is known
		// only here.
		dialogBackground.setSize(dialogFrame.getWidth() - backgroundInsets.getLeft() - backgroundInsets.getRight(),dialogFrame.getHeight() - backgroundInsets.getTop() - backgroundInsets.getBottom());
		dialogBackground.setPosition(dialogFrame.getX() + backgroundInsets.getLeft(),dialogFrame.getY() + backgroundInsets.getTop());

		// Set only now because the background width is known only after the frame is sized. Anchor
		// x 0.5 centres the hat.
		hatSprite.setX(dialogBackground.getWidth()/2);
		float scaleAmount=JellyflopApplication.getGlobalScaleAmount();
		

		Sprite rightTab=new Sprite("endlevel_dialogue_bottonholder_right.ctx");
		rightTab.setAnchorPoint(1f, 1f);
		// The tab is anchored at its bottom-right and placed at the frame's bottom-right corner
		// plus layout offsets. The default offsets are scaled by the global scale.
		rightTab.setPosition(dialogFrame.getX()+dialogFrame.getWidth()+dict.getInt("rightTabXOffset", (int)(-30*scaleAmount)), dialogFrame.getY()+dialogFrame.getHeight()+dict.getInt("rightTabYOffset", (int)(-35*scaleAmount)));

		Button closeButton=new HapticButton("PromptView.okButton", false);
		closeButton.setPosition(rightTab.getX()-rightTab.getWidth()+dict.getInt("rightButtonXOffset", (int)(6*scaleAmount)),rightTab.getY()-rightTab.getHeight()+dict.getInt("rightButtonYOffset", (int)(12*scaleAmount)));

		dialogView.addChild(dialogBackground);
		dialogView.addChild(dialogFrame);
		dialogView.addChild(rightTab);
		dialogView.addChild(closeButton);
		dialogView.setOpacity(0);
		dialogView.setAnchorPoint(0.5f, 0.5f);

		dialogView.setInteractionEnabled(true);

		addChild(darkenView);
		addChild(dialogView);

		dialogView.addAction(new CompositeAction(new FadeToAction(ANIMATION_TIME/4,dialogView,1.0f),new ScaleAction(ANIMATION_TIME, dialogView, 0, 1, 1.5f, 1) ));
		darkenView.addAction(new FadeToAction(ANIMATION_TIME,darkenView,1.0f));

		closeButton.addListener(new Button.Listener()
		{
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
			isShowing=false;

			dialogView.addAction(new CompositeAction(
					new SequenceAction(new WaitAction((ANIMATION_TIME/4)*3),new FadeToAction(ANIMATION_TIME/4,dialogView,0.0f)),
					new ScaleAction(ANIMATION_TIME, dialogView, 1, 1.5f, 1, 0)
					));
			// Cut at once so the close button cannot trigger another dismiss during the animation.
			dialogView.setInteractionEnabled(false);

			darkenView.addAction(new SequenceAction(new FadeToAction(ANIMATION_TIME,darkenView,0.0f),new CallFunctionAction(
					new Runnable()
					{						
						@Override
						public void run()
						{
							// This dialog is a scene of its own, so it is popped off the director
							// rather than removed from a parent.
							Director.popScene();
							viewDidDismiss();
						}
					}
					)));
			
			// Runs as soon as dismiss starts, not after the animation. It is skipped when no
			// HatsPullableView instance exists.
			if(HatsPullableView.getInstance()!=null){
				HatsPullableView.getInstance().setupHats();
			}
		}
	}

	public void viewDidDismiss()
	{

	}
	
	/**
	 * Escape gets the same exit as the close button. It returns true on every press, including
	 * repeats where dismiss does nothing.
	 */
	@Override
	public boolean escapePressed(KeyEvent e){
		dismiss();
		return true;
	}
	
	

}
