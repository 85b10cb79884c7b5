/*
 * Creates, opens and lists a user's C/C++ projects, and reports every outcome in a ResultObject,
 * with failures in its error field. Creating registers the project through the database package on
 * the master connection and only then makes the project folder under the user's projects folder.
 * Opening skips the database and rebuilds the tree from disk: readNode walks the project folder
 * into Directory and NCFile nodes, and the nodes are attached to a shallow clone of the stored
 * project info and then sorted. Listing reads the user's projects from a result set into a
 * name-to-id map.
 */
package com.evrebex.c_plugin.server;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.server.mysql_procs.ProjectFile_DBpkg;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.projectserver.util.ProjectUtil;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DBConnection;
import com.evrebex.util.Util;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * The C/C++ projects of the users: a row of the project table (type C/C++) and a folder under the
 * user's projects folder; the compiler's output folder is not part of the project's tree.
 */
public class CPPProjectImpl
{
	public ResultObject createProject(Long userId, String projectName)
	{
		ResultObject result = new ResultObject();
		Connection conn = null;
		try
		{
			User user = AppServer.getUserManager().getUserObject(userId);
			String projectsDirPath = user.getTotalDirPath() + "/" + Constants.PROJECTS_DIR_NAME;
			String projectDir = ProjectUtil.generateProjectDirFromName(projectName);
			conn = DBConnection.getConnectionMaster();
			// The database call gets two out slots; only the first one, read as an error message,
			// is looked at here.
			Object[] outObjectArray = new Object[2];
			ProjectFile_DBpkg.createProjectWithTypeAndUserId(conn, userId.longValue(), projectName, projectDir, projectsDirPath,
					Constants.CPP_PROJECT_TYPE, outObjectArray);
			// A non-null, non-empty first slot means the database refused the project, so the
			// method returns before any folder is made on disk.
			if(outObjectArray[0] != null && outObjectArray[0].toString().length() > 0)
			{
				result.error = outObjectArray[0];
				return result;
			}
			// The folder name comes from ProjectUtil's conversion of the project name, placed
			// under the projects folder resolved against the root.
			File dir = new File(Util.getTotalDirPathWithRoot(projectsDirPath), projectDir);
			dir.mkdirs();
			// On success the result is the path of the new project folder, not a Project object.
			result.result = dir.getPath();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result.error = e.getMessage();
		}
		finally
		{
			// Runs on the early error return and after an exception too, so the master connection
			// is handed back in every path.
			DBConnection.closeConnectionMaster(conn);
		}
		return result;
	}

	public ResultObject openProjectForUser(Long userId, String projectName) throws Exception
	{
		ResultObject result = new ResultObject();
		Project project = ProjectSO.getInstance().getProjectInfo(userId, projectName);
		if(project == null)
		{
			result.error = Constants.ERROR_MESSAGE_PROJECT_DOESNT_EXIST;
			return result;
		}
		User user = AppServer.getUserManager().getUserObject(userId);
		Project proj_clone = project.shallowClone();
		File[] files = new File(ProjectSO.getInstance().getUserProjectDir(project, user)).listFiles();
		for(int i = 0; files != null && i < files.length; i++)
		{
			// Only a top-level entry named exactly "output" is left out; a folder of that name
			// deeper in the tree is still read by readNode.
			if(!files[i].getName().equals("output"))
				proj_clone.addProjectNode(readNode(files[i], proj_clone, ""));
		}
		com.evrebex.dataobjects.ProjectUtil.getInstance().sortNodes(proj_clone);
		result.result = proj_clone;
		return result;
	}

	/**
	 * Builds one tree node recursively; top-level nodes get the empty dirPath, and each child gets
	 * its parent directory's relative path.
	 */
	private Object readNode(File file, Object parent, String dirPath)
	{
		if(file.isDirectory())
		{
			Directory dir = new Directory();
			dir.setName(file.getName());
			dir.setParentObject(parent);
			dir.setDirPath(dirPath);
			File[] files = file.listFiles();
			for(int i = 0; i < files.length; i++)
				dir.addProjectNode(readNode(files[i], dir, dir.getRelativeDirPath()));
			return dir;
		}
		NCFile ncFile = new NCFile();
		ncFile.setName(file.getName());
		ncFile.setParentObject(parent);
		ncFile.setDirPath(dirPath);
		// Compilable means the name ends in .c or .cpp in any case: "Main.CPP" is compilable,
		// while "util.h" and "a.cc" are not.
		ncFile.setCanBeCompiled(file.getName().toLowerCase().endsWith(".c") || file.getName().toLowerCase().endsWith(".cpp"));
		return ncFile;
	}

	/** The user's projects: name -> project id. */
	public ResultObject getProjectListForUser(Long userId)
	{
		ResultObject result = new ResultObject();
		Connection conn = null;
		try
		{
			conn = DBConnection.getConnection();
			Object[] outObjectArray = new Object[3];
			// The result set comes back in the third out slot; when that slot is null the first
			// slot is returned as the error.
			ProjectFile_DBpkg.getUserProjects(conn, -1, userId.longValue(), outObjectArray);
			if(outObjectArray[2] == null)
			{
				result.error = outObjectArray[0];
				return result;
			}
			HashMap projects = new HashMap();
			ResultSet rs = (ResultSet) outObjectArray[2];
			while(rs.next())
				projects.put(rs.getString("ProjectName"), new Long(rs.getLong("ProjectId")));
			rs.close();
			result.result = projects;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result.error = e.getMessage();
		}
		finally
		{
			DBConnection.closeConnection(conn);
		}
		return result;
	}

	private static CPPProjectImpl SINGLETON = new CPPProjectImpl();

	public static CPPProjectImpl getInstance()
	{
		return SINGLETON;
	}
}
