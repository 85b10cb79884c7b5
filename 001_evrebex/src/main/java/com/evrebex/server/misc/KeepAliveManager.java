/*
 * Keeps per-user keep-alive connections registered with ConnectionHandler and tracks two static
 * per-user queue maps. Adding or removing a connection recomputes the global ping interval from
 * the live connection count, so the interval shrinks as connections grow. ping runs a blocking
 * loop per user: it sends a keep-alive object, waits on that user's queue for at most the
 * interval, then forwards every queued non-keep-alive object over the same connection. It stops
 * when the connection is gone or any error occurs. sendData writes one object as a length-prefixed
 * serialized frame.
 */
package com.evrebex.server.misc;

import com.evrebex.comm.Queue;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.KAResultObject;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.util.Log;
import com.evrebex.server.util.keepalive.ConnectionHandler;
import com.evrebex.server.util.keepalive.KaucStatusListener;
import com.evrebex.server.util.keepalive.KeepAliveUserConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;

public class KeepAliveManager implements KaucStatusListener {

    /**
     * Maps a user id to the Queue that ping drains and also waits on as a monitor, so a notify on
     * that Queue wakes ping before its timeout. Hashtable rejects null keys and values.
     */
    public static Hashtable CLIENT_QUEUE_MAP = new Hashtable();
    /**
     * Per-user message queues, kept apart from the ping queues and managed through the three
     * UserMessagesQueue methods below.
     */
    public static Hashtable CLIENT_USER_MESSAGES_QUEUE_MAP = new Hashtable();

    public KeepAliveUserConnection addKeepAliveUserConnection(Long userId, OutputStream os, String remoteHost)
        throws IOException {
        // Creating the ObjectOutputStream writes the serialization stream header to os at once, so
        // the peer can open its matching input stream.
        ObjectOutputStream objectStream = new ObjectOutputStream(os);
        KeepAliveUserConnection kauc = new KeepAliveUserConnection(userId, objectStream);

        kauc.remoteHost = remoteHost;
        ConnectionHandler.getInstance().addKeepAliveUserConnection(kauc);

        // An existing queue for the user is left in place, so objects already queued survive a
        // reconnect; only a missing one is created.
        Object obj = CLIENT_QUEUE_MAP.get(userId);
        Queue clientQueue = null;

        if (obj == null) {
            clientQueue = new Queue();
            CLIENT_QUEUE_MAP.put(userId, clientQueue);
        }

        //update the sleep time based on the number of kaucs in the system
        int con_count = ConnectionHandler.getInstance().getKeepAliveConnections()
                              .size();
        // Recomputed after registering; for example, with three connections counted the interval
        // is 30000 / 4 = 7500 ms.
        Constants.KAUC_PING_SLEEP_TIME = getKaucPingSleepTime(con_count);

        // Called only after the interval has been updated.
        KAPing.init();

        return kauc;
    }

    /**
     * Blocks the calling thread for the life of the user's connection. Each round sends one
     * keep-alive, waits up to KAUC_PING_SLEEP_TIME ms on the queue (a value of 0 waits until
     * notified), then drains the queue. The loop ends when no connection is found, when the
     * connection vanishes mid-drain, or on any Throwable, which is printed rather than rethrown.
     */
    private void ping(Long userId) throws IOException {
        Object obj = CLIENT_QUEUE_MAP.get(userId);
        Queue clientQueue = null;

        if (obj == null) {
            clientQueue = new Queue();
            CLIENT_QUEUE_MAP.put(userId, clientQueue);
        } else {
            clientQueue = (Queue) obj;
        }

        Object data = null;
        boolean end = false;
        KeepAliveUserConnection kauc = null;
        KAResultObject ka = new KAResultObject();
        // The same keep-alive object is reused on every round; for example, user 42 always gets
        // "KeepAlive:42".
        ka.result = new StringBuffer().append("KeepAlive:").append(userId).toString();

        while (!end) {
            try {
                kauc = ConnectionHandler.getInstance().getKeepAliveUserConnection(userId);

                if (kauc != null) {
                    kauc.sendObject(ka);

                    // wait releases the queue's monitor while sleeping, which is why it must be
                    // called while holding it. The drain takes the monitor again in a separate
                    // block, so items can arrive between the two blocks.
                    synchronized (clientQueue) {
                        clientQueue.wait(Constants.KAUC_PING_SLEEP_TIME);
                    }

                    synchronized (clientQueue) {
                        while (!clientQueue.isEmpty()) {
                            data = clientQueue.deQueue();

                            // Keep-alive objects found in the queue are dropped, since the loop
                            // already sends its own each round.
                            if (data instanceof KAResultObject) {
                                // queued keep-alive objects are skipped
                            } else {
                                // Looked up again for each item because the connection may have
                                // been removed during the wait.
                                kauc = ConnectionHandler.getInstance().getKeepAliveUserConnection(userId);

                                if (kauc != null) {
                                    kauc.sendObject(data);
                                    System.out.println(new StringBuffer().append("KeepAliveManager.ping() UserId=").append(userId).append("; Sent data: ")
                                                  .append(data).toString());
                                } else {
                                    String errMsg = new StringBuffer().append("KeepAliveManager.ping() UserId=").append(userId)
                                                          .append("; kauc not found for this user. ending the ping function.").toString();
                                    System.out.println(errMsg);
                                    Log.logException(errMsg, null, true);
                                    end = true;

                                    // break only leaves the drain loop; setting end is what stops
                                    // the outer loop.
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // No registered connection: the loop ends without logging.
                    break;
                }
            } catch (Throwable ex) {
                end = true;
                ex.printStackTrace();
                System.out.println(new StringBuffer().append("KeepAliveManager.ping() UserId=").append(userId)
                                         .append("; Exception occurred. ending the ping function.")
                                         .toString());
                System.out.println(new StringBuffer().append(new Date()).append(": DATE OF THE EXCEPTION").append("\n")
                                         .toString());
            }
        }
    }

    /**
     * Frames one object as a 4-byte big-endian length followed by its serialized bytes; for
     * example, a 120-byte serialization is sent as the int 120 and then those 120 bytes. A fresh
     * ObjectOutputStream per call gives each frame its own stream header, so each frame can be
     * deserialized on its own.
     */
    private void sendData(Object obj, DataOutputStream output, ByteArrayOutputStream baOutput1,
        ObjectOutputStream objectOS) throws IOException {
        ByteArrayOutputStream baOutput = new ByteArrayOutputStream();
        objectOS = new ObjectOutputStream(baOutput);
        objectOS.writeObject(obj);
        objectOS.flush();

        int size = baOutput.size();
        output.writeInt(size);
        baOutput.writeTo(output); //Think what if exception is thrown while writing..??
        output.flush();
    }

    /**
     * Returns a new, empty ResultObject. The interval is recomputed after removal and so grows
     * again; for example, one remaining connection gives 15000 ms.
     */
    public ResultObject removeKeepAliveUserConnection(Long userId) {
        ResultObject ro = new ResultObject();
        ConnectionHandler.getInstance().removeKeepAliveUserConnection(userId);

        //update the sleep time based on the number of kaucs in the system
        int con_count = ConnectionHandler.getInstance().getKeepAliveConnections()
                              .size();
        Constants.KAUC_PING_SLEEP_TIME = getKaucPingSleepTime(con_count);

        return ro;
    }

    public void kaucLost(Long userId) {
    }

    public void kaucCreated(Long userId) {
    }

    public void kaucDoesntExist(Long userId) {
    }

    /**
     * Spreads a 30-second budget over the connections: 0 gives 30000 ms, 2 gives 10000 and 59
     * gives 500. Integer division yields 0 from 30000 connections on.
     */
    public int getKaucPingSleepTime(int numberOfCons) {
        return (30 * 1000) / (numberOfCons + 1);
    }

    public void addUserMessagesQueue(Long userId) {
        // Idempotent: an existing queue is kept, not replaced.
        if (!CLIENT_USER_MESSAGES_QUEUE_MAP.containsKey(userId)) {
            Queue clientQueue = new Queue();
            CLIENT_USER_MESSAGES_QUEUE_MAP.put(userId, clientQueue);
        }
    }

    public void removeUserMessagesQueue(Long userId) {
        if (CLIENT_USER_MESSAGES_QUEUE_MAP.containsKey(userId)) {
            CLIENT_USER_MESSAGES_QUEUE_MAP.remove(userId);
        }
    }

    /**
     * Returns null when no queue is registered for the user.
     */
    public Queue getUserMessagesQueue(Long userId) {
        if (CLIENT_USER_MESSAGES_QUEUE_MAP.containsKey(userId)) {
            Object obj = CLIENT_USER_MESSAGES_QUEUE_MAP.get(userId);

            if (obj != null) {
                return (Queue) obj;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private static KeepAliveManager SINGLETON = null;

    /**
     * Returns a new manager on every call; the state it works on lives in the static maps, so all
     * instances share it.
     */
    public static KeepAliveManager getInstance() {
        return new KeepAliveManager();
    }
}
