package com.evrebex.compilerprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.c_plugin.server.CProjectManager;
import com.evrebex.c_plugin.compilerprocess.CppVmProcessStub;
import com.evrebex.dataobjects.CCompilerError;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.DiskUtil;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A user's C project compiled, run, killed and submitted through the stub and a VM process it is given by addService. */
public class CppVmProcessStubTest {
    static Long USER;
    static String dir;
    static int port;
    static CppVmProcessStub stub = new CppVmProcessStub();
    static Hashtable results = new Hashtable();
    static Project project;

    @BeforeClass
    public static void startVmProcessAndCreateProject() throws Exception {
        // the first free port from 7250, and a user of its own (the same test may run in another checkout)
        VmProcess free = null;
        for (port = 7250; free == null; port++) {
            try {
                free = new VmProcess("vmp_test_" + port, port, 4);
            } catch (java.net.BindException e) {
            }
        }
        port--;
        final VmProcess vmp = free;
        USER = new Long(port + 100);
        deleteUser();
        sql("INSERT INTO users (user_id, user_name, dir, dir_path) VALUES (" + USER + ", 't" + USER + "', 't" + USER + "', 'users/7')");
        sql("INSERT INTO user_account_map (user_id, account_id) VALUES (" + USER + ", " + USER + ")");
        CProjectManager.getInstance().createProject(USER, "C Test");
        project = (Project) CProjectManager.getInstance().openProject(USER, "C Test").result;
        dir = Constants.ROOT + "/users/7/t" + USER + "/projects/C_Test";

        stub.init("vmp_test_" + port);
        stub.addService("vmp_test_" + port, "127.0.0.1", port);
        stub.addVmProcessStubResponseListener(new VmProcessStubResponseListener() {
            public void responseReceived(Long userId, ResultObject ro, Long reqId) {
                synchronized (results) {
                    results.put(reqId, ro);
                    results.notifyAll();
                }
            }
        });
        for (int i = 0; i < 50 && !stub.vmrd.isItAttachedToAnyVmProcess(); i++) {
            Thread.sleep(200);
        }
        Thread t = new Thread() {
            public void run() {
                vmp.run();
            }
        };
        t.setDaemon(true);
        t.start();
    }

    @AfterClass
    public static void deleteUser() throws Exception {
        sql("DELETE FROM adp_records WHERE userid=" + USER);
        sql("DELETE FROM project WHERE user_id=" + USER);
        sql("DELETE FROM user_account_map WHERE user_id=" + USER);
        sql("DELETE FROM users WHERE user_id=" + USER);
        DiskUtil.getInstance().forceDeleteDir(Constants.ROOT + "/users/7/t" + USER);
    }

    @Test
    public void compilesRunsKillsAndSubmitsAgainstTheTestCase() throws Exception {
        assertTrue("attached by addService", stub.vmrd.isItAttachedToAnyVmProcess());

        write(dir + "/q1/b.c", "int f(int a) { return a + 1 }\n");
        HashMap tasks = (HashMap) result(stub.compileCpp("/q1", "b.c", project.getId(), USER, new Long(7301))).result;
        CCompilerError error = (CCompilerError) ((Vector) tasks.get("Error:")).get(0);
        assertEquals("1", error.lineNo);
        assertTrue(error.fullFileName.endsWith("b.c"));
        assertTrue(error.line.indexOf("expected") > -1);

        write(dir + "/q1/b.c", "int f(int a) { return a + 1; }\n");
        assertTrue(((HashMap) result(stub.compileCpp("/q1", "b.c", project.getId(), USER, new Long(7302))).result).containsKey("Status:"));
        write(dir + "/q1/m.c", "#include <stdio.h>\nint f(int);\nint main() { printf(\"%d\\n\", f(1)); fflush(stdout); for (;;) ; }\n");
        result(stub.compileCpp("/q1", "m.c", project.getId(), USER, new Long(7303)));

        // the program runs until it is killed
        long start = System.currentTimeMillis();
        assertEquals("Dispatched Successfully", stub.runCppFile("/q1", "m.c", new Long(project.getId()), USER, "m" + USER, new Long(7304)).result);
        Thread.sleep(1000);
        ArrayList keys = new ArrayList();
        keys.add("m" + USER);
        assertEquals("Process killed successfully.", stub.killProcess(USER, keys, new Long(7305)).result);
        assertEquals("2\n", result(new Long(7304)).result);
        assertTrue(System.currentTimeMillis() - start < Constants.RUN_CLASS_TIMELIMIT);

        // the test case of the question is linked with the user's code (main aside), run and scored
        new File(dir + "/output/q1/m.o").delete();
        File bank = new File(dir + "/../../bank");
        write(bank + "/Problem.xml", "<Problems><Problem dir_name=\"q1\"/></Problems>\n");
        write(bank + "/q1/t.c", "#include <stdio.h>\nint f(int);\n"
                + "int main() { printf(\"<<Tests:2;Passed:%d;ScoreString:f>>\", (f(1) == 2) + (f(2) == 4)); return 0; }\n");
        SubmissionItem si = new SubmissionItem();
        si.projectId = new Long(project.getId());
        si.problemDescription = bank.getCanonicalPath() + "/Problem.xml";
        si.testCase = "t.c";
        si.testName = "C Test";
        ArrayList items = new ArrayList();
        items.add(si);
        assertEquals("Solution submitted successfully.", result(stub.submitTestSubmissionList(USER, items, new Long(7306))).result);
        assertEquals(50.0, percentage(), 0.01);
    }

    static ResultObject result(ResultObject dispatched) throws Exception {
        assertEquals("Dispatched Successfully", dispatched.result);
        return result((Long) null);
    }

    static ResultObject result(Long reqId) throws Exception {
        synchronized (results) {
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                if (reqId == null && results.size() > 0) {
                    reqId = (Long) results.keys().nextElement();
                }
                if (reqId != null && results.containsKey(reqId)) {
                    return (ResultObject) results.remove(reqId);
                }
                results.wait(1000);
            }
        }
        return null;
    }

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

    static void write(String path, String text) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        FileWriter fw = new FileWriter(f);
        fw.write(text);
        fw.close();
    }

    static void sql(String sql) throws Exception {
        Connection conn = DBConnection.getConnection();
        try {
            conn.createStatement().executeUpdate(sql);
        } finally {
            DBConnection.closeConnection(conn);
        }
    }
}
