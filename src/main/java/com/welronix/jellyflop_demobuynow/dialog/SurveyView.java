/*
 * Shows a full-screen rating panel for a level: a half-transparent black overlay and a framed,
 * scrollable sheet with three rows of ten numbered cells for difficulty, fun and challenge.
 * Touches on a row pick the cell under the finger and enlarge it, and the OK button stays hidden
 * until all three rows have a pick. Tapping OK sends the three ratings, the level file name and
 * the range in an asynchronous HTTP request, then animates the sheet and overlay out, removes the
 * view from its parent and runs the dismissal callback.
 */
package com.welronix.jellyflop_demobuynow.dialog;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.Level;
import com.welronix.jellyflop_demobuynow.util.HapticButton;
import com.welronix.net.HttpRunner;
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
import com.welronix.ui.control.ScrollView;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.RGBAColor;

public class SurveyView extends View {
	/**
	 * Number of cells per row and the top rating; it is also sent along with the ratings.
	 */
	private static final int GRADIENT_RANGE = 10;
	/**
	 * Seconds for the entry and exit animations; the fades use fractions of it.
	 */
	private static final float ANIMATION_TIME = 0.5f;
	private View dialogView;
	private View darkenView;
	private LayoutDictionary dict;
	private Button closeButton;
	private Runnable dismissedCallback;
	private int levelNumber = 1;
	/**
	 * Each selection holds the tag, 1 to GRADIENT_RANGE, of the picked cell, or -1 before any
	 * pick.
	 */
	private int selectedDifficulty = -1;
	private int selectedFun = -1;
	private int selectedChallenging = -1;

	public SurveyView(int levelNum, Runnable runAfterDismissed) {
		dict = Layout.getDefaultProperties().getChildDictionary("app.MainScene.DialogView", true);
		levelNumber = levelNum;
		dismissedCallback = runAfterDismissed;
		setInteractionEnabled(true);

		darkenView = new View();
		// Black at half alpha with node opacity starting at 0; the later fade to opacity 1 leaves
		// a half-dark veil.
		darkenView.setBackgroundColor(new RGBAColor(0, 0, 0, 0.5f));
		darkenView.setOpacity(0);

		addChild(darkenView);

		setupNode();
	}

	private Label[] difficultyLabels;
	private Label[] funLabels;
	private Label[] challengingLabels;

	private void setupNode() {
		dialogView = new View();
		ExpandingImageView backgroundFrame = new ExpandingImageView();
		backgroundFrame.setImage(Image.getImage(dict.getString("backgroundImage")));
		Insets backgroundExpandInsets = dict.getInsets("backgroundExpandInsets", 0, 0, 0, 0);
		backgroundFrame.setStaticEdgeInsets(backgroundExpandInsets);

		// The frame is inset by screenEdgeInsets on every side; with a 480 by 320 screen and an
		// inset of 10 it sits at (10, 10) and measures 460 by 300.
		backgroundFrame.setPosition(dict.getInt("screenEdgeInsets", 0), dict.getInt("screenEdgeInsets", 0));
		backgroundFrame.setSize(Director.screenSize.getWidth() - dict.getInt("screenEdgeInsets", 0) * 2,
				Director.screenSize.getHeight() - dict.getInt("screenEdgeInsets", 0) * 2);
		View background = new View();
		background.setBackgroundColor(new RGBAColor(0xea / 255.f, 0x9f / 255.f, 0x08 / 255.f, 1));

		Insets backgroundInsets = dict.getInsets("backgroundInsets", 0, 0, 0, 0);
		// The orange fill sits inside the frame by backgroundInsets and clips its children, so the
		// scrolled rows are cut at its edge.
		background.setSize(backgroundFrame.getWidth() - backgroundInsets.getLeft() - backgroundInsets.getRight(),
				backgroundFrame.getHeight() - backgroundInsets.getTop() - backgroundInsets.getBottom());
		background.setPosition(backgroundFrame.getX() + backgroundInsets.getLeft(), backgroundFrame.getY()
				+ backgroundInsets.getTop());
		background.setClippingEnabled(true);
		ScrollView scrollView = new ScrollView();
		background.addChild(scrollView);

		Insets contentInsets = dict.getInsets("contentInsets", 0, 0, 0, 0);

		int currentY = contentInsets.getTop();
		int currentX = contentInsets.getLeft();
		scrollView.setWidth(background.getWidth());

		Label titleLabel = new Label("Difficulty", "ui.Label.AchievementTitle");
		titleLabel.setY(currentY);
		titleLabel.setX(currentX);
		titleLabel.sizeToFit();
		scrollView.addChild(titleLabel);

		currentY += titleLabel.getHeight();

		difficultyLabels = new Label[GRADIENT_RANGE];
		// Width of one cell: the content width split into GRADIENT_RANGE equal parts. 400 pixels
		// of content gives 40 per cell, with cell i starting at currentX + 40 * i.
		float labelWidth = (scrollView.getWidth() - contentInsets.getLeft() - contentInsets.getRight()) / (float) GRADIENT_RANGE;
		// Invisible touch area over the row. Move and up reuse touchDown, so dragging changes the
		// pick. A cell is chosen only when the touch x lies strictly between its edges and its tag
		// differs from the current pick. It always returns true to claim the touch.
		View difficultySlider = new View() {

			@Override
			public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
				for (int i = 0; i < difficultyLabels.length; i++) {
					Label label = difficultyLabels[i];
					if (label.getX() < touch.getLocation().getX()
							&& label.getX() + label.getWidth() > touch.getLocation().getX() && label.tag != selectedDifficulty) {
						selectedDifficulty = label.tag;
						hoverLabel(selectedDifficulty, difficultyLabels);
					}
				}
				return true;
			}

			@Override
			public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
				return touchDown(touch, event);
			}

			@Override
			public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
				return touchDown(touch, event);
			}

		};
		difficultySlider.setInteractionEnabled(true);
		// Starts one title height above the number row and is three title heights tall, so it
		// covers the title, the cells and the hint line.
		difficultySlider.setPosition(currentX, currentY - titleLabel.getHeight());
		difficultySlider.setSize(scrollView.getWidth() - contentInsets.getLeft() - contentInsets.getRight(),
				titleLabel.getHeight() * 3);
		scrollView.addChild(difficultySlider);
		for (int i = 0; i < GRADIENT_RANGE; i++) {
			Label label = new Label(i + 1 + "", "ui.Label.AchievementTitle");
			label.sizeToFit();
			// Green falls and blue rises along the row, each channel capped at 1: cell 0 is (0, 1,
			// 0), cell 5 is (0, 1, 1) and cell 9 is (0, 0.2, 1).
			label.setBackgroundColor(new RGBAColor(0, Math.min(1,
					(GRADIENT_RANGE - i) * 2.f / GRADIENT_RANGE), Math.min(1, i
					* 2.f / GRADIENT_RANGE), 1));
			label.setWidth(labelWidth);
			label.setY(currentY);
			label.setX(currentX + i * labelWidth);
			label.setAlignment(34);
			label.setAnchorPoint(0.5f, 0.5f);
			// The tag is the rating the cell stands for, from 1 to 10, and is the value the slider
			// stores.
			label.tag = i + 1;
			scrollView.addChild(label);
			difficultyLabels[i] = label;
		}
		currentY += titleLabel.getHeight();

		Label hintLabel = new Label("(1=easy, 10=f&#% this level)", "ui.Label.AchievementTitle");
		hintLabel.setY(currentY);
		hintLabel.setX(currentX);
		hintLabel.sizeToFit();
		scrollView.addChild(hintLabel);

		currentY += hintLabel.getHeight() * 2;

		Label funTitleLabel = new Label("Fun factor", "ui.Label.AchievementTitle");
		funTitleLabel.setY(currentY);
		funTitleLabel.setX(currentX);
		funTitleLabel.sizeToFit();
		scrollView.addChild(funTitleLabel);
		currentY += funTitleLabel.getHeight();

		funLabels = new Label[GRADIENT_RANGE];

		View funSlider = new View() {

			@Override
			public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
				for (int i = 0; i < funLabels.length; i++) {
					Label label = funLabels[i];
					if (label.getX() < touch.getLocation().getX()
							&& label.getX() + label.getWidth() > touch.getLocation().getX() && label.tag != selectedFun) {
						selectedFun = label.tag;
						hoverLabel(selectedFun, funLabels);
					}
				}
				return true;
			}

			@Override
			public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
				return touchDown(touch, event);
			}

			@Override
			public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
				return touchDown(touch, event);
			}

		};
		funSlider.setInteractionEnabled(true);
		funSlider.setPosition(currentX, currentY - funTitleLabel.getHeight());
		funSlider.setSize(scrollView.getWidth() - contentInsets.getLeft() - contentInsets.getRight(),
				funTitleLabel.getHeight() * 3);
		scrollView.addChild(funSlider);

		for (int i = 0; i < GRADIENT_RANGE; i++) {
			Label label = new Label(i + 1 + "", "ui.Label.AchievementTitle");
			label.sizeToFit();
			label.setBackgroundColor(new RGBAColor(0, Math.min(1,
					(GRADIENT_RANGE - i) * 2.f / GRADIENT_RANGE), Math.min(1, i
					* 2.f / GRADIENT_RANGE), 1));
			label.setWidth(labelWidth);
			label.setY(currentY);
			label.setX(currentX + i * labelWidth);
			label.setAnchorPoint(0.5f, 0.5f);
			label.setAlignment(34);
			label.tag = i + 1;
			scrollView.addChild(label);
			funLabels[i] = label;
		}

		currentY += funTitleLabel.getHeight();

		hintLabel = new Label("(1=frustrating, 10=enjoyable)", "ui.Label.AchievementTitle");
		hintLabel.setY(currentY);
		hintLabel.setX(currentX);
		hintLabel.sizeToFit();
		scrollView.addChild(hintLabel);

		currentY += hintLabel.getHeight() + hintLabel.getHeight();

		titleLabel = new Label("Challenge level", "ui.Label.AchievementTitle");
		titleLabel.setY(currentY);
		titleLabel.setX(currentX);
		titleLabel.sizeToFit();
		scrollView.addChild(titleLabel);

		currentY += titleLabel.getHeight();

		challengingLabels = new Label[GRADIENT_RANGE];

		View challengingSlider = new View() {

			@Override
			public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
				for (int i = 0; i < challengingLabels.length; i++) {
					Label label = challengingLabels[i];
					if (label.getX() < touch.getLocation().getX()
							&& label.getX() + label.getWidth() > touch.getLocation().getX() && label.tag != selectedChallenging) {
						selectedChallenging = label.tag;
						hoverLabel(selectedChallenging, challengingLabels);
					}
				}
				return true;
			}

			@Override
			public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
				return touchDown(touch, event);
			}

			@Override
			public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
				return touchDown(touch, event);
			}

		};
		challengingSlider.setInteractionEnabled(true);
		challengingSlider.setPosition(currentX, currentY - titleLabel.getHeight());
		challengingSlider.setSize(scrollView.getWidth() - contentInsets.getLeft() - contentInsets.getRight(),
				titleLabel.getHeight() * 3);
		scrollView.addChild(challengingSlider);

		for (int i = 0; i < GRADIENT_RANGE; i++) {
			Label label = new Label(i + 1 + "", "ui.Label.AchievementTitle");
			label.sizeToFit();
			label.setBackgroundColor(new RGBAColor(0, Math.min(1,
					(GRADIENT_RANGE - i) * 2.f / GRADIENT_RANGE), Math.min(1, i
					* 2.f / GRADIENT_RANGE), 1));
			label.setWidth(labelWidth);
			label.setY(currentY);
			label.setX(currentX + i * labelWidth);
			label.setAnchorPoint(0.5f, 0.5f);
			label.setAlignment(34);
			label.tag = i + 1;
			scrollView.addChild(label);
			challengingLabels[i] = label;
		}

		currentY += titleLabel.getHeight();

		hintLabel = new Label("(1=simple, 10=requires creative thinking)", "ui.Label.AchievementTitle");
		hintLabel.setY(currentY);
		hintLabel.setX(currentX);
		hintLabel.sizeToFit();
		scrollView.addChild(hintLabel);

		currentY += hintLabel.getHeight() * 2;

		// Each page is one pixel tall, so the page count is the number of pixels by which the
		// content plus its insets overflow the frame, or 0 when it fits; content of 400 with
		// insets of 20 and 20 in a 300 frame gives 140.
		scrollView.setHeight(currentY);
		scrollView.setPageHeight(1);
		scrollView.setPageCountY(Math.max(0, contentInsets.getBottom()
				+ currentY + contentInsets.getTop() - backgroundFrame.getHeight()));

		// The holder image is anchored at its bottom-right corner, 30 and 35 scaled units in from
		// the frame's bottom-right corner.
		Sprite greenButton = new Sprite("endlevel_dialogue_bottonholder_right.ctx");
		greenButton.setAnchorPoint(1, 1);
		greenButton.setPosition(backgroundFrame.getX() + backgroundFrame.getWidth() - 30 * JellyflopApplication
				.getGlobalScaleAmount(),
				backgroundFrame.getY() + backgroundFrame.getHeight() - 35 * JellyflopApplication
						.getGlobalScaleAmount());

		closeButton = new HapticButton("PromptView.okButton",false);
		// Placed from the holder's top-left with the same 6 and 12 offsets PromptView uses, scaled
		// by the global scale amount.
		closeButton.setPosition(greenButton.getX() - greenButton.getWidth() + 6 * JellyflopApplication
				.getGlobalScaleAmount(),
				greenButton.getY() - greenButton.getHeight() + 12 * JellyflopApplication.getGlobalScaleAmount());

		// Stays hidden until hoverLabel sees all three ratings set.
		closeButton.setVisible(false);
		dialogView.addChild(background);
		dialogView.addChild(backgroundFrame);
		dialogView.addChild(greenButton);
		dialogView.addChild(closeButton);
		dialogView.setOpacity(0f);
		dialogView.setAnchorPoint(0.5f, 0.5f);
		dialogView.setInteractionEnabled(true);
		addChild(dialogView);

		// Entry: fades to full opacity over a quarter of ANIMATION_TIME while the scale action
		// runs for the full time; the overlay fades in over the full time.
		dialogView.addAction(new CompositeAction(new FadeToAction(
				ANIMATION_TIME / 4, dialogView, 1), new ScaleAction(
				ANIMATION_TIME, dialogView, 0f, 1f, 1.5f, 1f)));
		darkenView.addAction(new FadeToAction(ANIMATION_TIME, darkenView, 1f));

		closeButton.addListener(new Button.Listener() {

			@Override
			public void buttonClicked(Button button) {
				// Every selection is above 0 here, because the button only becomes visible once
				// all three are set; the level's file name identifies the level in the query.
				HttpRunner submitScoresRequest = new HttpRunner(
						"http://survey.example/SubmitRatings" +
						"?level=" + Level.getFileNameForLevel(levelNumber) +
						"&difficulty=" + selectedDifficulty +
						"&fun=" + selectedFun +
						"&challenging=" + selectedChallenging +
						"&gradient=" + GRADIENT_RANGE,
						1);
				submitScoresRequest.asyncRun();
				// Exit: waits three quarters of ANIMATION_TIME, then fades out over the last
				// quarter, so the fade ends together with the 0.5 second scale action.
				dialogView.addAction(new CompositeAction(new SequenceAction(new WaitAction(
						ANIMATION_TIME * 0.75f), new FadeToAction(
						ANIMATION_TIME / 4, dialogView, 0f)), new ScaleAction(
						ANIMATION_TIME, dialogView, 1f, 1.5f, 1f, 0f)));
				dialogView.setInteractionEnabled(false);
				// The overlay's fade takes the full ANIMATION_TIME. After it, the view removes
				// itself and only then calls the dismissal callback, if one was given.
				darkenView.addAction(new SequenceAction(new FadeToAction(
						ANIMATION_TIME, darkenView, 0), new CallFunctionAction(
						new Runnable() {

							@Override
							public void run() {
								removeFromParent();
								if (dismissedCallback != null)
									dismissedCallback.run();
							}
						})));
			}

		});

	}

	// Resizes every label back to the first label's width, then enlarges the selected one.
	private void hoverLabel(int number, Label[] labels) {
		// Read before the loop because sizeToFit also changes labels[0]; sizeToFit restores
		// heights as well, so the previously enlarged cell shrinks back.
		float width = labels[0].getWidthf();
		for (int i = 0; i < labels.length; i++) {
			labels[i].sizeToFit();
			labels[i].setWidth(width);
		}
		// number is a tag from 1 to 10, so number - 1 is its index; the picked cell grows to 1.5
		// times its height.
		labels[number - 1].setHeight(labels[number - 1].getHeight() * 1.5f);
		// Checks all three rows, not just this one, so the OK button appears after whichever row
		// is picked last.
		if (selectedDifficulty > 0 && selectedFun > 0 && selectedChallenging > 0) {
			closeButton.setVisible(true);
		}
	}

}
