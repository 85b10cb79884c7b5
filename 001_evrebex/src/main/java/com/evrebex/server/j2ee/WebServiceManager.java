package com.evrebex.server.j2ee;

/**
 * Web service manager of the server; AppServer creates and initializes it.
 */
public class WebServiceManager {
	public void init() {
	}
}
