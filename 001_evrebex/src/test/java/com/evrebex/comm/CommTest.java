/*
 * Tests the comm layer end to end on the loopback interface. The first test sends a Request
 * through a RequestDispatcher to a PersistentMultiClientServerSocket and writes the Response back
 * on the same McSocket. It then forwards that Response to a ResponseAcceptor on a second port. The
 * second test has one McastTransReceiver answer another's multicast request with stored VmpInfo.
 * The third writes a raw length-prefixed frame holding a java.io.File and expects
 * McSocket.readNext to refuse it.
 */
package com.evrebex.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evrebex.comm.mcast_transreceiver.McastData;
import com.evrebex.comm.mcast_transreceiver.McastInfoInterestedInListener;
import com.evrebex.comm.mcast_transreceiver.McastTransReceiver;
import com.evrebex.compilerprocess.VmpInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class CommTest {

    @Test(timeout = 30000)
    public void requestReachesTheServerAndTheResponseComesBack() throws Exception {
        // Ports 7101 and 7102 are fixed, so these tests need both free on 127.0.0.1.
        PersistentMultiClientServerSocket server = new PersistentMultiClientServerSocket(7101);
        RequestDispatcher rd = new RequestDispatcher("127.0.0.1", 7101);
        Request req = new Request();
        // ID 41 is never set on the Response by hand; it comes back only through
        // copyRequiredAttributesFromRequest, which the assertion after the round trip checks.
        req.setID(new Long(41));
        req.USER_ID = new Long(7);
        req.clientProcessID = "core-test";
        req.setFunction("compile");
        Hashtable params = new Hashtable();
        params.put(Config.PROJECT_TYPE, Config.JAVA_PROJECT_TYPE);
        req.setTableParams(params);
        req.addParam("Main.java,Util.java");
        req.addParam(new Long(3));
        rd.write(req);

        McSocketObjectWrapper mcow;
        // deQueue returns null while the queue is empty, so the test polls every 20 ms; the 30 s
        // timeout on the test bounds the wait.
        while ((mcow = (McSocketObjectWrapper) server.requestQueue.deQueue()) == null) {
            Thread.sleep(20);
        }
        Request got = (Request) mcow.object;
        assertEquals("compile", got.getFunction());
        assertEquals(new Long(7), got.USER_ID);
        assertEquals("Java", got.getTableParams().get(Config.PROJECT_TYPE));
        // Positional params arrive as one list in the order addParam was called, with their types
        // kept (a String, then a Long).
        assertEquals(Arrays.asList("Main.java,Util.java", new Long(3)), got.getParams());

        Response resp = new Response();
        // Copies the ID, clientProcessID and function from the request; the later check of
        // function "compile" on the forwarded response relies on this copy.
        resp.copyRequiredAttributesFromRequest(got);
        resp.result = "Compiled successfully";
        resp.vmInfo = new VmpInfo("127.0.0.1", 7101, "net");
        mcow.mcSocket.write(resp);
        // The response is read on the dispatcher's own persistent socket, so it returns on the
        // connection the request went out on.
        Response back = (Response) rd.psocket.readNext();
        assertEquals(new Long(41), back.getID());
        assertEquals("core-test", back.clientProcessID);
        assertEquals("Compiled successfully", back.result);
        assertEquals("net:127.0.0.1:7101", back.vmInfo.toString());

        // A ResponseAcceptor takes responses that a process writes to its port
        final Response[] handled = new Response[1];
        // handleResponse is overridden to store the response and notifyAll under the array's lock,
        // waking the test thread below.
        ResponseAcceptor acceptor = new ResponseAcceptor(7102) {
            public void handleResponse(Response response) {
                synchronized (handled) {
                    handled[0] = response;
                    handled.notifyAll();
                }
            }
        };
        // A daemon thread, so the acceptor's loop does not keep the JVM alive after the test.
        Thread t = new Thread(acceptor);
        t.setDaemon(true);
        t.start();
        new PersistentSocket("127.0.0.1", 7102).write(back);
        synchronized (handled) {
            // Re-checking the slot in a loop under the same lock covers both spurious wakeups and
            // a response that arrived before wait was entered.
            while (handled[0] == null) {
                handled.wait();
            }
        }
        assertEquals("compile", handled[0].function);
        assertEquals("net:127.0.0.1:7101", handled[0].vmInfo.toString());
    }

    @Test(timeout = 30000)
    public void multicastRequestIsAnsweredWithTheStoredVmpInfo() throws Exception {
        // Both receivers run in one JVM: vmp holds the info and answers, ms asks for it.
        McastTransReceiver vmp = new McastTransReceiver();
        vmp.start();
        McastTransReceiver ms = new McastTransReceiver();
        ms.start();
        String type = "CoreTestVMProcessInfo";
        vmp.storeInfoAndSendOnRequest_TypeOfInfo(type,
                new McastData(McastData.MCAST_INFO_TYPE, type, new VmpInfo("127.0.0.1", 7103, "jdk17")));
        final McastData[] got = new McastData[1];
        ms.registerForTypeOfInfo(type, new McastInfoInterestedInListener() {
            public void mcastInfoReceived(McastData data) {
                synchronized (got) {
                    got[0] = data;
                    got.notifyAll();
                }
            }
        });
        // Each pass re-sends mcastRequest and waits up to one second, so a lost or early datagram
        // costs only one retry.
        synchronized (got) {
            while (got[0] == null) {
                ms.mcastRequest(type);
                got.wait(1000);
            }
        }
        assertEquals(type, got[0].infoType);
        assertEquals("jdk17:127.0.0.1:7103", got[0].info.toString());
        // The info arrives as a VmpInfo object with its fields intact, not only as its string
        // form.
        assertEquals(7103, ((VmpInfo) got[0].info).port);
    }

    @Test(timeout = 30000)
    public void aFrameOfAClassOutsideTheProtocolIsRefused() throws Exception {
        // Port 0 lets the system choose a free port.
        ServerSocket server = new ServerSocket(0);
        Socket client = new Socket("127.0.0.1", server.getLocalPort());
        // init is called before readNext; the queue passed in is not used by this test.
        McSocket mcSocket = new McSocket(new Integer(1), server.accept(), new Queue());
        mcSocket.init();
        // The frame is written as McSocket reads it: a 4-byte big-endian length from writeInt,
        // then the serialized object bytes.
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        new ObjectOutputStream(frame).writeObject(new File("notes.txt"));
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        out.writeInt(frame.size());
        frame.writeTo(out);
        out.flush();
        try {
            mcSocket.readNext();
            fail("a java.io.File was read");
        } catch (InvalidClassException e) {
            // This message is what ObjectInputStream reports when its deserialization filter
            // rejects a class.
            assertEquals("filter status: REJECTED", e.getMessage());
        }
        client.close();
        server.close();
    }
}
