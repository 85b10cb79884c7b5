/*
 * Turns a tutorial folder under ClConstants.CL_ROOT_DIR into a user's project, and serves that
 * tutorial's text, the project and its test. Each public entry that takes a tutorial name first
 * passes it through isTutorialDir, which rejects names that resolve outside the root.
 * importCodeToProject finds or creates the project (C/C++, net or the default kind) and copies the
 * tutorial's project folder into the user's project directory. For existing and default-kind
 * projects it then walks java_src and registers each declared package. One shared instance, built
 * at class load, holds the user and project managers, and results and errors go back in a
 * ResultObject.
 */
package com.evrebex.adp_plugin.server.cl;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.adp_plugin.server.AdpTestFileNotFoundException;
import com.evrebex.adp_plugin.server.Util;
import com.evrebex.adp_plugin.server.net.AdpNetManager;
import com.evrebex.adp_plugin.server.net.NetProjectImpl;
import com.evrebex.c_plugin.server.CProjectManager;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.NcMutableTreeNode;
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
import com.evrebex.server.util.PSCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;

public class ClManager {

	/**
	 * Both managers are fetched once in the constructor and reused by every method. They hold
	 * whatever AppServer returns when this class is first initialized.
	 */
	UserManager um = null;
	ProjectManager pm = null;

	private ClManager()
	{
		um = AppServer.getUserManager();
		pm = AppServer.getProjectManager();
	}

		
	/**
	 * Returns the project id in result or a message in error. Both can be set at once, because the
	 * copy steps run after the id is stored. language picks a branch only when the user has no
	 * project of that name: "C/C++", "net", or anything else, including null, for the default
	 * kind.
	 */
	public  ResultObject importCodeToProject(Long userId,String tutorialDirName, String language) {
		
		ResultObject res_obj = new ResultObject();
		
		// Validation runs before any database or disk access, so a name such as "../x" never
		// reaches the paths built below.
		if (!isTutorialDir(tutorialDirName)) {
			res_obj.error = "Invalid tutorial directory.";
			return res_obj;
		}
		
		TutorialManager.getInstance().getTutorialInfo(tutorialDirName);
		
		// The project is named after the tutorial folder, so a second import by the same user
		// finds it in the lookup below instead of creating another.
		String projectName = tutorialDirName;
		
		//check whether project is there already
		Connection conn = null;
		Long projectId = null;
		try {
			conn = DBConnection.getConnection();
			Object[] outObjectArray = ProjectFile_DBpkg.doesProjectExistForUser(conn,
					tutorialDirName, userId);
			if (outObjectArray[0] != null
					&& !outObjectArray[0].toString().equals("")) {
				// error reported: treat the project as not existing
				String error = (String) outObjectArray[0];
			} else {
				// Index 1 is read only when index 0 is null or empty. A thrown lookup leaves
				// projectId null, which sends control to the create branch.
				projectId = (Long) outObjectArray[1];
			}
		} catch(Exception e) {
			e.printStackTrace();
			
		} finally {
			DBConnection.closeConnection(conn);
		}
		
		Project project=null;
		// For an existing project nothing is created; its files are refreshed from the tutorial
		// copy and its packages are registered again.
		if(projectId!=null && projectId>0){
			res_obj.result =projectId;
			
			try{
				String user_proj_dir=null;
				User user = um.getUserObject(userId);
				project = pm.getProjectInfo(projectId);
				user_proj_dir = ProjectSO.getInstance().getUserProjectDir(project,user);
				// The source is <root>/<tutorial>/project; for tutorial java1 with the default
				// root that is /devsquare/code_learn/java1/project.
				String tutorial_proj_dir = new StringBuffer().append(ClConstants.CL_ROOT_DIR).append("/").
					 append(tutorialDirName).append("/").append("project").toString();
				copyTutorialToProjectDir(tutorial_proj_dir, user_proj_dir);
				goIntoProjectDirAndAddpackage(user_proj_dir,user,project);
			}catch(Throwable t){
				t.printStackTrace();
				res_obj.error =
					new StringBuffer().append("An error occurred while copying tutorial files into user directory. ").append(t.getMessage()).toString();
			}
		}else{
			User user=null;
			try{
				user = um.getUserObject(userId);
			}catch(Exception ex){
				ex.printStackTrace();
				res_obj.error =
					new StringBuffer().append("An error occurred while getting user info. ").append(ex.getMessage()).toString();
				return res_obj;
			}
			// equals is case-sensitive, so "c/c++" falls through to the default branch.
			if(language!=null&&language.equals("C/C++")) {
				CProjectManager cpm = CProjectManager.getInstance();
				ResultObject ro = cpm.createProject(userId,projectName);
				// A create error is only logged. The openProject call by name below is what fills
				// project, so a C project of that name that already exists is still opened.
				if(ro.error != null) {
					Log.pr(new StringBuffer().append("ClManager.createNewProject : Error while creating new project. ").append(ro.error).toString());
				}
				try {
					ro = CProjectManager.getInstance().openProject(userId,projectName);
					project = (Project)ro.result;
					CProjectManager.getInstance().setProjectId(project,userId);
					res_obj.result = new Long(project.getId());
					pm.setProjectModule(project.getId(),ClConstants.CL_MODULE);
				} catch (Exception e) {
					e.printStackTrace();
					res_obj.error =
						new StringBuffer().append("An error occurred while opening the project. ").append(e.getMessage()).toString();
					return res_obj;
				}

				// This branch copies files but does not register packages, unlike the
				// existing-project and default branches.
				String user_proj_dir = ProjectSO.getInstance().getUserProjectDir(project,user);
				String tutorial_proj_dir = new StringBuffer().append(ClConstants.CL_ROOT_DIR).append("/").
					 append(tutorialDirName).append("/").append("project").toString();
				try {
					copyTutorialToProjectDir(tutorial_proj_dir,user_proj_dir);
				} catch (Exception ex) {
					ex.printStackTrace();
					res_obj.error =
						new StringBuffer().append("An error occurred while copying tutorial files into user directory. ").append(ex.getMessage()).toString();
				}
			} else if(language!=null&&language.equals("net")) {
				// This follows the same sequence as the C/C++ branch, through NetProjectImpl and
				// AdpNetManager, and likewise copies without registering packages.
				NetProjectImpl netProjImpl = NetProjectImpl.getInstance();
				ResultObject ro = netProjImpl.createProject(userId,projectName);
				if(ro.error != null) {
					Log.pr(new StringBuffer().append("ClManager.createNewNetProject : Error while creating new net project. ").append(ro.error).toString());
				}
				try {
					ro = netProjImpl.openProjectForUser(userId,projectName);
					project = (Project)ro.result;
					AdpNetManager.getInstance().setProjectId(project,userId);
					res_obj.result = new Long(project.getId());
					pm.setProjectModule(project.getId(),ClConstants.CL_MODULE);
				} catch (Exception e) {
					e.printStackTrace();
					res_obj.error =
						new StringBuffer().append("An error occurred while opening the project. ").append(e.getMessage()).toString();
					return res_obj;
				}

				String user_proj_dir = ProjectSO.getInstance().getUserProjectDir(project,user);
				String tutorial_proj_dir = new StringBuffer().append(ClConstants.CL_ROOT_DIR).append("/").
					 append(tutorialDirName).append("/").append("project").toString();
				try {
					copyTutorialToProjectDir(tutorial_proj_dir,user_proj_dir);
				} catch (Exception ex) {
					ex.printStackTrace();
					res_obj.error =
						new StringBuffer().append("An error occurred while copying tutorial files into user directory. ").append(ex.getMessage()).toString();
				}
			}
			else{
				try{ 
					Hashtable res = null;
					// The project is made under the user's account, and its id is read from the
					// returned table under HK_PROJECT_ID.
					res = pm.createProject(user.getAccountId(),userId,projectName);

					if (res.containsKey(Constants.HK_ERROR)) {
						Log.pr(new StringBuffer().append("ClManager.createNewProject : Error while creating new project. ").append(res.get(Constants.HK_ERROR)).toString());
					}
					else if (res.containsKey(Constants.HK_PROJECT_ID)) 
					projectId = (Long)res.get(Constants.HK_PROJECT_ID);
					// A missing or -1 id is only logged. The calls below still run, and any
					// exception they raise is caught below and reported as a copy error.
					if(projectId == null || projectId.longValue() == -1) {
						Log.pr("ClManager.createNewProject : Error while creating new project. projectId=-1");
					}
					ResultObject ro = pm.getProjectProperties(projectId,userId);
					// The module tag is set before the properties result is checked, so it is
					// written even when reading the properties failed.
					pm.setProjectModule(projectId, ClConstants.CL_MODULE);
					if(ro.error != null) {
						Log.pr("ClManager.createNewProject : Error while getting project properties.");
						Log.pr(ro.error.toString());
					}
					ProjectProperties propro = (ProjectProperties) ro.result;
					HashMap configOptions = propro.getConfigOptions();
					// The VM type comes from tutorial_master for this tutorial and falls back to
					// ADP_PROJECT_JDK when there is no row or the query fails.
					String vm_type = getVm_FromDB(tutorialDirName); 
					if(vm_type == null) {
						vm_type = AdpConstants.ADP_PROJECT_JDK;
					}
					// The value goes into both the config map and the user JDK field before a
					// single save, so the two agree.
					configOptions.put("jdk_value",vm_type);
					propro.setUserJdk(vm_type);
					
					ro = pm.saveProjectProperties(propro,userId);
					if(ro.error != null) {
						Log.pr("ClManager.createNewProject : Error while saving project properties.");
						Log.pr(ro.error.toString());
					}
					
					// result is set before the copy, so a copy failure returns both the id and an
					// error.
					res_obj.result = projectId;
					
					String user_proj_dir=null;
					project = pm.getProjectInfo(projectId);
					user_proj_dir = ProjectSO.getInstance().getUserProjectDir(project,user);
					String tutorial_proj_dir = new StringBuffer().append(ClConstants.CL_ROOT_DIR).append("/").append(tutorialDirName).append("/").append("project").toString();
					// The copy must come before the package walk, which reads the java sources
					// from the user directory.
					copyTutorialToProjectDir(tutorial_proj_dir,user_proj_dir);
					goIntoProjectDirAndAddpackage(user_proj_dir, user,project);
				
				}catch(Exception ex){
					ex.printStackTrace();
					res_obj.error =
						new StringBuffer().append("An error occurred while copying tutorial files into user directory. ").append(ex.getMessage()).toString();      
				}			 
			}
		}		
		return res_obj;
	}
	
	
	
	/**
	 * Query text handed to PSCache together with the connection; its single placeholder takes the
	 * tutorial folder name.
	 */
	String sql = "select vm_type from tutorial_master where tutorial_dir_name=?";
	/**
	 * Returns the first row's vm_type for the folder. It returns null when there is no row or when
	 * any Throwable occurs, and the connection is closed in every case.
	 */
	private String getVm_FromDB(String dir) {
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement ps = null;
		
		
		try {
			conn = DBConnection.getConnection();
			ps = PSCache.getInstance().getPs(conn, sql);
			ps.setString(1, dir);
			ResultSet rs = ps.executeQuery();
			if(rs == null || !rs.next())
				return null;
			return rs.getString(1);
		} catch(Throwable t) {
			t.printStackTrace();
			return null;
		} finally {
			DBConnection.closeConnection(conn);
		}
	}



	/**
	 * Accepts a name only if its canonical path has the canonical root as a proper ancestor. With
	 * the default root, "java1" resolves to /devsquare/code_learn/java1, whose parent is the root,
	 * so the result is true. "../etc" resolves beside the root, and "" or "." resolve to the root
	 * itself, so all three give false. An IOException also yields false.
	 */
	private static boolean isTutorialDir(String tutorialDirName) {
		if (tutorialDirName == null)
			return false;
		try {
			File base = new File(ClConstants.CL_ROOT_DIR).getCanonicalFile();
			File dir = new File(base, tutorialDirName).getCanonicalFile();
			for (File f = dir.getParentFile(); f != null; f = f.getParentFile()) {
				if (f.equals(base))
					return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Delegates to DiskUtil. An IOException reaches the caller's catch, which turns it into
	 * res_obj.error.
	 */
	private  void copyTutorialToProjectDir(String tutorial_proj_dir,String user_project_dir) throws IOException {
		DiskUtil.getInstance().copyContentsFromDirToDir(tutorial_proj_dir, user_project_dir,false);
	}
	
	/**
	 * Only a top-level folder named exactly java_src is scanned, and the loop stops at the first
	 * match. listFiles returns null when projectDir is not a readable directory, which ends the
	 * call.
	 */
	private void goIntoProjectDirAndAddpackage(String projectDir,User user,Project project) {
		//read java files from the java_src folder;
		//currently just add the packages.
		File dir = new File(projectDir);
		File[] files = dir.listFiles();
		if(files==null)
			return;
		for(int i=0;i<files.length;i++){
			if(files[i].isDirectory()&&files[i].getName().equals("java_src")){
				goIntoJavaSrcDirAndAddPackage(files[i], user, project);
				break;
			}
		}
	}

	/**
	 * Walks depth-first: every entry that is not a file is descended into as a directory, and
	 * every .java file is parsed. An exception from one file is printed and the walk goes on with
	 * the next.
	 */
	private void goIntoJavaSrcDirAndAddPackage(File dir,User user,Project project) {
		File[] files= dir.listFiles();
		if(files==null)
			return;
		for(int i=0;i<files.length;i++){
			if(files[i].isFile()){
				String name = files[i].getName();
				if(name.endsWith(".java")){
					try{
						readFileAndAddpackage(files[i],user,project);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}else{
				goIntoJavaSrcDirAndAddPackage(files[i],user,project);
			}
		}
	}
	
	
	/**
	 * Uses the first line that starts with "package " and ends with ";". The text from index 8 up
	 * to the first ';' becomes the name, so "package com.a.b;" gives com.a.b. A line with leading
	 * spaces or text after the semicolon does not match, and a file with no match adds nothing.
	 */
	private void readFileAndAddpackage(File javaFile,User user,Project project) throws Exception{
		//read the file line by line until the package declaration is found
		BufferedReader reader = new BufferedReader(new FileReader(javaFile));
		String line;
		String pkgName=null;
		while((line=reader.readLine())!=null){
			
			if(line.startsWith("package ")&& line.endsWith(";")){
				int sind = line.indexOf("package ");
				int lind = line.indexOf(";");
				pkgName = line.substring(sind+8,lind);
				//add the package for this user if it is missing.
				boolean packageExists=false;
				try{
					packageExists = NewPackageSO.getInstance().doesPkgExistInUserProject(project, user, pkgName);
					// The existence check keeps a re-import from adding the same package twice. A
					// failure in either call is printed, and the file is still closed.
					if(!packageExists)
					pm.addPackage(new Long(project.getId()),new Long(user.getId()),pkgName);
				}catch(Exception e){
					e.printStackTrace();
				}
				// The reader is closed on both the found and the end-of-file return paths.
				reader.close();
				return;
			}			
		}
		reader.close();
	}



	///////////////////////////////////////////////////////////////////////
	//
	// Get the html content of the tutorial. to be shown while taking the test
	///////////////////////////////////////////////////////////////////////
	public  ResultObject getTutorialText(String tutorialDirName) {
		ResultObject res_obj = new ResultObject();
		// This uses the same guard as the import. Only after it passes is the folder name given to
		// TutorialManager, whose text goes back unchanged in result.
		if (!isTutorialDir(tutorialDirName)) {
			res_obj.error = "Invalid tutorial directory.";
			return res_obj;
		}
		String tutText = TutorialManager.getInstance().getTutorialText(tutorialDirName);
		res_obj.result=tutText;
		return res_obj;
	}


	////////////////////////////////////////////////////////////////////
	//
	// get the user project -- check if user project is valid
	////////////////////////////////////////////////////////////////////
	public ResultObject getProject(long userId,long projectId,String language){
		// For C/C++ and net, the project is reopened by the name stored under projectId, and that
		// id is copied onto the opened object. The default kind is read straight from
		// pm.getProject.
		ResultObject ro = new ResultObject();
		if(language!=null&&language.equals("C/C++")){
			try{
				Project proj_temp = pm.getProjectInfo(projectId);
				ResultObject ro1 = CProjectManager.getInstance().openProject(new Long(userId),proj_temp.getName());
				// Only the exact message "Project doesn't exist." is returned as is. Other errors
				// continue, and a failure such as a null result is caught and its message placed
				// in error.
				if(ro1.error != null && ro1.error.equals("Project doesn't exist.")){
					return ro1;
				}
				Project proj =(Project) ro1.result;
				proj.setId(proj_temp.getId());
				ro.result=proj;
			}catch(Exception e){
				e.printStackTrace();
				ro.error=e.getMessage();
			}
			return ro;
		}
		else if(language!=null&&language.equals("net")){
			try{
				Project proj_temp = pm.getProjectInfo(projectId);
				NetProjectImpl netProjImpl = NetProjectImpl.getInstance();
				ResultObject ro1 = netProjImpl.openProjectForUser(new Long(userId),proj_temp.getName());
				if(ro1.error != null && ro1.error.equals("Project doesn't exist.")){
					return ro1;
				}
				Project proj =(Project) ro1.result;
				proj.setId(proj_temp.getId());
				ro.result=proj;
			}catch(Exception e){
				e.printStackTrace();
				ro.error=e.getMessage();
			}
			return ro;
		} else {
			try{
				Hashtable result = pm.getProject(userId, projectId);
				// A null table, or one holding HK_ERROR, gives a fixed message, and the underlying
				// error text is not passed on.
				if(result==null||result.containsKey(Constants.HK_ERROR)){
					ro.error="Error getting the project";
					return ro;
				}else{
					Project project = (Project)result.get(Constants.HK_PROJECT_OBJECT);
					ro.result = project;
				}
			}catch(Exception e){
				e.printStackTrace();
				ro.error=e.getMessage();
			}
			return ro;
		}
	}

	////////////////////////////////////////////////////////////////
	//
	// get the User Test
	////////////////////////////////////////////////////////////////
	 public ResultObject getUserTest(Long userId,Long projectID,String tutorialDirName) {
	 	// Builds a map for the test client: a tree with one node per problem, the list of problem
	 	// file paths, and the test name, type, subtype, id and given project id. testName starts
	 	// null, so the name always comes from the test element's name attribute.
	 	String testName = null;
	 	ResultObject ro = new ResultObject();
	 	String testDescription = "";
		String language = "Java";
		String subtype = "";
		String vm_type = "";
		String testid="";
		try {
			Element testElement = null;
			// An invalid folder reports the same message as a missing meta-inf.xml.
			if (!isTutorialDir(tutorialDirName)) {
				ro.error = "No meta-inf.xml were found for this tutorial";
				return ro;
			}
			try {
				// The test element is read from <root>/<tutorial>. A null return is reported
				// separately from the missing-file exception.
				testElement = TutorialManager.getTestFromTutorialTestFile(new StringBuffer().append(ClConstants.CL_ROOT_DIR).append("/").append(tutorialDirName).toString());
			} catch(AdpTestFileNotFoundException ex) {
				ro.error = "No meta-inf.xml were found for this tutorial";
				return ro;
			}
			if (testElement == null) {
				ro.error = "No Tests were found for this tutorial";
				return ro;
			}

			String testDir = null;
			if (testName == null)
				testName = testElement.getAttributeValue("name",Namespace.NO_NAMESPACE, null);
			testDir = testElement.getAttributeValue("directory");
			// testtype defaults to Java and is also passed to Util.getProblemFile for each
			// problem.
			language = testElement.getAttributeValue("testtype",
				Namespace.NO_NAMESPACE, "Java");
			subtype = testElement.getAttributeValue("subtype",
				Namespace.NO_NAMESPACE, "");
			// testid defaults to empty and is parsed as a long below. An empty or non-numeric
			// value throws there, and the last catch reports it as a generic error.
			testid = testElement.getAttributeValue("testid",
			Namespace.NO_NAMESPACE, "");
			String questionBaseDir = null;
			// Problem files are looked up under <ADP_ROOT_DIR>/<QUESTION_BANK_DIR_NAME>/, not
			// under the tutorial folder.
			questionBaseDir = new StringBuffer().append(AdpConstants.ADP_ROOT_DIR).append("/").append(AdpConstants.QUESTION_BANK_DIR_NAME).append("/").toString();
			Iterator itr = testElement.getDescendants(new ElementFilter("Problem"));
			NcMutableTreeNode nmtn = new NcMutableTreeNode(testName);
			ArrayList testQuestions = new ArrayList();
			Element problemElement = null;
			while (itr.hasNext()) {
				problemElement = (Element) itr.next();
				// A Problem counts only if it has both level and directory attributes; any other
				// is skipped without notice.
				if (problemElement.getAttribute("level") != null) {
					String level = problemElement.getAttributeValue("level");
					if (problemElement.getAttribute("directory") != null) {
						String dirName = problemElement.getAttributeValue("directory");
						String problemFile = Util.getProblemFile(questionBaseDir, level, dirName, language);
						// The path is added before the tree node is built, so a problem whose node
						// fails with IOException is in testQuestions but missing from the tree.
						testQuestions.add(problemFile);	
						try {
							DefaultMutableTreeNode dmtn = Util.getTestNode(problemFile);
							nmtn.add(dmtn);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			}	
			// Callers read these keys exactly as written, including the space in "TEST QUESTIONS";
			// testDescription is always empty here.
			HashMap res = new HashMap();
			res.put("ADP_TREE",nmtn);
			res.put("TEST_NAME",testName);
			res.put("TEST_DESCRIPTION", testDescription);
			res.put("TEST QUESTIONS", testQuestions);
			res.put("testtype",language);
			res.put("TEST_ID",new Long(Long.parseLong(testid.trim())));
			res.put("PROJECT_ID",projectID);
			res.put("subtype",subtype);
			ro.result = res;
		} catch (FileNotFoundException ex) {
			Log.logException(
			new StringBuffer().append("An error occurred in ").append(
			"getUserTests() for user(userid=").append(userId).append(
					")").toString(), ex, true);
			ro.error = "An error occurred in getUserTest()";
		} catch (Exception ex) {
			ex.printStackTrace();
			ro.error = "An error occurred in getUserTests()";
		}
		return ro;
	}
	 
	/**
	 * Created eagerly when the class initializes, so the constructor's AppServer calls run at that
	 * point. Every caller shares this instance and its two managers.
	 */
	private static ClManager SINGLETON = new ClManager();
	public static ClManager getInstance() {
		return SINGLETON;
		}

	
}
