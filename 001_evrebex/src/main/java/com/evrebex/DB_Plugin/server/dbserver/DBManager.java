package com.evrebex.DB_Plugin.server.dbserver;

import com.evrebex.dataobjects.Constants;

import java.util.HashMap;

/**
 * Connection parameters of the users' development databases, from the settings (constants.txt).
 */
public class DBManager
{
	private static DBManager SINGLETON = new DBManager();

	public static DBManager getInstance()
	{
		return SINGLETON;
	}

	/**
	 * The parameters (dbServer, dbPort, dbName, dbUser, dbPassword) of the user's development
	 * database of the given type: the MySQL one is the database the DEV_MYSQL_* keys name, on the
	 * same server for every user (schemaName is not used). Returns null for a type that has none.
	 */
	public HashMap getUserDBConnectionParams(Long userId, String dbType, String schemaName)
	{
		if(!Constants.DEV_MYSQL_DB.equals(dbType))
		{
			return null;
		}
		HashMap params = new HashMap();
		params.put("dbServer", Constants.DEV_MYSQL_SERVER_NAME);
		params.put("dbPort", String.valueOf(Constants.DEV_MYSQL_SERVER_PORT));
		params.put("dbName", Constants.DEV_MYSQL_SYSTEM_DB_NAME);
		params.put("dbUser", Constants.DEV_MYSQL_DB_SYSTEM_USER);
		params.put("dbPassword", Constants.DEV_MYSQL_DB_SYSTEM_PASSWORD);
		return params;
	}
}
