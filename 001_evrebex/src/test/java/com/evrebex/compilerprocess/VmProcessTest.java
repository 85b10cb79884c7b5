/*
 * Starts a VmProcess on the first port from 7210 that binds, runs it on a daemon thread, and lets
 * a VMProcessStub attach to it by name. It then writes a Java file with a type error into a
 * temporary folder and sends a compile Request through the stub. The stub's handler stores the
 * Response in the static field and wakes the waiting test.
 */
package com.evrebex.compilerprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrebex.comm.Request;
import com.evrebex.comm.Response;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

/** A Java VM process announces itself by multicast; a stub of its key finds it and they exchange a Request and its Response. */
public class VmProcessTest {
    static Response response = null;

    @Test
    public void stubFindsTheVmProcessByMulticastAndGetsItsResponse() throws Exception {
        // the first free port from 7210 (the same test may run in another checkout on this machine)
        VmProcess free = null;
        int port;
        for (port = 7210; free == null; port++) {
            try {
                free = new VmProcess("vmp_test_" + port, port, 4);
            } catch (java.net.BindException e) {
            }
        }
        // The loop's port++ also runs after the constructor succeeds, so port ends one past the
        // bound port; if 7210 and 7211 throw BindException and 7212 binds, the loop stops at 7213
        // and this restores 7212.
        port--;
        final VmProcess vmp = free;
        Thread t = new Thread() {
            public void run() {
                vmp.run();
            }
        };
        t.setDaemon(true);
        t.start();
        VMProcessStub stub = new VMProcessStub() {
            public void handleResponse(Response res, Long userId) {
                synchronized (VmProcessTest.class) {
                    response = res;
                    VmProcessTest.class.notifyAll();
                }
            }
        };
        stub.init("vmp_test_" + port);
        // Waits up to 50 times 200 ms, about 10 s, for the stub to attach.
        for (int i = 0; i < 50 && !stub.vmrd.isItAttachedToAnyVmProcess(); i++) {
            Thread.sleep(200);
        }
        assertTrue(stub.vmrd.isItAttachedToAnyVmProcess());
        assertEquals(port, stub.vmrd.port);

        File dir = Files.createTempDirectory("vmp").toFile();
        new File(dir, "p").mkdirs();
        FileWriter fw = new FileWriter(new File(dir, "p/A.java"));
        fw.write("package p;\nclass A {\n  int x = \"s\";\n}\n");
        fw.close();
        Hashtable tp = new Hashtable();
        tp.put("PROJECT_TYPE", "Java");
        tp.put("USER_SRC_PATH", dir.getPath());
        tp.put("USER_CLASS_PATH", dir + "/classes");
        tp.put("USER_SRC_FILE_PATH", dir + "/p/A.java");
        Request req = new Request();
        req.setID(new Long(1));
        // For port 7210 this gives user id 7010.
        req.USER_ID = new Long(7000 + port - 7200);
        req.setFunction("compile");
        req.setTableParams(tp);
        synchronized (VmProcessTest.class) {
            // The request is sent while this thread holds the class lock, so the handler cannot
            // call notifyAll until wait has released the lock, and the wakeup cannot be missed.
            stub.vmrd.sendRequest("test", req);
            VmProcessTest.class.wait(30000);
        }
        assertEquals(dir + "/p/A.java:3: error: incompatible types: java.lang.String cannot be converted to int\n", response.result);
        assertEquals("vmp_test_" + port + ":127.0.0.1:" + port, response.vmInfo.toString());
    }
}
