package com.evrebex.server.projectserver.util;

import com.evrebex.server.projectserver.entity.ProjectSO;

/**
 * Project helpers of the project server.
 */
public class ProjectUtil {
	static ProjectUtil SINGLETON = new ProjectUtil();

	public static ProjectUtil getInstance() {
		return SINGLETON;
	}

	/**
	 * True when the project is shared by several users, each working in a copy of their own.
	 */
	public boolean isProjectCollab(long projectId) {
		try {
			return ProjectSO.getInstance().getProjectInfo(projectId).isCollaboration();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The directory name of a project: its name with every character other than a letter,
	 * digit or underscore turned into an underscore.
	 */
	public static String generateProjectDirFromName(String projectName) {
		return projectName.trim().replaceAll("\\W", "_");
	}
}
