/*
 * Manages users' projects both in the database and on disk. createProject checks the name in the
 * project table, inserts the row and then makes the java_src and WEB-INF folders. getProject
 * rebuilds the node tree from the folders on disk, then replaces java_src's children with the
 * packages NewPackageSO lists. Package, folder and properties operations find the project's folder
 * through ProjectSO and report failures as an error message in a ResultObject or Hashtable, or as
 * a thrown Exception in addDir and deleteDir.
 */
package com.evrebex.server.projectserver;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ProjectProperties;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.server.mysql_procs.ProjectFile_DBpkg;
import com.evrebex.server.projectserver.entity.NewPackageSO;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.projectserver.util.ProjectUtil;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.DiskUtil;
import com.evrebex.server.util.Log;
import com.evrebex.server.util.PSCache;
import com.evrebex.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Projects of the users: created in the table project and on disk (java_src with the packages,
 * WEB-INF/classes, WEB-INF/lib), their directories and packages, their properties and module.
 */
public class ProjectManager {
	/**
	 * REPLACE deletes a row that clashes on a primary or unique key before inserting, so when
	 * project_id is such a key a later call overwrites the module.
	 */
	static final String sql_setProjectModule = "REPLACE INTO project_options (project_id, module) VALUES (?, ?)";

	public void init() {
	}

	public Project getProjectInfo(long projectId) throws Exception {
		return ProjectSO.getInstance().getProjectInfo(projectId);
	}

	/**
	 * Creates the project in the user's projects directory; HK_PROJECT_ID or HK_ERROR.
	 */
	public Hashtable createProject(long accountId, long userId, String projectName) {
		Hashtable result = new Hashtable();
		Connection conn = null;
		try {
			// The user is read first because its directory path decides where the project goes; an
			// unknown id gives null and ends in the catch below.
			User user = AppServer.getUserManager().getUserObject(new Long(userId));
			conn = DBConnection.getConnectionMaster();
			// Slot 1 of the check holds a project id when this user already has a project with
			// that name; other users may reuse the name.
			if (ProjectFile_DBpkg.doesProjectExistForUser(conn, projectName, new Long(userId))[1] != null) {
				result.put(Constants.HK_ERROR, "A project by that name already exists.");
				return result;
			}
			String dir = ProjectUtil.generateProjectDirFromName(projectName);
			String dirPath = user.getTotalDirPath() + "/" + Constants.PROJECTS_DIR_NAME;
			// Slot 0 stays null on success because createProjectWithTypeAndUserId writes it only
			// on an SQLException; slot 1 then holds the new id.
			Object[] outObjectArray = new Object[2];
			ProjectFile_DBpkg.createProjectWithTypeAndUserId(conn, userId, projectName, dir, dirPath,
					Constants.JAVA_PROJECT_TYPE, outObjectArray);
			if (outObjectArray[0] != null) {
				result.put(Constants.HK_ERROR, outObjectArray[0]);
				return result;
			}
			// The stored dirPath has no root; the root is added only to build the disk path. The
			// folders are made only after the row is inserted.
			String projDir = Util.getTotalDirPathWithRoot(dirPath) + "/" + dir;
			new File(projDir, Constants.JAVA_SRC_DIR_NAME).mkdirs();
			new File(projDir, Constants.PROJECT_WEBINF_CLASSES_DIR).mkdirs();
			new File(projDir, Constants.PROJECT_WEBINF_LIB_DIR).mkdirs();
			result.put(Constants.HK_PROJECT_ID, outObjectArray[1]);
		} catch (Exception e) {
			e.printStackTrace();
			result.put(Constants.HK_ERROR, "Error occurred while creating the project: " + e.getMessage());
		} finally {
			// Runs on the early returns as well, so the master connection is closed on every path.
			DBConnection.closeConnectionMaster(conn);
		}
		return result;
	}

	/**
	 * The project as the user sees it: HK_PROJECT_OBJECT holds the tree of its directories, the
	 * packages under java_src and their files; or HK_ERROR.
	 */
	public Hashtable getProject(long userId, long projectId) {
		Hashtable result = new Hashtable();
		try {
			Project project = getProjectInfo(projectId);
			User user = AppServer.getUserManager().getUserObject(new Long(userId));
			String projDir = ProjectSO.getInstance().getUserProjectDir(project, user);
			// The disk walk starts at the project folder with an empty relative path and fills the
			// project's own node list.
			readDirectory(new File(projDir), project.getProjectNodes(), project, "", projectId);
			Directory javaSrc = com.evrebex.dataobjects.ProjectUtil.getInstance().findDirInProject(project, Constants.JAVA_SRC_DIR_NAME);
			if (javaSrc != null) {
				// Children read from disk are dropped, so under java_src the tree shows the
				// packages NewPackageSO lists, not the raw folders. A package named com.x gets dir
				// com/x, and only the plain files directly in its folder are added; nested folders
				// are skipped.
				javaSrc.getProjectNodes().removeAllElements();
				String[] pkgs = NewPackageSO.getInstance().getPackages(project, user);
				for (int i = 0; i < pkgs.length; i++) {
					NCPackage pkg = new NCPackage();
					pkg.setName(pkgs[i]);
					pkg.setDir(pkgs[i].replace('.', '/'));
					pkg.setDirPath(Constants.JAVA_SRC_DIR_NAME);
					pkg.setProjectId(projectId);
					pkg.setAccountId(project.getAccountId());
					pkg.setParentObject(javaSrc);
					File[] files = new File(projDir + "/" + pkg.getTotalDirPath()).listFiles();
					// listFiles gives null when the package's folder is missing, and the package
					// is then shown with no files.
					for (int j = 0; files != null && j < files.length; j++) {
						if (files[j].isFile()) {
							pkg.addNode(newFile(files[j].getName(), pkg.getTotalDirPath(), pkg, projectId));
						}
					}
					javaSrc.addNode(pkg);
				}
			}
			// Sorting runs once, after both the disk walk and the package nodes are in place.
			com.evrebex.dataobjects.ProjectUtil.getInstance().sortNodes(project);
			result.put(Constants.HK_PROJECT_OBJECT, project);
		} catch (Exception e) {
			e.printStackTrace();
			result.put(Constants.HK_ERROR, e.getMessage());
		}
		return result;
	}

	/**
	 * Walks the folder depth first: each sub-folder becomes a Directory whose children are read
	 * before it is added to nodes, and each file becomes an NCFile carrying dirPath, its path
	 * relative to the project. An unreadable folder gives null from listFiles and adds nothing.
	 */
	private void readDirectory(File dir, Vector nodes, Object parent, String dirPath, long projectId) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				Directory d = new Directory();
				d.setName(files[i].getName());
				d.setDirPath(dirPath);
				d.setRootId(projectId);
				d.setParentObject(parent);
				readDirectory(files[i], d.getProjectNodes(), d, d.getRelativeDirPath(), projectId);
				nodes.addElement(d);
			} else {
				nodes.addElement(newFile(files[i].getName(), dirPath, parent, projectId));
			}
		}
	}

	/**
	 * Shared by the disk walk and the package listing, so both build file nodes the same way.
	 */
	private NCFile newFile(String name, String dirPath, Object parent, long projectId) {
		NCFile f = new NCFile();
		f.setName(name);
		f.setDirPath(dirPath);
		f.setRootId(projectId);
		f.setParentObject(parent);
		return f;
	}

	/**
	 * Records the module the project belongs to ("adpproject", "codelearn", "project").
	 */
	public void setProjectModule(long projectId, String module) {
		Connection conn = null;
		try {
			conn = DBConnection.getConnectionMaster();
			PreparedStatement ps = PSCache.getInstance().getPs(conn, sql_setProjectModule);
			ps.setLong(1, projectId);
			ps.setString(2, module);
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			Log.pr("ProjectManager.setProjectModule: " + e.getMessage());
		} finally {
			DBConnection.closeConnectionMaster(conn);
		}
	}

	private File getPropertiesFile(long projectId, long userId) throws Exception {
		return new File(ProjectSO.getInstance().getUserProjectDir(projectId, userId), Constants.USER_PROJECT_PROPS_FILENAME);
	}

	/**
	 * The properties the user saved for the project (user_project_props.xml in the project),
	 * the default JDK when there are none.
	 */
	public ResultObject getProjectProperties(long projectId, long userId) {
		ResultObject ro = new ResultObject();
		try {
			// With no saved file the config options stay as the constructor sets them and only the
			// JDK is filled in.
			ProjectProperties pp = new ProjectProperties(projectId);
			File f = getPropertiesFile(projectId, userId);
			if (f.exists()) {
				Properties props = new Properties();
				InputStream is = new FileInputStream(f);
				props.loadFromXML(is);
				is.close();
				pp.setConfigOptions(new HashMap(props));
			}
			// A saved JDK value wins; otherwise DEFAULT_JDK is used, also when the file exists but
			// names no JDK.
			pp.setUserJdk(pp.getProjectJDKValue() != null ? pp.getProjectJDKValue() : Constants.DEFAULT_JDK);
			ro.result = pp;
		} catch (Exception e) {
			e.printStackTrace();
			ro.error = "Error occurred while reading the project properties: " + e.getMessage();
		}
		return ro;
	}

	public ResultObject saveProjectProperties(ProjectProperties pp, long userId) {
		ResultObject ro = new ResultObject();
		try {
			Properties props = new Properties();
			// Only the config options are written, replacing the whole file that
			// getProjectProperties reads back.
			props.putAll(pp.getConfigOptions());
			OutputStream os = new FileOutputStream(getPropertiesFile(pp.getProjectId(), userId));
			props.storeToXML(os, "project properties");
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			ro.error = "Error occurred while saving the project properties: " + e.getMessage();
		}
		return ro;
	}

	/**
	 * The dotted name maps to nested folders: com.a.b becomes java_src/com/a/b under the project.
	 */
	private String getPackageDir(Project project, User user, String pkgName) {
		return ProjectSO.getInstance().getUserProjectDir(project, user) + "/" + Constants.JAVA_SRC_DIR_NAME + "/" + pkgName.replace('.', '/');
	}

	public ResultObject addPackage(Long projectId, Long userId, String pkgName) {
		ResultObject ro = new ResultObject();
		try {
			// An invalid name stops here, before anything is registered or created; the reason is
			// read from the static Util.errorMessage.
			if (!Util.checkPackageName(pkgName)) {
				ro.error = Util.errorMessage;
				return ro;
			}
			Project project = getProjectInfo(projectId.longValue());
			User user = AppServer.getUserManager().getUserObject(userId);
			// A false return means the name is already registered; the folder is created only
			// after a successful registration.
			if (!NewPackageSO.getInstance().addPackage(project, user, pkgName)) {
				ro.error = "Package " + pkgName + " already exists.";
				return ro;
			}
			new File(getPackageDir(project, user, pkgName)).mkdirs();
			ro.result = pkgName;
		} catch (Exception e) {
			e.printStackTrace();
			ro.error = "Error occurred while adding the package: " + e.getMessage();
		}
		return ro;
	}

	/**
	 * Removes the package and its files (not its sub-packages).
	 */
	public ResultObject removePackage(Long projectId, Long userId, String pkgName) {
		ResultObject ro = new ResultObject();
		try {
			Project project = getProjectInfo(projectId.longValue());
			User user = AppServer.getUserManager().getUserObject(userId);
			// The package leaves the registry first, then its files go, then its folder.
			NewPackageSO.getInstance().removePackage(project, user, pkgName);
			String pkgDir = getPackageDir(project, user, pkgName);
			DiskUtil.getInstance().deleteFilesInDir(pkgDir);
			DiskUtil.getInstance().deleteDir(pkgDir);
		} catch (Exception e) {
			e.printStackTrace();
			ro.error = "Error occurred while removing the package: " + e.getMessage();
		}
		return ro;
	}

	/**
	 * Renames the package and moves its files.
	 */
	public ResultObject renamePackage(Long projectId, Long userId, String oldName, String newName) {
		// addPackage validates, registers and creates the new package first; if it fails, the old
		// package is left as it was.
		ResultObject ro = addPackage(projectId, userId, newName);
		if (ro.error != null) {
			return ro;
		}
		try {
			Project project = getProjectInfo(projectId.longValue());
			User user = AppServer.getUserManager().getUserObject(userId);
			// Only once the new package exists is the old one unregistered, its files moved into
			// the new folder and its folder removed.
			NewPackageSO.getInstance().removePackage(project, user, oldName);
			String oldDir = getPackageDir(project, user, oldName);
			if (!DiskUtil.getInstance().moveFiles(oldDir, getPackageDir(project, user, newName))) {
				ro.error = "Error occurred while moving the files of package " + oldName + ".";
			}
			DiskUtil.getInstance().deleteDir(oldDir);
		} catch (Exception e) {
			e.printStackTrace();
			ro.error = "Error occurred while renaming the package: " + e.getMessage();
		}
		return ro;
	}

	public void addDir(Long projectId, String dirPath, String dir, Long userId) throws Exception {
		// dirPath is relative to the project folder; dir is created inside it, and any result
		// other than DIR_CREATED becomes an exception.
		String path = ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue()) + "/" + dirPath;
		if (DiskUtil.getInstance().createDir(path, dir) != DiskUtil.DIR_CREATED) {
			throw new Exception("Directory " + dir + " already exists or could not be created.");
		}
	}

	public void deleteDir(Long projectId, String dirPath, String dir, Long userId) throws Exception {
		String path = ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue()) + "/" + dirPath;
		// A false return from forceDeleteDir for dirPath/dir becomes an exception, as addDir does
		// for creation.
		if (!DiskUtil.getInstance().forceDeleteDir(path + "/" + dir)) {
			throw new Exception("Directory " + dir + " could not be deleted.");
		}
	}

	public Hashtable renameDir(Long projectId, String dirPath, String oldName, String newName, Long userId) {
		Hashtable result = new Hashtable();
		try {
			String path = ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue()) + "/" + dirPath;
			// DIR_EXISTS is told apart from other failures; an empty Hashtable means the rename
			// worked.
			int res = DiskUtil.getInstance().renameDir(path, oldName, newName);
			if (res == DiskUtil.DIR_EXISTS) {
				result.put(Constants.HK_ERROR, "Directory " + newName + " already exists.");
			} else if (res != DiskUtil.ACTION_SUCCESS) {
				result.put(Constants.HK_ERROR, "Directory " + oldName + " could not be renamed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.put(Constants.HK_ERROR, e.getMessage());
		}
		return result;
	}

	/**
	 * The absolute path of the project as the user works on it.
	 */
	public String getProjectTotalDirPathForTheUserConsideringTheProjectType(Long projectId, Long userId) throws Exception {
		// Gives exactly the folder ProjectSO.getUserProjectDir returns for this project and user.
		return ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue());
	}
}
