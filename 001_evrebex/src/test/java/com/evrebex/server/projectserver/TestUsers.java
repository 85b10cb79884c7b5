/*
 * Sets up and removes the database rows and folders of a test user whose account shares the user's
 * id. create calls delete first, so anything left over from an earlier run is cleared before the
 * inserts.
 */
package com.evrebex.server.projectserver;

import com.evrebex.dataobjects.Constants;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.DiskUtil;

import java.sql.Connection;

/**
 * Test users 6000-6999: each with an account of the same id and folder (users/6/t<id>).
 */
public class TestUsers {

    public static void create(long id) throws Exception {
        delete(id);
        run("INSERT INTO users (user_id, user_name, dir, dir_path) VALUES (" + id + ", 't" + id + "', 't" + id + "', 'users/6')");
        run("INSERT INTO Account (account_id, name, dir, dir_path) VALUES (" + id + ", 't" + id + "', 't" + id + "', 'users/6')");
        run("INSERT INTO user_account_map (user_id, account_id) VALUES (" + id + ", " + id + ")");
    }

    public static void delete(long id) throws Exception {
        // Project options go first because they are found through the project rows deleted next;
        // the map rows go before the Account and users rows they link.
        run("DELETE FROM project_options WHERE project_id IN (SELECT project_id FROM project WHERE user_id=" + id + ")");
        run("DELETE FROM project WHERE user_id=" + id);
        run("DELETE FROM user_account_map WHERE user_id=" + id);
        run("DELETE FROM Account WHERE account_id=" + id);
        run("DELETE FROM users WHERE user_id=" + id);
        // The folders go after the rows: the user's tree under ROOT/users/6/t<id> and the backups
        // under BACKUP_DIR/t<id>.
        DiskUtil.getInstance().forceDeleteDir(Constants.ROOT + "/users/6/t" + id);
        DiskUtil.getInstance().forceDeleteDir(Constants.BACKUP_DIR + "/t" + id);
    }

    /**
     * Each statement gets its own connection, which is closed in finally even when the update
     * throws.
     */
    static void run(String sql) throws Exception {
        Connection conn = DBConnection.getConnection();
        try {
            conn.createStatement().executeUpdate(sql);
        } finally {
            DBConnection.closeConnection(conn);
        }
    }
}
