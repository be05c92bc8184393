/*
 * Manages the player-drawn lines in the game layer. Touches create, pivot, drag or
 * double-tap-delete those lines, and particles spawn where a line crosses the ground level. The
 * layer also shows an altimeter above the top edge and reports whether a physics fixture belongs
 * to a line. The touch handlers share state through lineStart, currentLine, reportNewLineToGame
 * and lineIsUnderground: touchDown seeds it, touchMove creates or moves a line, and touchUp
 * reports the result and clears it. The parent node must be a Game and the scene a GameScene, and
 * initParticles must run before any particle spawning.
 */
package com.welronix.jellyflop_demobuynow.game.layer;

import android.util.FloatMath;

import com.welronix.jellyflop_demobuynow.game.Game;
import com.welronix.jellyflop_demobuynow.game.LineJar;
import com.welronix.jellyflop_demobuynow.game.gameobject.BounceLine;
import com.welronix.jellyflop_demobuynow.game.gameobject.Line;
import com.welronix.jellyflop_demobuynow.scene.GameScene;
import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.jellyflop_demobuynow.util.Flurry;
import com.welronix.jellyflop_demobuynow.util.PolarCoord;
import com.welronix.system.Preferences;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Label;
import com.welronix.ui.particles.ParticleProducer;
import com.welronix.ui.particles.ParticleSystem2D;
import com.welronix.util.Point;
import com.welronix.util.Random;
import com.welronix.util.Rect;

import java.io.IOException;
import java.util.Vector;

import org.jbox2d.dynamics.Fixture;

public class GameLayer extends Layer {
	/**
	 * Created only in initParticles; until then, impact and teleport spawning would dereference
	 * null.
	 */
	private ParticleSystem2D gamelayerParticles;
	/**
	 * Stays null for zones 0 and 4, for unlisted zones, or when loading fails, so every
	 * drag-emission step checks for null first.
	 */
	private ParticleProducer groundDragParticleProducer;
	
	/**
	 * removeAllLines keeps deleting element 0 until this vector is empty, so it depends on
	 * Line.delete taking the line out of this vector.
	 */
	private Vector<Line> lines;
	
	private AtlasSpriteGroup frontGroup;
	private AtlasSpriteGroup tutorialBehindGroup;
	private AtlasSpriteGroup tutorialFrontGroup;
		
	/**
	 * X of the most recent ground crossing; scales the drag emission and places the splash when a
	 * line leaves the ground.
	 */
	private float previousDragX = 0;
	/**
	 * Countdown in seconds; update resets drag property 17 to 0 when it expires, so emission stops
	 * soon after the line stops moving.
	 */
	private float dragProducerTime = 0;
	/**
	 * Tracks whether the held line already reaches below crossSectionY, so impact particles fire
	 * only on the transition in or out.
	 */
	private boolean lineIsUnderground = false;
	
	/**
	 * Set by an edit-mode touchDown; touchMove ignores the gesture unless it is true.
	 */
	private boolean shouldDrawLine = false;
	/**
	 * Kept for zone 2 and any unmatched zone, since initParticles only overwrites it for zones 0,
	 * 1, 3 and 4.
	 */
	private String impactParticle = "drop_jungle.particle";
	/**
	 * Ground level in layer coordinates, with larger y lower down; stays 0 until initParticles
	 * sets it.
	 */
	private float crossSectionY = 0;
	public boolean drawing = false;
	
	private static final long TAP_DELAY = 350;
	/**
	 * Static, so one record is shared by every instance; -1 means no tap has been recorded yet.
	 */
	public static long lastTapTime = -1;
	
	/**
	 * Touch-down point in offsetView coordinates, which are the same coordinates the lines use; a
	 * new line starts here.
	 */
	private Point lineStart = Point.makePoint(0, 0);
	private Line currentLine;
	/**
	 * True only when currentLine was created during this gesture; touchUp uses it to choose
	 * between the new-line and pivot callbacks.
	 */
	private boolean reportNewLineToGame;
	
	//Altitude vars
	private AtlasSprite altimeterArrow = null;
	private Label altimeterLabel = null;
	/**
	 * Measured in steps of 30 units above the top edge; maxAltitude keeps the highest value until
	 * clearMaxAltitude.
	 */
	private int altitude = 0;
	private int maxAltitude = 0;
	

	public GameLayer(Rect frame, AtlasSpriteGroup group, AtlasSpriteGroup inFrontGroup, float offsetX, float offsetY) {
		// offsetX is halved before the base class positions offsetView; the extra 228 units of
		// height added below are subtracted again by initParticles.
		super(frame, group, offsetX / 2, offsetY);
		// Make this layer taller.
		setHeight(getHeightf() + 152 + 76);
		
		lines = new Vector<Line>();			
		// Added to offsetView after the base sprite group, so it follows it in child order.
		frontGroup = inFrontGroup;
		
		// Set the frontgroup to individually colorable.
		frontGroup.setIndividuallyColored(true);
		// Add the front group to the offsetView.
		offsetView.addChild(frontGroup);
	}
	
	public AtlasSpriteGroup getFrontGroup() {
		return frontGroup;
	}
	
	public AtlasSpriteGroup getTutorialBehindGroup() {
		if (tutorialBehindGroup == null) {
			// Created lazily on first request and then sent to the back of offsetView, behind the
			// sprite groups already there.
			tutorialBehindGroup = new AtlasSpriteGroup("tutorial_gamelayer.atlas");
			tutorialBehindGroup.setIndividuallyColored(true);
			offsetView.addChild(tutorialBehindGroup);
			offsetView.sendChildToBack(tutorialBehindGroup);
		}
		return tutorialBehindGroup;
	}
	
	public AtlasSpriteGroup getTutorialFrontGroup() {
		if (tutorialFrontGroup == null) {
			// Created lazily and appended, so it follows every child that was added before it.
			tutorialFrontGroup = new AtlasSpriteGroup("tutorial_gamelayer.atlas");
			tutorialFrontGroup.setIndividuallyColored(true);
			offsetView.addChild(tutorialFrontGroup);
		}
		return tutorialFrontGroup;
	}
	
	public void initParticles(){
		//initialize the particles according to level
		int zone = ((Game)getParentNode()).getLevel().getZoneIndex();
		String dragParticleString = "";
		
		if (zone == 3){
			dragParticleString = "drag_snow.particle";
			impactParticle = "cloud_snow.particle";
			crossSectionY = (getHeight() - 228) + 110;
		} else if (zone == 1){
			dragParticleString = "drag_sand.particle";
			impactParticle = "cloud_sand.particle";
			crossSectionY = (getHeight() - 228) + 120;
		} else if (zone == 0){
			impactParticle = "drop_sea.particle";
			crossSectionY = (getHeight() - 228) + 40;
		} else if (zone == 4){
			impactParticle = "drop_lava.particle";
			crossSectionY = (getHeight() - 228) + 90;
		} else if (zone == 2){
			dragParticleString = "drag_jungle.particle";
			crossSectionY = (getHeight() - 228) + 90;
		}
		
		gamelayerParticles = new ParticleSystem2D();
		addChild(gamelayerParticles);
		gamelayerParticles.setAtlas(TextureAtlas.getAtlasNamed("particles.atlas"));
		
		if (!dragParticleString.equals("")) {
			try{
				// If loading throws here, the field stays null and later drag emission is skipped.
				groundDragParticleProducer = new ParticleProducer(dragParticleString);
				gamelayerParticles.addProducer(groundDragParticleProducer);
				// Start with the drag producer's property 17 at 0.
				groundDragParticleProducer.setProperty(17, 0f, 0f);
				// Keep the drag producer looping.
				groundDragParticleProducer.setLoops(true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		// Outside edit mode, shouldDrawLine is cleared so the following moves draw nothing; every
		// path returns true.
		if (((Game)getParentNode()).getEditMode()){
			shouldDrawLine = true;
			reportNewLineToGame = false;

			touch.getLocationInView(offsetView, lineStart);
			
            Point localTouchPoint = Point.makePoint(0, 0);
            // Scene coordinates are needed for the jar test because the jar centre and radius come
            // from the scene.
            touch.getLocationInView((GameScene) getScene(), localTouchPoint);
            
            boolean tappedJelly = false; 
            
            Point jellyStart = ((Game)getParentNode()).getJellyStartPoint();
           
            // A touch within 30 units of the jelly start is only reported; line handling continues
            // as usual.
            tappedJelly = (distance(jellyStart.getXf(), jellyStart.getYf(), lineStart.getXf(), lineStart.getYf()) < 30);
            if(tappedJelly) {
            	Flurry.tappedJelly();
            }
            
            if( distance(((GameScene) getScene()).getMiddleOfJar().getXf(), ((GameScene) getScene()).getMiddleOfJar().getYf(), localTouchPoint.getX(), localTouchPoint.getY()) < ((GameScene) getScene()).getJarRadius()) {
            	Flurry.tappedJar();
            }			
            
			// Hardcore games can't alter lines; casual games can.
			if ( !Preferences.getSharedPreferences().getString("currentHat").equals("hardcore") ) {
				// First use a for loop to see if an end of a line was touched.  A user can grab the end of a line and will hence pivot
				// the line.
				for(int i = 0; i < lines.size(); i++){
					Line line = lines.elementAt(i);
					Point point1 =  line.getOuterPointForPoint(1);
					Point point2 =  line.getOuterPointForPoint(2);
					
					// The grab radius is 40 divided by the scale, so at scale 2 it is 20 layer
					// units. Within each line, end 1 is checked before end 2, and the first line
					// in vector order wins. lineIsUnderground is seeded so a line that is already
					// below ground does not splash on its first move.
					if(distance(point1.getXf(),point1.getYf(), lineStart.getXf(), lineStart.getYf()) <= 40/getScaleX()){
						line.draggingEnd(true);
						line.touchDown(touch, event, true);
						currentLine = line;
						lineIsUnderground = (currentLine.getY1() > crossSectionY || currentLine.getY2() > crossSectionY);
						((Game)getParentNode()).pLinesAdjusted++;
						return true;
					} else if(distance(point2.getXf(),point2.getYf(), lineStart.getXf(), lineStart.getYf())  <= 40/getScaleX()){
						line.draggingEnd(true);
						line.touchDown(touch, event, false);
						currentLine = line;
						lineIsUnderground = (currentLine.getY1() > crossSectionY || currentLine.getY2() > crossSectionY);
						((Game)getParentNode()).pLinesAdjusted++;
						return true;
					}
				}
				// If the user didn't touch the end of a bouncy line then check to see if they touched anywhere on any line.
				Line line = findLineNear(lineStart.getXf(), lineStart.getYf());
				if ( line != null ){
					line.draggingEnd(false);
					line.touchDown(touch, event, true);
					currentLine = line;
					lineIsUnderground = (currentLine.getY1() > crossSectionY || currentLine.getY2() > crossSectionY);
					((Game)getParentNode()).pLinesDragged++;
				}
				return true; // Mark the touch as handled.
			} else {
				// Hardcore skips grabbing, but shouldDrawLine stays true, so new lines can still
				// be drawn.
				return true; // Mark the touch as handled.
			}	
		} else { //make sure that if a line is not in our hands, we don't draw a new one
			shouldDrawLine = false;
			return true;
		}
	}
	
	@Override
	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
		if(((Game)getParentNode()).getEditMode() && shouldDrawLine) { // Make sure we are in edit mode and should be drawing.
			
			// Grab the users touch point.
			Point touchPoint = Point.makePoint(0, 0);
			touch.getLocationInView(offsetView, touchPoint);	
			// A new line needs both a drag of at least 37 units and at least 37 jelly in the jar;
			// e.g. a 30-unit drag does nothing, while a 40-unit drag creates the BounceLine, adds
			// it to lines and marks it for the new-line report.
			if(currentLine == null){
				PolarCoord coord = new PolarCoord();
				coord.setWithCartesian(touchPoint.getX() - lineStart.getX(), touchPoint.getY() - lineStart.getY());
				// Don't start a line until the touch has moved far enough and the jar has enough jelly.
				if (coord.getRadius() >= 37.0 && getBounceJar().getAmount() >= 37.0f) {
					currentLine = new BounceLine(lineStart.getX(), lineStart.getY(), 40/getScaleX(), this);
					((Game)getParentNode()).startNewLineCallBack();
					reportNewLineToGame = true;
					currentLine.draggingEnd(true);
					currentLine.move(touchPoint.getX(), touchPoint.getY());
					lines.add(currentLine);
					((Game)getParentNode()).pLinesCreated++;
				}
			} else {
				currentLine.move(touchPoint.getX(), touchPoint.getY());
			}
			
			if ( currentLine != null){
				float x1 = currentLine.getX1();
				float y1 = currentLine.getY1(); 
				float x2 = currentLine.getX2(); 
				float y2 = currentLine.getY2();
				float x3 = 0;
				float y3 = crossSectionY;
				float x4 = getWidth();
				float y4 = crossSectionY;
				
				if (y1 > crossSectionY || y2 > crossSectionY){
					// This is the standard two-line intersection against the ground segment (0,
					// crossSectionY)-(width, crossSectionY); it is zero only for a horizontal line
					// or zero width. E.g. (0,0)-(100,200) with ground 100 and width W gives
					// -10000W / -200W = 50.
					float divisor = ((x1 - x2) * (y3 - y4)) - ((y1 - y2) * (x3 - x4));
					
					if (divisor != 0) {
						// Numerator of the x coordinate where the line crosses the ground.
						float xCoordinate = (x1 * y2 - y1 * x2) * (x3 - x4) - (x1 - x2) * (x3 * y4 - y3 * x4);
						// X position of the intersection.
						float intersectingXPoint = (xCoordinate / divisor) + (((Game)getParentNode()).getScreenRatioAddedWidth()/2);
						
						// Drag emission runs only while exactly one end is below ground and the
						// line was already underground; property 17 gets the crossing's movement
						// divided by 5, e.g. a 20-unit shift gives 4.
						if (groundDragParticleProducer != null && !(y1 > crossSectionY && y2 > crossSectionY)){
							if (lineIsUnderground) {
								
								groundDragParticleProducer.setProperty(0, 0, intersectingXPoint);
								groundDragParticleProducer.setProperty(1, 0, crossSectionY);
								
								groundDragParticleProducer.setProperty(17, 0f, Math.abs(previousDragX-intersectingXPoint)/5);
								dragProducerTime = 0.25f;
							}
						}
						
						// On the first move that reaches below ground, one impact producer spawns
						// 10 units above the crossing.
						if (!lineIsUnderground){
							ParticleProducer impactParticleProducer;
							try {
								impactParticleProducer = new ParticleProducer(impactParticle);
								impactParticleProducer.setPosition(intersectingXPoint, crossSectionY - 10);
								impactParticleProducer.setRandomSeed(Random.sharedRandom.nextInt()*10000);
								gamelayerParticles.addProducer(impactParticleProducer);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						previousDragX = intersectingXPoint;
					}
					
					// Set after the particle checks so the impact fires once per entry.
					if (!lineIsUnderground){
						lineIsUnderground = true;
					}
					
				} else if (lineIsUnderground){
					ParticleProducer impactParticleProducer;
					try {
						impactParticleProducer = new ParticleProducer(impactParticle);
						impactParticleProducer.setPosition(previousDragX, crossSectionY - 10);
						impactParticleProducer.setRandomSeed(Random.sharedRandom.nextInt()*10000);
						gamelayerParticles.addProducer(impactParticleProducer);
					} catch (IOException e) {
						e.printStackTrace();
					}
					lineIsUnderground = false;	
				}

			}
			
			return true; // Mark the touch as handled.
		} else {
			return false; // Mark the touch as not handled.
		}
	}
	
	@Override
	public boolean touchCancel(TouchEvent.Touch touch, TouchEvent event) {
		// A cancelled touch finishes exactly like a lifted one, so the held line is still
		// reported.
		return touchUp(touch, event);
	}
	
	@Override
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		lineIsUnderground = false;
		// Casts to BounceLine, so a line of any other Line subclass held here would throw.
		if (currentLine != null && !Preferences.getSharedPreferences().getBoolean("portalMode")) ((BounceLine)currentLine).jiggle(3);
		
		Line.isEditingLine = false;
		
		Point touchPoint = Point.makePoint(0, 0);
		touch.getLocationInView(offsetView, touchPoint);
		
		// If no line is being edited, check for a double tap.
		if (currentLine != null){
			// Whole-line drags also count as pivots here, because only lines created in this
			// gesture set reportNewLineToGame.
			currentLine.touchUp(touch, event);

			if (reportNewLineToGame){
				((Game)getParentNode()).newLineCallBack();
				((Game)getParentNode()).logNewLine(currentLine.getX1(), currentLine.getY1(), currentLine.getX2(), currentLine.getY2());
			} else {
				((Game)getParentNode()).pivotLineCallBack();
				((Game)getParentNode()).logModifyLine(currentLine.getX1(), currentLine.getY1(), currentLine.getX2(), currentLine.getY2());
			}
			currentLine = null;
		} else {
			// Only touches that did not hold a line count toward a double tap; the point is in
			// offsetView coordinates, like the lines.
			checkForDoubleTap(touchPoint.getXf(), touchPoint.getYf());
		}
		
		return true;
	}
	
	@Override
	public void update(float dt){
		// While animations are paused, neither the children nor the drag timer advance.
		if (!((Game)getParentNode()).getPauseAnimations()){
			super.update(dt);

			if (groundDragParticleProducer != null){
				// E.g. 0.25 s at dt 0.016 expires after about 16 frames, and then property 17
				// returns to 0.
				if (dragProducerTime > 0){
					dragProducerTime -= dt;
					if (dragProducerTime <= 0){
						dragProducerTime = 0;
						groundDragParticleProducer.setProperty(17, 0f, 0f);
					}
				}
			}
		}
	}
	
	public void updateHat(){
		// Runs the base update with zero elapsed time, whatever the pause flag says.
		super.update(0);
	}
	
	/**
	 * The first tap stores its time and returns false. E.g. taps at 1000 and 1300 ms (300 ≤ 350)
	 * form a double tap; a tap at 1400 would instead become a new first tap. The stored time is
	 * not reset after a double tap. Passing -1 for a coordinate skips the deletion.
	 */
	public boolean checkForDoubleTap(float x, float y){
		boolean isTap = false;
		
		// Hardcore games can't alter lines; casual games can.
		if ( !Preferences.getSharedPreferences().getString("currentHat").equals("hardcore") ) {
			if(lastTapTime != -1 && (System.currentTimeMillis() - lastTapTime) <= TAP_DELAY){
				isTap = true;
				if (x != -1 && y != -1) findLineToDelete(x,y);
			} else {
				lastTapTime = System.currentTimeMillis();
			}
		}
		return isTap;
	}
	
	private void findLineToDelete(float x, float y){
		Line line = findLineNear(x,y);
		// Deletes only in edit mode, even though checkForDoubleTap does not check it.
		if( line != null && ((Game)getParentNode()).getEditMode()){
			line.delete();
			((Game)getParentNode()).pDoubleTapsUsed++;
		}
	}
	
	private Line findLineNear(float x, float y){
		Line foundLine = null;
		
		for(int i = 0; i < lines.size(); i++){
			Line line = lines.elementAt(i);
			
			//store points to make this easier to read
			float x1 = line.getX1();
			float y1 = line.getY1();
			float x2 = line.getX2();
			float y2 = line.getY2();
			
			//determine the projection of the touch onto the line
			float dy = y2 - y1;
			float dx = x2 - x1;
			float a = dy * dy;
			float b = dx * dx;
			float c = (x2-x1)*(y2-y1);
			float denom = a + b; 
			// Foot of the perpendicular from the touch to the infinite line. E.g. line
			// (0,0)-(100,0) with touch (50,30) gives (50,0) at distance 30. A zero-length line
			// gives NaN, every comparison fails, and it is skipped.
			float xIntersect = (a * x1 + b * x + c * (y - y1)) / denom;
			float yIntersect;
			if(dx != 0){
				float slope = dy/dx;
				yIntersect = y1 + (xIntersect - x1) * slope;
			} else {
				// With dx = 0, a and c are zero, so xIntersect equals x1 and only y needs the
				// touch value.
				yIntersect = y; //vertical line, keep the touch's y
			}
			
			//only check for collisions within line
			float minX = x1 > x2 ? x2 : x1;
			float maxX = x1 > x2 ? x1 : x2;
			float minY = y1 > y2 ? y2 : y1;
			float maxY = y1 > y2 ? y1 : y2;
			
			//see if the projection is within the segment and close enough to the touch
			if(xIntersect >= minX && xIntersect <= maxX && yIntersect >= minY && yIntersect <= maxY && distance(x,y,xIntersect,yIntersect) <= (40/getScaleX()) ){
				foundLine = line;
				break;
			}
		}
		return foundLine;
	}
	
	public float distance(float x1, float y1, float x2, float y2){
		// Plain Euclidean distance, computed in single precision by the Android float math helper.
		return FloatMath.sqrt((float)(Math.pow((x2-x1),2) + Math.pow((y2-y1),2)));
	}
	
	public Line getCurrentLine(){
		return currentLine;
	}
	
	public void spawnTeleportParticles(float x, float y, float angle, boolean isSource){
		try {
		ParticleProducer teleProducer = null;
		String particleName = "teleportal_";
		
		if(isSource){
			particleName += "in.particle";
		} else {
			particleName += "out.particle";
		}
		
		// Requires initParticles first; property 9 receives the given angle.
		teleProducer = new ParticleProducer(particleName);
			
			teleProducer.setPosition(x, y); // Set the producer position.
			teleProducer.setProperty(9, 0, angle);
			gamelayerParticles.addProducer(teleProducer); // Add the producer to the system to be simulated and rendered.
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void removeLine(Line line){
		lines.remove(line);
	}
	
	public void printLines(){
		System.out.println("\nPrinting Lines\n");
		for(int i = 0; i < lines.size(); i++){
			Line line = lines.elementAt(i);
			
			System.out.println("point 1: " + line.getX1() + "," + line.getY1() + " and point 2: " + line.getX2() + "," + line.getY2());
		}
	}
	
	public float getJellyAmountLeftForHud(){
		// The level's jelly allowance minus the radius of each BounceLine; e.g. 300 with radii 100
		// and 80 leaves 120.
		float amountLeft = ((Game)getParentNode()).getLevel().getBounceJellyAmount();

		for(int i = 0; i < lines.size(); i++) {
			Line line = lines.elementAt(i);
			if (line instanceof BounceLine) amountLeft -= line.getRadius();
		}
		
		return amountLeft;
	}
	
	public int getNumberOfLines(){
		return lines.size();
	}
	
	public void removeAllLines(){
		while(lines.size() > 0 ){	
			// Each pass deletes the first line; the loop ends only when delete shrinks the vector.
			lines.elementAt(0).delete();
		}
	}
	
	public void addLine(Line line){
		lines.add(line);
	}
	
	public String getLineString(){
		String lineString = "";
		for (int i = 0; i < lines.size(); i++){
			// Each line adds "_x1_y1_x2_y2", so one line (0,0)-(10,5) gives "_0.0_0.0_10.0_5.0",
			// and no lines give an empty string.
			lineString += "_"+lines.elementAt(i).getX1()+ "_" + lines.elementAt(i).getY1() + "_" + lines.elementAt(i).getX2() + "_" + lines.elementAt(i).getY2();
		}
		return lineString;
	}
	
	public void updateAltimeter(float x, float y){
		// Shown only while y is above the top edge and no goal animation is running; otherwise the
		// arrow and label are removed and nulled.
		if (y < -((Game)getParentNode()).getScreenRatioAddedHeight()/2 && !((Game)getParentNode()).isInGoalAnimations()){
			if (altimeterArrow == null){
				altimeterArrow = new AtlasSprite("arrow_altitude.png", getSpriteGroup());
				altimeterArrow.setAnchorPoint(0.5f, 0);
				// Scaling by the inverse of the layer scale keeps the arrow and label the same
				// size on screen.
				altimeterArrow.setScale(1f/getScaleX());
				
				altimeterLabel = new Label("0", "ui.AltimeterLabel");
				altimeterLabel.setHorizontalAlignment(2);
				altimeterLabel.setScale(1f/getScaleX());
				addChild(altimeterLabel);
				
				altimeterLabel.setAnchorPoint(0.5f, 0);
			}
			altimeterArrow.setPosition(x, -((Game)getParentNode()).getScreenRatioAddedHeight()/2);
			// Steps of 30 units past the top edge; e.g. an added height of 0 and y = -95 give
			// floor(95 / 30) = 3.
			altitude = (int)FloatMath.floor(Math.abs(y + ((Game)getParentNode()).getScreenRatioAddedHeight()/2)/30f);
			
			if (altitude > maxAltitude){
				maxAltitude = altitude;
				
				// Checked each time the maximum rises, so the achievement call repeats for every
				// new maximum of 250 or more.
				if(maxAltitude >= 250){
					Achievement.achieveAchievement(21);
				}
			}
			
			// The display is capped at 999, while altitude and maxAltitude keep the real value.
			altimeterLabel.setText(altitude > 999 ? "999" : Integer.toString(altitude));
			altimeterLabel.setPosition(x+((Game)getParentNode()).getScreenRatioAddedWidth()/2, altimeterArrow.getHeight()+2);

		} else if (altimeterArrow != null) {
			altimeterArrow.removeFromParent();
			altimeterArrow = null;
			
			altimeterLabel.removeFromParent();
			altimeterLabel = null;
		}
	}
	
	/**
	 * Returns 1 when the fixture belongs to the body of any line, after jiggling that line and
	 * updating the physics flags; otherwise it returns -1. The cast assumes every line is a
	 * BounceLine.
	 */
	public int checkForFirstCollide(Fixture fix){
		for(int i = 0; i < lines.size(); i++){
			Line line = lines.elementAt(i);
			Fixture fixtureToSee = line.getBody().getFixtureList();
			while(fixtureToSee != null){
				if( fixtureToSee == fix ){
					((BounceLine)line).jiggle(10);
					((Game)getParentNode()).physics.jellyHasImpactedLine = true;
					((Game)getParentNode()).physics.clearStasisVelocityVector();
					return 1;
				}
				fixtureToSee = fixtureToSee.getNext();
			}
		}	
		return -1;
	}
	
	public int getLineCount() {
		return lines.size();
	}
	
	public int getMaxAltitude(){
		return maxAltitude;
	}
	
	public void clearMaxAltitude(){
		maxAltitude = 0;
	}

	public LineJar getBounceJar() {
		// The jar comes from the scene, not from the Game parent; touchMove checks its amount
		// before creating a line.
		return ((GameScene)getScene()).getBounceJar();
	}
}
