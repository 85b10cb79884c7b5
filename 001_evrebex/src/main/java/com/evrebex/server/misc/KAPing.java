/*
 * Runs keep-alive worker threads. Each one takes the next user id from ConnectionHandler, sends
 * that user a ping object, then drains the user's pending queue held in
 * KeepAliveManager.CLIENT_QUEUE_MAP. init starts Constants.KAPING_COUNT of these threads once per
 * class load, and getKapingCount reports how many were started.
 */
package com.evrebex.server.misc;

import com.evrebex.comm.Queue;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.KAResultObject;
import com.evrebex.server.util.Log;
import com.evrebex.server.util.keepalive.ConnectionHandler;
import com.evrebex.server.util.keepalive.KeepAliveUserConnection;

import java.util.Date;
import java.util.Vector;

public class KAPing extends Thread {

    public void run() {
        // One ping object is made per thread and sent for every user it serves.
        KAResultObject ka = new KAResultObject();
        // The loop never exits; when no user id is returned it asks again straight away.
        while (true) {
            Long userId = (Long) ConnectionHandler.getInstance().getNextKeepAliveConnection();
            if (userId != null) {
                ping(ka, userId);
            }
        }
    }

    private void ping(KAResultObject ka,
                      Long userId) {
                // A queue is created and registered the first time a user is pinged, so the user
                // has one from then on.
                Object obj = KeepAliveManager.CLIENT_QUEUE_MAP.get(userId);
                Queue clientQueue = null;
                if (obj == null) {
                    clientQueue = new Queue();
                    KeepAliveManager.CLIENT_QUEUE_MAP.put(userId, clientQueue);
                } else {
                    clientQueue = (Queue) obj;
                }
                KeepAliveUserConnection kauc = null;
                try {
                    // Without a live connection the method returns before anything is sent, and
                    // queued items stay for a later ping.
                    if ((kauc = ConnectionHandler.getInstance().getKeepAliveUserConnection(userId)) == null) {
                        return;
                    } else {
                        kauc.sendObject(ka);
                    }
                    // Dequeuing and sending happen while holding the queue's lock, so other code
                    // locking the same queue waits until the drain ends.
                    synchronized (clientQueue) {
                        while (!clientQueue.isEmpty()) {
                            Object data = clientQueue.deQueue();
                            // Items that are not KAResultObject are taken off the queue and
                            // dropped without being sent.
                            if (!(data instanceof KAResultObject)) {
                                continue;
                            }
                            // The connection is looked up again for each item; if it is gone, the
                            // loop stops and the remaining items stay queued.
                            if ((kauc = ConnectionHandler.getInstance().getKeepAliveUserConnection(userId)) == null) {
                                String errMsg = "KAPing.ping() UserId="+userId+"; kauc not found for this user. not sending the ping.";
                                System.out.println(errMsg);
                                Log.logException(errMsg,null,true);
                                break;
                            }
                            kauc.sendObject(data);
                            System.out.println("KAPing.ping() UserId=" + userId + "; Sent data: " + data);
                        }
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    System.out.println("KAPing.ping() UserId=" + userId + "; Exception occurred. ending the ping function.");
                    System.out.println(new Date() + ": DATE OF THE EXCEPTION\n");
                }
    }

    /**
     * Set once init has started the threads; read and written only inside the synchronized init.
     */
    private static boolean INITIALIZED = false;
    private static Vector kaPingVector = new Vector();
    /**
     * Synchronized on the class so that callers at the same time start the threads only once;
     * later calls return at once.
     */
    public static synchronized void init() {
        if (INITIALIZED) {
            return;
        }
        System.out.println(new Date() + ": KAPing.init()");
        KAPing kap = null;
        for (int i = 0; i < Constants.KAPING_COUNT; i++) {
            kap = new KAPing();
            kap.start();
            KAPing.kaPingVector.add(kap);
        }
        
        INITIALIZED = true;
    }
        
    /**
     * Returns 0 before init and Constants.KAPING_COUNT after it.
     */
    public static int getKapingCount() {
        return KAPing.kaPingVector.size();
    }
    
}
