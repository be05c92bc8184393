/*
 * Builds the end-of-level panel, which shows three empty drop slots, a message chosen by the
 * number of drops collected, the score, an optional new-high-score badge, and next, replay and
 * menu buttons. The static levelEnd wraps the panel in a DialogView, adds a level title and an
 * achievement check, shows it modally, and returns the tag recorded from the button click. After
 * the dialog appears, a chain of actions runs in order: the jelly rises from behind the dialog
 * background, then each collected drop falls into its slot with sound, haptics, particles and a
 * sparkle, and finally a feather flies in. A button click starts the jelly's reverse trip, and
 * that trip ends the modal. The static jellyFront lets updateHat redress whichever jelly is
 * currently on screen.
 */
package com.welronix.jellyflop_demobuynow.dialog;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.SaveInfo;
import com.welronix.jellyflop_demobuynow.game.gameobject.Jelly;
import com.welronix.jellyflop_demobuynow.scene.mainsceneviews.HatsPullableView;
import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.jellyflop_demobuynow.util.HapticButton;
import com.welronix.jellyflop_demobuynow.util.JFEaseScaleAction;
import com.welronix.jellyflop_demobuynow.util.JFEasingAction;
import com.welronix.system.Image;
import com.welronix.system.Preferences;
import com.welronix.system.Sound;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Node;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RotationAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.animation.AnimatedView;
import com.welronix.ui.animation.AnimationSequence;
import com.welronix.ui.animation.AnimationView;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.ui.particles.ParticleProducer;
import com.welronix.ui.particles.ParticleSystem2D;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Size;
import com.tapjoy.TapjoyConnect;

import java.io.IOException;

public class LevelEndView extends View implements DialogView.DialogListener {
   /**
    * Timings are in seconds. Each filled drop falls for DROP_IN_TIME, and the next drop starts
    * DROP_OVERLAP_TIME before the current one lands, so 0.25 − 0.07 = 0.18 s after it.
    */
   private static final float DROP_IN_TIME = 0.25f;
	private static final float DROP_OVERLAP_TIME = 0.07f;
	
	/**
	 * The jelly's rise has two legs, start to apex and then apex to rest, totalling 0.4 s. The
	 * exit plays the same two legs in reverse order.
	 */
	private static final float JELLY_ANIM_PART_1 = 0.2f;
	private static final float JELLY_ANIM_PART_2 = 0.2f;
	
	/**
	 * The feather slides in over 0.1 s. Its wiggle then takes 0.1/3 s, 0.1/3 s and 0.1 s.
	 */
	private static final float FEATHER_IN_TIME = 0.1f;
	private static final float FEATHER_WIGGLE_TIME = 0.1f;
	
	/**
	 * A sparkle fades in over half of this time and out over the other half while it turns a
	 * quarter turn.
	 */
	private static final float SHINE_TIME = 0.5f;
	/**
	 * Indexed by the *_BUTTON constants below. The same index decides which tab background and
	 * offset each button gets in the constructor.
	 */
	protected Button[] buttons;

	public static final int NEXT_BUTTON = 0;
	public static final int REPLAY_BUTTON = 1;
	public static final int MENU_BUTTON = 2;
	
	
	/**
	 * Loaded at the end of the constructor, so finishDrop only has to play it.
	 */
	private Sound drop = Sound.getSoundNamed("droplet_sound.ogg");
	/**
	 * Stays -1 until a click is recorded, and levelEnd returns this value.
	 */
	private int selectedButton = -1;
	/**
	 * Set when the entrance animation starts and cleared when the closing starts.
	 */
	private boolean isShowing = false;

	
	/**
	 * Jelly path points, filled in by startAnimation and reused in reverse by
	 * animateOutBeforeDialogAnimatesOut. The *InDialogView points are converted into DialogView
	 * coordinates, while the *InDialogBackground points are the same offsets left unconverted.
	 */
	private Point startPointInDialogView = Point.makePoint(0,0);
	private Point apexPointInDialogView = Point.makePoint(0,0);
	private Point endPointInDialogView = Point.makePoint(0,0);
	private Point apexPointInDialogBackground = Point.makePoint(0,0);
	private Point endPointInDialogBackground = Point.makePoint(0,0);
	
   /**
    * Layout overrides for this view. Most lookups pass a default that is used when the key is
    * absent, but buttonTextSpacing in layoutContent does not.
    */
   private LayoutDictionary dict  = Layout.getDefaultProperties().getDictionary("LevelEndView");

	
	/**
	 * Multiplies every layout offset and size read from dict, so the design values are in unscaled
	 * units.
	 */
	private float scaleAmount = JellyflopApplication.getGlobalScaleAmount();
	private int waterDropsCollected;
	private int levelScore;
	private int prevLevelScore;
	/**
	 * Holds the drop slots, the message, the score and the badge. It is built non-interactive so
	 * touches reach the buttons.
	 */
	protected View content;

	private Label flavorText;

	
	private Sprite emptyDrop1;
	private Sprite emptyDrop2;
	private Sprite emptyDrop3;
	/**
	 * Static so that updateHat can reach the jelly on screen. Only the latest shown view is
	 * tracked, and the exit animation sets it back to null.
	 */
	private static AnimationView jellyFront;
	private AnimationView jellyBack;

	/**
	 * Created lazily by getGroup, which places it at this view's position on top of the dialog.
	 */
	private AtlasSpriteGroup group;
	/**
	 * Created lazily by getParticleSystem and reused for every drop splash.
	 */
	private ParticleSystem2D instancePermanentSystem;
	private int levelNumber;
	
	/**
	 * Stores the results, builds the content and buttons, and reports Tapjoy actions. It then lays
	 * out the content last, because layoutContent needs the stored counts and the content view.
	 */
	protected LevelEndView(int waterDropsCollected, int levelScore, int prevLevelScore, int tries, int levelNumber, Button.Listener listener){
		this.waterDropsCollected = waterDropsCollected;
		this.levelScore = levelScore;
		this.prevLevelScore = prevLevelScore;
		this.levelNumber = levelNumber;
		content = createContent();
		content.setInteractionEnabled(false);
		addChild(content);
		
		buttons = new Button[3];
		buttons[NEXT_BUTTON] = new HapticButton("LevelEndView.nextButton", false);
		buttons[REPLAY_BUTTON] = new HapticButton("LevelEndView.replayButton", false);
		buttons[REPLAY_BUTTON].tag = REPLAY_BUTTON;
		buttons[MENU_BUTTON] = new HapticButton("LevelEndView.menuButton", false);
		buttons[MENU_BUTTON].tag = MENU_BUTTON;
		// Tapjoy reporting is skipped entirely when no connect instance exists.
		TapjoyConnect tapjoyInstance = TapjoyConnect.getTapjoyConnectInstance();
		if(tapjoyInstance!=null){
			boolean worldOneCompleted = true;
			// The world-one action needs levels 0 through 3 of zone 0 to be complete, and any one
			// incomplete level clears the flag.
			for (int i =0;i<4;i++){
				if(!SaveInfo.isLevelComplete(0,i)){
					worldOneCompleted = false;
				}
			}
			if (worldOneCompleted)
				tapjoyInstance.actionComplete("TAPJOY_ACTION_ID_WORLD_ONE_COMPLETE");
			
			// Reported from the tenth completed level on.
			if(SaveInfo.countLevelsComplete()>=10)
				TapjoyConnect.getTapjoyConnectInstance().actionComplete("TAPJOY_ACTION_ID_TEN_LEVELS_COMPLETE");
		}
		// Copies the clicked button's tag into selectedButton so that levelEnd can return it after
		// showModal.
		Button.Listener choiceRecorder = new Button.Listener() {

			public void buttonClicked(Button button) {
				selectedButton = button.tag;
			}
		};
		
		buttonViews = new View[buttons.length];
		
		// The insets are scaled and truncated to whole pixels. For example, an inset of 23 at
		// scale 1.5 gives (int)34.5 = 34.
		Insets rightTabEdgeInsets = Insets.toInt(dict.getInsets("rightTabEdgeInsets", 23, 6, 0, 0));
		Size rightTabSize = dict.getSize("rightTabSize", 95, 53);
		ExpandingImageView rightTab = new ExpandingImageView();
		rightTab.setImage(Image.getImage("endlevel_dialogue_bottonholder_right.ctx"));
		rightTab.setStaticEdgeInsets(new Insets.Int((int)(rightTabEdgeInsets.getLeft()*scaleAmount), (int)(rightTabEdgeInsets.getRight()*scaleAmount), (int)(rightTabEdgeInsets.getTop()*scaleAmount), (int)(rightTabEdgeInsets.getBottom()*scaleAmount)));
		rightTab.setSize(rightTabSize.getWidth()*scaleAmount, rightTabSize.getHeight()*scaleAmount);

		Insets leftTabEdgeInsets = Insets.toInt(dict.getInsets("leftTabEdgeInsets", 6, 23, 0, 0));
		Size leftTabSize = dict.getSize("leftTabSize", 130, 53);
		ExpandingImageView leftTab = new ExpandingImageView();
		leftTab.setImage(Image.getImage("endlevel_dialogue_bottonholder_left.ctx"));
		leftTab.setStaticEdgeInsets(new Insets.Int((int)(leftTabEdgeInsets.getLeft()*scaleAmount), (int)(leftTabEdgeInsets.getRight()*scaleAmount), (int)(leftTabEdgeInsets.getTop()*scaleAmount), (int)(leftTabEdgeInsets.getBottom()*scaleAmount)));
		leftTab.setSize(leftTabSize.getWidth()*scaleAmount, leftTabSize.getHeight()*scaleAmount);

		Point leftButtonOffset = dict.getPoint("firstButtonOffset",0, 12);
		Point rightButtonOffset = dict.getPoint("secondButtonOffset",11, 12);
		int leftTabXOffset = dict.getInt("leftTabXOffset", 6);

		// Next sits on the right tab at secondButtonOffset. Replay sits on the left tab, which is
		// shifted by leftTabXOffset. Menu gets no tab and only the first-button offset.
		for (int i=0; i< buttons.length; i++) {
			buttonViews[i] = new View();
			View buttonBase = i == NEXT_BUTTON ? rightTab : leftTab;
			// leftTab is a single instance shared by the replay and menu slots, and it is added
			// only under replay.
			if (i != MENU_BUTTON)
				buttonViews[i].addChild(buttonBase);
			buttonViews[i].addChild(buttons[i]);
			if(i==REPLAY_BUTTON){
				buttonBase.setX(leftTabXOffset*scaleAmount);
				buttons[i].setPosition(leftButtonOffset.getX()*scaleAmount, leftButtonOffset.getY()*scaleAmount);
			}else if (i == MENU_BUTTON){
				buttons[i].setPosition(leftButtonOffset.getX()*scaleAmount, leftButtonOffset.getY()*scaleAmount);
			}else
				buttons[i].setPosition(rightButtonOffset.getX()*scaleAmount, rightButtonOffset.getY()*scaleAmount);
			
			
			// Runs after the children are positioned, so the wrapper's bounds include the tab and
			// the button offsets.
			buttonViews[i].sizeToFit();
			buttons[i].addListener(choiceRecorder);
			if (listener != null) {
				buttons[i].addListener(listener);
			}
		}
		layoutContent();
		// Loaded once here so finishDrop can just play it.
		drop.load();
	}
	
	
	/**
	 * Adds the listener to all three buttons. levelEnd uses this to start the exit animation on
	 * any click.
	 */
	public void addListener(Button.Listener listener) {
		for (int i=0; i < buttons.length; i++) {
			buttons[i].addListener(listener);
		}
	}
	
	public int getSelectedButton() {
		return selectedButton;
	}
	
	/**
	 * An overridable hook that returns the container for the result widgets. Here it is an empty
	 * view that layoutContent fills.
	 */
	protected View
	createContent() {
		View content = new View();
		return content;
	}
	
	/**
	 * One wrapper per button, holding its tab background and the button. The array is handed to
	 * DialogView.setButtonViews.
	 */
	private View[] buttonViews;

	/**
	 * Lays the three slots out in a row below the message, centers the message and the score on
	 * the middle slot, and sizes this view to the content plus padding.
	 */
	private void
	layoutContent() {
		emptyDrop1 = new Sprite("endlevel_drop_empty.ctx");
		emptyDrop2 =new Sprite("endlevel_drop_empty.ctx");
		emptyDrop3 =new Sprite("endlevel_drop_empty.ctx");
		
		// 1, 2 and 3 drops pick their own words, and any other count, including 0, keeps
		// "complete!".
		String message = "complete!";
		if(waterDropsCollected==1)message="great!";
		else if(waterDropsCollected==2)message="awesome!";
		else if(waterDropsCollected==3)message="perfect!";
		
		flavorText = new Label(message, "ui.Label");
		flavorText.sizeToFit();
		Label score = new Label(""+levelScore, "ui.Label");
		score.sizeToFit();
		content.addChild(emptyDrop1);
		content.addChild(emptyDrop2);
		content.addChild(emptyDrop3);

		content.addChild(flavorText);
		content.addChild(score);

		int dropStartX = dict.getInt("dropStartX", 50);
		int flavorTextY = dict.getInt("flavorTextY", 6);
		int scoreYPadding = dict.getInt("scoreYPadding", 10);
		
		// The slots start at dropStartX, at the message's height, so the row sits just under the
		// text band.
		emptyDrop1.setPosition(dropStartX*scaleAmount, flavorText.getHeight());

		
		// Slots are spaced 1.1 widths apart. With 40-pixel slots starting at x 75, the later slots
		// land at 119 and 163.
		emptyDrop2.setPosition(emptyDrop1.getX()+emptyDrop1.getWidth()*1.1f, emptyDrop1.getY());

		emptyDrop3.setPosition(emptyDrop2.getX()+emptyDrop2.getWidth()*1.1f, emptyDrop1.getY());
		// Centered on the middle slot: for a slot at x 119 with width 40 and a 60-wide label, 119
		// + 20 − 30 = 109.
		flavorText.setPosition(emptyDrop2.getX()+emptyDrop2.getWidth()/2-flavorText.getWidth()/2, flavorTextY*scaleAmount);
		score.setPosition(emptyDrop2.getX()+emptyDrop2.getWidth()/2-score.getWidth()/2, emptyDrop2.getY()+emptyDrop2.getHeight()+scoreYPadding*scaleAmount);
		// The badge appears only when a previous score exists and was beaten. A first clear, with
		// prevLevelScore 0, shows no badge.
		if(prevLevelScore>0 && levelScore>prevLevelScore){
			Sprite newHigh = new Sprite("endlevel_dialogue_highscore_new.ctx");
			
			// The anchor is 70% across and 45% down, truncated to a whole pixel first. For a width
			// of 57, (int)39.9 = 39 gives 39/57.
			newHigh.setAnchorPoint((int)(newHigh.getWidth()*0.7f)/newHigh.getWidthf(), (int)(newHigh.getHeight()*0.45f)/newHigh.getHeightf());
	
			newHigh.setPosition(score.getX(), score.getY());
			content.addChild(newHigh);
		}
		
		// 50 scaled units are added to the width, and the unscaled buttonTextSpacing is added to
		// the height to leave room for the buttons.
		content.sizeToFit();
      setSize(
    		   content.getWidth() + 50.0f*scaleAmount,
    		   content.getHeight() + dict.getInt("buttonTextSpacing"));
	}
	
	public void
	dialogDidHide(DialogView view, boolean animated) {
	}
	
	/**
	 * startAnimation needs an enclosing DialogView, so the entrance runs only once the dialog has
	 * been shown.
	 */
	public void
	dialogDidShow(DialogView view, boolean animated) {
	    setInitialFocus();
	    startAnimation();
	}
	
	public void
	setInitialFocus() {
	}
	
	public void
	dialogWillHide(DialogView view, boolean animated) {
	}
	
	public void
	dialogWillShow(DialogView view, boolean animated) {
	}
	
	/**
	 * Creates the back and front jelly layers on the dialog and starts both rises together. The
	 * front sequence's final callback starts the drop chain.
	 */
	private void startAnimation(){
		isShowing = true;
		// Each point is given in background-image space at 10 scaled units right of this view.
		// Start is 22 below it, apex 108 above, and rest 58 above, and each is converted into
		// DialogView space.
		View.convertPoint(getDialogView().getBackgroundExpandingImage(), getDialogView(), Point.makePoint(10*scaleAmount+getX(), 22*scaleAmount+getY()), startPointInDialogView);
		View.convertPoint(getDialogView().getBackgroundExpandingImage(), getDialogView(), Point.makePoint(10*scaleAmount+getX(), -108*scaleAmount+getY()), apexPointInDialogView);
		View.convertPoint(getDialogView().getBackgroundExpandingImage(), getDialogView(), Point.makePoint(10*scaleAmount+getX(), -58*scaleAmount+getY()), endPointInDialogView);
		// The front jelly's second leg uses these unconverted points, while the back jelly stays
		// in DialogView coordinates for both legs.
		apexPointInDialogBackground = Point.makePoint(10*scaleAmount+getX(), -108*scaleAmount+getY());
		endPointInDialogBackground = Point.makePoint(10*scaleAmount+getX(), -58*scaleAmount+getY());
		// Both layers come from the shared Jelly animation and are scaled and centered the same
		// way, so they overlap as one body.
		jellyBack = new AnimationView();
		jellyBack.setSequence(Jelly.getJellyAnimation().getSequence("plank_back"));
		jellyBack.setAnchorPoint(0.5f, 0.5f);
		jellyBack.setScale(scaleAmount);
		getDialogView().addChild(jellyBack);
		getDialogView().sendChildToBack(jellyBack);
		jellyBack.setPosition(startPointInDialogView);
		
		jellyFront = new AnimationView();
		jellyFront.setSequence(Jelly.getJellyAnimation().getSequence("plank_front"));
		jellyFront.setAnchorPoint(0.5f, 0.5f);
		jellyFront.setScale(scaleAmount);
		getDialogView().addChild(jellyFront);		
		getDialogView().sendChildToBack(jellyFront);
		jellyFront.setPosition(startPointInDialogView);
		updateHat();
		// Both layers start behind the background. Only the front layer is brought forward, at the
		// apex.
		setJellyHidden();
		//move jelly upwards
		addAction(
			new SequenceAction(
				new JFEasingAction(JELLY_ANIM_PART_1, jellyFront, startPointInDialogView.getX(),startPointInDialogView.getY(), apexPointInDialogView.getX(), apexPointInDialogView.getY(), 2), 
				new CallFunctionAction(new Runnable(){
					public void run() {
						setJellyVisible();
					}
				}),
				new JFEasingAction(JELLY_ANIM_PART_2, jellyFront, apexPointInDialogBackground.getX(),apexPointInDialogBackground.getY(), endPointInDialogBackground.getX(), endPointInDialogBackground.getY(), 1),
				new CallFunctionAction(new Runnable(){
					public void run() {
						startWaterDrops();
					}
				})
			)
		);
		// The back layer follows the same timing but has no callbacks, so the drop chain starts
		// exactly once.
		addAction(
			new SequenceAction(
				new JFEasingAction(JELLY_ANIM_PART_1, jellyBack, startPointInDialogView.getX(),startPointInDialogView.getY(), apexPointInDialogView.getX(), apexPointInDialogView.getY(), 2), 
				new JFEasingAction(JELLY_ANIM_PART_2, jellyBack, apexPointInDialogView.getX(),apexPointInDialogView.getY(), endPointInDialogView.getX(), endPointInDialogView.getY(), 1)
			)
		);
		
	}
	/**
	 * Called at the apex, so the front layer appears in front of the background only after
	 * clearing it.
	 */
	protected void setJellyVisible() {
		getDialogView().moveInFrontOfBackground(jellyFront);
	}
	private void setJellyHidden() {
		getDialogView().moveBehindBackground(jellyFront);
		getDialogView().moveBehindBackground(jellyBack);
	}
	/**
	 * With no drops collected, the sequence skips straight to the feather.
	 */
	private void startWaterDrops(){
		if (waterDropsCollected > 0)
			dropFilledInDrop(0);
		else 
			doFeatherAnimation();
		
	}
	/**
	 * Index 0 and 1 pick the first two slots, and any other index falls to the third slot.
	 * continueAnimation never passes an index above 2 for collected counts of 3 or less.
	 */
	private void dropFilledInDrop(final int dropIndex){
		final Sprite dropView;
		if(dropIndex==0)
			dropView = emptyDrop1;
		else if (dropIndex ==1)
			dropView = emptyDrop2;
		else 
			dropView = emptyDrop3;

		final Sprite filled = new Sprite("endlevel_drop_filled.ctx");

		// The filled drop lives on the dialog, so its position adds this view's own offset to the
		// slot's local position.
		getDialogView().addAnyViewOnTop(filled);
		filled.setAnchorPoint(0.5f, 0.5f); filled.setScale(1.5f);
		Point filledDropTopOffset = dict.getPoint("filledDropOffset", 1, -30);
		
		// The drop starts filledDropOffset above the slot's top center at 1.5× scale.
		filled.setPosition(getX()+dropView.getX()+dropView.getWidth()/2+filledDropTopOffset.getX()*scaleAmount, getY()+dropView.getY()+filledDropTopOffset.getY()*scaleAmount);	
		
		Point filledDropBottomOffset = dict.getPoint("filledDropBottomOffset", 1, 3);
		// The landing point is the slot's center plus filledDropBottomOffset. Its coordinates are
		// read as floats when the easing action is built, so later reuse of the shared tempPoint
		// does not move this drop.
		tempPoint.set(getX()+dropView.getX()+dropView.getWidth()/2+filledDropBottomOffset.getX()*scaleAmount,getY()+dropView.getY()+dropView.getHeight()/2+filledDropBottomOffset.getY()*scaleAmount);
		float fullScaleAmount = 1.5f;
		// The scale shrinks from 1.5 to 1 during the same 0.25 s fall.
		filled.addAction(new JFEaseScaleAction(DROP_IN_TIME, filled, fullScaleAmount, 1f, 1));
		filled.addAction(new SequenceAction(new JFEasingAction(DROP_IN_TIME, filled, filled.getXf(), filled.getYf(), tempPoint.getXf(), tempPoint.getYf(), 1), new CallFunctionAction(new Runnable(){
			public void run() {
				finishDrop(dropIndex);
		}})));
		// The next step fires 0.18 s in, before the landing. With 2 drops, the falls start at 0 s
		// and 0.18 s, and the feather starts at 0.36 s.
		filled.addAction(new SequenceAction(new WaitAction(DROP_IN_TIME-DROP_OVERLAP_TIME), new CallFunctionAction(new Runnable(){
			public void run() {
				continueAnimation(dropIndex+1);
		}})));
	}
	
	/**
	 * Returns the nearest DialogView ancestor, or null if there is none. The animation methods
	 * dereference the result, so they need this view to be inside a dialog.
	 */
	private DialogView getDialogView(){
		Node theParentNode = this.getParentNode();
		while(theParentNode!=null){
			if(theParentNode instanceof DialogView){
				return (DialogView)theParentNode;
			}else
				theParentNode = theParentNode.getParentNode();
		}
		return null;
	}
	/**
	 * nextDropIndex also counts the drops already started, so the chain stops after
	 * waterDropsCollected falls and then always ends with the feather.
	 */
	private void continueAnimation(int nextDropIndex){
		if(waterDropsCollected>nextDropIndex)
			dropFilledInDrop(nextDropIndex);
		else 
			doFeatherAnimation();
	}
	/**
	 * Runs when a filled drop lands. It plays the sound and haptic, emits a splash, sparkles, and
	 * hides the empty slot underneath.
	 */
	private void finishDrop(int dropIndex){
		drop.play();
		
		final Sprite referenceSprite;
		if(dropIndex==0)referenceSprite = emptyDrop1;
		else if(dropIndex==1)referenceSprite = emptyDrop2;
		else referenceSprite = emptyDrop3;
		ParticleSystem2D system = getParticleSystem();
		// The haptic lasts half the fall time: 0.25 × 1000 × 0.5 = 125 ms.
		JellyflopApplication.playHaptic(26, (long) (DROP_IN_TIME*1000*0.5f));
		// If the particle file fails to load, only the splash is lost. The sparkle and the slot
		// hiding still run.
		try {
			ParticleProducer dropProducer = new ParticleProducer("drop.particle");
			dropProducer.setPosition(getX()+referenceSprite.getX()+referenceSprite.getWidth()/2,getY()+referenceSprite.getY()+referenceSprite.getHeight()/4);
			system.addProducer(dropProducer);
			system.setAtlas(TextureAtlas.getAtlasNamed("particles.atlas"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Unscaled, because createShine applies scaleAmount itself.
		Point waterDropSparkleOffset = Point.makePoint(55, 58);
		createShine(referenceSprite.getPosition(), waterDropSparkleOffset );
		// Hiding the empty slot leaves the landed filled drop as the only visible sprite there.
		referenceSprite.setVisible(false);
	}
	/**
	 * Places the feather's target just right of the third slot at the message's height. The
	 * feather starts featherFlyOffset away, slides in over 0.1 s, then wiggles.
	 */
	private void doFeatherAnimation(){
		final Sprite feather = new Sprite("feather_dialogue.ctx");
		feather.setAnchorPoint(0f, 1);
		getDialogView().addAnyViewOnTop(feather);
		Point featherPositionOffset = dict.getPoint("featherPositionOffset", 10, 15);
		// Stored in the shared tempPoint, which MoveAction then receives.
		tempPoint.set(getX()+emptyDrop3.getX()+emptyDrop3.getWidth()+featherPositionOffset.getX()*scaleAmount,getY()+flavorText.getY()+featherPositionOffset.getY()*scaleAmount);
		Point featherFlyOffset = dict.getPoint("featherFlyOffset", 60, -60);
		feather.setPosition(tempPoint.getX()+featherFlyOffset.getX()*scaleAmount, tempPoint.getY()+featherFlyOffset.getY()*scaleAmount);
		feather.addAction(new SequenceAction(new MoveAction(FEATHER_IN_TIME, feather, tempPoint), new CallFunctionAction(new Runnable(){
			public void run() {
				finishFeatherAnimation(feather);
			}
		})));
	}
	private void finishFeatherAnimation(Sprite feather){
		// The three steps swing the angle from 0 to −π/60, on to π/80, and back to 0.
		feather.addAction(new SequenceAction(new RotationAction(feather, new float[][]{{0,-(float)Math.PI/60}}, FEATHER_WIGGLE_TIME/3), new RotationAction(feather, new float[][]{{-(float)Math.PI/60,(float)Math.PI/80}}, FEATHER_WIGGLE_TIME/3), new RotationAction(feather, new float[][]{{(float)Math.PI/80,0}}, FEATHER_WIGGLE_TIME)));
		Point featherSparkleOffset = Point.makePoint(4, -4);
		createShine(feather.getPosition(), featherSparkleOffset);
	}
	/**
	 * The position is shifted by this view's position because the sparkle group sits at this
	 * view's position. Both offsets are multiplied by scaleAmount here.
	 */
	private void createShine(Point position, Point offsetScaled){
		AtlasSprite shine = new AtlasSprite("extra_sparkle.png", getGroup());
		
		shine.setAnchorPoint(0.5f, 0.5f);
		shine.setPosition(position.getX()-getX() + offsetScaled.getX()*scaleAmount,position.getY()-getY() + offsetScaled.getY()*scaleAmount);
		shine.setOpacity(0f);
		
		shine.addAction(new RotationAction(shine, (float)Math.PI/2, SHINE_TIME));
		// The sparkle starts transparent, peaks at 0.25 s, and removes itself after 0.5 s, so
		// repeated sparkles do not accumulate.
		shine.addAction(new SequenceAction(new FadeToAction(SHINE_TIME/2, shine, 1), new FadeToAction(SHINE_TIME/2, shine, 0), new CommonAction.RemoveFromParentAction(shine)));
		
	}
	
	/**
	 * The atlas is chosen by the current level's zone string, so it needs a running game with a
	 * loaded level.
	 */
	private AtlasSpriteGroup getGroup(){
		if(group==null){
			group = new AtlasSpriteGroup(JellyflopApplication.getGame().getLevel().getZoneStr()+"_gamelayer.atlas");
			getDialogView().addAnyViewOnTop(group);
			group.setPosition(getX(), getY());
			group.setIndividuallyColored(true);
			group.getParentNode().bringChildToFront(group);
		}
		// Each call puts the particle system back in front, so splashes stay above the sparkle
		// group created later.
		if(instancePermanentSystem!=null)
			instancePermanentSystem.getParentNode().bringChildToFront(instancePermanentSystem);
		return group;
	}
	
	/**
	 * One system serves all drops, and each landing adds another producer to it.
	 */
	private ParticleSystem2D getParticleSystem(){
		if(instancePermanentSystem==null){
			instancePermanentSystem = new ParticleSystem2D();
			getDialogView().addAnyViewOnTop(instancePermanentSystem);
		}
		return instancePermanentSystem;
	}
	
	/**
	 * Reverses the entrance. Interaction is disabled first, so no second click can start another
	 * exit while the jelly retreats.
	 */
	public void animateOutBeforeDialogAnimatesOut(){
		Achievement.dismissHatAchievement();
		isShowing = false;
		getDialogView().setInteractionEnabled(false);

		// The front layer drops back to the apex in background space, hides behind the background,
		// and then returns to the start in DialogView space.
		addAction(
				new SequenceAction(
					new JFEasingAction(JELLY_ANIM_PART_2, jellyFront, endPointInDialogBackground.getX(),endPointInDialogBackground.getY(), apexPointInDialogBackground.getX(), apexPointInDialogBackground.getY(), 2), 
					new CallFunctionAction(new Runnable(){
						public void run() {
							setJellyHidden();
						}
					}),
					new JFEasingAction(JELLY_ANIM_PART_1, jellyFront, apexPointInDialogView.getX(),apexPointInDialogView.getY(), startPointInDialogView.getX(), startPointInDialogView.getY(), 1),
					new CallFunctionAction(new Runnable(){
						public void run() {
							// Only this callback ends the modal. It is reached after the front
							// layer's 0.4 s trip, and it clears the static jellyFront so that
							// updateHat becomes a no-op.
							if(jellyFront!=null){
								jellyFront.removeFromParent();
								jellyFront=null;
								getDialogView().endModal();
							}
						}
					})
				)
			);
		// The back layer retreats in parallel and only removes itself.
		addAction(
			new SequenceAction(
				new JFEasingAction(JELLY_ANIM_PART_2, jellyBack, endPointInDialogView.getX(),endPointInDialogView.getY(), apexPointInDialogView.getX(), apexPointInDialogView.getY(), 2), 
				new JFEasingAction(JELLY_ANIM_PART_1, jellyBack, apexPointInDialogView.getX(),apexPointInDialogView.getY(), startPointInDialogView.getX(), startPointInDialogView.getY(), 1),
				new CallFunctionAction(new Runnable(){
					public void run() {
						if(jellyBack!=null){
							jellyBack.removeFromParent();
							jellyBack=null;
						}
					}
				})
		
			)
		);	
	}
	
	/**
	 * Shared scratch point used by the drop and feather placement of every instance.
	 */
	private static final Point tempPoint = new Point.Int(0,0);
	/**
	 * Dresses the on-screen jelly in the hat stored in preferences, and does nothing when no jelly
	 * is shown. The image is set on frame 0 of the shared Jelly animation sequences, and then the
	 * matching swap view is made visible.
	 */
	public static void updateHat(){
		if(jellyFront !=null){
			AnimationView jellySwapScale = (AnimationView) jellyFront.getView("swap_scale2");
			AnimationView jellySwapNoScale = (AnimationView) jellyFront.getView("swap_noscale2");
			AnimationView jellySwapAccessory = (AnimationView) jellyFront.getView("swap_accessory4");
			String currentHat = Preferences.getSharedPreferences().getString("currentHat");
			boolean scale =Preferences.getSharedPreferences().getBoolean("currentHatScale");
			// "none" hides the scaled, unscaled and accessory views together.
			if (currentHat.equals("none")){
				jellySwapScale.setVisible(false);
				jellySwapNoScale.setVisible(false);
				jellySwapAccessory.setVisible(false);
			}else{
				if(scale){
					// The currentHatScale flag chooses the scaled or unscaled swap view, and only
					// the chosen one stays visible.
					Jelly.getJellyAnimation().getSequence("swap_scale").setProperty((AnimatedView)Jelly.getJellyAnimation().getSequence("swap_scale").getViews().toArray()[0],AnimationSequence.Property.IMAGE_NAME, 0, "hats_selector_wear_sm_"+currentHat+".ctx");
					Jelly.getJellyAnimation().getSequence("swap_scale").setLoops(true);
					jellySwapScale.setVisible(true);
					jellySwapNoScale.setVisible(false);
				}else{
					Jelly.getJellyAnimation().getSequence("swap_noscale").setProperty((AnimatedView)Jelly.getJellyAnimation().getSequence("swap_noscale").getViews().toArray()[0],AnimationSequence.Property.IMAGE_NAME, 0, "hats_selector_wear_sm_"+currentHat+".ctx");
					Jelly.getJellyAnimation().getSequence("swap_noscale").setLoops(true);
					jellySwapNoScale.setVisible(true);
					jellySwapScale.setVisible(false);
				}
				// The accessory image is used only for hats that HatsPullableView reports as
				// having one.
				if(HatsPullableView.hasAccessory(currentHat)){
					Jelly.getJellyAnimation().getSequence("swap_accessory").setProperty((AnimatedView)Jelly.getJellyAnimation().getSequence("swap_accessory").getViews().toArray()[0],AnimationSequence.Property.IMAGE_NAME, 0, "hats_selector_access_sm_"+currentHat+".ctx");
					Jelly.getJellyAnimation().getSequence("swap_accessory").setLoops(true);
					jellySwapAccessory.setVisible(true);
				}else{
					jellySwapAccessory.setVisible(false);
				}
			}
		}
	}
	
	/**
	 * Convenience form that adds no extra listener and returns the clicked button's tag.
	 */
	public static int levelEnd(int waterDropsCollected, int levelScore, int prevLevelScore, int tries, int levelNumber){
		return levelEnd(new LevelEndView(waterDropsCollected, levelScore, prevLevelScore, tries, levelNumber, null));
	}
	
	/**
	 * Wraps the panel in a modal DialogView and returns the tag recorded by choiceRecorder, which
	 * is still -1 if nothing was clicked.
	 */
	protected static int levelEnd(LevelEndView dialog){
		DialogView view = new DialogView();
		final LevelEndView dialogFinal = dialog;
		Button.Listener buttonListener = new Button.Listener(){

			public void buttonClicked(Button button) {
				dialogFinal.animateOutBeforeDialogAnimatesOut();
			}
			
		};
		// Any of the three buttons starts the jelly exit, which in turn ends the modal.
		dialog.addListener(buttonListener);
		view.setContentView(dialog);
		view.setButtonViews(dialog.buttonViews);
		
		// Splits the 1-based level number by LEVELS_PER_ZONE. For example, if that constant were
		// 12, level 14 would read (13/12 + 1) "-" (13%12 + 1) = "2-2".
		view.addTopMessage("Level "+((dialog.levelNumber - 1)/SaveInfo.LEVELS_PER_ZONE+1+"-"+((dialog.levelNumber-1)%SaveInfo.LEVELS_PER_ZONE+1)));
		view.addListener(new DialogView.DialogListener() {
			public void dialogWillShow(DialogView view, boolean animated) {}
			public void dialogDidShow(DialogView view, boolean animated) {
				int jellyDrops = SaveInfo.getDropsForAllLevels();
				// The hat count is derived from the drops saved across all levels.
				int hatCount = (int)Math.floor(jellyDrops/SaveInfo.DROPS_PER_HAT);
				// Achievements are granted only when the count has risen past the stored
				// previousHatCount, which is updated here so each rise is handled once.
				if(hatCount>Achievement.previousHatCount){
					Achievement.previousHatCount = hatCount;
					Achievement.achieveAchievement(22);
					if(hatCount>=1)
						Achievement.achieveAchievement(3);
					if(hatCount>=(int)Math.floor(150/SaveInfo.DROPS_PER_HAT))
						Achievement.achieveAchievement(4);
				}
				// These two checks run on every show regardless of hat progress.
				if(jellyDrops>=300)
					Achievement.achieveAchievement(0);
				if(JellyflopApplication.getGame().getMaxAltitude()>100)
					Achievement.achieveAchievement(2);
			}
			public void dialogWillHide(DialogView view, boolean animated) {}
			public void dialogDidHide(DialogView view, boolean animated) {}
		});
		// getSelectedButton is read only after showModal returns.
		view.showModal();
		return dialog.getSelectedButton();
	}
	/**
	 * True from the start of the entrance until a button starts the exit.
	 */
	public boolean getShowing() {
		return isShowing;
	}

}
