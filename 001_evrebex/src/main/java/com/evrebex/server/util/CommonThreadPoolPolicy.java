/*
 * Rejection handler for a ThreadPoolExecutor: it prints the pool's counters, purges cancelled
 * Future tasks from the work queue, then throws RejectedExecutionException as AbortPolicy does.
 */
package com.evrebex.server.util;

import java.util.concurrent.ThreadPoolExecutor;

public class CommonThreadPoolPolicy extends ThreadPoolExecutor.AbortPolicy {

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
		System.out.println("Active Threads " + e.getActiveCount() + " Task in queue " + e.getTaskCount() + " Task completed " +e.getCompletedTaskCount());
		
		// Remove cancelled tasks from the queue
		e.purge();
		super.rejectedExecution(r, e);
	}

}
