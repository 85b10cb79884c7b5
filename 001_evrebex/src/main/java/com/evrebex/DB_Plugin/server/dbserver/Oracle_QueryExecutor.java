package com.evrebex.DB_Plugin.server.dbserver;

import com.evrebex.server.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Runs SQL scripts on a user's development database (the real JDBC drivers: ojdbc8 for Oracle,
 * as DevOracleDBPool, or any other the URL names).
 */
public class Oracle_QueryExecutor
{
	private static Oracle_QueryExecutor SINGLETON = new Oracle_QueryExecutor();

	public static Oracle_QueryExecutor getInstance()
	{
		return SINGLETON;
	}

	/**
	 * dbconn_params[0] is the JDBC URL of the user's database with its user and password.
	 */
	public Connection getDevDBConnectionForUser(String[] dbconn_params) throws SQLException
	{
		return DriverManager.getConnection(dbconn_params[0]);
	}

	/**
	 * The statements of the SQL file dirPath/fileName, split at each delimiter.
	 */
	public String[] parseAndGetSQLFromFile(String dirPath, String fileName, String delimiter, String encoding) throws IOException
	{
		String[] parts = new String(Files.readAllBytes(new File(dirPath, fileName).toPath()), encoding).split(Pattern.quote(delimiter));
		ArrayList sql = new ArrayList();
		for(int i = 0; i < parts.length; i++)
		{
			if(parts[i].trim().length() > 0)
			{
				sql.add(parts[i].trim());
			}
		}
		return (String[]) sql.toArray(new String[sql.size()]);
	}

	/**
	 * Executes one statement; the result is its rows (columns tab separated, a line each, the
	 * column names first) or the number of rows it changed.
	 */
	public String executeSQL(String sql, Connection conn, String userName) throws SQLException
	{
		Log.pr("executeSQL : " + userName + " : " + sql);
		Statement stmt = conn.createStatement();
		try
		{
			if(!stmt.execute(sql))
			{
				return stmt.getUpdateCount() + " row(s) affected";
			}
			ResultSet rs = stmt.getResultSet();
			ResultSetMetaData md = rs.getMetaData();
			StringBuffer result = new StringBuffer();
			for(int i = 1; i <= md.getColumnCount(); i++)
			{
				result.append(md.getColumnLabel(i)).append(i < md.getColumnCount() ? "\t" : "\n");
			}
			while(rs.next())
			{
				for(int i = 1; i <= md.getColumnCount(); i++)
				{
					result.append(rs.getString(i)).append(i < md.getColumnCount() ? "\t" : "\n");
				}
			}
			return result.toString();
		}
		finally
		{
			stmt.close();
		}
	}
}
