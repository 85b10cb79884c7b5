package com.inet.pool;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.sql.ConnectionPoolDataSource;

/**
 * Keeps one pool of physical connections per data source (equal data sources share a pool) and hands
 * out their connection handles. Idle connections are closed by the IdleConnectionReaper.
 */
public class PoolManager {

    private static PoolManager defaultManager;

    /** Idle time in seconds after which a pooled connection is closed, unless its data source says otherwise. */
    int defaultMaxIdleTime = 600;

    /** The pools: a Vector of PoolEntry per data source in keys. */
    Vector pools = new Vector();

    private Vector keys = new Vector();

    /** The thread filling each pool up to its minimum size. */
    private Hashtable fillers = new Hashtable();

    public static synchronized PoolManager getDefault() {
        if (defaultManager == null) {
            defaultManager = new PoolManager();
            new IdleConnectionReaper(defaultManager);
        }
        return defaultManager;
    }

    public Connection getConnection(ConnectionPoolDataSource dataSource) throws SQLException {
        PoolEntry entry = null;
        Vector pool;
        Integer index;
        synchronized (this) {
            int i = keys.indexOf(dataSource);
            if (i < 0) {
                keys.addElement(dataSource);
                pools.addElement(new Vector());
                i = keys.size() - 1;
            }
            pool = (Vector) pools.elementAt(i);
            index = new Integer(i);
            int max = getIntSetting(dataSource, "getMaxPoolSize", new String[] { "maxPoolSize" }, 0);
            while (entry == null) {
                for (int k = 0; k < pool.size() && entry == null; k++) {
                    PoolEntry e = (PoolEntry) pool.elementAt(k);
                    if (e.valid && !e.inUse && e.pooledConnection != null) {
                        entry = e;
                    }
                }
                if (entry == null && (max <= 0 || pool.size() < max)) {
                    entry = new PoolEntry(this, dataSource);
                    pool.addElement(entry);
                } else if (entry == null) {
                    try {
                        wait();
                    } catch (InterruptedException x) {
                        throw new SQLException("[Pool]Interrupted while waiting for a free connection.");
                    }
                }
            }
            entry.inUse = true;
        }
        try {
            if (entry.pooledConnection == null) {
                entry.connect();
            }
        } catch (SQLException x) {
            synchronized (this) {
                entry.valid = false;
                pool.removeElement(entry);
                notifyAll();
            }
            throw x;
        }
        int min = Math.max(getIntSetting(dataSource, "getMinPoolSize", new String[] { "minPoolSize" }, 0),
                getIntSetting(dataSource, "getInitialPoolSize", new String[] { "initialPoolSize" }, 0));
        synchronized (this) {
            Thread filler = (Thread) fillers.get(index);
            if (getConnectionCount(dataSource) < min && (filler == null || !filler.isAlive())) {
                filler = new Thread(new PoolFiller(1, dataSource, pool, min, this), "PoolFiller");
                filler.setDaemon(true);
                fillers.put(index, filler);
                filler.start();
            }
        }
        return entry.pooledConnection.getConnection();
    }

    /** Count of valid connections in the pool of the data source. */
    synchronized int getConnectionCount(Object poolKey) {
        int i = keys.indexOf(poolKey);
        int count = 0;
        if (i >= 0) {
            Vector pool = (Vector) pools.elementAt(i);
            for (int k = 0; k < pool.size(); k++) {
                if (((PoolEntry) pool.elementAt(k)).valid) {
                    count++;
                }
            }
        }
        return count;
    }

    /** A setting of the data source: its getter if it has one, else its property, else the default. */
    int getIntSetting(Object dataSourceHandle, String getterName, String[] keys, int defaultValue) {
        try {
            Method m = dataSourceHandle.getClass().getMethod(getterName, new Class[0]);
            return ((Number) m.invoke(dataSourceHandle, new Object[0])).intValue();
        } catch (Exception x) {
        }
        for (int i = 0; i < keys.length; i++) {
            try {
                Method m = dataSourceHandle.getClass().getMethod("getProperty", new Class[] { String.class });
                Object value = m.invoke(dataSourceHandle, new Object[] { keys[i] });
                if (value != null) {
                    return Integer.parseInt(value.toString());
                }
            } catch (Exception x) {
            }
        }
        return defaultValue;
    }
}
