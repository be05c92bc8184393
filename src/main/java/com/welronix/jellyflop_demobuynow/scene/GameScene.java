/*
 * Runs the in-game screen: it wraps a Game node with a background, a HUD (play/stop toggle, menu
 * button, optional skip button and a jelly jar) and a slide-in pause menu with an attached hats
 * panel. One constructor adopts an existing Game and syncs the jar with it; the other builds a
 * Game from a level plist and starts tracking the level in Flurry. Button clicks come back through
 * buttonClicked, which toggles physics for the play button and builds the whole pause menu for the
 * menu button, and the back and menu keys reuse those same paths. The ad banner and its view are
 * static, so one banner is shared by every GameScene and reparented into whichever scene calls
 * initBanner or showBanner. Two static flags, showingBanner and achievementSuppressingBanner,
 * together decide whether the banner is actually on screen.
 */
package com.welronix.jellyflop_demobuynow.scene;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.dialog.BuyNowPopUp;
import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.Level;
import com.welronix.jellyflop_demobuynow.game.LineJar;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.HatsPullableView;
import com.welronix.jellyflop_demobuynow.util.Flurry;
import com.welronix.jellyflop_demobuynow.util.HapticButton;
import com.welronix.marketingsauron.ads.AdPoint;
import com.welronix.marketingsauron.ads.AdPointDelegate;
import com.welronix.marketingsauron.ads.BannerAdPoint;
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
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

/**
 * This is the scene that shows when actually playing the game.
 */
public class GameScene extends Scene implements Button.Listener {

    /**
     * Public HUD buttons; playButton and menuButton report back to this scene's buttonClicked, and
     * skipLevelButton stays null unless the skipLevelCheat preference is set.
     */
    public Button playButton;
    public Button menuButton;
    public Button skipLevelButton;

    /**
     * Created once by initBanner and kept across scenes, so later scenes reuse the same ad request
     * instead of making a new one.
     */
    private static BannerAdPoint bannerAd;
    /**
     * The banner's view. Whichever scene shows it last becomes its parent, and it is moved between
     * scenes as needed.
     */
    private static View bannerAdView;

    private static boolean showingBanner = false; // used to determine if we
                                                  // should show the banner
                                                  // again once the achievement
                                                  // popup no longer suppresses
                                                  // it ( only if we were
                                                  // showing the banner before )
    private static boolean achievementSuppressingBanner = false; // determines
                                                                 // if the
                                                                 // achievement
                                                                 // popup
                                                                 // suppress the
                                                                 // banner or
                                                                 // not

    private boolean menuShown = false; // so we know whether to
                                      // interpret key presses as the menu
                                      // button being pressed, or resuming the
                                      // game

    private View jarsView; // View that contains the jar. Its location is
                           // relative to this
    private LineJar bounceJar;
    /**
     * The game node, added as a child in both constructors; almost every HUD and menu action is
     * forwarded to it.
     */
    private Game game;

    /**
     * Created lazily when the pause menu opens and set back to null by removeHatsMenu, so each
     * menu opening after a close builds a fresh panel.
     */
    private HatsPullableView hatsView;
    /**
     * Half-transparent black layer behind the hats panel; its opacity is faded in or out by the
     * panel's tab and state callbacks.
     */
    private View darkenView;
    /**
     * Resume handler built with the pause menu; menuPressed calls it with a null button, which it
     * ignores.
     */
    private Button.Listener resumeListener;

    /**
     * Creates the scene for an already created game.
     * 
     * @param game
     *            - the game to play
     */
    public GameScene(Game game) {

        // Only zones 0 and 3 get a background image when adopting an existing game.
        if (game.getLevel().getZoneIndex() == 0 || game.getLevel().getZoneIndex() == 3) {

            String backgroundStr = game.getLevel().getZoneStr() + "_background.ctx";

            ExpandingImageView background = new ExpandingImageView();
            Image backgroundImage = Image.getImage(backgroundStr);
            background.setImage(backgroundImage);
            // Scales the image to the screen height, then widens it so that after scaling it
            // covers 1.1 times the screen width. For example, a 480 px tall screen and a 960 px
            // image give scale 0.5; an 800 px wide screen then gives width 880 / 0.5 = 1760 image
            // units, drawn as 880 px.
            background.setFillMode(1);
            background.setScale((float) Director.screenSize.height / backgroundImage.getHeight());
            background.setWidth(Director.screenSize.width * 1.1f / background.getScaleX());
            addChild(background);
        }

        this.game = game;
        addChildNode(this.game); // add the actual game
        // The HUD is built after the game node is added, so the buttons and jar are drawn above
        // the game.
        setupHUD(game.getLevel());
        // The game may already have used jelly, so the jar is set from the level total minus what
        // the game reports as left.
        updateJarAmounts(game.getLevel());

        if (game.isPhysicsRunning()) {
            // A running simulation means the play button state is past the start, so the jar is
            // slid off screen to match what hideJars does on play.
            hideJars(); // we are already running physics, so move the jars out
                        // of sight
        }

        // now setup the Ad banner
        initBanner();

    }

    /**
     * Creates a new Game with the passed in level.
     * 
     * @param plist
     *            - the plist containing the level to play
     * @param number
     *            - the level number from the plist to load
     */
    public GameScene(String plist, int number) {

        // Problems building the level are printed to the console with the plist name, and
        // construction then carries on.
        Level level = null;
        try {
            level = new Level(plist, number);
        } catch (final Throwable e) {
            e.printStackTrace();
            System.err.println("Error with level " + plist);
        }

        // zones 1, 2 and 4 draw no background image here
        if (level.getZoneIndex() != 4 && level.getZoneIndex() != 2 && level.getZoneIndex() != 1) {
            String backgroundStr = level.getZoneStr() + "_background.ctx";

            ExpandingImageView background = new ExpandingImageView();
            Image backgroundImage = Image.getImage(backgroundStr);
            background.setImage(backgroundImage);
            background.setFillMode(1);
            background.setScale((float) Director.screenSize.height / backgroundImage.getHeight());
            background.setWidth(Director.screenSize.width * 1.1f / background.getScaleX());
            addChild(background);
        }

        game = new Game(Rect.makeRect(0, 0, level.getWidth(), level.getHeight()), level);
        addChildNode(game); // add the actual game
        // loadLevel runs after the game is added to the scene and before setupHUD, which reads the
        // level's jelly amount for the jar.
        game.loadLevel();
        setupHUD(level);

        // Registers this new game with the application and starts Flurry level tracking; the
        // adopting constructor does neither.
        JellyflopApplication.setGame(game);
        Flurry.startLevel();

        // now setup the Ad banner
        initBanner();

    }

    /**
     * Creates the shared banner on first use and makes sure its view is a child of this scene. The
     * view starts off screen and not interactive; showBanner is what makes it visible.
     */
    public void initBanner() {
        if (bannerAd == null) {
            // The banner is as wide as the screen, and its height comes from the layout key
            // app.game.adBannerHeight, defaulting to 100 when the key is absent.
            bannerAd = new BannerAdPoint("inGameMenuBanner", Director.screenSize.getWidth(), Layout
                    .getDefaultProperties().getChildDictionary("app.game", true).getInt("adBannerHeight", 100));
            System.out.println("banner requested height: "
                    + Layout.getDefaultProperties().getChildDictionary("app.game", true).getInt("adBannerHeight", 100));
            bannerAd.setViewOnScreen(false);
            bannerAd.setAdAlignment(18);
            bannerAd.setDelegate(new AdPointDelegate() {

                @Override
                public void adWillShowModalView(AdPoint ad) {

                }

                @Override
                public void adWillHideModalView(AdPoint ad) {

                }

                @Override
                public boolean adShouldKeepTryingToGetAdAfterDelay(AdPoint ad, float[] delay) {
                    // Returning false tells the ad point not to keep retrying after a failed
                    // request.
                    return false;
                }

                @Override
                public void adDidShowModalView(AdPoint ad) {

                }

                @Override
                public void adDidHideModalView(AdPoint ad) {

                }

                @Override
                public void adDidReceiveAd(AdPoint ad) {
                    // Each ad received and each click is logged to Flurry with the current ad type
                    // in the event name.
                    Flurry.logEvent("Ads - Banner Ad Shown - " + ad.getCurrentAdType());
                }

                @Override
                public void adClicked(AdPoint ad) {// track this in Flurry
                    Flurry.logEvent("Ads - Banner Ad Clicked - " + ad.getCurrentAdType());
                }

            });
        }
        if (bannerAdView == null) {
            bannerAdView = bannerAd.getView();
            bannerAdView.setInteractionEnabled(false);
            addChild(bannerAdView);
        } else if (bannerAdView.getParentNode() != this) {
            if (bannerAdView.getParentNode() != null) {
                bannerAdView.removeFromParent();
            }
            addChild(bannerAdView);
        }

    }

    /**
     * Records that the banner is wanted even when an achievement popup blocks it;
     * achievementUnhideBanner later shows it only if this flag is still set.
     */
    public void showBanner() {
        showingBanner = true;
        if (bannerAd != null && bannerAdView != null && !achievementSuppressingBanner) {
            // The view is reparented here because the shared banner may still belong to a scene
            // created earlier.
            if (bannerAdView.getParentNode() != this) {
                if (bannerAdView.getParentNode() != null) {
                    bannerAdView.removeFromParent();
                }
                addChild(bannerAdView);
            }

            bannerAd.setViewOnScreen(true);
            bannerAdView.setInteractionEnabled(true);
            // Brought to the front so the dim layer and pullout added after it do not cover the
            // ad.
            bringChildToFront(bannerAdView);
        }
    }

    /**
     * Clears the request flag as well as hiding, so a later achievementUnhideBanner leaves the
     * banner hidden.
     */
    public void hideBanner() {
        showingBanner = false;
        if (bannerAd != null && bannerAdView != null) {

            bannerAd.setViewOnScreen(false);
            bannerAdView.setInteractionEnabled(false);
        }
    }

    /**
     * Hides the banner without touching showingBanner, so the earlier request survives the popup.
     */
    public void achievementHideBanner() {
        achievementSuppressingBanner = true;
        if (bannerAd != null && bannerAdView != null) {

            bannerAd.setViewOnScreen(false);
            bannerAdView.setInteractionEnabled(false);
        }
    }

    /**
     * Lifts the suppression and shows the banner again only when showingBanner says it was visible
     * before.
     */
    public void achievementUnhideBanner() {
        achievementSuppressingBanner = false;
        if (showingBanner && bannerAd != null && bannerAdView != null) {
            bannerAd.setViewOnScreen(true);
            bannerAdView.setInteractionEnabled(true);
            bringChildToFront(bannerAdView);
        }
    }

    /**
     * Sets up the HUD with the proper graphics for the current level.
     * 
     * @param level
     *            - the current level
     */
    private void setupHUD(Level level) {
        // All HUD paddings come from the layout dictionary app.game.HUD, with no defaults
        // supplied.
        LayoutDictionary HUDDict = Layout.getDefaultProperties().getChildDictionary("app.game.HUD", false);

        // PlayButton
        playButton = new Button("ui.PlayButton", false);
        // Bottom-right corner: scene width minus button width minus right padding, and scene
        // height minus button height minus bottom padding.
        playButton.setPosition(getWidth() - playButton.getWidth() - HUDDict.getInt("PlayButtonRightPadding"), getHeight()
                - playButton.getHeight() - HUDDict.getInt("PlayButtonBottomPadding"));
        playButton.setBehavior(1);
        // The touch area is enlarged by amounts derived from the same paddings, so taps in the gap
        // to the screen edge still hit the button.
        playButton.setClickAreaPadding(HUDDict.getInt("PlayButtonBottomPadding") * 2, HUDDict.getInt("PlayButtonBottomPadding"),
                HUDDict.getInt("PlayButtonRightPadding") * 2, HUDDict.getInt("PlayButtonRightPadding"));
        addChild(playButton);

        // MenuButton
        menuButton = new HapticButton("ui.MenuButton", false);
        // Top-right corner, offset by the menu right and top paddings, with a touch area again
        // grown from those paddings.
        menuButton.setPosition(getWidth() - menuButton.getWidth() - HUDDict.getInt("MenuButtonRightPadding"), HUDDict
                .getInt("MenuButtonTopPadding"));
        menuButton.setBehavior(0);
        menuButton.setClickAreaPadding(HUDDict.getInt("MenuButtonTopPadding"), HUDDict.getInt("MenuButtonTopPadding") * 4,
                HUDDict.getInt("MenuButtonRightPadding") * 4, HUDDict.getInt("MenuButtonRightPadding"));
        addChild(menuButton);

        // the skipLevelCheat preference adds a button that skips the level
        if (Preferences.getSharedPreferences().getBoolean("skipLevelCheat")) {
            // Tapping this button calls game.gotoNextLevel directly, without the stop or reset
            // steps used elsewhere.
            skipLevelButton = new HapticButton("ui.SkipButton", false);
            skipLevelButton.setAnchorPoint(1, 0);
            // Placed half the button's height in from the right edge and half its height down from
            // the top, with anchor (1, 0).
            skipLevelButton.setPosition(getWidth() - (skipLevelButton.getHeight() / 2),
                    (skipLevelButton.getHeight() / 2));
            skipLevelButton.setBehavior(0);
            addChild(skipLevelButton);
            skipLevelButton.addListener(new Button.Listener() {

                @Override
                public void buttonClicked(Button button) {
                    game.gotoNextLevel();
                }

            });
        }

        playButton.addListener(this);
        menuButton.addListener(this);

        // set up the jars
        jarsView = new View();
        // The jar only displays jelly and takes no touches.
        jarsView.setInteractionEnabled(false);

        // bounce jar
        bounceJar = new LineJar(level.getBounceJellyAmount());
        jarsView.addChild(bounceJar);

        jarsView.sizeToFit();

        // Sits 5 px from the left, with its top at 0.8 of the jar height above the bottom minus 5,
        // so about a fifth of the jar hangs below the screen. For a 100 px jar on a 480 px scene,
        // y = 480 - 80 - 5 = 395.
        jarsView.setPosition(5, getHeight() - (bounceJar.getHeight() * 0.8f) - 5);
        addChild(jarsView);

        jarsView.sizeToFit(); // size again after adding it to the scene
    }

    /**
     * Updates the jar with the amount of jelly it should have.
     * 
     * @param level
     *            - the current level we are playing
     */
    private void updateJarAmounts(Level level) {

        // Passes the used amount, level total minus what the game reports as left for the HUD. For
        // example, 10 total and 4 left passes 6.
        bounceJar.changeAmount(level.getBounceJellyAmount() - game.getJellyAmountLeftForHud());
    }

    /**
     * The PlayButton and MenuButton are connected to this.
     */
    @Override
    public void buttonClicked(Button button) {
        // The play button's selected state after the click decides the action: selected starts
        // physics, hides the jar and counts a try, and unselected shows the jar and stops the
        // level.
        if (button == playButton) {
            if (playButton.isSelected()) {
                startLevel();
                hideJars();

                game.addTry();
            } else {
                showJars();
                stopLevel();
            }
        } else if (button == menuButton) {
            // Set first so escapePressed and menuPressed treat key presses as closing the menu,
            // not opening another.
            menuShown = true;

            game.pauseJelly(); // stop jelly from hopping when we pause
            game.setPauseAnimations(true); // pause the level's animations

            // All menu sizes are fixed base values multiplied by the app's global scale, then
            // truncated to int. For example, a scale of 1.5 gives darken 187, hangout 72, side 60
            // and padding 30.
            float multiplier = JellyflopApplication.getGlobalScaleAmount();
            int darkenWidth = (int) (125 * multiplier);
            int hangoutSize = (int) (48 * multiplier);
            int sideSize = (int) (40 * multiplier);
            int betweenButtonHorizontalPadding = (int) (20 * multiplier);

            // Full-screen button with 70% black behind the menu; it takes touches so the game
            // below is blocked, and tapping it resumes.
            final Button darkenViewButton = new Button(null, null, false);
            darkenViewButton.setWidth(Director.screenSize.getWidth());
            darkenViewButton.setHeight(Director.screenSize.getHeight());
            darkenViewButton.setBackgroundColor(new RGBAColor(0, 0, 0, 0.7f));
            addChild(darkenViewButton);

            // Captured before pause so that resuming restores the same physics state.
            final boolean physicsPlaying = game.isPhysicsRunning(); // so we know
                                                                    // what
                                                                    // state to
                                                                    // resume to
                                                                    // on resume
            game.pause(); // even if we are paused, we might be simulating, so
                          // we should call the pause method anyway

            Flurry.pausePressed();

            final ExpandingImageView inGameMenuPullout = new ExpandingImageView();
            inGameMenuPullout.setImage(Image.getImage("pause_dialogue.ctx"));
            // The extra touch area matches hangoutSize, the same distance the tab sticks out past
            // the pullout's edge.
            inGameMenuPullout.setClickAreaPadding(0, 0, hangoutSize, 0);
            Button levelSelectButton = new HapticButton("", "PauseMenu.LevelSelectButton");
            Button mainMenuButton = new HapticButton("", "PauseMenu.MainMenuButton");
            Button clearLevelButton = new HapticButton("", "PauseMenu.ClearLevelButton");
            // Shrinks to 95% while pressed and returns to full size on release or cancel, giving
            // feedback through the scale.
            Button removeAdsButton = new HapticButton("", "PauseMenu.RemoveAdsButton") {

                @Override
                public boolean touchDown(com.welronix.ui.event.TouchEvent.Touch[] touchCoordinates,
                        com.welronix.ui.event.TouchEvent event) {
                    setScale(0.95f);
                    return super.touchDown(touchCoordinates, event);
                }

                @Override
                public boolean touchUp(com.welronix.ui.event.TouchEvent.Touch[] touchCoordinates,
                        com.welronix.ui.event.TouchEvent event) {
                    setScale(1.0f);
                    return super.touchUp(touchCoordinates, event);
                }

                @Override
                public boolean touchCancel(com.welronix.ui.event.TouchEvent.Touch[] touchCoordinates,
                        com.welronix.ui.event.TouchEvent event) {
                    setScale(1.0f);
                    return super.touchCancel(touchCoordinates, event);
                }

            };
            Button menuTabButton = new HapticButton("", "ui.InGameMenuTab");
            inGameMenuPullout.setStaticEdgeInsets(new Insets.Int(darkenWidth, 2, darkenWidth, darkenWidth));
            // Width is side strip plus two paddings plus one button width. Height is seven button
            // heights, capped at 90% of the screen height.
            inGameMenuPullout.setSize(betweenButtonHorizontalPadding * 2 + sideSize + levelSelectButton.getWidth(),
                    Math.min(levelSelectButton.getHeight() * 7, darkenViewButton.getHeight() * 0.9f));
            // This starts past the right edge by hangoutSize, so the tab is off screen as well.
            // The slide-in action below moves it until its right edge meets the screen edge.
            inGameMenuPullout.setPosition(darkenViewButton.getWidth() + hangoutSize,
                    (darkenViewButton.getHeight() - inGameMenuPullout.getHeight()) / 2); // hidden
                                                                                         // by
                                                                                         // default
            addChild(inGameMenuPullout);
            inGameMenuPullout.setInteractionEnabled(true);

            // Level numbers run in blocks of 20 and show as zone-level. For example, level 27
            // gives (26 / 20) + 1 = 2 and 26 % 20 + 1 = 7, so "Level 2-7", and level 20 gives
            // "Level 1-20".
            Label levelLabel = new Label("Level " + ((game.getCurrentLevelNumber() - 1) / 20 + 1) + "-"
                    + (((game.getCurrentLevelNumber() - 1) % 20) + 1), "ui.PauseHeaderLabel");
            levelLabel.sizeToFit();

            // Centred horizontally over the button column, 21 scaled units from the top of the
            // pullout.
            levelLabel.setPosition(Point.makePoint(sideSize + betweenButtonHorizontalPadding
                    + (levelSelectButton.getWidth() - levelLabel.getWidth()) / 2, 21 * multiplier));
            inGameMenuPullout.addChild(levelLabel);
            inGameMenuPullout.addChild(levelSelectButton);
            inGameMenuPullout.addChild(mainMenuButton);
            inGameMenuPullout.addChild(clearLevelButton);
            // The remove-ads button is a child of the dim button, not of the pullout. It fades
            // with the dim layer, and its position, set below, is in the dim button's coordinates.
            if (JellyflopApplication.getJellyflopApplication().shouldShowBuyNow())
                darkenViewButton.addChild(removeAdsButton);
            // The banner is shown only while the menu is open; every menu exit path calls
            // hideBanner.
            if (JellyflopApplication.getJellyflopApplication().shouldShowAds()) {
                showBanner();
            }
            inGameMenuPullout.addChild(menuTabButton);

            // Leaves the game: the scene is popped first, so the scene now on top, if it is the
            // MainScene, refreshes its level list.
            levelSelectButton.addListener(new Button.Listener() {
                public void buttonClicked(Button button) {
                    removeHatsMenu();

                    game.setPauseAnimations(false);
                    Director.popScene(); // remove ourself

                    if (Director.getCurrentScene() instanceof MainScene)
                        ((MainScene) Director.getCurrentScene()).refreshLevelSelectContentView();

                    Flurry.inGameLevelSelect();
                    hideBanner();
                }
            });
            // Same as the level-select path, except MainScene is asked to go to its main menu
            // instead.
            mainMenuButton.addListener(new Button.Listener() {
                public void buttonClicked(Button button) {
                    removeHatsMenu();

                    game.setPauseAnimations(false);
                    Director.popScene();

                    if (Director.getCurrentScene() instanceof MainScene)
                        ((MainScene) Director.getCurrentScene()).gotoMainMenu();
                    hideBanner();
                }
            });
            // Closes the menu like resume, but resets the level instead of resuming physics, and
            // restarts the tutorials.
            clearLevelButton.addListener(new Button.Listener() {
                public void buttonClicked(Button button) {
                    removeHatsMenu();

                    game.setPauseAnimations(false);
                    // Slides the pullout back off screen and fades the dim layer. Both are removed
                    // once the sequence ends.
                    inGameMenuPullout.addAction(new SequenceAction(new CompositeAction(new MoveAction(0.2f,
                            inGameMenuPullout, Point.makePoint(darkenViewButton.getWidth() + hangoutSize,
                                    inGameMenuPullout.getY()), false), new FadeToAction(0.1f, darkenViewButton, 0.0f)),
                            new CallFunctionAction(new Runnable() {
                                @Override
                                public void run() {
                                    darkenViewButton.removeFromParent();
                                    inGameMenuPullout.removeFromParent();
                                }
                            })));

                    // Jar is shown and refilled through resetLevel, matching the unselected play
                    // button that resetLevel sets.
                    showJars();
                    resetLevel();
                    game.clearTutorials();
                    game.showTutorials();

                    game.logPressReset();

                    Flurry.inGameClear();

                    menuShown = false;

                    game.resumeJelly(); // resume the bouncing
                    hideBanner();
                }
            });
            // Hands off to the application's buy-now flow and hides the banner; the pause menu
            // itself is left open.
            removeAdsButton.addListener(new Button.Listener() {
                public void buttonClicked(Button button) {

                    Flurry.pauseMenuRemoveAds();
                    JellyflopApplication.getJellyflopApplication().gotoBuyNow();
                    hideBanner();

                }
            });
            // used by the menu tab, the darkened background and the menu key
            resumeListener = new Button.Listener() {
                // Undo steps for the open menu: close the hats panel, slide the pullout out, fade
                // and remove the dim layer, restore physics, and resume the jelly.
                public void buttonClicked(Button button) {
                    removeHatsMenu();

                    game.setPauseAnimations(false);
                    inGameMenuPullout.addAction(new SequenceAction(new CompositeAction(new MoveAction(0.2f,
                            inGameMenuPullout, Point.makePoint(darkenViewButton.getWidth() + hangoutSize,
                                    inGameMenuPullout.getY()), false), new FadeToAction(0.1f, darkenViewButton, 0.0f)),
                            new CallFunctionAction(new Runnable() {
                                @Override
                                public void run() {
                                    darkenViewButton.removeFromParent();
                                    inGameMenuPullout.removeFromParent();
                                }
                            })));
                    game.resume(physicsPlaying); // need to resume in order to
                                                 // turn physics back on
                    Flurry.inGameResume();

                    menuShown = false;

                    game.resumeJelly(); // resume the bouncing
                    hideBanner();
                }
            };
            // The tab and the dim background share one handler, so tapping either one resumes the
            // game.
            menuTabButton.addListener(resumeListener);
            darkenViewButton.addListener(resumeListener);

            // Splits the space left after the 93 top and 72 bottom margins and three button
            // heights into four equal gaps. With scale 1, height 600 and 100 px buttons: (600 -
            // 165 - 300) / 4 = 33, giving y positions 126, 259 and 392.
            int verticalPadding = (inGameMenuPullout.getHeight() - ((int) (93 * multiplier) + (int) (72 * multiplier)) - levelSelectButton
                    .getHeight() * 3) / 4;

            levelSelectButton.setPosition(sideSize + betweenButtonHorizontalPadding, (int) (93 * multiplier)
                    + verticalPadding);
            mainMenuButton.setPosition(sideSize + betweenButtonHorizontalPadding, levelSelectButton.getY()
                    + levelSelectButton.getHeight() + verticalPadding);
            clearLevelButton.setPosition(sideSize + betweenButtonHorizontalPadding, mainMenuButton.getY()
                    + mainMenuButton.getHeight() + verticalPadding);
            // Negative x places the tab left of the pullout, so it stays visible when the pullout
            // slides out and can be tapped.
            menuTabButton.setPosition(-hangoutSize,
                    (int) ((inGameMenuPullout.getHeight() - menuTabButton.getHeight()) / 2f));
            removeAdsButton.setAnchorPoint(.5f, .5f);
            // Centred vertically, and horizontally midway between hatsStartX and the pullout's
            // left edge once the pullout has slid in.
            removeAdsButton.setPosition((darkenViewButton.getWidth() - inGameMenuPullout.getWidth() - hangoutSize + Layout
                    .getDefaultProperties().getChildDictionary("app.MainScene", true).getInt("hatsStartX")) / 2,
                    darkenViewButton.getHeight() / 2);
            // The dim layer starts invisible and fades to full opacity over 0.1 s, while the
            // pullout slides over 0.2 s until its right edge meets the screen edge.
            darkenViewButton.setOpacity(0.0f);
            inGameMenuPullout.addAction(new CompositeAction(new MoveAction(0.2f, inGameMenuPullout, Point.makePoint(
                    darkenViewButton.getWidth() - inGameMenuPullout.getWidth(), inGameMenuPullout.getY()), false),
                    new FadeToAction(0.1f, darkenViewButton, 1.0f)));

            // Added after the pullout and before the hats panel, so it darkens the menu but not
            // the panel.
            darkenView = new View();
            darkenView.setBackgroundColor(new RGBAColor(0.0f, 0.0f, 0.0f, 0.5f));
            darkenView.setOpacity(0.0f);
            darkenView.setInteractionEnabled(false);
            addChild(darkenView);

            // Reuses an existing panel; it is normally null here, since each menu exit calls
            // removeHatsMenu.
            if (hatsView == null) {
                hatsView = new HatsPullableView(Layout.getDefaultProperties()
                        .getChildDictionary("app.MainScene", true).getInt("hatsStartX")) {
                    @Override
                    public void touchDownOnTab(TouchEvent.Touch t, TouchEvent e) {
                        super.touchDownOnTab(t, e);
                        // Touching the tab while the panel is out fades the dim layer away and
                        // applies the chosen hat to the game.
                        if (!isAtStart()) {
                            GameScene.this.darkenView.addAction(new FadeToAction(0.2f, GameScene.this.darkenView, 0.0f));
                            GameScene.this.updateHat();
                        }
                    }

                    @Override
                    protected void changeState() {
                        super.changeState();
                        // Each change of panel state that leaves it away from its start fades the
                        // dim layer back in.
                        if (!isAtStart()) {
                            GameScene.this.darkenView.addAction(new FadeToAction(0.2f, GameScene.this.darkenView, 1.0f));
                        }
                    }
                };
                addChild(hatsView);
            }
            hatsView.animateIn();
        }
    }

    /**
     * Pushes the hat choice to both the jelly and the game layer, so both redraw it.
     */
    private void updateHat() {
        game.jelly.updateHat();
        game.getGameLayer().updateHat();
    }

    /**
     * Animates the panel out and drops both references, so the next menu opening rebuilds them.
     */
    private void removeHatsMenu() {
        if (hatsView != null) {
            hatsView.animateOut();
            hatsView = null;
        }
        if (darkenView != null) {
            darkenView.removeFromParent();
            darkenView = null;
        }
    }

    public void snapBackAfterAdjustment() {
    }

    /**
     * This gets called when the play button is pressed.
     */
    private void startLevel() {

        game.startLevel();
    }

    /**
     * This gets called when the stop button is pressed.
     */
    private void stopLevel() {

        // Counts this restart, which comes from the stop button and not from the jelly dying,
        // before stopping the game.
        game.pNonDeathRestarts++;
        game.stopLevel();
    }

    /**
     * Resets the game, reshows tutorials, and returns the HUD to its pre-play state: play button
     * unselected and the jar refilled.
     */
    public void resetLevel() {
        game.resetLevel();
        game.showTutorials();
        playButton.setSelected(false);
        bounceJar.refill();

    }

    /**
     * Used after a level run ends, to show the jar and put the play button back in its visible,
     * unselected state.
     */
    public void resetPlayButton() {
        showJars();
        playButton.setVisible(true);
        playButton.setSelected(false);
    }

    public void showJars() {
        if (bounceJar != null) {
            // Pending jar moves are finished first, so a quick play-stop pair does not leave two
            // moves fighting over the position.
            jarsView.finishAllActions();
            // Slides over 0.25 s back to x 0 and keeps the current y.
            jarsView.addAction(new MoveAction(0.25f, jarsView, new Point.Float(0, jarsView.getY())));
        }
    }

    private void hideJars() {
        if (bounceJar != null) {
            jarsView.finishAllActions();
            // Slides left by twice the jar view's width, which is enough to push it fully off
            // screen.
            jarsView.addAction(new MoveAction(0.25f, jarsView, new Point.Float(-jarsView.getWidth() * 2, jarsView.getY())));
        }
    }

    public View getJarsView() {
        return jarsView;
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Each time the scene appears, tutorials are reshown and Flurry resumes level timing;
     * disappearing pauses that timing.
     */
    public void sceneDidAppear(boolean animated) {
        game.showTutorials();
        Flurry.resumeLevel();
    }

    public void sceneWillDisappear(boolean animated) {
        Flurry.pauseLevel();
    }

    // override back and menu button presses
    @Override
    public boolean escapePressed(KeyEvent event) {
        // An open buy-now popup takes the back press first, is dismissed, and nothing else
        // happens.
        for (int i = 0; i < getNumberOfChildren(); i++) {
            if (getChildAt(i) instanceof BuyNowPopUp) {
                ((BuyNowPopUp) getChildAt(i)).dismiss(false);
                return true;
            }

        }
        // Back opens the menu when it is closed. When open, it first closes the hats panel, and
        // otherwise leaves to level select without resetting the level.
        if (!menuShown) {
            buttonClicked(menuButton);
        } else {
            if (hatsView != null && hatsView.isShowing())
                hatsView.dismiss();
            else { // go to level select, but don't clear level
                Director.popScene();
                if (Director.getCurrentScene() instanceof MainScene)
                    ((MainScene) Director.getCurrentScene()).refreshLevelSelectContentView();
                hideBanner();
            }
        }
        return true; // returning true keeps the app from exiting
    }

    @Override
    public boolean menuPressed(KeyEvent event) {
        // Menu key toggles: open the menu, else close the hats panel, else run the same resume
        // path as tapping the tab.
        if (!menuShown) {
            buttonClicked(menuButton);
        } else if (hatsView != null && hatsView.isShowing()) {
            hatsView.dismiss();
        } else if (resumeListener != null)
            resumeListener.buttonClicked(null);
        return true; // don't pull up system menu
    }

    /**
     * Returns the amount the jar itself reports from changeAmount, which callers should use
     * instead of the requested amount.
     */
    public float changeAmountForJar(float amount) {
        float actualAmount = bounceJar.changeAmount(amount);

        return actualAmount;
    }

    public Point getMiddleOfJar() {
        // Centre of the jar view in scene coordinates, from its position plus half its size.
        return Point.makePoint(jarsView.getX() + jarsView.getWidth() / 2, jarsView.getY() + jarsView.getHeight() / 2);
    }

    public float getJarRadius() {
        // Half of the smaller side; for example, an 80 x 60 view gives 30.
        return Math.min(jarsView.getWidth() / 2.0f, jarsView.getHeight() / 2.0f);
    }

    public float getPercentJellygelRemaining() {
        return bounceJar.getPercentLeft();
    }

    public LineJar getBounceJar() {
        return bounceJar;
    }

    public Button getPlayButton() {
        return playButton;
    }

    public View getJarView() {
        return jarsView;
    }

    /**
     * Raised in this order, so the jar ends on top, then the menu button, play button and game,
     * with every other child behind them.
     */
    public void ensureLabelBehindGame() { // brings the game and the HUD in
                                          // front of the other children
        bringChildToFront(game);
        bringChildToFront(playButton);
        bringChildToFront(menuButton);
        bringChildToFront(jarsView);
    }

}
