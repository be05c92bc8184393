/*
 * Shows a notification box as an overlay that slides in at the bottom centre of the screen,
 * bounces, waits, and slides back out. One constructor builds a text box whose height follows the
 * wrapped description, and the other builds a fixed hat box. hideAction ends the timed sequence
 * and also serves dismiss and touchDown; once the view is gone, it removes itself from the
 * overlays and asks Achievement for the next notification. Tapping a hat notification also opens a
 * hats panel over a dimming layer, and that panel's state changes drive the dimming and clean both
 * up.
 */
package com.welronix.jellyflop_demobuynow.dialog;

import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.HatsPullableView;
import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.system.Image;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;

public class AchievementNotification extends View {

    private View darkenView;
    HatsPullableView hatsView;
    /**
     * Set at the start of hiding so that later touches or dismiss calls do not restart the exit
     * animation.
     */
    private boolean isDismissing = false;
    public String descriptionText = "";
    private boolean isHatAchievement = false;
    private LayoutDictionary dict;

    public AchievementNotification(String descriptionStr) {

        descriptionText = descriptionStr;
        dict = Layout.getDefaultProperties().getChildDictionary("AchievementNotification", true);
        setInteractionEnabled(true);

        ExpandingImageView background = new ExpandingImageView();
        Image backgroundImage = Image.getImage("achievement_box.ctx");
        background.setImage(backgroundImage);
        addChild(background);
        background.setSize(backgroundImage.getWidth(), backgroundImage.getHeight());

        // Content insets are fractions of the background image size, converted to whole numbers: a
        // 300-wide box with leftContentInsetPercent 0.1 gets a left inset of 30.
        Insets contentInsets =
                Insets.toInt(Insets.makeInsets(dict.getFloat("leftContentInsetPercent", 0) * background.getWidth(),
                        dict.getFloat("rightContentInsetPercent", 0) * background.getWidth(), dict.getFloat(
                                "topContentInsetPercent", 0) * background.getHeight(), dict.getFloat(
                                "bottomContentInsetPercent", 0) * background.getHeight()));

        Label description = new Label(descriptionStr, "ui.Label.AchievementDescription");
        description.setWraps(true);
        description.setAlignment(34);
        // The description is limited to the box interior and then fitted to its wrapped text.
        description.setWidth(background.getWidth() - contentInsets.getLeft() - contentInsets.getRight());
        description.setHeight(background.getHeight() - contentInsets.getTop() - contentInsets.getBottom());
        description.setPosition(contentInsets.getLeft(), contentInsets.getTop());
        description.sizeToFit();
        addChild(description);

        // Stretch insets are computed from the image size before the height changes below, in the
        // same left, right, top, bottom order as the content insets; a 300x120 image gives 150,
        // 150, 72 and 30.
        background.setStaticEdgeInsets(Insets.toInt(Insets.makeInsets(background.getWidth() * 0.5f, background
                .getWidth() * 0.5f, 0.6f * background.getHeight(), 0.25f * background.getHeight())));

        // The box height is then set to the description height plus the top and bottom insets, so
        // longer text makes a taller box.
        background.setHeight(contentInsets.getTop() + description.getHeight() + contentInsets.getBottom());
        sizeToFit();
        setAnchorPoint(0.5f, 1.0f);
        // Anchored at its bottom centre, the view starts at y = screen height + its own height;
        // with a screen height of 800 and a view 100 high, it moves to 780, 800, 790 and rests at
        // 800 over 0.5 s, stays 3.5 s, then hides.
        setPosition(Director.screenSize.width / 2, Director.screenSize.height + getHeight());
        addAction(new SequenceAction(new MoveAction(0.2f, this, Point.makePoint(getX(), Director.screenSize.height
                - getHeight() * 0.2f)), new MoveAction(0.1f, this, Point.makePoint(getX(), Director.screenSize.height)),
                new MoveAction(0.1f, this, Point.makePoint(getX(), Director.screenSize.height - getHeight() * 0.1f)),
                new MoveAction(0.1f, this, Point.makePoint(getX(), Director.screenSize.height)),

                new SequenceAction(new WaitAction(3.5f), hideAction())));
    }

    /**
     * The hat variant uses a fixed hat box sprite with the same entrance and timed exit as the
     * text variant; touchDown handles it differently through isHatAchievement.
     */
    public AchievementNotification(int type) {
        // Hat rewards
        isHatAchievement = true;
        dict = Layout.getDefaultProperties().getChildDictionary("AchievementNotification", true);
        setInteractionEnabled(true);
        Sprite background = new Sprite("hat_box.ctx");
        addChild(background);

        sizeToFit();
        setAnchorPoint(0.5f, 1.0f);
        setPosition(Director.screenSize.width / 2, Director.screenSize.height + getHeight());
        addAction(new SequenceAction(new MoveAction(0.2f, this, Point.makePoint(getX(), Director.screenSize.height
                - getHeight() * 0.2f)), new MoveAction(0.1f, this, Point.makePoint(getX(), Director.screenSize.height)),
                new MoveAction(0.1f, this, Point.makePoint(getX(), Director.screenSize.height - getHeight() * 0.1f)),
                new MoveAction(0.1f, this, Point.makePoint(getX(), Director.screenSize.height)),

                new SequenceAction(new WaitAction(3.5f), hideAction())));
    }

    /**
     * Target points use the x and height at the moment this action is built; the view bumps 10% of
     * its height toward the screen, then leaves to screen height plus its own height.
     */
    private Action hideAction() {
        return new SequenceAction(new CallFunctionAction(new Runnable() {
            public void run() {
                isDismissing = true;
            }
        }), new MoveAction(0.1f, this, Point.makePoint(getX(), Director.screenSize.height - getHeight() * 0.1f)),
                new MoveAction(0.2f, this, Point.makePoint(getX(), Director.screenSize.height + getHeight())),

                new CallFunctionAction(new Runnable() {
                    public void run() {
                        // The parent check stops the removal and the request for the next
                        // notification from running for a view that is no longer attached.
                        if (getParentNode() != null) {
                            Director.removeOverlayView(getThis());
                            Achievement.showNextAchievement();
                        }
                    }
                }));
    }

    /**
     * Inside the anonymous Runnable, this refers to the Runnable, so this helper supplies the
     * notification view instead.
     */
    private View getThis() {
        return this;
    }

    public boolean isHat() {
        return isHatAchievement;
    }

    /**
     * Cancelling first stops the entrance or waiting sequence, so the exit starts from the current
     * position.
     */
    public void dismiss() {
        if (!isDismissing) {
            cancelAllActions();
            addAction(hideAction());
        }
    }

    @Override
    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
        // A tap starts the exit just like dismiss; for a hat notification it also adds a
        // transparent, non-interactive dimming overlay and a hats panel, then calls dismiss on
        // that panel.
        if (!isDismissing) {
            cancelAllActions();
            addAction(hideAction());
            if (isHatAchievement) {
                darkenView = new View();
                darkenView.setBackgroundColor(new RGBAColor(0.0f, 0.0f, 0.0f, 0.5f));
                darkenView.setOpacity(0.0f);
                darkenView.setInteractionEnabled(false);
                Director.addOverlayView(darkenView);

                hatsView = new HatsPullableView(0) {

                    @Override
                    public void touchDownOnTab(TouchEvent.Touch touch, TouchEvent event) {
                        super.touchDownOnTab(touch, event);
                        // A tab touch while the panel is away from its start position fades the
                        // dimming out and updates the hat shown on the level end view.
                        if (!isAtStart()) {
                            AchievementNotification.this.darkenView.addAction(new FadeToAction(0.2f,
                                    AchievementNotification.this.darkenView, 0.0f));
                            LevelEndView.updateHat();
                        }
                    }

                    @Override
                    protected void changeState() {
                        super.changeState();
                        // When the panel leaves its start position the dimming fades in; once the
                        // panel is back at the start, both overlays are removed and the fields are
                        // cleared.
                        if (!isAtStart()) {
                            AchievementNotification.this.darkenView.addAction(new FadeToAction(0.2f,
                                    AchievementNotification.this.darkenView, 1.0f));
                        } else {
                            Director.removeOverlayView(this);

                            Director.removeOverlayView(AchievementNotification.this.darkenView);
                            AchievementNotification.this.hatsView = null;
                            AchievementNotification.this.darkenView = null;
                        }
                    }
                };
                Director.addOverlayView(hatsView);
                hatsView.dismiss();
            }
        }
        return false;
    }
}
