/*
 * Static helpers run SQL on CERTIFICATION_USERS using a connection the caller supplies, and report
 * results through an Object array. Slot 0 receives an error message when an SQLException is
 * caught, and slot 1 receives the ResultSet for queries. When the connection is null, a method
 * does nothing and leaves the array as passed. Nothing is closed here, so a returned ResultSet can
 * still be read after the call. Some statements come from PSCache, keyed by their SQL text; others
 * are prepared fresh on each call.
 */
package com.evrebex.adp_plugin.server;

import com.evrebex.server.util.PSCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Cert_DBpkg {
	public static final String sql_getPaymentStatus = 
		"SELECT PAYMENT_STATUS FROM CERTIFICATION_USERS WHERE user_id=?";
	
	/**
	 * Column order fixes the bind indexes 1 to 5 used in insertNewCertUser.
	 */
	public static final String sql_insertNewCertUser = "INSERT INTO CERTIFICATION_USERS" +
			"(user_id, name, email, payment_status, skey) values(?,?,?,?,?)";
	/**
	 * user_id is placeholder 5, after the four SET columns, so it is bound last.
	 */
	public static final String sql_updateCertUser = "UPDATE CERTIFICATION_USERS SET" +
			" name=?, email=?, payment_status=?, skey=?  WHERE user_id=?";
	public static final String sql_checkIfUserExists = "SELECT * FROM CERTIFICATION_USERS WHERE user_id=?";
	public static final String sql_getUserSecretKey = "SELECT skey FROM CERTIFICATION_USERS WHERE user_id=?";
	public static final String  sql_getUserForSecretKey = "SELECT * FROM CERTIFICATION_USERS WHERE skey=?";
	/**
	 * Rows are matched by skey, not user_id.
	 */
	public static final String sql_updateTransaction = "UPDATE CERTIFICATION_USERS SET txn_id=?, payment_status=? WHERE skey=?";
	/**
	 * outObjectArray needs at least two slots. On success slot 0 is left as passed, so the caller
	 * tests slot 0 before reading the ResultSet in slot 1.
	 */
	public static void getPaymentStatus(Connection conn, long userId, Object[] outObjectArray) {
		if(conn != null) {
			try {
				PreparedStatement ps = conn.prepareStatement(sql_getPaymentStatus);
				ps.setLong(1,userId);
				ResultSet rs = ps.executeQuery();
				outObjectArray[1] = rs;
			}catch(SQLException e) {
				e.printStackTrace();
				outObjectArray[0] = "Error occurred while getting payment status";
				return;
			}
		}
	}
	public static void getUserSecretKey(Connection conn, long userId, Object[] outObjectArray) {
		if(conn != null) {
			try {
				PreparedStatement ps = conn.prepareStatement(sql_getUserSecretKey);
				ps.setLong(1,userId);
				ResultSet rs = ps.executeQuery();
				outObjectArray[1] = rs;
			}catch(SQLException e) {
				e.printStackTrace();
				outObjectArray[0] = "Error occurred while getting payment status";
				return;
			}
		}
		
	}
	public static void insertNewCertUser(Connection conn, long userId, String name, String email, String payStatus, String skey, Object[] outObjectArray) {
		
		if (conn != null) {
			PreparedStatement ps = null;
			try {
				 // The cached statement may carry values from an earlier use, so all five
				 // parameters are bound again on every call.
				 ps = PSCache.getInstance().getPs(conn, sql_insertNewCertUser);
				ps.setLong(1,userId);
				ps.setString(2,name);
				ps.setString(3,email);
				ps.setString(4,payStatus);
				ps.setString(5,skey);
				// The update count is ignored. Success shows only as slot 0 being left unchanged.
				ps.executeUpdate();
				
			}catch(SQLException e) {
				e.printStackTrace();
				outObjectArray[0] = "Error while inserting new certification user";
			}
		}
		
	}
	public static void updateCertUser(Connection conn, long userId, String name, String email, String payStatus, String skey, Object[] outObjectArray) {
		
		if (conn != null) {
			PreparedStatement ps = null;
			try {
				ps = PSCache.getInstance().getPs(conn, sql_updateCertUser);
				ps.setString(1,name);
				ps.setString(2,email);
				ps.setString(3, payStatus);
				ps.setString(4, skey);
				// Bound last to match the WHERE placeholder, index 5.
				ps.setLong(5, userId);
				ps.executeUpdate();
				
			}catch(SQLException e){
				e.printStackTrace();
				outObjectArray[0] = "Error while updating certification user";
			}
		}
		
	}
	/**
	 * Existence is not decided here. A row from rs.next() on the result in slot 1 shows the user
	 * exists.
	 */
	public static void checkIfUserExists(Connection conn, long userId, Object[] outObjectArray) {
		PreparedStatement ps = null;
		if (conn != null) {
			try {
				ps = PSCache.getInstance().getPs(conn, sql_checkIfUserExists);
				ps.setLong(1,userId);
				ResultSet rs = ps.executeQuery();
				outObjectArray[1] = rs;
			}catch(SQLException e) {
				e.printStackTrace();
				outObjectArray[0] = "Error occurred while checking for cert user";
			}
		}
		
	}
	/**
	 * An skey that matches no row changes nothing and reports no error, because the update count
	 * is not checked.
	 */
	public static void updateTransactionInfo(Connection conn, String txn_id, String payment_status, String skey, Object[] outObjectArray) {
		if(conn != null) {
			try {
				PreparedStatement ps = conn.prepareStatement(sql_updateTransaction);
				ps.setString(1,txn_id);
				ps.setString(2,payment_status);
				ps.setString(3, skey);
				ps.executeUpdate();
			}catch(SQLException e) {
				e.printStackTrace();
				outObjectArray[0] = "Error occurred while updating transaction info";
			}
		}
		
	}
	public static void getUserIdForSecretKey(Connection conn, String skey, Object[] outObjectArray) {
		if(conn != null) {
			try {
				PreparedStatement ps = conn.prepareStatement(sql_getUserForSecretKey);
				ps.setString(1,skey);
				ResultSet rs = ps.executeQuery();
				// Because of SELECT *, slot 1 holds every column of the matching rows, not only
				// the user id.
				outObjectArray[1] = rs;
			}catch(SQLException e) {
				e.printStackTrace();
				outObjectArray[0] = "Error occurred while getting user for skey";
				return;
			}
		}
		
	}
}
