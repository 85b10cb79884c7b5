package com.evrebex.compilerprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrebex.comm.Request;
import com.evrebex.comm.Response;
import com.evrebex.dataobjects.Constants;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** A Java VM process started in this JVM, reached by a stub that finds it by multicast. */
public class VmProcessTest {

    static File dir;
    static int port;
    static long id = 0;
    static Hashtable responses = new Hashtable();
    static VMProcessStub stub = new VMProcessStub() {
        public void handleResponse(Response res, Long userId) {
            synchronized (responses) {
                responses.put(res.getID(), res);
                responses.notifyAll();
            }
        }
    };

    @BeforeClass
    public static void startVmProcess() throws Exception {
        dir = Files.createTempDirectory("vmp").toFile();
        Constants.RUN_CLASS_TIMELIMIT = 3000;
        // the first free port from 7210 (the same test may run in another checkout on this machine)
        VmProcess free = null;
        for (port = 7210; free == null; port++) {
            try {
                free = new VmProcess("vmp_test_" + port, port, 4);
            } catch (java.net.BindException e) {
            }
        }
        port--;
        final VmProcess vmp = free;
        Thread t = new Thread() {
            public void run() {
                vmp.run();
            }
        };
        t.setDaemon(true);
        t.start();
        stub.init("vmp_test_" + port);
        for (int i = 0; i < 50 && !stub.vmrd.isItAttachedToAnyVmProcess(); i++) {
            Thread.sleep(200);
        }
    }

    @Test
    public void stubFindsTheVmProcessByMulticast() {
        assertTrue(stub.vmrd.isItAttachedToAnyVmProcess());
        assertEquals(port, stub.vmrd.port);
    }

    @Test
    public void javaPackageCompilesWithItsErrorsRunsUnderTheTimeLimitAndIsEvaluated() throws Exception {
        write("java_src/p/A.java", "package p;\npublic class A {\n  int x = \"s\";\n}\n");
        write("java_src/p/B.java", "package p;\npublic class B {\n public static void main(String[] a) {\n"
                + "  System.out.println(\"hi \" + a[0]);\n  if (a.length > 1) while (true) ;\n }\n}\n");
        Hashtable tp = new Hashtable();
        tp.put("PROJECT_TYPE", "Java");
        tp.put("USER_SRC_PATH", dir + "/java_src");
        tp.put("USER_CLASS_PATH", dir + "/classes");
        tp.put("USER_SRC_FILE_PATH", dir + "/java_src/p");
        assertEquals(dir + "/java_src/p/A.java:3: error: incompatible types: java.lang.String cannot be converted to int\n",
                send("compile", tp).result);

        write("java_src/p/A.java", "package p;\npublic class A {\n}\n");
        assertEquals("", send("compile", tp).result);

        tp.put("PROJECT_CLASS_PATH", dir + "/classes");
        tp.put("RUN_CLASS_NAME", "p.B");
        tp.put("RUN_PARAMS", "there");
        assertEquals("hi there\n", send("run", tp).result);

        tp.put("RUN_PARAMS", "there loop");
        assertTrue(send("run", tp).error.toString().startsWith("Your program is taking too much time"));

        // a submission: the JUnit runner runs the test case, which writes the score markers
        String junitJar = new File(junit.framework.TestCase.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        write("java_src/p/BTest.java", "package p;\nimport junit.framework.*;\npublic class BTest extends TestCase {\n"
                + " public void testA() { }\n public void testB() { fail(); }\n"
                + " public static Test suite() { return new TestSuite(BTest.class) { public void run(TestResult r) { super.run(r);\n"
                + "  System.out.println(\"<<Tests:2;Passed:\" + (2 - r.failureCount()) + \";ScoreString:p>>\"); } }; }\n}\n");
        tp.put("PROJECT_CLASS_PATH", junitJar + ";" + dir + "/classes");
        assertEquals("", send("compile", tp).result);
        tp.put("RUN_CLASS_NAME", "junit.textui.TestRunner");
        tp.put("RUN_PARAMS", "p.BTest");
        assertTrue(send("submit_solution", tp).result.toString().indexOf("<<Tests:2;Passed:1;ScoreString:p>>") > -1);
    }

    static Response send(String function, Hashtable tableParams) throws Exception {
        Request req = new Request();
        synchronized (responses) {
            req.setID(new Long(++id));
        }
        req.USER_ID = new Long(7000 + port - 7200);
        req.setFunction(function);
        req.setTableParams(tableParams);
        stub.vmrd.sendRequest("test", req);
        synchronized (responses) {
            long end = System.currentTimeMillis() + 30000;
            while (!responses.containsKey(req.getID()) && System.currentTimeMillis() < end) {
                responses.wait(1000);
            }
            return (Response) responses.remove(req.getID());
        }
    }

    static void write(String path, String text) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        FileWriter fw = new FileWriter(f);
        fw.write(text);
        fw.close();
    }
}
