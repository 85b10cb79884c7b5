package com.evrebex.server.projectserver.actionimpl;

import com.evrebex.dataobjects.User;

/**
 * Runs of the users' projects.
 */
public class RunImpl {
	static RunImpl SINGLETON = new RunImpl();

	public static RunImpl getInstance() {
		return SINGLETON;
	}

	/**
	 * The port of the user's debug Tomcat: not available yet (the Tomcat issue), so null.
	 */
	public String getUserDebugTomcatRunPort(User user) {
		return null;
	}
}
