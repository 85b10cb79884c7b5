package com.evrebex.server.util.pool;

/*
* Releases unused DB connections from the pool.
*/

public class PoolCleanupThread extends Thread {
    private ObjectPool pool;

    public PoolCleanupThread(ObjectPool pool) {
        super("PoolCleanupThread");
        this.pool = pool;
    }

    /**
     * Never ends on its own; an interrupt only cuts one sleep short, then cleanup runs and the
     * loop continues.
     */
    public void run() {
        // keeps looping every 5 minutes to do cleanup
        while (true) {
            try {
                sleep(5 * 60 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pool.cleanUp();
        }
    }
}
