// Stand-in for the maker's engine state saver (com.welronix.system.saving.propertylist.PLStateSaver): encodes a
// PLSavable tree as an XML property list; each object is a dictionary {class: class name, values: {...}}.
package com.welronix.system.saving.propertylist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class PLStateSaver {
	static final String CLASS_KEY = "class";
	static final String VALUES_KEY = "values";

	private final NSDictionary values = new NSDictionary();

	private PLStateSaver() {
	}

	public static byte[] encodedDataWithRootObject(PLSavable root) {
		return encode(root).toXMLPropertyList().getBytes(StandardCharsets.UTF_8);
	}

	static NSDictionary encode(PLSavable object) {
		PLStateSaver saver = new PLStateSaver();
		object.saveState(saver);
		NSDictionary d = new NSDictionary();
		d.put(CLASS_KEY, new NSString(object.getClass().getName()));
		d.put(VALUES_KEY, saver.values);
		return d;
	}

	public void set(String key, boolean v) {
		values.put(key, new NSNumber(v));
	}

	public void set(String key, int v) {
		values.put(key, new NSNumber(v));
	}

	// Elements that are PLSavable are encoded as objects; others (numbers, strings, ...) as plain values.
	public void set(String key, Vector<?> v) {
		NSObject[] items = new NSObject[v.size()];
		for (int i = 0; i < items.length; i++) {
			Object o = v.get(i);
			items[i] = o instanceof PLSavable ? encode((PLSavable) o) : NSObject.fromJavaObject(o);
		}
		values.put(key, new NSArray(items));
	}
}
