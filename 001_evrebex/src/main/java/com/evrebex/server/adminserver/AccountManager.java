/*
 * Loads one Account row by id through a prepared statement from PSCache, copying its id, name, dir
 * and dir_path columns into a new Account.
 */
package com.evrebex.server.adminserver;

import com.evrebex.dataobjects.Account;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.PSCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the accounts from the table Account.
 */
public class AccountManager {
	static final String sql_getAccount = "SELECT account_id, name, dir, dir_path FROM Account WHERE account_id=?";

	public void init() {
	}

	public Account getAccountObject(long accountId) throws Exception {
		Connection conn = null;
		try {
			conn = DBConnection.getConnection();
			PreparedStatement ps = PSCache.getInstance().getPs(conn, sql_getAccount);
			ps.setLong(1, accountId);
			ResultSet rs = ps.executeQuery();
			// A missing id is reported as an SQLException instead of a null result.
			if (!rs.next()) {
				rs.close();
				throw new SQLException("Account doesn't exist: " + accountId);
			}
			Account account = new Account();
			account.setId(rs.getLong(1));
			account.setName(rs.getString(2));
			account.setDir(rs.getString(3));
			account.setDirPath(rs.getString(4));
			rs.close();
			return account;
		} finally {
			// The connection is closed in finally, whether the lookup returns or throws.
			DBConnection.closeConnection(conn);
		}
	}
}
