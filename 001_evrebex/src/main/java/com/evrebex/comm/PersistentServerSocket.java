/*
 * Serves one client on a fixed port, accepting the connection in the background and then
 * exchanging the same size-prefixed serialized frames as McSocket. The constructor binds the port
 * and starts a thread running init1, which blocks in accept, opens the streams and notifies
 * callers waiting on this object. readNext and write wait on this object's monitor when their
 * stream is not yet set, so callers may use them before a client connects. reinit clears the
 * stream fields and accepts a new client on the calling thread.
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
import java.net.ServerSocket;
import java.net.Socket;

public class PersistentServerSocket {
    private ServerSocket serverSocket = null;
    private Socket socket = null;
    private DataInputStream input = null;
    private ObjectInputStream objectIS = null;

    
    /** Accepts the connection in a separate thread, so the streams may not be initialized yet when this returns */
    public PersistentServerSocket(int port) throws IOException {
        // Binding happens here, so a port already in use fails the constructor with IOException
        // rather than failing in the background thread.
        serverSocket = new ServerSocket(port);
        //Initialize in a separate thread
        Thread t = new Thread("PersistentServerSocket") {
            public void run() {
                try {
                    init1();
                } catch(IOException e){
                    // Only the stack trace is printed; the streams stay null, and waiting callers
                    // are woken only by a later successful init1.
                    e.printStackTrace();
                }
            }
        };

        t.start();

    }

    public void reinit() {
        // With the fields null, readNext and write called during the new accept wait for init1's
        // notify instead of using the previous streams.
        output = null;
        baOutput = null;
        input = null;
        try {
            // Blocks in accept on the calling thread until a new client connects.
            init1();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    DataOutputStream output = null;
    ByteArrayOutputStream baOutput = null;

    public void init1() throws IOException {
        socket = serverSocket.accept();
        Log.pr("PSS: RECEIVED CONNECTION FROM: " + socket.getRemoteSocketAddress());
         output = new DataOutputStream(socket.getOutputStream());
         baOutput = new ByteArrayOutputStream();
        input = new DataInputStream(socket.getInputStream());
        // notifyAll requires holding the monitor. It runs after all three stream fields are set,
        // so woken readers and writers find them ready.
        synchronized(this) {
            notifyAll();
        }
    }

    public Object readNext() throws IOException, ClassNotFoundException {
        if(input == null) {
            synchronized(this) {
                Log.pr("PSS: readNext(): GOING INTO WAIT...");
                try{
                    // Pairs with the notifyAll in init1. If interrupted, the trace is printed and
                    // the read goes ahead.
                    this.wait();
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        Object obj = null;
        int size  = input.readInt();
        Log.pr("PSS: Need to read " + new Integer(size) + " bytes");
        // Same framing as McSocket.readNext: a non-positive size yields null, and a class outside
        // FRAME_CLASSES makes readObject throw InvalidClassException.
        if(size > 0) {
            byte[] buf = new byte[size];
            input.readFully(buf, 0, size);
            Log.pr("PSS: Read " + new Integer(size) + " bytes");
            ByteArrayInputStream bis = new ByteArrayInputStream(buf);
            objectIS = new ObjectInputStream(bis);
            objectIS.setObjectInputFilter(ObjectInputFilter.Config.createFilter(Config.FRAME_CLASSES));
            obj = objectIS.readObject();
        }
        return obj;
    }

    public void write(Object obj) throws IOException {
        if(output == null) {
            synchronized(this) {
                Log.pr("PSS: write(): GOING INTO WAIT...");
                try {
                    this.wait();
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // A new buffer per call, rather than reusing the old one, keeps bytes of an earlier frame
        // from preceding this one.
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

}
