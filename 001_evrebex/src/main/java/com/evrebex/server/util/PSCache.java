/*
 * Caches prepared statements in two levels of Hashtable, first by Connection and then by SQL text,
 * behind one eagerly created shared instance. getPs looks a statement up and, on a miss, prepares
 * it on the given connection, stores it with putPsForConnection and looks it up again, so a
 * returned statement always comes from the cache with its parameters cleared.
 */
package com.evrebex.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * <p>
 * Utility class to cache PreparedStatements based upon the connection and the SQL
 * string.
 * </p>
 */
public class PSCache {

    /**
     * Maps each Connection to an inner Hashtable from SQL string to PreparedStatement. Hashtable
     * allows no null keys or values, so storing a null statement throws NullPointerException.
     */
    private Hashtable stmCache = new Hashtable();

    private PSCache() {
    }

    /**
     * Returns null for a null argument, an unknown connection or an unknown SQL string. A hit is
     * cleared first so values bound by its previous user do not carry into the next execution;
     * clearParameters can throw SQLException, for instance on a closed statement.
     */
    private PreparedStatement getPsForConnection(Connection conn,
            String ps_string) throws SQLException {
        if (conn == null || ps_string == null) {
            return null;
        }
        Hashtable map = (Hashtable) stmCache.get(conn);
        if (map == null) {
            return null;
        }
        PreparedStatement ps = (PreparedStatement) map.get(ps_string);
        // call ps.clear/reset parameters
        if (ps != null) {
            ps.clearParameters();
        }
        return ps;
    }

    public PreparedStatement getPs(Connection conn, String ps_string)
            throws SQLException {
        PreparedStatement ps = getPsForConnection(conn, ps_string);
        if (ps == null) {
            // A null connection reaches this line because the lookup returned null, and
            // conn.prepareStatement then throws NullPointerException. The second lookup returns
            // the statement just stored, with parameters cleared.
            putPsForConnection(conn, ps_string, conn.prepareStatement(ps_string));
            ps = getPsForConnection(conn, ps_string);
        }
        return ps;
    }

    /**
     * Synchronizing makes creating and storing a new inner map one step with respect to other
     * puts. Blank SQL such as three spaces is rejected after trimming, as is a null connection.
     */
    public synchronized void putPsForConnection(Connection conn,
            String ps_string, PreparedStatement ps) {
        if (conn == null) {
            throw new IllegalArgumentException("Connection is null.");
        }
        if (ps_string == null || ps_string.trim().length() == 0) {
            throw new IllegalArgumentException("ps_string is null or"
                + " of 0 size." + ps_string);
        }

        Hashtable map = (Hashtable) stmCache.get(conn);
        if (map == null) {
            map = new Hashtable();
        }
        map.put(ps_string, ps);
        // Storing the map again changes nothing when it already existed and is required when it
        // was just created.
        stmCache.put(conn, map);
    }

    private static PSCache SINGLETON = new PSCache();

    public static PSCache getInstance() {
        return SINGLETON;
    }

    public static void main(String args[]) throws Exception {
        Connection conn = DBConnection.getConnection();
        String ps_str = "SELECT * FROM USERS";
        PreparedStatement ps = getInstance().getPsForConnection(conn, ps_str);
        System.out.println("PS 1: " + ps);
        if (ps == null) {
            ps = conn.prepareStatement(ps_str);
            System.out.println("PS 2: " + ps);
            getInstance().putPsForConnection(conn, ps_str, ps);
            System.out.println("PS 3: " + ps);
        }
        System.out.println("PS 4: " + ps);
        ps = getInstance().getPsForConnection(conn, ps_str);
        System.out.println("PS 5: " + ps);
    }

}
