/*
 * Static helpers report JVM thread state as HTML fragments through the platform ThreadMXBean:
 * total and per-name thread counts, peak count, and monitor deadlocks with short stack traces.
 * They also keep a registry of ObservableStatus objects whose name/value pairs are rendered as
 * table rows. The registry is a WeakHashMap used as a set and guarded by a read/write lock, so
 * rendering can run alongside other readers while register and unregister take exclusive access.
 * main prints the thread reports to standard output.
 */
package com.evrebex.server.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MachineStatus {
    /**
     * Implemented by components that want a row in getObservableString. Both methods are called
     * under the read lock on every render.
     */
    public interface ObservableStatus
	{
		public String getObservableName();
		public String getObservableValue();
	}

	public static final String SUCCESS = "<b>Congratulations! There are no monitor deadlocked threads.</b>";

	private static final int stackTraceDepth = 7;
	private static String error;
	private static ThreadMXBean threadBean;
	/**
	 * Weak keys let a registered object be collected without an explicit unregister. Its row then
	 * stops appearing.
	 */
	private static Map observables;

	private static ReentrantReadWriteLock observablesLock;

	static
	{
		try
		{
			ManagementFactory
			.getThreadMXBean()
			.setThreadContentionMonitoringEnabled(true);
		}
		catch(Exception ex)
		{
			error = "Cannot monitor threads";
		}
		error = null;

		threadBean = ManagementFactory.getThreadMXBean();

		observables = new WeakHashMap();
		observablesLock = new ReentrantReadWriteLock();
	}

	/**
	 * The per-name rows follow the total. With two threads named "worker" and one named "main", it
	 * adds rows "worker 2" and "main 1".
	 */
	public static String getThreadCount()
	{
		String retVal = "<table> <tr> <td>Total number of threads </td> <td>";
		retVal += String.valueOf(getTotalThreadCount());
		retVal += "</td> <tr>";

		Map threadMap = getThreadCountMap();

		Iterator it = threadMap.keySet().iterator();
		while(it.hasNext())
		{
			String name = (String) it.next();
			Integer value = (Integer) threadMap.get(name);

			retVal 
				+= "<tr> <td>" + name 
				+ "</td> <td>" + value.toString() + "</td> </tr>";
		}

		retVal += "</table>";
		return retVal;
	}

	public static int getTotalThreadCount()
	{
		return threadBean.getThreadCount();
	}

	/**
	 * Groups live threads by name. ThreadInfo is null for a thread that ended after
	 * getAllThreadIds was called, and such threads are skipped.
	 */
	public static Map getThreadCountMap()
	{
		long[] ids = threadBean.getAllThreadIds();
		Map threadMap = new HashMap();
		for(int i = 0; i < ids.length; i++)
		{
			ThreadInfo ti = threadBean.getThreadInfo(ids[i]);
			if(ti == null) continue;
			String name = ti.getThreadName();

			if(threadMap.containsKey(name))
			{
				Integer old = (Integer) threadMap.get(name);
				Integer newValue = new Integer(old.intValue() + 1);
				threadMap.put(name, newValue);
			}
			else 
			{
				threadMap.put(name, new Integer(1));
			}
		}

		return threadMap;
	}

	public static int getPeakThreadCount()
	{
		return threadBean.getPeakThreadCount();
	}

	public static String getContentionStatus()
	{
		if(error != null)
		{
			return "<b>" + error + "</b>";
		}
		if(!threadBean.isThreadContentionMonitoringEnabled())
		{
			return "<b>Thread contention monitoring not enabled</b>";
		}

		// Returns null when no thread is deadlocked on a monitor, so both null and empty lead to
		// SUCCESS.
		long[] ids = threadBean.findMonitorDeadlockedThreads(); 

		if(ids == null || ids.length == 0)
		{
			return SUCCESS;
		}

		String retVal = "";

		for(int i=0; i < ids.length; i++)
		{
			// At most stackTraceDepth (7) frames are fetched per deadlocked thread, which bounds
			// the report's length.
			ThreadInfo info = threadBean.getThreadInfo(ids[i], stackTraceDepth);
			retVal += "<b>" + String.valueOf(i + 1) + ". ";
			String threadInfo = getThreadInfo(info);
			String stackTrace = getStackTrace(info);
			retVal += threadInfo + "</b>" + "<br>" + stackTrace + "<br>";
		}

		return retVal;
	}

	public static String getObservableString()
	{
		try
		{
			observablesLock.readLock().lock();
			Iterator it = observables.keySet().iterator();
			String retVal = "<table>";
			while(it.hasNext())
			{
				ObservableStatus key = (ObservableStatus) it.next();
				// WeakHashMap permits a null key, so a null registration is skipped rather than
				// dereferenced.
				if(key == null) continue;

				retVal +=
					"<tr> <td>" 
					+ key.getObservableName() 
					+ "</td> <td>"
					+ key.getObservableValue()
					+ "</td> </tr>";
			}

			return retVal + "</table>";
		} finally
		{
			observablesLock.readLock().unlock();
		}
	}

	/**
	 * Appends the lock name only for blocked or waiting states. Other states show just the thread
	 * name.
	 */
	private static String getThreadInfo(ThreadInfo ti)
	{
		String retVal = ti.getThreadName();

		Thread.State state = ti.getThreadState();
		if(state == Thread.State.BLOCKED)
		{
			retVal += " in blocked state on " + ti.getLockName();
		}
		if(state == Thread.State.WAITING
				|| state == Thread.State.TIMED_WAITING)
		{
			retVal += " in wait state on " + ti.getLockName();
		}

		return retVal;
	}

	private static String getStackTrace(ThreadInfo ti)
	{
		StackTraceElement[] st = ti.getStackTrace();
		if(st == null || st.length == 0)
		{
			return "\tNo stack trace present";
		}

		String retVal = "";
		for(int i = 0; i < st.length; i++)
		{
			retVal += "\t" + st[i].toString() + "<br>";
		}

		return retVal;
	}

	public static void registerObservable(ObservableStatus o)
	{
		try
		{
			observablesLock.writeLock().lock();
			// Registering the same object twice keeps a single entry. The Object value is only a
			// placeholder.
			if(observables.containsKey(o)) return;
			observables.put(o, new Object());
		} finally
		{
			observablesLock.writeLock().unlock();
		}
	}

	public static void unregisterObservable(ObservableStatus o)
	{
		try
		{
			observablesLock.writeLock().lock();
			observables.remove(o);
		} finally
		{
			observablesLock.writeLock().unlock();
		}
	}

	public static void main(String[] args)
	{
		System.out.println("Peak thread count " + getPeakThreadCount());
		System.out.println("Thread count " + getThreadCount());
		System.out.println("Contention " + getContentionStatus());
	}
}
