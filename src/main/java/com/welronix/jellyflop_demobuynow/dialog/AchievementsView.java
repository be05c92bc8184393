/*
 * Builds a full-screen modal dialog that lists every achievement not marked hidden in a clipped,
 * scrollable panel. Each entry shows a locked or unlocked badge and description, chosen from the
 * "achievements" preferences. The constructor builds the layout and starts the show animation,
 * fading in a dim overlay and fading and scaling in the dialog. dismiss plays the reverse
 * animation, then removes the view from its parent and calls viewDidDismiss; isShowing makes every
 * call after the first do nothing.
 */
package com.welronix.jellyflop_demobuynow.dialog;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.util.Achievement;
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
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.RGBAColor;

public class AchievementsView extends View
{
	/**
	 * Shared by the show and dismiss animations; the dialog's fades use a quarter of it, 0.125
	 * with this value.
	 */
	private static final float ANIMATION_TIME=0.5f;
	private LayoutDictionary dict;
	private View dialogView;
	private View darkenView;
	/**
	 * Starts true because the constructor begins the show animation; dismiss clears it.
	 */
	private boolean isShowing=true;

	public AchievementsView()
	{
		dict=Layout.getDefaultProperties().getChildDictionary("app.MainScene.DialogView", true);
		setInteractionEnabled(true);

		darkenView=new View();
		darkenView.setBackgroundColor(new RGBAColor(0,0,0,0.5f));
		darkenView.setOpacity(0);
		addChild(darkenView);

		// setupNode reads dict and adds darkenView, so both must be set before this call.
		setupNode();
	}

	private void setupNode()
	{
		dialogView=new View();
		
		ExpandingImageView dialogFrame=new ExpandingImageView();
		dialogFrame.setImage(Image.getImage(dict.getString("backgroundImage")));
		Insets backgroundFrameInsets=dict.getInsets("backgroundExpandInsets", 0, 0, 0, 0);
		dialogFrame.setStaticEdgeInsets(backgroundFrameInsets);
		// Insets the frame by screenEdgeInsets on every side: with 20 on a 480x320 screen, the
		// frame sits at (20,20) and is 440x280.
		dialogFrame.setPosition(dict.getInt("screenEdgeInsets", 0), dict.getInt("screenEdgeInsets", 0));
		dialogFrame.setSize(Director.screenSize.getWidth() - dict.getInt("screenEdgeInsets", 0)*2, Director.screenSize.getHeight() - dict.getInt("screenEdgeInsets", 0)*2);

		View dialogBackground=new View();
		dialogBackground.setBackgroundColor(new RGBAColor(234/255f, 159/255f, 8/255f, 1));
		Insets backgroundInsets=dict.getInsets("backgroundInsets", 0, 0, 0, 0);
		dialogBackground.setSize(dialogFrame.getWidth() - backgroundInsets.getLeft() - backgroundInsets.getRight(),dialogFrame.getHeight() - backgroundInsets.getTop() - backgroundInsets.getBottom());
		dialogBackground.setPosition(dialogFrame.getX() + backgroundInsets.getLeft(),dialogFrame.getY() + backgroundInsets.getTop());
		// Clipping keeps scrolled entries from drawing outside the coloured panel.
		dialogBackground.setClippingEnabled(true);

		ScrollView content=new ScrollView();
		dialogBackground.addChild(content);

		Insets contentInsets=dict.getInsets("contentInsets", 0, 0, 0, 0);
		// Running top edge of the next entry, in content coordinates; it grows by each entry's
		// height plus spacing.
		int contentY=contentInsets.getTop();

		content.setWidth(dialogBackground.getWidth());
		
		Insets descriptionInsets=dict.getInsets("descriptionExpandInsets", 0, 0, 0, 0);

		for(int i=0; i<Achievement.list.length; i++)
		{
			Achievement currentAchievement=Achievement.list[i];
			if(!currentAchievement.hidden)
			{
				Sprite badge;
				String descriptionStr;
				
				// Unlocked state is the boolean key "achievement" plus the id; unlocked entries
				// show postDescription, locked ones preDescription.
				if(Preferences.getPreferences("achievements").getBoolean("achievement"+currentAchievement.id))
				{
					badge=new Sprite("achievement_unlocked.ctx");
					descriptionStr=currentAchievement.postDescription;
				}
				else
				{
					badge=new Sprite("achievement_locked.ctx");
					descriptionStr=currentAchievement.preDescription;
				}
				
				
				// Subtracting the background's left inset from the frame's converts to panel
				// coordinates, and a quarter badge width is added as a margin.
				badge.setPosition(backgroundFrameInsets.getLeft()-backgroundInsets.getLeft()+badge.getWidth()*0.25f, contentY);

				ExpandingImageView descriptionBackground=new ExpandingImageView();
				descriptionBackground.setStaticEdgeInsets(descriptionInsets);
				descriptionBackground.setImage(Image.getImage("achievement_inset.ctx"));
				descriptionBackground.setHeight(badge.getHeight());
				// The frame's inner width minus 1.75 badge widths leaves room for the 0.25 left
				// margin, the badge, the 0.25 gap set below and a 0.25 right margin.
				descriptionBackground.setWidth(dialogFrame.getWidth() - backgroundFrameInsets.getLeft() - backgroundFrameInsets.getRight() - badge.getWidth()*1.75f);
				descriptionBackground.setX(badge.getX() + badge.getWidth()*1.25f);
				descriptionBackground.setY(contentY);

				Label title, description;

				title=new Label(currentAchievement.title, "ui.Label.AchievementTitle");
				title.sizeToFit();

				description=new Label(descriptionStr, "ui.Label.AchievementDescription");
				description.sizeToFit();
				
				// Centres title plus description vertically in an inset one badge tall. Example:
				// 80 tall, title 30, description 20 gives padding 15. This uses the single-line
				// heights measured by sizeToFit, so it is negative when the text is taller than
				// the badge.
				int textPadding=(int)((descriptionBackground.getHeight() - title.getHeight() - description.getHeight()) / 2.0f);

				title.setWraps(true);
				title.setAlignment(2);
				// Width is capped at the inset width, 90% for the description. The 0.5 x anchor at
				// half the inset width centres the text.
				title.setWidth(Math.min(title.getWidth(),descriptionBackground.getWidth()));
				title.setAnchorPoint(0.5f, 0);
				title.setPosition(descriptionBackground.getWidth()/2,textPadding);

				description.setWraps(true);
				description.setAlignment(2);
				description.setWidth(Math.min(description.getWidth(),descriptionBackground.getWidth()*0.9f));
				description.setAnchorPoint(0.5f, 0);
				description.setPosition(descriptionBackground.getWidth()/2,title.getY() + title.getHeight());

				descriptionBackground.addChild(title);
				descriptionBackground.addChild(description);

				// grow the entry for descriptions that wrap onto several rows
				if(description.getNumberOfRows() > 1)
				{
					descriptionBackground.setHeight(descriptionBackground.getHeight() + (description.getHeight() * (description.getNumberOfRows()-1)));
					// Moves the badge down by half the growth so it stays centred beside the
					// taller inset. Example: rows of 20 with 3 rows grow the inset by 40 and move
					// the badge by 20.
					badge.setY(badge.getY() + ((description.getHeight() * (description.getNumberOfRows()-1)) / 2));
				}

				content.addChild(badge);
				content.addChild(descriptionBackground);
				contentY+=descriptionBackground.getHeight()+badge.getHeight()*0.25f;

			}
		}
		content.setHeight(contentY);
		content.setPageHeight(1);
		// Page height 1 makes the page count the overflow in pixels. Example: insets 10 and 10,
		// contentY 500 and frame 280 give 240. It is 0 when everything fits.
		content.setPageCountY(Math.max(0, contentInsets.getBottom() + contentY + contentInsets.getTop() - dialogFrame.getHeight()));
		
		float scaleAmount=JellyflopApplication.getGlobalScaleAmount();
		
		Sprite rightTab=new Sprite("endlevel_dialogue_bottonholder_right.ctx");
		rightTab.setAnchorPoint(1f, 1f);
		// The tab is anchored at its bottom-right and placed at the frame's bottom-right corner
		// plus layout offsets. The default offsets are scaled by the global scale.
		rightTab.setPosition(dialogFrame.getX()+dialogFrame.getWidth()+dict.getInt("rightTabXOffset", (int)(-30*scaleAmount)), dialogFrame.getY()+dialogFrame.getHeight()+dict.getInt("rightTabYOffset", (int)(-35*scaleAmount)));

		Button closeButton=new HapticButton("PromptView.okButton", false);
		// The button is placed relative to the tab's top-left corner, derived from its
		// bottom-right anchor.
		closeButton.setPosition(rightTab.getX()-rightTab.getWidth()+dict.getInt("rightButtonXOffset", (int)(6*scaleAmount)),rightTab.getY()-rightTab.getHeight()+dict.getInt("rightButtonYOffset", (int)(12*scaleAmount)));

		Sprite title=new Sprite("achievement_title.ctx");
		title.setAnchorPoint(0.5f, 0.5f);
		// Centres the title horizontally on the frame and vertically in the frame's top inset
		// band.
		title.setPosition((int)(dialogFrame.getWidth() / 2.0f), (int)(backgroundFrameInsets.getTop() / 2.0f));
		dialogFrame.addChild(title);


		dialogView.addChild(dialogBackground);
		dialogView.addChild(dialogFrame);
		dialogView.addChild(rightTab);
		dialogView.addChild(closeButton);
		dialogView.setOpacity(0);
		dialogView.setAnchorPoint(0.5f, 0.5f);

		dialogView.setInteractionEnabled(true);

		addChild(darkenView);
		addChild(dialogView);

		// Opacity reaches 1 in the first quarter while the scale runs for the whole duration;
		// dismiss uses the mirrored values.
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


	/**
	 * The fade-out waits three quarters of the time so it ends with the scale. Interaction is cut
	 * at once so the close button cannot fire again. The removal and hook run only after the
	 * overlay fade finishes, in that order.
	 */
	public void dismiss()
	{
		if(isShowing)
		{
			isShowing=false;

			dialogView.addAction(new CompositeAction(
					new SequenceAction(new WaitAction((ANIMATION_TIME/4)*3),new FadeToAction(ANIMATION_TIME/4,dialogView,0.0f)),
					new ScaleAction(ANIMATION_TIME, dialogView, 1, 1.5f, 1, 0)
					));
			dialogView.setInteractionEnabled(false);

			darkenView.addAction(new SequenceAction(new FadeToAction(ANIMATION_TIME,darkenView,0.0f),new CallFunctionAction(
					new Runnable()
					{						
						@Override
						public void run()
						{
							removeFromParent();
							viewDidDismiss();
						}
					}
					)));
		}
	}
	
	/**
	 * Empty hook called after the view has left its parent; subclasses can override it.
	 */
	public void viewDidDismiss()
	{
		
	}
	

}
