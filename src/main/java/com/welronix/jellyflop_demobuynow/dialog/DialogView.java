package com.welronix.jellyflop_demobuynow.dialog;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.HatsPullableView;
import com.welronix.jellyflop_demobuynow.util.Flurry;
import com.welronix.jellyflop_demobuynow.util.HapticButton;
import com.welronix.system.Image;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.TextField;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.scene.SceneDelegateAdapter;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;

import java.util.Vector;

public class DialogView extends View
{
	private Vector<DialogListener> listeners = new Vector<DialogListener>();
	
	/**
	 * Callbacks fired around the animated show and hide. The "will" callbacks fire before an
	 * animation starts and the "did" callbacks fire when it ends.
	 */
	public interface DialogListener
	{
		public void dialogDidHide(DialogView dialog, boolean animated);
		public void dialogWillHide(DialogView dialog, boolean animated);
		public void dialogDidShow(DialogView dialog, boolean animated);
		public void dialogWillShow(DialogView dialog, boolean animated);
	}
	
	/**
	 * Number of modal dialogs currently being displayed. It is shared by all dialogs so that the Director's
	 * event routing is only switched when the first dialog opens and when the last one closes.
	 */
	private static int dialogDisplayedCount = 0;
	
	private View contentView;
	private View dimView;
	private View backgroundView;
	private View flatColorView;
	private ExpandingImageView backgroundExpandImage;
	
	private Action currentAnimation;
	private static final float ANIMATION_TIME = 0.5f;
	public float getAnimationTime()
	{
		return ANIMATION_TIME;
	}
	
	private boolean shown;
	private Scene myScene;
	
	private static final Insets.Int contentInsets;
	private static final Insets.Int backgroundInsets;
	private static final Point resetButtonOffset;
	private static final Point menuButtonOffset;
	private static final Point nextLevelButtonOffset;
	private static final Insets.Int topTextWindowContentInset;
	private static final Insets.Int topTextWindowEdgeInsets;
	private static final float topTextWindowYOffset;
	private static final Insets.Int screenEdgeInsets;
	private static final int keyboardHeight;
	static
	{
		LayoutDictionary dict = Layout.getDefaultProperties().getDictionary("DialogView");
		contentInsets = Insets.toInt(dict.getInsets("contentInsets"));
		// Keys without a default here (contentInsets, screenEdgeInsets, keyboardHeight) must be
		// present in the layout. The key name "restButtonOffset" is read exactly as written.
		backgroundInsets = Insets.toInt(dict.getInsets("backgroundInsets", 30, 39, 32, 62));
		resetButtonOffset = dict.getPoint("restButtonOffset", 15, 14);
		menuButtonOffset = dict.getPoint("menuButtonOffset", 20, 14);
		nextLevelButtonOffset = dict.getPoint("nextLevelButtonOffset", 85, 14);
		topTextWindowContentInset = Insets.toInt(dict.getInsets("topTextWindowContentInsets", 34, 34, 45, 45));
		topTextWindowEdgeInsets = Insets.toInt(dict.getInsets("topTextWindowEdgeInsets", 34, 34, 45, 45));
		topTextWindowYOffset = dict.getFloat("topTextWindowYOffset", 59);
		screenEdgeInsets = Insets.toInt(dict.getInsets("screenEdgeInsets"));
		keyboardHeight = dict.getInt("keyboardHeight");
	}
	
	// Scratch points reused while repositioning
	private static final Point.Float keyboardMoveStart = new Point.Float(0, 0);
	
	private static final Point.Float keyboardMoveEnd = new Point.Float(0, 0);	
	
	private static final Point tempPoint = new Point.Int(0, 0);
	public DialogView()
	{
		super();
		
		dimView = new View();
		dimView.setBackgroundColor(new RGBAColor(0f, 0f, 0f, 0.5f));
		
		/*
		 * The background view is a resizable texture that resizes according to the size of the contentView.
		 * We want to center the flat color behind the texture. So we use a second view behind it. The
		 * position/rotation/etc of the backgroundView is controlled here. However, the edge insets of the texture
		 * can be specified in the Layout.
		 */
		backgroundView = new View();
		backgroundView.setAnchorPoint(0.5f, 0.5f);
		
		/*
		 * The flatColorView is the flat background that we tint some weird color.
		 */
		RGBAColor weirdColor = new RGBAColor(224f / 255f, 160f / 255f, 2f / 255f, 1);
		
		flatColorView = new View();
		flatColorView.setBackgroundColor(weirdColor);
		
		backgroundExpandImage = new ExpandingImageView();
		backgroundExpandImage.setFillMode(2);
		backgroundExpandImage.setFocusable(true);
		backgroundExpandImage.setInteractionEnabled(true);
		
		addChild(dimView);
		backgroundView.addChild(flatColorView);
		backgroundView.addChild(backgroundExpandImage);
		addChild(backgroundView);
		
		setupNode();
	}
	
	private void setupNode()
	{
		LayoutDictionary dict = Layout.getDefaultProperties().getDictionary("DialogView");
		backgroundExpandImage.setImage(dict.getImage("backgroundImage"));
		backgroundExpandImage.setStaticEdgeInsets(dict.getInsets("backgroundExpandInsets"));
	}

	private boolean movedForKeyboard;
	protected void setFocusedNode(Node focusedNode, boolean force)
	{
		// Only a TextField focused with force on a device without a physical keyboard moves the
		// dialog up.
		boolean wantsOffset
				= (focusedNode instanceof TextField 
				&& force 
				&& !Director.hasPhysicalKeyboard());
		
		// positionBackgroundView runs once with the old flag and once with the new one to read
		// both positions of the background view. It is then put back at the old spot so the
		// 0.25 s MoveAction animates from there.
		if(wantsOffset != movedForKeyboard)
		{
			// get current position offset
			positionBackgroundView();
			float oldX = backgroundView.getXf();
			float oldY = backgroundView.getYf();
			keyboardMoveStart.set(oldX, oldY);
			
			// get new one
			movedForKeyboard = wantsOffset;
			positionBackgroundView();
			float newX = backgroundView.getXf();
			float newY = backgroundView.getYf();
			
			// restore old
			backgroundView.setPosition(keyboardMoveStart);
			
			// animate new
			keyboardMoveEnd.set(newX, newY);
			Action currentPositionAction = new MoveAction(0.25f, backgroundView, keyboardMoveEnd);
			addAction(currentPositionAction);
		}
	}
	
	/**
	 * Replaces the current content inside the stretchy image, resizes the image around it and
	 * centres the dialog on screen.
	 */
	public void setContentView(View newView)
	{
		if(contentView != null)
		{
			backgroundExpandImage.removeChild(contentView);
		}
		contentView = newView;
		if(contentView != null)
		{
			backgroundExpandImage.addChild(contentView);
		}
		else
		{
			// Cleared: there is nothing to size or centre.
			return;
		}
		
		contentView.setPosition(contentInsets.left, contentInsets.top);
		
		// size of the stretchy background image: the content plus the content insets
		int pixelWidth = contentView.getWidth() + contentInsets.left + contentInsets.right;
		int pixelHeight = contentView.getHeight() + contentInsets.top + contentInsets.bottom;
		backgroundExpandImage.setSize(pixelWidth, pixelHeight);

		// so that the background is centered, we have to adjust the position based on which numbers are odd
		float xOffset = ((pixelWidth & 1) == 1) ? 0.5f : 0f;
		float yOffset = ((pixelHeight & 1) == 1) ? 0.5f : 0f;
		
		float scale = JellyflopApplication.getGlobalScaleAmount();
		flatColorView.setRect(
				backgroundInsets.left * scale,
				backgroundInsets.top * scale, 
				pixelWidth - (backgroundInsets.right * scale), 
				pixelHeight - (backgroundInsets.bottom * scale));
		
		// necessary to fix rotation anchor point
		backgroundView.sizeToFit();
		
		backgroundView.setPosition((Director.screenSize.width / 2) + xOffset, (Director.screenSize.height / 2) + yOffset);
	}
	
	/**
	 * Called when the keyboard appears/disappears
	 */
	private void positionBackgroundView()
	{
		// so that the background is centered, we have to adjust the position based on which numbers are odd
		float scale = JellyflopApplication.getGlobalScaleAmount();
		// Example: content 200x101 with insets left 10, right 10, top 20, bottom 30 gives 220x151.
		// The odd height adds a 0.5 y offset.
		int pixelWidth = contentView.getWidth() + contentInsets.left + contentInsets.right;
		int pixelHeight = contentView.getHeight() + contentInsets.top + contentInsets.bottom;
		backgroundExpandImage.setSize(pixelWidth, pixelHeight);

		float xOffset = ((pixelWidth & 1) == 1) ? 0.5f : 0f;
		float yOffset = ((pixelHeight & 1) == 1) ? 0.5f : 0f;
		
		// image has to compensate for showing the keyboard and for the content insets being uneven
		int effectiveScreenHeight = Director.screenSize.height;
		if(movedForKeyboard)
		{
			// The dialog is centred in the space left above the keyboard.
			effectiveScreenHeight -= keyboardHeight;
		}
		
		// where content vertically centers - where we actually want dialog to be
		int contentViewVerticalCenterCompensation = (contentInsets.bottom - contentInsets.top);
		
		// this is the expanding image's own insets
		flatColorView.setRect(
				scale * backgroundInsets.left,
				scale * backgroundInsets.top, 
				pixelWidth - (scale * backgroundInsets.right), 
				pixelHeight - (scale * backgroundInsets.bottom));

		// necessary to fix rotation anchor point
		backgroundView.sizeToFit();
		
		// Example: screen height 480, keyboard 200, insets top 20, bottom 30 gives (280 + 10) / 2
		// = 145 in integer division. The 0.5 offset is then added when the height is odd.
		backgroundView.setPosition(
				(Director.screenSize.width / 2) + xOffset, 
				((effectiveScreenHeight + contentViewVerticalCenterCompensation) / 2) + yOffset);
	}
	
	public View getContentView()
	{
		return contentView;
	}
	
	/**
	 * True from the start of the show animation until the end of the hide animation.
	 */
	public boolean isShown()
	{
		// either shown or have an animation (fade in or out) in progress
		return shown || (currentAnimation != null);
	}
	
	public boolean escapePressed(KeyEvent event)
	{
		// A LevelEndView runs its own exit animation, which is expected to hide the dialog
		// afterwards, instead of the dialog hiding at once.
		if(contentView instanceof LevelEndView)
		{
			((LevelEndView)contentView).animateOutBeforeDialogAnimatesOut();
		}
		else
		{
			animateOutDialog();
		}
		return true;
	}
	
	private SceneDelegateAdapter escapeCatcher = new SceneDelegateAdapter()
	{	
		public boolean escapePressed(Scene scene, KeyEvent event)
		{
			if(contentView instanceof LevelEndView)
			{
				// Escape first closes the hats view if it is showing. Otherwise it starts the
				// level-end exit only while that view is still showing, so repeated presses do not
				// restart it.
				if(HatsPullableView.getInstance() != null && HatsPullableView.getInstance().isShowing())
				{
					HatsPullableView.getInstance().dismiss();
				}
				else
				{
					if(((LevelEndView)contentView).getShowing())
					{
						((LevelEndView)contentView).animateOutBeforeDialogAnimatesOut();
					}
				}
			}
			else
			{
				animateOutDialog();
			}
			return true;
		}
	};
	
	private void animateInDialog()
	{
		if(!shown)
		{
			shown = true;
			if(currentAnimation != null)
			{
				removeAction(currentAnimation);
			}
			
			// The view is added as an overlay before the scene is read. That same scene gets the
			// escape delegate here, has it removed at the end of the hide animation, and receives
			// notifications in doNotify, so myScene must be set before doNotifyDialogWillShow.
			Director.addOverlayView(this);
			myScene = getScene();
			myScene.addDelegate(escapeCatcher);

			doNotifyDialogWillShow(true);
			shown = true;

			// Scale and opacity start at zero so the first frame does not flash the full dialog
			// before the actions take over.
			backgroundView.setScale(0);
			backgroundView.setOpacity(0);
			dimView.setOpacity(0);

			// The dim fades over the whole 0.5 s while the background fades in over the first
			// 0.125 s. didShow fires and currentAnimation is cleared only after the scale sequence
			// ends, so isShown stays true for the whole animation.
			currentAnimation = new CompositeAction(
					new FadeToAction(ANIMATION_TIME, dimView, 1), 
					new FadeToAction(0.25f * ANIMATION_TIME, backgroundView, 1), 
					new SequenceAction(
							new ScaleAction(ANIMATION_TIME, backgroundView, 0, 1, 1.5f, 1f), 
							new CallFunctionAction(new Runnable()
							{
								public void run()
								{
									doNotifyDialogDidShow(true);
									currentAnimation = null;
								}
							})
					));

			addAction(currentAnimation);
			
		}
	}
	
	private void animateOutDialog()
	{
		if(shown)
		{
			shown = false;
			
			// Replaces any unfinished show animation, so a hide can interrupt a show part-way.
			if(currentAnimation != null)
				removeAction(currentAnimation);
			
			doNotifyDialogWillHide(true);

			// The wait of 0.375 s plus the 0.125 s fade ends together with the 0.5 s scale, so the
			// background fades out only in the last quarter.
			float scaleDuration = ANIMATION_TIME;
			currentAnimation = new CompositeAction(
					new FadeToAction(ANIMATION_TIME, dimView, 0), 
					new ScaleAction(scaleDuration, backgroundView, 1f, 1.5f, 1f, 0f), 
					new SequenceAction(
							new WaitAction(scaleDuration * 0.75f), 
							new FadeToAction(ANIMATION_TIME * .25f, backgroundView, 0),
							new CallFunctionAction(new Runnable()
							{
								public void run()
								{
									// currentAnimation is cleared before didHide, so listeners see
									// isShown() return false.
									myScene.removeDelegate(escapeCatcher);
									Director.removeOverlayView(DialogView.this);
									
									currentAnimation = null;
									
									doNotifyDialogDidHide(true);
									Director.stopRunningInputHandlerThread();
								}
							})
					));

			addAction(currentAnimation);
		}
	}
	
	/**
	 * The shared count goes up before the show animation starts and down after
	 * startRunningInputHandlerThead returns. Event routing is switched only when the count goes
	 * from zero to one, and restored only when it drops back to zero, so every showModal must
	 * reach the decrement. The hide animation's last callback calls stopRunningInputHandlerThread.
	 */
	public DialogView showModal()
	{
		dialogDisplayedCount++;
		animateInDialog();
		
		if(dialogDisplayedCount == 1)
		{
			Director.setOverlaySceneReceivesEvents(true);
			Director.setOverlaySceneReceivesUpdates(true);
			Director.setMainSceneReceivesEvents(false);
		}
		
		Director.startRunningInputHandlerThead();
		dialogDisplayedCount--;
		
		if(dialogDisplayedCount == 0)
		{
			Director.setOverlaySceneReceivesEvents(false);
			Director.setOverlaySceneReceivesUpdates(false);
			Director.setMainSceneReceivesEvents(true);
		}
		
		return this;
	}
	
	public void endModal()
	{
		animateOutDialog();
	}
	
	private interface NotificationDispatcher
	{
		public void notify(DialogListener listener);
	}
	
	private void doNotifyDialogWillShow(final boolean animated)
	{
		doNotify(new NotificationDispatcher()
		{
			public void notify(DialogListener listener)
			{
				listener.dialogWillShow(DialogView.this, animated);
			}
		});
	}
	
	private void doNotifyDialogWillHide(final boolean animated)
	{
		doNotify(new NotificationDispatcher()
		{
			public void notify(DialogListener listener)
			{
				listener.dialogWillHide(DialogView.this, animated);
			}
		});
	}
	
	private void doNotifyDialogDidShow(final boolean animated)
	{
		doNotify(new NotificationDispatcher()
		{
			public void notify(DialogListener listener)
			{
				listener.dialogDidShow(DialogView.this, animated);
			}
		});
	}
	
	private void doNotifyDialogDidHide(final boolean animated)
	{
		doNotify(new NotificationDispatcher()
		{
			public void notify(DialogListener listener)
			{
				listener.dialogDidHide(DialogView.this, animated);
			}
		});
	}
	
	/**
	 * Notification order is the scene, then the content view, then registered listeners. The
	 * listeners are copied first, so one added during dispatch is not called this round and one
	 * that removes itself does not shift the others.
	 */
	private void doNotify(NotificationDispatcher dispatcher)
	{
		if(myScene instanceof DialogListener)
		{
			dispatcher.notify((DialogListener) myScene);
		}
		
		if(contentView instanceof DialogListener)
		{
			dispatcher.notify((DialogListener) contentView);
		}
		
		Vector<DialogListener> current = new Vector<DialogListener>(listeners);
		int count = current.size();
		for(int i = 0; i < count; i++)
		{
			dispatcher.notify(current.elementAt(i));
		}
	}
	
	public void addListener(DialogListener dialogListener)
	{
		listeners.addElement(dialogListener);
	}
	
	public void removeListener(Object listener)
	{
		listeners.removeElement(listener);
	}
	
	/**
	 * Calculate the maximum width of the content view.
	 * @return The number of pixels that there are available for the content view.
	 */
	public static int getMaxContentWidth()
	{
		// Example: width 480, content insets 10 + 10, screen edges 20 + 20 gives 420.
		return Director.screenSize.width 
		- contentInsets.right 
		- contentInsets.left 
		- screenEdgeInsets.left
		- screenEdgeInsets.right;
	}
	
	/**
	 * Calculate the maximum height of the content view.
	 * @return The number of pixels that there are available for the content view.
	 */
	public static int getMaxContentHeight()
	{
		return Director.screenSize.height
		- contentInsets.bottom
		- contentInsets.top
		- screenEdgeInsets.top
		- screenEdgeInsets.bottom;
	}
	
	/**
	 * Button positions come from the image's current size, so call this after setContentView.
	 * Index 0 goes bottom-right, index 1 bottom-left. Every later index uses the same
	 * nextLevelButtonOffset, so such buttons land on the same spot.
	 */
	public void setButtonViews(View[] buttonViews)
	{
		float scale = JellyflopApplication.getGlobalScaleAmount();
		
		//place reset, back to menu, next level(s)buttons at bottom of expandingView, if present
		for(int i = 0; i < buttonViews.length; i++)
		{
			View buttonView = buttonViews[i];
			backgroundExpandImage.addChild(buttonView);
			if(i == 0)
			{
				buttonView.setPosition(backgroundExpandImage.getWidth() - buttonView.getWidth() - (resetButtonOffset.getX() * scale), backgroundExpandImage.getHeight() - buttonView.getHeight() - (resetButtonOffset.getY() * scale));
			}
			else if(i == 1)
			{
				buttonView.setPosition(menuButtonOffset.getX() * scale, backgroundExpandImage.getHeight() - buttonView.getHeight() - (menuButtonOffset.getY() * scale));
			}
			else
			{
				buttonView.setPosition(nextLevelButtonOffset.getX() * scale, backgroundExpandImage.getHeight() - buttonView.getHeight() - (nextLevelButtonOffset.getY() * scale));
			}
		}
	}
	
	public void addTopMessage(String message)
	{
		float scale = JellyflopApplication.getGlobalScaleAmount();
		
		ExpandingImageView topMessageBox = new ExpandingImageView();
		Image topMessageBoxImage = Image.getImage("endlevel_top.ctx");
		topMessageBox.setImage(topMessageBoxImage);
		// The top and bottom edge insets are each half the image height, so the whole height stays
		// fixed and only the middle stretches horizontally.
		topMessageBox.setStaticEdgeInsets(new Insets.Int((int)(topTextWindowEdgeInsets.left * scale), 
			(int)(topTextWindowEdgeInsets.right * scale), 
			topMessageBoxImage.getHeight()/2, 
			topMessageBoxImage.getHeight()/2));
		
		Label topMessageLabel = new Label(message, "ui.Label");
		topMessageLabel.sizeToFit();
		topMessageLabel.setAnchorPoint(0.5f, 0.4f);
		topMessageBox.setSize(topMessageLabel.getWidth() 
			+ ((topTextWindowContentInset.left + topTextWindowContentInset.right) * scale), 
			(topTextWindowContentInset.top + topTextWindowContentInset.bottom) * scale
		);
		
		backgroundExpandImage.addChild(topMessageBox);
		backgroundExpandImage.addChild(topMessageLabel);
		// A negative y puts the box above the image's top edge. With offset 59 and scale 1 the box
		// sits at y = -59.
		topMessageBox.setPosition(backgroundExpandImage.getWidth()/2 - topMessageBox.getWidth()/2, -(topTextWindowYOffset*scale));
		topMessageLabel.setPosition(topMessageBox.getX() + topMessageBox.getWidth()/2, topMessageBox.getY() + topMessageBox.getHeight()/2);
		
		// The dialog is shifted down by half the box's overhang (29.5 in the example), which keeps
		// the combined block centred.
		backgroundView.setY(backgroundView.getY() - topMessageBox.getY()/2);
		
		
		if(JellyflopApplication.getJellyflopApplication().shouldShowBuyNow())
		{
			HapticButton removeAdsButton = new HapticButton("","LevelEndView.RemoveAdsButton"){
	            public boolean touchDown(TouchEvent.Touch[] touches, TouchEvent event)
	            {
	                setScale(0.95f);
	                return super.touchDown(touches, event);
	            }

	            public boolean touchUp(TouchEvent.Touch[] touches, TouchEvent event)
	            {
	            	setScale(1.0f);
	                return super.touchUp(touches, event);
	            }

	            public boolean touchCancel(TouchEvent.Touch[] touches, TouchEvent event)
	            {
	            	setScale(1.0f);
	                return super.touchCancel(touches, event);
	            }
	        };
	        
	        removeAdsButton.setInteractionEnabled(true);
	        removeAdsButton.setAnchorPoint(0.5f, 0.5f);
	        removeAdsButton.setPosition(dimView.getWidth()*3/4+backgroundView.getWidth()/4, dimView.getHeight()/2);
	        removeAdsButton.addListener(new Button.Listener() {
	            public void buttonClicked(Button button) {
					Flurry.endLevelRemoveAds();
	            	JellyflopApplication.getJellyflopApplication().gotoBuyNow();
	            }
	        });
	        
	        dimView.addChild(removeAdsButton);
		}
	}

	/**
	 * The added view is made non-interactive, so touches pass through it.
	 */
	public void addAnyViewOnTop(View subview)
	{
		backgroundExpandImage.addChild(subview);
		subview.setInteractionEnabled(false);
	}
	
	public void moveInFrontOfBackground(View theNode)
	{
		// Turns a position in the image's parent space into the image's own space by subtracting
		// the image's offset. This assumes theNode currently shares that parent space.
		tempPoint.set(theNode.getX() - backgroundExpandImage.getX(), theNode.getY() - backgroundExpandImage.getY());
		theNode.removeFromParent();
		backgroundExpandImage.addChild(theNode);
		theNode.setPosition(tempPoint);
	}
	
	public void moveBehindBackground(View theNode)
	{
		if(theNode != null && backgroundExpandImage != null)
		{
			// The reverse of moveInFrontOfBackground: adding the image's offset gives a position
			// in this view's space.
			tempPoint.set(theNode.getX() + backgroundExpandImage.getX(), theNode.getY() + backgroundExpandImage.getY());
			theNode.removeFromParent();
			this.addChild(theNode);
			theNode.setPosition(tempPoint);
			// The node goes to the back first and the dim view after it, so the final order is
			// dim, then node, then background.
			sendChildToBack(theNode);
			sendChildToBack(dimView);
		}
	}
	
	public View getBackgroundExpandingImage()
	{
		return backgroundExpandImage;
	}
}
