package com.evrebex.server.projectserver.cvs_actionimpl;

import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.util.AppServer;

/**
 * Compiles the JSP files of the users' projects (NCCompiler).
 */
public class CVSFileCompilerImpl {
	static CVSFileCompilerImpl SINGLETON = new CVSFileCompilerImpl();

	public static CVSFileCompilerImpl getInstance() {
		return SINGLETON;
	}

	/**
	 * Returns the compiler's output: its errors, else what it said.
	 */
	public byte[] compileJSPFile(long userId, long projectId, String dir, String file) {
		ResultObject ro = AppServer.getCompiler().compileJSPFile(new Long(userId), new Long(projectId), dir, file);
		return (ro.error != null ? ro.error.toString() : ro.result.toString()).getBytes();
	}
}
