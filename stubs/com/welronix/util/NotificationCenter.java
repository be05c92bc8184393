// Stand-in for the maker's engine notification centre (com.welronix.util.NotificationCenter):
// observers registered for a name get their named method called, by reflection, when that name is posted.
package com.welronix.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NotificationCenter {
	// What an observer method with one parameter receives.
	public static class Notification {
		public final String name;
		public final Object sender;

		Notification(String name, Object sender) {
			this.name = name;
			this.sender = sender;
		}
	}

	private static final class Entry {
		final Object observer;
		final String method;
		final String name;
		final Object sender;

		Entry(Object observer, String method, String name, Object sender) {
			this.observer = observer;
			this.method = method;
			this.name = name;
			this.sender = sender;
		}

		boolean same(Entry e) {
			return observer == e.observer && method.equals(e.method) && name.equals(e.name) && sender == e.sender;
		}
	}

	private static final NotificationCenter defaultCenter = new NotificationCenter();
	private final List<Entry> entries = new ArrayList<>();

	public static NotificationCenter getDefaultCenter() {
		return defaultCenter;
	}

	// sender null = any sender. The same registration twice is kept once.
	public synchronized void addObserver(Object observer, String methodName, String notificationName, Object sender) {
		Entry e = new Entry(observer, methodName, notificationName, sender);
		for (Entry old : entries) {
			if (old.same(e)) {
				return;
			}
		}
		entries.add(e);
	}

	// Internal hook: calls every observer of name (sender filter null or equal to sender), on the caller's thread.
	public void postNotification(String name, Object sender) {
		List<Entry> targets = new ArrayList<>();
		synchronized (this) {
			for (Entry e : entries) {
				if (e.name.equals(name) && (e.sender == null || e.sender == sender)) {
					targets.add(e);
				}
			}
		}
		Notification n = new Notification(name, sender);
		for (Entry e : targets) {
			call(e, n);
		}
	}

	private static void call(Entry e, Notification n) {
		try {
			Method m = find(e.observer.getClass(), e.method, true);
			if (m != null) {
				m.invoke(e.observer, n);
				return;
			}
			m = find(e.observer.getClass(), e.method, false);
			if (m == null) {
				throw new RuntimeException("No method " + e.method + " on " + e.observer.getClass().getName());
			}
			m.invoke(e.observer);
		} catch (InvocationTargetException ex) {
			throw new RuntimeException(ex.getCause());
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}

	// A method of that name taking (Object) when withArg, else taking nothing; searched up the class chain.
	private static Method find(Class<?> c, String name, boolean withArg) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Method m = withArg ? c.getDeclaredMethod(name, Object.class) : c.getDeclaredMethod(name);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException ignored) {
				// look in the superclass
			}
		}
		return null;
	}
}
