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

/** A VM process started in this JVM, reached by a stub that finds it by multicast. */
public class VmProcessTest {

    static File dir;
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
        final VmProcess vmp = new VmProcess("vmp_test_7210", 7210, 4);
        Thread t = new Thread() {
            public void run() {
                vmp.run();
            }
        };
        t.setDaemon(true);
        t.start();
        stub.init("vmp_test_7210");
        for (int i = 0; i < 50 && !stub.vmrd.isItAttachedToAnyVmProcess(); i++) {
            Thread.sleep(200);
        }
    }

    @Test
    public void stubFindsTheVmProcessByMulticast() {
        assertTrue(stub.vmrd.isItAttachedToAnyVmProcess());
        assertEquals(7210, stub.vmrd.port);
    }

    @Test
    public void javaPackageCompilesWithItsErrorsAndRunsUnderTheTimeLimit() throws Exception {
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
    }

    @Test
    public void cProgramCompilesRunsIsSubmittedAndKilled() throws Exception {
        write("c/b.c", "int f(int a) { return a + 1 }\n");
        Hashtable tp = new Hashtable();
        tp.put("PROJECT_TYPE", "C/C++");
        tp.put("COMPILE_CMD", "gcc -fno-show-column -fno-diagnostics-show-caret");
        tp.put("TOTAL_FILE_PATH", dir + "/c");
        tp.put("TOTAL_OUTPUT_PATH", dir + "/output/c");
        tp.put("INCLUDE_PATH", dir + "/c");
        tp.put("FILE_NAME", "b.c");
        assertTrue(send("compile", tp).result.toString().indexOf("b.c:1: error: expected") > -1);

        write("c/b.c", "int f(int a) { return a + 1; }\n");
        assertEquals("", send("compile", tp).result);
        write("c/m.c", "#include <stdio.h>\nint f(int);\nint main() { printf(\"%d\\n\", f(1)); fflush(stdout); for (;;) ; }\n");
        tp.put("FILE_NAME", "m.c");
        assertEquals("", send("compile", tp).result);

        // the run goes on until it is killed by its process key
        tp.put("PROCESS_KEY", "m7210");
        Request run = request("run", tp, null);
        Thread.sleep(1000);
        Request kill = request("kill", new Hashtable(), "m7210");
        assertEquals("Process killed successfully.", response(kill).result);
        Response killed = response(run);
        assertEquals("2\n", killed.result);
        assertTrue(System.currentTimeMillis() - run.sent_time < Constants.RUN_CLASS_TIMELIMIT);

        // the test case is linked with the user's object files but main's
        new File(dir + "/output/c/m.o").delete();
        write("test/t.c", "#include <stdio.h>\nint f(int);\nint main() { printf(\"<<Tests:2;Passed:%d;ScoreString:f>>\", f(1) == 2 ? 2 : 0); return 0; }\n");
        tp.put("TEST_CASE_FILE_PATH", dir + "/test/t.c");
        assertEquals("<<Tests:2;Passed:2;ScoreString:f>>", send("submit_solution", tp).result);
    }

    static Response send(String function, Hashtable tableParams) throws Exception {
        return response(request(function, tableParams, null));
    }

    static Request request(String function, Hashtable tableParams, String param) throws Exception {
        Request req = new Request();
        if (param != null) {
            req.addParam(param);
        }
        synchronized (responses) {
            req.setID(new Long(++id));
        }
        req.USER_ID = new Long(7210);
        req.setFunction(function);
        req.setTableParams(tableParams);
        stub.vmrd.sendRequest("test", req);
        return req;
    }

    static Response response(Request req) throws Exception {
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
