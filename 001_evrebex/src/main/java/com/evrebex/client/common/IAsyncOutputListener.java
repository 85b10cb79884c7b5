package com.evrebex.client.common;

import com.evrebex.dataobjects.KAResultObject;

/**
 * Receives the results the server sends later over the keep-alive connection.
 */
public interface IAsyncOutputListener {

    /**
     * Called with each KAResultObject that arrives over the keep-alive connection.
     */
    public void outputRecieved(KAResultObject ro);
}
