package com.evrebex.compilerprocess;

import java.io.Serializable;

/**
 * A VM process information: the host and port a VM process listens on, and its version.
 */
public class VmpInfo implements Serializable {
	public String host = null;
	public int port;
	public String vmVersion = null;

	public VmpInfo(String host, int port, String vmVersion) {
		this.host = host;
		this.port = port;
		this.vmVersion = vmVersion;
	}

	public String toString() {
		return new StringBuffer().append(vmVersion).append(":").append(host).append(":").append(port).toString();
	}
}
