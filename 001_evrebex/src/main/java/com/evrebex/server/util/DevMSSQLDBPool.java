/*
 * Creates SQL Server connections from PDataSource objects built per request. Some of them are
 * cached in a static map keyed by account id. The six-argument getConnection builds, stores and
 * connects, while the id-only overload reuses a stored source. refreshConnection swaps the stored
 * source for an id that is already cached. The five-argument overload never touches the map.
 */
package com.evrebex.server.util;

import com.inet.tds.PDataSource;
import com.evrebex.exceptions.DataSourceNotFoundException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import javax.sql.DataSource;

public class DevMSSQLDBPool {

	/**
	 * Keys are the account id as a decimal string, so 42 is stored as "42".
	 */
	static HashMap hmDataSource = new HashMap();

	/**
	 * Only sources stored by the six-argument overload or by refreshConnection can be found. An id
	 * never stored throws DataSourceNotFoundException.
	 */
	public static Connection getConnection(long dbAccountId) throws SQLException, DataSourceNotFoundException {
		Object ds = hmDataSource.get(dbAccountId + "");
		
		if(ds == null){
			throw new DataSourceNotFoundException("DataSource not found.");		
		}else{	
			return 	((DataSource) ds).getConnection();
		}
	}

	
	
	/**
	 * The source is stored before connecting, so a failed connection still leaves it cached and
	 * replaces any earlier source for that id.
	 */
	public static Connection getConnection(long dbAccountId, String dbServer, int port, String dbName, String dbUser,String dbPassword) throws SQLException {
		PDataSource ds = new PDataSource();

		ds.setServerName(dbServer);
		ds.setPort(port + "");
		ds.setDatabaseName(dbName);
		ds.setUser(dbUser);
		ds.setPassword(dbPassword);

		hmDataSource.put(dbAccountId + "", ds);

		return ds.getConnection();
	}


	/**
	 * Builds a one-off source that is never cached, so the id-only overload cannot reuse it.
	 */
	public static Connection getConnection(String dbServer, int port, String dbName, String dbUser,String dbPassword) throws SQLException {
		PDataSource ds = new PDataSource();

		ds.setServerName(dbServer);
		ds.setPort(port + "");
		ds.setDatabaseName(dbName);
		ds.setUser(dbUser);
		ds.setPassword(dbPassword);

		return ds.getConnection();
	}

	/**
	 * Replaces only an existing entry, and an uncached id is ignored. No connection is opened
	 * here.
	 */
	public static void refreshConnection(long dbAccountId, String dbServer, int port, String dbName, String dbUser,String dbPassword) throws SQLException {
		if (hmDataSource.containsKey(dbAccountId + "")){
			hmDataSource.remove(dbAccountId + "");
			PDataSource ds = new PDataSource();
			ds.setServerName(dbServer);
			ds.setPort(port + "");
			ds.setDatabaseName(dbName);
			ds.setUser(dbUser);
			ds.setPassword(dbPassword);
			hmDataSource.put(dbAccountId + "", ds);
		}

	}


}
