/*
 * Runs one level of the game: it builds the layered scene and a physics world from the level's
 * property-list data, then steps that world in fixed increments while play is running. It turns
 * the physics flags for water, hazard, goal and collected drop into deaths, scoring and the
 * level-end flow. Play alternates between edit mode and running mode through startLevel and
 * stopLevel, which toggle pausePhysics and editMode, rebuild the jelly and drops, and drive
 * tutorial labels and hand animations that are scheduled as actions on this view. loadLevel must
 * run before update or any tutorial method, because they dereference the jelly, gameLayer and
 * layers it creates.
 */
package com.welronix.jellyflop_demobuynow.game;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.dialog.BuyNowPopUp;
import com.welronix.jellyflop_demobuynow.dialog.LevelEndView;
import com.welronix.jellyflop_demobuynow.game.gameobject.BezierLine;
import com.welronix.jellyflop_demobuynow.game.gameobject.BounceLine;
import com.welronix.jellyflop_demobuynow.game.gameobject.BounceLineView;
import com.welronix.jellyflop_demobuynow.game.gameobject.Catapult;
import com.welronix.jellyflop_demobuynow.game.gameobject.Fan;
import com.welronix.jellyflop_demobuynow.game.gameobject.Goal;
import com.welronix.jellyflop_demobuynow.game.gameobject.Jelly;
import com.welronix.jellyflop_demobuynow.game.gameobject.Line;
import com.welronix.jellyflop_demobuynow.game.gameobject.Spike;
import com.welronix.jellyflop_demobuynow.game.gameobject.Teleporter;
import com.welronix.jellyflop_demobuynow.game.gameobject.WaterDrop;
import com.welronix.jellyflop_demobuynow.game.layer.BackgroundLayer;
import com.welronix.jellyflop_demobuynow.game.layer.ForegroundLayer;
import com.welronix.jellyflop_demobuynow.game.layer.GameLayer;
import com.welronix.jellyflop_demobuynow.game.layer.MiddlegroundLayer;
import com.welronix.jellyflop_demobuynow.scene.ComicScene;
import com.welronix.jellyflop_demobuynow.scene.EndGameScene;
import com.welronix.jellyflop_demobuynow.scene.GameScene;
import com.welronix.jellyflop_demobuynow.scene.MainScene;
import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.jellyflop_demobuynow.util.Flurry;
import com.welronix.jellyflop_demobuynow.util.PolarCoord;
import com.welronix.jellyflop_demobuynow.util.RotatedRectInfo;
import com.welronix.system.Preferences;
import com.welronix.system.PropertyListFetcher;
import com.welronix.system.Sound;
import com.welronix.ui.Director;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.animation.AnimationSequence;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Sprite;
import com.welronix.ui.particles.ParticleProducer;
import com.welronix.ui.particles.ParticleSystem2D;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Fixture;

public class Game extends com.welronix.ui.View {

	/**
	 * Extra strip added below the level height when fitting the level to the screen. It is also
	 * part of the drowning threshold, together with a 50-unit margin, in update and
	 * checkMarioDeathY.
	 */
	public static final float WATER_HEIGHT = 228;

	/**
	 * Allocated in loadLevel only when the "block" preference is true, and null otherwise. It is
	 * handed to spikes, catapults and fans, and addAtlas appends one rotated rectangle per
	 * decoration sprite under the same preference.
	 */
	private Vector<RotatedRectInfo> lineBlockers;

	/**
	 * Replaced by a new world sized to the level on every loadLevel, so the world built in the
	 * constructor only lives until the first load.
	 */
	public PhysicsWorld physics;
	private BackgroundLayer backgroundLayer;
	/**
	 * Half-transparent black overlay shown in edit mode. updateEditMask keeps it above the
	 * background layer and below every play layer.
	 */
	private View darkenView;
	private MiddlegroundLayer middlegroundLayer;
	private ForegroundLayer foregroundLayer;

	public Jelly jelly;
	private GameLayer gameLayer;
	private ParticleSystem2D dropsSystem;
	private ParticleSystem2D featherSystem;
	private Level level;

	/**
	 * Path dashes are dropped along the jelly's flight at least this many physics units apart, and
	 * at most CORRECTION_IMAGES_MAX of them per run.
	 */
	public static final float CORRECTION_IMAGES_DISTANCE = 40;
	public static final int CORRECTION_IMAGES_MAX = 800;

	private AtlasSpriteGroup correctionImagesGroup;
	/**
	 * Physics position of the last dash laid. startLevel sets both to -100 so the first step of a
	 * run normally lays a dash at once.
	 */
	private float lastCorrectionX;
	private float lastCorrectionY;
	private int correctionImagesTotal;

	private float jellyStartX;
	private float jellyStartY;

	private Goal goal;

	/**
	 * Extra level-space width or height that pads the level out to the screen's aspect ratio. Each
	 * loadLevel assigns at most one of them, and layers and particle effects are offset by half of
	 * the padding.
	 */
	private float screenRatioAddedWidth;
	private float screenRatioAddedHeight;

	/**
	 * Smaller of the fit-to-width and fit-to-height scales, capped at the global scale amount, and
	 * applied to every layer by setLayerScales.
	 */
	private float minScale;
	private float scaleAmount = 1.0f;

	/**
	 * editMode is true while the player draws lines; pausePhysics stops fixed-step updates. Both
	 * are set together in loadLevel, startLevel and stopLevel.
	 */
	private boolean editMode;
	private boolean pausePhysics;
	private boolean pauseAnimations = false;

	/**
	 * Accumulates frame time so physics advances in whole fixed steps. Any remainder carries over
	 * to the next frame.
	 */
	private float timeSinceLastPhysicsUpdate = 0;

	/**
	 * Incremented through addTry, reset by resetLevel, and used by getScore and the level-end
	 * dialog.
	 */
	private int tries = 0;
	public int previousScore = 0;
	public int numberOfWaterDropsCollected = 0;

	private Vector<AtlasSprite> tutorialLabels = new Vector<AtlasSprite>();
	private Sprite tutorialHand;
	private boolean tutorialsInitialized = false;

	/**
	 * Creates a placeholder physics world from the given rect and points the jelly animation's
	 * plank_still and plank_fall_back sequences at this zone's plank image, "plank_" + zone +
	 * ".ctx". The statistics counters are zeroed and the start time is taken, all before any level
	 * is loaded.
	 */
	public Game(Rect rect, Level level) {
		this.scaleAmount = JellyflopApplication.getGlobalScaleAmount();

		physics = new PhysicsWorld(rect);

		this.level = level;

		AnimationSequence plankStillSequence = Jelly.getJellyAnimation()
				.getSequence("plank_still");
		plankStillSequence.setProperty(plankStillSequence.getView("plank_ctx"),
				AnimationSequence.Property.IMAGE_NAME, 0f, "plank_" + level.getZoneStr()
						+ ".ctx");
		AnimationSequence plankDeathSequence = Jelly.getJellyAnimation()
				.getSequence("plank_fall_back");
		plankDeathSequence.setProperty(
				plankDeathSequence.getView("plank_ctx"), AnimationSequence.Property.IMAGE_NAME,
				0f, "plank_" + level.getZoneStr() + ".ctx");

		// Statistics counters start at zero for each Game instance; resetLevel and loadLevel do
		// not clear them again.
		pLevelReset = 0;
		pLinesDragged = 0;
		pLinesAdjusted = 0;
		pLinesCreated = 0;
		pScrollWhilePhysicsRunning = 0;
		pSingleScrollUsed = 0;
		pZoomUsed = 0;
		pDoubleScrollUsed = 0;
		pDragToZeroUsed = 0;
		pDoubleTapsUsed = 0;
		pNonDeathRestarts = 0;
		pDeaths = 0;
		pTimeStart = System.currentTimeMillis();

	}

	/**
	 * Switches the background music to the zone track "jf_<zone>.ogg" only if no playing sound
	 * already reports that name. Retries and restores within one zone therefore keep the track
	 * running instead of restarting it.
	 */
	public void setMusic() {
		Vector<Sound> playingSounds = Sound.getPlayingSounds();
		String newMusicPath = "jf_" + level.getZoneStr() + ".ogg";
		boolean musicIsPlaying = false;
		// Once any playing sound matches, the first condition keeps the flag true for the rest of
		// the loop, so the result means "any sound matches".
		for (int i = 0; i < playingSounds.size(); i++) {
			if (musicIsPlaying
					|| playingSounds.elementAt(i).toString()
							.equals(newMusicPath)) {
				musicIsPlaying = true;
			} else {
				musicIsPlaying = false;
			}
		}
		if (!musicIsPlaying) {
			JellyflopApplication.pauseBackgroundMusic();
			Sound.setMusic(newMusicPath);
			JellyflopApplication.playBackgroundMusic();
		}
	}

	public void loadLevel() {
		setMusic();

		// Worked example: on a 1280x720 screen with a 2000x800 level, horizontalScale = 0.64 and
		// verticalScale = 720 / 1028 ≈ 0.70. minScale is 0.64, unless the global scale amount is
		// smaller.
		float horizontalScale = Director.screenSize.getWidthf()
				/ level.getWidth();
		float verticalScale = Director.screenSize.getHeightf()
				/ (level.getHeight() + WATER_HEIGHT);

		minScale = (horizontalScale < verticalScale) ? horizontalScale
				: verticalScale;
		if (minScale > scaleAmount) {
			minScale = scaleAmount;
		}

		System.out.println("scale: " + minScale);

		// pad the level in the direction that leaves unused screen space
		if (horizontalScale > verticalScale) {
			// Continuing the example, verticalScale is larger, so the next branch runs instead:
			// 720 / 0.64 - 1028 = 1125 - 1028 = 97 units of added height.
			screenRatioAddedWidth = Director.screenSize.getWidthf() / verticalScale
					- level.getWidth();
		} else if (verticalScale > horizontalScale) {
			screenRatioAddedHeight = Director.screenSize.getHeightf()
					/ horizontalScale - (level.getHeight() + WATER_HEIGHT);
		}

		// The old jelly and its body are removed from the old world before the layers and the
		// world are replaced.
		destroyJelly();

		// On a reload the previous layers and overlay are detached so the new ones are not drawn
		// on top of them.
		if (gameLayer != null) {
			this.removeChild(gameLayer);
			gameLayer = null;
			this.removeChild(backgroundLayer);
			backgroundLayer = null;
			this.removeChild(middlegroundLayer);
			middlegroundLayer = null;
			this.removeChild(foregroundLayer);
			foregroundLayer = null;
			if (darkenView != null) {
				darkenView.removeFromParent();
				darkenView = null;
			}
		}

		String zoneName = level.getZoneStr();
		// The rect first sizes the physics world to the bare level. It is then widened by the
		// padding for the drawn layers and particle systems.
		Rect rect = Rect.makeRect(0, 0, level.getWidth(), level.getHeight());
		correctionImagesGroup = new AtlasSpriteGroup("correction.atlas");
		correctionImagesGroup.setOpacity(0.5f);
		correctionImagesGroup.setInteractionEnabled(false);
		correctionImagesGroup.setSize(level.getWidth(), level.getHeight());
		correctionImagesTotal = 0;
		// The dash group sits at half the padding, matching the offset used for particle effects.
		correctionImagesGroup.setPosition(screenRatioAddedWidth / 2f,
				screenRatioAddedHeight / 2f);

		// A fresh world per load discards every body from the previous load, including player
		// lines and hazards.
		physics = new PhysicsWorld(rect);

		rect.set(0, 0, level.getWidth() + screenRatioAddedWidth,
				level.getHeight() + screenRatioAddedHeight);
		backgroundLayer = new BackgroundLayer(rect, minScale, level);
		gameLayer = new GameLayer(rect, new AtlasSpriteGroup(zoneName
				+ "_gamelayer.atlas"), new AtlasSpriteGroup(zoneName
				+ "_gamelayer.atlas"), screenRatioAddedWidth,
				screenRatioAddedHeight / 2f);
		// The game layer receives two sprite groups built from the same zone atlas, the full added
		// width and half the added height.
		gameLayer.getSpriteGroup().setIndividuallyColored(true);
		middlegroundLayer = new MiddlegroundLayer(rect, new AtlasSpriteGroup(
				zoneName + "_gamelayer.atlas"), screenRatioAddedWidth,
				screenRatioAddedHeight, level);

		foregroundLayer = new ForegroundLayer(rect, level);

		backgroundLayer.setInteractionEnabled(false);
		middlegroundLayer.setInteractionEnabled(false);
		foregroundLayer.setInteractionEnabled(false);

		dropsSystem = new ParticleSystem2D();
		dropsSystem.setRect(rect);
		featherSystem = new ParticleSystem2D();
		featherSystem.setRect(rect);
		// Child order sets draw order: background, darken overlay, game layer, both particle
		// systems, middleground, foreground. updateEditMask reorders some of these right after
		// loading.
		this.addChild(backgroundLayer);
		darkenView = new View();
		darkenView.setBackgroundColor(new RGBAColor(0, 0, 0, .50f));
		this.addChild(darkenView);
		this.addChild(gameLayer);
		this.addChild(dropsSystem);
		this.addChild(featherSystem);
		this.addChild(middlegroundLayer);
		this.addChild(foregroundLayer);
		gameLayer.initParticles();
		// Index 0 places the dashes beneath the other children of the game layer.
		gameLayer.insertChild(correctionImagesGroup, 0);

		if (Preferences.getSharedPreferences().getBoolean("block")) {
			lineBlockers = new Vector<RotatedRectInfo>();
		}

		// Each custom shape is a table with physicsShapes (rectangles and circles) and atlases
		// that share one rotation in degrees. The helper loops call size() on these vectors
		// directly, so each of the three must be present.
		Vector customShapeInfo = level.getCustomShapes();
		if (customShapeInfo != null)
			for (int i = 0; i < customShapeInfo.size(); i++) {
				Hashtable singleShapeInfo = (Hashtable) level.getCustomShapes()
						.elementAt(i);
				makePhysicsRects(
						(Vector) ((Hashtable) singleShapeInfo
								.get("physicsShapes")).get("rectangles"),
						getFloatValue(singleShapeInfo.get("rotation")));
				makePhysicsCircles((Vector) ((Hashtable) singleShapeInfo
						.get("physicsShapes")).get("circles"));
				makeAtlases((Vector) singleShapeInfo.get("atlases"),
						getFloatValue(singleShapeInfo.get("rotation")));
			}

		// Curved lines from the level file are built with 32 as their ninth argument, where stasis
		// lines below pass 1.
		Vector beziers = level.getBezier();
		if (beziers != null) {
			for (int i = 0; i < beziers.size(); i++) {
				new BezierLine(
						getFloatValue(((Hashtable) beziers.elementAt(i)).get("x1")),
						getFloatValue(((Hashtable) beziers.elementAt(i)).get("y1")),
						getFloatValue(((Hashtable) beziers.elementAt(i)).get("x1a")),
						getFloatValue(((Hashtable) beziers.elementAt(i)).get("y1a")),
						getFloatValue(((Hashtable) beziers.elementAt(i)).get("x2a")),
						getFloatValue(((Hashtable) beziers.elementAt(i)).get("y2a")),
						getFloatValue(((Hashtable) beziers.elementAt(i)).get("x2")),
						getFloatValue(((Hashtable) beziers.elementAt(i)).get("y2")),
						32, gameLayer);
			}
		}

		Vector spikes = level.getSpikes();
		if (spikes != null) {
			for (int i = 0; i < spikes.size(); i++) {
				// Spikes, catapults and fans receive lineBlockers, which is null unless the
				// "block" preference is set.
				new Spike(getFloatValue(((Hashtable) spikes.elementAt(i))
						.get("x")),
						getFloatValue(((Hashtable) spikes.elementAt(i))
								.get("y")), getFloatValue(((Hashtable) spikes
								.elementAt(i)).get("rotation")), gameLayer,
						lineBlockers);
			}
		}

		// Each teleporter entry holds a srcPortal and a destPortal table. The destination end is
		// attached to the same Teleporter through createOtherEnd.
		Vector teleporters = level.getTeleporters();
		if (teleporters != null) {
			Teleporter tele;
			Hashtable teleport;
			Hashtable otherSide;
			for (int i = 0; i < teleporters.size(); i++) {
				teleport = (Hashtable) teleporters.elementAt(i);
				Hashtable info = (Hashtable) teleport.get("srcPortal");
				tele = new Teleporter(getFloatValue(info.get("x")),
						getFloatValue(info.get("y")),
						getFloatValue(info.get("rotation")), gameLayer);
				otherSide = (Hashtable) teleport.get("destPortal");
				tele.createOtherEnd(getFloatValue(otherSide.get("x")),
						getFloatValue(otherSide.get("y")),
						getFloatValue(otherSide.get("rotation")));
			}
		}

		Vector catapults = level.getCatapults();
		if (catapults != null) {
			Hashtable info;
			for (int i = 0; i < catapults.size(); i++) {
				info = (Hashtable) catapults.elementAt(i);
				new Catapult(getFloatValue(info.get("x")),
						getFloatValue(info.get("y")),
						getFloatValue(info.get("length")),
						getFloatValue(info.get("power")),
						getFloatValue(info.get("startingAngle")),
						getFloatValue(info.get("endingAngle")),
						(Boolean) info.get("directionRight"), gameLayer,
						lineBlockers);
			}
		}

		Vector fans = level.getFans();
		if (fans != null) {
			for (int i = 0; i < fans.size(); i++) {
				new Fan(getFloatValue(((Hashtable) fans.elementAt(i))
						.get("x")),
						getFloatValue(((Hashtable) fans.elementAt(i))
								.get("y")), getFloatValue(((Hashtable) fans
								.elementAt(i)).get("rotation")),
						getFloatValue(((Hashtable) fans.elementAt(i))
								.get("power")), gameLayer, lineBlockers);
			}
		}

		Vector lines = level.getLines();
		if (lines != null) {
			for (int i = 0; i < lines.size(); i++) {
				// Only lines typed "stasis" become physical here. Lines typed "bounce" are drawn
				// only as guide visuals by the tutorial code in showAllLines.
				if (getStringValue(
						((Hashtable) lines.elementAt(i)).get("type")).equals(
						"stasis")) {
					// Both control points come out as the segment's midpoint, so the curve is
					// straight. For (0,0)-(100,50), x1a = x2a = 50 and y1a = y2a = 25.
					float x1 = getFloatValue(((Hashtable) lines.elementAt(i))
							.get("x1"));
					float x1a = (getFloatValue(((Hashtable) lines.elementAt(i))
							.get("x2")) + x1) / 2;

					float y1 = getFloatValue(((Hashtable) lines.elementAt(i))
							.get("y1"));
					float y1a = (getFloatValue(((Hashtable) lines.elementAt(i))
							.get("y2")) + y1) / 2;

					float x2 = getFloatValue(((Hashtable) lines.elementAt(i))
							.get("x2"));
					float x2a = (getFloatValue(((Hashtable) lines.elementAt(i))
							.get("x1")) + x2) / 2;

					float y2 = getFloatValue(((Hashtable) lines.elementAt(i))
							.get("y2"));
					float y2a = (getFloatValue(((Hashtable) lines.elementAt(i))
							.get("y1")) + y2) / 2;

					new BezierLine(getFloatValue(((Hashtable) lines
							.elementAt(i)).get("x1")), getFloatValue(((Hashtable) lines
							.elementAt(i)).get("y1")), x1a, y1a, x2a, y2a,
							getFloatValue(((Hashtable) lines.elementAt(i))
									.get("x2")),
							getFloatValue(((Hashtable) lines.elementAt(i))
									.get("y2")), 1, gameLayer);
				}
			}
		}

		// Drops built here are destroyed and rebuilt from the same data by resetWaterDrops on
		// every stopLevel.
		Vector drops = level.getWaterDrops();
		if (drops != null) {
			for (int i = 0; i < drops.size(); i++) {
				new WaterDrop(getFloatValue(((Hashtable) drops.elementAt(i))
						.get("x")), getFloatValue(((Hashtable) drops
						.elementAt(i)).get("y")), gameLayer);
			}
		}

		// Without a goal entry, the feather sits 100 units in from the right edge of the game
		// layer, whose width includes the padding, at y = 200.
		float goalX = 0f, goalY = 0f;

		if (level.getGoal() != null) {
			goalX = getFloatValue(level.getGoal().get("x"));
			goalY = getFloatValue(level.getGoal().get("y"));
		} else {
			goalX = gameLayer.getWidth() - 100;
			goalY = 200f;
		}

		goal = new Goal(goalX, goalY, gameLayer);

		// Without a start entry, the jelly starts at (150, 100).
		if (level.getStart() != null) {
			jellyStartX = getFloatValue(level.getStart().get("x"));
			jellyStartY = getFloatValue(level.getStart().get("y"));
		} else {
			jellyStartX = 150f;
			jellyStartY = 100f;
		}

		// resetJelly creates the jelly in the new world at the start point just chosen.
		this.resetJelly();
		// need to update once for reset to take affect
		physics.update();

		// A loaded level always begins in edit mode with physics paused and the overlay raised.
		editMode = true;
		pausePhysics = true;
		updateEditMask();
		setLayerScales(minScale);

	}

	/**
	 * The jelly's body is created at the start point. physics.jelly links the world to this jelly
	 * until destoryJellyBodyOnly clears it.
	 */
	private void addJelly() {
		jelly = new Jelly(gameLayer);
		jelly.setBody(physics.addJellyCircle(jellyStartX, jellyStartY,
				20f, 0, jelly));
		physics.jelly = jelly;
	}

	/**
	 * Every box in one shape shares the shape's rotation, converted from degrees to radians; for
	 * example, 90 becomes about 1.5708. Each box gets 0.6 as its bounce value and is immovable.
	 */
	private void makePhysicsRects(Vector rects, float angle) {
		Hashtable rect = null;
		for (int i = 0; i < rects.size(); i++) {
			rect = (Hashtable) rects.elementAt(i);
			addBox(getFloatValue(rect.get("x")), getFloatValue(rect.get("y")),
					getFloatValue(rect.get("width")),
					getFloatValue(rect.get("height")),
					(float) (angle * (Math.PI / 180)), .6f, true);
		}
	}

	/**
	 * Circles store a radius but addCircle takes a diameter, hence the doubling. They ignore the
	 * shape's rotation.
	 */
	private void makePhysicsCircles(Vector circles) {
		Hashtable circle = null;
		for (int i = 0; i < circles.size(); i++) {
			circle = (Hashtable) circles.elementAt(i);
			addCircle(getFloatValue(circle.get("x")),
					getFloatValue(circle.get("y")), 2 * getFloatValue(circle
							.get("radius")), .6f, true);
		}
	}

	/**
	 * The rotation is converted to radians here; addAtlas then uses it for both the sprite and its
	 * line-blocker rectangle.
	 */
	private void makeAtlases(Vector atlases, float rotation) {
		for (int i = 0; i < atlases.size(); i++) {
			Hashtable atlas = (Hashtable) atlases.get(i);
			addAtlas(getFloatValue(atlas.get("x")),
					getFloatValue(atlas.get("y")),
					(String) atlas.get("name"),
					(float) (rotation * Math.PI / 180));
		}
	}

	public Line getCurrentLine() {
		return gameLayer.getCurrentLine();
	}

	@Override
	public boolean needsUpdates() {
		return true;
	}

	/**
	 * jelly.update runs on every frame, even while paused, so death and swim animations keep
	 * playing. Physics only advances in whole steps: with t = 0.02 and a step of 1/120 (about
	 * 0.00833), two steps run and about 0.00333 carries over.
	 */
	@Override
	public void update(final float t) {
		super.update(t);

		jelly.update(t);

		if (!pausePhysics) {
			timeSinceLastPhysicsUpdate += t;
			// physics runs in fixed steps of 1/120 s
			while (timeSinceLastPhysicsUpdate > physics.timeStep) {
				timeSinceLastPhysicsUpdate -= physics.timeStep;
				// Checked again inside the loop because winLevel sets pausePhysics mid-frame, and
				// any remaining steps of that frame must not run.
				if (!pausePhysics) {

					physics.update();
					// flyTime counts up while it is zero or more. The first time it reaches 3
					// seconds, achievement 1 is granted and the value is set to -1, so it fires at
					// most once per run until startLevel sets it back to 0.
					if (physics.flyTime >= 0 && !jelly.isAnimatingDeath()) {
						if (physics.flyTime < 3) {
							physics.flyTime += physics.timeStep;
						} else {
							Achievement.achieveAchievement(1);
							physics.flyTime = -1;
						}
					}

					if (!jelly.isAnimatingDeath()) {
						pJellyTimeSeconds += physics.timeStep;

						if (correctionImagesTotal < CORRECTION_IMAGES_MAX) {
							checkForNewCorrectionImage();
						}

						// The drowning line is the layer height + 50 - added height -
						// WATER_HEIGHT. If the layer height is the level's 800 plus 97 of padding,
						// the line is 897 + 50 - 97 - 228 = 622.
						if (jelly.getAtlasSpriteY() > gameLayer.getHeightf()
								+ 50 - screenRatioAddedHeight - WATER_HEIGHT) {
							// Achievement 13 applies when the jelly dies without having hit a line
							// while at least one line exists. The same rule repeats for hazards
							// and for killJellyForNoMovement.
							if (!physics.jellyHasImpactedLine
									&& gameLayer.getNumberOfLines() > 0) {
								Achievement.achieveAchievement(13);
							}
							waterKillJelly();
						}
						if (physics.hazardDeath) {
							if (!physics.jellyHasImpactedLine
									&& gameLayer.getNumberOfLines() > 0) {
								Achievement.achieveAchievement(13);
							}
							hazardKillJelly();
						}
						// winLevel pauses physics, so the remaining steps of this frame are
						// skipped by the inner check.
						if (physics.gotGoal) {
							winLevel();
						}
						// The flag is cleared after counting so each collection is counted once.
						if (physics.waterDropCollected) {
							collectWaterDrop();
							physics.waterDropCollected = false;
						}
					}
				}
			}
		}
	}

	/**
	 * The code uses the value LevelEndView.levelEnd returns directly, then hides the banner and
	 * re-enables interaction that winLevel disabled. Button 2 leaves to the menu and refreshes
	 * level select; 0 moves on, possibly through an interstitial; 1 and any other value restore
	 * the level.
	 */
	private void showLevelCompleteDialog() {
		if (JellyflopApplication.getJellyflopApplication().shouldShowAds()) {
			getGameScene().showBanner();
		}
		int buttonId =LevelEndView.levelEnd(
				numberOfWaterDropsCollected,
				getScore(),
				previousScore,
				getTries(),
				level.levelNumber);

		getGameScene().hideBanner();
		setInteractionEnabled(true);

		if (buttonId == 2) {
			Director.popScene();
			if (Director.getCurrentScene() instanceof MainScene) {
				((MainScene) Director.getCurrentScene())
						.refreshLevelSelectContentView();
			}
		} else if (buttonId == 1) {
			restoreLevel();
		} else if (buttonId == 0) {
			Flurry.passedLevel();

			final Runnable runAfterAd = new Runnable() {
				@Override
				public void run() {
					gotoNextLevel();
				}
			};

			if (JellyflopApplication.getJellyflopApplication()
					.shouldShowBetweenLevelsInterstitial()) {
				// The pre-interstitial pop-up is shown at most once: the preference is saved
				// before it appears. Pressing OK opens the buy screen and advances at once;
				// declining shows the interstitial, which is given runAfterAd.
				if (!Preferences.getSharedPreferences().getBoolean(
						"hasSeenFirstInterstitialPopUp")
						&& JellyflopApplication.getJellyflopApplication()
								.hasSauron()
						&& JellyflopApplication.getJellyflopApplication()
								.shouldShowPreInterstitialPopUp()) {
					Preferences.getSharedPreferences().set(
							"hasSeenFirstInterstitialPopUp", true);
					getGameScene().addChild(new BuyNowPopUp() {
						@Override
						public void viewDidDismiss(boolean pressedOk) {
							if (pressedOk) {
								JellyflopApplication.getJellyflopApplication()
										.gotoBuyNow();
								runAfterAd.run();
							} else {
								JellyflopApplication
										.getJellyflopApplication()
										.showBetweenLevelsInterstitial(
												runAfterAd);
							}
						}
					});
				} else {
					JellyflopApplication.getJellyflopApplication()
							.showBetweenLevelsInterstitial(runAfterAd);
				}
			} else {
				runAfterAd.run();
			}
		} else {
			restoreLevel();
		}
	}

	/**
	 * Score = 1000 + 1000 per drop + 100 for each try below 6 + 5 per whole percent of jellygel
	 * left. With 2 drops, 3 tries and 0.456 remaining: 1000 + 2000 + 300 + 45 * 5 = 3525. Tries of
	 * 6 or more add nothing.
	 */
	public int getScore() {
		return (1000 + (1000 * numberOfWaterDropsCollected)
				+ (100 * Math.max(6 - getTries(), 0)) + ((int) (getGameScene()
				.getPercentJellygelRemaining() * 100) * 5));
	}

	/**
	 * The branch order matters: the check for more than 140 comes first, then level 100, then
	 * multiples of 20, then the plain next level. Level 100 is a multiple of 20 but never reaches
	 * that branch.
	 */
	public void gotoNextLevel() {
		int newLevelNum = level.levelNumber + 1;
		// Finishing level 140 makes newLevelNum 141: the player returns to zone select with
		// lastZoneIndex advanced, and achievement 24 is granted.
		if (newLevelNum > 140) {
			Director.popScene();
			Preferences.getSharedPreferences().set("lastZoneIndex",
					level.getZoneNumber() + 1);
			((MainScene) Director.getCurrentScene()).gotoZoneSelect();
			Achievement.achieveAchievement(24);
		} else if (level.levelNumber == 100) {
			Director.popScene();
			JellyflopApplication.destroyGame();
			Director.pushScene(new ComicScene(level.getZoneIndex() + 1,
					new Runnable() {
						@Override
						public void run() {
							EndGameScene endGameScene = new EndGameScene(
									new Runnable() {
										@Override
										public void run() {
											((MainScene) Director
													.getCurrentScene())
													.gotoZoneSelect();
											Achievement
													.achieveAchievement(10);
											Achievement.achieveAchievement(5);
										}
									});
							Director.pushScene(endGameScene);
						}
					}));
			Preferences.getSharedPreferences().set("lastZoneIndex",
					level.getZoneIndex() + 1);
		} else if ((level.levelNumber % 20) == 0) {
			if (level.levelNumber > 100) {
				Director.popScene();
				Preferences.getSharedPreferences().set("lastZoneIndex",
						level.getZoneNumber() + 1);
				((MainScene) Director.getCurrentScene()).gotoZoneSelect();
				switch ((int) Math.floor(level.levelNumber / 20)) {
				case 6:
					Achievement.achieveAchievement(23);
					break;
				default:
					break;
				}
			} else {
				// For levels 20, 40, 60 and 80, the next level's scene is only pushed after the
				// next zone's comic finishes, through pushNextLevel.
				Director.popScene();
				JellyflopApplication.destroyGame();
				final Runnable pushNextLevel = new Runnable() {
					@Override
					public void run() {
						Director.pushScene(new GameScene(Level
								.getFileNameForLevel(newLevelNum), newLevelNum));
						switch ((int) Math
								.floor(level.levelNumber / 20)) {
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
							break;
						}
					}
				};
				Preferences.getSharedPreferences().set("lastZoneIndex",
						level.getZoneIndex() + 1);
				Director.pushScene(new ComicScene(level.getZoneIndex() + 1,
						pushNextLevel));
			}
		} else {
			// Ordinary progression replaces this scene with a new GameScene for the following
			// level.
			Director.popScene();
			Director.pushScene(new GameScene(Level.getFileNameForLevel(newLevelNum),
					newLevelNum));
			if (newLevelNum == 5) {
				Achievement.achieveAchievement(20);
			}
		}
	}

	/**
	 * Returns to edit mode with a fresh jelly and drops, shows the jelly again after
	 * animateGoalOut hid it, and restores the goal. The goal and line-impact flags are cleared
	 * first so the next run starts clean. Returns this so calls can be chained.
	 */
	public Game restoreLevel() {
		setMusic();
		physics.gotGoal = false;
		physics.jellyHasImpactedLine = false;
		getGameScene().resetPlayButton();
		stopLevel();
		jelly.setVisible(true);
		goal.restore();

		pauseAnimations = false;

		return this;
	}

	/**
	 * previousScore is read before completedLevel records the new result, so the dialog can
	 * compare the old and new scores. Interaction stays disabled until showLevelCompleteDialog
	 * re-enables it.
	 */
	public void winLevel() {
		pausePhysics = true;
		previousScore = SaveInfo.getScore(0, level.levelNumber - 1);
		JellyflopApplication.completedLevel(level.levelNumber,
				numberOfWaterDropsCollected);
		this.setInteractionEnabled(false);
		animateGoalOut();

		this.showLevelCompleteDialog();
	}

	/**
	 * Empty logging hooks. startLevel calls logPressPlay, so anything placed there runs on every
	 * press of play.
	 */
	public void logNewLine(float x1, float y1, float x2, float y2) {
	}

	public void logModifyLine(float x1, float y1, float x2, float y2) {
	}

	public void logDeleteLine(float x1, float y1, float x2, float y2) {
	}

	public void logPressPlay() {
	}

	public void logPressReset() {
	}

	/**
	 * Counts a try for scoring; nothing in this class calls it.
	 */
	public void addTry() {
		tries++;
	}

	public int getTries() {
		return tries;
	}

	private void collectWaterDrop() {
		numberOfWaterDropsCollected++;
	}

	public Point getJellyStartPoint() {
		return Point.makePoint(jellyStartX, jellyStartY);
	}

	/**
	 * Counts a death and clears the world's death and impact flags so the next step does not
	 * trigger again. It removes only the physics body, leaving the sprite to swim back to the
	 * start point.
	 */
	private void waterKillJelly() {
		pDeaths++;
		physics.hazardDeath = false;
		physics.jellyHasImpactedLine = false;
		destoryJellyBodyOnly();
		JellyflopApplication.playHaptic(44);
		jellySwimOffThenJumpUp();
	}

	/**
	 * Same bookkeeping as waterKillJelly, but it plays the falling death animation instead and
	 * passes a different haptic value.
	 */
	private void hazardKillJelly() {
		pDeaths++;
		physics.hazardDeath = false;
		physics.jellyHasImpactedLine = false;
		destoryJellyBodyOnly();
		JellyflopApplication.playHaptic(81);
		marioDeathAnim();
	}

	/**
	 * Clears the body reference on both the jelly and the world so no later step touches a
	 * destroyed body. Calling it when no body exists only clears the references.
	 */
	private void destoryJellyBodyOnly() {
		if (jelly.getBody() != null) {
			physics.world.destroyBody(jelly.getBody());
		}
		jelly.setBody(null);
		physics.jelly = null;
	}

	private void marioDeathAnim() {
		jelly.startMarioDeathAnim();
	}

	private void jellySwimOffThenJumpUp() {
		jelly.swimOffThenJumpUp(jellyStartX, jellyStartY, level.getWidth(),
				screenRatioAddedWidth, screenRatioAddedHeight);
	}

	/**
	 * With buttonPressed, the play button resets at once; otherwise it resets 1.25 s later through
	 * an action on this view. Any removeAllActions call before then, such as the one in
	 * pressedPlayCallBack, cancels that reset.
	 */
	public void jellyBackOnPlatform(boolean buttonPressed) {
		if (buttonPressed) {
			getGameScene().resetPlayButton();
		} else {
			this.addAction(new SequenceAction(new WaitAction(1.25f),
					new CallFunctionAction(new Runnable() {
						@Override
						public void run() {
							getGameScene().resetPlayButton();
						}
					})));
		}
		stopLevel();
		getGameScene().showJars();
	}

	/**
	 * pressedPlayCallBack runs first so looping tutorial actions are removed before play. Old
	 * dashes are cleared and the -100 sentinel makes the first step lay a new one; unpausing
	 * physics and hiding the overlay start the run.
	 */
	public void startLevel() {
		pJellyTimeSeconds = 0;
		pLinesHit = 0;
		pressedPlayCallBack();
		logPressPlay();
		jelly.startLevel();
		correctionImagesGroup.removeAllChildren();
		lastCorrectionX = -100;
		lastCorrectionY = -100;
		correctionImagesTotal = 0;
		pausePhysics = false;
		editMode = false;
		updateEditMask();
		physics.flyTime = 0f;

		gameLayer.clearMaxAltitude();
	}

	/**
	 * The tutorial stop handling runs first, then drops and the jelly are rebuilt. Stasis and fan
	 * state is cleared, and one physics update places the new objects while paused.
	 */
	public void stopLevel() {
		pressedStopCallBack();

		editMode = true;
		pausePhysics = true;

		resetWaterDrops();
		updateEditMask();
		resetJelly();
		physics.clearStasisVelocityVector();
		physics.clearStasisTimer();
		physics.clearFanForce();
		physics.update();
	}

	public boolean getEditMode() {
		return editMode;
	}

	/**
	 * WaterDrop.list is accessed through the class, so it holds every drop built through that
	 * class. destroy(false) is called on each before the list is emptied and rebuilt from the
	 * level data, and the collected count restarts at zero.
	 */
	private void resetWaterDrops() {
		int i;
		for (i = 0; i < WaterDrop.list.size(); i++) {
			WaterDrop.list.get(i).destroy(false);
		}
		WaterDrop.list.removeAllElements();
		Vector drops = level.getWaterDrops();
		if (drops != null) {
			for (i = 0; i < drops.size(); i++) {
				new WaterDrop(getFloatValue(((Hashtable) drops.elementAt(i))
						.get("x")), getFloatValue(((Hashtable) drops
						.elementAt(i)).get("y")), gameLayer);
			}
		}
		numberOfWaterDropsCollected = 0;
	}

	/**
	 * A full reload: tries reset, physics paused, and a new world and layers built, which drops
	 * every line the player drew. pLevelReset counts these reloads.
	 */
	public void resetLevel() {
		tries = 0;
		this.pause();
		loadLevel();
		physics.update();// to reset all game objects positions
		pLevelReset++;
	}

	/**
	 * destroyJelly tolerates a null jelly, so this works both for the first creation and for
	 * replacing an existing jelly.
	 */
	private void resetJelly() {
		destroyJelly();
		addJelly();
	}

	private void destroyJelly() {
		if (jelly != null) {
			jelly.removeFromParent();

			destoryJellyBodyOnly();
			jelly = null;
		}
	}

	/**
	 * Distances are measured between physics positions. With the last dash at (100,100) and the
	 * jelly at (130,130), the distance is about 42.4, which is at least 40, so a dash is placed at
	 * the jelly's reported location and rotation.
	 */
	private void checkForNewCorrectionImage() {
		if (gameLayer.distance(lastCorrectionX, lastCorrectionY,
				jelly.getPhysicsX(), jelly.getPhysicsY()) >= CORRECTION_IMAGES_DISTANCE) {
			correctionImagesTotal++;
			AtlasSprite correction = new AtlasSprite("correction_dash.png",
					correctionImagesGroup);
			correction.setAnchorPoint(0.5f, 0.5f);
			correction.setPosition(jelly.correctionImageLocation());
			correction.setRotation(jelly.correctionImageRotation());

			lastCorrectionX = jelly.getPhysicsX();
			lastCorrectionY = jelly.getPhysicsY();
		}
	}

	/**
	 * In edit mode, bringing children to the front one by one stacks them as overlay,
	 * middleground, game layer, drops, feathers, foreground, so only the background stays beneath
	 * the overlay. In play mode the overlay is hidden and only the foreground is raised, leaving
	 * the other layers in the order they already had.
	 */
	private void updateEditMask() {
		if (editMode) {
			darkenView.visible = true;
			this.bringChildToFront(darkenView);
			this.bringChildToFront(middlegroundLayer);
			this.bringChildToFront(gameLayer);
			this.bringChildToFront(dropsSystem);
			this.bringChildToFront(featherSystem);
			this.bringChildToFront(foregroundLayer);
		} else {
			darkenView.visible = false;
			this.bringChildToFront(foregroundLayer);
		}
	}

	/**
	 * Decoration sprite names are prefixed by zone: j, i, b, v, or s for any other zone. The
	 * sprite is scaled by 1/scaleAmount to counter the global scale, and it records its rotated
	 * bounds as a line blocker when the "block" preference is on.
	 */
	private void addAtlas(float x, float y, String name, float rotation) {
		String zoneString;
		if (level.getZoneStr().equals("jungle")){
			zoneString="j";
		}else if (level.getZoneStr().equals("snow")){
			zoneString="i";
		}else if (level.getZoneStr().equals("beach")){
			zoneString="b";
		}else if (level.getZoneStr().equals("volcano")){
			zoneString="v";
		}else {
			zoneString="s";
		}
		AtlasSprite sprite = new AtlasSprite(zoneString+name, gameLayer.getSpriteGroup());
		sprite.setAnchorPoint(0.5f, 0.5f);
		sprite.setScale(1 / this.scaleAmount);
		sprite.setPosition(x, y);
		if (Preferences.getSharedPreferences().getBoolean("block")) {
			lineBlockers.addElement(new RotatedRectInfo(
					x, y,
					rotation, sprite
							.getWidth(), sprite.getHeight()));
		}
		sprite.setRotation(rotation);
	}

	public float getBaddieX() {
		return middlegroundLayer.getBaddieX();
	}

	/**
	 * Property-list values arrive as untyped objects. These helpers convert them through
	 * PropertyListFetcher, with 0 as the fallback for the one-argument forms.
	 */
	private float getFloatValue(Object obj, int defaultValue) {
		return PropertyListFetcher.convertToFloat(obj, defaultValue);
	}

	private int getIntValue(Object obj) {
		return getIntValue(obj, 0);
	}

	private int getIntValue(Object obj, int defaultValue) {
		return PropertyListFetcher.convertToInt(obj, defaultValue);
	}

	private float getFloatValue(Object obj) {
		return getFloatValue(obj, 0);
	}

	private String getStringValue(Object obj) {
		return getStringValue(obj, "");
	}

	/**
	 * The fallback handed to PropertyListFetcher here is always the empty string.
	 */
	private String getStringValue(Object obj, String defaultValue) {
		return PropertyListFetcher.convertToString(obj,
				"");
	}

	public float getScreenRatioAddedWidth() {
		return screenRatioAddedWidth;
	}

	public float getScreenRatioAddedHeight() {
		return screenRatioAddedHeight;
	}

	/**
	 * Both wrappers pass null as the last argument to the physics world, unlike addJelly, which
	 * passes the jelly.
	 */
	public void addBox(float x, float y, float width, float height, float angle,
			float bounceSpeed, boolean immovable) {
		physics.addBox(x, y, width, height, angle, bounceSpeed, immovable, null);
	}

	public Body addCircle(float x, float y, float diameter, float bounceSpeed,
			boolean immovable) {
		return physics.addCircle(x, y, diameter, bounceSpeed, immovable,
				null);
	}

	public boolean isPhysicsRunning() {
		return !pausePhysics;
	}

	private AtlasSprite downArrowSprite = null;
	private AtlasSprite rightArrowSprite = null;

	/**
	 * The arrows are created lazily and reused. The result runs two forever-repeating loops at
	 * once: the down arrow fades in while sliding down two of its heights over 1 s, then snaps
	 * back invisible and waits 1 s; the right arrow waits 0.75 s, fades out over 0.25 s while
	 * moving two widths right, snaps back visible and waits.
	 */
	private Action showTutorialTeleportArrows() {
		if (downArrowSprite == null) {
			downArrowSprite = getTutorialFromString("tutorial_arrow_down");
			downArrowSprite.setOpacity(0);
			downArrowSprite.setAnchorPoint(0.5f, 0.5f);
			downArrowSprite.setScale(1.5f / scaleAmount);
		}
		if (rightArrowSprite == null) {
			rightArrowSprite = getTutorialFromString("tutorial_arrow_right");
			rightArrowSprite.setOpacity(1);
			rightArrowSprite.setAnchorPoint(0.5f, 0.5f);
			rightArrowSprite.setScale(1.5f / scaleAmount);
		}

		// The return points are captured when the action is built, so each loop always restarts
		// from the arrows' positions at this moment.
		return new CompositeAction(new RepeatForeverAction(new SequenceAction(
				new CompositeAction(new FadeToAction(0.25f, downArrowSprite,
						1), new MoveAction(1f, downArrowSprite, Point
						.makePoint(downArrowSprite.getX(), downArrowSprite
								.getY()
								+ (2 * downArrowSprite.getHeight())))),
				new FadeToAction(0f, downArrowSprite, 0),
				new MoveAction(0f, downArrowSprite, Point.makePoint(
						downArrowSprite.getX(), downArrowSprite.getY())),
				new WaitAction(1f))), new RepeatForeverAction(
				new SequenceAction(new CompositeAction(new SequenceAction(
						new WaitAction(.75f), new FadeToAction(.25f,
								rightArrowSprite, 0)), new MoveAction(1,
						rightArrowSprite, Point.makePoint(rightArrowSprite
								.getX()
								+ (2 * rightArrowSprite.getWidth()),
								rightArrowSprite.getY()))), new MoveAction(0f,
						rightArrowSprite, Point.makePoint(rightArrowSprite
								.getX(), rightArrowSprite.getY())),
						new FadeToAction(0f, rightArrowSprite, 1),
						new WaitAction(1f))));
	}

	/**
	 * Moves the right arrow along the first tutorial curve for 2 s, fading it in, then fading it
	 * out after 1.75 s, repeating forever. The level must have at least one tutorial curve entry.
	 */
	private Action showTutorialBeizerArrow() {
		if (rightArrowSprite == null) {
			rightArrowSprite = getTutorialFromString("tutorial_arrow_right");
			rightArrowSprite.setOpacity(0);
			rightArrowSprite.setAnchorPoint(0.5f, 0.5f);
			rightArrowSprite.setScale(1.5f / scaleAmount);
		}

		Vector beziers = level.getTutorialBezier();

		// Row 0 holds x values and row 1 holds y values. Column 3 is the start point and column 0
		// is the end point.
		float[][] points = new float[2][4];
		points[0][3] = getFloatValue(((Hashtable) beziers.elementAt(0)).get("x1"));
		points[1][3] = getFloatValue(((Hashtable) beziers.elementAt(0)).get("y1"));

		points[0][2] = getFloatValue(((Hashtable) beziers.elementAt(0)).get("x1a"));
		points[1][2] = getFloatValue(((Hashtable) beziers.elementAt(0)).get("y1a"));

		points[0][1] = getFloatValue(((Hashtable) beziers.elementAt(0)).get("x2a"));
		points[1][1] = getFloatValue(((Hashtable) beziers.elementAt(0)).get("y2a"));

		points[0][0] = getFloatValue(((Hashtable) beziers.elementAt(0)).get("x2"));
		points[1][0] = getFloatValue(((Hashtable) beziers.elementAt(0)).get("y2"));

		return new RepeatForeverAction(new SequenceAction(new CompositeAction(
				new SequenceAction(new WaitAction(1.75f), new FadeToAction(
						.25f, rightArrowSprite, 0)), new FadeToAction(0.25f,
						rightArrowSprite, 1), new MoveAction(2f,
						rightArrowSprite, points, false, false) {
					private float prevX = rightArrowSprite.getX();
					private float prevY = rightArrowSprite.getY();

					@Override
					protected void update(float[] values) {
						super.update(values);
						// Turns the arrow to face its motion: a step from (10,10) to (13,14) gives
						// atan2(4, 3), about 0.927 radians.
						rightArrowSprite.setRotation((float) Math.atan2(
								rightArrowSprite.getY() - prevY,
								rightArrowSprite.getX() - prevX));
						prevX = rightArrowSprite.getX();
						prevY = rightArrowSprite.getY();
					}
				}), new WaitAction(.25f)));
	}

	private Action showTutorialLabelAction(AtlasSprite tutorial) {
		return showTutorialLabelAction(tutorial, null);
	}

	/**
	 * A null label becomes a 0.1 s wait so sequences built from label lists still run. Otherwise
	 * the label fades in over 0.25 s while its scale passes through 0.5, 1.1 and 1, each divided
	 * by scaleAmount.
	 */
	private Action showTutorialLabelAction(AtlasSprite tutorial, Action after) {
		Action action;
		if (tutorial != null) {
			tutorial.setAnchorPoint(0.5f, 0.5f);
			tutorial.setOpacity(0f);
			action = new CompositeAction(new FadeToAction(0.25f, tutorial, 1),
					new ScaleAction(0.5f, tutorial, 0.5f / scaleAmount,
							1.1f / scaleAmount, 1 / scaleAmount));
			if (after != null) {
				action = new SequenceAction(action, after);
			}
		} else {
			action = new WaitAction(0.1f);
		}
		return action;
	}

	/**
	 * Maps the first level line's endpoints into the parent scene's space, using half the added
	 * width, the full added height and the game layer's scale. With x1 = 100, no padding and a
	 * scale of 0.64, x = 64. The hand slides in, traces the line, moves to the play button's
	 * center, presses, fades and repeats.
	 */
	private Action drawHandAction() {
		Vector lines = level.getLines();
		// The endpoint values are read as ints, so fractional coordinates are truncated before
		// scaling.
		float x = (getIntValue(((Hashtable) lines.elementAt(0)).get("x1")) + screenRatioAddedWidth / 2)
				* gameLayer.getScaleX();
		float y = (getIntValue(((Hashtable) lines.elementAt(0)).get("y1")) + screenRatioAddedHeight)
				* gameLayer.getScaleY();
		float x2 = (getIntValue(((Hashtable) lines.elementAt(0)).get("x2")) + screenRatioAddedWidth / 2)
				* gameLayer.getScaleX();
		float y2 = (getIntValue(((Hashtable) lines.elementAt(0)).get("y2")) + screenRatioAddedHeight)
				* gameLayer.getScaleY();
		return new RepeatForeverAction(new SequenceAction(
				new CallFunctionAction(new Runnable() {
					@Override
					public void run() {
						tutorialHand.setImageName("hand_up.ctx");
					}
				}), new MoveAction(0f, tutorialHand, Point.makePoint(x
				- tutorialHand.getWidth(), y + tutorialHand.getHeight())),
				new CompositeAction(new MoveAction(0.5f, tutorialHand, Point
						.makePoint(x, y)), new FadeToAction(0.5f, tutorialHand,
						1)), new MoveAction(1f, tutorialHand, Point.makePoint(
						x2, y2)), new SequenceAction(new FadeToAction(0.2f,
						tutorialHand, 0.75f), new MoveAction(1f, tutorialHand,
						Point.makePoint(getGameScene().playButton.getPosition()
								.getXf()
								+ (getGameScene().playButton.getWidth()/2),getGameScene().playButton.getPosition().getYf()+(getGameScene().playButton.getHeight()/2))),
				new CallFunctionAction(new Runnable() {
					@Override
					public void run() {
						tutorialHand.setImageName("hand_down.ctx");
					}
				}), new FadeToAction(0.1f, tutorialHand, 1), new SequenceAction(
						new WaitAction(.75f), new FadeToAction(0.2f,
								tutorialHand, 0), new WaitAction(0.5f)))));
	}

	/**
	 * Places the pressed hand at the first line's midpoint, for example (96,150) for endpoints
	 * (64,100) and (128,200). It blinks twice, then waits 1.4 s, repeating forever.
	 */
	private Action doubleClickHandAction() {
		Vector lines = level.getLines();
		float x = (getIntValue(((Hashtable) lines.elementAt(0)).get("x1")) + screenRatioAddedWidth / 2)
				* gameLayer.getScaleX();
		float y = (getIntValue(((Hashtable) lines.elementAt(0)).get("y1")) + screenRatioAddedHeight)
				* gameLayer.getScaleY();
		float x2 = (getIntValue(((Hashtable) lines.elementAt(0)).get("x2")) + screenRatioAddedWidth / 2)
				* gameLayer.getScaleX();
		float y2 = (getIntValue(((Hashtable) lines.elementAt(0)).get("y2")) + screenRatioAddedHeight)
				* gameLayer.getScaleY();
		float x3 = (x + x2) / 2;
		float y3 = (y + y2) / 2;
		tutorialHand.setPosition(x3, y3);
		tutorialHand.setImageName("hand_down.ctx");
		return new RepeatForeverAction(new SequenceAction(new FadeToAction(0.1f,
				tutorialHand, 1), new FadeToAction(0.2f, tutorialHand, 0),
				new FadeToAction(0.1f, tutorialHand, 1), new FadeToAction(0.2f,
						tutorialHand, 0), new WaitAction(1.4f)));
	}

	private Action hideTutorialLabelAction(AtlasSprite tutorial) {
		return hideTutorialLabelAction(tutorial, null);
	}

	/**
	 * Shrinks the label from its current scale toward 0.5/scaleAmount while fading it out over
	 * 0.25 s. A null label becomes a short wait, as in the show variant.
	 */
	private Action hideTutorialLabelAction(AtlasSprite tutorial, Action after) {
		Action action;
		if (tutorial != null) {
			action = new CompositeAction(new ScaleAction(0.25f, tutorial,
					tutorial.getScaleX() / scaleAmount, 0.5f / scaleAmount),
					new FadeToAction(0.25f, tutorial, 0));
			if (after != null) {
				action = new SequenceAction(action, after);
			}
		} else {
			action = new WaitAction(0.1f);
		}
		return action;
	}

	private AtlasSprite getTutorialFromString(String tutorialText) {
		return getTutorialFromString(tutorialText, 0);
	}

	/**
	 * Scans the tutorial sprite list and stops after the (numInOrder+1)-th entry named
	 * tutorialText. With numInOrder = 1, the first match leaves j = 1 and the scan continues, and
	 * the second match stops it. With no match, the last entry scanned is used, or an empty table
	 * if the list is empty.
	 */
	private AtlasSprite getTutorialFromString(String tutorialText,
			int numInOrder) {
		AtlasSprite tutorialSprite;
		int i = 0;
		int j = 0;
		Hashtable currentTutorial = new Hashtable();
		String currentTutorialName = "";
		while (((!currentTutorialName.equals(tutorialText)) || j <= numInOrder)
				&& i < level.getTutorialSprites().size()) {
			currentTutorial = (Hashtable) level.getTutorialSprites().elementAt(
					i++);
			currentTutorialName = getStringValue(currentTutorial.get("name"));
			if (currentTutorialName.equals(tutorialText)) {
				j++;
			}
		}

		// The teleport text goes in the game layer's front tutorial group; every other label goes
		// in the behind group.
		if (tutorialText.equals("tutorial_text_teleports")) {
			tutorialSprite = new AtlasSprite(
					getStringValue(currentTutorial.get("image")),
					gameLayer.getTutorialFrontGroup());
		} else {
			tutorialSprite = new AtlasSprite(
					getStringValue(currentTutorial.get("image")),
					gameLayer.getTutorialBehindGroup());
		}
		tutorialSprite.setOpacity(0f);

		// The three HUD-anchored texts are placed beside the play button or the jar view in scene
		// coordinates, then converted into the game layer's offset view so they land at the
		// matching spot in the level.
		if (tutorialText.equals("tutorial_text_then_press_play")) {
			tutorialSprite.setAnchorPoint(1, 0.65f);
			tutorialSprite.setScale(1f / scaleAmount);

			Point pos = Point.makePoint(getGameScene().getPlayButton().getX()
					- (10f * scaleAmount), getGameScene().getPlayButton()
					.getY()
					+ (getGameScene().getPlayButton().getHeight() / 2));
			Point offsetPos = Point.makePoint(0, 0);
			convertPoint(getGameScene(), gameLayer.getOffsetView(), pos,
					offsetPos);
			tutorialSprite.setPosition(offsetPos.getX(), offsetPos.getY());
		} else if (tutorialText.equals("tutorial_text_press_play")) {
			tutorialSprite.setAnchorPoint(1f, 0.5f);
			tutorialSprite.setScale(1f / scaleAmount);

			Point pos = Point.makePoint(getGameScene().getPlayButton().getX()
					- (10f * scaleAmount), getGameScene().getPlayButton()
					.getY()
					+ (getGameScene().getPlayButton().getHeight() / 2));
			Point offsetPos = Point.makePoint(0, 0);
			convertPoint(getGameScene(), gameLayer.getOffsetView(), pos,
					offsetPos);
			tutorialSprite.setPosition(offsetPos.getX(), offsetPos.getY());
		} else if (tutorialText.equals("tutorial_text_just_dont_run_out_of_this")) {
			tutorialSprite.setAnchorPoint(0, 0.65f);
			tutorialSprite.setScale(1f / scaleAmount);

			Point pos = Point.makePoint(getGameScene().getJarView().getX()
					+ (getGameScene().getJarView().getWidth() * .8f)
					+ (10f * scaleAmount), getGameScene().getJarView().getY()
					+ (getGameScene().getJarView().getHeight() * .8f / 2));
			Point offsetPos = Point.makePoint(0, 0);
			convertPoint(getGameScene(), gameLayer.getOffsetView(), pos,
					offsetPos);
			tutorialSprite.setPosition(offsetPos.getX(), offsetPos.getY());
		} else {
			tutorialSprite.setAnchorPoint(0.5f, 0.5f);
			tutorialSprite.setPosition(getIntValue(currentTutorial.get("x")),
					getIntValue(currentTutorial.get("y")));
		}
		// Rotation is stored in degrees and multiplied by 0.017453292, the same factor as the
		// π/180 used elsewhere in this class; for example, 90 becomes about 1.5708.
		tutorialSprite.setRotation(getIntValue(currentTutorial.get("rotation"))
				* .017453292f);

		return tutorialSprite;
	}

	/**
	 * Removes the labels and the hand and resets the progress flags so the next showTutorials
	 * builds everything again.
	 */
	public void clearTutorials() {
		for (; tutorialLabels.size() > 0;) {
			tutorialLabels.elementAt(0).removeFromParent();
			tutorialLabels.remove(0);
		}
		if (tutorialHand != null) {
			tutorialHand.removeFromParent();
			tutorialHand = null;
		}
		tutorialsInitialized = false;
		hasDrawnLine = false;
		hasDeletedLine = false;
	}

	public void showTutorials() {
		// The initialized flag keeps repeated calls from stacking duplicate label actions. The
		// labels list is built once per clearTutorials, and its index order per tutorial type is
		// relied on by every callback below.
		if (!tutorialsInitialized) {
			if (tutorialHand == null
					&& (level.getTutorial().equals("draw") || level
							.getTutorial().equals("delete"))) {
				// The hand is added to the game scene, not the game layer, which is why the hand
				// actions convert level coordinates with the layer's scale and padding.
				tutorialHand = new Sprite("hand_up.ctx");
				tutorialHand.setOpacity(0f);
				tutorialHand.setAnchorPoint(0.43f, 0.35f);
				tutorialHand.setScale(JellyflopApplication
						.getGlobalScaleAmount() / scaleAmount);

				getGameScene().addChild(tutorialHand);
			}

			if (level.getTutorial().equals("multiline")
					|| level.getTutorial().equals("drops")
					|| level.getTutorial().equals("draw")
					|| level.getTutorial().equals("stasis")) {
				showAllLines();
			}
			if (level.getTutorial().equals("draw")) {
				if (tutorialLabels.size() == 0) {
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_this_is_jelly"));
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_bounce_him_to_the_feather"));
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_by_drawing_lines"));
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_then_press_play"));
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_oops"));
				}

				// Timeline: 0.2 s wait, label 0, 1 s, label 1, 1 s, label 2, 1 s, label 3, then
				// the hand loop forever. Label 4 is kept back for pressedStopCallBack.
				this.addAction(new SequenceAction(new WaitAction(0.2f),
						showTutorialLabelAction(tutorialLabels.elementAt(0)),
						new WaitAction(1f),
						showTutorialLabelAction(tutorialLabels.elementAt(1)),
						new SequenceAction(new WaitAction(1f),
								showTutorialLabelAction(tutorialLabels
										.elementAt(2)), new WaitAction(1f),
								showTutorialLabelAction(tutorialLabels
										.elementAt(3)), drawHandAction())));
			}
			if (level.getTutorial().equals("delete")) {
				if (tutorialLabels.size() == 0) {
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_dont_like_a_line"));
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_double_tap_it"));
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_draw_a_new_one"));
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_press_play"));
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_move_pivot"));
				}

				// Builds a real, physical line from the first level line so the player has
				// something to double-tap and delete.
				Vector lines = level.getLines();

				BounceLine line = new BounceLine(getIntValue(((Hashtable) lines
						.elementAt(0)).get("x1")), getIntValue(((Hashtable) lines
						.elementAt(0)).get("y1")), 40 / gameLayer.getScaleX(),
						gameLayer);
				line.unGrabLine();
				line.move(getIntValue(((Hashtable) lines.elementAt(0))
						.get("x2")), getIntValue(((Hashtable) lines.elementAt(0))
						.get("y2")));
				line.finishDraw();
				line.setPhysics();
				gameLayer.addLine(line);

				this.addAction(new SequenceAction(new WaitAction(0.2f),
						showTutorialLabelAction(tutorialLabels.elementAt(0)),
						new WaitAction(1f),
						showTutorialLabelAction(tutorialLabels.elementAt(1)),
						doubleClickHandAction()));
			}
			if (level.getTutorial().equals("drops")) {
				if (tutorialLabels.size() == 0) {
					// Three instances of the same burst image are picked by their order in the
					// list, and all four labels are then shown together.
					tutorialLabels
							.add(getTutorialFromString("tutorial_burst", 0));
					tutorialLabels
							.add(getTutorialFromString("tutorial_burst", 1));
					tutorialLabels
							.add(getTutorialFromString("tutorial_burst", 2));
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_get_as_many_drops_as_you_can"));
				}

				this.addAction(new SequenceAction(new WaitAction(0.2f),
						new CompositeAction(showTutorialLabelAction(tutorialLabels
								.elementAt(3)),
								showTutorialLabelAction(tutorialLabels
										.elementAt(0)),
								showTutorialLabelAction(tutorialLabels
										.elementAt(1)),
								showTutorialLabelAction(tutorialLabels
										.elementAt(2)))));
			}
			if (level.getTutorial().equals("multiline")) {
				if (tutorialLabels.size() == 0) {
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_you_can_draw_multiple_lines"));
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_just_dont_run_out_of_this"));
				}
				this.addAction(new SequenceAction(new WaitAction(0.2f),
						showTutorialLabelAction(tutorialLabels.elementAt(0)),
						new WaitAction(1f),
						showTutorialLabelAction(tutorialLabels.elementAt(1))));
			}
			if (level.getTutorial().equals("fan")) {
				if (tutorialLabels.size() == 0) {
					tutorialLabels.add(getTutorialFromString("tutorial_text_fan"));
				}
				this.addAction(new SequenceAction(new WaitAction(0.2f),
						showTutorialLabelAction(tutorialLabels.elementAt(0))));
			}
			if (level.getTutorial().equals("teleport")) {
				if (tutorialLabels.size() == 0) {
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_teleports"));
				}
				this.addAction(new SequenceAction(new WaitAction(0.2f),
						showTutorialLabelAction(tutorialLabels.elementAt(0)),
						new WaitAction(0.5f), showTutorialTeleportArrows()));

			}
			if (level.getTutorial().equals("goodluck")) {
				if (tutorialLabels.size() == 0) {
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_on_your_own"));
				}
				this.addAction(new SequenceAction(new WaitAction(0.2f),
						showTutorialLabelAction(tutorialLabels.elementAt(0))));
			}
			if (level.getTutorial().equals("stasis")) {
				if (tutorialLabels.size() == 0) {
					tutorialLabels
							.add(getTutorialFromString("tutorial_text_boost_line"));
				}
				this.addAction(new SequenceAction(new WaitAction(0.2f),
						showTutorialLabelAction(tutorialLabels.elementAt(0)),
						showTutorialBeizerArrow()));
			}

			tutorialsInitialized = true;
		}
	}

	/**
	 * The delete tutorial advances in two stages: the first line is deleted, then a new one is
	 * drawn. madeImpression makes single-label tutorials hide their label only on the first press
	 * of play.
	 */
	private boolean hasDrawnLine = false;
	private boolean hasDeletedLine = false;
	private boolean madeImpression = false;

	/**
	 * After the first deletion, the first new line hides the draw-a-new-one label and shows the
	 * press-play and move-pivot labels. This happens only once.
	 */
	public void newLineCallBack() {
		if (level.getTutorial().equals("delete")) {
			if (!hasDrawnLine && hasDeletedLine) {
				this.addAction(hideTutorialLabelAction(tutorialLabels
						.elementAt(2)));
				this.addAction(new CompositeAction(showTutorialLabelAction(tutorialLabels
						.elementAt(3)), showTutorialLabelAction(tutorialLabels
						.elementAt(4))));
				hasDrawnLine = true;
			}
		}
	}

	public void startNewLineCallBack() {

	}

	public void deleteLineCallBack() {
		if (level.getTutorial().equals("delete")) {
			if (!hasDeletedLine) {
				this.removeAllActions();
				tutorialHand.setOpacity(0f);
				this.addAction(hideTutorialLabelAction(tutorialLabels
						.elementAt(0)));
				this.addAction(hideTutorialLabelAction(tutorialLabels
						.elementAt(1)));

				this.addAction(showTutorialLabelAction(tutorialLabels
						.elementAt(2)));
				drawLineAt(1);
				hasDeletedLine = true;
			}
		}
	}

	public void pivotLineCallBack() {

	}

	private void pressedPlayCallBack() {
		// Removing all actions stops the forever-looping hand and arrow animations before the
		// labels are hidden.
		this.removeAllActions();
		if (level.getTutorial().equals("draw")) {
			for (int i = 0; i < tutorialLabels.size(); i++) {
				this.addAction(hideTutorialLabelAction(tutorialLabels
						.elementAt(i)));
			}
			tutorialHand.setOpacity(0f);
		}
		if (level.getTutorial().equals("drops")) {
			for (int i = 0; i < tutorialLabels.size(); i++) {
				this.addAction(hideTutorialLabelAction(tutorialLabels
						.elementAt(i)));
			}
		}
		// Which labels are hidden depends on the stage the player reached: before deleting, after
		// deleting, or after drawing again.
		if (level.getTutorial().equals("delete")) {
			if (!hasDeletedLine) {
				this.addAction(hideTutorialLabelAction(tutorialLabels
						.elementAt(0)));
				this.addAction(hideTutorialLabelAction(tutorialLabels
						.elementAt(1)));
				tutorialHand.setOpacity(0f);
			} else if (!hasDrawnLine) {
				this.addAction(hideTutorialLabelAction(tutorialLabels
						.elementAt(2)));
			} else {
				this.addAction(hideTutorialLabelAction(tutorialLabels
						.elementAt(3)));
				this.addAction(hideTutorialLabelAction(tutorialLabels
						.elementAt(4)));
			}
		}
		if (level.getTutorial().equals("multiline")) {
			this.addAction(hideTutorialLabelAction(tutorialLabels.elementAt(0)));
			this.addAction(hideTutorialLabelAction(tutorialLabels.elementAt(1)));
		}

		if ((level.getTutorial().equals("fan")
				|| level.getTutorial().equals("teleport")
				|| level.getTutorial().equals("goodluck") || level
					.getTutorial().equals("stasis"))
				&& !madeImpression) {
			madeImpression = true;
			this.addAction(hideTutorialLabelAction(tutorialLabels.elementAt(0)));
			if (downArrowSprite != null) {
				downArrowSprite.setOpacity(0f);
			}
			if (rightArrowSprite != null) {
				rightArrowSprite.setOpacity(0f);
			}
		}
	}

	/**
	 * For the draw tutorial, stopping wipes the player's lines, shows the oops label for 1.5 s,
	 * then re-shows the first four labels and restarts the hand loop.
	 */
	private void pressedStopCallBack() {
		if (level.getTutorial().equals("draw")) {
			gameLayer.removeAllLines();
			this.addAction(new SequenceAction(
					showTutorialLabelAction(tutorialLabels.elementAt(4)),
					new WaitAction(1.5f),
					hideTutorialLabelAction(tutorialLabels.elementAt(4)),
					new CompositeAction(showTutorialLabelAction(tutorialLabels
							.elementAt(0)), showTutorialLabelAction(tutorialLabels
							.elementAt(1)), showTutorialLabelAction(tutorialLabels
							.elementAt(2)), showTutorialLabelAction(tutorialLabels
							.elementAt(3)), drawHandAction())));
		}
		if (level.getTutorial().equals("drops")) {
			// Stops one short of the end, so only the three burst labels return and the text at
			// index 3 stays hidden.
			for (int i = 0; i < tutorialLabels.size() - 1; i++) {
				this.addAction(showTutorialLabelAction(tutorialLabels
						.elementAt(i)));
			}
		}
		if (level.getTutorial().equals("delete")) {
			if (!hasDeletedLine) {
				this.addAction(showTutorialLabelAction(tutorialLabels
						.elementAt(0)));
				this.addAction(showTutorialLabelAction(tutorialLabels
						.elementAt(1)));
				this.addAction(doubleClickHandAction());
			} else if (gameLayer.getLineCount() < 1) {

				this.addAction(showTutorialLabelAction(tutorialLabels
						.elementAt(2)));
				this.addAction(showTutorialLabelAction(tutorialLabels
						.elementAt(4)));
			} else {
				this.addAction(showTutorialLabelAction(tutorialLabels
						.elementAt(4)));
			}
		}
		if (level.getTutorial().equals("multiline")) {
			this.addAction(showTutorialLabelAction(tutorialLabels.elementAt(0)));
			this.addAction(showTutorialLabelAction(tutorialLabels.elementAt(1)));
		}
	}

	public void changeJarCallBack() {

	}

	public void startPanningCallBack() {

	}

	/**
	 * Draws every bounce-type level line as a guide visual only; nothing here enters the physics
	 * world.
	 */
	public void showAllLines() {

		Vector lines = level.getLines();
		if (lines != null) {
			for (int i = 0; i < lines.size(); i++) {
				if (getStringValue(((Hashtable) lines.elementAt(i))
						.get("type")).equals("bounce")) {
					drawLine(getIntValue(((Hashtable) lines.elementAt(i)).get("x1")),
							getIntValue(((Hashtable) lines.elementAt(i)).get("y1")),
							getIntValue(((Hashtable) lines.elementAt(i)).get("x2")),
							getIntValue(((Hashtable) lines.elementAt(i)).get("y2")));
				}
			}
		}
	}

	/**
	 * Returns null when the level has no lines. An index past the end of the list is not checked
	 * here.
	 */
	private BounceLineView drawLineAt(int i) {
		Vector lines = level.getLines();
		if (lines != null) {
			BounceLineView line = drawLine(
					getIntValue(((Hashtable) lines.elementAt(i)).get("x1")),
					getIntValue(((Hashtable) lines.elementAt(i)).get("y1")),
					getIntValue(((Hashtable) lines.elementAt(i)).get("x2")),
					getIntValue(((Hashtable) lines.elementAt(i)).get("y2")));
			return line;
		}
		return null;
	}

	/**
	 * Builds a guide line from polar form, with y negated before conversion and a quarter turn
	 * added to the angle. The integer casts drop fractions first, so (0,0)-(30.7,40.9) converts as
	 * 30 and -40.
	 */
	private BounceLineView drawLine(float x1, float y1, float x2, float y2) {
		PolarCoord polarCoord = new PolarCoord();

		polarCoord.setWithCartesian((int) (x2 - x1), -(int) (y2 - y1));

		float width = (float) polarCoord.getRadius();

		float rotationVal = (float) polarCoord.getRadians() + (float) Math.PI
				/ 2f;

		BounceLineView tutorialLine = new BounceLineView(2);

		tutorialLine.setPosition(x1, y1);
		tutorialLine.setRotation(rotationVal);

		// The width is stored in scaled units and the view is scaled back by the inverse. At a
		// scale of 0.64, a length of 50 becomes a width of 32 with scale 1.5625, which covers 50
		// layer units again.
		float newWidth = (gameLayer.getScaleX() * width) / 1.0f;
		tutorialLine.setWidth(newWidth);
		tutorialLine.setScale(1 / gameLayer.getScaleX());
		gameLayer.getOffsetView().addChild(tutorialLine);
		return tutorialLine;
	}

	public boolean getPauseAnimations() {
		return pauseAnimations;
	}

	public void setPauseAnimations(boolean val) {
		pauseAnimations = val;
	}

	/**
	 * Only pauses physics; frame updates and jelly animation continue.
	 */
	public void pause() {
		pausePhysics = true;
	}

	public void pauseJelly() {
		jelly.pauseAnimation();
	}

	public void resumeJelly() {
		jelly.resumeAnimation();
	}

	/**
	 * Passing false leaves the current pause state unchanged rather than pausing.
	 */
	public void resume(boolean physicsShouldRun) {
		if (physicsShouldRun) {
			pausePhysics = false;
		}
	}

	/**
	 * Assumes this view's parent is a GameScene; every tutorial and dialog path depends on that
	 * cast.
	 */
	private GameScene getGameScene() {
		return (GameScene) this.getParentNode();
	}

	/**
	 * The six scaled children share one scale so they stay aligned. The darken overlay is not
	 * scaled.
	 */
	private void setLayerScales(float scale) {
		gameLayer.setScale(scale);
		backgroundLayer.setScale(scale);
		middlegroundLayer.setScale(scale);
		foregroundLayer.setScale(scale);
		dropsSystem.setScale(scale);
		featherSystem.setScale(scale);
	}

	public GameLayer getGameLayer() {
		return gameLayer;
	}

	public float getGameLayerXf() {
		return gameLayer.getXf();
	}

	public float getGameLayerYf() {
		return gameLayer.getYf();
	}

	public float getGameLayerWidthf() {
		return gameLayer.getWidthf();
	}

	public float getGameLayerHeightf() {
		return gameLayer.getHeightf();
	}

	public float getGameLayerAnchorX() {
		return gameLayer.getAnchorX();
	}

	public float getGameLayerAnchorY() {
		return gameLayer.getAnchorY();
	}

	public float getGameLayerScaleX() {
		return gameLayer.getScaleX();
	}

	public float getGameLayerScaleY() {
		return gameLayer.getScaleY();
	}

	public float getGameLayerHeightWithWater() {
		return gameLayer.getHeightf() + WATER_HEIGHT;
	}

	public float getExtraWidthForLevel() {
		return screenRatioAddedWidth;
	}

	public float getExtraHeightForLevel() {
		return screenRatioAddedHeight;
	}

	/**
	 * Uses the same threshold as update's drowning test. A y value past it switches the jelly to
	 * the swim-back animation.
	 */
	public void checkMarioDeathY(float y) {
		if (y > gameLayer.getHeightf() + 50 - screenRatioAddedHeight
				- WATER_HEIGHT) {
			jellySwimOffThenJumpUp();
		}
	}

	public int getCurrentLevelNumber() {
		return level.levelNumber;
	}

	public Level getLevel() {
		return level;
	}

	public float getJellyAmountLeftForHud() {
		return gameLayer.getJellyAmountLeftForHud();
	}

	/**
	 * For example, 30 left of a level amount of 120 gives 0.25.
	 */
	public float getJellyPercentLeft() {
		return getJellyAmountLeftForHud() / level.getBounceJellyAmount();
	}

	/**
	 * pLinesHit is zeroed by startLevel; nothing in this class increments it.
	 */
	public int getLinesHit() {
		return pLinesHit;
	}

	/**
	 * Seconds are converted to milliseconds and truncated, so 2.5 s returns 2500.
	 */
	public long getJellyTimeMillis() {
		return (long) (pJellyTimeSeconds * 1000);
	}

	/**
	 * Has no effect once the goal has been reached, so a stalled jelly on the feather is not
	 * killed.
	 */
	public void killJellyForNoMovement() {
		if (!physics.gotGoal) {
			if (!physics.jellyHasImpactedLine
					&& gameLayer.getNumberOfLines() > 0) {
				Achievement.achieveAchievement(13);
			}
			hazardKillJelly();
		}
	}

	public boolean isInGoalAnimations() {
		return physics.gotGoal;
	}

	/**
	 * Acts only when the game layer's check returns -1. The stasis boost is cleared unless the
	 * fixture is a fan sensor or a stasis line fixture. Haptic feedback is skipped for those two,
	 * and a water drop uses the two-argument haptic call with 150.
	 */
	public void checkForFirstCollide(Fixture object, float jellyX,
			float jellyY, float jellyVX, float jellyVY) {
		int type = gameLayer.checkForFirstCollide(object);
		if (type == -1) {
			boolean matchesFan = false;
			int i;
			// Once a fan's sensor matches, the else branch keeps the flag true for the rest of the
			// scan; the water-drop scan below works the same way.
			for (i = 0; i < Fan.list.size(); i++) {
				if (!matchesFan
						&& Fan.list.elementAt(i).getSensor() != object) {
					matchesFan = false;
				} else {
					matchesFan = true;
				}
			}
			boolean matchesStasisObject = false;
			if (BezierLine.fixtureList.contains(object)
					|| BezierLine.innerFixtureList.contains(object)) {
				matchesStasisObject = true;
			}

			if (!matchesStasisObject && !matchesFan)
				physics.clearStasisVelocityVector();

			boolean matchesWaterDrop = false;
			for (i = 0; i < WaterDrop.list.size(); i++) {
				if (!matchesWaterDrop
						&& WaterDrop.list.elementAt(i).getFixture() != object) {
					matchesWaterDrop = false;
				} else {
					matchesWaterDrop = true;
				}
			}

			// fans and stasis lines give no haptic feedback
			if (!matchesFan && !matchesStasisObject) {
				if (matchesWaterDrop) {
					JellyflopApplication.playHaptic(26, 150L);
				} else {
					JellyflopApplication.playHaptic(26);
				}
			}
		}
	}

	/**
	 * Hides the jelly and fades the goal, then spawns the feather particle burst at the goal,
	 * shifted by half the padding. If the particle file fails to load, the IOException is printed
	 * and the level ends without the effect.
	 */
	private void animateGoalOut() {
		goal.fadeOut();
		jelly.setVisible(false);
		JellyflopApplication.playHaptic(82, 40L);
		Sound.getSoundNamed("getFeather.ogg").play();
		try {
			ParticleProducer featherEffectProducer = new ParticleProducer(
					"feather.particle");
			featherEffectProducer.setPosition(goal.getX()
					+ screenRatioAddedWidth / 2, goal.getY()
					+ screenRatioAddedHeight / 2);
			featherSystem.addProducer(featherEffectProducer);
			featherSystem.setAtlas(TextureAtlas
					.getAtlasNamed("particles.atlas"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean getPausePhysics() {
		return pausePhysics;
	}

	/**
	 * Plays the droplet sound and spawns a particle burst at the drop sprite, offset by half the
	 * padding like the feather effect. A load failure is printed and otherwise ignored.
	 */
	public void animateOutWaterDrop(AtlasSprite atlasSprite) {
		Sound.getSoundNamed("droplet_sound.ogg").play();
		try {
			ParticleProducer dropEffectProducer = new ParticleProducer(
					"drop.particle");
			dropEffectProducer.setPosition(atlasSprite.getX()
					+ screenRatioAddedWidth / 2, atlasSprite.getY()
					+ screenRatioAddedHeight / 2);
			dropsSystem.addProducer(dropEffectProducer);
			dropsSystem.setAtlas(TextureAtlas.getAtlasNamed("particles.atlas"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getMaxAltitude() {
		return gameLayer.getMaxAltitude();
	}

	/**
	 * Public session statistics. This class zeroes most of them in the constructor, bumps
	 * pLevelReset and pDeaths, and resets and accumulates pJellyTimeSeconds while the jelly is
	 * alive.
	 */
	public long pTimeStart;
	public int pLevelReset;
	public int pLinesDragged;
	public int pLinesCreated;
	public int pLinesAdjusted;
	public int pScrollWhilePhysicsRunning;
	public int pSingleScrollUsed;
	public int pZoomUsed;
	public int pDoubleScrollUsed;
	public int pDragToZeroUsed;
	public int pDoubleTapsUsed;
	public int pNonDeathRestarts;
	public int pDeaths;
	public float pJellyTimeSeconds;
	public int pLinesHit;
}
