package com.welronix.jellyflop_demobuynow.scene.mainsceneviews;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.jellyflop_demobuynow.util.Flurry;
import com.welronix.jellyflop_demobuynow.util.HapticButton;
import com.welronix.marketingsauron.inbox.AlertNumber;
import com.welronix.marketingsauron.inbox.InboxManager;
import com.welronix.system.Image;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.NotificationCenter;

/*
 * A pullable view designed to hold buttons to get to the social menu space.
 */
public class SocialPullableView extends PullableView implements Button.Listener {
	private Button twitterButton, concreteButton, facebookButton;
	private PullableTab tab;
	private ExpandingImageView frame;
	private Sprite tabArrow;

	public SocialPullableView(int startX, int endX, int startY, int endY, boolean isHorizontal) {
		super(startX, endX, startY, endY, isHorizontal);
		// Fixed pixel sizes below are multiplied by this factor. For example, at 2.0 the frame
		// insets become 100, 100, 200 and 114.
		final float scaleAmount = JellyflopApplication.getGlobalScaleAmount();

		concreteButton = new HapticButton("", "ui.Button.SocialConcrete");
		twitterButton = new HapticButton("", "ui.Button.SocialTwitter");
		facebookButton = new HapticButton("", "ui.Button.SocialFacebook");

		this.tab = new PullableTab();
		tabArrow = new Sprite("social_arrow.ctx");
		tab.addChild(tabArrow);

		tab.sizeToFit();
		tab.setClickAreaPadding(20, 20, 30, 30);

		// create the expanding background frame behind the buttons
		frame = new ExpandingImageView();
		frame.setImage(Image.getImage("social_expandable.ctx"));
		frame.setStaticEdgeInsets(new Insets.Int((int) (50 * scaleAmount), (int) (50 * scaleAmount), (int) (100 * scaleAmount), (int) (57 * scaleAmount)));
		// The frame is sized from the concrete button: 2.2 widths across and 5.2 heights tall,
		// enough room for three stacked buttons.
		frame.setWidth(concreteButton.getWidth() * 2.2f);
		frame.setHeight(concreteButton.getHeight() * 5.2f);

		// The frame is added first and the tab last, so the frame sits behind the buttons and the
		// tab in front.
		addChild(frame);
		addChild(concreteButton);
		addChild(twitterButton);
		addChild(facebookButton);
		addChild(tab);

		concreteButton.addListener(this);
		twitterButton.addListener(this);
		facebookButton.addListener(this);

		// position the buttons inside of this social view appropriately
		twitterButton.setPosition(frame.getWidth() / 2 - twitterButton.getWidth() / 2 - 5 * scaleAmount, frame.getHeight() / 2 - twitterButton.getHeight() / 2 + 17 * scaleAmount);
		// Twitter is centred, nudged by scaled pixels, and used as the anchor. The other two
		// buttons are placed 1.07 button heights on either side of it.
		concreteButton.setPosition(twitterButton.getX(), twitterButton.getYf() + concreteButton.getHeightf() * 1.07f);
		facebookButton.setPosition(twitterButton.getX(), twitterButton.getYf() - facebookButton.getHeight() * 1.07f);

		tab.setPosition(frame.getWidth() / 2 - tab.getWidth() / 2 - 4 * scaleAmount, 20 * scaleAmount);

		// Sizing happens after all children are placed, so the view's bounds cover all of them.
		sizeToFit();
		setPosition(startX, startY);
		// A centred anchor makes the π rotation flip the arrow in place.
		tabArrow.setAnchorPoint(0.5f, 0.5f);
		tabArrow.setRotation((float) Math.PI);
	}

	/*
	 * This method adds the AlertNumber to the concrete button. This way, when the user navigates to the concrete
	 * button, they will be able to easily see how many alerts there are.
	 */
	protected void addAlertNumber() {
		AlertNumber alertCount = new AlertNumber();
		concreteButton.addChild(alertCount);
		// The anchor puts the count over the concrete button's right edge.
		alertCount.setAnchorPoint(0.75f, 0.25f);
		alertCount.setPosition(concreteButton.getWidth(), 0);
		// switch to a zero anchor point and set the position again
		alertCount.setAnchorPoint(0, 0);
		alertCount.setPosition(alertCount.getX(), alertCount.getY());
	}

	/*
	 * Points the tab arrow according to whether the view is at its start position.
	 */
	@Override
	protected void changeState() {
		super.changeState();

		// The arrow points one way at the start position and the opposite way otherwise.
		if (isAtStart)
			tabArrow.setRotation((float) Math.PI);
		else
			tabArrow.setRotation(0);
	}

	@Override
	public void buttonClicked(Button button) {
		if (button == concreteButton) {
			Flurry.mainMenuConcrete();
			// With the inbox available, the button opens it and asks to be told when it closes.
			// Otherwise it goes straight to gotoConcrete.
			if (JellyflopApplication.getJellyflopApplication().hasSauron()) {
				InboxManager.getSharedManager().showInbox();
				NotificationCenter.getDefaultCenter().addObserver(JellyflopApplication.getJellyflopApplication(), "inboxDidDisappear",
						"CSInboxManagerInboxViewDidDisappearNotification", null);
			} else {
				// Each button passes its own fixed achievement id: 18 concrete, 17 twitter, 19
				// facebook.
				Achievement.achieveAchievement(18);
				JellyflopApplication.getJellyflopApplication().gotoConcrete();
			}
		} else if (button == twitterButton) {
			Flurry.mainMenuTwitter();
			Achievement.achieveAchievement(17);
			JellyflopApplication.getJellyflopApplication().gotoTwitter();
		} else if (button == facebookButton) {
			Flurry.mainMenuFacebook();
			Achievement.achieveAchievement(19);
			JellyflopApplication.getJellyflopApplication().gotoFacebook();
		}
	}
}
