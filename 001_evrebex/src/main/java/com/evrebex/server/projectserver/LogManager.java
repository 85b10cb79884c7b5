package com.evrebex.server.projectserver;

/**
 * Created and initialized by AppServer with the other managers of the project server.
 */
public class LogManager {
	public void init() {
	}
}
