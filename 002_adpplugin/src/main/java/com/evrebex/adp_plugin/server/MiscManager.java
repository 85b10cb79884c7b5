/*
 * Eagerly created singleton whose one operation saves referral info (to, from) through Adp_DBpkg
 * on a master connection. Failures are logged and printed rather than thrown, and the connection
 * is always closed.
 */
package com.evrebex.adp_plugin.server;

import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.Log;

import java.sql.Connection;

public class MiscManager {

	private MiscManager() {

	}

	public void saveUserReferralInfo(String to, String from) {

		
		Connection conn = null;
		try {
			conn = DBConnection.getConnectionMaster();
			Adp_DBpkg.saveUserReferralInfo(conn, to, from);
			
		} catch (Throwable se) {
			Log.logException(se.getMessage(), se, true);
			se.printStackTrace();
		}finally{
			DBConnection.closeConnectionMaster(conn);
		}

	}

	private static MiscManager SINGLETON = new MiscManager();

	public static MiscManager getInstance() {
		return SINGLETON;
	}

}
