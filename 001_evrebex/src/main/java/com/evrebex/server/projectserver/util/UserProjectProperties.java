package com.evrebex.server.projectserver.util;

import com.evrebex.dataobjects.User;

/**
 * Per-user settings of the projects; the user's web context is named after the user.
 */
public class UserProjectProperties {
	static UserProjectProperties SINGLETON = new UserProjectProperties();

	public static UserProjectProperties getInstance() {
		return SINGLETON;
	}

	public String getContextWithSlash(User user) {
		return "/" + user.getUserDir();
	}
}
