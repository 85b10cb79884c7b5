package com.evrebex.adp_plugin.client;

import com.evrebex.dataobjects.KAResultObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Test helper in place of the servlets: records each request ([command, args...])
 * and answers with the reply set for its command; a keepAlive request is held
 * open and gets the queued KAResultObjects.
 */
public class FakeServletServer implements HttpHandler {

    HttpServer server;
    public Vector requests = new Vector();
    public Hashtable replies = new Hashtable();
    public Vector keepAliveQueue = new Vector();

    public FakeServletServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/servlet/", this);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
    }

    public String getBaseURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/servlet/";
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            ArrayList al = (ArrayList) new ObjectInputStream(ex.getRequestBody()).readObject();
            al.add(0, ex.getRequestURI().getPath());
            requests.add(al);
            ex.sendResponseHeaders(200, 0);
            ObjectOutputStream out = new ObjectOutputStream(ex.getResponseBody());
            if ("keepAlive".equals(al.get(1))) {
                while (true) {
                    out.writeObject(keepAliveQueue.isEmpty() ? new KAResultObject("KeepAlive:" + al.get(2)) : keepAliveQueue.remove(0));
                    out.flush();
                    Thread.sleep(100);
                }
            }
            out.writeObject(replies.get(al.get(1)));
            out.close();
        } catch (Exception e) {
            ex.close();
        }
    }

    /**
     * @return the last request with that command: [servlet path, command, args...], or null
     */
    public ArrayList request(String command) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            ArrayList al = (ArrayList) requests.get(i);
            if (command.equals(al.get(1))) {
                return al;
            }
        }
        return null;
    }
}
