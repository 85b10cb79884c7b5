/*
 * Runs a background loop that closes pooled connections that have been idle past their configured
 * limit. The constructor starts a minimum-priority daemon thread on this object, so reaping begins
 * as soon as the object is built. Each pass walks every pool vector in the manager and reads each
 * entry's max idle time and minimum pool size through manager.getIntSetting. It removes and closes
 * entries that are unused and stale while the pool is above its minimum. The pause between passes
 * is a tenth of the smallest positive max idle time seen, starting from the manager's default.
 */
package com.inet.pool;

import java.util.Vector;

class IdleConnectionReaper implements Runnable {

    private PoolManager manager;

    private static final String[] maxIdleTimeKeys = new String[] { "maxIdleTime" };
    private static final String[] minPoolSizeKeys = new String[] { "minPoolSize" };


    IdleConnectionReaper(PoolManager manager) {
        this.manager = manager;
        // Any failure from setPriority or setDaemon is swallowed so the thread is still started;
        // as a daemon it does not keep the JVM running.
        Thread thread = new Thread(this, "PoolManager");
        try {
            thread.setPriority(Thread.MIN_PRIORITY);
        } catch (Exception exception) {
        }
        try {
            thread.setDaemon(true);
        } catch (Exception exception1) {
        }
        thread.start();
    }

    /** Periodically closes pooled connections that were idle longer than their max idle time. */
    public void run() {
        try {
            Thread.sleep(1000L);
        } catch (Throwable throwable) {}

        Thread.yield();
        do {
            // Starts at the default in milliseconds and shrinks to the smallest positive per-entry
            // limit; for example, limits of 60 s and 30 s give 30000 ms and a 3000 ms pause at the
            // end of the pass.
            long sleep = manager.defaultMaxIdleTime * 1000L;
            for (int i = 0; i < manager.pools.size(); i++) {
                Vector pool = (Vector)manager.pools.elementAt(i);
                for (int i2 = 0; i2 < pool.size(); i2++) {
                    PoolEntry entry = (PoolEntry)pool.elementAt(i2);
                    long maxIdle = (long)manager.getIntSetting(entry.handle, "getMaxIdleTime", maxIdleTimeKeys, manager.defaultMaxIdleTime) * 1000L;
                    if (maxIdle > 0L) {
                        if (sleep > maxIdle) {
                            sleep = maxIdle;
                        }
                        // Entries are removed only while the pool holds more than the minimum
                        // size; an entry last used at time t with a 30000 ms limit becomes
                        // eligible once now exceeds t + 30000.
                        if (manager.getIntSetting(entry.handle, "getMinPoolSize", minPoolSizeKeys, 0) < pool.size() && !entry.inUse && (entry.lastUsedTime + maxIdle) < System.currentTimeMillis()) {
                            boolean flag = false;
                            // re-check the entry under the manager lock before removing it
                            synchronized(manager) {
                                // Repeats the idle test while holding the manager lock, because
                                // another thread may have taken or used the entry after the
                                // unlocked check.
                                if(!entry.inUse && maxIdle > 0L && (entry.lastUsedTime + maxIdle) < System.currentTimeMillis()){
                                    flag = pool.removeElement(entry);
                                }
                            }
                            // The handle is closed outside the lock, and only if removeElement
                            // found the entry, so an entry already gone from the vector is not
                            // closed by this pass.
                            if (flag)
                                entry.closeHandle();
                        }
                    }
                }

            }
            try {
                Thread.sleep(sleep / 10L);
            } catch (Exception exception2) {}
        } while (true);
    }
}
