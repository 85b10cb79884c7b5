package com.evrebex.server.projectserver;

/**
 * Created and initialized by AppServer with the other managers of the project server.
 */
public class ConcurrencyManager {
	/**
	 * Empty: initializing this manager sets nothing up.
	 */
	public void init() {
	}
}
