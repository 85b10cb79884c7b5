/*
 * Holds two shared executors: a fixed pool for general tasks and a bounded, growable pool for
 * file-copy work. Callers submit through executeInFixedPool or executeInCppCopyFilesPool, which
 * log and print a failed hand-off instead of throwing it.
 */
package com.evrebex.server.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DsThreadPool {
	
	ExecutorService fixedPool = null;
	
	ExecutorService cppCopyFilesPool = null;
		
	private DsThreadPool() {				
		fixedPool = Executors.newFixedThreadPool(THREAD_NUM, new DsThreadFactory("DsThreadPool-FixedPool"));
		// With a queue of 10000, threads beyond the 5 core ones start only once the queue is full,
		// and idle extra threads end after 200 ms; tasks refused after that go to
		// CommonThreadPoolPolicy.
		cppCopyFilesPool = new ThreadPoolExecutor(CPP_FILES_COPY_THREAD_NUM, CPP_FILES_COPY_THREAD_NUM_MAX, 200, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(10000), new DsThreadFactory("CppCopyFilesPool"), new CommonThreadPoolPolicy());
	}
	
	public static DsThreadPool getInstance() {
		return SINGLETON;
	}
	
	public void executeInFixedPool(Runnable r) {
		try {
			fixedPool.execute(r);			
		} catch(Throwable t) {
			Log.logException("CRITICAL ERROR in DSThreadPool.executeInFixedPool(Runnable r). TAKE IMMEDIATE ACTION. " + t.getMessage(), t, true);
			t.printStackTrace();
		}
	}

	public void executeInCppCopyFilesPool(Runnable r) {
		try {
			cppCopyFilesPool.execute(r);			
		} catch(Throwable t) {
			Log.logException("CRITICAL ERROR in DSThreadPool.executeInCppCopyFilesPool(Runnable r). TAKE IMMEDIATE ACTION. " + t.getMessage(), t, true);		
			t.printStackTrace();
		}
	}
	
	public static int THREAD_NUM = 10;
	
	public static int CPP_FILES_COPY_THREAD_NUM = 5;
	
	public static int CPP_FILES_COPY_THREAD_NUM_MAX = 10;
	
	/**
	 * Must stay below the sizing fields: static fields initialize in textual order, so if placed
	 * earlier the constructor would read 0 and newFixedThreadPool would throw
	 * IllegalArgumentException.
	 */
	private static DsThreadPool SINGLETON = new DsThreadPool();


}
