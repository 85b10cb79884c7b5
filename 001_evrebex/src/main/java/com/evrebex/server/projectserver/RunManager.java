package com.evrebex.server.projectserver;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.ResultObject;

import java.util.Hashtable;

/**
 * Runs the users' web projects in their Tomcat instances: not available yet (the Tomcat issue).
 */
public class RunManager {
	static final String NOT_AVAILABLE = "Tomcat is not available yet.";

	public void init() {
	}

	/**
	 * HK_RUN_URL, the address of the file in the user's Tomcat, or HK_ERROR.
	 */
	public Hashtable getURLContextOfFile(long projectId, String dir, String file, long userId, boolean withContext,
			boolean tomcatUrl) {
		Hashtable result = new Hashtable();
		result.put(Constants.HK_ERROR, NOT_AVAILABLE);
		return result;
	}

	public ResultObject startTomcatServer(Long userId, Long projectId) {
		ResultObject ro = new ResultObject();
		ro.error = NOT_AVAILABLE;
		return ro;
	}

	public ResultObject stopTomcatServer(Long userId) {
		ResultObject ro = new ResultObject();
		ro.error = NOT_AVAILABLE;
		return ro;
	}
}
