/*
 * Pairs a StringWriter with an autoflushing PrintWriter, so printed text such as stack traces
 * builds up in a buffer that callers read, or clear through getBuffer().
 */
package com.evrebex.server.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringPrintWriter {

	StringWriter stringWriter = null;
	PrintWriter printWriter = null;

	public StringPrintWriter(){
		this.stringWriter = new StringWriter();
		this.printWriter = new PrintWriter(this.stringWriter, true);
	}

	public PrintWriter getPrintWriter(){
		return this.printWriter;
	}

	public StringBuffer getBuffer(){
		return this.stringWriter.getBuffer();
	}   

	public String getString(){
		return this.stringWriter.toString();
	}   
}
