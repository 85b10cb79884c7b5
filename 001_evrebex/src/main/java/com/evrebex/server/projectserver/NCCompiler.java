package com.evrebex.server.projectserver;

import com.evrebex.dataobjects.ResultObject;

/**
 * Compiler of the project server; JSP compilation is not available yet (the Tomcat issue).
 */
public class NCCompiler {
	public void init() {
	}

	public ResultObject compileJSPFile(Long userId, Long projectId, String dir, String file) {
		ResultObject ro = new ResultObject();
		ro.error = "JSP compilation is not available yet.";
		return ro;
	}
}
