/*
 * Creates MySQL connections from MysqlDataSource objects and caches some of them in a static map
 * keyed by account id. The six-argument getConnection builds, stores and connects. The id-only
 * overload reuses a stored source. refreshConnection replaces a source only for an id already
 * present, and the five-argument overload bypasses the map.
 */
package com.evrebex.server.util;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;
import com.evrebex.exceptions.DataSourceNotFoundException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public class DevMySQLDBPool {

	/**
	 * Keys are the account id as a decimal string, so 7 is stored as "7".
	 */
	static HashMap hmDataSource = new HashMap();

	public static Connection getConnection(long dbAccountId) throws SQLException, DataSourceNotFoundException {
		Object ds = hmDataSource.get(dbAccountId + "");
		
		if(ds == null){
			throw new DataSourceNotFoundException("DataSource not found.");		
		}else{	
			// The cast matches what the methods of this class store, since each of them puts a
			// MysqlDataSource.
			return 	((MysqlDataSource) ds).getConnection();
		}
	}

	
	
	/**
	 * The source is stored before connecting, so a failed connection still leaves it cached for
	 * this id.
	 */
	public static Connection getConnection(long dbAccountId, String dbServer, int port, String dbName, String dbUser,String dbPassword) throws SQLException {
		MysqlDataSource ds = new MysqlDataSource();

		ds.setServerName(dbServer);
		ds.setPort(port);
		ds.setDatabaseName(dbName);
		ds.setUser(dbUser);
		ds.setPassword(dbPassword);

		hmDataSource.put(dbAccountId + "", ds);

		return ds.getConnection();
	}


	public static Connection getConnection(String dbServer, int port, String dbName, String dbUser,String dbPassword) throws SQLException {
		
		// The password prints as asterisks, while server, port, database and user appear in plain
		// text on standard output.
		System.out.println("Connection getConnection(String "+dbServer+", int "+port+", String "+dbName+",  String "+dbUser+", String "+"****"+") throws SQLException ");
		
		MysqlDataSource ds = new MysqlDataSource();

		ds.setServerName(dbServer);
		ds.setPort(port);
		ds.setDatabaseName(dbName);
		ds.setUser(dbUser);
		ds.setPassword(dbPassword);

		return ds.getConnection();
	}

	public static void refreshConnection(long dbAccountId, String dbServer, int port, String dbName, String dbUser,String dbPassword) throws SQLException {
		
		// Values are joined without a separator, so port 3306, id 7 and a cached entry print as
		// "...3306//7true".
		System.out.println("Refresh mysql commectinon" + port+"//"+ dbAccountId + hmDataSource.containsKey(dbAccountId + ""));
		
		// Only an id already cached is rebuilt, and an unknown id leaves the map unchanged. No
		// connection is opened.
		if (hmDataSource.containsKey(dbAccountId + ""))
		{
			hmDataSource.remove(dbAccountId + "");
			MysqlDataSource ds = new MysqlDataSource();
			ds.setServerName(dbServer);
			ds.setPort(port);
			ds.setDatabaseName(dbName);
			ds.setUser(dbUser);
			ds.setPassword(dbPassword);
			hmDataSource.put(dbAccountId + "", ds);
		}

	}


}
