/*
 * A background thread, created once by the static initializer and started only when Constants.LOG
 * is true, copies pending text from Log into three files: main, exceptions ("err_" prefix) and
 * misc ("misc_" prefix). Each pass formats the current date and hour. When that string differs
 * from the previous pass, all writers are closed and reopened in append mode under
 * LOG_DIR/<date>/. It then writes whatever Log reports as pending, renaming a file once it reaches
 * the size limit. System.out and System.err are redirected into the main and exceptions files, and
 * the thread sleeps LOG_SLEEP seconds between passes.
 */
package com.evrebex.server.util;

import com.evrebex.dataobjects.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

class LogWriter extends Thread
{
	private BufferedWriter logFile_Writer = null;
	private BufferedWriter exceptions_LogFile_Writer = null;
	private BufferedWriter misc_LogFile_Writer = null;

	private File exceptionsFile = null;
	private File logFile = null;
	private File miscLogFile = null;

	private String currentLogDir = null;

	/**
	 * hr holds this pass's date-and-hour stamp and prev_hr the previous pass's. Because prev_hr
	 * starts empty and a formatted date never is, the first pass always opens the files.
	 */
	private String hr = "";
	private String prev_hr = "";

	/**
	 * Compared against File.length() after each flush, so a file can exceed this by up to one
	 * batch before it is rolled over.
	 */
	private static final long MAX_LOG_FILE_SIZE 
		= 5000000; // 5 MB

	static SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_yyyy_hh_mm_sss");
	static SimpleDateFormat sdf_hr_min = new SimpleDateFormat("hh_mm");
	static SimpleDateFormat sdf_date = new SimpleDateFormat("MM_dd_yyyy");
	/**
	 * Includes the hour and AM/PM marker, so the files are reopened once per clock hour. At 3:15
	 * PM this yields a string ending in "_03 PM".
	 */
	static SimpleDateFormat sdf_date_hr = new SimpleDateFormat("MM_dd_yyyy_hh aaa");
	static SimpleDateFormat sdf_hr = new SimpleDateFormat("aaa");

	static LogWriter SINGLETON = null;

	private static final String EXCEPTION_FILE_PREFIX = "err_";
	private static final String MISC_LOG_FILE_PREFIX = "misc_";

	private LogWriter() 
	{
		super("LogWriter");
		hr = "";
		prev_hr = hr;
	}

	/**
	 * Runs when the class is first loaded. The instance always exists, but no files are opened or
	 * written unless the thread is started.
	 */
	static
	{
		SINGLETON = new LogWriter();

		if(Constants.LOG)
		{
			SINGLETON.start();
		}
	}

	public void run() 
	{
		while(true) 
		{
			hr = sdf_date_hr.format(new Date());
			try
			{
				// Reopening on every hour change keeps files grouped in a per-date directory after
				// midnight. Before the first reset the writers are null, and any write fails and
				// is only printed.
				if(!hr.equals(prev_hr)) 
				{
					flushAndCloseWriters();
					resetCurrentLogDirAndFile(); 
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
			try
			{
				writeToLogFiles();
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}

			// Updated even when the reset failed, so a failed reopen is not retried until the next
			// hour change.
			prev_hr = hr;

			try 
			{
				// Any interruption is swallowed, so the loop never ends.
				Thread.sleep(Constants.LOG_SLEEP * 1000);
			} catch (Throwable t) { }
		}
	}

	private void writeToLogFiles() 
	{
		if(Log.HAS_LOG) 
		{
			String log = Log.getLog();
			writeLog(log);
		}

		if(Log.HAS_EXCEPTIONS) 
		{
			String log = Log.getExceptions();
			writeExceptions(log);
		}

		if(Log.HAS_MISC_LOG) 
		{
			String log = Log.getMiscLog();
			writeMiscLog(log);
		}
	}

	/**
	 * Closes the full main file, renames it aside with an hh_mm suffix and starts an empty file
	 * under the same name. For 3:15 PM the old file becomes "PM_<LOG_FILE>.03_15".
	 */
	private void rolloverLogFile() throws IOException
	{
		Date dt = new Date();
		currentLogDir = 
			Constants.LOG_DIR + "/" + sdf_date.format(dt) + "/";

		File dir = new File(currentLogDir);

		if(!dir.exists()) dir.mkdirs();
		String lf = 
			currentLogDir + "/" + sdf_hr.format(dt) + "_" + Constants.LOG_FILE;

		logFile_Writer.flush();
		logFile_Writer.close();
		logFile.renameTo(new File(lf + "." + sdf_hr_min.format(dt)));
		logFile = new File(lf);

		// append=false truncates, giving the fresh file after the old one was renamed away.
		FileOutputStream fos = new FileOutputStream(logFile, false);
		logFile_Writer = new BufferedWriter(new OutputStreamWriter(fos));
		PrintStream ps = null;
		ps = new PrintStream(fos);
		// The new stream must also replace System.out, which still pointed at the closed stream of
		// the renamed file.
		System.setOut(ps);
		System.out.println("FILE: " + lf);
	}

	private void rolloverExceptionsFile() throws IOException
	{
		Date dt = new Date();
		currentLogDir = 
			Constants.LOG_DIR + "/" + sdf_date.format(dt) + "/";

		File dir = new File(currentLogDir);

		if(!dir.exists()) dir.mkdirs();
		String lf = 
			currentLogDir + "/" + sdf_hr.format(dt) + "_" + EXCEPTION_FILE_PREFIX  + Constants.LOG_FILE;

		exceptions_LogFile_Writer.flush();
		exceptions_LogFile_Writer.close();
		exceptionsFile.renameTo(new File(lf + "." + sdf_hr_min.format(dt)));
		exceptionsFile = new File(lf);

		FileOutputStream fos = new FileOutputStream(exceptionsFile, false);
		exceptions_LogFile_Writer = new BufferedWriter(new OutputStreamWriter(fos));
		PrintStream ps = new PrintStream(fos);
		// The rollover notice goes to System.out, the main file, not the exceptions file.
		System.setErr(ps);
		System.out.println("FILE: " + lf);
	}


	private void rolloverMiscLogFile() throws IOException
	{
		Date dt = new Date();
		currentLogDir = 
			Constants.LOG_DIR + "/" + sdf_date.format(dt) + "/";

		File dir = new File(currentLogDir);

		if(!dir.exists()) dir.mkdirs();
		String lf = 
			currentLogDir + "/" + sdf_hr.format(dt) + "_" + MISC_LOG_FILE_PREFIX + Constants.LOG_FILE;

		misc_LogFile_Writer.flush();
		misc_LogFile_Writer.close();
		miscLogFile.renameTo(new File(lf + "." + sdf_hr_min.format(dt)));
		miscLogFile = new File(lf);

		FileOutputStream fos = new FileOutputStream(miscLogFile, false);
		misc_LogFile_Writer = new BufferedWriter(new OutputStreamWriter(fos));
		System.out.println("FILE: " + lf);
	}


	private void flushAndCloseWriters() throws IOException
	{
		if(logFile_Writer != null)
		{
			logFile_Writer.flush();
			logFile_Writer.close();
		}
		if(exceptions_LogFile_Writer != null)
		{
			exceptions_LogFile_Writer.flush();
			exceptions_LogFile_Writer.close();
		}
		if(misc_LogFile_Writer != null)
		{
			misc_LogFile_Writer.flush();
			misc_LogFile_Writer.close();
		}
	}

	/**
	 * Uses only the AM/PM marker in file names, so hourly resets reopen the same half-day file.
	 * Opening in append mode keeps what earlier hours wrote.
	 */
	private void resetCurrentLogDirAndFile() throws IOException
	{
		Date dt = new Date();
		currentLogDir = 
			Constants.LOG_DIR + "/" + sdf_date.format(dt) + "/";

		File dir = new File(currentLogDir);

		if(!dir.exists()) dir.mkdirs();
		String logfile_name = currentLogDir + "/" + sdf_hr.format(dt) + "_" + Constants.LOG_FILE;
		logFile = new File(logfile_name);

		FileOutputStream fos = new FileOutputStream(logFile, true);
		logFile_Writer = new BufferedWriter(new OutputStreamWriter(fos));
		// This PrintStream and logFile_Writer share one FileOutputStream, so System.out output and
		// Log text interleave in the same file.
		PrintStream ps = new PrintStream(fos);
		System.setOut(ps);

		logfile_name = currentLogDir + "/" 
			+ sdf_hr.format(dt) + "_" + EXCEPTION_FILE_PREFIX  + Constants.LOG_FILE;

		exceptionsFile = new File(logfile_name);
		fos = new FileOutputStream(exceptionsFile, true);
		exceptions_LogFile_Writer = new BufferedWriter(new OutputStreamWriter(fos));
		ps = new PrintStream(fos);
		System.setErr(ps);

		logfile_name = currentLogDir + "/" 
			+ sdf_hr.format(dt) + "_" + MISC_LOG_FILE_PREFIX  + Constants.LOG_FILE;
		miscLogFile = new File(logfile_name);
		fos = new FileOutputStream(miscLogFile, true);
		misc_LogFile_Writer = new BufferedWriter(new OutputStreamWriter(fos));
	}

	private void writeLog(String log) 
	{
		try
		{
			logFile_Writer.write(log, 0, log.length());
			logFile_Writer.flush();
			// Flushing first makes length() reflect everything written so far.
			if(logFile.length() >= MAX_LOG_FILE_SIZE)
			{
				rolloverLogFile();
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	private void writeExceptions(String log) 
	{
		try 
		{
			exceptions_LogFile_Writer.write(log, 0, log.length());
			exceptions_LogFile_Writer.flush();
			if(exceptionsFile.length() >= MAX_LOG_FILE_SIZE)
			{
				rolloverExceptionsFile();
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	private void writeMiscLog(String log) 
	{
		try 
		{
			misc_LogFile_Writer.write(log, 0, log.length());
			misc_LogFile_Writer.flush();
			if(miscLogFile.length() >= MAX_LOG_FILE_SIZE)
			{
				rolloverMiscLogFile();
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
}
