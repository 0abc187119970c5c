/*
 * Keeps one process-wide SkinManager, made on the first getInstance call, with a list of the
 * observers of screens that are now alive; screens add themselves and remove themselves when they
 * go.
 */
package cn.seldato.skin.manager.core;

import java.util.ArrayList;
import java.util.List;

import cn.seldato.skin.manager.listener.SkinObserver;

public class SkinManager {

	private static SkinManager instance;

	private final List<SkinObserver> observers = new ArrayList<SkinObserver>();

	public static synchronized SkinManager getInstance() {
		if (instance == null) {
			instance = new SkinManager();
		}
		return instance;
	}

	/**
	 * Adding an observer that is already registered does nothing, so each onResume may add again.
	 */
	public void addObserver(SkinObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(SkinObserver observer) {
		// Removing an observer that was never added leaves the list as it was.
		observers.remove(observer);
	}
}
