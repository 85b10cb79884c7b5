/*
 * Keeps a user's project packages in one properties file per project. Every method first derives
 * that file's path from the user's directory and the project dir, then hands it to an IOUtil read,
 * check, add or delete. The instance holds no state, so the shared SINGLETON can serve any caller.
 */
package com.evrebex.server.projectserver.entity;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.User;
import com.evrebex.server.util.IOUtil;
import com.evrebex.util.Util;

/**
 * The packages of a user's project, kept in the package properties file beside the project
 * (<ROOT>/<user's dir>/projects/<project dir>_project.properties, "package={a.b,c.d,}").
 */
public class NewPackageSO {
	static NewPackageSO SINGLETON = new NewPackageSO();

	public static NewPackageSO getInstance() {
		return SINGLETON;
	}

	public String getPackagePropertiesFile(Project project, User user) {
		// PACKAGE_PROPERTIES is appended straight to the project dir, so the file sits beside the
		// project's folder in projects rather than inside it.
		return Util.getTotalDirPathWithRoot(user.getTotalDirPath()) + "/" + Constants.PROJECTS_DIR_NAME + "/"
				+ project.getDir() + Constants.PACKAGE_PROPERTIES;
	}

	public boolean doesPkgExistInUserProject(Project project, User user, String pkg) throws Exception {
		return IOUtil.checkPkgExists(getPackagePropertiesFile(project, user), pkg);
	}

	/**
	 * Records the package; false when it was there already.
	 */
	public boolean addPackage(Project project, User user, String pkg) throws Exception {
		// The && short-circuits, so a package already listed skips the write entirely.
		return !doesPkgExistInUserProject(project, user, pkg)
				&& !IOUtil.checkAndCreatePkg(getPackagePropertiesFile(project, user), pkg);
	}

	public void removePackage(Project project, User user, String pkg) throws Exception {
		IOUtil.deleteFromPkgPropertiesFile(getPackagePropertiesFile(project, user), pkg);
	}

	public String[] getPackages(Project project, User user) throws Exception {
		String[] pkgs = IOUtil.readPkgProps(getPackagePropertiesFile(project, user));
		// A null from readPkgProps becomes an empty array, so callers can loop over the result
		// without a null check.
		return pkgs == null ? new String[0] : pkgs;
	}
}
