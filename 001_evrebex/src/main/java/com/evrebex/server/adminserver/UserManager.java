package com.evrebex.server.adminserver;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.User;
import com.evrebex.server.projectserver.util.UserProjectProperties;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.PSCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Reads the users from the tables users and user_account_map; a user's run address is the
 * user's context in the users' Tomcat.
 */
public class UserManager {
	static final String sql_getUser = "SELECT a.user_id, a.user_name, a.password, a.name, a.email_addr, a.dir, a.dir_path, b.account_id "
			+ "FROM users a LEFT JOIN user_account_map b ON a.user_id=b.user_id WHERE a.user_id=?";

	public void init() {
	}

	/**
	 * Returns the user, or null when there is no user with that id.
	 */
	public User getUserObject(Long userId) throws Exception {
		Connection conn = null;
		try {
			conn = DBConnection.getConnection();
			PreparedStatement ps = PSCache.getInstance().getPs(conn, sql_getUser);
			ps.setLong(1, userId.longValue());
			ResultSet rs = ps.executeQuery();
			User user = null;
			if (rs.next()) {
				user = new User();
				user.setId(rs.getLong(1));
				user.setName(rs.getString(2));
				user.setPassword(rs.getString(3));
				user.setFullName(rs.getString(4));
				user.setEmailAddr(rs.getString(5));
				user.setDir(rs.getString(6));
				user.setDirPath(rs.getString(7));
				user.setAccountId(rs.getObject(8) == null ? -1 : rs.getLong(8));
				user.setRunUrlWithoutFile("http://" + Constants.TOMCAT_5_IP + Constants.TOMCAT_5_RUN_PORT + UserProjectProperties.getInstance().getContextWithSlash(user));
			}
			rs.close();
			return user;
		} finally {
			DBConnection.closeConnection(conn);
		}
	}
}
