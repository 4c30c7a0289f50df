package com.fenratro.utills;

import java.util.Observable;

/**
 * A single instance that tells its observers that the app is exiting.
 */
public class ExitNotifier extends Observable {

	private static ExitNotifier instance;

	public static ExitNotifier getInstance() {
		if (instance == null)
			instance = new ExitNotifier();
		return instance;
	}

	public void doExit(boolean exit) {
		setChanged();
		notifyObservers(exit);
	}
}
