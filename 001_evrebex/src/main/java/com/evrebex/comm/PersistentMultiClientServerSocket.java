/*
 * Listens on one port and accepts clients without end on a background thread started by the
 * constructor, giving each connection its own McSocket thread that feeds the shared requestQueue.
 * Consumers take McSocketObjectWrapper items from requestQueue and can reply through the wrapped
 * McSocket.
 */
package com.evrebex.comm;

import com.evrebex.server.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class PersistentMultiClientServerSocket {
    ServerSocket serverSocket = null;
    Socket socket = null;
    DataInputStream input = null;
    ObjectInputStream objectIS = null;

    /**
     * Shared by every McSocket this server creates; readers must lock it, as McSocket does when
     * putting.
     */
    public final Queue requestQueue = new Queue();

    public PersistentMultiClientServerSocket(int port) throws IOException {
        serverSocket = new ServerSocket(port);

        Thread t = new Thread() {
            public void run() {
                processConnectionRequests();
            }
        };

        t.start();
    }

   int mcsocketCount = 0;
    public void processConnectionRequests() {
        while(true) {
            try {
                socket  = serverSocket.accept();
                // Ids start at 1 and only the accept thread changes this counter.
                mcsocketCount++;
                McSocket mcSocket = new McSocket(new Integer(mcsocketCount), socket, requestQueue);
                mcSocket.start(); //The mcsocket will add the request to the request queue
            }
            catch(Throwable t) {
               // The error is logged and the loop keeps accepting, so one failed accept does not
               // end the server.
               Log.logException("Server socket at " + serverSocket.getLocalSocketAddress().toString() + " is dead", t, true);
                t.printStackTrace();
            }
        } //Infinite while
    }

    public static int START_PORT = 101;
}
