package com.evrebex.server.util;

/**
 * Thread-local holder for a Log instance
 */
public class ThreadLocalLog extends ThreadLocal {

	/**
	 * Returns null until a Log has been set on the current thread.
	 */
	public Log getLog() {
        return (Log)super.get();
    }
	
}
