package com.evrebex.server.projectserver.actionimpl;

import com.evrebex.dataobjects.Constants;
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
	 * The port of the Tomcat the user's web project runs in: the users' Tomcat (CVSRunImpl).
	 */
	public String getUserDebugTomcatRunPort(User user) {
		return Constants.TOMCAT_5_RUN_PORT.substring(1);
	}
}
