package com.evrebex.client.common;

/**
 * Shows the output of a process running on the server (the user's Tomcat).
 */
public interface IRemoteOutputListener extends IAsyncOutputListener {

    /**
     * Shows one piece of the output that the server process wrote.
     */
    public void remoteDebugOutput(String message);

    public void clearOuput();
}
