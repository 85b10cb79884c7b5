/*
 * Runs one thread per connection that reads size-prefixed serialized frames and puts each decoded
 * object, paired with the socket it came from, on a shared queue. A frame is a four-byte length
 * followed by that many bytes of Java serialization, limited on read to the FRAME_CLASSES
 * patterns. run first calls init to open the streams, then loops on readNext until the connection
 * fails, and finally closes everything. Other threads call the synchronized write to send objects
 * back using the same framing; write needs init to have set up the output stream first.
 */
package com.evrebex.comm;

import com.evrebex.server.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class McSocket extends Thread {
    private Integer id = null;
    private Socket socket = null;
    private Queue readQueue = null;
    private DataOutputStream output = null;
    private ByteArrayOutputStream baOutput = null;
    private DataInputStream input = null;
    private ObjectInputStream objectIS = null;
    private boolean runFlag = true;
    private boolean corrupted = false; // Set when the connection fails; ends the read loop

    public McSocket(Integer id, Socket socket, Queue readQueue) {
        this.socket = socket;
        this.id = id;
        this.readQueue = readQueue;
    }

    public void run() {
        try {
            init();
        }
        catch(IOException e) {
            e.printStackTrace();
            // The loop is skipped, but cleanup still runs; its Throwable catch absorbs failures
            // from streams that were never opened.
            corrupted = true;
        }

        while(!corrupted && runFlag) {
            try {
                Object obj = readNext();
                if (obj instanceof Request) {
                    Request req = (Request) obj;
                    Log.pr("Received request with id:" + req.getID());
                }
                // Pairing the object with this socket tells the queue's consumer which connection
                // it came from. A null from an empty frame is still queued.
                McSocketObjectWrapper mco = new McSocketObjectWrapper(this, obj);
                // put and notifyAll run under the queue's monitor, so threads waiting on readQueue
                // wake only after the item is in place.
                synchronized(readQueue) {
                    readQueue.put(mco);
                    readQueue.notifyAll();
               }
            } catch(IOException e) {
                // A class rejected by the filter throws InvalidClassException, which is an
                // IOException, so it also ends the connection.
                e.printStackTrace();
                corrupted = true;
            } catch(ClassNotFoundException e){
                e.printStackTrace();
            }
        }
        cleanup();
    }



    public void init() throws IOException {
        output = new DataOutputStream(socket.getOutputStream());
        baOutput = new ByteArrayOutputStream();
        input = new DataInputStream(socket.getInputStream());
    }

    public Object readNext() throws IOException, ClassNotFoundException {
        // Blocks until four bytes arrive. Throws EOFException when the peer closes, which run
        // treats as a failed connection.
        int size  = input.readInt();
        Log.pr("Need to read in " + new Integer(size) + " bytes");
        Object obj = null;
        // A zero or negative size reads no body and returns null.
        if (size > 0) {
            byte buf[] = null;
            try {
                buf = new byte[size];
                input.readFully(buf, 0, size);
                Log.pr("Read " + new Integer(size) + " bytes");
            }
            catch(IOException e) {
                Log.logException("Error reading in McSocket", e, true);
                throw(e);
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(buf);
            // A fresh ObjectInputStream per frame matches write, which starts a fresh
            // ObjectOutputStream for each frame, so every frame carries its own stream header.
            objectIS = new ObjectInputStream(bis);
            objectIS.setObjectInputFilter(ObjectInputFilter.Config.createFilter(Config.FRAME_CLASSES));
            obj = objectIS.readObject();
        }
        return obj;
    }

    public synchronized void write(Object obj) throws IOException {
        // The object is serialized into memory first so its byte count can go ahead of the body. A
        // 300-byte serialization goes out as 00 00 01 2C followed by the 300 bytes.
        baOutput = new ByteArrayOutputStream();
        ObjectOutputStream objectOS = new ObjectOutputStream(baOutput);
        objectOS.writeObject(obj);
        objectOS.flush();
        int size = baOutput.size();
        output.writeInt(size);
        output.flush();
        baOutput.writeTo(output);
        output.flush();
    }

    /**
     * Setting true stops run before the next frame; a readNext already blocked does not return
     * because of it.
     */
    public synchronized void setCorrupted(boolean corrupted) {
        this.corrupted = corrupted;
    }

    private void cleanup() {
        try {
            output.close();
            input.close();
            Log.pr("Socket Cleanup. Localport=" + socket.getLocalPort() + "; remoteaddress=" + socket.getRemoteSocketAddress() );
            socket.close();
        }
        catch(IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        socket = null;
    }
}
