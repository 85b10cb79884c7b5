/*
 * Starts the AdpServerProcess as its main would, on a free port, and talks to it over one
 * PersistentSocket. Each request carries user 14001's ID, so ProcessListener maps that user to
 * this connection and sends the responses back on it. The user is recreated from the shipped
 * adp_test.xml before the tests and deleted afterwards. The test then checks the answers for a
 * test load, a tutorial, question info and a C/C++ compile.
 */
package com.evrebex.adp_plugin.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.comm.PersistentSocket;
import com.evrebex.comm.Request;
import com.evrebex.comm.Response;
import com.evrebex.compilerprocess.ServerWebApplicationTest;
import com.evrebex.dataobjects.UserId;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requests sent over the comm socket to the AdpServerProcess, started as its main starts it
 * (on a free port), are dispatched by functionBranchOff and answered; user 14001 with the sample tests.
 */
public class AdpServerProcessTest {
    static final String USERS = "14001";
    static final UserId USER = new UserId(14001L);
    static PersistentSocket socket;
    static long requestId = 0;

    @BeforeClass
    public static void startTheProcess() throws Exception {
        // Deleting first clears a user left by an earlier run that failed before its cleanup.
        ServerWebApplicationTest.deleteUsers(USERS);
        ServerWebApplicationTest.createUser(14001, 1, new String(Files.readAllBytes(Paths.get("../data/data/users/demo/tester/adp_test.xml"))));
        // Binding port 0 and closing it yields a port that is free at that moment. It is put into
        // ADP_SERVER_PROCESS_PORT before the ProcessListener constructor parses that constant.
        ServerSocket free = new ServerSocket(0);
        AdpConstants.ADP_SERVER_PROCESS_PORT = String.valueOf(free.getLocalPort());
        free.close();
        // The process is initialised before the listener starts feeding its requestQueue.
        AdpServerProcess.SINGLETON.init();
        new ProcessListener(AdpServerProcess.SINGLETON).start();
        // pInfo is only assigned in the ProcessListener constructor, so this line must follow it.
        socket = new PersistentSocket("127.0.0.1", AdpServerProcess.SINGLETON.pInfo.port);
    }

    @AfterClass
    public static void removeTheUser() throws Exception {
        socket.shutDown();
        ServerWebApplicationTest.deleteUsers(USERS);
    }

    static String ask(String function, Object[] params) throws Exception {
        Request req = new Request();
        // IDs are the request count times ten plus MainServer_Srcid; with a srcid of 1 the first
        // two requests get IDs 11 and 21.
        req.setID(new Long(++requestId * 10 + AdpServerProcess.MainServer_Srcid));
        req.setFunction(function);
        // A non-null USER_ID makes ProcessListener record this socket for the user, which is how
        // the response finds its way back.
        req.USER_ID = USER.userId;
        req.setTableParams(new Hashtable());
        for (int i = 0; i < params.length; i++) {
            req.addParam(params[i]);
        }
        socket.write(req);
        // No response comes for this function, so reading one here would block until the test
        // timeout.
        if (function.equals("reInitUserSession")) {
            return null; // answered by nothing, as functionBranchOff has it
        }
        Response resp = (Response) socket.readNext();
        // The ID check ties each response to its own request on the shared socket.
        assertEquals(req.getID(), resp.getID());
        return (String) resp.result;
    }

    @Test(timeout = 60000)
    public void aTestATutorialQuestionInfoAndTheSessionAnswered() throws Exception {
        String test = ask("loadSelectedTest", new Object[] {USER, new Long(1)});
        assertTrue(test, test.indexOf("TEST_NAME=Java sample test") > 0 && test.indexOf("testtype=Java") > 0);
        assertTrue(ask("getTutorialText", new Object[] {USER, "hello_java"}).startsWith("<html><body>\n<h3>Hello Java</h3>"));
        HashMap questions = new HashMap();
        questions.put("Sum of digits", AdpConstants.ADP_ROOT_DIR + "/test_question_bank/sumdigits_java/Problem.xml");
        assertTrue(ask("loadAllQuestionInfo", new Object[] {USER, questions}).startsWith("{Sum of digits={Test Case Name=sumdigits.SumDigitsTest"));
        HashMap named = new HashMap();
        named.put("Digits, summed", questions.get("Sum of digits"));
        // A question name that contains a comma still comes back as the first key of the result.
        assertTrue(ask("loadAllQuestionInfo", new Object[] {USER, named}).startsWith("{Digits, summed={Test Case Name=sumdigits.SumDigitsTest"));
        // Switching the session to C/C++ is what makes the later compile of notes.txt give the
        // "not a C or C++ file" answer.
        ask("reInitUserSession", new Object[] {USER, "C/C++"});
        assertTrue(ask("compileFile", new Object[] {USER, new Long(0), "", "notes.txt", "", "ProjectFile"})
                .startsWith("The file you are trying to compile is not a C or C++ file."));
    }
}
