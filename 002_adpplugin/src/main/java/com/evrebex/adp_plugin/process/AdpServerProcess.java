/*
 * Runs a request-dispatching server process for assessments, tutorials and projects in Java, C/C++
 * and .NET. Requests on requestQueue are taken by the ProcessReqHandler thread that init starts,
 * run on pooled threads through functionBranchOff, and become calls on this class, which call the
 * language managers and VM process stubs. Results go to responseQueue or responseQueue_src2,
 * chosen by the source digit folded into each request id; stub callbacks arrive through
 * responseReceived and are routed the same way. Most operations read the user's test type from the
 * session table, so a call that stores it must come first.
 */
package com.evrebex.adp_plugin.process;

import com.evrebex.DB_Plugin.server.dbserver.Oracle_QueryExecutor;
import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.adp_plugin.server.AdpManager;
import com.evrebex.adp_plugin.server.TestsManager;
import com.evrebex.adp_plugin.server.Util;
import com.evrebex.adp_plugin.server.cl.ClManager;
import com.evrebex.adp_plugin.server.cl.TutorialManager;
import com.evrebex.adp_plugin.server.cpp.AdpCManager;
import com.evrebex.adp_plugin.server.net.AdpNetManager;
import com.evrebex.adp_plugin.server.net.MonoVmProcessStub;
import com.evrebex.adp_plugin.server.net.NetCompilerError;
import com.evrebex.adp_plugin.server.net.NetVmProcessStub;
import com.evrebex.adp_plugin.server.pr.PrManager;
import com.evrebex.c_plugin.compilerprocess.CppVmProcessStub;
import com.evrebex.client.common.PropertiesSupport;
import com.evrebex.comm.Queue;
import com.evrebex.comm.Request;
import com.evrebex.comm.Response;
import com.evrebex.compilerprocess.JavaVmProcessStub;
import com.evrebex.compilerprocess.VmProcessStubResponseListener;
import com.evrebex.compilerprocess.VmpStubInitializer;
import com.evrebex.dataobjects.CCompilerError;
import com.evrebex.dataobjects.CompileError;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.NcMutableTreeNode;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.dataobjects.UserId;
import com.evrebex.server.adminserver.UserManager;
import com.evrebex.server.projectserver.FileManager;
import com.evrebex.server.projectserver.NCCompiler;
import com.evrebex.server.projectserver.ProjectManager;
import com.evrebex.server.projectserver.RepositoryManager;
import com.evrebex.server.projectserver.RunManager;
import com.evrebex.server.projectserver.cvs_actionimpl.CVSRunImpl;
import com.evrebex.server.projectserver.tomcat5logging.util.Tomcat5Logger;
import com.evrebex.server.projectserver.util.UserProjectProperties;
import com.evrebex.server.projectserver.xsp.XspServerProcess;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.RejectedExecutionException;

/**
 * Implements VmProcessStubResponseListener so each VM stub called below can hand back asynchronous
 * results through responseReceived; every stub call registers this instance as a listener before
 * it submits work.
 */
public class AdpServerProcess implements VmProcessStubResponseListener{
	/**
	 * Filled in by init and read by compileFile and runFile for project info; it stays null on an
	 * instance whose init has not run.
	 */
	ProjectManager pm = null;
	ProcessInfo pInfo = null;
	/**
	 * Drained only by ProcessReqHandler, which waits on its LOCK while it is empty.
	 */
	public final Queue requestQueue = new Queue();  //Thread safe Container for incoming requests
	
	/**
	 * Receives results for ids carrying MainServer_Srcid, and in functionBranchOff for any request
	 * whose id does not carry WebService_Srcid.
	 */
	public final Queue responseQueue = new Queue();   //Thread safe Container for responses for user's requests from mainServer
	/**
	 * Receives results only for ids carrying WebService_Srcid; after each put, waiting threads are
	 * woken through its LOCK.
	 */
	public final Queue responseQueue_src2 = new Queue();   //Thread safe Container for responses for user's requests from webservice
	//Source ids used to route a response back to the queue of the source that sent the request
	public static final long MainServer_Srcid = 1L;
	/**
	 * Both source ids must stay below mIdGenKey, because the source is recovered as the id modulo
	 * ten; a source of 10 or more would be read back as a different source.
	 */
	public static final long WebService_Srcid = 2L;
	
	/**
	 * Read and written only inside the synchronized init.
	 */
	private boolean mInitDone = false; //Ensures that this process does not do any initialization if is already done
	
	/**
	 * Initialises the VM stubs, the project manager and the tutorial cache, then starts the single
	 * request handler thread. A failure in the first three steps is only printed; the handler
	 * still starts and the flag is still set, so a later call does not retry. Because the method
	 * is synchronized, two concurrent calls cannot both pass the flag check and start two
	 * handlers.
	 */
	public synchronized void init() {
		if(mInitDone) return;
		try {
			VmpStubInitializer.initAllVmStubs();
			pm = AppServer.getProjectManager();
			TutorialManager.getInstance().loadCache();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		ProcessReqHandler vmReqHandler = new ProcessReqHandler();
		vmReqHandler.start();
		mInitDone = true;
	}
	
	/**
	 * Static, so the counter is shared by every instance; it is pre-incremented, so the first id
	 * is built from 1.
	 */
	private static long mIdGenStart = 0L;
	/**
	 * Ten leaves exactly one decimal digit at the end of each id for the source.
	 */
	private static final long mIdGenKey = 10L; // Used to generate a distinct request id for every source
	//Generates a unique id which can later be matched to a specific request.
	//scr_id can only take unique constant values associated with individual requests.
	private synchronized Long generateRequestId(long srcId) { 
		Long currId = new Long(++mIdGenStart * mIdGenKey + srcId);
		return currId;
	}
	
	/**
	 * Recovers the source as the last decimal digit of the id: 22 % 10 gives 2, the web service,
	 * and 31 % 10 gives 1, the main server. A null id throws NullPointerException when it is
	 * unboxed.
	 */
	private synchronized long getSrcIdFromReqId(Long requestId) {
		return (requestId % mIdGenKey);
	}
	
	/**
	 * The user has selected a test from the test list.
	 * Loads it and stores its test type, vm type and questions in the user's session.
	 */
	public ResultObject loadSelectedTest(UserId userId, Long testId){
		ResultObject result_adc = null;
		
		try{
			AdpManager am = AdpManager.getInstance();
			
			// The manager's result is expected to be a HashMap keyed by fixed strings; if the
			// fetch throws, null is returned, and if the result has another type, the cast fails
			// in the catch below and the fetched object is returned unchanged.
			result_adc = am.getUserTest(userId.userId, testId);
			HashMap res = (HashMap)result_adc.result;
			NcMutableTreeNode nmtn = (NcMutableTreeNode) res.get("ADP_TREE");
			String running = (String)res.get("TEST RUNNING");
			
			String testType = "";
			// The test type is stored only when present, so a test without one leaves the earlier
			// type in the session; the VM type, by contrast, is reset to an empty string when
			// absent, which later selects the default stub.
			if(res.containsKey("testtype")) {
				testType = (String)res.get("testtype");
				setTestTypeInSession(userId, testType);
			}
			String vmType = "";
			if(res.containsKey("vm_type")) {
				vmType = (String)res.get("vm_type");
				setVmTypeInSession(userId, vmType);
			}
			else { // default
				setVmTypeInSession(userId, "");
			}
			// These questions are read back by setTestStartedAndLoadProject to import their code.
			// If the key is missing, storing the null value makes the Hashtable put throw, and the
			// catch below logs it.
			ArrayList testQuestions = (ArrayList)res.get("TEST QUESTIONS");
			setTestQuestionsInSession(userId, testQuestions);
		}catch(Throwable t){
			System.out.println("Error for user "+ userId.userId + " for testid=" + testId);
    		t.printStackTrace();
		}
		return result_adc;
	}
	
	/**
	 * Plain delegation; it also serves the tutorial alias in functionBranchOff and
	 * loadAllQuestionInfo, which passes one question file path at a time.
	 */
	public ResultObject getTestCaseAndText(String file) {
		AdpManager am = AdpManager.getInstance();
		ResultObject result_adc = am.getTestCaseAndText(file);
		return result_adc;
	}
	
	/**
	 * Sends one submission to the VM stub that matches the session's test type and returns the
	 * stub's result, with the problem description attached as suggestion. fromPlugin picks the
	 * source folded into the request id, so later stub callbacks land in responseQueue_src2 rather
	 * than responseQueue. A type other than C/C++, Java or net, or a stub failure, leaves the
	 * empty ResultObject created first; a null type throws on the comparison.
	 */
	public ResultObject submitTestSubmissionList(UserId userId, SubmissionItem si, boolean fromPlugin) {
		ResultObject result_adc = new ResultObject();
		// Stubs take a list even for one item; only the Mono stub takes the item itself.
		ArrayList al = new ArrayList();
		al.add(si);
		Long projectId = si.projectId;
		String testType = getTestTypeFromSession(userId);
	
		Long reqId = generateRequestId(fromPlugin ? WebService_Srcid : MainServer_Srcid);
		
		if(testType.equalsIgnoreCase("C/C++")){
			String vmType = getVmTypeFromSession(userId);
			// A non-empty VM type selects a named C++ stub instance; otherwise getInstance(null)
			// is used, and the two branches are the same in every other respect.
			if(vmType != null && vmType.length() > 0){
				try {
					CppVmProcessStub cvps = CppVmProcessStub.getInstance(vmType);
					cvps.addVmProcessStubResponseListener(this);
					result_adc = cvps.submitTestSubmissionList(userId.userId, al,reqId);	
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			else{
				try {
					CppVmProcessStub cvps = CppVmProcessStub.getInstance(null);
					cvps.addVmProcessStubResponseListener(this);
					result_adc = cvps.submitTestSubmissionList(userId.userId, al,reqId);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if(testType.equalsIgnoreCase("Java")){
			// The Java stub is looked up per project and user, unlike the other stubs.
			JavaVmProcessStub jvps = JavaVmProcessStub.getInstance(projectId, userId.userId);
			jvps.addVmProcessStubResponseListener(this);
			try {
				result_adc = jvps.submitTestSubmissionList(userId.userId, al, reqId);
			}
			catch(Exception exp) {
				exp.printStackTrace();
			}
		}
		else if(testType.equalsIgnoreCase("net")){
			String vmType = getVmTypeFromSession(userId);
			
			// Only the text mono_vm, in any letter case, selects Mono; any other value, including
			// empty or null, uses the .NET stub.
			if("mono_vm".equalsIgnoreCase(vmType)) {
				MonoVmProcessStub mono_vps = MonoVmProcessStub.getInstance();
				mono_vps.addVmProcessStubResponseListener(this);
				
				try {
					result_adc = mono_vps.submitTestSubmissionList(userId.userId, si, reqId);
				}
				catch(Exception e) {e.printStackTrace();}
				
			}
			else {
				NetVmProcessStub nvps = NetVmProcessStub.getInstance();
				nvps.addVmProcessStubResponseListener(this);			
				try {
					result_adc = nvps.submitTestSubmissionList(userId.userId, al, reqId);
				}
				catch(Exception e) {e.printStackTrace();}
			}
		}
		// Runs on every path, so the suggestion is set even when no stub was called.
		result_adc.suggestion = si.problemDescription;
		return result_adc;
	}
	
		
	
	/**
	 * Overwrites the item's module name with Cl_Test, then submits it through
	 * submitTestSubmissionList with fromPlugin false, so callbacks go to responseQueue.
	 */
	public ResultObject submitTutorialTestSubmissionList(UserId userId, SubmissionItem si, String dir){
		
		si.moduleName									  = "Cl_Test";
		return submitTestSubmissionList(userId, si,false);
	}
	
	/**
	 * Builds a SubmissionItem describing a whole project, with module name project, the class name
	 * as test case and the project name as test name, then submits it to the Java or .NET stub.
	 * Unlike submitTestSubmissionList, the type comparison is case-sensitive and there is no C/C++
	 * branch, so any other type returns an empty ResultObject.
	 */
	public ResultObject submitPrProject(UserId userId, Long projectId, String className, String projectName, boolean fromPlugin) {
		
		SubmissionItem si = new SubmissionItem();
		si.isJsp =  "true";
		si.projectId = projectId;
		si.testCase = className;
		si.testName = projectName;
		si.moduleName= "project";
		
		PrManager prm = PrManager.getInstance();
		si.problemDescription = "";
		
		String testType = getTestTypeFromSession(userId);
		// The id is generated before the type check, so a request of an unsupported type still
		// uses up a counter value.
		Long reqId = generateRequestId(fromPlugin ? WebService_Srcid : MainServer_Srcid);
		ResultObject result = new ResultObject();
		//Java project
		if("Java".equals(testType)){
			ArrayList al = new ArrayList();
			al.add(si);
			JavaVmProcessStub jvps = JavaVmProcessStub.getInstance(projectId, userId.userId);
			jvps.addVmProcessStubResponseListener(this);
			try {
				result = jvps.submitTestSubmissionList(userId.userId, al, reqId);
			}
			catch(Exception exp) {
				exp.printStackTrace();
			}
		}
		//.NET project
		else if("net".equals(testType)){
			String vmType = getVmTypeFromSession(userId);
			try {
				// Both .NET paths share one try block, so a failure in either leaves result empty
				// and is only printed.
				if("mono_vm".equalsIgnoreCase(vmType)) {
					MonoVmProcessStub mono_vps = MonoVmProcessStub.getInstance();
					mono_vps.addVmProcessStubResponseListener(this);

						result = mono_vps.submitTestSubmissionList(userId.userId, si, reqId);
				}
				else {		
					NetVmProcessStub nvps = NetVmProcessStub.getInstance();				
					nvps.addVmProcessStubResponseListener(this);
					
					ArrayList al = new ArrayList();
					al.add(si);
					result = nvps.submitTestSubmissionList(userId.userId, al, reqId);	
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Prepares the user's assessment project for the session's test type, imports the code of the
	 * questions stored by loadSelectedTest, loads the project tree, tags it with the type, and
	 * only then marks the test started. Any exception before setTestStarted is printed and an
	 * empty ResultObject is returned, so the test is not marked started when loading fails.
	 */
	public ResultObject setTestStartedAndLoadProject(User user, Long projectId, Long testId) { 
		
		ResultObject result_adc = new ResultObject();
		AdpManager am = AdpManager.getInstance();
		UserId userId = new UserId(user.getId());
		
    	ArrayList testQuestions = getTestQuestionsFromSession(userId);
    	String testType = getTestTypeFromSession(userId);
		Hashtable res = null;
		try{
			if(testType.equalsIgnoreCase("C/C++")){
				// C/C++ and .NET projects are addressed by a name built from the user id, so user
				// 42 gives AdpCProject42 or netproject42, while the Java path works with the
				// project id the manager returns.
				String adpCProjName = "AdpCProject" + userId.userId;
				AdpCManager adpCM = AdpCManager.getInstance();
				
				adpCM.checkAndCreateAdpCProject(userId.userId);
				adpCM.importAllTestsCodeToProject(userId.userId, testQuestions, adpCProjName, testId);
				res = adpCM.getAdpCProject(user.getId(), user.getAccountId(), user.getName());
			}
			else if(testType.equalsIgnoreCase("Java")){
				Hashtable result_project = am.checkAndCreateAdpProject(userId.userId);
	    	
				// A creation error is returned at once with the manager's error value, before any
				// code is imported.
				if(result_project.containsKey(Constants.HK_ERROR)) {
					System.out.println("ERROR occurred while setTestStartedLoadProject: for user " + userId.userId + " testId " + testId);
					result_adc.error  = result_project.get(Constants.HK_ERROR);
					return result_adc;
				}
	    	
				if(result_project.containsKey(Constants.HK_PROJECT_ID)){
					// The incoming projectId is replaced by the id of the user's assessment
					// project, and the catch message below prints this replaced value.
					projectId = (Long)result_project.get(Constants.HK_PROJECT_ID);
    	  
					am.importAllTestsCodeToProject(userId.userId, testQuestions, projectId);

					ArrayList al = new ArrayList();
					res = am.getAdpProject(user.getId(), user.getAccountId(), user.getName(), al);
				}
			}
			else if(testType.equalsIgnoreCase("net")){
				AdpNetManager netMan = AdpNetManager.getInstance();
				String adpNetProjName = "netproject" + userId.userId;
				netMan.checkAndCreateAdpNetProject(userId.userId);
				netMan.importAllTestsCodeToProject(userId.userId, testQuestions, adpNetProjName);
				res = netMan.getAdpNetProject(user.getId(), user.getAccountId(), user.getName(), new ArrayList());
			}
			// Adds the type under HK_PROJECT_TYPE to the returned table; getProject and
			// getPrProject set the same key.
			res.put(Constants.HK_PROJECT_TYPE, testType);
			am.setTestStarted(userId.userId, testId);
			result_adc.result = res;
		}
		catch(Exception e) {
			System.out.println("ERROR: for user " + userId.userId + " testType " + 
					testType + " and project id=" + projectId);
			e.printStackTrace();
		}
		return result_adc;
	}
	
	/**
	 * Passes the remaining time through as given; nothing here checks its format.
	 */
	public void updateUserTestTime(UserId userId, Long testId, String timeLeft){
		AdpManager am = AdpManager.getInstance();
		am.updateUserTestTime(userId.userId, testId, timeLeft);
	}
	
	/**
	 * Loads the user's assessment project tree for one of three types. With a projectId, the type
	 * is first read from that project and stored in the session, so later calls for this user use
	 * it; with null, the type already in the session decides. When no branch runs, the put on the
	 * null table throws and the catch sets a fixed error message.
	 */
	public ResultObject getProject(User user, Long projectId){
		ResultObject ro = new ResultObject();
		try{
			String testType = null;
			if(projectId != null) {
				String projectType = Util.getProjectType(projectId);
				setTestTypeInSession(new UserId(user.getId()), projectType);
				testType = getTestTypeFromSession(new UserId(user.getId()));
			}
			testType = getTestTypeFromSession(new UserId(user.getId()));
			Hashtable res = null;
			if(testType.equalsIgnoreCase("C/C++")){
				AdpCManager adpCM = AdpCManager.getInstance();
				res = adpCM.getAdpCProject(user.getId(), user.getAccountId(), user.getName());
			}
			else if(testType.equalsIgnoreCase("Java")){
				AdpManager am = AdpManager.getInstance();
				res = am.getAdpProject(user.getId(), user.getAccountId(), user.getName(), new ArrayList());
			}
			else if(testType.equalsIgnoreCase("net")){
				AdpNetManager am = AdpNetManager.getInstance();
				res = am.getAdpNetProject(user.getId(), user.getAccountId(), user.getName(), new ArrayList());
			}
			res.put(Constants.HK_PROJECT_TYPE, testType);
			ro.result = res;
		}
		catch(Throwable t){
			ro.error = "Failed to load assessment files.";
			t.printStackTrace();
		}
		return ro;
	}
	
	/**
	 * Wraps the tutorial project from ClManager in a map together with the session type. When the
	 * manager reports an error, the map is built but not returned, and ro.error carries the
	 * manager's message behind a fixed prefix.
	 */
	public ResultObject getCLProject(User user, Long projectId){
		ResultObject ro = new ResultObject();
		HashMap res = new HashMap();
		try{	
			String testType = getTestTypeFromSession(new UserId(user.getId()));
		
			ResultObject dub_ro = new ResultObject();
			ClManager clm = ClManager.getInstance();
		  
			dub_ro = clm.getProject(user.getId(),  projectId, testType);
			
			res.put(Constants.HK_PROJECT_OBJECT, dub_ro.result);
			res.put(Constants.HK_PROJECT_TYPE, testType);
		  
			if(dub_ro.error != null){
				ro.error = "Error getting the project: " + dub_ro.error;
				System.out.println("getProject(Long projectId). Error getting the project.");
			}
			else{
				ro.result = res;
			}
			
		}
		catch(Throwable t){
			ro.error = "Error getting the project:" + t.getMessage();
			t.printStackTrace();
		}
		return ro;
	}
	
	/**
	 * Imports the code of the chosen project directory for the chosen language and returns the new
	 * project id as a string. The language becomes the session test type only on success, so later
	 * compile and run calls use it. Manager errors are passed through; a thrown error becomes a
	 * fixed message and is not printed.
	 */
	public ResultObject loadPrProject(UserId userId, String projDirName, String selectedLang){
		ResultObject ro = new ResultObject();
		try {
			PrManager prm = PrManager.getInstance();
		
			ResultObject result_adc = prm.importCodeToProject(userId.userId, projDirName,selectedLang);
	    
			if(result_adc.error != null){
				ro.error = result_adc.error;
				return ro;
			}
			Long projectId = (Long)result_adc.result;
			ro.result = projectId.toString();
			setTestTypeInSession(userId, selectedLang);
		}
		catch(Throwable t){
			ro.error = "Error occurred while loading Pr project.";
		}
		
		return ro;
	}
	
	/*
	 * Loads a Pr project. A null testType means a mentor is opening it,
	 * so the type is looked up from the project itself.
	 */
	public Hashtable getPrProject(UserId userId, Long projectId , String testType){
		boolean isMentor = false;
		Hashtable res = new Hashtable();
		
		PrManager prm = PrManager.getInstance();
		// A supplied testType is used as is and not written to the session; only the mentor path
		// stores the type it looks up.
		if(testType == null){
			  isMentor     = true;
			  String projectType = Util.getProjectType(projectId);
			  setTestTypeInSession(userId, projectType);
			  testType = projectType;
		}
		
		// The manager's table is returned with the type added; a vm_type entry in it is copied
		// into the session, otherwise the session's VM type is reset to empty.
		res = prm.getProject(userId.userId, projectId, testType, isMentor);
		res.put(Constants.HK_PROJECT_TYPE, testType);
		
		String vmType = "";
		if(res.containsKey("vm_type")) {
			vmType = (String)res.get("vm_type");
			setVmTypeInSession(userId, vmType);
		}
		else { //default type
			setVmTypeInSession(userId, "");
		}
		return res;
	}
	
	/**
	 * Returns the question text for a project directory; a result that is not a String fails the
	 * cast and becomes a fixed error message.
	 */
	public ResultObject getProjectQuestion(String selectedTutorialDirName){
		ResultObject ro = new ResultObject();
		try {
			PrManager prm = PrManager.getInstance();
		
			ResultObject result_adc = prm.getProjectQuestion(selectedTutorialDirName);
	    
			String tutText = (String)result_adc.result;
			ro.result = tutText;
		}
		catch(Throwable t){
			ro.error = "Error occurred while loading questions.";
		}
		
		return ro;
	}
	
	/**
	 * Reached only through the getProjectDownloadUrl request; a null URL produces no response,
	 * since functionBranchOff queues only non-null results.
	 */
	private String getProjectDownloadUrl(UserId userId, Long projectId) {
		String projectUrl = null;
		
		PrManager prm = PrManager.getInstance();
		projectUrl = prm.getProjectDownloadUrl(userId.userId, projectId);
		
		return projectUrl;
	}
	
	//removes the compiled output belonging to a source file of the given project type
	public void deleteClassFiles(long projectId, String name, String dirPath, String testType){
		// The file must end with the extension for the type, compared case-sensitively: Main.java
		// under Java is handled, while Main.JAVA, or a .cs file under Java, is ignored. Each
		// manager gets the same four arguments.
		if (testType.equalsIgnoreCase("Java") && name.endsWith(".java")) {
			AdpManager.getInstance().deleteClassFilesFromOutputDir(projectId, name, dirPath, testType);
		}
		else if(testType.equalsIgnoreCase("C/C++") && (name.endsWith(".c") || name.endsWith(".cpp"))) {
			AdpCManager.getInstance().deleteClassFilesFromOutputDir(projectId, name, dirPath, testType);
		}
		else if (testType.equalsIgnoreCase("net") && name.endsWith(".cs")) {
			AdpNetManager.getInstance().deleteClassFilesFromOutputDir(projectId, name, dirPath, testType);
		}
	}
	
	/**
	 * type selects what is renamed: 1 a directory, 2 a package, 3 a file, after which the old
	 * file's compiled output is deleted. Only a thrown exception in the directory case returns
	 * early; manager errors set ro.error but ro.result is still filled. Any other type does
	 * nothing and still returns the result string.
	 */
	public ResultObject renameProjectElement(UserId userId, Long projectId, Integer type, String dirPath, String oldname, String newname) {
		ResultObject ro = new ResultObject();
		String testType = getTestTypeFromSession(userId);
		switch (type.intValue()){
		case 1:
			ProjectManager pm = AppServer.getProjectManager();
			String dir = newname;
			try{
				Hashtable result = pm.renameDir(projectId, dirPath, oldname, dir, userId.userId);
				if(result.containsKey(Constants.HK_ERROR)){
					ro.error = "Error occurred renaming the project node: " + result.get(Constants.HK_ERROR);
					System.out.println(ro.error);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				ro.error = "Error occurred renaming the project node: " + e.getMessage();
				return ro;
			}
		break;
		case 2:
			pm = AppServer.getProjectManager();
			ResultObject result = pm.renamePackage(projectId, userId.userId, oldname, newname);
			if(result.error != null){
				ro.error = "Error occurred renaming the package node: " + result.error;
				System.out.println(ro.error);
			}
		break;
		case 3:
			FileManager fm = AppServer.getFileManager();
			// A dotted package path becomes a directory path, so com.pkg1 becomes com/pkg1; the
			// converted path is also what the returned result shows.
			dirPath = dirPath.replaceAll("\\.", "/");
			Hashtable result_file = fm.renameFile(projectId, dirPath, oldname, newname, userId.userId);
			if(result_file.containsKey(Constants.HK_ERROR)){
				ro.error = "Error occurred renaming the project node: " + result_file.get(Constants.HK_ERROR);
				System.out.println(ro.error);
			}

			// to delete old .class file
			deleteClassFiles(projectId, oldname, dirPath, testType);
		break;
		}
		// The result is dirPath and the new name joined by a colon, e.g. com/pkg1:B.java for a
		// file renamed to B.java in package com.pkg1.
		ro.result = dirPath + ":" + newname ;
		
		return ro;
	}
	
	/**
	 * Imports the tutorial's code, then records the language and tutorial directory in the session
	 * before loading test info. The type must be stored first because copyTestCode, reached
	 * through load_Info_Tutorial_Test, reads it to pick a manager. If the tutorial has no test,
	 * the import result, the project id, is returned; otherwise the test info replaces it.
	 */
	public ResultObject loadSelectedTutorial(UserId userId, String selectedLang, String selectedTutorialDirName){
		ResultObject ro = new ResultObject();
		try {
   		ClManager clm = ClManager.getInstance();
   		ro = clm.importCodeToProject(userId.userId, selectedTutorialDirName, selectedLang);
   		setTestTypeInSession(userId, selectedLang);
   		
   		setTutorialDirInSession(userId, selectedTutorialDirName);
   		
   		// The import result must be a Long project id; any other type fails the cast, and the
   		// caller gets the fixed failure message.
   		ResultObject ro1 = load_Info_Tutorial_Test(userId, (Long)ro.result, selectedTutorialDirName);
   		if(ro1 == null) {
   			return ro;
   		}
   		else {
   			ro.result = ro1.result;
   		}
		}
		catch(Throwable e) {
			ro.error = "Failed to load the tutorial on the server.";
			e.printStackTrace();
		}
		return ro;
	}
	
	/**
	 * Returns null when the tutorial has no test, which loadSelectedTutorial treats as keeping its
	 * own result. Otherwise it copies each question's code into the project and returns the
	 * manager's result; copy failures are printed and the result is still returned.
	 */
	public ResultObject load_Info_Tutorial_Test(UserId userId, Long projectId , String tutorialDirName){
		ResultObject result_adc = null;
		HashMap res = null;
		
		try{
		 	ClManager am = ClManager.getInstance();
		 	result_adc = am.getUserTest(userId.userId, projectId, tutorialDirName);
		 	if(result_adc.result == null) {
		 		return null;
		 	}
		 	res = (HashMap)result_adc.result;
		 		
		 	ArrayList testQuestions = (ArrayList)res.get("TEST QUESTIONS");
		 	copyTestCode(userId, projectId, tutorialDirName, testQuestions);
		 		
		}catch(Throwable t){
		  t.printStackTrace();
		}
		return result_adc;
	}
	
	/**
	 * Imports tutorial test code through the manager for the session type. Only the Java manager
	 * receives the projectId; the C/C++ and .NET managers get user, questions and directory.
	 * Always returns an empty ResultObject, with errors only printed.
	 */
	public ResultObject copyTestCode(UserId userId, Long projectId , String tutorialDirName, ArrayList testQuestions){
		ResultObject result_adc = new ResultObject();
		AdpManager am = AdpManager.getInstance();
		String testType = getTestTypeFromSession(userId);
		
		try{
			if(testType.equalsIgnoreCase("C/C++")){
				AdpCManager adpCM = AdpCManager.getInstance();
				adpCM.importAllTutorialTestsCodeToProject(userId.userId, testQuestions, tutorialDirName);
			}
			else if(testType.equalsIgnoreCase("Java")){
				am.importAllTutorialTestsCodeToProject(userId.userId, testQuestions, projectId, tutorialDirName);
			}
			else if(testType.equalsIgnoreCase("net")){
				AdpNetManager netMan = AdpNetManager.getInstance();
				netMan.importAllTutorialTestsCodeToProject(userId.userId, testQuestions, tutorialDirName);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return result_adc;
	}
		
	public ResultObject getTutorialText(UserId userId, String selectedTutorialDirName){
		
		ResultObject ro = new ResultObject();

   		try {
   			ClManager clm = ClManager.getInstance();
   			ro = clm.getTutorialText(selectedTutorialDirName);
   			
   			if(ro.error != null) return ro;
   			
   			// The tutorial directory is stored in the session only when the text loaded without
   			// error.
   			setTutorialDirInSession(userId,selectedTutorialDirName);
		}
		catch(Throwable e){
			ro.error = "Failed to load the tutorial on the server.";
			e.printStackTrace();
		}
		return ro;
	}
	
	/**
	 * Returns a three-element list: package name, file name and the file text from the repository.
	 */
	public ResultObject getPackageFileContents(UserId userId, Long projectId, String pkgName,String fileName){
		ResultObject ro = new ResultObject();
  	
		ArrayList list = new ArrayList();
		list.add(pkgName);
		list.add(fileName);
		
		RepositoryManager rmAdaptee = AppServer.getRepositoryManager();
		StringBuffer sb = rmAdaptee.openFile(projectId, userId.userId, pkgName,fileName);
	    
		list.add(sb.toString());
		ro.result = list;
		return ro;
	}
	
	/**
	 * Returns a list of directory, file name and file text decoded as UTF-8. On a read error the
	 * list holds only the first two entries and ro.error is set, so callers must check error
	 * before reading the third.
	 */
	public ResultObject getProjectFileContents(UserId userId, Long projectId, String dirPath, String fileName){
		ResultObject ro = new ResultObject();
    	
		ArrayList list = new ArrayList();
		list.add(dirPath);
		list.add(fileName);
		
		FileManager fm = AppServer.getFileManager();
	    InputStream is = fm.openFile(projectId, dirPath, fileName, userId.userId);
	    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(1024);
	    try{
	    	byte[] buffer = new byte[1024];
	    	int nRead;		
	    	// Reads 1024-byte chunks until read returns -1 at the end of the stream; a zero-byte
	    	// read also ends the loop. A 2500-byte file read in full chunks takes 1024, 1024 and
	    	// 452 bytes, then -1.
	    	while ((nRead = is.read(buffer, 0, 1024))>0){
	    		byteStream.write(buffer, 0, nRead);
	    	}
	    	list.add(byteStream.toString("UTF-8"));
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    	ro.error = "Unable to read the file";
	    }
	    ro.result = list;
		
		// The stream is closed after the result is built, on both the success and the error path.
		try{is.close();}catch(Exception e){e.printStackTrace();}
		return ro;
	}
	
	/*
	   * Returns back the raw byte contents of a project file, together with
	   * its directory path and file name.
	   */
	  public ResultObject getProjectFileContentsAsBytes(UserId userId, Long projectId, String dirPath, String fileName){
	  	ResultObject ro = new ResultObject();
	    	
	  	ArrayList list = new ArrayList();
	  	list.add(dirPath);
	  	list.add(fileName);
	  		
	  	FileManager fm = AppServer.getFileManager();
		  InputStream is = fm.openFile(projectId, dirPath, fileName, userId.userId);
		  ByteArrayOutputStream byteStream = new ByteArrayOutputStream(1024);
		  try{
		  	byte[] buffer = new byte[1024];
		  	int nRead;		
		  	while ((nRead = is.read(buffer, 0, 1024))>0){
		  		byteStream.write(buffer, 0, nRead);
		  	}
		  	
		  }
		  catch(Exception e){
		  	e.printStackTrace();
		  	ro.error = "Unable to read the file";
		  }
		  // Unlike getProjectFileContents, the buffer itself is added even after a read error, so
		  // the third entry is always present and holds whatever bytes were read.
		  list.add(byteStream);
		  ro.result = list;
		  	
		  try{is.close();}catch(Exception e){e.printStackTrace();}
		  return ro;
	  }
	
	/**
	 * Uses the same type codes as renameProjectElement: 1 directory, 2 package, 3 file, with dots
	 * in dirPath turned into slashes. Directory and package failures return early with an error
	 * and no result; the file case returns the result without checking the outcome.
	 */
	public ResultObject addProjectElement(UserId userId, Long projectId, Integer type, String dirPath, String name ){
		ResultObject ro = new ResultObject();
		
  	ProjectManager pm;
		switch (type.intValue()){ 
	  	case 1: 
	  		pm = AppServer.getProjectManager();
	  		String dir = name;
	  		try {
	  			pm.addDir(projectId, dirPath, dir, userId.userId);
	  		} 
	  		catch (Exception e) {
	  			e.printStackTrace();
	  			ro.error = "Error occurred adding the project node: "+ e.getMessage();
	  			return ro;
	  		}
	  		break;
	  	case 2:
	  		pm = AppServer.getProjectManager();
	  		ResultObject result = pm.addPackage(projectId, userId.userId, name);
	  		if(result.error != null){
	  			ro.error = result.error;
	  			return ro;
	  		}
	  		break;
	  	case 3:
	  		FileManager fm = AppServer.getFileManager();
	  		dirPath = dirPath.replaceAll("\\.", "/");
	  		fm.addFile(projectId, dirPath, name, userId.userId);

	  		break;
	  	}
		
		ro.result = dirPath + ":" + name;
		return ro;
	}
	
	/**
	 * Mirrors addProjectElement. Only the directory case reports failures, and deleting a file
	 * also removes its compiled output for the session's test type.
	 */
	public ResultObject deleteProjectElement(UserId userId, Long projectId, Integer type, String dirPath, String name ){
		ResultObject ro = new ResultObject();
		
  	ProjectManager pm;
		switch (type.intValue()){ 
	  	case 1: 
	  		pm = AppServer.getProjectManager();
	  		String dir = name;
	  		try {
	  			pm.deleteDir(projectId, dirPath, dir, userId.userId);
	  		} 
	  		catch (Exception e) {
	  			e.printStackTrace();
	  			ro.error = "Error occurred adding the project node: "+ e.getMessage();
	  			return ro;
	  		}
	  		break;
	  	case 2:
	  		pm = AppServer.getProjectManager();
	  		pm.removePackage(projectId, userId.userId, name);
	  		break;
	  	case 3:
	  		FileManager fm = AppServer.getFileManager();
	  		dirPath = dirPath.replaceAll("\\.", "/");
	  		fm.deleteFile(projectId, dirPath, name, userId.userId);
	  		//also remove the compiled output of the deleted file
	  		String testType = getTestTypeFromSession(userId);
	  		deleteClassFiles(projectId, name, dirPath, testType);
	  		break;
	  	}
		
		ro.result = dirPath + ":" + name;
		return ro;
	}
	
	/**
	 * Writes the text through the FileManager; having no return value, it gets no response from
	 * functionBranchOff.
	 */
	public void saveFile(UserId userId, Long projectId, String dirPath, String name, String fileContent, String packageName, String fileType){
		FileManager fm = AppServer.getFileManager();
		fm.saveTextFile(fileType, projectId, dirPath, name, userId.userId, projectId, fileContent, packageName);
	}
	
	/**
	 * Compiles one file with the tool for the session's test type and returns the output as text,
	 * HTML unless fromPlugin. The compile counter is raised before the extension check, so a
	 * rejected file is still counted. Java PackageFile files go to the VM stub; other Java files
	 * are compiled as JSP, their result is pushed through responseReceived and an empty string is
	 * returned. A thrown exception returns its message; an unknown type returns empty.
	 */
	public String compileFile(UserId userId, Long projectId, String dirPath, String fileName, String pkgName, String fileType, boolean fromPlugin){
		String compileOutput = "";
		
		String testType = getTestTypeFromSession(userId);
		ResultObject ro = new ResultObject(); 
		Long reqId = generateRequestId(fromPlugin ? WebService_Srcid : MainServer_Srcid);
		try {
			if(testType.equals("C/C++")){
				String message = "";
				AdpCManager adpm = AdpCManager.getInstance();
				adpm.incrementNumberOfCompilation(userId.userId);
		    	
		    	// The extension check ignores case: main.C and Util.Cpp pass, while main.h gets
		    	// the explanatory message instead.
		    	if(!(fileName.toUpperCase().endsWith(".C")||fileName.toUpperCase().endsWith(".CPP"))){
		    		ro.result = "The file you are trying to compile is not a C or C++ file. Hence cannot compile. If you want to compile this file, "+
		    		"please use appropriate .c or .cpp extension.";
		    		
		    		return ro.result.toString();
		    	}
		    	
		    	// Project info comes from pm, which init sets.
		    	Project proj = pm.getProjectInfo(projectId);
		    	Long project_id = new Long(proj.getId());
		    	
		    	String vmType = getVmTypeFromSession(userId);
		    	if(vmType != null && vmType.length() > 0){
		    		CppVmProcessStub cvps = CppVmProcessStub.getInstance(vmType);
		    		cvps.addVmProcessStubResponseListener(this);	
		    		ro = cvps.compileCpp( dirPath, fileName, proj.getId(),userId.userId, reqId);
		    	}
		    	else{
		    		CppVmProcessStub cvps = CppVmProcessStub.getInstance(null);
		    		cvps.addVmProcessStubResponseListener(this);
		    		ro = cvps.compileCpp( dirPath, fileName,proj.getId(),userId.userId, reqId);
		    	}
		    	// A stub suggestion comes first as an Information block, and the compile output is
		    	// appended after it.
		    	if(ro.suggestion != null && ro.suggestion.toString().length() > 0){
		    		message = "<b>Information:</b><br>" + ro.suggestion.toString() + "<br>";
		    	}
		    	// A HashMap result holds grouped diagnostics and is formatted; a String or any
		    	// other result is appended as it is.
		    	if(ro.result instanceof HashMap){
		    		HashMap result = (HashMap)ro.result;
		    		message = message + getCCompileMessage(result, fromPlugin);
		    		return message;
		    	}
		    	else if(ro.result instanceof String){
		    		message = message + (String)ro.result;
		    		return message;
		    	}
		    	else{
		    		message = message + ro.result.toString();
		    		return message;
		    	}
			}
			else if(testType.equals("Java")){
				AdpManager adpm = AdpManager.getInstance();
				adpm.incrementNumberOfCompilation(userId.userId);
				if(fileType.equals("PackageFile")){
					JavaVmProcessStub jvps = JavaVmProcessStub.getInstance(projectId, userId.userId);
					jvps.addVmProcessStubResponseListener(this);
					ro = jvps.compile(pkgName, fileName, projectId, userId.userId, reqId);	
					if(ro.result instanceof HashMap){
						HashMap result = (HashMap)ro.result;
						String message = getCompileMessage(result, fromPlugin);
						
						return message;
					}
					else if(ro.result instanceof String){
						return (String)ro.result;
					}
					else{
						return ro.result.toString();
					}
				}
				else{
					// The shared compiler's result reaches the client through the response queue
					// selected by reqId, not through this method's return value.
					NCCompiler compilerAdaptee = AppServer.getCompiler();
					ro = compilerAdaptee.compileJSPFile(userId.userId, projectId, dirPath, fileName);
					responseReceived(userId.userId, ro,reqId);
					return "";
				}
			}
			else if(testType.equals("net")){
				AdpNetManager adpm = AdpNetManager.getInstance();
				adpm.incrementNumberOfCompilation(userId.userId);
				String vmType = getVmTypeFromSession(userId);
				
				// The .cs check also ignores case; .NET diagnostics are formatted by
				// getCCompileMessage because it handles NetCompilerError.
				if(!(fileName.toUpperCase().endsWith(".CS"))){
					ro.result = "File you want to compile is not cs, please use appropriate extension while creating the file.";
					
					return ro.result.toString();	
				}
				
				if("mono_vm".equalsIgnoreCase(vmType)) {
					MonoVmProcessStub monovps = MonoVmProcessStub.getInstance();
					monovps.addVmProcessStubResponseListener(this);
					ro = monovps.compileCSharpFile( dirPath, fileName, projectId, userId.userId,reqId );
				}
				else {
					NetVmProcessStub nvps = NetVmProcessStub.getInstance();
					nvps.addVmProcessStubResponseListener(this);
					ro = nvps.compileCSharpFile( dirPath, fileName, projectId, userId.userId, reqId);
				}

				if(ro.result instanceof HashMap){
					HashMap result = (HashMap)ro.result;
					String message = getCCompileMessage(result, fromPlugin);
				
					return message;
				}
				else if(ro.result instanceof String){
					return (String)ro.result;
				}
				else{
					return ro.result.toString();
				}
			}
		}
		catch(IOException e){
			e.printStackTrace();
			return e.getMessage();
		}
		catch(Exception e){
			e.printStackTrace();
			return e.getMessage();
		}
		return "";
	}
	
	/**
	 * Formats a map from status heading to a Vector of CompileError into one text. With fromPlugin
	 * false, each heading is bold and followed by a break and each error uses its HTML form;
	 * otherwise a newline and the plain form. Headings follow HashMap iteration order, not a fixed
	 * one, and any element that is not a CompileError throws ClassCastException here uncaught.
	 */
	public String getCompileMessage(HashMap result, boolean fromPlugin){
		StringBuffer message = new StringBuffer();
		Set keys = result.keySet();
		Iterator itr = keys.iterator();
		while(itr.hasNext()){
			String status = (String)itr.next();
			if(!fromPlugin)
				message.append("<b>");
			message.append(status);
			if(!fromPlugin)
				message.append("</b>");
			if(!fromPlugin)
				message.append("<br>");
			else
				message.append("\n");
			
			Vector errorMess = (Vector)result.get(status);
			Iterator itrError = errorMess.iterator();
			while(itrError.hasNext()){
				CompileError compError = (CompileError)itrError.next();
				if(!fromPlugin)
					message.append(compError.toHtmlString());
				else
					message.append(compError.toPlainString());
			}
		}
		// Three line breaks end the HTML output; plain output gets no trailer.
		if(!fromPlugin)
			message.append("<br><br><br>");
		return message.toString();
	}
	
	/**
	 * Same layout as getCompileMessage, but each Vector may hold C errors, .NET errors or plain
	 * strings, and other element types are skipped. A failure while building is printed and the
	 * text built so far is returned, ended with two HTML breaks when fromPlugin is false.
	 */
	public String getCCompileMessage(HashMap result, boolean fromPlugin){
		StringBuffer message = new StringBuffer();
		Set keys = result.keySet();
		Iterator itr = keys.iterator();
		try {
			while(itr.hasNext()){
				String status = (String)itr.next();
				if(!fromPlugin)
					message.append("<b>");
				message.append(status);
				if(!fromPlugin)
					message.append("</b>");
				if(!fromPlugin)
					message.append("<br>");
				else
					message.append("\n");
				
				Vector errorMess = (Vector)result.get(status);
				Iterator itrError = errorMess.iterator();
				while(itrError.hasNext()){
					Object errMess = itrError.next();
					if(errMess instanceof CCompilerError){
						CCompilerError compError = (CCompilerError)errMess;
						if(!fromPlugin)
							message.append(compError.toHtmlString());
						else
							message.append(compError.toPlainString());
					} else if(errMess instanceof NetCompilerError){
						NetCompilerError compError = (NetCompilerError)errMess;
						if(!fromPlugin)
							message.append(compError.toHtmlString());
						else
							message.append(compError.toPlainString());
					} else if(errMess instanceof String){
						message.append((String)errMess);
						if(!fromPlugin)
							message.append("<br>");
						else
							message.append("\n");
					}
				}
			}
		}catch(Exception exp) {
			exp.printStackTrace();
		}
		
		
		if(!fromPlugin)
			message.append("<br><br>");
		return message.toString();
	}
	
	/**
	 * Starts a run of the file on the stub for the session's test type: C/C++ gets the project id
	 * and process key, .NET the project directory, Java a class name. Warnings that come back as a
	 * HashMap are formatted like compile output, and every non-empty warning is turned into text.
	 * Any exception yields a fixed error; an unknown type returns null.
	 */
	public ResultObject runFile( UserId userId, Long projectId, String dirPath, String fileName, String className, String process_key, boolean fromPlugin){
		Log.pr("runFile(UserId userId, Long projectId,String dirPath, String fileName, String className, String process_key)");
		
		ResultObject result_adc = null;
		Long reqId = generateRequestId(fromPlugin ? WebService_Srcid : MainServer_Srcid);
		String testType = getTestTypeFromSession(userId);
		try{
			// Project info is loaded for every type, though only the .NET branch reads its
			// directory.
			Project proj = pm.getProjectInfo(projectId);
			if(testType.equals("C/C++")){
				Long project_id = new Long(proj.getId());
				String vmType = getVmTypeFromSession(userId);
				if(vmType != null && vmType.length() > 0){
					CppVmProcessStub cvps = CppVmProcessStub.getInstance(vmType);
					cvps.addVmProcessStubResponseListener(this);
					result_adc = cvps.runCppFile(dirPath, fileName, projectId, userId.userId, process_key,reqId);
				}
				else{
					CppVmProcessStub cvps = CppVmProcessStub.getInstance(null);
					cvps.addVmProcessStubResponseListener(this);
					result_adc = cvps.runCppFile(dirPath, fileName, projectId, userId.userId, process_key, reqId);
				}
				// Empty warnings are left as they are; a warning map becomes formatted text, and
				// any other warning its toString.
				if(result_adc.warning != null && result_adc.warning.toString().length() > 0){
					if(result_adc.warning instanceof HashMap){
						result_adc.warning = getCCompileMessage( (HashMap)result_adc.warning, fromPlugin);
					}
					result_adc.warning = result_adc.warning.toString();
				}
			}
			else if(testType.equals("net")){
				String vmType = getVmTypeFromSession(userId);
				
				if("mono_vm".equalsIgnoreCase(vmType)) {
					MonoVmProcessStub monovps = MonoVmProcessStub.getInstance();
					monovps.addVmProcessStubResponseListener(this);
					result_adc = monovps.runCSharpFile(dirPath, fileName, proj.getDir(), userId.userId, reqId);
				}
				else {					
					NetVmProcessStub nvps = NetVmProcessStub.getInstance();
					nvps.addVmProcessStubResponseListener(this);
					result_adc = nvps.runCSharpFile(dirPath, fileName, proj.getDir(), userId.userId, reqId);
				}
				
				if(result_adc.warning != null && result_adc.warning.toString().length() > 0){
					if(result_adc.warning instanceof HashMap){
						result_adc.warning = getCCompileMessage((HashMap)result_adc.warning, fromPlugin);
					}
					result_adc.warning = result_adc.warning.toString();
				}
			}
			else if(testType.equals("Java")){
				JavaVmProcessStub jvps = JavaVmProcessStub.getInstance(projectId, userId.userId);
				jvps.addVmProcessStubResponseListener(this);
				result_adc = jvps.runClass(userId.userId, projectId, className, "", reqId);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			result_adc = new ResultObject();
			result_adc.error = "Error occurred while running the file.";
		}
	    return result_adc;
	}
	
	/**
	 * Asks the run manager for a file's URL context; the last flag requests a Tomcat URL for every
	 * type except net.
	 */
	public String getURLOfFile(UserId userId, Long projectId, String dirPath, String fileName, String className){
		RunManager runAdaptee = AppServer.getRunManager();
		String testType = getTestTypeFromSession(userId);
		boolean tomcatUrl = true;
		if("net".equals(testType)) {
			tomcatUrl = false;
		}
		Hashtable result = runAdaptee.getURLContextOfFile(projectId, dirPath, fileName, userId.userId, true, tomcatUrl);
		
		String url = getUrlOfFile(userId, result, className);
		
		return url;
	}
	
	private String getUrlOfFile(UserId userId, Hashtable result, String className){
		String URL = "";
		
		try{
			Set keys = result.keySet();
			Iterator itr = keys.iterator();
			while(itr.hasNext()){
				String key = (String)itr.next();
				if(key.equals(Constants.HK_RUN_URL)){
					URL = (String)result.get(key);
				}
				else if(key.equals(Constants.HK_ERROR)){
					return "Error occurred while running the file.";
				}
			}
			
			String serverIP = PropertiesSupport.getProperty("ServerIP");
			// A URL that already contains http anywhere is kept unchanged.
			if(URL.indexOf("http") < 0){
				URL= "http://" + serverIP + URL;
			}
			if((className != null) && (className.length() > 0)){
				UserManager um = AppServer.getUserManager();
				User user = um.getUserObject(userId.userId);
	        	String context = UserProjectProperties.getInstance().
                getContextWithSlash(user);
	        			
				// The IP and port constants are joined with no separator added here, followed by
				// the context, left out when null, and /servlet/ with the class name.
				URL = "http://" + Constants.TOMCAT_5_IP + Constants.TOMCAT_5_RUN_PORT + (context != null ? context : "") + "/servlet/" + className;
			}
		}
		catch(Throwable t){
			t.printStackTrace();
		}
		return URL;
	}
	
	/**
	 * Delegates to the run manager and returns its result unchanged.
	 */
	public ResultObject startTomcatInstance(UserId userId, Long projectId){
		RunManager runAdaptee = AppServer.getRunManager();
		ResultObject result = runAdaptee.startTomcatServer(userId.userId, projectId);
		return result;
	}
	
	public ResultObject stopTomcatInstance(UserId userId){
		RunManager runAdaptee = AppServer.getRunManager();
		ResultObject result = runAdaptee.stopTomcatServer(userId.userId);
		return result;
	}
	
	/**
	 * Always uses the C++ stub, whatever the session's test type, and always tags the request with
	 * MainServer_Srcid. Returns the stub's result as a String, or an empty string if the call
	 * failed before producing one.
	 */
	public String killProcess(UserId userId, ArrayList al){
		ResultObject result = null;
		try {
			String vmType = getVmTypeFromSession(userId);
			if(vmType != null && vmType.length() > 0){
				CppVmProcessStub cvps = CppVmProcessStub.getInstance(vmType);
				cvps.addVmProcessStubResponseListener(this);
				result = cvps.killProcess(userId.userId, al, generateRequestId(MainServer_Srcid));
			}
			else{
				CppVmProcessStub cvps = CppVmProcessStub.getInstance(null);
				cvps.addVmProcessStubResponseListener(this);
				result = cvps.killProcess(userId.userId, al, generateRequestId(MainServer_Srcid));
			}
		}
		catch(Exception exp) {
			exp.printStackTrace();
		}
		if(result != null){
	    	return (String)result.result;
	    }
	    
	    return "";
	}
	
	/**
	 * A non-empty error string is returned in place of the URL, so callers get one string either
	 * way.
	 */
	public String getUrlForTest(UserId userId, String urlType){
		ResultObject result = TestsManager.getInstance().getUrl(userId.userId, urlType);
		if(result.error != null && ((String)result.error).length() > 0){
			return (String)result.error;
		}
		return (String)result.result;
	}
	
	/**
	 * Turns each newline into an HTML break, so a, newline, b becomes a<br>b; carriage returns are
	 * kept and null passes through.
	 */
	public String changeOutputFormat(String output){
		if(output != null){
			output = output.replaceAll("\n", "<br>");
		}
		return output;
	}
	
	/**
	 * Returns the manager's error text if set, else the path, else null, so callers cannot tell an
	 * error from a path by type alone.
	 */
	public String absolutePathOfProject(UserId userId, Long projectId){
		String absolutePath = null;
		AdpManager am = AdpManager.getInstance();
		
		ResultObject result_adc = am.getAboluteProjectPathOnRemoteServer(userId.userId, projectId);
		
		if(result_adc.error != null){
			absolutePath = (String)result_adc.error;
		}
		else if(result_adc.result != null){
			absolutePath = (String)result_adc.result;
		}
		Log.pr("Absolute Path Of Project for userId " + userId + ", projectId " + projectId + " " + absolutePath);
		return absolutePath;
	}
	
	/**
	 * Works on the user's .NET project named netproject plus the user id; projectId appears only
	 * in the log line.
	 */
	public String setDllXml(UserId userId, Long projectId){
		String dllXmlContent = null;
		String adpNetProjName = "netproject" + userId.userId;
		
		ResultObject result_adc = AdpNetManager.getInstance().setDefaultDllXmlFileForUser(adpNetProjName, userId.userId);
		
		if(result_adc.error != null){
			dllXmlContent = (String)result_adc.error;
		}
		else if(result_adc.result != null){
			dllXmlContent = (String)result_adc.result;
		}
		Log.pr("setDllXml projectId " + projectId + ", userId " + userId.userId);
		return dllXmlContent;
	}
	
	/**
	 * Builds the DLL for the user's .NET project and always formats a diagnostic map as HTML,
	 * since fromPlugin is passed as false. A null result throws NullPointerException on toString.
	 */
	public String createDll(UserId userId, Long projectId){
		String message = "";
		String adpNetProjName = "netproject" + userId.userId;
		
		ResultObject result_adc = AdpNetManager.getInstance().createDllFile(adpNetProjName, userId.userId);
		
		if(result_adc.result instanceof HashMap){
			HashMap result = (HashMap)result_adc.result;
			message = getCCompileMessage(result, false);
		}
		else if(result_adc.result instanceof String){
			message = (String)result_adc.result;
		}
		else{
			message = result_adc.result.toString();
		}
		Log.pr("createDll projectId " + projectId + ", userId " + userId.userId);
		return message;
	}
	
	public ResultObject startXspServerInstance(UserId userId, Long projectId){
		return XspServerProcess.startXspServer(userId.userId, projectId);
	}
	
	public ResultObject stopXspServerInstance(UserId userId){
		return XspServerProcess.stopXspServerInstance(userId.userId);
	}
	
	/**
	 * A missing log becomes empty text, so the result is never null and a response is always
	 * queued.
	 */
	public String retrieveTomcatLogs(UserId userId){
		String logs = Tomcat5Logger.getInstance().getLogsForUserId(userId.userId);
		return logs != null ? logs : "";
	}
	
	/**
	 * Returns a two-element array: the user id as a string and whether the user's Tomcat context
	 * answered. If the query throws, the second element stays null rather than false.
	 */
	public ResultObject getUserId(User user) {
		ResultObject ro = new ResultObject();
		Object[] obj_arr = new Object[2];
		obj_arr[0] = String.valueOf(user.getId());
		try{
			obj_arr[1] = queryTomcat(user);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		ro.result = obj_arr;
		return ro;
	}
	
	/**
	 * Reads only the first element of the returned array: the text false or null means not
	 * running, and any other value, even empty, means running.
	 */
	private boolean queryTomcat(User user) throws Exception{
		

        String[] values = CVSRunImpl.getInstance().queryTomcatServerContext(UserProjectProperties.getInstance().getContextWithSlash(user));
        
        
        String queryResult = values[0];
        if("false".equals(queryResult) || "null".equals(queryResult)){
            return false;
        }
        else{
            return true;
        }
    }
	
	/**
	 * Saving first ensures the compiler reads the new content; pkgName is passed as the save
	 * call's packageName argument.
	 */
	public String saveAndCompileFile(UserId userId, Long projectId, String dirPath, String name, String fileContent, String pkgName, String fileType, boolean fromPlugin){
		saveFile(userId, projectId, dirPath, name, fileContent, pkgName, fileType);
		return compileFile(userId, projectId, dirPath, name,pkgName,fileType, fromPlugin);
	}
	
	/**
	 * Follows the same pattern as absolutePathOfProject: error text wins over the result, and null
	 * is returned when neither is set.
	 */
	public String finishTestForUser(UserId userId, Long testId){
		String status = null;
		AdpManager am = AdpManager.getInstance();
		
		ResultObject result_adc = am.finishTestForUser(userId.userId, testId);
		
		if(result_adc.error != null){
			status = (String)result_adc.error;
		}
		else if(result_adc.result != null){
			status = (String)result_adc.result;
		}
		Log.pr("Test finished status for userId " + userId.userId + ", test_id " + testId + " " + status);
		return status;
	}
	
	/**
	 * Maps each question name to its test case and text, reading the file path from questionMap.
	 * Questions whose load reports an error are logged and left out, so the result may have fewer
	 * entries than the input; an empty map gives an empty result.
	 */
	public ResultObject loadAllQuestionInfo(UserId userId, HashMap questionMap) {
		ResultObject ro = new ResultObject();
		HashMap questionInfo = new HashMap();
		Set questionSet = questionMap.keySet();
		String filePath = null;
		Iterator itr = questionSet.iterator();
		while(itr.hasNext()) {
			String questionName = (String)itr.next();
			filePath = (String)questionMap.get(questionName);
			ResultObject roTestCase = getTestCaseAndText(filePath);
			if(roTestCase.error != null) {
				String error = (String)roTestCase.error;
				Log.pr("Error while loading questionInfo for question " + questionName + " error " + error);
				continue;
			}
			
			questionInfo.put(questionName,roTestCase.result);
		}
		
		ro.result = questionInfo;
		return ro;
	}

	/**
	 * Callback used by the VM stubs and by compileFile's JSP path. Wraps the result in a Response
	 * with an empty function name and puts it on the queue chosen by the source digit of reqId; an
	 * id from any other source is logged and dropped. Waiting readers are woken through the
	 * queue's LOCK after the put.
	 */
	public void responseReceived(Long userId, ResultObject ro, Long reqId){
		Response response = new Response();
		response.result = ro;
		response.USER_ID = userId;
		response.function = "";
		
		Queue currQ = null;
		//Determine the queue to put the response into, using the request id.
		long src_id = getSrcIdFromReqId(reqId);
		if(MainServer_Srcid == src_id) {
			currQ = responseQueue;
		}
		else if(WebService_Srcid == src_id) {
			currQ = responseQueue_src2;
		}
		else {
			Log.pr("AdpServerProcess: Unexpected src_id " + src_id + ", for userid = " + userId);
			return;
		}
		currQ.put(response);
		// notifyAll requires holding the LOCK monitor, hence the synchronized block.
		synchronized(currQ.LOCK){
			currQ.LOCK.notifyAll();
		}
	}
	
	Vector userSocketList = new Vector();
	
	//Dispatches a queued request to the method named by its function and queues the response
	public void functionBranchOff(Request req){
		// Parameters are read by position with casts, so the sender's order must match each
		// method's signature; a wrong type throws ClassCastException, which the handler's runnable
		// prints, and no response is sent. Calls made from here always pass fromPlugin false, so
		// stub callbacks they trigger go to responseQueue.
		String func = req.getFunction();
		Object result = null;
		Response resp = new Response();
		resp.copyRequiredAttributesFromRequest(req);
		Vector alFuncAndParams = req.getParams();
		alFuncAndParams.size();
		boolean destoryMcow = true;
		if(func.equals("loadSelectedTest")){
			result = loadSelectedTest((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1));
		}
		else if(func.equals("getTestCaseAndText")){
			result = getTestCaseAndText((String)alFuncAndParams.get(0));
		}
		else if(func.equals("getTestCaseAndText_forTutorial")){
			result = getTestCaseAndText((String)alFuncAndParams.get(0));
		}
		else if(func.equals("submitPrProject")){
			result = submitPrProject((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1),
					(String)alFuncAndParams.get(2), (String)alFuncAndParams.get(3), false);
		}
		else if(func.equals("submitTestSubmissionList")){
			UserId userId = (UserId)alFuncAndParams.get(0);
			result = submitTestSubmissionList((UserId)alFuncAndParams.get(0), (SubmissionItem)alFuncAndParams.get(1), false);
		}
		else if(func.equals("submitTutorialTestSubmissionList")){
			UserId userId = (UserId)alFuncAndParams.get(0);
			result = submitTutorialTestSubmissionList((UserId)alFuncAndParams.get(0),
					(SubmissionItem)alFuncAndParams.get(1), (String)alFuncAndParams.get(2));
		}
		else if(func.equals("setTestStartedAndLoadProject")){
			result = setTestStartedAndLoadProject((User)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1),
					(Long)alFuncAndParams.get(2));
		}
		else if(func.equals("getUrlForTest")){
			result = getUrlForTest((UserId)alFuncAndParams.get(0), (String)alFuncAndParams.get(1));
		}
		else if(func.equals("finishTestForUser")){
			result = finishTestForUser((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1));
		}
		else if(func.equals("updateUserTestTime")){
			// updateUserTestTime, saveFile and reInitUserSession return nothing, so result stays
			// null and no response is queued for them.
			updateUserTestTime((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1),
					(String)alFuncAndParams.get(2));
		}
		else if(func.equals("getProject")){
			result = getProject((User)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1));
		}
		else if(func.equals("absolutePathOfProject")){
			result = absolutePathOfProject((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1));
		}
		else if(func.equals("getCLProject")){
			result = getCLProject((User)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1));
		}
		else if(func.equals("getPrProject")){
			result = getPrProject((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1),
					(String)alFuncAndParams.get(2));
		}
		else if(func.equals("loadPrProject")){
			result = loadPrProject((UserId)alFuncAndParams.get(0), (String)alFuncAndParams.get(1),
					(String)alFuncAndParams.get(2));
		}
		else if(func.equals("renameProjectElement")){
			result = renameProjectElement((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1),
					(Integer)alFuncAndParams.get(2), (String)alFuncAndParams.get(3), (String)alFuncAndParams.get(4),
					(String)alFuncAndParams.get(5));
		}
		else if(func.equals("getProjectQuestion")){
			result = getProjectQuestion((String)alFuncAndParams.get(0));
		}
		else if(func.equals("getPackageFileContents")){
			result = getPackageFileContents((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1),
					(String)alFuncAndParams.get(2), (String)alFuncAndParams.get(3));
		}
		else if(func.equals("getProjectFileContents")){
			result = getProjectFileContents((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1),
					(String)alFuncAndParams.get(2), (String)alFuncAndParams.get(3));
		}
		else if(func.equals("addProjectElement")){
			result = addProjectElement((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1),
					(Integer)alFuncAndParams.get(2), (String)alFuncAndParams.get(3), (String)alFuncAndParams.get(4));
		}
		else if(func.equals("deleteProjectElement")){
			result = deleteProjectElement((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1),
					(Integer)alFuncAndParams.get(2), (String)alFuncAndParams.get(3), (String)alFuncAndParams.get(4));
		}
		else if(func.equals("saveFile")){
			saveFile((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1), (String)alFuncAndParams.get(2),
					(String)alFuncAndParams.get(3), (String)alFuncAndParams.get(4), (String)alFuncAndParams.get(5),
					(String)alFuncAndParams.get(6));
		}
		else if(func.equals("compileFile")){
			UserId userId = (UserId)alFuncAndParams.get(0);
			result = compileFile(userId, (Long)alFuncAndParams.get(1), (String)alFuncAndParams.get(2),
					(String)alFuncAndParams.get(3), (String)alFuncAndParams.get(4), (String)alFuncAndParams.get(5),
					false);
		}
		else if(func.equals("runFile")){
			UserId userId = (UserId)alFuncAndParams.get(0);
			result = runFile((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1),
					(String)alFuncAndParams.get(2), (String)alFuncAndParams.get(3), (String)alFuncAndParams.get(4),
					(String)alFuncAndParams.get(5), false);
		}
		else if(func.equals("saveAndCompileFile")){
			UserId userId = (UserId)alFuncAndParams.get(0);
			result = saveAndCompileFile((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1),
					(String)alFuncAndParams.get(2), (String)alFuncAndParams.get(3), (String)alFuncAndParams.get(4),
					(String)alFuncAndParams.get(5), (String)alFuncAndParams.get(6), false);
		}
		else if(func.equals("killProcess")){
			UserId userId = (UserId)alFuncAndParams.get(0);
			result = killProcess((UserId)alFuncAndParams.get(0), (ArrayList)alFuncAndParams.get(1));
		}
		else if(func.equals("startTomcatInstance")){
			result = startTomcatInstance((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1));
		}
		else if(func.equals("stopTomcatInstance")){
			result = stopTomcatInstance((UserId)alFuncAndParams.get(0));
		}
		else if(func.equals("getURLOfFile")){
			result = getURLOfFile((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1),
					(String)alFuncAndParams.get(2), (String)alFuncAndParams.get(3), (String)alFuncAndParams.get(4));
		}
		else if(func.equals("retrieveTomcatLogs")){
			result = retrieveTomcatLogs((UserId)alFuncAndParams.get(0));
		}
		else if(func.equals("submitSolution")){
			result = submitTestSubmissionList((UserId)alFuncAndParams.get(0), (SubmissionItem)alFuncAndParams.get(1), false);
		}
		else if(func.equals("loadSelectedTutorial")){
			result = loadSelectedTutorial((UserId)alFuncAndParams.get(0), (String)alFuncAndParams.get(1),
					(String)alFuncAndParams.get(2));
		}
		else if(func.equals("getTutorialText")){
			result = getTutorialText((UserId)alFuncAndParams.get(0), (String)alFuncAndParams.get(1));
		}
		else if(func.equals("loadAllQuestionInfo")){
			result = loadAllQuestionInfo((UserId)alFuncAndParams.get(0), (HashMap)alFuncAndParams.get(1));
		}
		else if(func.equals("loadAllTutotrialQuestionInfo")){
			result = loadAllQuestionInfo((UserId)alFuncAndParams.get(0), (HashMap)alFuncAndParams.get(1));
		}
		else if(func.equals("startXspInstance")){
			result = startXspServerInstance((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1));
		}
		else if(func.equals("stopXspInstance")){
			result = stopXspServerInstance((UserId)alFuncAndParams.get(0));
		}
		else if(func.equals("reInitUserSession")){
			setTestTypeInSession((UserId)alFuncAndParams.get(0), (String)alFuncAndParams.get(1));
		}
		else if(func.equals("getProjectDownloadUrl")){
			result = getProjectDownloadUrl((UserId)alFuncAndParams.get(0), (Long)alFuncAndParams.get(1));
		}
		
		// Only non-null results are sent; a method that returns null, or an unknown function name,
		// gets no response. The queue is chosen from the request's own id, and any source other
		// than WebService_Srcid goes to responseQueue.
		if(result != null){
			resp.result = result;
			Queue currQ = (getSrcIdFromReqId(req.getID()) == WebService_Srcid) ? responseQueue_src2 : responseQueue;
			currQ.put(resp);
			synchronized(currQ.LOCK){
				currQ.LOCK.notifyAll();
			}
		}
	}
	
	/**
	 * Single thread that drains requestQueue and runs each request on a pooled thread, so a slow
	 * request does not hold up the next dequeue. When the queue is empty it waits on
	 * requestQueue.LOCK until notified.
	 */
	class ProcessReqHandler extends Thread {
		boolean runFlag = true;
		public ProcessReqHandler() {
			super("ProcessReqHandler");
		}
		
		public void run() {
			while(runFlag) {
				try{
					
					boolean notEmpty = false;
					Object obj = null;
					if(!requestQueue.isEmpty()) {	
						notEmpty = true;
					}
					else {
						notEmpty = false;
					}
					while(notEmpty){
						// Dequeuing happens under the queue object's own monitor, separate from
						// the LOCK used for waiting.
						synchronized(requestQueue) {
							obj = requestQueue.deQueue();
						}
						// A null entry or anything that is not a Request is dropped.
						if((obj != null) && (obj instanceof Request)){
							final Request req = (Request)obj;

							final long now = System.currentTimeMillis();
							long diff = now - req.sent_time;
							Runnable r = new Runnable() {
								public void run() {
									final long start = System.currentTimeMillis();
									long diff = start - now;
									
									try {
										functionBranchOff(req);
									}
									catch(Throwable t) {
										t.printStackTrace();
									}
									
									final long finish = System.currentTimeMillis();
									long diff1 = finish - start;
								}
							};
							// If the pool refuses the task, the failure is printed and that
							// request gets no response.
							try {
								ProcessThreadFactory.getInstance().executeInCachedPool(r);
							}
							catch(RejectedExecutionException ex) {
								ex.printStackTrace();
							}
						}
						
						if(!requestQueue.isEmpty()) {
							notEmpty = true;
						}
						else {
							notEmpty = false;
						}
					}
					
					try {
						synchronized (requestQueue.LOCK) {
							// The emptiness check sits inside the LOCK block, so a producer that
							// adds and notifies while holding the same LOCK cannot slip in between
							// the check and the wait; the notifyAll afterwards wakes any other
							// waiters.
							if(requestQueue.isEmpty()) requestQueue.LOCK.wait();
							requestQueue.LOCK.notifyAll();
						}	
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	protected int numThreads = 5;
	/**
	 * Maps each UserId to a per-user Hashtable with keys such as testtype, vm_type, TEST
	 * QUESTIONS, TUTORIAL_DIR_PATH and projectid. Hashtable rejects null keys and values, so
	 * storing a null type or question list throws NullPointerException.
	 */
	Hashtable session = new Hashtable();
	/**
	 * Created in a static block after the Tomcat logger start; main calls init on it.
	 */
	public static AdpServerProcess SINGLETON;
	public static final String USER_TEST_TYPE="test_type";
	
	/**
	 * Creates the user's table on first use, then overwrites the testtype entry.
	 */
	protected void setTestTypeInSession(UserId userId, String testType){
		Hashtable user_session = (Hashtable)session.get(userId);
		if(user_session == null){
			user_session = new Hashtable();
			session.put(userId, user_session);
		}
		
		user_session.put("testtype", testType);
	}
	 
	/**
	 * A user with no table gets an empty one and null is returned; a table without the key also
	 * gives null. Callers that call equalsIgnoreCase on the result need a type stored first.
	 */
	public String getTestTypeFromSession(UserId userId){
		Hashtable user_session = (Hashtable)session.get(userId);
		if(user_session == null){
			user_session = new Hashtable();
			session.put(userId, user_session);
			return null;
		}
		
		String testType = (String)user_session.get("testtype");
		return testType;
	}
	
	/**
	 * Stored under TEST_NAME, separate from the testtype entry.
	 */
	protected void setSelectedTestNameInSession(UserId userId, String testName){
		Hashtable user_session = (Hashtable)session.get(userId);
		if(user_session == null){
			user_session = new Hashtable();
			session.put(userId, user_session);
		}
		
		user_session.put("TEST_NAME", testName);
	}
	
	protected String getSelectedTestNameFromSession(UserId userId){
		Hashtable user_session = (Hashtable)session.get(userId);
		if(user_session == null){
			user_session = new Hashtable();
			session.put(userId, user_session);
			return null;
		}
		
		String testType = (String)user_session.get("TEST_NAME");
		return testType;
	}
	
	 protected void setVmTypeInSession(UserId userId, String vmType){
		 Hashtable user_session = (Hashtable)session.get(userId);
		 if(user_session == null){
			 user_session = new Hashtable();
			 session.put(userId, user_session);
		 }
		 
		 user_session.put("vm_type", vmType);
	 }
		 
	 /**
	  * Returns null for an unknown user; an empty string means the default stub, as stored when a
	  * test or project carried no vm_type.
	  */
	 protected String getVmTypeFromSession(UserId userId){
		 Hashtable user_session = (Hashtable)session.get(userId);
		 if(user_session == null){
			 user_session = new Hashtable();
			 session.put(userId, user_session);
			 return null;
		 }
		 
		 String vmType = (String)user_session.get("vm_type");
		 return vmType;
	 }
	
	 protected void setTestQuestionsInSession(UserId userId, ArrayList testQuestions){
		 Hashtable user_session = (Hashtable)session.get(userId);
		 if(user_session == null){
			 user_session = new Hashtable();
			 session.put(userId, user_session);
		 }
		 
		 user_session.put("TEST QUESTIONS", testQuestions);
	 }
		 
	 /**
	  * Returns the questions stored by loadSelectedTest, or null if none were stored for this
	  * user.
	  */
	 protected ArrayList getTestQuestionsFromSession(UserId userId){
		 Hashtable user_session = (Hashtable)session.get(userId);
		 if(user_session == null){
			 user_session = new Hashtable();
			 session.put(userId, user_session);
			 return null;
		 }
		 
		 ArrayList testQuestions = (ArrayList)user_session.get("TEST QUESTIONS");
		 return testQuestions;
	 }
	 
	 /**
	  * Stored under TUTORIAL_DIR_PATH by loadSelectedTutorial and getTutorialText.
	  */
	 protected void setTutorialDirInSession(UserId userId, String tutorialDirPath){
		 Hashtable user_session = (Hashtable)session.get(userId);
		 if(user_session == null){
			 user_session = new Hashtable();
			 session.put(userId, user_session);
		 }
		 
		 user_session.put("TUTORIAL_DIR_PATH", tutorialDirPath);
	 }
	
	 /**
	  * Public, unlike the other setters; the id is stored under projectid and read back by
	  * getProjectId.
	  */
	 public void setProjectId(UserId userId, Long projectId){
		
		 Hashtable user_session = (Hashtable)session.get(userId);
		
		 if(user_session == null){
		 user_session = new Hashtable();
		 session.put(userId, user_session);
		 }

		 user_session.put("projectid",projectId);
	 }

	 /**
	  * Prints the id to standard output on every read, including null.
	  */
	 protected Long getProjectId(UserId userId){
		 Hashtable user_session = (Hashtable)session.get(userId);
		
		 if(user_session == null){
			 user_session = new Hashtable();
			 session.put(userId, user_session);
			 return null;
		 }

		 Long projectId = (Long)user_session.get("projectid");
			 System.out.println("getProjectId from session = " + projectId);
		 return projectId;
	 }
	
 	static{
 		// Starts the Tomcat logger once when the class loads and ignores any failure. Static
 		// blocks run in textual order, so this runs before SINGLETON is created below.
 		try{
 			Tomcat5Logger.startInstance();
 		}
 		catch(Throwable t){}
 	}

 	static {
 		// Building the singleton at class load makes it ready for main; construction alone does
 		// not run init.
 		SINGLETON = new AdpServerProcess();
 	}
 	
    /**
     * Initialises the singleton, which starts the request handler, then starts a ProcessListener
     * built around it.
     */
    public static void main(String[] args) throws Exception{
    	SINGLETON.init();
    	new ProcessListener(SINGLETON).start();
    }
    
    /**
     * Manual check: puts the Java type into a fresh instance's session and fetches the project
     * with a null projectId, so the session type decides.
     */
    public static void test1() throws Exception{
    	AdpServerProcess asp = new AdpServerProcess();
    	
    	UserManager um = AppServer.getUserManager();
  	    User user = um.getUserObject(2188L);
  	   
  	    asp.setTestTypeInSession(new UserId(user.getId()), "Java");
  	    
    	ResultObject ro = asp.getProject(user, null);
    	
    	System.out.println("RO:" + ro);
    }
    
    /**
     * Manual check of adding a file (type 3) at the project root; the empty path has no dots, so
     * the returned result is :test.jsp.
     */
    public static void test2() throws Exception{
    	AdpServerProcess asp = new AdpServerProcess();
    	UserManager um = AppServer.getUserManager();
  	    User user = um.getUserObject(2143L);
  	  
  	    UserId userId = new UserId(user.getId());
  	    
  	    asp.setTestTypeInSession(new UserId(user.getId()), "Java");
  	    
  	    ResultObject ro = asp.addProjectElement(userId, new Long(37599), 3, "", "test.jsp");
    	
    	System.out.println("RO:" + ro);
    }
    
    /**
     * Manual database check: opens a connection, prints each parsed SQL statement, runs them one
     * by one printing each result, and closes the connection at the end; a failing statement is
     * printed and the loop continues.
     */
    public static void test3() throws Exception {
    	AdpServerProcess asp = new AdpServerProcess();
    	String[] dbconn_params = {"jdbc:mysql://localhost:3307/test?user=root&password=<password>"};
    	Connection conn = Oracle_QueryExecutor.getInstance().getDevDBConnectionForUser(dbconn_params);
    	String[] sql_queries = Oracle_QueryExecutor.getInstance().parseAndGetSQLFromFile(null, null, null, null);
    	
    	for (int i=0; i < sql_queries.length; i++) {
    		System.out.println("----------------------------");
    		System.out.println(sql_queries[i]);
    	}
    	
    	String result = null;
		for(int i=0; i < sql_queries.length; i++){
			try {
				result = Oracle_QueryExecutor.getInstance().executeSQL(sql_queries[i], conn, "");
				System.out.println("RESULT: " + result);
			}
			catch(Exception se) {
				se.printStackTrace();
			}
				
		}
		
		if (conn != null) {
			try {conn.close();}catch(Throwable t) {}
		}
    }
    
    /**
     * Manual delete of a Java file; type 3 also calls deleteClassFiles, since the name ends in
     * .java and the session type is Java, and the result reads java_src/com/pkg1:test.java.
     */
    public static void test_fileops() throws Exception{
    	AdpServerProcess asp = new AdpServerProcess();
    	UserManager um = AppServer.getUserManager();
  	    User user = um.getUserObject(2143L);
  	  
  	    UserId userId = new UserId(user.getId());
  	    
  	    asp.setTestTypeInSession(new UserId(user.getId()), "Java");
  	    
  	    ResultObject ro = asp.deleteProjectElement(userId, new Long(37599), 3, "java_src/com/pkg1", "test.java");
    	
    	System.out.println("RO:" + ro);
    }
    
    /**
     * Runs a Java class through runFile on the instance passed in, which needs init already run so
     * that pm is set.
     */
    public static void test_cr(AdpServerProcess asp) throws Exception{
    	UserManager um = AppServer.getUserManager();
  	    User user = um.getUserObject(2143L);
  	  
  	    UserId userId = new UserId(user.getId());
  	    
  	    asp.setTestTypeInSession(new UserId(user.getId()), "Java");
  	    
  	    ResultObject ro = asp.runFile(userId, new Long(37599), "", "", "com.pkg1.test", "PackageFile",false);
    	
    	System.out.println("RO:" + ro);
    }
    
    public static void test_tests() throws Exception{
    	UserManager um = AppServer.getUserManager();
  	    User user = um.getUserObject(2143L);
    }
    
    /**
     * Shows Vector equality: separate Long objects with the same value are equal, so contains
     * finds l2, and remove(Object) drops only the first match, printing size 3 and then size 2.
     */
    public static void test() throws IOException{
    	Vector v = new Vector();
    	Long l1 = new Long(1);
    	Long l2 = new Long(1);
    	boolean eq = l1.equals(l2);
    	v.addElement(new Long(1));
    	v.addElement(new Long(1));
    	v.addElement(new Long(1));

    	System.out.println("size: " + v.size());
    	boolean contains = v.contains(l2);
    	v.remove(new Long(1));
    	System.out.println("size: " + v.size());
    }

}
