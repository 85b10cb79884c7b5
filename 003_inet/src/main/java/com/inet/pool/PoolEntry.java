/*
 * Tracks one pooled physical connection for PoolManager. connect opens it from the data source and
 * registers this entry as its listener, so the close and error events flip inUse and valid under
 * the manager's lock and wake threads waiting for a free connection.
 */
package com.inet.pool;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/** One physical connection of a pool; it is free again when its handle is closed. */
class PoolEntry implements ConnectionEventListener {

    PooledConnection pooledConnection;
    boolean valid = true;
    boolean inUse;
    long lastUsedTime = System.currentTimeMillis();
    /**
     * Holds the pool key, the ConnectionPoolDataSource that connect casts it back to.
     */
    Object handle;
    private PoolManager manager;

    PoolEntry(PoolManager manager, Object poolKey) {
        this.manager = manager;
        this.handle = poolKey;
    }

    void connect() throws SQLException {
        inUse = true;
        pooledConnection = ((ConnectionPoolDataSource) handle).getPooledConnection();
        pooledConnection.addConnectionEventListener(this);
    }

    void closeHandle() {
        valid = false;
        try {
            if (pooledConnection != null) {
                pooledConnection.close();
            }
        } catch (SQLException x) {
        }
    }

    public void connectionClosed(ConnectionEvent event) {
        synchronized (manager) {
            inUse = false;
            lastUsedTime = System.currentTimeMillis();
            manager.notifyAll();
        }
    }

    /**
     * Drops the entry from every pool inside the lock, then closes the physical connection outside
     * it.
     */
    public void connectionErrorOccurred(ConnectionEvent event) {
        synchronized (manager) {
            valid = false;
            inUse = false;
            for (int i = 0; i < manager.pools.size(); i++) {
                ((java.util.Vector) manager.pools.elementAt(i)).removeElement(this);
            }
            manager.notifyAll();
        }
        closeHandle();
    }
}
