package com.evrebex.server.projectserver.cvs_actionimpl;

import com.evrebex.dataobjects.ResultObject;

/**
 * The users' Tomcat contexts: not available yet (the Tomcat issue); no context is running.
 */
public class CVSRunImpl {
	static CVSRunImpl SINGLETON = new CVSRunImpl();
	static final String NOT_AVAILABLE = "Tomcat contexts are not available yet.";

	public static CVSRunImpl getInstance() {
		return SINGLETON;
	}

	/**
	 * [0] "true" when the context runs, else "false".
	 */
	public String[] queryTomcatServerContext(String context) {
		return new String[] { "false" };
	}

	public ResultObject startTomcatServerContext(Long userId, Long projectId) {
		ResultObject ro = new ResultObject();
		ro.error = NOT_AVAILABLE;
		return ro;
	}

	public ResultObject stopTomcatServerContext(Long userId) {
		ResultObject ro = new ResultObject();
		ro.error = NOT_AVAILABLE;
		return ro;
	}
}
