package com.evrebex.server.util;

/**
 * No argument is passed, so each listener must know its own file.
 */
public interface FileEventListener {

    /**
     * Called when the file is closed.
     */
    public void fileClosed();
}
