/*
 * Callback contract: implementers receive one untyped argument through update.
 */
package com.jalrofen.sking.util;

public interface Observer {
	void update(Object arg);
}
