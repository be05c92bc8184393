// Stand-in for the maker's engine layout node (com.welronix.system.layout.LayoutDictionary): a dictionary of the
// layout property lists. Points are [x, y], sizes [w, h], insets [left, right, top, bottom], images image names.
package com.welronix.system.layout;

import com.welronix.system.Image;
import com.welronix.system.PropertyListFetcher;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Size;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class LayoutDictionary {
	private final Hashtable<String, Object> values;

	LayoutDictionary(Hashtable<String, Object> values) {
		this.values = values;
	}

	// Walks a dotted path ("app.MainScene" = this["app"]["MainScene"]); when missing: null, or an empty dictionary
	// when create is true.
	@SuppressWarnings("unchecked")
	public LayoutDictionary getChildDictionary(String dottedPath, boolean create) {
		Object node = values;
		for (String part : dottedPath.split("\\.")) {
			node = node instanceof Hashtable ? ((Hashtable<String, Object>) node).get(part) : null;
		}
		if (node instanceof Hashtable) {
			return new LayoutDictionary((Hashtable<String, Object>) node);
		}
		return create ? new LayoutDictionary(new Hashtable<>()) : null;
	}

	@SuppressWarnings("unchecked")
	public LayoutDictionary getDictionary(String key) {
		Object v = values.get(key);
		return new LayoutDictionary(v instanceof Hashtable ? (Hashtable<String, Object>) v : new Hashtable<>());
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String def) {
		return PropertyListFetcher.convertToString(values.get(key), def);
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int def) {
		return PropertyListFetcher.convertToInt(values.get(key), def);
	}

	public float getFloat(String key) {
		return getFloat(key, 0);
	}

	public float getFloat(String key, float def) {
		return PropertyListFetcher.convertToFloat(values.get(key), def);
	}

	public boolean getBoolean(String key) {
		Object v = values.get(key);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof String) {
			return Boolean.parseBoolean((String) v) || "YES".equalsIgnoreCase((String) v);
		}
		return PropertyListFetcher.convertToInt(v, 0) != 0;
	}

	public Insets getInsets(String key) {
		return getInsets(key, 0, 0, 0, 0);
	}

	public Insets getInsets(String key, int left, int right, int top, int bottom) {
		List<?> a = array(key, 4);
		if (a == null) {
			return new Insets.Int(left, right, top, bottom);
		}
		return Insets.makeInsets(num(a, 0), num(a, 1), num(a, 2), num(a, 3));
	}

	public Point getPoint(String key) {
		return getPoint(key, 0, 0);
	}

	public Point getPoint(String key, int x, int y) {
		List<?> a = array(key, 2);
		return a == null ? new Point.Int(x, y) : Point.makePoint(num(a, 0), num(a, 1));
	}

	public Size getSize(String key) {
		return getSize(key, 0, 0);
	}

	public Size getSize(String key, int w, int h) {
		List<?> a = array(key, 2);
		return a == null ? new Size.Int(w, h) : new Size.Int((int) num(a, 0), (int) num(a, 1));
	}

	// The image named by the string value; null when the key is missing.
	public Image getImage(String key) {
		String name = getString(key);
		return name == null ? null : Image.getImage(name);
	}

	// Elements that are dictionaries come back as LayoutDictionary.
	@SuppressWarnings("unchecked")
	public Vector getVector(String key, Vector def) {
		Object v = values.get(key);
		if (!(v instanceof List)) {
			return def;
		}
		Vector<Object> out = new Vector<>();
		for (Object o : (List<Object>) v) {
			out.add(o instanceof Hashtable ? new LayoutDictionary((Hashtable<String, Object>) o) : o);
		}
		return out;
	}

	private List<?> array(String key, int length) {
		Object v = values.get(key);
		return v instanceof List && ((List<?>) v).size() >= length ? (List<?>) v : null;
	}

	private static float num(List<?> a, int i) {
		return PropertyListFetcher.convertToFloat(a.get(i), 0);
	}
}
