package com.evrebex.server.util;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the threads of the server's pools, named after the pool.
 */
public class DsThreadFactory implements ThreadFactory {

	String namePrefix = null;

	int threadNumber = 0;

	public DsThreadFactory(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	public synchronized Thread newThread(Runnable r) {
		threadNumber++;
		return new Thread(r, namePrefix + "-" + threadNumber);
	}
}
