/*
 * Sends a parameterless event to every registered listener through a single hub that is created
 * lazily.
 */
package com.welmemex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListenerHub {
	List<Listener> listeners = new ArrayList<Listener>();
	private static ListenerHub instance = null;

	/**
	 * Created on the first call and kept for the life of the process; added listeners stay until
	 * they are removed.
	 */
	public static ListenerHub getInstance() {
		if (instance == null) {
			instance = new ListenerHub();
		}
		return instance;
	}

	public final void addListener(Listener listener) {
		this.listeners.add(listener);
	}

	public final void removeListener(Listener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Listeners are called in the order they were added. One added twice is called twice, and
	 * removeListener drops only one of those entries.
	 */
	public final void notifyListeners() {
		Iterator<Listener> iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			Listener listener = iterator.next();
			listener.onEvent();
		}
	}

	public static abstract interface Listener {
		public abstract void onEvent();
	}
}
