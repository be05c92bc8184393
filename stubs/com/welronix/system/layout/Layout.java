// Stand-in for the maker's engine layout data (com.welronix.system.layout.Layout): the property lists
// assets layout/properties.plist, layout/resources.plist and layout/build.plist, read once each.
package com.welronix.system.layout;

import com.welronix.system.ResourceLoader;
import com.welronix.util.PropertyList;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;

public final class Layout {
	private static final HashMap<String, LayoutDictionary> loaded = new HashMap<>();

	private Layout() {
	}

	public static LayoutDictionary getDefaultProperties() {
		return load("layout/properties.plist");
	}

	public static LayoutDictionary getDefaultResources() {
		return load("layout/resources.plist");
	}

	public static LayoutDictionary getBuild() {
		return load("layout/build.plist");
	}

	public static String getBuildName(String defaultName) {
		return getBuild().getString("buildname", defaultName);
	}

	@SuppressWarnings("unchecked")
	private static synchronized LayoutDictionary load(String path) {
		LayoutDictionary d = loaded.get(path);
		if (d != null) {
			return d;
		}
		Hashtable<String, Object> root = new Hashtable<>();
		InputStream in = ResourceLoader.getInstance().loadResource(path);
		if (in == null) {
			System.err.println("Warning: layout file " + path + " is missing");
		} else {
			try (InputStream s = in) {
				Object o = new PropertyList(s).getRootObject();
				if (!(o instanceof Hashtable)) {
					throw new RuntimeException("Layout file " + path + " is not a dictionary");
				}
				root = (Hashtable<String, Object>) o;
			} catch (IOException e) {
				throw new RuntimeException("Cannot read layout file " + path, e);
			}
		}
		d = new LayoutDictionary(root);
		loaded.put(path, d);
		return d;
	}
}
