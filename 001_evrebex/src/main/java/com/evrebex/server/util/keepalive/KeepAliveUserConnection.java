/*
 * Wraps the object output stream to one user's client and sends objects or raw bytes over it. A
 * failed write makes the shared ConnectionHandler drop that user and notify its listeners.
 */
package com.evrebex.server.util.keepalive;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class KeepAliveUserConnection {
    ObjectOutputStream bw = null;

    Long userId;

    public String remoteHost = null;

    public KeepAliveUserConnection(Long userId, ObjectOutputStream bw) {
        this.userId = userId;
        this.bw = bw;
    }

    public void sendObject(Object obj) {
        try {
            bw.writeObject(obj);
            // reset clears the stream's record of objects already written. A changed object sent
            // again then goes out in full, not as a back-reference to its first copy.
            bw.reset();
            bw.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
            com.evrebex.server.util.keepalive.ConnectionHandler.getInstance().reportDeadConnection(userId);
        } catch (Throwable ex) {
            ex.printStackTrace();
            com.evrebex.server.util.keepalive.ConnectionHandler.getInstance().reportDeadConnection(userId);
        }
    }

    public void sendBytes(byte b[]) {
        try {
            bw.write(b);
            bw.flush();
        } catch (IOException ex) {
            com.evrebex.server.util.keepalive.ConnectionHandler.getInstance().reportDeadConnection(userId);
        }
    }

    public void close() {
        try {
            bw.flush();
            bw.close();
        } catch (IOException ex) {
            System.out.println("KeepAliveUserConnection.sendObject() threw an Exception. " + ex.getMessage());
            com.evrebex.server.util.keepalive.ConnectionHandler.getInstance().reportDeadConnection(userId);
        }
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * Swaps two random ints by arithmetic: with x=3 and y=5, y becomes 8, then x becomes 8-3=5,
     * then y becomes 8-5=3.
     */
    public static void main(String args[]) {
        int x = (int) (Math.random() * 100);
        int y = (int) (Math.random() * 100);
        System.out.println(x + ":" + y);
        y = x + y;
        x = y - x;
        y -= x;
        System.out.println(x + ":" + y);
    }

}
