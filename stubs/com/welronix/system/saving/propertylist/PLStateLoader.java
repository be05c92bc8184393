// Stand-in for the maker's engine state loader (com.welronix.system.saving.propertylist.PLStateLoader): decodes what
// PLStateSaver wrote, making each object by its class name with its no-arg constructor, then initWithStateLoader.
package com.welronix.system.saving.propertylist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.welronix.system.saving.StateSaverException;
import com.welronix.util.PropertyList;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Vector;

public class PLStateLoader {
	public interface Delegate {
		PLSavable cannotInstantiateObject(PLStateLoader loader, String className) throws StateSaverException;

		Class<?> cannotDecodeObject(PLStateLoader loader, String className) throws StateSaverException;

		PLSavable didDecodeObject(PLStateLoader loader, PLSavable object) throws StateSaverException;

		void willFinishDecoding(PLStateLoader loader) throws StateSaverException;

		void willReplaceObject(PLStateLoader loader, PLSavable oldObject, PLSavable newObject) throws StateSaverException;

		void didFinishDecoding(PLStateLoader loader) throws StateSaverException;
	}

	private final NSDictionary values;
	private final Delegate delegate;

	private PLStateLoader(NSDictionary values, Delegate delegate) {
		this.values = values;
		this.delegate = delegate;
	}

	public static Object decodeObjectWithData(byte[] data, int offset, int length, Delegate d) throws StateSaverException {
		NSObject root;
		try {
			root = PropertyListParser.parse(Arrays.copyOfRange(data, offset, offset + length));
		} catch (Exception e) {
			throw new StateSaverException("Cannot parse saved state", e);
		}
		PLStateLoader top = new PLStateLoader(new NSDictionary(), d);
		Object result = top.decode(root);
		d.willFinishDecoding(top);
		d.didFinishDecoding(top);
		return result;
	}

	private Object decode(NSObject o) throws StateSaverException {
		if (!(o instanceof NSDictionary) || !((NSDictionary) o).containsKey(PLStateSaver.CLASS_KEY)) {
			return PropertyList.convert(o);
		}
		NSDictionary encoded = (NSDictionary) o;
		String className = ((NSString) encoded.get(PLStateSaver.CLASS_KEY)).getContent();
		PLSavable object = instantiate(className);
		NSObject objectValues = encoded.get(PLStateSaver.VALUES_KEY);
		object.initWithStateLoader(new PLStateLoader(
				objectValues instanceof NSDictionary ? (NSDictionary) objectValues : new NSDictionary(), delegate));
		PLSavable replacement = delegate.didDecodeObject(this, object);
		if (replacement != null && replacement != object) {
			delegate.willReplaceObject(this, object, replacement);
			object = replacement;
		}
		return object;
	}

	private PLSavable instantiate(String className) throws StateSaverException {
		Class<?> c;
		try {
			c = Class.forName(className, true, PLStateLoader.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			c = delegate.cannotDecodeObject(this, className);
		}
		if (c != null) {
			try {
				Constructor<?> k = c.getDeclaredConstructor();
				k.setAccessible(true);
				return (PLSavable) k.newInstance();
			} catch (ReflectiveOperationException | RuntimeException e) {
				// the delegate gets its chance below
			}
		}
		PLSavable made = delegate.cannotInstantiateObject(this, className);
		if (made == null) {
			throw new StateSaverException("Cannot make an object of class " + className);
		}
		return made;
	}

	private NSObject value(String key) throws StateSaverException {
		NSObject v = values.get(key);
		if (v == null) {
			throw new StateSaverException("No saved value for " + key);
		}
		return v;
	}

	public boolean getBoolean(String key) throws StateSaverException {
		NSObject v = value(key);
		if (!(v instanceof NSNumber)) {
			throw new StateSaverException("Saved value " + key + " is not a boolean");
		}
		return ((NSNumber) v).boolValue();
	}

	public int getInt(String key) throws StateSaverException {
		NSObject v = value(key);
		if (!(v instanceof NSNumber)) {
			throw new StateSaverException("Saved value " + key + " is not a number");
		}
		return ((NSNumber) v).intValue();
	}

	public Vector getVector(String key) throws StateSaverException {
		NSObject v = value(key);
		if (!(v instanceof NSArray)) {
			throw new StateSaverException("Saved value " + key + " is not an array");
		}
		Vector<Object> out = new Vector<>();
		for (NSObject item : ((NSArray) v).getArray()) {
			out.add(decode(item));
		}
		return out;
	}
}
