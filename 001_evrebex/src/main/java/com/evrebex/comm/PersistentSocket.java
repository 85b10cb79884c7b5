/*
 * Client side of the framed-object connection: it connects to a fixed host and port and can
 * reconnect on demand while callers keep one reference. Connecting runs on a background thread
 * that retries every ten seconds until it succeeds, then sets the streams, notifies waiters on
 * this instance's monitor and sets initialized. readNext and write use the same framing as the
 * server classes, a four-byte length and then one serialized object, and wait on the monitor while
 * their stream is null. Failures surface as IOExceptions from readNext or write, after which
 * reinit starts a fresh connect loop.
 */
package com.evrebex.comm;

import com.evrebex.server.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class PersistentSocket {
        private Socket socket = null;
        private DataOutputStream output = null;
        private ByteArrayOutputStream baOutput = null;
        private ObjectOutputStream objectOS = null;
        private DataInputStream input = null;
        private ObjectInputStream objectIS = null;
        private String hostName = null;
        public int port;

        public String gethostName() {
            return hostName;
        }

        public int getPort() {
            return port;
        }

        /**
         * Starts connecting at once in the background; the three-argument form with false defers
         * connecting to init or init_synch.
         */
        public PersistentSocket(String hostName, int port) {
            this(hostName, port, true);
        }

        public PersistentSocket(String hostName, int port, boolean init) {
            this.hostName = hostName;
            this.port = port;

            if(init) { // Connect in the background, retrying until it succeeds
                Thread t = new Thread("PersistentSocket") {
                    public void run() {
                        while(!initialized) {
                            try {
                                socket = new Socket(hostName, port);
                                // Keep-alive is set only on this path; init, init_synch and reinit
                                // connect without it.
                                socket.setKeepAlive(true);
                                if (System.out != null) {
                                    Log.pr("Connected to host=" + hostName + ", port=" + port + ": " + Thread.currentThread() + ": " + PersistentSocket.this.hashCode());
                                }
                                output = new DataOutputStream(socket.getOutputStream());
                                baOutput = new ByteArrayOutputStream();
                                input = new DataInputStream(socket.getInputStream());

                                // Waiters in readNext and write are woken as soon as the streams
                                // are assigned; initialized is set just after, which also ends
                                // this retry loop.
                                synchronized(PersistentSocket.this) {
                                    PersistentSocket.this.notifyAll();
                                }

                                initialized = true;
                                Log.pr("PS: connected successfully.: " + Thread.currentThread() + ": " + PersistentSocket.this.hashCode());
                                break;
                            } catch(IOException ioe){

                            } catch(Throwable ioe) {
                                ioe.printStackTrace();
                            }
                            try {
                                // A refused connection or unreachable host falls through to this
                                // sleep of SLEEP_TIME, 1000 * 10 ms, before the next attempt, and
                                // the number of attempts has no limit.
                                Thread.sleep(SLEEP_TIME);
                            } catch(InterruptedException ie) {

                            }
                        }
                    }
                };
                t.start();
            }
        }

        /**
         * Makes exactly one connection attempt on the caller's thread and swallows any failure, so
         * callers must check initialized afterwards to know whether it connected.
         */
        public void init_synch() { // do not run this in a separate thread
            int retries = 0;
                try {
                    socket = new Socket(hostName, port);
                    if (System.out != null) {
                        Log.pr("Connected to host=" + hostName + ", port=" + port + ": " + Thread.currentThread() + ": " + hashCode());
                    }
                    output = new DataOutputStream(socket.getOutputStream());
                    baOutput = new ByteArrayOutputStream();
                    input = new DataInputStream(socket.getInputStream());

                    synchronized(PersistentSocket.this) {
                        PersistentSocket.this.notifyAll();
                    }

                    this.initialized = true;
                    Log.pr("PS: connected successfully.: " + Thread.currentThread() + ": " + hashCode());
                } catch(IOException ioe){

                } catch(Throwable ioe) {
                    ioe.printStackTrace();
                }

        }
        
        /**
         * Same retry loop as the constructor's, without keep-alive; if initialized is already true
         * the thread exits at once without connecting.
         */
        public void init() {
            Thread t = new Thread("PersistentSocket") {
                public void run() {
                    while(!initialized) {
                        try {
                            socket = new Socket(hostName, port);
                            if (System.out != null) {
                                Log.pr("Connected to host=" + hostName + ", port=" + port + ": " + Thread.currentThread() + ": " + PersistentSocket.this.hashCode());
                            }
                            output = new DataOutputStream(socket.getOutputStream());
                            baOutput = new ByteArrayOutputStream();
                            input = new DataInputStream(socket.getInputStream());

                            synchronized(PersistentSocket.this) {
                                PersistentSocket.this.notifyAll();
                            }

                            initialized = true;
                            Log.pr("PS: connected successfully.: " + Thread.currentThread() + ": " + PersistentSocket.this.hashCode());
                            break;
                        } catch(IOException ioe){

                        } catch(Throwable ioe) {
                            ioe.printStackTrace();
                        }
                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch(InterruptedException ie) {

                        }
                    }
                }
            };
            t.start();
        }

        
        /**
         * Public and written by the connect threads; every retry loop here runs while it is false.
         */
        public boolean initialized = false;
        /**
         * Ten seconds between connect attempts.
         */
        private static final int SLEEP_TIME = 1000 * 10;

        /** Reconnects to the same host and port in a background thread, retrying until it succeeds */
        public synchronized void reinit() throws IOException {
            // Clearing initialized lets the new loop run, and nulling the streams makes later
            // readNext and write calls wait for the reconnect's notifyAll.
            initialized = false;
            input = null; //Can no longer be used
            output = null; //Can no longer be used

            Thread t = new Thread("PersistentSocket-reinit") {
                public void run() {

                    String err_msg = "PersistentSocket.reinit(): PS disconnected. Trying to reinit. " + Thread.currentThread() + "; hostname=" + hostName + ", port=" + port;
                        Log.logException(err_msg, null, true);

                    while(!initialized) {
                        try {
                            // The previous socket is closed before each attempt; only
                            // RuntimeException is caught inside, so an IOException from close
                            // reaches the outer catch and the loop sleeps and tries again.
                            if (socket != null) {
                                try {
                                    socket.close();
                                } catch(RuntimeException e) {
                                    // ignored
                                }
                                socket = null;
                            }

                            socket = new Socket(hostName, port);
                            if (System.out != null) {
                                Log.pr("Connected to host=" + hostName + ", port=" + port + ": " + Thread.currentThread() + ": " + PersistentSocket.this.hashCode());
                            }
                            output = new DataOutputStream(socket.getOutputStream());
                            baOutput = new ByteArrayOutputStream();
                            input = new DataInputStream(socket.getInputStream());

                            synchronized(PersistentSocket.this) {
                                PersistentSocket.this.notifyAll();
                            }

                            initialized = true;

                            String msg = "PS: reconnected successfully.: " + Thread.currentThread() + ": " + PersistentSocket.this.hashCode() + "; hostname=" + hostName + ", port=" + port;
                            Log.logException(msg, null, true);

                            break;
                        }catch(IOException ioe){

                        } catch(Throwable ioe) {

                        }
                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch(InterruptedException ie) {

                        }
                    }
                }
            };

            t.start();
        }


        
        /**
         * Blocks until a whole frame is read and returns the deserialized object; a length prefix
         * of zero or less is logged and null is returned.
         */
        public Object readNext() throws IOException, ClassNotFoundException {
            // Waits on this instance's monitor until a connect thread calls notifyAll after
            // setting the streams.
            if(input == null) {
                synchronized(this) {
                    //Always wait for a connection to be obtained
                    try {
                        wait();
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Object obj = null;
            int size = 0;
            try {
                // An IOException here, including EOF when the server closes, is logged and
                // rethrown to the caller.
                size = input.readInt();
                Log.pr("Need to read in " + new Integer(size) + " bytes");
            }
            catch(IOException e) {
                Log.logException("PersistentSocket.readNext(): Error reading the preamble", e, true);
                throw e;
            }

            if(size > 0) {
                byte[] buf = new byte[size];
                try {
                    // readFully throws EOFException when the stream ends before size bytes arrive,
                    // e.g. a prefix of 500 with only 300 bytes sent before close.
                    input.readFully(buf, 0, size);
                    Log.pr("Read " + new Integer(size) + " bytes");
                } catch(EOFException e) {
                    Log.logException("PersistentSocket.readNext(): Expected size was too big", e, true);
                    throw e;
                } catch (IOException e) {
                    Log.logException("PersistentSocket.readNext(): Error while reading object", e, true);
                    throw e;
                }
                ByteArrayInputStream bis = new ByteArrayInputStream(buf);
                try {
                    // A new ObjectInputStream per frame is needed because the writer starts a new
                    // ObjectOutputStream, and so a new stream header, for every object.
                    objectIS = new ObjectInputStream(bis);
                    obj = objectIS.readObject();
                } catch (IOException e) {
                    Log.logException("PersistentSocket.readNext(): Error while reading object", e, true);
                    throw e;
                } catch (ClassNotFoundException e) {
                    Log.logException("PersistentSocket.readNext(): Invalid class of object", e, true);
                    throw e;
                }
            } else {
                Log.logException("PersistentSocket.readNext(): Bad size in the preamble", null, true);
            }
            return obj;
        }





        /**
         * Waits for a connection if output is null, then sends one length-prefixed frame.
         */
        public void write(Object obj) throws IOException {
            if(output == null) {
                synchronized(this) {
                    //Always wait for a connection to be obtained
                    try {
                        wait();
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reuses the buffer set by the last connect; reset empties it so the size below counts
            // only this object.
            baOutput.reset();
            objectOS = new ObjectOutputStream(baOutput);
            objectOS.writeObject(obj);
            objectOS.flush();

            // Example: an object serializing to 80 bytes is sent as the int 80 followed by those
            // 80 bytes, which the peer's readNext reads back as one frame.
            int size = baOutput.size();
            output.writeInt(size);
            output.flush();
            baOutput.writeTo(output);
            output.flush();

        }


    /** The message parameter is currently unused */
        public void write(String toPrintMsg, Object obj) throws IOException {
            if(output == null) {
                synchronized(this) {
                    //Always wait for a connection to be obtained
                    try {
                        wait();
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Same framing as write(Object), on the same shared buffer.
            baOutput.reset();
            objectOS = new ObjectOutputStream(baOutput);
            objectOS.writeObject(obj);
            objectOS.flush();
            int size = baOutput.size();
            output.writeInt(size);
            output.flush();
            baOutput.writeTo(output);
            output.flush();
        }



        /** Writes without waiting for a connection; the message parameter is currently unused */
            public void write_nowait(String toPrintMsg, Object obj) throws IOException {
                // Assumes a connection already exists: if baOutput or output is still null this
                // throws NullPointerException instead of waiting.
                baOutput.reset();
                objectOS = new ObjectOutputStream(baOutput);
                objectOS.writeObject(obj);
                objectOS.flush();
                int size = baOutput.size();
                output.writeInt(size);
                output.flush();
                baOutput.writeTo(output);
                output.flush();
            }


        /**
         * Host and port are the identity used here and in equals.
         */
        public String toString() {
            return hostName + ":" + port;
        }

        /**
         * Equality ignores connection state, so a connected and a disconnected instance for the
         * same host and port compare equal.
         */
        public boolean equals(Object obj) {
            if(!(obj instanceof PersistentSocket))
                return false;
            PersistentSocket ps = (PersistentSocket)obj;
            if(ps.hostName.equals(this.hostName) && ps.port == this.port)
                return true;
            return false;
        }


        /**
         * Closes only the socket, which also closes its streams; initialized stays true, so a
         * later call to init starts no new attempt.
         */
        public void shutDown() {
            try {
                if(socket != null)
                    socket.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }

        
    }
