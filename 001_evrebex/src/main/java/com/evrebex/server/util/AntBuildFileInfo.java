/*
 * One queued build-file edit: action code, target path, arguments.
 */
package com.evrebex.server.util;

class AntBuildFileInfo {
	int action = -1;
	String projBuildFile = null;
	Object[] values = null;
	
	public String toString() {
		return action+":"+projBuildFile+":"+values;
	}
}
