/*
 * Static helpers over DBConnectionPool. They borrow connections from and return them to the
 * default pool or the master pool, or open and close a connection outside any pool. Each
 * connection must go back through its pair: getConnection with closeConnection,
 * getConnectionMaster with closeConnectionMaster, and getConnectionFromOutsideThePool with
 * closeConnectionFromOutsideThePool. The get methods print a failure and rethrow the same
 * exception.
 */
package com.evrebex.server.util;

import com.evrebex.server.util.pool.DBConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;

public class DBConnection {
	
	/**
	 * returns a connection
	 */
	public static Connection getConnection() throws Exception {
		try {
			return DBConnectionPool.getInstance().borrowConnection();
		} catch (Exception sqle) {
			// The original exception is rethrown after printing, so callers see its real type and
			// message.
			System.out.println("Conn[DBConnection.getConnection]:" + sqle.toString());
			throw sqle;
		}
	}
	
	
	/**
	 * Returns the connection to the pool
	 */
	public static void closeConnection(Connection connection) {
		// A null connection is ignored, so this can be called without checking whether the borrow
		// succeeded.
		if (connection != null ) {
			DBConnectionPool.getInstance().returnConnection(connection);
		}
	}
	
	
	/**
	 * returns a master connection
	 */
	public static Connection getConnectionMaster() throws Exception {
		try {
			return DBConnectionPool.getInstanceMaster().borrowConnection();
		} catch (Exception sqle) {
			System.out.println("Conn[DBConnection.getConnection]:" + sqle.toString());
			throw sqle;
		}
	}
	
	
	/**
	 * Returns the connection to the master pool
	 */
	public static void closeConnectionMaster(Connection connection) {
		if (connection != null ) {
			DBConnectionPool.getInstanceMaster().returnConnection(connection);
		}
	}
	
	
	/**
	 * Outside the pool
	 */
	public static Connection getConnectionFromOutsideThePool() throws Exception {
		try {
			return DBConnectionPool.getInstance().getConnectionFromOutsideThePool();
		} catch (Exception sqle) {
			System.out.println("Conn[DBConnection.getConnectionFromOutsideThePool]:" + sqle.toString());
			throw sqle;
		}
	}
	
	/**
	 * A SQLException while closing is printed and not thrown. Other exceptions reach the caller,
	 * and the connection is passed on without a null check.
	 */
	public static void closeConnectionFromOutsideThePool(Connection conn) {
		try{
			DBConnectionPool.getInstance().closeConnectionFromOutsideThePool(conn);
    	} catch (SQLException sqle) {
			System.out.println("Conn[DBConnection.closeOutsideThePoolConnection]:" + sqle.toString());
    	}
    }
}
