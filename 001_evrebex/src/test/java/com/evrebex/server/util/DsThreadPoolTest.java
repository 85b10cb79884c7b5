/*
 * Checks that DsThreadPool runs a task in each of its two pools, by the name prefix of the thread
 * that runs it.
 */
package com.evrebex.server.util;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DsThreadPoolTest {

    @Test
    public void runsTasksOnTheThreadsOfEachPool() throws Exception {
        // Each run adds one thread name, and two runs fill the capacity of 2.
        final BlockingQueue names = new ArrayBlockingQueue(2);
        Runnable r = new Runnable() {
            public void run() {
                names.add(Thread.currentThread().getName());
            }
        };
        DsThreadPool.getInstance().executeInFixedPool(r);
        // poll returns null if the task has not run within 10 s, and startsWith on null then fails
        // the test.
        assertTrue(((String) names.poll(10, TimeUnit.SECONDS)).startsWith("DsThreadPool-FixedPool-"));
        DsThreadPool.getInstance().executeInCppCopyFilesPool(r);
        assertTrue(((String) names.poll(10, TimeUnit.SECONDS)).startsWith("CppCopyFilesPool-"));
    }
}
