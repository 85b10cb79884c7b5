package com.evrebex.client.developer.common;

/**
 * A tab that shows the output of a program run on the server.
 */
public class ProcessTab extends OutputTab {

    /**
     * Passes id and name unchanged to OutputTab.
     */
    public ProcessTab(String id, String name) {
        super(id, name);
    }
}
