/*
 * Runs both C# VM processes from their main methods in daemon threads of this JVM, connects their
 * stubs to the given ports and collects every asynchronous result in a table keyed by request ID.
 * Setup deletes and recreates user 10000 with a .NET project, then waits until both stubs report
 * being attached. The tests compile and run a small program through each stub, submit a question
 * through NetVmProcessStub, and serve an ASP.NET page through an xsp server started as a child
 * process. Results stored in the background are polled from adp_records instead of being read from
 * the reply.
 */
package com.evrebex.adp_plugin.server.net;

import static com.evrebex.compilerprocess.ServerWebApplicationTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.compilerprocess.VMProcessStub;
import com.evrebex.compilerprocess.VmProcessStubResponseListener;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.KAResultObject;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.projectserver.xsp.XspServerProcess;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.DiskUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NetVmProcess and MonoVmProcess started by their main in this JVM, reached by their stubs attached
 * by addService; a user's .NET project from AdpNetManager.
 */
public class NetVmProcessTest {

    static final Long USER = new Long(10000);
    static final String QUESTIONS = AdpConstants.ADP_ROOT_DIR + "/" + AdpConstants.QUESTION_BANK_DIR_NAME;
    static Long projectId;
    static String projectDir;
    static long reqId = 100;
    /**
     * Shared by the listener threads and the test thread; every access holds its lock, and waitFor
     * depends on the notifyAll below to wake up.
     */
    static Hashtable results = new Hashtable();
    static VmProcessStubResponseListener listener = new VmProcessStubResponseListener() {
        public void responseReceived(Long userId, ResultObject ro, Long id) {
            synchronized (results) {
                results.put(id, ro);
                results.notifyAll();
            }
        }
    };

    @BeforeClass
    public static void startVmProcessesAndProject() throws Exception {
        Constants.RUN_CLASS_TIMELIMIT = 4000;
        start(new Thread() {
            public void run() {
                try {
                    NetVmProcess.main(new String[] {"7601", "4", "net"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        start(new Thread() {
            public void run() {
                try {
                    MonoVmProcess.main(new String[] {"7602", "4", "mono_vm"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The stubs are created and given their keys before addService names the port each process
        // was started on.
        new NetVmProcessStub().init("net");
        new MonoVmProcessStub().init("mono_vm");
        NetVmProcessStub.getInstance().addService("net", "127.0.0.1", 7601);
        MonoVmProcessStub.getInstance().addService("mono_vm", "127.0.0.1", 7602);
        NetVmProcessStub.getInstance().addVmProcessStubResponseListener(listener);
        MonoVmProcessStub.getInstance().addVmProcessStubResponseListener(listener);

        // Clearing first means the inserts below start from no rows for user 10000, whatever an
        // earlier run left.
        deleteUser();
        sql("INSERT INTO users (user_id, user_name, dir, dir_path) VALUES (10000, 't10000', 't10000', 'users/net')");
        sql("INSERT INTO Account (account_id, name, dir, dir_path) VALUES (10000, 't10000', 't10000', 'users/net')");
        sql("INSERT INTO user_account_map (user_id, account_id) VALUES (10000, 10000)");
        // The project path is built from the dir_path and dir inserted above, and its parent
        // directory is created before the project is requested.
        projectDir = Constants.ROOT + "/users/net/t10000/" + Constants.PROJECTS_DIR_NAME + "/netproject10000";
        new File(projectDir).getParentFile().mkdirs();
        Hashtable res = AdpNetManager.getInstance().getAdpNetProject(10000, 10000, "t10000", new ArrayList());
        projectId = new Long(((Project) res.get(Constants.HK_PROJECT_OBJECT)).getId());
        // Waits up to 50 × 200 ms, ten seconds, for both stubs; the loop ends without failing, so
        // a stub that never attaches shows up later as missing results.
        for (int i = 0; i < 50 && !(attached(NetVmProcessStub.getInstance()) && attached(MonoVmProcessStub.getInstance())); i++) {
            Thread.sleep(200);
        }
    }

    static boolean attached(VMProcessStub stub) throws Exception {
        // vmrd is reached by reflection because this class is outside com.evrebex.compilerprocess,
        // where ServerWebApplicationTest reads it directly; setAccessible is called on both the
        // field and the method.
        java.lang.reflect.Field vmrd = VMProcessStub.class.getDeclaredField("vmrd");
        vmrd.setAccessible(true);
        java.lang.reflect.Method m = vmrd.getType().getMethod("isItAttachedToAnyVmProcess");
        m.setAccessible(true);
        return ((Boolean) m.invoke(vmrd.get(stub))).booleanValue();
    }

    static void start(Thread t) {
        // Daemon threads keep the process loops from holding the JVM open after the tests.
        t.setDaemon(true);
        t.start();
    }

    @AfterClass
    public static void deleteUser() throws Exception {
        // Rows go child-first: project_options is matched through project, so it must be deleted
        // before the project rows its subquery reads.
        sql("DELETE FROM adp_records WHERE userid=10000");
        sql("DELETE FROM project_options WHERE project_id IN (SELECT project_id FROM project WHERE user_id=10000)");
        sql("DELETE FROM project WHERE user_id=10000");
        sql("DELETE FROM user_account_map WHERE user_id=10000");
        sql("DELETE FROM Account WHERE account_id=10000");
        sql("DELETE FROM users WHERE user_id=10000");
        DiskUtil.getInstance().forceDeleteDir(Constants.ROOT + "/users/net/t10000");
    }

    @Test
    public void netCompilesWithErrorsRunsAndStopsALoopingProgram() throws Exception {
        compileAndRun(NetVmProcessStub.getInstance(), "net");
    }

    @Test
    public void monoCompilesWithErrorsRunsAndStopsALoopingProgram() throws Exception {
        compileAndRun(MonoVmProcessStub.getInstance(), "mono");
    }

    void compileAndRun(Object stub, String dir) throws Exception {
        write(dir + "/Hello.cs", "class Hello {\n  static void Main(string[] a) {\n    int x = \"s\";\n  }\n}\n");
        HashMap errors = (HashMap) compile(stub, dir).error;
        String messages = "";
        // Every compiler error under the "Error:" key is turned into plain text so that one
        // regular expression can look for the conversion message.
        for (int i = 0; i < ((Vector) errors.get("Error:")).size(); i++) {
            messages += ((NetCompilerError) ((Vector) errors.get("Error:")).get(i)).toPlainString() + "\n";
        }
        assertTrue(messages, messages.matches("(?s).*Hello.cs\\(3:13\\): *Cannot implicitly convert type `string' to `int'.*"));

        // The program prints "hi " + 6 * 7, that is "hi 42", and loops forever only when a file
        // named loop exists in its working directory.
        write(dir + "/Hello.cs", "class Hello {\n  static void Main(string[] a) {\n    System.Console.WriteLine(\"hi \" + 6 * 7);\n"
                + "    if (System.IO.File.Exists(\"loop\")) while (true) ;\n  }\n}\n");
        KAResultObject ro = compile(stub, dir);
        assertEquals(null, ro.error);
        assertTrue(((HashMap) ro.result).containsKey("Status: "));
        assertEquals("hi 42\n", run(stub, dir).result);

        // write puts the file in the project directory, so this run loops only if the program runs
        // there; the file is deleted again so the other stub's test gets a normal run.
        write("loop", "");
        assertTrue(run(stub, dir).error.toString().startsWith("Your program is taking too much time"));
        new File(projectDir, "loop").delete();
    }

    @Test
    public void netSubmissionIsEvaluatedAndStored() throws Exception {
        String problem = QUESTIONS + "/digitsum_cs/Problem.xml";
        ArrayList questions = new ArrayList();
        questions.add(problem);
        // Importing copies the question's code into the project; the test's own SumDigitsTest.cs
        // must not be copied.
        AdpNetManager.getInstance().importAllTestsCodeToProject(USER, questions, "netproject10000");
        assertTrue(new File(projectDir, "sumdigits/SumDigits.cs").exists());
        assertTrue(!new File(projectDir, "sumdigits/SumDigitsTest.cs").exists());
        // Only the leading digit goes through n % 9, so Sum(123) is 3 + 2 + 1 = 6 as it should be
        // but Sum(9) gives 0; the stored score string 1110 expects the fourth case to fail.
        write("sumdigits/SumDigits.cs", "public class SumDigits {\n  public static int Sum(int n) {\n"
                + "    return n < 10 ? n % 9 : n % 10 + Sum(n / 10);\n  }\n}\n");

        SubmissionItem item = item(problem, "SumDigitsTest");
        ArrayList items = new ArrayList();
        items.add(item);
        Long id = new Long(++reqId);
        // The stub answers at once that the list was dispatched; the evaluation result arrives
        // later through the listener under the same id.
        assertEquals("Dispatched Successfully", NetVmProcessStub.getInstance().submitTestSubmissionList(USER, items, id).result);
        assertEquals("Solution submitted successfully.", waitFor(id).result);
        assertEquals("75.0|1110", storedResult(problem));
    }

    @Test
    public void monoSubmissionStartsTheUsersSiteAndIsStored() throws Exception {
        // xsp runs under mono with the listener address and the run, add and remove ports from
        // Constants, its error output merged into standard output.
        Process xsp = new ProcessBuilder(AdpNetConstants.MONO_INSTALLATION_DIR_PATH + "/bin/mono.exe",
                AdpNetConstants.MONO_INSTALLATION_DIR_PATH + "/bin/xsp.exe", "--address", Constants.XSP_APPLICATION_LISTENER_IP,
                "--port", Constants.XSP_RUN_PORT, "--add-port", "" + Constants.XSP_ADD_PORT, "--remove-port", "" + Constants.XSP_REMOVE_PORT)
                .redirectErrorStream(true).start();
        try {
            // readLine blocks until xsp prints its first line, so the test goes on only after the
            // server says it is listening; if xsp ends with no output, readLine gives null and the
            // test fails.
            assertTrue(new java.io.BufferedReader(new java.io.InputStreamReader(xsp.getInputStream())).readLine().startsWith("Listening"));
            String problem = QUESTIONS + "/hello_aspx/Problem.xml";
            ArrayList questions = new ArrayList();
            questions.add(problem);
            AdpNetManager.getInstance().importAllTestsCodeToProject(USER, questions, "netproject10000");
            write("Default.aspx", "<%@ Page Language=\"C#\" %>\n<html><body>Hello, ADP <%= 55 %></body></html>\n");

            Long id = new Long(++reqId);
            MonoVmProcessStub.getInstance().submitTestSubmissionList(USER, item(problem, "hello.HelloPageTest"), id);
            waitFor(id);
            assertEquals("100.0|1", storedResult(problem));

            // The page is fetched under the user's dir, t10000, once the submission has been
            // stored.
            String page = "http://" + Constants.XSP_URL_IP + ":" + Constants.XSP_RUN_PORT + "/t10000/Default.aspx";
            InputStream in = new URL(page).openStream();
            assertTrue(new String(in.readAllBytes()).contains("Hello, ADP 55"));
            in.close();
            assertEquals(null, XspServerProcess.stopXspServerInstance(USER).error);
            assertEquals(404, ((java.net.HttpURLConnection) new URL(page).openConnection()).getResponseCode());
        } finally {
            // destroy runs even when an assertion fails, so the xsp process does not outlive the
            // test.
            xsp.destroy();
        }
    }

    /**
     * testId 3 is the value storedResult queries, and problemDescription must be the same path
     * string that it matches against problem_desc.
     */
    SubmissionItem item(String problem, String testCase) {
        SubmissionItem item = new SubmissionItem();
        item.projectId = projectId;
        item.problemDescription = problem;
        item.testCase = testCase;
        item.testName = "C# test";
        item.testId = new Long(3);
        item.moduleName = "adpproject";
        return item;
    }

    KAResultObject compile(Object stub, String dir) throws Exception {
        Long id = new Long(++reqId);
        if (stub instanceof NetVmProcessStub) {
            ((NetVmProcessStub) stub).compileCSharpFile("/" + dir, "Hello.cs", projectId, USER, id);
        } else {
            ((MonoVmProcessStub) stub).compileCSharpFile("/" + dir, "Hello.cs", projectId, USER, id);
        }
        return waitFor(id);
    }

    KAResultObject run(Object stub, String dir) throws Exception {
        Long id = new Long(++reqId);
        if (stub instanceof NetVmProcessStub) {
            ((NetVmProcessStub) stub).runCSharpFile("/" + dir, "Hello.cs", "netproject10000", USER, id);
        } else {
            ((MonoVmProcessStub) stub).runCSharpFile("/" + dir, "Hello.cs", "netproject10000", USER, id);
        }
        return waitFor(id);
    }

    /**
     * Waits at most 60 times one second; the id is removed whether found or not, so each result is
     * returned once, and null comes back when nothing arrived.
     */
    static KAResultObject waitFor(Long id) throws InterruptedException {
        synchronized (results) {
            for (int i = 0; i < 60 && !results.containsKey(id); i++) {
                results.wait(1000);
            }
            return (KAResultObject) results.remove(id);
        }
    }

    /** percentage|score_string of the stored result, which is written in the background. */
    static String storedResult(String problem) throws Exception {
        // Up to 50 tries 200 ms apart, each on a new connection, since the row is written in the
        // background after the reply; null if it never appears.
        for (int i = 0; i < 50; i++) {
            Connection conn = DBConnection.getConnection();
            try {
                ResultSet rs = conn.createStatement().executeQuery("SELECT percentage, score_string FROM adp_records "
                        + "WHERE userid=10000 AND testid=3 AND problem_desc='" + problem + "'");
                if (rs.next()) {
                    return rs.getDouble(1) + "|" + rs.getString(2);
                }
            } finally {
                DBConnection.closeConnection(conn);
            }
            Thread.sleep(200);
        }
        return null;
    }

    static void write(String path, String text) throws Exception {
        File f = new File(projectDir, path);
        f.getParentFile().mkdirs();
        // FileWriter replaces any earlier content of the file.
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }
}
