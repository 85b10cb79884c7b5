/*
 * Checks that the MySQL connection parameters stored for user 9103 for the development database
 * open a connection whose current database, as SELECT DATABASE() reports it, is the development
 * system database.
 */
package com.evrebex.DB_Plugin.server.dbserver;

import static org.junit.Assert.assertEquals;

import com.evrebex.dataobjects.Constants;
import com.evrebex.server.util.DevMySQLDBPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import org.junit.Test;

public class DBManagerTest {

    @Test
    public void aUsersMySqlParametersOpenHisDevelopmentDatabase() throws Exception {
        HashMap p = DBManager.getInstance().getUserDBConnectionParams(new Long(9103), Constants.DEV_MYSQL_DB, "");
        // The map holds the port as a String, so it is parsed to an int before the pool is asked
        // for a connection.
        Connection conn = DevMySQLDBPool.getConnection((String) p.get("dbServer"), Integer.parseInt((String) p.get("dbPort")),
                (String) p.get("dbName"), (String) p.get("dbUser"), (String) p.get("dbPassword"));
        ResultSet rs = conn.createStatement().executeQuery("SELECT DATABASE()");
        rs.next();
        assertEquals(Constants.DEV_MYSQL_SYSTEM_DB_NAME, rs.getString(1));
        conn.close();
    }
}
