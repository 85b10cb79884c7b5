/*
 * Pairs a received object with its source connection and its queue-entry time in milliseconds.
 */
package com.evrebex.comm;

public class McSocketObjectWrapper {
    public McSocket mcSocket = null;
    public Object object;
    public long entryTime = 0;

    public McSocketObjectWrapper(McSocket mcSocket, Object object) {
        this.mcSocket = mcSocket;
        this.object = object;
        entryTime = System.currentTimeMillis();

    }
}
