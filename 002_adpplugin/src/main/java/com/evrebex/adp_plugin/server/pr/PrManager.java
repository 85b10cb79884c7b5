/*
 * Imports sample projects from the directory tree under PR_ROOT_DIR into a user's workspace, and
 * serves each sample's readme, test class, VM type and brief from its files. importCodeToProject
 * first looks up whether the user already owns a project of that name. If so, it only copies files
 * into that project. If not, it creates one through the service for the language (Java, net or
 * C/C++), records it in the pr user details, tags its module, and then copies. For Java, it then
 * walks java_src and registers each declared package. Every path into the root goes through
 * getPrPath, and callers share one instance from getInstance.
 */
package com.evrebex.adp_plugin.server.pr;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.adp_plugin.server.net.AdpNetManager;
import com.evrebex.adp_plugin.server.net.NetProjectImpl;
import com.evrebex.c_plugin.server.CPPProjectImpl;
import com.evrebex.c_plugin.server.CProjectManager;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ProjectProperties;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.server.adminserver.UserManager;
import com.evrebex.server.mysql_procs.ProjectFile_DBpkg;
import com.evrebex.server.projectserver.ProjectManager;
import com.evrebex.server.projectserver.entity.NewPackageSO;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.DiskUtil;
import com.evrebex.server.util.Log;
import com.evrebex.server.util.XMLManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrManager {
	UserManager um = null;
	ProjectManager pm = null;		
	
	/**
	 * Private, so the SINGLETON field holds the only instance. Both managers are fetched from
	 * AppServer once here and used by every method.
	 */
	private PrManager(){
		um = AppServer.getUserManager();
		pm = AppServer.getProjectManager();
	}
	
	/**
	 * Returns a ResultObject whose result is the project id and whose error holds a message when a
	 * step failed. The language is matched ignoring case against "Java", "net" and "C/C++". Any
	 * other value copies nothing, and for a new project it also creates nothing and leaves result
	 * null.
	 */
	public ResultObject importCodeToProject(Long userId, String projectDirName, String language) {
		ResultObject res_obj = new ResultObject();
		String projectName = projectDirName;
		//checking if project exists for that user
		Connection conn = null;
		Long projectId = null;
		try{
			conn = DBConnection.getConnection();
			// Slot 0 carries an error message and slot 1 the existing project id. A non-empty
			// message, or an exception, leaves projectId null, which sends control into the
			// creation branch below.
			Object[] outObjectArray = ProjectFile_DBpkg.doesProjectExistForUser(conn, projectDirName, userId);
			if(outObjectArray[0] != null && !outObjectArray[0].toString().equals("")){
				String error = (String) outObjectArray[0];
			} else {
				projectId = (Long)outObjectArray[1];
			}
		} catch(Exception e) {
			e.printStackTrace();
		}finally{
			DBConnection.closeConnection(conn);
		}

		Project project = null;
		// The project already exists, so the sample files are copied into the user's directory
		// again. Any failure here is only printed, so the caller still gets the id with no error.
		if(projectId != null && projectId>0) {
			res_obj.result = projectId;
			try{
				User user = um.getUserObject(userId);
				project = pm.getProjectInfo(projectId);
				String user_proj_dir = ProjectSO.getInstance().getUserProjectDir(project, user);
				// getPrPath throws IOException for a directory name that leaves the root; the
				// catch below absorbs it.
				String proj_dir = getPrPath(projectDirName, PrConstants.PR_MODULE);
				if("Java".equalsIgnoreCase(language)){
					copyProjectToProjectDir(proj_dir, user_proj_dir);
					goIntoProjectDirAndAddpackage(user_proj_dir, user, project);
				}else if("net".equalsIgnoreCase(language)){
					copyProjectToProjectDir(proj_dir, user_proj_dir);
				}else if("C/C++".equalsIgnoreCase(language)){
					copyProjectToProjectDir(proj_dir, user_proj_dir);
				}
			}catch(Throwable t){
				t.printStackTrace();
			}
			
		} else {
		// project doesn't exist for the user yet.
			User user = null;
			try{
				user=um.getUserObject(userId);
			}catch(Exception ex){
				ex.printStackTrace();
				res_obj.error="An error occurred while getting user info. "+ex.getMessage();
				return res_obj;
			}
			if("Java".equalsIgnoreCase(language)){
				try{
					Hashtable res = null;
					// createProject reports through a Hashtable: HK_ERROR on failure,
					// HK_PROJECT_ID on success. An error is only logged, and projectId then stays
					// null.
					res = pm.createProject(user.getAccountId(), userId,
							projectName);
					if (res.containsKey(Constants.HK_ERROR)) {
						Log.pr("ClManager.createNewProject : Error while creating new project. " + res.get(Constants.HK_ERROR));
					} else if (res.containsKey(Constants.HK_PROJECT_ID)) {
						projectId = (Long) res.get(Constants.HK_PROJECT_ID);
					}
					//inserting into pr_users too.
					try{
						// Writes go through the master connection, which the finally closes even
						// if the insert throws.
						conn = DBConnection.getConnectionMaster();
						Pr_DBpkg.insertIntoPrUserDetails(conn, userId, projectName);
					}finally{
						DBConnection.closeConnectionMaster(conn);
					}
					
					if (projectId == null || projectId.longValue() == -1) {
						Log.pr("ClManager.createNewProject : Error while creating new project. projectId=-1");
					}
					//set project module.		
					pm.setProjectModule(projectId, PrConstants.PR_MODULE);
					
					ResultObject ro = pm.getProjectProperties(projectId, userId);
					if (ro.error != null) {
						Log.pr("ClManager.createNewProject : Error while getting project properties.");
						Log.pr(ro.error.toString());						
					}
					ProjectProperties propro = (ProjectProperties) ro.result;
					HashMap configOptions = propro.getConfigOptions();
					// The JDK is set both in the config map and as the user JDK before saving, so
					// both hold ADP_PROJECT_JDK.
					configOptions.put("jdk_value", AdpConstants.ADP_PROJECT_JDK);
					propro.setUserJdk(AdpConstants.ADP_PROJECT_JDK);
					ro = pm.saveProjectProperties(propro, userId);
					if (ro.error != null) {
						Log.pr("ClManager.createNewProject : Error while saving project properties.");
						Log.pr(ro.error.toString());						
					}				
					
					res_obj.result=projectId;
					
					project  = pm.getProjectInfo(projectId);
					String user_proj_dir = ProjectSO.getInstance().getUserProjectDir(project, user);
					String proj_dir = getPrPath(projectDirName, PrConstants.PR_MODULE);
					copyProjectToProjectDir(proj_dir, user_proj_dir);
					
					// Runs after the copy, so java_src already exists in the user's directory when
					// packages are scanned.
					goIntoProjectDirAndAddpackage(user_proj_dir, user, project);
				}catch(Exception ex){
					ex.printStackTrace();
					res_obj.error="An error occurred while copying tutorial files into user directory. "+ex.getMessage();
				}				
			} else if("net".equalsIgnoreCase(language)){
				// A creation error is only logged. The project is then reopened, and if that
				// throws or returns no project, project stays null and the null check below
				// returns an error.
				NetProjectImpl netProjImpl = NetProjectImpl.getInstance();
				ResultObject ro = netProjImpl.createProject(userId, projectName);
				if(ro.error != null){
					Log.pr("PrManager.createNewNetProject : Error while creating new net project. " + ro.error);						
				}
				try{
					ro = netProjImpl.openProjectForUser(userId, projectName);
					project = (Project) ro.result;
					AdpNetManager.getInstance().setProjectId(project, userId);
					res_obj.result=Long.valueOf(project.getId());
					pm.setProjectModule(project.getId(), PrConstants.PR_MODULE);
					//inserting into pr_users too.
					conn = DBConnection.getConnectionMaster();
					Pr_DBpkg.insertIntoPrUserDetails(conn, userId, projectName);
				}catch(Exception e) {
					e.printStackTrace();
				}finally{
					DBConnection.closeConnectionMaster(conn);
				}
				if(project == null){
					res_obj.error="An error occurred while opening the project.";
					return res_obj;
				}
				String user_proj_dir = ProjectSO.getInstance().getUserProjectDir(project, user);
				try {
				String proj_dir = getPrPath(projectDirName, PrConstants.PR_MODULE);
				copyProjectToProjectDir(proj_dir, user_proj_dir);
				}catch(Exception ex){
					ex.printStackTrace();
					res_obj.error="An error occurred while copying tutorial files into user directory. "+ex.getMessage();
				}
				
			} else if("C/C++".equalsIgnoreCase(language)){
				// Follows the same create, open, tag and insert sequence as the net branch,
				// through the C/C++ service.
				CPPProjectImpl cppProjImpl = CPPProjectImpl.getInstance();
				ResultObject ro = cppProjImpl.createProject(userId, projectName);
				if(ro.error != null){
					Log.pr("PrManager.createNewCppProject : Error while creating new cpp project. " + ro.error);						
				}
				try{
					ro = cppProjImpl.openProjectForUser(userId, projectName);
					project = (Project) ro.result;
					AdpNetManager.getInstance().setProjectId(project, userId);
					res_obj.result=Long.valueOf(project.getId());
					pm.setProjectModule(project.getId(), PrConstants.PR_MODULE);
					//inserting into pr_users too.
					conn = DBConnection.getConnectionMaster();
					Pr_DBpkg.insertIntoPrUserDetails(conn, userId, projectName);
				}catch(Exception e) {
					e.printStackTrace();
				}finally{
					DBConnection.closeConnectionMaster(conn);
				}
				if(project == null){
					res_obj.error="An error occurred while opening the project.";
					return res_obj;
				}
				String user_proj_dir = ProjectSO.getInstance().getUserProjectDir(project, user);
				try {
				String proj_dir = getPrPath(projectDirName, PrConstants.PR_MODULE);
				copyProjectToProjectDir(proj_dir, user_proj_dir);
				}catch(Exception ex){
					ex.printStackTrace();
					res_obj.error="An error occurred while copying tutorial files into user directory. "+ex.getMessage();
				}
			}
		}
		return res_obj;
	}
	
	/**
	 * Builds PR_ROOT_DIR/dirName/fileName and checks its normalized absolute form lies strictly
	 * below the root. With root /pr, dirName "../etc" gives /etc/project, which is rejected;
	 * dirName ".." with fileName "pr" gives /pr itself, which is also rejected. Path.startsWith
	 * compares whole name components, so /prx does not count as under /pr. The unnormalized string
	 * is returned.
	 */
	private static String getPrPath(String dirName, String fileName) throws IOException {
		Path base = new File(PrConstants.PR_ROOT_DIR + "/").toPath().toAbsolutePath().normalize();
		String path = PrConstants.PR_ROOT_DIR + "/" + dirName + "/" + fileName;
		Path target = new File(path).toPath().toAbsolutePath().normalize();
		if(!target.startsWith(base) || target.equals(base)){
			throw new IOException("Invalid project directory: " + dirName);
		}
		return path;
	}
	
	private void copyProjectToProjectDir(String tutorial_proj_dir,String user_project_dir) throws IOException {
		DiskUtil.getInstance().copyContentsFromDirToDir(tutorial_proj_dir, user_project_dir, false);
	}
	
	/**
	 * Only a top-level directory named exactly java_src is scanned, and only the first one found.
	 * listFiles returns null when the path isn't a readable directory, and the method then does
	 * nothing.
	 */
	private void goIntoProjectDirAndAddpackage(String projectDir, User user, Project project) {
		File dir = new File(projectDir);
		File[] files = dir.listFiles();
		if(files == null) return;
		for(int i = 0 ; i < files.length ; i++){
			if(files[i].isDirectory() && files[i].getName().equals("java_src")){
				goIntoJavaSrcDirAndAddPackage(files[i], user, project);
				break;
			}
		}
	}	
	
	/**
	 * Recurses into every subdirectory and skips files not ending in .java. A failure on one file
	 * is printed and the loop moves on to the next.
	 */
	private void goIntoJavaSrcDirAndAddPackage(File dir, User user, Project project) {
		File[] files = dir.listFiles();
		if(files == null) return;
		for(int i = 0 ; i < files.length ; i++){
			if(files[i].isFile()){
				String name = files[i].getName();
				if(!name.endsWith(".java")){
					continue;
				}
				try {
					readFileAndAddpackage(files[i], user, project);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				goIntoJavaSrcDirAndAddPackage(files[i], user, project);
			}
		}
	}	

	/**
	 * Uses the first line that starts with "package " and ends with ";". For "package com.a.b;",
	 * sind is 0 and lind is 15, so substring(8, 15) gives "com.a.b". Indented lines and lines
	 * ending in a trailing comment don't match, and a file with no matching line registers
	 * nothing.
	 */
	private void readFileAndAddpackage(File javaFile, User user, Project project) throws Exception{
		BufferedReader reader = new BufferedReader(new FileReader(javaFile));	    
		String line = null;
		String pkgName = null;
		while((line = reader.readLine()) != null){
			if(line.startsWith("package ") && line.endsWith(";")){
				int sind = line.indexOf("package ");
				int lind = line.indexOf(";");
				pkgName = line.substring(sind + 8, lind);
				//check if this package exists in project
				boolean packageExists = false;
				try{
					packageExists = NewPackageSO.getInstance().doesPkgExistInUserProject(project, user, pkgName);
					if(!packageExists){
						pm.addPackage(Long.valueOf(project.getId()), Long.valueOf(user.getId()), pkgName);
					}
					
				}catch(Exception e) {
					e.printStackTrace();
				}
				// Closed here as well because this path returns before the close after the loop.
				reader.close();
				return;
			}
		}
		reader.close();
	}

	/**
	 * A null or empty name gives a null result. Otherwise the result is the readme text, which is
	 * empty if the file is missing or can't be read.
	 */
	public ResultObject getProjectQuestion(String projectDirName) {
		ResultObject res_obj = new ResultObject();
		String tutText = null;
		if(projectDirName!=null && projectDirName.length()>0) {
			tutText=getProjectQuestionFile(projectDirName);
		}
		res_obj.result=tutText;
		return res_obj;
	}
			
	/**
	 * Returns a Hashtable whose HK_PROJECT_OBJECT entry is a ResultObject wrapping the Project, or
	 * an HK_ERROR entry. Unlike the import, the language names here are compared case-sensitively.
	 * For non-mentors, values from the project's meta-inf.xml are added under "TestCase" and
	 * "vm_type".
	 */
	public Hashtable getProject(long userId, long projectId, String language, boolean isMentor) {
		ResultObject ro = new ResultObject();
		Hashtable result = null;
		if(language!=null && language.equals("C/C++")) {
			result = new Hashtable();
			try{
				Project proj_temp = pm.getProjectInfo(projectId);					
				ResultObject ro1 = CProjectManager.getInstance().openProject(Long.valueOf(userId), proj_temp.getName());
				// Only this exact message returns early. Another error leaves result null, the
				// dereference below throws, and the catch stores the exception message under
				// HK_ERROR.
				if(ro1.error != null && ro1.error.equals("Project doesn't exist.")){
					result.put(Constants.HK_ERROR, ro1);
					return result;
				}
				Project proj = (Project) ro1.result;
				// The opened project comes from the language service, so its id is replaced with
				// the one stored for the project record.
				proj.setId(proj_temp.getId());
				ro.result = proj;
				result.put(Constants.HK_PROJECT_OBJECT, ro);
				return result;
			}catch(Exception e){
				e.printStackTrace();
				ro.error = e.getMessage();
				result.put(Constants.HK_ERROR, ro);
				return result;
			}
		}else if(language!=null && language.equals("net")){
			result = new Hashtable();
			try{
				Project proj_temp = pm.getProjectInfo(projectId);					
				NetProjectImpl netProjImpl = NetProjectImpl.getInstance();
				ResultObject ro1 = netProjImpl.openProjectForUser(Long.valueOf(userId), proj_temp.getName());
				if(ro1.error != null && ro1.error.equals("Project doesn't exist.")){
					result.put(Constants.HK_ERROR, ro1);
					return result;
				}
				Project proj = (Project) ro1.result;
				proj.setId(proj_temp.getId());
				ro.result = proj;
				result.put(Constants.HK_PROJECT_OBJECT, ro);
				if(!isMentor){
					// The project name doubles as its directory name under the root.
					String[] testCaseName_vmType = getTestClassName(getPrPath(proj.getName(), PrConstants.METAINF_FILE_NAME));
					if(testCaseName_vmType[0] != null){
						result.put("TestCase", testCaseName_vmType[0]);
					}
					if(testCaseName_vmType[1]!=null){
						result.put("vm_type", testCaseName_vmType[1]);
					}
				}else{
					// Mentors get no test case and always the mono_vm type.
					result.put("vm_type","mono_vm");
				} 			
				return result;		
			}catch(Exception e){
				e.printStackTrace();
				ro.error = e.getMessage();
				result.put(Constants.HK_ERROR, ro);
				return result;
			}
		}else{
			try {
				// Handles Java and a null language. pm.getProject stores the raw Project under
				// HK_PROJECT_OBJECT, and it is replaced below with a ResultObject wrapper to match
				// the other branches. If something throws, the table is returned in whatever state
				// it reached.
				result = pm.getProject(userId, projectId);
				if(result == null || result.containsKey(Constants.HK_ERROR)) {
					result = new Hashtable();
					ro.error = "Error getting the project";
					result.put(Constants.HK_ERROR, ro);
					return result;
				}
				Project project = (Project)result.get(Constants.HK_PROJECT_OBJECT);
				ro.result = project;
				result.put(Constants.HK_PROJECT_OBJECT, ro);
				if(!isMentor){
				// This branch adds only the test class, never vm_type.
				String[] testCaseName_vmType = getTestClassName(getPrPath(project.getName(), PrConstants.METAINF_FILE_NAME));
					if(testCaseName_vmType[0] != null){
						result.put("TestCase", testCaseName_vmType[0]);
					}
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	
	/**
	 * Returns a two-element array: the className attribute of the first TestCase element, and the
	 * trimmed first child text of the first vm_type element. Per DOM, a missing attribute yields
	 * "" rather than null. An empty vm_type makes item(0) null, and the resulting exception leaves
	 * that slot null. Any read or parse failure leaves both slots null.
	 */
	private String[] getTestClassName(String xmlDirPath){
		String testCase_vmType[] = new String[2];
		FileReader reader = null;
		try{
			reader = new FileReader(xmlDirPath);
			XMLManager manager = new XMLManager();
			Document doc = manager.load(reader);
			NodeList items = doc.getElementsByTagName("TestCase");
			if(items!=null && items.getLength()>0){
				Node testCase = items.item(0);
				Element elem = (Element)testCase;
				testCase_vmType[0] = elem.getAttribute("className");
			}
			NodeList item_vmType = doc.getElementsByTagName("vm_type");
			if(item_vmType!=null && item_vmType.getLength()>0){
				Node vmType = item_vmType.item(0);
				Element vm_elem = (Element)vmType;
				NodeList childNodes = vm_elem.getChildNodes();
				testCase_vmType[1] = childNodes.item(0).getNodeValue().trim();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(reader!=null){
				try{reader.close();}catch(IOException e){e.printStackTrace();}
			}
		}
		return testCase_vmType;
	}
	
	/**
	 * Returns the text of the first brief element in the project's meta-inf.xml, or null when
	 * there is none or any step fails.
	 */
	public String getPrTestDescription(long userId, long projectId) {
		FileReader reader = null;
		try{
			Hashtable result = pm.getProject(userId, projectId);
			Project project = (Project)result.get(Constants.HK_PROJECT_OBJECT);
			reader = new FileReader(getPrPath(project.getName(), PrConstants.METAINF_FILE_NAME));
			XMLManager manager = new XMLManager();
			Document doc = manager.load(reader);
			NodeList items = doc.getElementsByTagName("brief");
			if(items!=null && items.getLength()>0){
				Node testCase = items.item(0);
				Element elem = (Element)testCase;
				return elem.getTextContent();
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(reader!=null){
				try{reader.close();}catch(IOException e){e.printStackTrace();}
			}
		}
		return null;
	}
	
	
	/**
	 * Joins the lines of readme.html, each ending with "\n". On a bad directory name, a missing
	 * file or a read error, it returns whatever was read so far, possibly an empty string.
	 */
	private String getProjectQuestionFile(String dirName){
		if(dirName == null) return null;
		FileReader fr = null;
		StringBuffer sb = new StringBuffer();
		try {
			String filePath = getPrPath(dirName, PrConstants.PORJECT_HTML_FILENAME);
			fr = new FileReader(filePath);
			BufferedReader br = new BufferedReader(fr);
			String line = null;
			while( (line = br.readLine()) != null){
				sb.append(line);
				sb.append("\n");
			}
			fr.close();
			br.close();
			br = null;
			fr = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * Appends the ids as query parameters: a base U with userId 5 and projectId 9 gives
	 * "U?userid=5&projectid=9".
	 */
	public String getProjectDownloadUrl(long userId, long projectId){
		String url=PrConstants.PORJECT_DOWNLOAD_URL;
		url=new StringBuffer().append(url).append("?userid=").append(userId).append("&projectid=").append(projectId).toString();
		return url;
	}
	
	/**
	 * Created eagerly when the class initializes, so the managers are taken from AppServer at that
	 * moment.
	 */
	private static PrManager SINGLETON = new PrManager();
	public static PrManager getInstance(){
		return SINGLETON;
	}	
	

	private static Hashtable PROJECT_FILE_CACHE = new Hashtable();
}
