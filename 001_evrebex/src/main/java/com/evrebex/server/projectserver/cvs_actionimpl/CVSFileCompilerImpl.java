package com.evrebex.server.projectserver.cvs_actionimpl;

/**
 * Compiles the JSP files of the users' projects: not available yet (the Tomcat issue).
 */
public class CVSFileCompilerImpl {
	static CVSFileCompilerImpl SINGLETON = new CVSFileCompilerImpl();

	public static CVSFileCompilerImpl getInstance() {
		return SINGLETON;
	}

	/**
	 * Returns the compiler's output.
	 */
	public byte[] compileJSPFile(long userId, long projectId, String dir, String file) {
		return "ERROR: JSP compilation is not available yet.".getBytes();
	}
}
