package com.evrebex.server.util;

import com.evrebex.server.mysql_procs.Misc_DBpkg;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;

/**
 * General utility to log any given message/data. This class is geared to log application-wide messages and not session-specific messages.
 * 
 */
public class ServerLog {

	/**
	 * Public interface to log server messages
	 * 
	 * @param aLogMessage
	 *            Message to be logged
	 */
	public static void pr(String aLogMessage) {
		// Each call opens and closes its own connection. Failures are only printed, so logging
		// never throws to the caller.
		Connection msgConn = null;
		try {
			msgConn = DBConnection.getConnection();
			Object[] outObjectArray = new Object[2];
			Misc_DBpkg.insertErrorLog(msgConn, aLogMessage, 1, outObjectArray);
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				DBConnection.closeConnection(msgConn);
			} catch (Exception sink) {
			}
		}
	}

	/** Main for test purposes */
	public static void main(String[] args) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		StringPrintWriter sp = new StringPrintWriter();
		for (int i = 0; i < 10; ++i) {
			try {
				callG(i);
			} catch (Exception e) {
				e.printStackTrace(sp.getPrintWriter());
				ServerLog.pr(sp.getBuffer().toString());
				// Clearing the shared buffer keeps each logged message to a single stack trace.
				sp.getBuffer().setLength(0);
			}
		}
	}

	public static void callG(int i) throws Exception {
		throw new Exception("Exception i");
	}
}
