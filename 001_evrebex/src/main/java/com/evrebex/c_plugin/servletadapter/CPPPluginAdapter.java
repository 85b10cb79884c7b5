/*
 * Reads a serialized ArrayList from the request, resolving only ArrayList, String, Long and Number
 * classes, and dispatches on element 0 to addFolder, addFile or delete. Each of these first looks
 * up the user's project by name through getProject, which throws when there is none. It then calls
 * the project manager or file manager with that project's numeric id. Failures during dispatch
 * become the error text of a ResultObject, which is serialized back as the reply.
 */
package com.evrebex.c_plugin.servletadapter;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The C/C++ plug-in's project server: folders and files of a user's C/C++ project, named by the
 * project's name and their path below it ("/dir/sub"). The request is a serialized ArrayList whose
 * element 0 is the function, the reply one serialized ResultObject.
 */
public class CPPPluginAdapter extends HttpServlet
{
	public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		try{
			// Overriding resolveClass limits deserialization to what a request holds: the list,
			// its String and Long elements, and Number, the superclass that Long's serialized form
			// refers to; any other class stops reading with an InvalidClassException.
			ObjectInputStream br = new ObjectInputStream(req.getInputStream()){
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException{
					String n = desc.getName();
					if(!n.equals("java.util.ArrayList") && !n.equals("java.lang.String") && !n.equals("java.lang.Long") && !n.equals("java.lang.Number")){
						throw new InvalidClassException(n, "Class not allowed in request.");
					}
					return super.resolveClass(desc);
				}
			};
			ArrayList alFuncAndParams = (ArrayList)br.readObject();
			ResultObject result = null;
			// A missing project, a wrong element cast or a manager failure is turned into a
			// ResultObject carrying the message, so the client still receives a reply object.
			try{
				result = functionBranchOff(alFuncAndParams);
			}catch(Throwable t){
				t.printStackTrace();
				Log.logException(t);
				result = new ResultObject();
				result.error = "Error occurred in CPPPluginAdapter.service(): "+t.getMessage();
			}
			ObjectOutputStream bw = new ObjectOutputStream(resp.getOutputStream());
			bw.writeObject(result);
			bw.flush();
			bw.close();
		}catch(Throwable ce){
			ce.printStackTrace();
		}
	}

	public ResultObject functionBranchOff(ArrayList al) throws Exception
	{
		// The elements after the function name are its parameters in order: addFolder and addFile
		// take name, project name, dir path and user id; delete takes complete path, project name
		// and user id.
		String func = (String)al.get(0);
		ResultObject result = null;
		if(func.equals("addFolder")){
			result = addFolder((String)al.get(1), (String)al.get(2), (String)al.get(3), (Long)al.get(4));
		}else if(func.equals("addFile")){
			result = addFile((String)al.get(1), (String)al.get(2), (String)al.get(3), (Long)al.get(4));
		}else if(func.equals("delete")){
			result = delete((String)al.get(1), (String)al.get(2), (Long)al.get(3));
		}
		return result;
	}

	/**
	 * The user's project of that name; an Exception when there is none.
	 */
	static Project getProject(Long userId, String projectName) throws Exception
	{
		Project project = ProjectSO.getInstance().getProjectInfo(userId, projectName);
		if(project == null){
			throw new Exception("Project doesn't exist.");
		}
		return project;
	}

	ResultObject addFolder(String dirName, String projectName, String dirPath, Long userId) throws Exception
	{
		Project project = getProject(userId, projectName);
		// The folder is created on the server first; the Directory built afterwards describes it
		// for the client's tree, with the project's id as its root id.
		AppServer.getProjectManager().addDir(new Long(project.getId()), dirPath, dirName, userId);
		Directory dir = new Directory();
		dir.setName(dirName);
		dir.setDirPath(dirPath);
		dir.setRootId(project.getId());
		ResultObject ro = new ResultObject();
		ro.result = dir;
		return ro;
	}

	ResultObject addFile(String fileName, String projectName, String dirPath, Long userId) throws Exception
	{
		Project project = getProject(userId, projectName);
		Hashtable ht = AppServer.getFileManager().addFile(new Long(project.getId()), dirPath, fileName, userId);
		ResultObject ro = new ResultObject();
		// The file manager reports failure through the HK_ERROR entry of its Hashtable; an NCFile
		// is put in the result only when that entry is absent.
		ro.error = ht.get(Constants.HK_ERROR);
		if(ro.error == null){
			NCFile file = new NCFile();
			file.setName(fileName);
			file.setDirPath(dirPath);
			file.setRootId(project.getId());
			ro.result = file;
		}
		return ro;
	}

	/**
	 * Deletes the file or the folder (with all it holds) at the path.
	 */
	ResultObject delete(String completePath, String projectName, Long userId) throws Exception
	{
		Project project = getProject(userId, projectName);
		Long projectId = new Long(project.getId());
		// Example: "/src/util/a.c" splits into dirPath "/src/util" and name "a.c", while "/a.c"
		// gives dirPath "" and name "a.c".
		String dirPath = completePath.substring(0, completePath.lastIndexOf('/'));
		String name = completePath.substring(completePath.lastIndexOf('/')+1);
		ResultObject ro = new ResultObject();
		// The path is looked up on disk below the user's project directory to choose between
		// deleting a folder and a file; only the file branch puts an error into the ResultObject.
		if(new File(ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue())+completePath).isDirectory()){
			AppServer.getProjectManager().deleteDir(projectId, dirPath, name, userId);
		}else{
			ro.error = AppServer.getFileManager().deleteFile(projectId, dirPath, name, userId).get(Constants.HK_ERROR);
		}
		return ro;
	}
}
