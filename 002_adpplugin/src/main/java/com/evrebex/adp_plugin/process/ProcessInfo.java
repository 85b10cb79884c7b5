package com.evrebex.adp_plugin.process;

import java.io.Serializable;

/**
 * A process information: the host, port and name of a process. 
 */
public class ProcessInfo implements Serializable {
	/**
	 * Name of the host running the process for which this data object is created.
	 */
	public String host = null;
	/**
	 * Port the process is listening
	 */
	public int port;
	/**
	 * Name of the process.
	 */
	public String process_name = null;
	public ProcessInfo(String host, int port, String process_name) {
		this.host = host;
		this.port = port;
		this.process_name = process_name;
	}
	/**
	 * Formats as name:host:port, for example "worker:localhost:8080"; a null name or host prints
	 * as "null".
	 */
	public String toString() {
		return new StringBuffer().append(process_name).append(":").append(host).append(":").append(port).toString();
	}
	//Constants
	public static String PROCESS_INFO_TYPE="ProcessInfo";
	
}
