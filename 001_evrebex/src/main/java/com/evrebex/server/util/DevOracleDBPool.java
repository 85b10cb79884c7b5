/*
 * Creates Oracle connections in two ways. One uses a shared default source whose URL is set once
 * at class load and takes credentials per call. The other uses per-account sources cached in a
 * static map keyed by account id. The four-argument getConnection stores and connects, the id-only
 * overload reuses a stored source, and refreshConnection replaces an existing entry. The
 * three-argument overload bypasses the cache.
 */
package com.evrebex.server.util;

import com.evrebex.exceptions.DataSourceNotFoundException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.jdbc.pool.OracleDataSource;

public class DevOracleDBPool {
	static HashMap hmDataSource = null;
	static OracleDataSource defaultDataSource = null;
	
	static{
		hmDataSource = new HashMap();
		try
		{
			// The exception is only printed, so the class still loads. If the constructor throws,
			// defaultDataSource stays null, and if setURL throws, it holds a source without that
			// URL.
			defaultDataSource = new OracleDataSource();
			defaultDataSource.setURL(com.evrebex.dataobjects.Constants.DEV_ORACLE_DB_URL);
		}
		catch (SQLException se)
		{
			se.printStackTrace();
		}

	}
	
	/**
	 * Uses the shared URL with credentials passed on each call, and nothing is cached.
	 */
	public static Connection getConnection(String user, String pwd) throws SQLException{
		return defaultDataSource.getConnection(user, pwd);
	}

	/**
	 * Finds only sources stored by the four-argument overload or by refreshConnection. An unknown
	 * id throws DataSourceNotFoundException.
	 */
	public static Connection getConnection(long dbAccountId) throws SQLException, DataSourceNotFoundException {
		Object ds = hmDataSource.get(dbAccountId + "");
		
		if(ds == null){
			throw new DataSourceNotFoundException("DataSource not found.");		
		}else{	
			return 	((OracleDataSource) ds).getConnection();
		}
	}

	
	
	/**
	 * Storing happens before connecting, so a failed connection still leaves this source cached
	 * under the id.
	 */
	public static Connection getConnection(long dbAccountId, String dbUrl, String user, String pwd) throws SQLException {
		OracleDataSource dataSource = new OracleDataSource();
		dataSource.setURL(dbUrl);
		dataSource.setUser(user);
		dataSource.setPassword(pwd);
		hmDataSource.put(dbAccountId + "", dataSource);
		return dataSource.getConnection();
	}


	public static Connection getConnection(String dbUrl, String user, String pwd) throws SQLException {
		
		// The password is replaced by asterisks, while the URL and user print in plain text.
		System.out.println("Connection getConnection( String "+dbUrl+", String "+user+", String "+"****"+" ) ");
		Log.pr("Connection getConnection( String "+dbUrl+", String "+user+", String "+"****"+" ) ");
		
		OracleDataSource dataSource = new OracleDataSource();
		dataSource.setURL(dbUrl);
		dataSource.setUser(user);
		dataSource.setPassword(pwd);
		return dataSource.getConnection();
	}

	public static void refreshConnection(long dbAccountId, String dbUrl, String user, String pwd) throws SQLException {
		System.out.println("Refresh mysql commectino");
		// Rebuilds the entry only when the id is already cached. No connection is opened.
		if (hmDataSource.containsKey(dbAccountId + "")){
			hmDataSource.remove(dbAccountId + "");
			OracleDataSource dataSource = new OracleDataSource();
			dataSource.setURL(dbUrl);
			dataSource.setUser(user);
			dataSource.setPassword(pwd);
			hmDataSource.put(dbAccountId + "", dataSource);
		}
	}


}
