package com.evrebex.adp_plugin.process;

import com.evrebex.server.util.DsThreadFactory;
import com.evrebex.server.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *  A ThreadPool to get the thread to execute certain tasks. 
 * The pool creates new threads as needed up to a maximum number of threads; idle
 * threads are reused for the execution of new tasks.
 * Threads above the core size are destroyed and removed from the pool in case they are unused 
 * for a configurable time.
 * The pool is created using a <b>ThreadPoolExecutor</b> with a bounded queue.
 *  
 * @see CommonThreadPoolPolicy
 */
class ProcessThreadFactory {
	ExecutorService cachedPool = null;
	
	/**
	 * ThreadPoolExecutor queues tasks before it grows past the core size, so threads beyond
	 * THREAD_NUM start only once the 10000-slot queue is full. Those extra threads end after 200
	 * ms idle.
	 */
	private ProcessThreadFactory(){
		System.out.println(new StringBuffer().append("ProcessThreadFactory.MAX_THREAD_NUM=").append(MAX_THREAD_NUM).toString()); 
		// Customized ThreadPool using ThreadPoolExecutor with a bounded
		// LinkedBlockingQueue, where the keep alive time for any inactive
		// thread is 200 Millisecond.
   	 cachedPool =
     				new ThreadPoolExecutor(
	 								THREAD_NUM,
    	           					MAX_THREAD_NUM,
        	       					200L, TimeUnit.MILLISECONDS,
            	   					new LinkedBlockingQueue(10000),
		          					new DsThreadFactory(ProcessThreadFactory.class.getSimpleName()),
     	   							new CommonThreadPoolPolicy());
	}
	/**
	 * Every failure is logged. Only RejectedExecutionException is rethrown; any other throwable
	 * ends here after logging.
	 */
	public void executeInCachedPool(Runnable r) throws RejectedExecutionException {
		try {
			cachedPool.execute(r);
		}catch(Throwable t) {
			Log.logException("CRITICAL ERROR. TAKE IMMEDIATE ACTION. " + t.getMessage(), t, true);
			t.printStackTrace();
			if (t instanceof RejectedExecutionException) {
				throw (RejectedExecutionException) t;
			}
		}
	}
	/**
	 *	Number of threads in the pool
	 */
	public static int THREAD_NUM = 5;
	/**
	 * Maximum number of threads in the pool
	 */
	public static int MAX_THREAD_NUM = 60;
	/**
	 * Must stay below THREAD_NUM and MAX_THREAD_NUM. Static fields initialize in text order, so
	 * placed above them the pool would see 0 and 0, and ThreadPoolExecutor rejects that with
	 * IllegalArgumentException.
	 */
	private static ProcessThreadFactory SINGLETON = new ProcessThreadFactory();
	public static ProcessThreadFactory getInstance(){
		return SINGLETON;
	}
}
