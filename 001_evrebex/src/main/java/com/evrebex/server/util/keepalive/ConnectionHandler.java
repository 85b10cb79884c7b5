/*
 * Keeps a registry of live keep-alive connections keyed by user id and tells registered
 * KaucStatusListener objects about their lifecycle. Connections are added through
 * addKeepAliveUserConnection and leave through removeKeepAliveUserConnection, reportDeadConnection
 * or closeAllKAUC. Each removal wakes threads waiting on that connection object's monitor and
 * fires kaucLost. A ping loop can call getNextKeepAliveConnection repeatedly to cycle through user
 * ids with a pause before each step. One shared instance is built when the class loads and is
 * reached through getInstance.
 */
package com.evrebex.server.util.keepalive;

import com.evrebex.dataobjects.Constants;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ConnectionHandler {
    /**
     * Maps a Long user id to its KeepAliveUserConnection; adding a second connection for the same
     * id replaces the first.
     */
    Hashtable htKeepAliveUserConnection = null;
    Vector vKaucStatusListener = null;

    public ConnectionHandler() {
        htKeepAliveUserConnection = new Hashtable();
        vKaucStatusListener = new Vector();
        SINGLETON = this;
    }

    public void addKeepAliveUserConnection(KeepAliveUserConnection kauc) {
        htKeepAliveUserConnection.put(kauc.getUserId(), kauc);

        // Listeners are called while holding the Vector's lock, so concurrent
        // add/removeKaucStatusListener calls wait until the loop ends and the size read stays
        // valid.
        synchronized (vKaucStatusListener) {
            int max = vKaucStatusListener.size();
            KaucStatusListener ksl = null;

            for (int i = 0; i < max; i++) {
                ksl = (KaucStatusListener) vKaucStatusListener.elementAt(i);
                ksl.kaucCreated(kauc.getUserId());
            }
        }
    }

    /**
     * On a miss, every listener is told through kaucDoesntExist and null is returned, so callers
     * must check the result.
     */
    public KeepAliveUserConnection getKeepAliveUserConnection(Long userId) {
        if (htKeepAliveUserConnection.containsKey(userId))
            return (KeepAliveUserConnection) htKeepAliveUserConnection.get(userId);
        else
            synchronized (vKaucStatusListener) {
                int max = vKaucStatusListener.size();
                KaucStatusListener ksl = null;

                for (int i = 0; i < max; i++) {
                    ksl = (KaucStatusListener) vKaucStatusListener.elementAt(i);
                    ksl.kaucDoesntExist(userId);
                }
            }
        return null;
    }

    /**
     * kaucLost fires even when no entry existed for the id, so listeners can see it for unknown or
     * already removed users.
     */
    public void removeKeepAliveUserConnection(Long userId) {
        if (htKeepAliveUserConnection.containsKey(userId)) {
            KeepAliveUserConnection kauc = (KeepAliveUserConnection) htKeepAliveUserConnection.remove(userId);
            // notify needs the connection's monitor; it wakes one thread waiting on that object
            // now that the entry is gone.
            synchronized (kauc) {
                kauc.notify();
            }
        }

        synchronized (vKaucStatusListener) {
            int max = vKaucStatusListener.size();
            KaucStatusListener ksl = null;

            for (int i = 0; i < max; i++) {
                ksl = (KaucStatusListener) vKaucStatusListener.elementAt(i);
                ksl.kaucLost(userId);
            }
        }
    }

    public void reportDeadConnection(Long userId) {

        if (htKeepAliveUserConnection.containsKey(userId)) {
            KeepAliveUserConnection kauc = (KeepAliveUserConnection) htKeepAliveUserConnection.remove(userId);
            synchronized (kauc) {
                kauc.notify();
            }
        }

        synchronized (vKaucStatusListener) {
            int max = vKaucStatusListener.size();
            KaucStatusListener ksl = null;

            for (int i = 0; i < max; i++) {
                ksl = (KaucStatusListener) vKaucStatusListener.elementAt(i);
                ksl.kaucLost(userId);
            }
        }
    }

    public void addKaucStatusListener(KaucStatusListener ksl) {
        vKaucStatusListener.addElement(ksl);
    }

    public void removeKaucStatusListener(KaucStatusListener ksl) {
        vKaucStatusListener.removeElement(ksl);
    }

    public synchronized void closeAllKAUC() {
        Enumeration keys = htKeepAliveUserConnection.keys();
        KeepAliveUserConnection kauc = null;
        Long userId = null;
        while (keys.hasMoreElements()) {
            userId = (Long) keys.nextElement();
            kauc = (KeepAliveUserConnection) htKeepAliveUserConnection.remove(userId);
            // Here listeners are called under the connection's lock rather than the listener
            // Vector's, and notifyAll wakes every thread waiting on it.
            synchronized (kauc) {
                
                kauc.notifyAll();

                int max = vKaucStatusListener.size();
                KaucStatusListener ksl = null;

                for (int i = 0; i < max; i++) {
                    ksl = (KaucStatusListener) vKaucStatusListener.elementAt(i);
                    ksl.kaucLost(userId);
                }
            }
        }
    }

    public Hashtable getKeepAliveConnections() {
        return htKeepAliveUserConnection;
    }

    Enumeration keys_en = null;

    /**
     * Advances a shared key enumeration by one per call and starts a fresh pass over the current
     * keys when the last pass is used up. With two users, calls return each id once, in the
     * table's order, and then start again. Null comes back only when the table is empty. Every
     * call first sleeps KAUC_PING_SLEEP_TIME while holding this object's lock.
     */
    public synchronized Object getNextKeepAliveConnection() {
        try {
            Thread.sleep(Constants.KAUC_PING_SLEEP_TIME);
        } catch (InterruptedException ignore) {

        }
        if (keys_en == null || keys_en.hasMoreElements() == false)
            keys_en = this.htKeepAliveUserConnection.keys();
        if (keys_en.hasMoreElements())
            return keys_en.nextElement();
        return null;
    }

    /**
     * Declared before the static block, so its null initializer runs first and the constructor's
     * later assignment is kept.
     */
    public static ConnectionHandler SINGLETON = null;

    // the constructor registers itself as SINGLETON
    static {
        new ConnectionHandler();
    }

    public static ConnectionHandler getInstance(){
        return SINGLETON;
    }
    
}
