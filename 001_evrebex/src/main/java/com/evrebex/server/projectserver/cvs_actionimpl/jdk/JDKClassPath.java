/*
 * Builds, for one project, a table whose only entry maps JAVA_RUN_CMD to the java launcher of the
 * project's JDK; the factory reads the project's properties through the project manager first.
 */
package com.evrebex.server.projectserver.cvs_actionimpl.jdk;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ProjectProperties;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.server.util.AppServer;

import java.util.Hashtable;

/**
 * The commands of the JDK a project is set to (project property "jdk_value", else the default
 * JDK), found under JDK_BASE_DIR.
 */
public class JDKClassPath {
	/**
	 * Callers read the java command from this table by the JAVA_RUN_CMD key.
	 */
	public Hashtable projClassProperties = new Hashtable();

	public static JDKClassPath getJdkClassPathForProject(Long projectId, Project project, User user) throws Exception {
		ResultObject ro = AppServer.getProjectManager().getProjectProperties(project.getId(), user.getId());
		// A failed properties lookup becomes an Exception with the error's text, so no table is
		// built for such a project.
		if (ro.error != null) {
			throw new Exception(ro.error.toString());
		}
		String jdk = ((ProjectProperties) ro.result).getProjectJDKValue();
		if (jdk == null) {
			jdk = Constants.DEFAULT_JDK;
		}
		JDKClassPath jcp = new JDKClassPath();
		// The JDK name is appended to JDK_BASE_DIR with no separator between them, so the base
		// directory's own value decides the join.
		jcp.projClassProperties.put(Constants.JAVA_RUN_CMD, Constants.JDK_BASE_DIR + jdk + "/bin/java");
		return jcp;
	}
}
