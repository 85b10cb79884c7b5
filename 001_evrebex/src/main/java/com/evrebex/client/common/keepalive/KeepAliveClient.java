/*
 * A daemon thread holds one long-running POST to the project server and reads serialized objects
 * from the reply for as long as it stays open. Each KAResultObject with a responseTarget is
 * handed, on the Swing event thread, to every listener registered under a key that the target
 * starts with; objects of other types and results without a target are dropped. When the
 * connection ends or fails, the thread waits RECONNECT_DELAY and connects again. A user must be
 * signed in before getInstance first runs, because the request carries the user's id.
 */
package com.evrebex.client.common.keepalive;

import com.evrebex.client.EvreBex;
import com.evrebex.client.common.IAsyncOutputListener;
import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.KAResultObject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Holds the keep-alive connection: a POST of [keepAlive, userId] to the
 * project server, which keeps the reply open and writes serialized
 * KAResultObjects to it (pings have no responseTarget). Each result goes to
 * the listeners registered for a target its responseTarget starts with.
 */
public class KeepAliveClient implements Runnable {

    /**
     * 30 * 1000 ms, that is 30 seconds between reconnect attempts.
     */
    static final int RECONNECT_DELAY = 30 * 1000;

    /**
     * Target prefix to a Vector of listeners; every access is synchronized on this table.
     */
    Hashtable listeners = new Hashtable();

    public void addKeepAliveListener(String target, IAsyncOutputListener listener, boolean replace) {
        synchronized (listeners) {
            Vector v = (Vector) listeners.get(target);
            // With replace true, the listeners registered earlier for this target are dropped and
            // only the new one remains.
            if (v == null || replace) {
                v = new Vector();
                listeners.put(target, v);
            }
            if (!v.contains(listener)) {
                v.add(listener);
            }
        }
    }

    public void run() {
        // listen returns only by an exception, typically at the end of the stream, so each pass
        // ends in a reconnect after the delay.
        while (true) {
            try {
                listen();
            } catch (Exception e) {
                System.out.println("KeepAliveClient: connection lost: " + e);
            }
            try {
                Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException ie) {
                // An interrupt during the wait ends the thread for good.
                return;
            }
        }
    }

    void listen() throws Exception {
        ServletComm comm = new ServletComm();
        HttpURLConnection urlc = comm.getUrlConnection(new URL(new URL(System.getProperty("BaseURL")), ServletComm.PROJECT_SERVER_PL).toString());
        ObjectOutputStream out = new ObjectOutputStream(urlc.getOutputStream());
        // The user's id is sent in the request itself; getUser is null before sign-in.
        out.writeObject(ServletComm.list(new Object[] {"keepAlive", new Long(EvreBex.getUser().getId())}));
        out.close();
        ObjectInputStream in = new ObjectInputStream(urlc.getInputStream());
        try {
            while (true) {
                Object obj = in.readObject();
                if (obj instanceof KAResultObject) {
                    dispatch((KAResultObject) obj);
                }
            }
        } finally {
            in.close();
        }
    }

    public void dispatch(final KAResultObject ro) {
        if (ro.responseTarget == null) {
            return;
        }
        String target = ro.responseTarget.toString();
        synchronized (listeners) {
            Enumeration keys = listeners.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // Prefix matching: a result for target "compile:main.c" reaches the listeners
                // under "compile" and under "compile:main.c".
                if (!target.startsWith(key)) {
                    continue;
                }
                Enumeration en = ((Vector) listeners.get(key)).elements();
                while (en.hasMoreElements()) {
                    final IAsyncOutputListener l = (IAsyncOutputListener) en.nextElement();
                    // Listeners are called later on the event thread, so they may touch Swing
                    // components; dispatch itself does not wait for them.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            l.outputRecieved(ro);
                        }
                    });
                }
            }
        }
    }

    private static KeepAliveClient SINGLETON = null;

    /**
     * The client; its connection is opened on first use.
     */
    public static synchronized KeepAliveClient getInstance() {
        // Synchronized creation ensures a single instance and a single reader thread; as a daemon
        // thread it does not keep the JVM running.
        if (SINGLETON == null) {
            SINGLETON = new KeepAliveClient();
            Thread t = new Thread(SINGLETON, "KeepAliveClient");
            t.setDaemon(true);
            t.start();
        }
        return SINGLETON;
    }
}
