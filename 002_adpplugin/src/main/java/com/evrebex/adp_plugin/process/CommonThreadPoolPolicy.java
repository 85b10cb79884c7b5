package com.evrebex.adp_plugin.process;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * A common ThreadPoolPolicy by which rejectedExecution is handled as defined
 * in this class. After each rejection some pool stats are printed and the
 * cancelled tasks are purged before the task is aborted.
 * This class is a subclass of {@link ThreadPoolExecutor.AbortPolicy}
 * 
 * @see ProcessThreadFactory
 */
public class CommonThreadPoolPolicy extends ThreadPoolExecutor.AbortPolicy {
	/**
	 * Prints pool counts and removes cancelled tasks from the queue, then throws
	 * RejectedExecutionException through AbortPolicy. getTaskCount covers every task ever
	 * scheduled, so the "in queue" figure also includes finished tasks.
	 */
	public  void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
		System.out.println(new StringBuffer().
			append("Active Threads ").
			append(e.getActiveCount()).
			append(" Task in queue ").
			append(e.getTaskCount()).append(" Task completed ").
			append(e.getCompletedTaskCount()).toString());
		e.purge(); // This will remove the cancelled tasks from internal structure.
		super.rejectedExecution(r, e);
	}
	
}
