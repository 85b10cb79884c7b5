/*
 * Writes one row to error_log per call and reports a failed write through the caller's array
 * instead of throwing.
 */
package com.evrebex.server.mysql_procs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Misc_DBpkg {

	/**
	 * The log time comes from the database clock through NOW(), not from this server.
	 */
	final static String sql_insertErrorLog = "INSERT INTO error_log(message, level, log_time) VALUES (?, ?, NOW())";

	// Stores a server message; outObjectArray[0] gets the error, if any
	public static void insertErrorLog(Connection conn, String message, int level, Object[] outObjectArray) {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql_insertErrorLog);
			ps.setString(1, message);
			ps.setInt(2, level);
			ps.executeUpdate();
		} catch (SQLException sqle) {
			// The caller's array needs at least one slot; the SQLException itself is only printed.
			outObjectArray[0] = "Error occurred while inserting the error log.";
			System.out.println("Error[Misc_DBpkg.insertErrorLog]:" + sqle.getErrorCode() + ":" + sqle.getMessage());
		} finally {
			try {
				if (ps != null) ps.close();
			} catch (SQLException sink) {
			}
		}
	}
}
