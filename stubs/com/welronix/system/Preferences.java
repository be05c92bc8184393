// Stand-in for the maker's engine preferences (com.welronix.system.Preferences): a shared store and named stores
// kept in Android SharedPreferences of the running activity; every set writes through with apply().
package com.welronix.system;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Preferences {
	static final String SHARED_NAME = "shared";
	private static final HashMap<String, Preferences> stores = new HashMap<>();

	private final String name;

	private Preferences(String name) {
		this.name = name;
	}

	public static Preferences getSharedPreferences() {
		return getPreferences(SHARED_NAME);
	}

	public static synchronized Preferences getPreferences(String name) {
		Preferences p = stores.get(name);
		if (p == null) {
			p = new Preferences(name);
			stores.put(name, p);
		}
		return p;
	}

	// Looked up on each use, so a new activity (or a new test) gets its own store.
	private SharedPreferences store() {
		return ConcreteApplication.getConcreteApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key) {
		return store().getBoolean(key, false);
	}

	// Internal: with a default (Sound's switches default to on).
	boolean getBoolean(String key, boolean def) {
		return store().getBoolean(key, def);
	}

	public int getInt(String key) {
		return store().getInt(key, 0);
	}

	public String getString(String key) {
		return store().getString(key, null);
	}

	public void set(String key, boolean value) {
		store().edit().putBoolean(key, value).apply();
	}

	public void set(String key, int value) {
		store().edit().putInt(key, value).apply();
	}

	public void set(String key, String value) {
		store().edit().putString(key, value).apply();
	}

	public void savePreferences() {
		store().edit().commit();
	}
}
