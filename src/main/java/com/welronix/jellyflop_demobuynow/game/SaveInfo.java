/*
 * Keeps per-level progress (unlocked, passed, best drop count and best score) in one static vector
 * and stores it as a property list under a single key. loadSaveInfo must run before any accessor,
 * since every static query indexes allLevels directly; it reads the vector from storage or builds
 * a fresh one with only level 0 unlocked. Levels are addressed either by a flat index or by zone
 * and level within the zone, mapped as zone*20 + level. SaveInfoStaticSaver is the root object
 * that lets the static vector pass through the instance-based saver.
 */
package com.welronix.jellyflop_demobuynow.game;

import com.welronix.jellyflop_demobuynow.util.Achievement;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.Store;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;

import java.util.Vector;

public class SaveInfo implements PLSavable {

	public static final int ZONES = 5;
	public static final int LEVELS_PER_ZONE = 20;
	public static final int TOTAL_CANONICAL_LEVELS = ZONES*LEVELS_PER_ZONE;
	/**
	 * 5 × 20 = 100 canonical levels plus 40 more gives 140; zones 5 and 6 cover indices 100–139.
	 */
	public static final int TOTAL_LEVELS = TOTAL_CANONICAL_LEVELS + 40;
	
	/**
	 * Every 25 drops earn one hat, so 60 drops give floor(60/25) = 2.
	 */
	public static final int DROPS_PER_HAT = 25;
	
	/**
	 * The storage key: if it changes, loadSaveInfo finds no data and starts fresh.
	 */
	private static final String JFSaveFile = "JFSaveInfoBeta2.1";
	
	private boolean unlocked;
	private boolean passedLevel;
	private int waterDrops;
	private int score;
	private static Vector<SaveInfo> allLevels;
	
	public SaveInfo() {
		super();
		unlocked = false;
		passedLevel = false;
		waterDrops = 0;
		score = 0;
	}
	
	// PLSavable
	//
	
	public void saveState(PLStateSaver saver) {
		// These keys must match the ones read in initWithStateLoader.
		saver.set("unlocked", unlocked);
		saver.set("passedLevel", passedLevel);
		saver.set("waterDrops", waterDrops);
		saver.set("score", score);
	}
	
	public void initWithStateLoader(PLStateLoader loader) throws StateSaverException {
		unlocked = loader.getBoolean("unlocked");
		passedLevel = loader.getBoolean("passedLevel");
		waterDrops = loader.getInt("waterDrops");
		score = loader.getInt("score");
	}
		
	public static void saveSaveInfo() {
		// The vector is wrapped in SaveInfoStaticSaver as the root, and each element is written
		// through its own saveState.
		byte[] data = PLStateSaver.encodedDataWithRootObject(new SaveInfoStaticSaver());
		Store.writeData(JFSaveFile, data);
	}

	public static void loadSaveInfo() {
		byte[] data = Store.readData(JFSaveFile);
		if (data != null) {
			try {
				PLStateLoader.decodeObjectWithData(data, 0, data.length, new PLStateLoader.Delegate() {
					// Supplies the nested root class when the loader cannot create it from its
					// name, and returns null for any other class.
					public PLSavable cannotInstantiateObject(PLStateLoader loader, String className) throws StateSaverException {
						if (className.equals(SaveInfoStaticSaver.class.getName())) {
							return new SaveInfoStaticSaver();
						} else {
							return null;
						}
					}
					public Class<Object> cannotDecodeObject(PLStateLoader loader, String className) throws StateSaverException { return null; }
					public PLSavable didDecodeObject(PLStateLoader loader, PLSavable object) throws StateSaverException { return null; }
					public void willFinishDecoding(PLStateLoader loader) throws StateSaverException { }
					public void willReplaceObject(PLStateLoader loader, PLSavable oldObject, PLSavable newObject) throws StateSaverException { }
					public void didFinishDecoding(PLStateLoader loader) throws StateSaverException { }
				});
				// Older saves with fewer levels are padded with fresh entries: 100 stored levels
				// with level 99 passed gain levels 100–139, and level 100 is unlocked.
				if (allLevels.size() < TOTAL_LEVELS) {
					int firstNewLevelIndex = allLevels.size();
					boolean shouldUnlockFirstNewLevel = allLevels.elementAt(firstNewLevelIndex - 1).passedLevel;
					while (allLevels.size() < TOTAL_LEVELS) {
						allLevels.add(new SaveInfo());						
					}
					if (shouldUnlockFirstNewLevel) allLevels.elementAt(firstNewLevelIndex).unlocked = true;
				}
				// Recomputes the hat count from the loaded drops.
				Achievement.previousHatCount = (int) Math.floor(SaveInfo.getDropsForAllLevels() / SaveInfo.DROPS_PER_HAT);
				
			} catch (Exception e) {
				// Any failure, whether in decoding or in padding, throws away all progress and
				// starts over.
				System.out.println("Error while loading saved level info. "+e);
				resetAllLevels();
			}
		} else {
			System.out.println("No previous saved info.");
			resetAllLevels();
		}
	}
	
	private static void resetAllLevels() {
		allLevels = new Vector<SaveInfo>();
		for (int i=0; i < TOTAL_LEVELS; ++i) {
			allLevels.add(new SaveInfo());
		}
		allLevels.elementAt(0).unlocked = true;
	}
	
	/**
	 * unlocked and passed only ever change from false to true, and drops and score keep the higher
	 * value, so level 3 with 3 drops and a score of 800 keeps both after a run with 2 and 500.
	 * After a pass, the following level takes the unlocked argument as its flag; the last level
	 * has no following level.
	 */
	public static void setSaveInfo(int levelNumber, boolean passed, int waterDropsCollected, boolean unlocked, int currentScore) { 
		if (!allLevels.elementAt(levelNumber).unlocked) allLevels.elementAt(levelNumber).unlocked = unlocked;
		if (!allLevels.elementAt(levelNumber).passedLevel) allLevels.elementAt(levelNumber).passedLevel = passed;
		allLevels.elementAt(levelNumber).waterDrops = Math.max(allLevels.elementAt(levelNumber).waterDrops, waterDropsCollected);
		allLevels.elementAt(levelNumber).score = Math.max(allLevels.elementAt(levelNumber).score, currentScore);
		if (passed && levelNumber + 1 < allLevels.size()) allLevels.elementAt(levelNumber+1).unlocked = unlocked;
	}
	
	public static boolean isLevelUnlocked(int zone, int levelInZone) {
		return allLevels.elementAt((zone * LEVELS_PER_ZONE) + levelInZone).unlocked;
	}
	
	public static boolean isLevelComplete(int zone, int levelInZone) {
		return allLevels.elementAt((zone * LEVELS_PER_ZONE) + levelInZone).passedLevel;
	}
	
	public static int waterDropsCollected(int zone, int levelInZone) {
		return allLevels.elementAt((zone * LEVELS_PER_ZONE) + levelInZone).waterDrops;
	}
	
	public static int waterDropsCollectedInZone(int zone) {
		int dropsInZone = 0;
		// The bound check stops at TOTAL_LEVELS, so zone 6 sums 120–139 and any zone past it sums
		// to 0.
		for (int i=0; i < LEVELS_PER_ZONE && (zone * LEVELS_PER_ZONE) + i < TOTAL_LEVELS; ++i) {
			dropsInZone += allLevels.elementAt((zone * LEVELS_PER_ZONE) + i).waterDrops;
		}
		return dropsInZone;
	}
	
	public static int getScore(int zone, int levelInZone){
		return allLevels.elementAt((zone * LEVELS_PER_ZONE) + levelInZone).score;
	}
	
	public static int getScoreForZone(int zone) {
		int zoneScore = 0;
		for (int i=0; i < LEVELS_PER_ZONE && (zone * LEVELS_PER_ZONE) + i < TOTAL_LEVELS; ++i) {
			zoneScore += allLevels.elementAt((zone * LEVELS_PER_ZONE) + i).score;
		}
		return zoneScore;
	}
		
	public static int getDropsForAllLevels() {
		int dropCount = 0;
		for (int i=0; i < TOTAL_LEVELS; ++i) {
			dropCount += allLevels.elementAt(i).waterDrops;
		}
		return dropCount;		
	}
	
	/**
	 * Counts over the vector's actual size; if anything throws, such as allLevels still being
	 * null, progress is reset and 0 is returned.
	 */
	public static int countLevelsComplete() {
		int count = 0;
		try {
			for (int i=0; i < allLevels.size(); ++i) {
				if (allLevels.elementAt(i).passedLevel) ++count;
			}
		} catch (Exception e) {
			System.out.println("Sam thought this only happened because he regularly reinstalls with the game running. "+e);
			resetAllLevels();
			count = 0;
		}
		return count;
	}
	
	/**
	 * Marks every level unlocked and passed, leaving drops and scores as they are.
	 */
	public static void resetForTesting() {
		for (int i=0; i < TOTAL_LEVELS; ++i) {
			allLevels.elementAt(i).unlocked = true;
			allLevels.elementAt(i).passedLevel = true;
		}				
	}
	
	/**
	 * With 3 drops on each of the 140 levels, the total is 420 drops, which is 16 hats.
	 */
	public static void unlockPerfectGame() {
		for (int i=0; i < TOTAL_LEVELS; ++i) {
			allLevels.elementAt(i).unlocked = true;
			allLevels.elementAt(i).passedLevel = true;
			allLevels.elementAt(i).waterDrops = 3;
		}				
	}	
	
	public static void unlockCanonicalGame() {
		// Passes the first 99 canonical levels and only unlocks level 99, leaving the extra levels
		// untouched.
		for (int i=0; i < TOTAL_CANONICAL_LEVELS-1; ++i) {
			allLevels.elementAt(i).unlocked = true;
			allLevels.elementAt(i).passedLevel = true;
			allLevels.elementAt(i).waterDrops = 3;
		}				
		allLevels.elementAt(TOTAL_CANONICAL_LEVELS-1).unlocked = true;
	}
	
	public static void unlockToLevel(int levelNum) {
		// Unlocks levels 0 to levelNum−1; levelNum itself is left unchanged and no level is ever
		// locked.
		for (int i=0; i < levelNum; ++i) {
			allLevels.elementAt(i).unlocked = true;
		}		
	}
	
	static class SaveInfoStaticSaver implements PLSavable {
		// PLSavable
		//
		
		public void saveState(PLStateSaver saver) {
			saver.set("saveInfo", allLevels);
		}
		
		public void initWithStateLoader(PLStateLoader loader) throws StateSaverException {
			// Replaces the static vector as a whole with the one read from storage.
			allLevels = loader.getVector("saveInfo");
		}
	}
}
