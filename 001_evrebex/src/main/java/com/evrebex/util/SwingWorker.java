package com.evrebex.util;

/**
 * Runs the work of construct() on its own thread, so that the
 * event dispatch thread stays free while the server is asked.
 */
public abstract class SwingWorker {

    private Thread thread = null;

    public SwingWorker() {
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    construct();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * The work, done on the worker thread.
     */
    public abstract Object construct();

    public void start() {
        thread.start();
    }
}
