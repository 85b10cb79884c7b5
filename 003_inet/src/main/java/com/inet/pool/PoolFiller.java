/*
 * Runnable that grows the pool identified by poolKey until the manager reports targetSize
 * connections; mode 1 is the only mode that does anything, and any other value returns at once.
 * Each new PoolEntry is added to the shared Vector before it connects, and the connection it hands
 * out is closed straight after.
 */
package com.inet.pool;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

class PoolFiller implements Runnable {

    int mode;
    int targetSize;
    Object poolKey;
    PoolManager manager;
    Object connections;

    PoolFiller(int mode, Object poolKey, Object connections, int targetSize, PoolManager manager) {
        this.mode = mode;
        this.poolKey = poolKey;
        this.connections = connections;
        this.targetSize = targetSize;
        this.manager = manager;
    }

    public void run() {
        switch (mode) {
            case 1:
                // open new connections until the pool has reached the target size
                try {
                    Vector v = (Vector) connections;
                    // The count is asked from the manager on each pass, not taken from v.size().
                    while (manager.getConnectionCount(poolKey) < targetSize) {
                        PoolEntry pe = new PoolEntry(manager, poolKey);
                        v.addElement(pe);
                        try {
                            pe.connect();
                            DriverManager.println("Count of connections in pool: " + v.size());
                            pe.pooledConnection.getConnection().close();
                        } catch (SQLException sx) {
                            pe.valid = false;
                            v.remove(pe);
                            throw sx;
                        }
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

}
