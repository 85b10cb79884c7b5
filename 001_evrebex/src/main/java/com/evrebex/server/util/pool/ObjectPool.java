package com.evrebex.server.util.pool;

import java.util.Enumeration;
import java.util.Hashtable;

/*
 * The ObjectPool class is an abstract class that specifies the framework (in the form of three abstract methods) that all
 * object pools should implement. The ObjectPool class also implements basic structure that is required for all object
 * pools, such as the locked and unlocked pool.
 */

public abstract class ObjectPool {
    private long expirationTime; // time interval for DB connections to expire (in milliseconds) 
    /**
     * locked maps each checked-out object to its checkout time, unlocked maps each idle object to
     * its check-in time.
     */
    protected Hashtable locked, unlocked;

    protected ObjectPool(long expTime,int poolSize) {
        expirationTime = expTime;
        locked = new Hashtable();
        unlocked = new Hashtable();
    }

    abstract Object create() throws Exception;

    abstract boolean validate(Object o);

    abstract void expire(Object o);

    /**
     * Takes the first idle object that validates, expiring each one that fails along the way;
     * creates a new one when none pass.
     */
    synchronized Object checkOut() throws Exception {
        long currTime = System.currentTimeMillis();
        // see if there is an unlocked object that is valid
        if (unlocked.size() > 0) {
            Enumeration unlockedObjects = unlocked.keys();
            while (unlockedObjects.hasMoreElements()) {
                Object next = unlockedObjects.nextElement();
                if (validate(next)) {
                    unlocked.remove(next);
                    locked.put(next, new Long(currTime));
                    return next;
                }

                // the object is not valid so toss it
                unlocked.remove(next);
                expire(next);
                next = null;
            }
        }

        // no valid objects so make one
        Object next = create();
        locked.put(next, new Long(currTime));
        return next;
    }

    /**
     * Accepts any object, including one never checked out, into the idle set.
     */
    synchronized void checkIn(Object o) {
        locked.remove(o);
        unlocked.put(o, new Long(System.currentTimeMillis()));
    }

    /**
     * Expires idle objects older than expirationTime or failing validate; with the five-minute DB
     * value, a connection checked in six minutes before a run is expired.
     */
    synchronized void cleanUp() {
        long currTime = System.currentTimeMillis();
        if (unlocked.size() > 0) {
            Enumeration e = unlocked.keys();
            while (e.hasMoreElements()) {
                Object next = e.nextElement();
                if ((currTime - ((Long) unlocked.get(next)).longValue() > expirationTime) || !validate(next)) {
                    unlocked.remove(next);
                    expire(next);
                    next = null;
                }
            }
        }
    }
}
