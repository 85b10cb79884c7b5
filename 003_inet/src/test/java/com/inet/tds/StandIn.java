package com.inet.tds;

import java.io.IOException;

import stubs.tds.TdsServer;

/** Starts the SQL Server stand-in once for the tests and points data sources at it. */
public class StandIn {

    private static int port;

    /**
     * Synchronized so that tests sharing the class start the server once; port 0 asks for a free
     * port, which start returns.
     */
    public static synchronized <T extends TdsDataSource> T setUp(T ds, String database) throws IOException {
        if (port == 0) {
            port = new TdsServer("127.0.0.1", 0).start();
        }
        ds.setServerName("127.0.0.1");
        ds.setPortNumber(port);
        ds.setDatabaseName(database);
        ds.setUser("sa");
        ds.setPassword("secret");
        return ds;
    }
}
