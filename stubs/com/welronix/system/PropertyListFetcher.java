// Stand-in for the maker's engine property-list value helpers (com.welronix.system.PropertyListFetcher):
// lenient conversion of parsed values (numbers, numeric strings, booleans).
package com.welronix.system;

public final class PropertyListFetcher {
	private PropertyListFetcher() {
	}

	public static int convertToInt(Object v) {
		return convertToInt(v, 0);
	}

	public static int convertToInt(Object v, int def) {
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		if (v instanceof String) {
			try {
				return (int) Double.parseDouble(((String) v).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public static float convertToFloat(Object v, float def) {
		if (v instanceof Number) {
			return ((Number) v).floatValue();
		}
		if (v instanceof String) {
			try {
				return Float.parseFloat(((String) v).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public static String convertToString(Object v, String def) {
		return v == null ? def : v.toString();
	}
}
