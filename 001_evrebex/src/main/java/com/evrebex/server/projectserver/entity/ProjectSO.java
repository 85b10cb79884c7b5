/*
 * Reads project rows by id or by owner and name through one shared select, maps the first matching
 * row to a Project, and derives on-disk paths from it. readProject takes a connection and returns
 * it in its finally block; prepared statements come from PSCache. The id lookup throws when no row
 * matches, while the name lookup hands null back. Path helpers built on the id lookup therefore
 * fail with the project-doesn't-exist error rather than a NullPointerException.
 */
package com.evrebex.server.projectserver.entity;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.User;
import com.evrebex.dataobjects.UserId;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.PSCache;
import com.evrebex.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Projects as stored in the table project, and where they are on disk: a project lies in
 * <ROOT>/<dir path>/<dir>; each user works in <ROOT>/<user's dir>/projects/<dir>.
 */
public class ProjectSO {
	/**
	 * The column order here fixes the indexes 1 to 8 that readProject reads, so a new column must
	 * be added in both places.
	 */
	static final String sql_getProject = "SELECT project_id, account_id, user_id, name, dir, dir_path, type, collaboration FROM project ";
	static final String sql_getProjectInfo = sql_getProject + "WHERE project_id=?";
	/**
	 * Matches on the owning user_id, so a project owned by another user is not found by its name.
	 */
	static final String sql_getProjectInfoForName = sql_getProject + "WHERE user_id=? AND name=?";

	static ProjectSO SINGLETON = new ProjectSO();

	public static ProjectSO getInstance() {
		return SINGLETON;
	}

	public Project getProjectInfo(long projectId) throws Exception {
		Project project = readProject(sql_getProjectInfo, new Object[] { new Long(projectId) });
		if (project == null) {
			throw new Exception(Constants.ERROR_MESSAGE_PROJECT_DOESNT_EXIST);
		}
		return project;
	}

	/**
	 * Returns the user's project of that name, or null.
	 */
	public Project getProjectInfo(Long userId, String projectName) throws Exception {
		return readProject(sql_getProjectInfoForName, new Object[] { userId, projectName });
	}

	public String getProjectDirPath(long projectId) throws Exception {
		return Util.getTotalDirPathWithRoot(getProjectInfo(projectId).getTotalDirPath());
	}

	public String getUserProjectDir(long projectId, long userId) throws Exception {
		// Resolves both ids before delegating, so an unknown project id throws the
		// project-doesn't-exist error.
		return getUserProjectDir(getProjectInfo(projectId), AppServer.getUserManager().getUserObject(new Long(userId)));
	}

	public String getUserProjectDir(Project project, User user) {
		// Only project.getDir() is used, under the user's own projects folder, so each user gets a
		// separate path for the same project.
		return Util.getTotalDirPathWithRoot(user.getTotalDirPath()) + "/" + Constants.PROJECTS_DIR_NAME + "/" + project.getDir();
	}

	private Project readProject(String sql, Object[] params) throws Exception {
		Connection conn = null;
		try {
			conn = DBConnection.getConnection();
			PreparedStatement ps = PSCache.getInstance().getPs(conn, sql);
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are numbered from 1, hence i + 1.
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			Project project = null;
			// Only the first row is read; any further matches are ignored.
			if (rs.next()) {
				project = new Project();
				project.setId(rs.getLong(1));
				project.setAccountId(rs.getLong(2));
				project.setUserId(new UserId(rs.getLong(3)));
				project.setName(rs.getString(4));
				project.setDir(rs.getString(5));
				project.setDirPath(rs.getString(6));
				project.setType(rs.getString(7));
				// collaboration is stored as an int, and only the value 1 means true.
				project.setCollaboration(rs.getInt(8) == 1);
			}
			rs.close();
			return project;
		} finally {
			DBConnection.closeConnection(conn);
		}
	}
}
