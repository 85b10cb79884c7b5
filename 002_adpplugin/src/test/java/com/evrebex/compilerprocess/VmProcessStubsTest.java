/*
 * Integration test that starts a VmProcess on the first port from 7250 that binds, gives it a
 * database user of its own and hooks the Java and C stubs to it with one shared listener. Each
 * request goes out with a request id and returns at once with a dispatch status. The real answer
 * arrives later on the listener, which stores it in results under that id, and result() blocks
 * until it appears. startVmProcessAndCreateUser must run before the tests, and deleteUser runs
 * both before the inserts and after the class.
 */
package com.evrebex.compilerprocess;

import static com.evrebex.compilerprocess.ServerWebApplicationTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.c_plugin.compilerprocess.CppVmProcessStub;
import com.evrebex.c_plugin.server.CProjectManager;
import com.evrebex.dataobjects.CCompilerError;
import com.evrebex.dataobjects.CompileError;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.DiskUtil;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A user's Java and C projects compiled, run and submitted through the stubs and a VM process given by addService. */
public class VmProcessStubsTest {
    /**
     * Derived from the port in use, so a run on port 7250 uses user id 7350 and parallel checkouts
     * on other ports never share rows.
     */
    static Long USER;
    static int port;
    static JavaVmProcessStub javaStub = new JavaVmProcessStub();
    static CppVmProcessStub cppStub = new CppVmProcessStub();
    /**
     * Keyed by request id; the listener thread writes into it, result() takes entries out, and
     * both use its monitor for waiting and waking.
     */
    static Hashtable results = new Hashtable();

    @BeforeClass
    public static void startVmProcessAndCreateUser() throws Exception {
        // the first free port from 7250, and a user of its own (the same test may run in another checkout)
        VmProcess free = null;
        // The loop's port++ also runs after the construction that succeeds, so the loop ends one
        // past the bound port. For example, 7250 binds, port becomes 7251, and the line below
        // restores 7250.
        for (port = 7250; free == null; port++) {
            try {
                free = new VmProcess("vmp_test_" + port, port, 4);
            } catch (java.net.BindException e) {
            }
        }
        port--;
        USER = new Long(port + 100);
        // Removes rows and files left by an aborted earlier run with the same id, so the inserts
        // below do not collide.
        deleteUser();
        sql("INSERT INTO users (user_id, user_name, dir, dir_path) VALUES (" + USER + ", 't" + USER + "', 't" + USER + "', 'users/7')");
        sql("INSERT INTO user_account_map (user_id, account_id) VALUES (" + USER + ", " + USER + ")");
        // Kept short so the looping Java run under request 4 reaches the limit quickly; the C test
        // also checks that its kill happens within this time.
        Constants.RUN_CLASS_TIMELIMIT = 3000;

        // notifyAll wakes any result() call waiting on results, whichever request id it is waiting
        // for.
        VmProcessStubResponseListener listener = new VmProcessStubResponseListener() {
            public void responseReceived(Long userId, ResultObject ro, Long reqId) {
                synchronized (results) {
                    results.put(reqId, ro);
                    results.notifyAll();
                }
            }
        };
        VMProcessStub[] stubs = { javaStub, cppStub };
        // Both stubs join the same VM process name and report to the same listener, so their
        // request ids must not overlap (1–6 and 11–16).
        for (int i = 0; i < stubs.length; i++) {
            stubs[i].init("vmp_test_" + port);
            stubs[i].addVmProcessStubResponseListener(listener);
        }
        ServerWebApplicationTest.attach(stubs, "vmp_test_" + port, port, free);
    }

    @AfterClass
    public static void deleteUser() throws Exception {
        // Dependent rows go first, then the users row, and last the user's directory under
        // users/7.
        sql("DELETE FROM adp_records WHERE userid=" + USER);
        sql("DELETE FROM project WHERE user_id=" + USER);
        sql("DELETE FROM user_account_map WHERE user_id=" + USER);
        sql("DELETE FROM users WHERE user_id=" + USER);
        DiskUtil.getInstance().forceDeleteDir(Constants.ROOT + "/users/7/t" + USER);
    }

    @Test
    public void javaPackageCompilesWithItsErrorsRunsUnderTheTimeLimitAndIsScored() throws Exception {
        assertTrue("attached by addService", javaStub.vmrd.isItAttachedToAnyVmProcess());
        Long id = (Long) AppServer.getProjectManager().createProject(-1, USER.longValue(), "J Test").get(Constants.HK_PROJECT_ID);
        String dir = Constants.ROOT + "/users/7/t" + USER + "/projects/J_Test";
        write(dir + "/java_src/p/A.java", "package p;\npublic class A {\n public static int add(int a, int b) { return a + b }\n"
                + " public static void main(String[] s) { System.out.println(add(2, 3) + s[0]); while (s.length > 1) ; }\n}\n");
        CompileError error = (CompileError) ((Vector) tasks(javaStub.compile("p", id, USER, new Long(1)), new Long(1)).get("Error:")).get(0);
        assertEquals("p/A.java", error.fullFileName);
        assertEquals(3, error.lineNo.intValue());

        // Inserts the missing semicolon, so recompiling the single file yields a "Status:" entry
        // instead of "Error:".
        write(dir + "/java_src/p/A.java", new String(Files.readAllBytes(new File(dir + "/java_src/p/A.java").toPath())).replace("a + b }", "a + b; }"));
        assertTrue(tasks(javaStub.compile("p", "A.java", id, USER, new Long(2)), new Long(2)).containsKey("Status:"));
        // With argument "!" main prints add(2, 3) = 5 followed by "!", and s.length is 1, so the
        // while loop is skipped and the program ends.
        assertEquals("Dispatched Successfully", javaStub.runClass(USER, id, "p.A", "!", new Long(3)).result);
        assertEquals("5!\n", result(new Long(3)).result);
        // With a second word the while condition holds and the program never ends, so only the
        // time limit stops it.
        javaStub.runClass(USER, id, "p.A", "! loop", new Long(4));
        assertTrue(result(new Long(4)).error.toString().startsWith("Your program is taking too much time"));

        // the question's test case and its JUnit in the project, as the test's import brings them
        Files.copy(new File(junit.framework.TestCase.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath(),
                new File(dir + "/WEB-INF/lib/junit.jar").toPath());
        // The printed score line counts add(1, 1) == 2 as passed and add(1, 2) == 4 as failed,
        // giving Passed:1 of Tests:2, hence 50.0 below.
        write(dir + "/java_src/p/ATest.java", "package p;\npublic class ATest extends junit.framework.TestCase {\n"
                + " public void testAdd() { System.out.println(\"<<Tests:2;Passed:\" + ((A.add(1, 1) == 2 ? 1 : 0) + (A.add(1, 2) == 4 ? 1 : 0)) + \";ScoreString:a>>\"); }\n}\n");
        tasks(javaStub.compile("p", "ATest.java", id, USER, new Long(5)), new Long(5));
        SubmissionItem si = new SubmissionItem();
        si.projectId = id;
        si.testCase = "p.ATest";
        si.testName = "J Test";
        si.problemDescription = "q";
        // submit() clears adp_records first, so percentage() can only read the row written by this
        // submission.
        assertEquals("Solution submitted successfully.", submit(javaStub.submitTestSubmissionList(USER, list(si), new Long(6)), new Long(6)));
        assertEquals(50.0, percentage(), 0.01);
    }

    @Test
    public void cProgramCompilesRunsIsKilledAndSubmittedAgainstTheTestCase() throws Exception {
        assertTrue("attached by addService", cppStub.vmrd.isItAttachedToAnyVmProcess());
        CProjectManager.getInstance().createProject(USER, "C Test");
        Project project = (Project) CProjectManager.getInstance().openProject(USER, "C Test").result;
        String dir = Constants.ROOT + "/users/7/t" + USER + "/projects/C_Test";
        // The error is on the file's only line, and the compiler's message text is expected to
        // contain "expected".
        write(dir + "/q1/b.c", "int f(int a) { return a + 1 }\n");
        CCompilerError error = (CCompilerError) ((Vector) tasks(cppStub.compileCpp("/q1", "b.c", project.getId(), USER, new Long(11)), new Long(11)).get("Error:")).get(0);
        assertEquals("1", error.lineNo);
        assertTrue(error.fullFileName.endsWith("b.c"));
        assertTrue(error.line.indexOf("expected") > -1);

        write(dir + "/q1/b.c", "int f(int a) { return a + 1; }\n");
        assertTrue(tasks(cppStub.compileCpp("/q1", "b.c", project.getId(), USER, new Long(12)), new Long(12)).containsKey("Status:"));
        // main prints f(1) = 2 and flushes before spinning forever, so the output exists even
        // though the process is killed.
        write(dir + "/q1/m.c", "#include <stdio.h>\nint f(int);\nint main() { printf(\"%d\\n\", f(1)); fflush(stdout); for (;;) ; }\n");
        tasks(cppStub.compileCpp("/q1", "m.c", project.getId(), USER, new Long(13)), new Long(13));

        // the program runs until it is killed
        long start = System.currentTimeMillis();
        // The process name "m" + USER is the handle that killProcess uses below.
        assertEquals("Dispatched Successfully", cppStub.runCppFile("/q1", "m.c", new Long(project.getId()), USER, "m" + USER, new Long(14)).result);
        // Gives the program time to print before it is killed.
        Thread.sleep(1000);
        assertEquals("Process killed successfully.", cppStub.killProcess(USER, list("m" + USER), new Long(15)).result);
        assertEquals("2\n", result(new Long(14)).result);
        // Shows that the kill, not the time limit, ended the run.
        assertTrue(System.currentTimeMillis() - start < Constants.RUN_CLASS_TIMELIMIT);

        // the test case of the question is linked with the user's code (main aside), run and scored
        new File(dir + "/output/q1/m.o").delete();
        // Two levels above the project directory, i.e. users/7/t<USER>/bank.
        File bank = new File(dir + "/../../bank");
        write(bank + "/Problem.xml", "<Problems><Problem dir_name=\"q1\"/></Problems>\n");
        // f(1) == 2 holds and f(2) == 4 fails (f(2) is 3), so 1 of 2 tests pass, which gives 50.0.
        write(bank + "/q1/t.c", "#include <stdio.h>\nint f(int);\n"
                + "int main() { printf(\"<<Tests:2;Passed:%d;ScoreString:f>>\", (f(1) == 2) + (f(2) == 4)); return 0; }\n");
        SubmissionItem si = new SubmissionItem();
        si.projectId = new Long(project.getId());
        si.problemDescription = bank.getCanonicalPath() + "/Problem.xml";
        si.testCase = "t.c";
        si.testName = "C Test";
        assertEquals("Solution submitted successfully.", submit(cppStub.submitTestSubmissionList(USER, list(si), new Long(16)), new Long(16)));
        assertEquals(50.0, percentage(), 0.01);
    }

    /**
     * Unwraps a compile response: a HashMap whose "Error:" key holds a Vector of errors and whose
     * "Status:" key marks success.
     */
    static HashMap tasks(ResultObject dispatched, Long reqId) throws Exception {
        assertEquals("Dispatched Successfully", dispatched.result);
        return (HashMap) result(reqId).result;
    }

    static String submit(ResultObject dispatched, Long reqId) throws Exception {
        sql("DELETE FROM adp_records WHERE userid=" + USER);
        assertEquals("Dispatched Successfully", dispatched.result);
        return (String) result(reqId).result;
    }

    /**
     * Waits at most 30 seconds in one-second slices, so a missed notify costs at most a second. If
     * no response arrives, remove returns null.
     */
    static ResultObject result(Long reqId) throws Exception {
        synchronized (results) {
            long end = System.currentTimeMillis() + 30000;
            while (!results.containsKey(reqId) && System.currentTimeMillis() < end) {
                results.wait(1000);
            }
            return (ResultObject) results.remove(reqId);
        }
    }

    /**
     * Polls up to 50 times at 200 ms, about 10 seconds, because the score row is written after the
     * submission response. It returns -1 if no row appears.
     */
    static double percentage() throws Exception {
        for (int i = 0; i < 50; i++) {
            Connection conn = DBConnection.getConnection();
            try {
                ResultSet rs = conn.createStatement().executeQuery("SELECT percentage FROM adp_records WHERE userid=" + USER);
                if (rs.next()) {
                    return rs.getDouble(1);
                }
            } finally {
                DBConnection.closeConnection(conn);
            }
            Thread.sleep(200);
        }
        return -1;
    }

    static ArrayList list(Object item) {
        ArrayList al = new ArrayList();
        al.add(item);
        return al;
    }

    /**
     * Creates missing parent directories and replaces any existing file with the new text.
     */
    static void write(String path, String text) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        FileWriter fw = new FileWriter(f);
        fw.write(text);
        fw.close();
    }
}
