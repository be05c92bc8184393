/*
 * Looks up UI text in strings.plist, loading the property list into a static table on the first
 * call and reusing it afterwards. A read or cast failure becomes a RuntimeException, and a missing
 * key returns null. getInstructionsString reads the same table.
 */
package com.welronix.jellyflop_demobuynow;

import com.welronix.system.ResourceLoader;
import com.welronix.util.PropertyList;

import java.util.Hashtable;

/**
 * The text of the menu-style screens and the instructions, read from strings.plist in the assets.
 */
public class Strings {

	private static Hashtable<?, ?> strings;

	public static String getString(String key) {
		if (strings == null) {
			try {
				// A root that is not a Hashtable throws ClassCastException, which the catch also
				// wraps.
				strings = (Hashtable<?, ?>) new PropertyList(ResourceLoader.getInstance().loadResource("strings.plist")).getRootObject();
			} catch (Exception e) {
				throw new RuntimeException("strings.plist could not be read", e);
			}
		}
		return (String) strings.get(key);
	}

	public static String getInstructionsString(String key) {
		return getString(key);
	}
}
