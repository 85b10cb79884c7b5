package com.evrebex.adp_plugin.server.checkstyle;

import java.util.ArrayList;
import java.util.HashMap;

import com.puppycrawl.tools.checkstyle.api.AuditEvent;
import com.puppycrawl.tools.checkstyle.api.AuditListener;

/**
 * Keeps the deviations of the last check: file name -> list of "line:column: message".
 */
public class EvreBexDefaultLogger implements AuditListener {

	public static HashMap errMap = new HashMap();

	public void auditStarted(AuditEvent event) {
		errMap = new HashMap();
	}

	public void auditFinished(AuditEvent event) {
	}

	public void fileStarted(AuditEvent event) {
		errMap.put(event.getFileName(), new ArrayList());
	}

	public void fileFinished(AuditEvent event) {
	}

	public void addError(AuditEvent event) {
		ArrayList errors = (ArrayList) errMap.get(event.getFileName());
		if (errors == null) {
			errors = new ArrayList();
			errMap.put(event.getFileName(), errors);
		}
		errors.add(event.getLine() + ":" + event.getColumn() + ": " + event.getMessage());
	}

	/**
	 * The throwable itself is dropped; only the event is recorded.
	 */
	public void addException(AuditEvent event, Throwable throwable) {
		addError(event);
	}
}
