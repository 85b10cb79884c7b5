/*
 * Checks the two loggers. ServerLog.pr must leave a row of level 1 in the error_log table. Log.pr
 * must reach a dated file under LOG_DIR through its background writer. While Constants.LOG is
 * false, Log must leave both of its buffer flags unset.
 */
package com.evrebex.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrebex.dataobjects.Constants;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class LoggingTest {

    @Test
    public void serverLogWritesTheMessageToTheDatabase() throws Exception {
        // nanoTime makes the message unique, so the query finds only this run's row.
        String message = "core-test ServerLog " + System.nanoTime();
        ServerLog.pr(message);
        Connection conn = DBConnection.getConnection();
        PreparedStatement ps = conn.prepareStatement("SELECT level FROM error_log WHERE message=?");
        ps.setString(1, message);
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        // ServerLog.pr entries are expected to be stored with level 1.
        assertEquals(1, rs.getInt(1));
        ps.close();
        DBConnection.closeConnection(conn);
    }

    @Test(timeout = 60000)
    public void logWriterWritesTheBufferedLogUnderTheLogFolder() throws Exception {
        String message = "core-test LogWriter " + System.nanoTime();
        Log.pr(message);
        Date now = new Date();
        // The path is LOG_DIR/MM_dd_yyyy/<AM or PM>_LOG_FILE, since pattern "aaa" yields the AM/PM
        // marker of the current time.
        File log = new File(Constants.LOG_DIR + "/" + new SimpleDateFormat("MM_dd_yyyy").format(now) + "/"
                + new SimpleDateFormat("aaa").format(now) + "_" + Constants.LOG_FILE);
        // The writer flushes in its own time, so the file is re-read every 500 ms until the
        // message shows up; the 60 s timeout ends the wait.
        while (!log.exists() || !new String(Files.readAllBytes(log.toPath())).contains(message)) {
            Thread.sleep(500);
        }
    }

    @Test
    public void logKeepsNothingWhileLoggingIsOff() {
        Constants.LOG = false; // as LOG=false in constants.txt: no writer drains the buffers
        try {
            Log.pr("core-test off");
            Log.logMisc("core-test off");
            // Neither flag may be set, since with logging off no writer would ever clear them.
            assertFalse(Log.HAS_LOG || Log.HAS_MISC_LOG);
        } finally {
            // Restored in finally so the other tests still log even if the assertion fails.
            Constants.LOG = true;
        }
    }
}
