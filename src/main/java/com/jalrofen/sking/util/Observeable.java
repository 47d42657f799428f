package com.jalrofen.sking.util;

/**
 * The subject side of Observer: an object that tells its observer about changes.
 */
public interface Observeable {
	void addObserver(Observer observer);

	void removeObserver(Observer observer);
}
