/*
 * Checks the development database pools by account id. The MySQL pool refuses an account it does
 * not know. Once the six-argument call has named the server, port, database and login for the
 * account, the one-argument call gives a connection to that database. The Oracle pool refuses the
 * same unknown account.
 */
package com.evrebex.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evrebex.dataobjects.Constants;
import com.evrebex.exceptions.DataSourceNotFoundException;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class DevDBPoolTest {

    @Test
    public void mySqlPoolGivesTheUsersDevelopmentDatabaseOnceItIsKnown() throws Exception {
        // The empty catch is the expected outcome; reaching fail means the account was found.
        try {
            DevMySQLDBPool.getConnection(9101);
            fail("unknown account");
        } catch (DataSourceNotFoundException e) {
        }
        // This call registers the account's data source; its connection is closed at once, since
        // only the registration matters for the next lookup.
        DevMySQLDBPool.getConnection(9101, Constants.DEV_MYSQL_SERVER_NAME, Constants.DEV_MYSQL_SERVER_PORT,
                Constants.DEV_MYSQL_SYSTEM_DB_NAME, Constants.DEV_MYSQL_DB_SYSTEM_USER,
                Constants.DEV_MYSQL_DB_SYSTEM_PASSWORD).close();
        Connection conn = DevMySQLDBPool.getConnection(9101);
        ResultSet rs = conn.createStatement().executeQuery("SELECT DATABASE()");
        rs.next();
        // DATABASE() names the database given at registration.
        assertEquals(Constants.DEV_MYSQL_SYSTEM_DB_NAME, rs.getString(1));
        conn.close();
    }

    @Test(expected = DataSourceNotFoundException.class)
    public void oraclePoolRefusesAnUnknownAccount() throws Exception {
        DevOracleDBPool.getConnection(9101);
    }
}
