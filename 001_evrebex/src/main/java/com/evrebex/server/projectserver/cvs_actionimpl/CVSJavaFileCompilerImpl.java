package com.evrebex.server.projectserver.cvs_actionimpl;

import com.evrebex.dataobjects.Constants;
import com.evrebex.server.projectserver.entity.ProjectSO;

import java.io.File;

/**
 * Class paths of the users' Java projects.
 */
public class CVSJavaFileCompilerImpl {
	static CVSJavaFileCompilerImpl SINGLETON = new CVSJavaFileCompilerImpl();

	public static CVSJavaFileCompilerImpl getInstance() {
		return SINGLETON;
	}

	/**
	 * The user's WEB-INF/classes followed by every jar in WEB-INF/lib, and the servlet API that the
	 * users' Tomcat gives the project.
	 */
	public String getTotalProjectClasspath(Long projectId, Long userId) throws Exception {
		String projDir = ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue());
		StringBuffer cp = new StringBuffer(projDir + "/" + Constants.PROJECT_WEBINF_CLASSES_DIR);
		File[] libs = new File(projDir, Constants.PROJECT_WEBINF_LIB_DIR).listFiles();
		for (int i = 0; libs != null && i < libs.length; i++) {
			if (libs[i].getName().endsWith(".jar") || libs[i].getName().endsWith(".zip")) {
				cp.append(File.pathSeparator).append(libs[i].getPath());
			}
		}
		return cp.append(File.pathSeparator).append(CVSRunImpl.getClasspathOf("javax/servlet/Servlet.class")).toString();
	}
}
