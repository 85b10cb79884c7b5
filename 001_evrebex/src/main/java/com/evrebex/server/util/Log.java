/*
 * Collects timestamped log text in memory for other code to pick up, and sends exception reports
 * by mail on a background thread. Each logging method appends to one of three static StringBuffers
 * while holding the class lock and raises a HAS_ flag. Each get method returns a buffer's text,
 * empties it and clears its flag, so a given entry is returned only once. sendMail puts a
 * subject/body pair on a shared queue and wakes one MailerThread, which takes pairs off the queue
 * and passes them to MailClient using the static to, cc, from and hostName settings.
 */
package com.evrebex.server.util;

import com.evrebex.comm.Queue;
import com.evrebex.dataobjects.Constants;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Log {
	/**
	 * Each flag is set by the methods that append to its buffer and cleared by that buffer's
	 * getter, so a poller can check for pending text without draining the buffer.
	 */
	public static boolean	HAS_LOG			= false;
	public static boolean	HAS_EXCEPTIONS	= false;
	public static boolean	HAS_MISC_LOG	= false;
	// These are the buffers used for logging stuff
	private static StringBuffer		logBuffer		= new StringBuffer();
	private static StringBuffer		exceptionsBuffer= new StringBuffer();
	private static StringBuffer		miscLogBuffer	= new StringBuffer();

	/**
	 * The mailing logException overload writes "\n" instead of this separator.
	 */
	private static String	line_sep		= System.getProperty("line.separator");
	/**
	 * MailerThread sets cc to null when its first entry is null or empty. It skips the send when
	 * to, hostName or from is missing.
	 */
	public static String[] to = {Constants.MAIL_TO};
	public static String[] cc = {Constants.MAIL_CC};
	public static String hostName = Constants.MAIL_HOST;
	public static String from = Constants.MAIL_FROM;
	
	static{
		try {
			// Loading by name runs the class's static initialisation the first time Log is used.
			// Any failure, including a missing class, is swallowed.
			Class.forName(Constants.LOGWRITER_CLASS);
		}
		catch (Throwable t) {
		}
	}

	/**
	 * Guarded by its own monitor, not the Log class lock. sendMail and MailerThread use that
	 * monitor for wait and notifyAll.
	 */
	static Queue	to_be_mailed_queue	= new Queue();
	static MailerThread mailer_thread = null;
	
	/**
	 * Logs a message specifying the date and time.
	 */
	public static synchronized void pr(String text) {
		if(!Constants.LOG) return; //nothing writes the buffers when logging is off
		logBuffer.append(new java.util.Date());
		logBuffer.append("     ");
		logBuffer.append(text);
		logBuffer.append(line_sep);
		HAS_LOG = true;
	}

	/**
	 * Logs a message along with a label, specifying the date and time.
	 */
	public static synchronized void pr(String label, String text) {
		if(!Constants.LOG) return; //nothing writes the buffers when logging is off
		logBuffer.append(new java.util.Date());
		logBuffer.append("  ");
		logBuffer.append(label);
		logBuffer.append("  ");
		logBuffer.append(text);
		logBuffer.append(line_sep);
		HAS_LOG = true;
	}

	public static synchronized void logException(Throwable ex) {
		if(!Constants.LOG) return; //nothing writes the buffers when logging is off
		String banner = line_sep + "//************************  EXCEPTION  *************************//" + line_sep;
		exceptionsBuffer.append(banner);
		exceptionsBuffer.append((new java.util.Date()).toString());
		exceptionsBuffer.append("  ");
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		banner = sw.toString();
		exceptionsBuffer.append(banner);
		banner = line_sep + "//************************  END EXCEPTION  *************************//" + line_sep;
		exceptionsBuffer.append(banner);
		exceptionsBuffer.append(line_sep);
		HAS_EXCEPTIONS = true;
	}

	public static synchronized void logException(String message, Throwable ex) {
		if(!Constants.LOG) return; //nothing writes the buffers when logging is off
		String banner = line_sep + "//************************  EXCEPTION  *************************//" + line_sep;
		// Here the date and message come before the opening banner, so an entry reads date,
		// message, banner, trace, end banner.
		exceptionsBuffer.append((new java.util.Date()).toString());
		exceptionsBuffer.append("  ");
		exceptionsBuffer.append(message);
		exceptionsBuffer.append(banner);
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		banner = sw.toString();
		exceptionsBuffer.append(banner);
		banner = line_sep + "//************************  END EXCEPTION  *************************//" + line_sep;
		exceptionsBuffer.append(banner);
		exceptionsBuffer.append(line_sep);
		HAS_EXCEPTIONS = true;
		try {
			sw.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike the other overloads, this one buffers even when LOG is off. It also accepts a null ex
	 * and then writes only the message and the banners.
	 */
	public static synchronized void logException(String message, Throwable ex, boolean emailClient) {
		String banner = "\n//************************  EXCEPTION  *************************//\n";
		exceptionsBuffer.append((new java.util.Date()).toString());
		exceptionsBuffer.append("  ");
		exceptionsBuffer.append(message);
		exceptionsBuffer.append(banner);
		StringWriter sw = new StringWriter();
		if(ex != null){
			ex.printStackTrace(new PrintWriter(sw));
			banner = sw.toString();
			exceptionsBuffer.append(banner);
        }
		banner = "\n//************************  END EXCEPTION  *************************//\n";
		exceptionsBuffer.append(banner);
		exceptionsBuffer.append("\n");
		HAS_EXCEPTIONS = true;
		if(!Constants.LOG) getExceptions(); //logging is off: only the mail goes
		if (emailClient) {
			// The subject gets the server name as a prefix. The body is only the stack trace text,
			// which is empty when ex is null.
			message = "Server_Name " + Constants.SERVER_NAME + " - " + message;
			sendMail(message, sw.toString());
		}
		try {
			sw.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends an email
	 * 
	 * @param message -
	 *            subject for the email
	 * @param content -
	 *            content to be sent
	 */
	public static synchronized void sendMail(String message, String content) {
		// Starts the worker on first use and starts a new one if the previous thread is no longer
		// alive.
		if (mailer_thread == null || !mailer_thread.isAlive()) {
			mailer_thread = new MailerThread();
			mailer_thread.start();
		}
		String[] messageAndContent		= { message, content };
		// notifyAll requires holding the queue's monitor, so put and notify happen in the same
		// block.
		synchronized (to_be_mailed_queue) {
			to_be_mailed_queue.put(messageAndContent);
			to_be_mailed_queue.notifyAll();
		}
	}

	/**
	 * The message and banners go to logBuffer, so getLog returns them, but the flag raised is
	 * HAS_EXCEPTIONS.
	 */
	public static synchronized void logException(String message) {
		if(!Constants.LOG) return; //nothing writes the buffers when logging is off
		String banner = line_sep + "//************************  EXCEPTION  *************************//" + line_sep;
		logBuffer.append(new java.util.Date());
		logBuffer.append("  ");
		logBuffer.append(message);
		logBuffer.append(banner);
		banner = line_sep + "//************************  END EXCEPTION  *************************//" + line_sep;
		logBuffer.append(banner);
		logBuffer.append(line_sep);
		HAS_EXCEPTIONS = true;
	}

	/**
	 * For logging miscellaneous messages
	 */
	public static synchronized void logMisc(String message) {
		if(!Constants.LOG) return; //nothing writes the buffers when logging is off
		miscLogBuffer.append(new java.util.Date());
		miscLogBuffer.append("  ");
		miscLogBuffer.append(message);
		miscLogBuffer.append(line_sep);
		HAS_MISC_LOG = true;
	}

	public static synchronized String getLog() {
		String s = logBuffer.toString();
		// setLength(0) empties the buffer, and the string taken just before keeps the removed text
		// for the caller.
		logBuffer.setLength(0);
		HAS_LOG = false;
		return s;
	}

	public static synchronized String getMiscLog() {
		String s = miscLogBuffer.toString();
		miscLogBuffer.setLength(0);
		HAS_MISC_LOG = false;
		return s;
	}

	public static synchronized String getExceptions() {
		String s = exceptionsBuffer.toString();
		exceptionsBuffer.setLength(0);
		HAS_EXCEPTIONS = false;
		return s;
	}

	static class MailerThread extends Thread{
		
		public MailerThread(){
			super("MailerThread");
		}
		
		public void run(){
			while(true){
				try{
					String[] message_and_content = null;
					synchronized(to_be_mailed_queue){
						// This is a single check, not a loop, so deQueue can run after a wakeup
						// with nothing queued. A null or empty result is skipped by the continue
						// below.
						if(to_be_mailed_queue.isEmpty()){
							try{
								to_be_mailed_queue.wait();
							}catch(InterruptedException e){
								e.printStackTrace();
							}
						}
						message_and_content = (String[])to_be_mailed_queue.deQueue();
						if(message_and_content == null || message_and_content.length == 0)
							continue;
					}
					// sendMail always queues exactly two elements: subject, then body.
					String message = message_and_content[0];
					String content = message_and_content[1];
					MailClient mclient = new MailClient();
					// Setting the static cc to null is lasting, so every later mail also goes out
					// without copies.
					if (cc == null || cc.length == 0 || cc[0] == null || cc[0].equals("")) cc = null;
					// A message is dropped, not re-queued, when any required setting is missing.
					if (to == null || to.length == 0 || to[0] == null || to[0].equals("") || hostName == null || hostName.equals("") || from == null || from.equals(""))
						continue;
					mclient.sendMail(hostName, to, cc, null, from, message, content);
					// The 2000 ms pause follows only a send attempt that returned; skipped
					// messages loop again at once.
					sleep(2000);
				}catch(Throwable t){
					System.out.println("Exception in Sending mail to"+t.getMessage());
				}
			}
		}
	}
}
