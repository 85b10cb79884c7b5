package com.evrebex.server.projectserver;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.server.projectserver.cvs_actionimpl.CVSRunImpl;
import com.evrebex.server.projectserver.util.UserProjectProperties;
import com.evrebex.server.util.AppServer;

import java.util.Hashtable;

/**
 * Runs the users' web projects, each at the user's context in the users' Tomcat (CVSRunImpl).
 */
public class RunManager {

	public void init() {
	}

	/**
	 * HK_RUN_URL, the address of the file (dir relative to the project) in the users' Tomcat, or
	 * in the XSP server when not tomcatUrl; under the user's context when withContext. HK_ERROR
	 * when the user is unknown.
	 */
	public Hashtable getURLContextOfFile(long projectId, String dir, String file, long userId, boolean withContext,
			boolean tomcatUrl) {
		Hashtable result = new Hashtable();
		try {
			User user = AppServer.getUserManager().getUserObject(new Long(userId));
			String path = (withContext ? UserProjectProperties.getInstance().getContextWithSlash(user) : "") + "/"
					+ (dir == null ? "" : dir) + "/" + (file == null ? "" : file);
			result.put(Constants.HK_RUN_URL, "http://" + (tomcatUrl ? Constants.TOMCAT_5_IP + Constants.TOMCAT_5_RUN_PORT
					: Constants.XSP_URL_IP + ":" + Constants.XSP_RUN_PORT) + path.replaceAll("/+", "/"));
		} catch (Exception e) {
			e.printStackTrace();
			result.put(Constants.HK_ERROR, "Error occurred while getting the address of the file: " + e.getMessage());
		}
		return result;
	}

	public ResultObject startTomcatServer(Long userId, Long projectId) {
		return CVSRunImpl.getInstance().startTomcatServerContext(userId, projectId);
	}

	public ResultObject stopTomcatServer(Long userId) {
		return CVSRunImpl.getInstance().stopTomcatServerContext(userId);
	}
}
