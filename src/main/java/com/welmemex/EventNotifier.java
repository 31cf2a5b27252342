package com.welmemex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EventNotifier {
	List<Listener> listeners = new ArrayList<Listener>();
	private static EventNotifier instance = null;

	public static EventNotifier getInstance() {
		if (instance == null) {
			instance = new EventNotifier();
		}
		return instance;
	}

	public final void register(Listener listener) {
		this.listeners.add(listener);
	}

	public final void unregister(Listener listener) {
		this.listeners.remove(listener);
	}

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
