/*
 * Loads a dictionary of background definitions once, then adds sprites to a parent layer for a
 * given level and layer number by reading that level's background property list. init must run
 * before loadBackground, because the zone-to-file map in dict is only filled there. loadBackground
 * picks one file from the zone's list and computes a zone-specific vertical offset. It then builds
 * each sprite whose "layer" matches, with special placement for lava, volcano top and beach sand
 * entries. Private helpers turn property-list values into numbers and strings.
 */
package com.welronix.jellyflop_demobuynow.game.layer;

import com.welronix.jellyflop_demobuynow.JellyflopApplication;
import com.welronix.jellyflop_demobuynow.game.Level;
import com.welronix.jellyflop_demobuynow.util.ScrollingSprite;
import com.welronix.system.PropertyListFetcher;
import com.welronix.system.ResourceLoader;
import com.welronix.system.layout.Layout;
import com.welronix.ui.node.Sprite;
import com.welronix.util.PropertyList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class BackgroundElements {
	
	/**
	 * Maps each zone string to a list of background file keys; it stays null until init succeeds,
	 * and a failed load leaves the previous value in place.
	 */
	private static Hashtable dict;
	
	/**
	 * Height of the canvas that sprite y values are authored against; subtracting it from the
	 * parent height lines the canvas bottom up with the parent's bottom.
	 */
	private static final int BACKGROUND_CREATOR_HEIGHT = 800;
	
	public static void init() {
		loadBackgrounds("backgrounds.plist");
	}
	
	private static void loadBackgrounds(String backgroundListFileName) {
		// The given name is looked up in the default resources' data.filemap dictionary to get the
		// resource actually loaded.
		InputStream backgroundListStream = ResourceLoader.getInstance().loadResource(Layout.getDefaultResources().getChildDictionary("data.filemap", false).getString(backgroundListFileName));
		PropertyList plist;
		Object root;
		// The stream is closed whether or not parsing succeeds; any parse error or non-dictionary
		// root is printed and leaves dict unchanged.
		try (backgroundListStream)
		{
			plist = new PropertyList(backgroundListStream);
			root = plist.getRootObject();
			if (!(root instanceof Hashtable))
			{
				throw new IOException("Illegal root for BackgroundList file: must be dictionary but found " + root);
			}
		} catch(Exception e) {
			
			e.printStackTrace();
			return;
		}
		
		
		dict = (Hashtable)root;
	}
	
	
	/**
	 * Adds to parent every sprite from the level's background file whose layer equals layerNum.
	 * BackgroundLayer calls this with 1 before its zone scenery and with 0 after it.
	 */
	public static void loadBackground(Layer parent, int layerNum, Level level) {
		Vector version = (Vector)dict.get(level.getZoneStr());
		// Levels cycle through the zone's files by remainder: with three files, level 7 uses index
		// 1.
		String vFilename = BackgroundElements.getStringValue(version.elementAt(level.levelNumber%version.size()));
		
		InputStream backgroundStream = ResourceLoader.getInstance().loadResource(Layout.getDefaultResources().getChildDictionary("data.filemap", false).getString(vFilename));
		PropertyList plist;
		Object root;
		// On any read error nothing is added and the method returns.
		try (backgroundStream)
		{
			plist = new PropertyList(backgroundStream);
			root = plist.getRootObject();
			if (!(root instanceof Hashtable))
			{
				throw new IOException("Illegal root for Background file: must be dictionary but found " + root);
			}
		} catch(Exception e) {
			
			e.printStackTrace();
			return;
		}
		
		
		float globalScaleAmount = JellyflopApplication.getGlobalScaleAmount();
		int offsetY = 0;
		// Extra vertical shift for generic and beach sand sprites, multiplied by the scale when
		// applied. Zone 4 works out to -57/scale truncated toward zero: at scale 2 that is -28.5,
		// giving -28.
		switch(level.getZoneIndex())
		{
			case 0:
				offsetY = 10;
				break;
			case 1:
				offsetY = 0;
				break;
			case 2:
				offsetY = 50;
				break;
			case 3:
				offsetY = (int)(50f/globalScaleAmount);
				break;
			case 4:
				offsetY = (int)((-57f-171f)/(4*globalScaleAmount));
				break;
		}
		
		Hashtable bgItems = (Hashtable)root;
		Hashtable gameItems = (Hashtable)bgItems.get("gameItems");
		Vector spritesToLoad = (Vector)gameItems.get("sprites");
		// A file with no sprites list adds nothing.
		if(spritesToLoad != null) {
			for(int i = 0; i < spritesToLoad.size(); i++) {
				if(BackgroundElements.getIntValue(((Hashtable)spritesToLoad.elementAt(i)).get("layer")) == layerNum) {
					// Lava entries become vertically scrolling strips stretched to the parent's
					// height, and their y goes into the scroll offset rather than the position.
					if(BackgroundElements.getStringValue(((Hashtable)spritesToLoad.elementAt(i)).get("name")).equals("volcano_lavaback") || BackgroundElements.getStringValue(((Hashtable)spritesToLoad.elementAt(i)).get("name")).equals("volcano_lavafront")) {
						ScrollingSprite n = new ScrollingSprite(BackgroundElements.getStringValue(((Hashtable)spritesToLoad.elementAt(i)).get("image")));
						// Centers the image on x relative to the parent's horizontal center, using
						// its width divided by the scale before halving.
						n.setPosition(BackgroundElements.getFloatValue(((Hashtable)spritesToLoad.elementAt(i)).get("x")) + parent.getWidthf()/2 - n.getWidth()/globalScaleAmount/2, 0);
						n.setScale(1/globalScaleAmount);
						// Size is given in unscaled units, so multiplying by the scale makes the
						// strip cover the parent's full height after the 1/scale scaling.
						n.expandToSize(n.getWidthf(), parent.getHeightf()*globalScaleAmount);
						n.offsetScroll(0.0f, BackgroundElements.getFloatValue(((Hashtable)spritesToLoad.elementAt(i)).get("y")));
						n.setScrollSpeed(0.0f, MiddlegroundLayer.LAVA_FALL_SPEED*globalScaleAmount);
						parent.addChild(n);
					} else if(BackgroundElements.getStringValue(((Hashtable)spritesToLoad.elementAt(i)).get("name")).equals("volcano_top1") || BackgroundElements.getStringValue(((Hashtable)spritesToLoad.elementAt(i)).get("name")).equals("volcano_top2")) {
						Sprite n = new Sprite(BackgroundElements.getStringValue(((Hashtable)spritesToLoad.elementAt(i)).get("image")));
						n.setAnchorPoint(0.5f, 0.0f);
						n.setScale(1/globalScaleAmount);
						n.setX(BackgroundElements.getFloatValue(((Hashtable)spritesToLoad.elementAt(i)).get("x")) + parent.getWidthf()/2);
						n.setY(0);
						// Rotation is stored in degrees and converted to radians, so 90 becomes
						// about 1.5708.
						n.setRotation(BackgroundElements.getFloatValue(((Hashtable)spritesToLoad.elementAt(i)).get("rotation")) * 3.1415927f/180.f);
						parent.addChild(n);
					} else if(BackgroundElements.getStringValue(((Hashtable)spritesToLoad.elementAt(i)).get("name")).equals("beach_sand")) {
						ScrollingSprite n = new ScrollingSprite(BackgroundElements.getStringValue(((Hashtable)spritesToLoad.elementAt(i)).get("image")));
						n.setScale(1/globalScaleAmount);
						n.setY(BackgroundElements.getFloatValue(((Hashtable)spritesToLoad.elementAt(i)).get("y")) + parent.getHeightf() - BACKGROUND_CREATOR_HEIGHT + offsetY*globalScaleAmount - n.getHeight()/(globalScaleAmount*2) - 40);
						n.expandToSize(parent.getWidthf()*globalScaleAmount, n.getHeightf());
						n.offsetScroll(BackgroundElements.getFloatValue(((Hashtable)spritesToLoad.elementAt(i)).get("x")), -1.0f);
						parent.addChild(n);
					} else {
						Sprite n = new Sprite(BackgroundElements.getStringValue(((Hashtable)spritesToLoad.elementAt(i)).get("image")));
						n.setAnchorPoint(0.5f, 0.5f);
						n.setScale(1/globalScaleAmount);
						n.setX(BackgroundElements.getFloatValue(((Hashtable)spritesToLoad.elementAt(i)).get("x")) + parent.getWidthf()/2);	
						// Maps the authored y onto the parent: with y 700, parent height 600, zone
						// 0 offset 10 and scale 1, the result is 700 + 600 - 800 + 10 = 510.
						n.setY(BackgroundElements.getFloatValue(((Hashtable)spritesToLoad.elementAt(i)).get("y")) + parent.getHeightf() - BACKGROUND_CREATOR_HEIGHT + offsetY*globalScaleAmount);
						n.setRotation(BackgroundElements.getFloatValue(((Hashtable)spritesToLoad.elementAt(i)).get("rotation")) * 3.1415927f/180.f);
						parent.addChild(n);
					}
				}
			}
		}
	}
	
	/**
	 * The numeric helpers pass 0 as the default to PropertyListFetcher's converters.
	 */
	private static float getFloatValue(Object value)
	{
		return getFloatValue(value, 0);
	}

	private static float getFloatValue(Object value, int defaultValue)
	{
		return PropertyListFetcher.convertToFloat(value, defaultValue);
	}

	private static int getIntValue(Object value)
	{
		return getIntValue(value, 0);
	}

	private static int getIntValue(Object value, int defaultValue)
	{
		return PropertyListFetcher.convertToInt(value, defaultValue);
	}

	private static String getStringValue(Object value)
	{
		return getStringValue(value, "");
	}

	private static String getStringValue(Object value, String defaultValue)
	{
		return PropertyListFetcher.convertToString(value, defaultValue);
	}
}
