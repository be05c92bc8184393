// Stand-in for the maker's engine property-list reader (com.welronix.util.PropertyList), handing the parsing to dd-plist:
// dict -> Hashtable, array -> Vector, string -> String, integer -> Integer, real -> Float, bool -> Boolean, data -> byte[].
package com.welronix.util;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class PropertyList {
	private final Object root;

	public PropertyList(InputStream in) throws IOException {
		NSObject parsed;
		try {
			parsed = PropertyListParser.parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Bad property list: " + e.getMessage(), e);
		}
		root = convert(parsed);
	}

	public Object getRootObject() {
		return root;
	}

	// Internal: converts a dd-plist tree into the engine's Java types.
	public static Object convert(NSObject o) {
		if (o == null) {
			return null;
		}
		if (o instanceof NSDictionary) {
			Hashtable<String, Object> h = new Hashtable<>();
			for (Map.Entry<String, NSObject> e : ((NSDictionary) o).entrySet()) {
				Object v = convert(e.getValue());
				if (v != null) {
					h.put(e.getKey(), v);
				}
			}
			return h;
		}
		if (o instanceof NSArray) {
			Vector<Object> v = new Vector<>();
			for (NSObject item : ((NSArray) o).getArray()) {
				v.add(convert(item));
			}
			return v;
		}
		if (o instanceof NSString) {
			return ((NSString) o).getContent();
		}
		if (o instanceof NSNumber) {
			NSNumber n = (NSNumber) o;
			if (n.isBoolean()) {
				return n.boolValue();
			}
			if (n.isInteger()) {
				return n.intValue();
			}
			return n.floatValue();
		}
		if (o instanceof NSData) {
			return ((NSData) o).bytes();
		}
		return o.toJavaObject();
	}
}
