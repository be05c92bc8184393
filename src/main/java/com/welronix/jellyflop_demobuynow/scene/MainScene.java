package com.welronix.jellyflop_demobuynow.scene;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.Level;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneFirstContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneLevelSelectContentView;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.MainSceneZoneContentView;
import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.jellyflop_demobuynow.util.Easing;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.event.KeyEvent;

public class MainScene extends Scene {

	// The view currently shown.
	private View contentView;
	// This keeps track of which content view is currently shown.
	private int contentViewIndex;
	
	// When transitioning between views, we store the next view here.
	private View nextContentView;
	// This counts down how much time until the views are swapped.
	private float transitionTime;

	// Constants to keep track of the currentContentView.
	private static final int FIRST_CONTENT_VIEW = 0;
	private static final int SECOND_CONTENT_VIEW = 1;
	private static final int THIRD_CONTENT_VIEW = 2;

	// Used to determine the direction the animation moves.
	private boolean animatingForward;
	
	public static final float TOTAL_TRANSITION_TIME = 0.5f;

	// Constructor
	public MainScene() {
		super();

		contentView = new MainSceneFirstContentView(true);
		addChild(contentView);
		contentViewIndex = FIRST_CONTENT_VIEW;
	}

	public void refreshLevelSelectContentView() {
		
		// After cleanUp no view is shown, so the level select is created. A view of any other kind
		// is left alone.
		if (contentView == null) {
			contentView = new MainSceneLevelSelectContentView();
			addChild(contentView);
		} else if (contentView instanceof MainSceneLevelSelectContentView) {
			removeChild(contentView);
			contentView = new MainSceneLevelSelectContentView();
			addChild(contentView);
		}
	}

	public void gotoMainMenu() {
		if (contentView != null) {
			removeChild(contentView);
		}
		contentView = new MainSceneFirstContentView(false);
		addChild(contentView);
		// Jumping directly resets the index so that later next and previous steps stay in sync.
		contentViewIndex = FIRST_CONTENT_VIEW;
	}

	public void gotoZoneSelect() {
		if (contentView != null) {
			removeChild(contentView);
		}
		contentView = new MainSceneZoneContentView(false);
		addChild(contentView);
		contentViewIndex = SECOND_CONTENT_VIEW;
	}

	/**
	 * This transitions forward between the different view groups. When moving
	 * to the level select, the given index is stored as the last zone index.
	 * 
	 */
	public void gotoNextContentView(int index) {
		contentViewIndex++;

		// At the second view a transition only starts when index is -1, but contentViewIndex has
		// already been advanced.
		if (contentViewIndex == SECOND_CONTENT_VIEW) {
			if (index == -1) {
				animateContentViews(new MainSceneZoneContentView(true), true);
			}
		} else if (contentViewIndex == THIRD_CONTENT_VIEW) {
			// selectedLevel reads this key later to turn a level number into a game level number,
			// so it must be stored before the level select is used.
			Preferences.getSharedPreferences().set("lastZoneIndex", index);
			animateContentViews(new MainSceneLevelSelectContentView(), true);
		}
	}

	@Override
	public boolean escapePressed(KeyEvent event) {
		if (!contentView.isInteractionEnabled()) {
			return true;
		} else if (contentViewIndex <= FIRST_CONTENT_VIEW) {
			return contentView.escapePressed(event) ? true : super
					.escapePressed(event);
		}
		// We will hit the else only if the contentViewIndex is greater than
		// the FIRST_CONTENT_VIEW.

		// If the content view is a zone content view, we make it animate out
		// before leaving the screen.
		if (contentView instanceof MainSceneZoneContentView) {
			((MainSceneZoneContentView)contentView).animateOutThenLeaveScreen();
		} else if (contentView instanceof MainSceneLevelSelectContentView) {
			((MainSceneLevelSelectContentView) contentView).animateOutThenLeaveScreen();
		} else {
			gotoPreviousContentView();
		}
		return true;
	}

	/**
	 * This transition between level select, zone select, and main menu views.
	 * 
	 */
	public void gotoPreviousContentView() {
		// From the level select this returns to the zone view, and from the zone view to the main
		// menu.
		contentViewIndex--;

		// If the contentViewIndex is equal to FIRST_CONTENT_VIEW, then the
		// last view should be the firstContentView which is the main menu.
		if (contentViewIndex == FIRST_CONTENT_VIEW) {
			animateContentViews(new MainSceneFirstContentView(false), false);
		}

		// If the contentViewIndex is equal to SECOND_CONTENT_VIEW, then the
		// last view should be a ZoneContentView.
		if (contentViewIndex == SECOND_CONTENT_VIEW) {
			animateContentViews(new MainSceneZoneContentView(false), false);
		}
	}

	/**
	 * This is a generic method to animate between the MainScene views.
	 * 
	 * @param nextView
	 *            The view we want to switch to.
	 * @param forward
	 *            A boolean true if we are moving forward(ie. to the left) and
	 *            false if we are moving backward(ie. to the right).
	 */
	private void animateContentViews(View nextView, boolean forward) {
		nextContentView = nextView;
		addChild(nextContentView);
		transitionTime = TOTAL_TRANSITION_TIME;
		// Both views stay disabled until update finishes the swap. escapePressed swallows back
		// presses while the current view is disabled.
		contentView.setInteractionEnabled(false);
		nextContentView.setInteractionEnabled(false);
		if (forward) {
			animatingForward = true;
			// The incoming view starts one screen width to the right and slides in as the current
			// view slides left.
			nextContentView.setX(Director.screenSize.width);
		} else {
			animatingForward = false;
			nextContentView.setX(-Director.screenSize.width);
		}
		
	}

	public void gotoGameScene(int levelIndex) {

	}

	@Override
	public boolean needsUpdates() {
		// Updates must always run, or transitions would never advance.
		return true;
	}

	/**
	 * Used to update the position of the views when they are transitioning.
	 */
	@Override
	public void update(float dt) {
		super.update(dt);
		// A non-null nextContentView marks a transition in progress.
		if (nextContentView != null) {
			transitionTime -= dt;
			// The last frame can overshoot, so the new view is snapped to x = 0 rather than left
			// at its eased position.
			if (transitionTime <= 0) {
				removeChild(contentView);
				contentView = nextContentView;
				nextContentView = null;
				contentView.setInteractionEnabled(true);
				contentView.setX(0);
				if (contentView instanceof MainSceneFirstContentView) {
					((MainSceneFirstContentView)contentView).doneAnimatingCallback();
				}
			} else {
				if (animatingForward) {
					// easedX is tweened from 0 toward -width over the transition. The next view
					// stays exactly one width to its right, so no gap opens.
					float easedX = Easing.getTweenValue(TOTAL_TRANSITION_TIME
							- transitionTime, 0, -Director.screenSize.width,
							TOTAL_TRANSITION_TIME);
					contentView.setX(easedX);
					nextContentView.setX(Director.screenSize.width
							+ easedX);
				} else {
					float easedX = Easing.getTweenValue(TOTAL_TRANSITION_TIME
							- transitionTime, 0, Director.screenSize.width,
							TOTAL_TRANSITION_TIME);
					contentView.setX(easedX);
					nextContentView.setX(easedX
							- Director.screenSize.width);
				} 
			}
		}
	}

	/**
	 * Starts the selected level.
	 * 
	 * @param humanReadableLevelNumber
	 */
	public void selectedLevel(int humanReadableLevelNumber) {
		Preferences preferences = Preferences.getSharedPreferences();

		// actualLevelNumber refers to the game interpretable level number.
		int zoneIndex = preferences.getInt("lastZoneIndex");
		// Levels are numbered 20 per zone, so the in-zone number is offset by the stored zone. For
		// example, zone index 2 and level 3 give level 43.
		int actualLevelNumber = humanReadableLevelNumber + zoneIndex * 20;

		// Replaying the level already held by the game restores its state instead of loading the
		// level file again.
		if (JellyflopApplication.getGame() != null && JellyflopApplication.getGame().getCurrentLevelNumber() == actualLevelNumber) {
			Director.pushScene(new GameScene(JellyflopApplication.getGame().restoreLevel()));
		} else {
			Director.pushScene(new GameScene(Level.getFileNameForLevel(actualLevelNumber), actualLevelNumber));
		}
		// This removes both content views and leaves contentView null.
		// refreshLevelSelectContentView relies on that null to rebuild the level select.
		cleanUp();
		
		/*
		 * We check if this is the first level in the zone and if so we give the
		 * first level unlocked achievement.
		 */
		if (actualLevelNumber % 20 == 1) {
			// The int division already truncates, so floor changes nothing. For example, level 41
			// gives zone 2. Zone 0 matches no case and earns no achievement.
			int zoneNumber = (int) Math.floor(actualLevelNumber / 20);
			switch (zoneNumber) {
			case 1:
				Achievement.achieveAchievement(6);
				break;
			case 2:
				Achievement.achieveAchievement(7);
				break;
			case 3:
				Achievement.achieveAchievement(8);
				break;
			case 4:
				Achievement.achieveAchievement(9);
			}
		}
	}

	public void addAlertNumber() {
		if (contentView != null && contentView instanceof MainSceneFirstContentView) {
			((MainSceneFirstContentView)contentView).addAlertNumber();
		}
	}
	
	public void removeRemoveAdsButton() {
		if (contentView != null && contentView instanceof MainSceneFirstContentView) {
			((MainSceneFirstContentView)contentView).removeRemoveAdsButton();
		}
	}
	
	public void cleanUp() {
		if (this.contentView != null) {
			contentView.removeFromParent();
			contentView = null;
		}
		if (this.nextContentView != null) {
			nextContentView.removeFromParent();
			nextContentView = null;
		}
	}

}
