/*
 * Runs the bank tools through their main methods against the sample banks under ../data and checks
 * the tables they leave. Each test first alters rows so the tool has something to add, replace,
 * update or remove. The root directories are pointed at the shipped data before each test and put
 * back after it. The cleanup test answers its confirmation prompt through System.in.
 */
package com.evrebex.adp_plugin.server;

import static com.evrebex.compilerprocess.ServerWebApplicationTest.sql;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.adp_plugin.server.cl.ClConstants;
import com.evrebex.adp_plugin.server.pr.PrConstants;
import com.evrebex.server.util.DBConnection;

/**
 * The bank tools, started by their main, read the sample banks shipped in data/ and bring the tables in line.
 */
public class BankToolsTest {

    /**
     * Empty arguments, as when the tools are started from the command line without options.
     */
    static final String[] NO_ARGS = new String[0];

    String adpRoot, clRoot, prRoot;

    @Before
    public void readTheShippedBanks() {
        adpRoot = AdpConstants.ADP_ROOT_DIR;
        clRoot = ClConstants.CL_ROOT_DIR;
        prRoot = PrConstants.PR_ROOT_DIR;
        // Paths are relative to the module directory the tests run in.
        AdpConstants.ADP_ROOT_DIR = "../data/adp";
        ClConstants.CL_ROOT_DIR = "../data/code_learn";
        PrConstants.PR_ROOT_DIR = "../data/practice";
    }

    @After
    public void restoreTheSettings() {
        AdpConstants.ADP_ROOT_DIR = adpRoot;
        ClConstants.CL_ROOT_DIR = clRoot;
        PrConstants.PR_ROOT_DIR = prRoot;
    }

    @Test
    public void synchronizeQuestionBankAddsANewQuestionAndReplacesStaleTypes() throws Exception {
        // Removing the C++ question and all sumdigits types gives the sync a row to add. The two
        // stale types inserted next give it rows to replace.
        sql("DELETE FROM adp_question_details WHERE question_dir='sumdigits_cpp'");
        sql("DELETE FROM question_type WHERE dir_name LIKE 'sumdigits%'");
        // Each VALUES pair is (dir_name, type).
        sql("INSERT INTO question_type VALUES ('sumdigits_java','Astale'), ('sumdigits_java','Cstale')");

        SynchronizeQuestionBank.main(NO_ARGS);

        assertEquals("Sum of digits in C++|a|C/C++|yes", rows("SELECT name, difficulty_level, question_type, "
                + "open_to_public FROM adp_question_details WHERE question_dir='sumdigits_cpp'"));
        // Only "Basics" survives for each directory, so the stale types were removed rather than
        // kept next to the new one.
        assertEquals("sumdigits_cpp|Basics,sumdigits_java|Basics",
                rows("SELECT dir_name, type FROM question_type WHERE dir_name LIKE 'sumdigits%' ORDER BY dir_name"));
    }

    @Test
    public void synchronizeClBankAddsTheTutorialAndReplacesStaleTypes() throws Exception {
        sql("DELETE FROM tutorial_master WHERE tutorial_dir_name='hello_java'");
        sql("DELETE FROM tutorial_detail WHERE tutorial_dir_name='hello_java'");
        sql("INSERT INTO tutorial_detail VALUES ('hello_java','Astale'), ('hello_java','Cstale')");

        SynchronizeClBank.main(NO_ARGS);

        assertEquals("Hello Java|Java|yes|A first Java class: a static method and its call from main.",
                rows("SELECT name, language, open_to_public, brief FROM tutorial_master WHERE tutorial_dir_name='hello_java'"));
        assertEquals("Basics", rows("SELECT type FROM tutorial_detail WHERE tutorial_dir_name='hello_java'"));
    }

    @Test
    public void synchronizePrBankUpdatesAChangedProject() throws Exception {
        // REPLACE writes old values over the project row, so the sync has a changed row to update
        // back to the shipped content.
        sql("REPLACE INTO code_project_master VALUES ('reverse_java', 'Old name', 'Java', 'no', 'Old brief')");

        SynchronizePrBank.main(NO_ARGS);

        assertEquals("Reverse a string|Java|yes|Complete Reverse.reverse(String) so that it returns its argument backwards.",
                rows("SELECT name, language, open_to_public, brief FROM code_project_master WHERE project_dir_name='reverse_java'"));
    }

    @Test
    public void cleanupQuestionBankRemovesAQuestionNoLongerOnDiskAndKeepsTheOthers() throws Exception {
        SynchronizeQuestionBank.main(NO_ARGS);
        sql("INSERT INTO adp_question_details (question_dir, question_type, name) VALUES ('removed_question', 'Java', 'Gone')");
        sql("REPLACE INTO question_type VALUES ('removed_question','Basics')");

        // The cleanup reads its confirmation from System.in; "n" refuses, so the row of a question
        // missing on disk must stay.
        System.setIn(new ByteArrayInputStream("n\n".getBytes()));
        CleanupQuestionBank.main(NO_ARGS);
        // Refusing the prompt leaves the "Gone" row in place.
        assertEquals("Gone", rows("SELECT name FROM adp_question_details WHERE question_dir='removed_question'"));

        // today's backup is there already: nothing is removed without one
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The backup tables carry today's date as yyyyMMdd in their names; creating one here makes
        // the tool find a backup already present.
        sql("CREATE TABLE IF NOT EXISTS question_type_" + today + " (dir_name varchar(64))");
        System.setIn(new ByteArrayInputStream("y\n".getBytes()));
        CleanupQuestionBank.main(NO_ARGS);
        assertEquals("Gone", rows("SELECT name FROM adp_question_details WHERE question_dir='removed_question'"));

        // Dropping both of today's backups lets the third run make its own and go on to remove the
        // row.
        sql("DROP TABLE IF EXISTS adp_question_details_" + today);
        sql("DROP TABLE IF EXISTS question_type_" + today);
        System.setIn(new ByteArrayInputStream("y\n".getBytes()));
        CleanupQuestionBank.main(NO_ARGS);

        assertEquals("", rows("SELECT name FROM adp_question_details WHERE question_dir='removed_question'"));
        assertEquals("", rows("SELECT type FROM question_type WHERE dir_name='removed_question'"));
        // Questions whose directories still exist on disk are kept.
        assertEquals("Sum of digits,Sum of digits in C++",
                rows("SELECT name FROM adp_question_details WHERE question_dir LIKE 'sumdigits%' ORDER BY name"));
    }

    // the rows as "col|col,col|col"
    static String rows(String sql) throws Exception {
        // The connection is returned through closeConnection in finally, even when the query
        // fails.
        Connection conn = DBConnection.getConnection();
        try {
            ResultSet rs = conn.createStatement().executeQuery(sql);
            int columns = rs.getMetaData().getColumnCount();
            StringBuffer buf = new StringBuffer();
            while (rs.next()) {
                // Rows are joined with commas, so an empty result gives "".
                buf.append(buf.length() > 0 ? "," : "");
                for (int i = 1; i <= columns; i++) {
                    // Columns are joined with "|"; a NULL column shows as "null", since
                    // StringBuffer appends a null String that way.
                    buf.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
            }
            return buf.toString();
        } finally {
            DBConnection.closeConnection(conn);
        }
    }
}
