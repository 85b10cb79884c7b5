/*
 * Manages per-user "net" projects: it records new projects in the master database and creates,
 * lists, writes and deletes their folders and files under the user's projects directory. Each
 * user-facing method turns a userId into a User through the UserManager and builds paths of the
 * form root/userDir/PROJECTS_DIR_NAME/project/... before touching the file system. saveTextFile,
 * addFolder, addFile and deleteFile first pass the built path through resolveInside, which rejects
 * any target whose canonical form leaves the projects directory. openProjectForUser walks a
 * project folder into a tree of Directory and NCFile nodes, recursing through readingDirectory.
 * Every caller shares one instance, returned by getInstance.
 */
package com.evrebex.adp_plugin.server.net;

import com.evrebex.c_plugin.server.CustomBufferedInputStream;
import com.evrebex.c_plugin.server.CustomBufferedOutputStream;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.server.adminserver.UserManager;
import com.evrebex.server.mysql_procs.ProjectFile_DBpkg;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.projectserver.util.ProjectUtil;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DBConnection;
import com.evrebex.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;

/**
* Responsible for every type of work with the project.
* 
*/


public class NetProjectImpl {
	
	/**
	 * Fetched once when the shared instance is built, so AppServer must already supply a user
	 * manager when this class is first initialized.
	 */
	UserManager um = null;
	/**
	 * Private, so the eagerly built SINGLETON is the only instance.
	 */
	private NetProjectImpl(){
			um = AppServer.getUserManager();
	}
	
	/**
	 * Returns the absolute path of the new project folder in result.result, or the exception
	 * message in result.error.
	 */
	public ResultObject createProject(Long userId,String projectName){
		ResultObject result = new ResultObject();
		try{
			User user = um.getUserObject(userId);
			String userProjectPath = user.getTotalDirPath();
			String userNetprojectPath = new StringBuffer().append(userProjectPath).append("/").append(Constants.PROJECTS_DIR_NAME).toString();
			String projectDirName   = ProjectUtil.generateProjectDirFromName(projectName);
			// The database receives the projects path before the root is prefixed at the next
			// line. A failed insert throws here, so no folder is created for it.
			insertProjectIntoDB(projectName,projectDirName,userNetprojectPath,userId,true);
			userNetprojectPath = Util.getTotalDirPathWithRoot(userNetprojectPath);
			// Creates the project folder under the now root-prefixed projects directory.
			createProjectDirStructure(userNetprojectPath,projectDirName);
			result.result = new StringBuffer().append(userNetprojectPath).append("/").append(projectDirName).toString();
		}catch (Exception e) {
			e.printStackTrace();
			result.error = e.getMessage();
		}
		return result;
	}
	
	/**
	 * Entry in to master database for a project for a particular user.
	 * @param name
	 * @param dir
	 * @param dirPath
	 * @param userId
	 * @param collab
	 */
	
	public void insertProjectIntoDB(String name,String dir, String dirPath,long userId, boolean collab){
		
		Connection conn=null; 
		try{
			conn = DBConnection.getConnectionMaster();
			Object[] outObjectArray = new Object[2];
			// The procedure stores the project with the fixed type "net" and reports failure
			// through slot 0 of the output array. Any non-empty message there is raised as an
			// exception.
			ProjectFile_DBpkg.createProjectWithTypeAndUserId(conn, userId, name, dir, dirPath, "net", outObjectArray);
			if(outObjectArray[0]!=null && outObjectArray[0].toString().length()>0)
				throw new Exception(outObjectArray[0].toString());
			
			}catch(Exception e){
				e.printStackTrace();
				// Wrapping in an unchecked exception stops callers such as createProject before
				// they create the folder.
				throw new RuntimeException(e.getMessage(), e);
			}
			finally{
				// Runs on success and on failure, so the master connection is always released.
				DBConnection.closeConnectionMaster(conn);
			}
		}
	
	/**
	 * Creates the directory structure for a project in file system under user's directory.
	 * @param commonDir
	 * @param projDir
	 */
	
	public void createProjectDirStructure(String commonDir,String projDir){	
		// mkdir creates only the last level, so commonDir must already exist. A folder that
		// already exists is left as it is, and no exception is raised.
		File prjDir = new File(commonDir,projDir);
		prjDir.mkdir();					
	}
	
	/**
	 * Opening project at first time for a particular user.
	 * @param userId
	 * @param projectName
	 * @return
	 * @throws Exception
	 */
	
	public ResultObject openProjectForUser(Long userId,String projectName)throws Exception{
		ResultObject result = new ResultObject();
		String projectPath=null;
		Directory cSharpDir=null;
		NCFile cSharpFile=null;
		Project proj_clone=null;
			try{
				User user = um.getUserObject(userId);
				ProjectSO projSO = ProjectSO.getInstance();
				Project project = projSO.getProjectInfo(userId, projectName);
				// An unknown project name returns only an error, with no exception.
				if(project== null){
					result.error = "Project doesn't exist.";
					return result;
				}
				// The folder comes from project.getDir(), the stored directory name, not from
				// projectName.
				projectPath = new StringBuffer().append(Util.getTotalDirPathWithRoot(user.getTotalDirPath())).append("/").append(Constants.PROJECTS_DIR_NAME).append("/").append(project.getDir()).toString();
				// Nodes are attached to this clone rather than to the Project returned by
				// ProjectSO.
				proj_clone = project.shallowClone();
			}catch (Exception e) {
				e.printStackTrace();
				result.error = e.getMessage();
				result.errorDetails = Util.getExceptionTrace(e);
				return result;
			}
		   File projStructure =new File(projectPath);
		   // This runs outside the try. If the folder is missing, listFiles returns null, the loop
		   // throws, and the exception leaves the method.
		   File dir[] = projStructure.listFiles();
		   for (int i = 0; i < dir.length; i++) {   
				if(dir[i].isDirectory()){
					cSharpDir = new Directory();
					cSharpDir.setParent(proj_clone);
					cSharpDir.setName(dir[i].getName());
					// Top-level nodes get an empty dirPath. Deeper nodes take theirs from the
					// parent's relative path in readingDirectory.
					cSharpDir.setDirPath("");
					readingDirectory(dir[i], cSharpDir);
					proj_clone.addProjectNode(cSharpDir);
				}
				else{
					cSharpFile = new NCFile();
					cSharpFile.setName(dir[i].getName());
					// The extension test ignores case, so "Main.cs" and "MAIN.CS" are both marked
					// as compilable.
					if(dir[i].getName().toUpperCase().endsWith(".CS"))
						cSharpFile.setCanBeCompiled(true);
					cSharpFile.setParent(proj_clone);
					cSharpFile.setDirPath("");
					proj_clone.addProjectNode(cSharpFile);
				}
		   }
		   // Sorting runs only once, after the whole tree has been built.
		   com.evrebex.dataobjects.ProjectUtil.getInstance().sortNodes(proj_clone);
		   result.result= proj_clone ;
		   return result;
	}
	
		
	/**
	 * Recursively reads the contents of a directory and adds them as nodes to the parent.
	 * Inside a "bin" directory only DLL files are picked.
	 * @param projectFile
	 * @param parent
	 */
	
	
	public void readingDirectory(File projectFile,Directory parent){
		Directory cSharpDir=null;
		NCFile cSharpFile=null;
		// The test uses the node name and ignores case. Only the direct contents of a "bin" folder
		// are filtered, because subfolders there are skipped and never recursed into.
		boolean pickOnlyDlls = false;
		if(parent.getName().equalsIgnoreCase("bin"))
			pickOnlyDlls = true;
			// listFiles returns null for an unreadable folder, and the loop then throws.
			File fileList[] = projectFile.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			if(fileList[i].isDirectory()){
				if(pickOnlyDlls)
					continue;
					cSharpDir = new Directory();
					cSharpDir.setName(fileList[i].getName());
					cSharpDir.setParent(parent);
					cSharpDir.setDirPath(parent.getRelativeDirPath());
					// The subtree is filled before the node is attached to its parent.
					readingDirectory(fileList[i], cSharpDir);
					parent.addProjectNode(cSharpDir);
			}
			else{
				// Inside bin, "x.dll" is kept and "x.pdb" is skipped.
				if(pickOnlyDlls && !fileList[i].getName().toUpperCase().endsWith(".DLL"))
					continue;
					cSharpFile = new NCFile();
					cSharpFile.setName(fileList[i].getName());
					if(fileList[i].getName().toUpperCase().endsWith(".CS"))
					cSharpFile.setCanBeCompiled(true);
					cSharpFile.setParent(parent);
					cSharpFile.setDirPath(parent.getRelativeDirPath());
					parent.addProjectNode(cSharpFile);
			}
		}	
		}
	
	
	/**
	 * Reads the file in 1024-byte chunks and casts each byte to one char, with no charset
	 * decoding. On an exception it returns whatever was read so far, so an unreadable file yields
	 * an empty string.
	 */
	public String fileContent(File file){
		StringBuffer sb = new StringBuffer();
		CustomBufferedInputStream cbis=null; 
		try{
			byte b[] = new byte[1024];
			cbis = new CustomBufferedInputStream(new FileInputStream(file));
			int len;
			while((len = cbis.read(b))>-1){
			for (int i = 0; i < len; i++) 
				sb.append((char)b[i]);
			}
			cbis.close();
		}catch(Exception e){
			e.printStackTrace();
		}
			return sb.toString();
	}
	
/**
 * Writes the given content to the file.
 * @param content
 * @param file
 */
	
	public void writeFileContent(String content,File file){
		CustomBufferedOutputStream cbis=null; 
		try{
			// FileOutputStream truncates an existing file. getBytes uses the platform default
			// charset, and failures are only logged.
			cbis = new CustomBufferedOutputStream(new FileOutputStream(file));
			cbis.write(content.getBytes());
			cbis.flush();cbis.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Responsible to save the contents of a opened text file from the editor to file system.
	 * @param projectName
	 * @param dirPath
	 * @param file
	 * @param inps
	 * @param userId
	 */
	
	public ResultObject saveTextFile(String projectName,String dirPath,String file,InputStream inps, long userId){
		ResultObject result = new ResultObject();
		try{
			User user = um.getUserObject(userId);
			String userProjectPath = Util.getTotalDirPathWithRoot(user.getTotalDirPath());
			String userNetprojectPath = new StringBuffer().append(userProjectPath).append("/").append(Constants.PROJECTS_DIR_NAME).toString();
			String filePath = new StringBuffer().append(userNetprojectPath).append("/").append(projectName).append("/").append(dirPath).append("/").append(file).toString();
			// Throws if the path leaves the projects directory, and the message ends up in
			// result.error. Example: with dirPath "../../x", the canonical path falls outside base
			// + separator.
			File targetFile = resolveInside(userNetprojectPath, filePath);
			CustomBufferedOutputStream bos = new CustomBufferedOutputStream(new FileOutputStream(targetFile));
			// The stream is copied in 4000-byte blocks until read returns -1, replacing the
			// target's previous content.
			int bufferCount = 4*1000;
			byte[] b = new byte[bufferCount];
			int count = 0;
			while( (count = inps.read(b,0,bufferCount))!= -1){
				bos.write(b,0,count);
			}
			inps.close();
			bos.flush(); bos.close();
		}catch (Exception e) {
			e.printStackTrace();
			result.error = e.getMessage();
		}
	    // On success nothing is set, so callers detect failure only through a non-null error.
	    return result;
	} 
	/**
	 * To add new folder in the solution directory
	 * @param dirName
	 * @param projectName
	 * @param dirPath
	 * @param userId
	 * @return
	 */
	
	public ResultObject addFolder(String dirName,String projectName,String dirPath, Long userId){
		ResultObject ro = new ResultObject();
		try{
			User cUser = um.getUserObject(userId);
			String userProjectPath = Util.getTotalDirPathWithRoot(cUser.getTotalDirPath());
			String userNetprojectPath = new StringBuffer().append(userProjectPath).append("/").append(Constants.PROJECTS_DIR_NAME).toString();
			String totalDirPath = new StringBuffer().append(userNetprojectPath).append("/").append(projectName).append("/").append(dirPath).append("/").append(dirName).toString();
			File createDir = resolveInside(userNetprojectPath, totalDirPath);
			// A folder that already exists is not an error. The returned Directory describes it
			// either way.
			if(!createDir.exists())
				createDir.mkdir();
			Directory dir = new Directory();
			dir.setName(dirName);
			dir.setDirPath(dirPath);
			ro.result=dir;
		}catch (Exception e) {e.printStackTrace();}
		return ro;
	}
	/**
	 * Creates a new empty file in the project directory on the file system.
	 * @param fileName
	 * @param projectName
	 * @param dirPath
	 * @param userId
	 * @return
	 */
	public ResultObject addFile(String fileName,String projectName,String dirPath,Long userId ){
		ResultObject ro = new ResultObject();
		try{
			
			User user = um.getUserObject(userId);
			String userProjectPath = Util.getTotalDirPathWithRoot(user.getTotalDirPath());
			String userNetprojectPath = new StringBuffer().append(userProjectPath).append("/").append(Constants.PROJECTS_DIR_NAME).toString();
		
			String totalFilePath = new StringBuffer().append(userNetprojectPath).append("/").append(projectName).append("/").append(dirPath).append("/").append(fileName).toString();
			File createFile = resolveInside(userNetprojectPath, totalFilePath);			
			// createNewFile returns false when the file already exists, which becomes the error.
			// The file is never overwritten.
			if(!createFile.createNewFile())
				ro.error="file allready exists";
			else{	
				NCFile file= new NCFile();
				file.setName(fileName);
				// The file was just created empty, so this normally reads an empty string.
				file.setContent(fileContent(createFile));
				file.setDirPath(dirPath);
				ro.result= file;
			}		
		}catch (Exception e) {e.printStackTrace();}
		return ro;
	}
	
	/**
	 * Responsible for deleting a file from file system.
	 * @param completePath
	 * @param projectName
	 * @param userId
	 * @return
	 */
	 public ResultObject deleteFile(String completePath,String projectName,Long userId){
		    ResultObject result = new ResultObject();
	    	try{
	    		User user = um.getUserObject(userId);
				String userProjectPath = Util.getTotalDirPathWithRoot(user.getTotalDirPath());
				String userNetprojectPath = new StringBuffer().append(userProjectPath).append("/").append(Constants.PROJECTS_DIR_NAME).toString();
				// completePath is relative to the project folder and may name a file or a
				// directory.
				String totalFilePath = new StringBuffer().append(userNetprojectPath).append("/").append(projectName).append("/").append(completePath).toString();
				File selectedFile = resolveInside(userNetprojectPath, totalFilePath);
	    		if(selectedFile.isDirectory()){
	    			deleteCompleteDir(selectedFile);
	    		}
	    		else	
	    			selectedFile.delete();
	    		}
	    		catch(Exception e){
	    			e.printStackTrace();
	    			result.error = new StringBuffer().append("An error ").append(e.getMessage()).append(" occurred while deleteing file ").append(completePath).toString();
	    		}
	    		// This is set after the catch, so it is present even when error is set. Callers
	    		// must check error to detect a failure.
	    		result.result="Deleted successfully"; 
	    		return result;
	    }
	 /**
	  * Helper method for recursively deleting every file under a folder.
	  * @param file
	  */

	 public void deleteCompleteDir(File file){
		  // Depth-first: a directory's contents are removed before the directory itself, since a
		  // non-empty directory cannot be deleted.
		  File list[]=file.listFiles();
		  for (int i = 0; i < list.length; i++) {
		   if(list[i].isDirectory())
		    deleteCompleteDir(list[i]);
		   else
		    list[i].delete();	
		  }
		  file.delete();
		 }

	 /**
	  * Both paths are canonicalized, which resolves ".." and symbolic links before the prefix
	  * test.
	  */
	 private static File resolveInside(String baseDir, String path) throws IOException {
		 File base = new File(baseDir).getCanonicalFile();
		 File target = new File(path).getCanonicalFile();
		 String basePath = base.getPath();
		 // The trailing separator stops a sibling from matching. Example: base "/r/P" becomes
		 // "/r/P/", so "/r/P2/a" is rejected. The base directory itself is rejected too.
		 if (!basePath.endsWith(File.separator))
			 basePath = basePath + File.separator;
		 if (!target.getPath().startsWith(basePath))
			 throw new IOException("Path is outside the projects directory: " + path);
		 return target;
	 }

     /**
      * Built eagerly when the class is initialized, which runs the constructor and its UserManager
      * lookup.
      */
     private static NetProjectImpl SINGLETON = new NetProjectImpl();
     public static NetProjectImpl getInstance(){
    	 return SINGLETON;
     }
}
