/*
 * Parses level property-list files into the raw vectors and dictionaries the game builds a level
 * from, and maps level numbers to zones. The static init must run before getFileNameForLevel,
 * because it reads the ordered level file list through the data.filemap resource keys. Each
 * constructor reads one dictionary file, closes its stream and keeps the parsed pieces, which the
 * getters hand out as the same objects.
 */
package com.welronix.jellyflop_demobuynow.game;

import com.welronix.system.PropertyListFetcher;
import com.welronix.system.ResourceLoader;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.util.PropertyList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class Level{
	
	public static final int SEA_ZONE = 0;
	public static final int BEACH_ZONE = 1;
	public static final int JUNGLE_ZONE = 2;
	public static final int SNOW_ZONE = 3;
	public static final int VOLCANO_ZONE = 4;
	
	public int levelNumber;
	
	private String tutorial;
	
	private int width;
	private int height;
	private Vector lines;
	private Vector customShapes;
	private Hashtable gameItems;
	private Hashtable goal;
	private Hashtable start;
	private Vector teleporters;
	private Vector catapults;
	private Vector fans;
	private Vector pistons;
	private Vector bezier;
	private Vector spikes;
	private Vector waterDrops;
	private Vector hats;
	private Vector sprites;
	private Vector tutorialSprites;
	private Vector tutorialBezier;
	private int bounceJellyAmount; // starting amount of bouncing jelly the player is given for the level
	
	/**
	 * Ordered level file keys, with index 0 for level 1; the field stays null if init never
	 * succeeded.
	 */
	private static Vector<String> levelFileNames;
	
	public static void init() {
		loadLevelOrder("levels.plist");
	}
	private static void loadLevelOrder(String levelListFileName) {
		LayoutDictionary immutableDefaults = Layout.getDefaultResources().getChildDictionary("data.filemap", false);

		InputStream levelListStream = ResourceLoader.getInstance().loadResource(
				immutableDefaults.getString(levelListFileName));
		Object levelListDict = new Object();
		try (levelListStream) {
			levelListDict = new PropertyList(levelListStream).getRootObject();
			if (!(levelListDict instanceof Hashtable)) {
				throw new IOException("Illegal root for BackgroundList file: must be dictionary but found "
						+ levelListDict);
			}
			
		} catch (Exception e) {
			// Any failure, including the non-dictionary root check above, is only printed, and
			// levelFileNames keeps its earlier value.
			e.printStackTrace();
			return;
		}
		// A missing "order" key leaves the list null.
		levelFileNames = (Vector)((Hashtable)levelListDict).get("order");

	}
	
	public static String getFileNameForLevel(int levelNumber){
		// Level numbers are 1-based, so level 1 reads element 0; a number outside 1..size makes
		// elementAt throw.
		return levelFileNames.elementAt(levelNumber-1);
	}
	
	/**
	 * file is a data.filemap key, not a path; fileNumber becomes levelNumber, which the zone
	 * methods depend on.
	 */
	public Level(String file, int fileNumber) throws IOException{
		this(ResourceLoader.getInstance().loadResource(
			    Layout.getDefaultResources().getChildDictionary("data.filemap", false).getString(file)));
		levelNumber = fileNumber;
	}
	
	/**
	 * This constructor leaves levelNumber at 0, which getZoneIndex treats as the sea zone because
	 * (0-1)/20 truncates to 0.
	 */
	public Level(InputStream levelStream) throws IOException{
		loadLevel(levelStream);
	}

	@SuppressWarnings("unchecked")
	private void loadLevel(InputStream levelStream) throws IOException{
		Object rootDict;
		// try-with-resources closes the stream even when parsing throws.
		try (levelStream) {
			rootDict = new PropertyList(levelStream).getRootObject();
		}

		if (!(rootDict instanceof Hashtable)) {
			throw new IOException("Illegal root for Level file: must be dictionary but found "
					+ rootDict);
		}
		Hashtable dict = (Hashtable)rootDict;
		width = PropertyListFetcher.convertToInt(dict.get("width"));
		height = PropertyListFetcher.convertToInt(dict.get("height"));
		
		tutorial = PropertyListFetcher.convertToString(dict.get("tutorial"), "");
		
		lines = (Vector)dict.get("lines");

		gameItems = (Hashtable)dict.get("gameItems");
		
		// A level without a gameItems dictionary throws NullPointerException here; absent item
		// kinds just leave their fields null.
		customShapes = (Vector)gameItems.get("customShape");
		teleporters = (Vector)gameItems.get("teleporter");
		catapults = (Vector)gameItems.get("catapult");
		fans = (Vector)gameItems.get("fan");
		pistons = (Vector)gameItems.get("piston");
		bezier = (Vector)gameItems.get("bezierLines");
		spikes = (Vector)gameItems.get("spike");
		waterDrops = (Vector)gameItems.get("waterdrop");
		hats = (Vector)gameItems.get("hat");
		sprites = (Vector)gameItems.get("sprites");
		tutorialSprites = (Vector)gameItems.get("tutorialSprites");
		tutorialBezier = (Vector)gameItems.get("tutorialBezierLines");
		
		goal = (Hashtable)dict.get("goal");
		start = (Hashtable)dict.get("start");
		
		Vector<Integer> jars = (Vector<Integer>)dict.get("jars");
		// Only index 1 of the jars list is read; a list shorter than two entries throws.
		bounceJellyAmount = PropertyListFetcher.convertToInt(jars.elementAt(1));
		
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	public String getTutorial(){
		return tutorial;
	}

	public Vector getLines() {
		return lines;
	}
	
	public Vector getCustomShapes() {
		return customShapes;
	}

	public Vector getTeleporters() {
		return teleporters;
	}
	
	public Vector getCatapults() {
		return catapults;
	}
	
	public Vector getFans() {
		return fans;
	}
	
	public Vector getPistons() {
		return pistons;
	}

	public Vector getBezier() {
		return bezier;
	}
	
	public Vector getSpikes() {
		return spikes;
	}
	
	public Vector getWaterDrops() {
		return waterDrops;
	}
	
	public Vector getHats() {
		return hats;
	}
	
	public Vector getSprites(){
		return sprites;
	}
	
	public Vector getTutorialSprites(){
		return tutorialSprites;
	}
	
	public Vector getTutorialBezier(){
		return tutorialBezier;
	}
	
	public Hashtable getGoal() {
		return goal;
	}
	
	public Hashtable getStart() {
		return start;
	}
	
	public int getBounceJellyAmount(){
		return bounceJellyAmount;
	}
	
	public String getZoneStr(){
		String zone;
		switch(getZoneIndex()){
			case BEACH_ZONE:
				zone = "beach";
				break;
			case JUNGLE_ZONE:
				zone = "jungle";
				break;
			case SNOW_ZONE:
				zone = "snow";
				break;
			case VOLCANO_ZONE:
				zone = "volcano";
				break;
			// Any index outside 1..4 falls through to sea, so the names cover every value
			// getZoneIndex can return.
			case SEA_ZONE: 
			default:
				zone = "sea";
				break;
		}
		return zone;
	}
	
	/**
	 * Each zone spans 20 levels; after the fifth zone it starts again at the sea zone
	 */
	public int getZoneIndex(){
		// Examples: level 20 gives 19/20 = 0 (sea), level 21 gives 1 (beach), and level 101 gives
		// 5%5 = 0 (sea again).
		return ((levelNumber-1)/20)%5;
	}
	
	/**
	 * The zone that the level number correlates to
	 */
	public int getZoneNumber(){
		// Unlike getZoneIndex, this does not wrap, so level 101 gives 5.
		return (levelNumber-1)/20;
	}
	
	/**
	 * If the level number is at least 100
	 */
	public boolean isMoreZones(){
		// Level 100 already counts here, though getZoneIndex still places it in the volcano zone
		// (index 4).
		return levelNumber >= 100;
	}
}
