package com.evrebex.server.projectserver;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.projectserver.cvs_actionimpl.CVSRunImpl;
import com.evrebex.server.projectserver.entity.ProjectSO;

import java.io.File;

/**
 * Compiler of the project server.
 */
public class NCCompiler {
	public void init() {
	}

	/**
	 * Compiles a JSP file of the user's project (dir relative to the project) with Jasper's JspC,
	 * in a process of its own on the users' Tomcat's class path, into
	 * CATALINA_HOME_DIR/work/jspc/<user id>; result a message, error the compiler's error.
	 */
	public ResultObject compileJSPFile(Long userId, Long projectId, String dir, String file) {
		ResultObject ro = new ResultObject();
		try {
			String projectDir = ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue());
			ProcessBuilder pb = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java",
					"-cp", CVSRunImpl.getTomcatClasspath(), "org.apache.jasper.JspC", "-uriroot", projectDir,
					"-d", Constants.CATALINA_HOME_DIR + "/work/jspc/" + userId, "-compile", "-die1",
					new File(new File(projectDir, dir == null ? "" : dir), file).getPath() });
			pb.redirectErrorStream(true);
			Process p = pb.start();
			String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
			int error = out.indexOf("JasperException: ");
			if (p.waitFor() != 0) {
				// the error's message, without the log lines and stack traces around it
				ro.error = error < 0 ? out : out.substring(error + 17).split("\n(\tat |Stacktrace:)")[0].trim();
			} else {
				ro.result = file + " compiled successfully.";
			}
		} catch (Exception e) {
			e.printStackTrace();
			ro.error = "Error occurred while compiling the JSP file: " + e.getMessage();
		}
		return ro;
	}
}
