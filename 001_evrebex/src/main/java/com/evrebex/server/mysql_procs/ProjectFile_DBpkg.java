/*
 * Runs the project table's queries on a connection the caller supplies and leaves open. Results
 * and errors come back in Object arrays: slot 0 holds an error message, slot 1 a project id, slot
 * 2 a ResultSet for listings. For the void methods the caller passes the array in and must size it
 * for the slot written.
 */
package com.evrebex.server.mysql_procs;

import com.evrebex.server.util.PSCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The SQL for the projects of the users (table project).
 */
public class ProjectFile_DBpkg {
	static final String sql_doesProjectExistForUser = "SELECT project_id FROM project WHERE name=? AND user_id=?";
	/**
	 * The account comes from a subquery: the largest account_id mapped to the user, or NULL when
	 * none is mapped. That is why the user id is bound to both the first and the second parameter.
	 */
	static final String sql_createProject = "INSERT INTO project (account_id, user_id, name, dir, dir_path, type) "
			+ "VALUES ((SELECT MAX(account_id) FROM user_account_map WHERE user_id=?), ?, ?, ?, ?, ?)";
	/**
	 * Parameters two and three both get accountId: with 7 the filter reads account_id=7 OR 7=-1,
	 * so only account 7 is listed; with -1 the second test is true and every project of the user
	 * is listed.
	 */
	static final String sql_getUserProjects = "SELECT project_id ProjectId, name ProjectName FROM project "
			+ "WHERE user_id=? AND (account_id=? OR ?=-1) ORDER BY name";

	/**
	 * [0] error or "", [1] the project id (Long) or null when the user has no project of that name.
	 */
	public static Object[] doesProjectExistForUser(Connection conn, String projectName, Long userId) {
		// Slot 0 starts as "" so an empty string means no error; slot 1 stays null when no row
		// matches or the query fails.
		Object[] outObjectArray = new Object[] { "", null };
		try {
			PreparedStatement ps = PSCache.getInstance().getPs(conn, sql_doesProjectExistForUser);
			ps.setString(1, projectName);
			ps.setLong(2, userId.longValue());
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				outObjectArray[1] = new Long(rs.getLong(1));
			}
			rs.close();
		} catch (SQLException sqle) {
			outObjectArray[0] = "Error occurred while checking the project.";
			System.out.println("Error[sql_doesProjectExistForUser]:" + sqle.getErrorCode() + ":" + sqle.getMessage());
		}
		return outObjectArray;
	}

	/**
	 * Inserts the project under the user's account; [0] error, [1] the new project id (Long).
	 */
	public static void createProjectWithTypeAndUserId(Connection conn, long userId, String name, String dir,
			String dirPath, String type, Object[] outObjectArray) {
		try {
			// RETURN_GENERATED_KEYS lets getGeneratedKeys below return the id the insert assigned.
			PreparedStatement ps = conn.prepareStatement(sql_createProject, Statement.RETURN_GENERATED_KEYS);
			ps.setLong(1, userId);
			ps.setLong(2, userId);
			ps.setString(3, name);
			ps.setString(4, dir);
			ps.setString(5, dirPath);
			ps.setString(6, type);
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			rs.next();
			outObjectArray[1] = new Long(rs.getLong(1));
			ps.close();
		} catch (SQLException sqle) {
			outObjectArray[0] = "Error occurred while creating the project.";
			System.out.println("Error[sql_createProject]:" + sqle.getErrorCode() + ":" + sqle.getMessage());
		}
	}

	/**
	 * [0] error, [2] a ResultSet with the columns ProjectName and ProjectId; accountId -1 means any account.
	 */
	public static void getUserProjects(Connection conn, long accountId, long userId, Object[] outObjectArray) {
		try {
			PreparedStatement ps = PSCache.getInstance().getPs(conn, sql_getUserProjects);
			ps.setLong(1, userId);
			ps.setLong(2, accountId);
			ps.setLong(3, accountId);
			// The ResultSet is handed back open for the caller to read; on success slot 0 keeps
			// whatever the caller put there.
			outObjectArray[2] = ps.executeQuery();
		} catch (SQLException sqle) {
			outObjectArray[0] = "Error occurred while getting the user's projects.";
			System.out.println("Error[sql_getUserProjects]:" + sqle.getErrorCode() + ":" + sqle.getMessage());
		}
	}
}
