/*
 * Connects the server to a Mono VM process for C# projects. It builds parameter tables for
 * compiling, running and JUnit-based solution submission, sends them through vmrd, and handles the
 * asynchronous responses. Each send records a start time in time_map and the table in
 * requestId_tableParams_map under the request id. The matching handler, chosen by handleResponse
 * from the response's function name, reads that table back, shapes the result, wraps it in a
 * KAResultObject and hands it to every registered VmProcessStubResponseListener. Compiler output
 * becomes error and warning lists of NetCompilerError, console-input calls in the source add a
 * warning, and responses slower than Constants.TIME_LIMIT_FOR_VMPROCESS_EXECUTION are logged and
 * mailed.
 */
package com.evrebex.adp_plugin.server.net;

import com.evrebex.DB_Plugin.server.dbserver.DBManager;
import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.adp_plugin.server.AdpManager;
import com.evrebex.adp_plugin.server.Util;
import com.evrebex.comm.Request;
import com.evrebex.comm.Response;
import com.evrebex.compilerprocess.VMProcessStub;
import com.evrebex.compilerprocess.VmProcessStubResponseListener;
import com.evrebex.compilerprocess.VmpInfo;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.KAResultObject;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.server.adminserver.UserManager;
import com.evrebex.server.projectserver.ProjectManager;
import com.evrebex.server.projectserver.RunManager;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.projectserver.xsp.XspServerProcess;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DsThreadPool;
import com.evrebex.server.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MonoVmProcessStub  extends VMProcessStub
{
	/**
	 * COMPILE and RUN are the function names set on a Request and matched again in handleResponse;
	 * the *_CLIENT_PROCESS_ID values name the VM-side process that vmrd.sendRequest delivers each
	 * kind of request to.
	 */
	public static final String COMPILE = "compile";
	public static final String CLIENT_PROCESS_ID = "mono_compile";		
	public static final String RUN = "run";
	public static final String NET_RUN_CLIENT_PROCESS_ID = "mono_run";	
	
	/**
	 * Submissions use the function name "submit_solution" as a literal in both
	 * submitTestSubmissionList and handleResponse, so the two spellings must be kept in step.
	 */
	public static final String NET_SUBMIT_CLIENT_PROCESS_ID = "mono_submit";
	
	/**
	 * Stores this stub in monovmps_map under vmKey before calling super.init. getInstance only
	 * finds a stub that was initialized with the key "mono_vm".
	 */
	public void init(String vmKey) throws Exception
    {
        putIntoTheStaticMap(vmKey, this);
        super.init(vmKey);
    }
	
	 /**
	  * Static and synchronized, so registrations from different stubs are serialized on the class
	  * lock; a second init with the same key replaces the earlier stub.
	  */
	 private static synchronized void putIntoTheStaticMap(String vmKey, MonoVmProcessStub jvmps)
	    {
	        monovmps_map.put(vmKey, jvmps);
	    }
	
	
	/**
	 * Routes a VM response to its handler by the function name copied from the request; an
	 * unrecognized name is only logged, so its table and start time stay in the shared maps.
	 */
	public void handleResponse(Response res, Long userId) {
		if (res.function.equals(COMPILE)) {
			handleCompileResponse(res, userId);
		} else if (res.function.equals(RUN)) {
			handleRunResponse(res, userId);
		} else if (res.function.equals("submit_solution")) {
			handleSubmitSolutionResponse(res, userId);
		} else {
			Log.pr("responseDispatcher - UNKNOWN Function: "
					+ res.function);
		}
	}
	
	
	/**
	 * Turns raw compiler output into a result map (success) and an error map (errors and
	 * warnings), adds a warning when the source reads standard input, and forwards both to the
	 * listeners. It then records the output per user and file and checks how long the round trip
	 * took.
	 */
	public void handleCompileResponse(Response res, Long userId) {
		System.out.println("NetCompilerProcessStub.handleResponse() response.Id="+res.getID()+", userId="+userId);
		try {
			// A response id with no stored table makes the next line throw a NullPointerException,
			// which the outer catch prints, so nothing is queued for that response.
			Hashtable tableParams = (Hashtable) requestId_tableParams_map.get(res.getID());
			String filePath = (String)tableParams.get("TOTAL_FILE_PATH");
			String fileName = (String)tableParams.get("FILE_NAME");
			String dirPath = (String) tableParams.get("DIR_PATH");
			// The table is removed as soon as it is read, so a second response with the same id
			// falls into the missing-table case above.
			requestId_tableParams_map.remove(res.getID());	
		
			HashMap resultMap = null;
			HashMap resultMapError = null;
			if (res.result != null) {
				String comp_res = (String) res.result;
				// Any non-empty compiler output is parsed as diagnostics; empty output is treated
				// as a clean build with a single "Compiled Successfully" entry.
				if (comp_res != null && comp_res.length() > 0) {
					String errMsg = "**********************  Compilation Errors  **********************\nResponseID=" + res.getID() + "; userId=" + userId + " in response.Id=" + res.getID();
					System.out.println(errMsg);
					Log.pr(errMsg);
					//An error or a warning
					resultMapError = parseOutput(comp_res, filePath, fileName);
				} else {
					Log.pr("Compiler response "+comp_res);
					resultMap = new HashMap();
					Vector v = new Vector();
					v.add(new NetCompilerError("Compiled Successfully"));
					resultMap.put("Status: ", v);
					
					String msg = "**********************  Compilation Output  **********************\nResponseID=" + res.getID() + "; userId=" + userId + " in response.Id=" + res.getID() + ";\n" + "Compiled Successfully" +"\n**************************\n";
					System.out.println(msg);
				}
				
				// Warnings alone still count as success: for example, a map holding only
				// "Warning:" gets a success result map while the warnings stay in the error map.
				// With any "Error:" entry, resultMap is left null.
				if(resultMapError != null && resultMapError.containsKey("Warning:")
							&& !resultMapError.containsKey("Error:") ) {
					// Only warnings: report the compilation as successful
					resultMap = new HashMap();
					Vector v = new Vector();
					v.add(new NetCompilerError("Compiled Successfully"));
					resultMap.put("Status: ", v);
				} 
				//Now check for the Console.ReadLine() in the file
				
				boolean checkStandardInputFunctions = checkInputFunctionsInUserFile((String)tableParams.get("USER_PROJECT_FILE_PATH")+dirPath+"/"+fileName);
				// The scanned file is USER_PROJECT_FILE_PATH + DIR_PATH + "/" + FILE_NAME, for
				// example root/projects/demo + /src + /Main.cs. A missing file counts as having no
				// input calls.
				if(checkStandardInputFunctions) {
					//We cannot support Console.ReadLine()
					Vector warning = null;
					String warningMessage = "We do not support standard input as of now. <br>Please remove the standard input functions(example: Console.Read(), Console.ReadLine()) from your program.<br>";
					// When compiler warnings already exist, the input notice is appended to the
					// same vector, so the user sees both kinds together under "Warning:".
					if(resultMapError != null && resultMapError.containsKey("Warning:")) {
						warning = (Vector)resultMapError.get("Warning:");
						warning.add(new NetCompilerError(warningMessage));						
					} else {
						warning = new Vector();
						warning.add(new NetCompilerError(warningMessage));
					}
					if(resultMapError == null) {
						resultMapError = new HashMap();
					}
					resultMapError.put("Warning:", warning);
				}					
				// The response object is reused as the carrier: its raw output string is replaced
				// by the success map, which may be null, and its error by the diagnostics map.
				res.result = resultMap;
				res.error = resultMapError;
			} else {
				String msg = "Response.result is null: " + res.getID() + ", Long "+userId + " in response.Id=" + res.getID(); 
				System.out.println(msg);
				Log.logException(msg, null, true);
			}
			// This runs even when the VM returned no result, so listeners still get a
			// KAResultObject, in that case with the VM's original error.
			putCompileResultIntoUserQueue(userId, res.result, res.error, res.getID());
			try{
				// A failure while saving the compile output is logged and ignored, so the timing
				// check below still runs.
				String fileNameWithDir = Util.getFileNameWithDirectory(dirPath,fileName); 
				Util.updateUserCompileOutput(userId, fileNameWithDir, 
						"net", res.result, res.error);
			}catch(Throwable th){
				Log.pr("Error occurred while updating user_compile_output for userId "+userId+" filePath "+fileName);
			}
			
			// Timing only applies when a start time was recorded at send time; without one the
			// method ends after logging.
			if(!time_map.containsKey(res.getID())){
				System.out.println("IN TIME NOT FOUND FOR " + res.getID());
				return;
			}
			
			long curr_time = System.currentTimeMillis();
			Long in_time = (Long) time_map.get(res.getID());
			System.out.println("TIME TAKEN FOR " + res.getID() + ": " + (curr_time - in_time.longValue()));
			
			// Elapsed milliseconds are compared with the configured limit; for example, a start at
			// 1,000 and an end at 9,500 give 8,500 ms, which is mailed only if that exceeds the
			// limit.
			if((curr_time - in_time) > Constants.TIME_LIMIT_FOR_VMPROCESS_EXECUTION){
				String message = "Server_Name "+Constants.SERVER_NAME + " - Too much time to execute command in VmProcess.";
				String content = "Compilation of CSharp file took more time for userId " + userId + " file " + fileName + "<br>";
				String timeTaken = "Time taken : " + (curr_time - in_time.longValue()) + "<br>";
				// vmInfo is cast to VmpInfo so the mail can name the host, port and VM version
				// that handled the request.
				VmpInfo vmInfo = (VmpInfo) res.vmInfo;				
				String vmProcessInfo = "VmProcess host name: " + vmInfo.host + ", port: " + vmInfo.port + ", version: " + vmInfo.vmVersion;
				content = content + timeTaken + vmProcessInfo;
				Log.pr(message, content);				
				Log.sendMail(message, content);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}
	
	 /**
	  * Wraps the compile outcome in one KAResultObject and passes that same object to each
	  * listener in order. responseTarget names the listener class that the receiving side routes
	  * to; with no listeners the result is dropped.
	  */
	 private void putCompileResultIntoUserQueue(Long userId, Object result, Object error, Long responseId) {
			KAResultObject ro = new KAResultObject();
			ro.result = result;
			ro.error = error;
			ro.responseTarget = "com.evrebex.adp_plugin.server.net.NetCompileOutputListener";			
			if (vmProcessStubResponseListeners.size() > 0) {			
				int max = vmProcessStubResponseListeners.size();
				VmProcessStubResponseListener vmProcessStubResponseListener = null;
				for (int i = 0; i < max; i++) {
					vmProcessStubResponseListener = (VmProcessStubResponseListener) vmProcessStubResponseListeners.get(i);
					vmProcessStubResponseListener.responseReceived(userId, ro, responseId);
				}
			} else {
				return;
			}
		}

	
	
	/**
	 * Splits compiler output on newlines and sorts each line into error or warning vectors. It
	 * returns a map with "Error:" and/or "Warning:" keys, or a single "Status:" entry holding the
	 * plain string "Compiled Successfully" when neither vector received anything.
	 */
	public HashMap parseOutput(String comp_res, String filePath, String fileName) {
		StringTokenizer token = new StringTokenizer(comp_res, "\n");
		HashMap ht = new HashMap();
		Vector error = new Vector();
		Vector warning = new Vector();
		Vector information = new Vector();
		Vector[] arr = { error, warning, information };		
		while (token.hasMoreElements()) { 			
			String mesg = token.nextToken();
			if(mesg.indexOf("Compiler version") < 0 && mesg.indexOf("Framework version") < 0 && mesg.indexOf("Microsoft Corporation") < 0){	//skip the compiler banner lines
				parseError(mesg, arr, fileName, filePath);
			}
		}		
		if (error.size() > 0) {
			ht.put("Error:", error);
		}
		if (warning.size() > 0) {
			ht.put("Warning:", warning);
		}		
		if (ht.isEmpty()) {
			information.add("Compiled Successfully");
			ht.put("Status:", information);
		}
		return ht;
	}
	
	
	
	/**
	 * A line containing "error" is classed as an error even if it also contains "warning"; a line
	 * with neither word is discarded. The array order is fixed: index 0 errors, index 1 warnings.
	 */
	public void parseError(String output, Vector[] vect, String fileName,String filePath){
		if(output.indexOf("error")>-1){
			vect[0].add(setParseObject(output, "error",fileName,filePath));
		}else if(output.indexOf("warning")>-1){
			vect[1].add(setParseObject(output, "warning",fileName,filePath));
		}
	}
        
	
	/**
	 * Builds a NetCompilerError from one ':'-separated diagnostic line, after
	 * AdpNetManager.modifyPath rewrites paths in it. Token 1 gives the file name and position,
	 * token 2 is kept only if it has no "CS" code, token 3 starts the message, and any later
	 * tokens form the description.
	 */
	private NetCompilerError setParseObject(String output,String parameter,String fileName,String filePath){
		
		output=AdpNetManager.getInstance().modifyPath(output);	
		
		StringTokenizer st = new StringTokenizer(output, ":");
		
	        String lineno = "0";
	    	String line = null;
	    	String file_name = null;
	    	int count = 0;
	    	String message = "";
	    	String description = "";
	    	
	    	
	        /* Sample compiler output line with an error:
				sd.exe(29,18): error CS1501: No overload for method `MyClass' takes `0' arguments

				The first ':'-separated token holds the file name and position (29,18),
				the following tokens hold the error code and its description.
		        */

	    	while(st.hasMoreElements()){
	    		line = st.nextToken();
	    		count++;
	    		// Tracing the sample: token 1 "sd.exe(29,18)" becomes file_name "sd.exe(29:18)".
	    		// Token 2 " error CS1501" is dropped for containing "CS". Token 3 becomes the
	    		// message, and with no fourth token the description stays empty.
	    		if(parameter.equals("error")){
		    		if(count == 1){
		    		    // Only the text after the last '/' is kept, and the comma becomes a colon,
		    		    // so "/home/u/p/A.cs(3,5)" yields "A.cs(3:5)". A '/' only at index 0 is
		    		    // not stripped because lastIndex must be above 0.
		    		    int lastIndex = line.lastIndexOf("/");
		    		    if(lastIndex>0){
		    		    	String fileName_lineNo = line.substring(lastIndex+1);
		    		    	file_name = fileName_lineNo.replace(',',':');
		    		    } else {
		    		    	file_name = line.replace(',',':');
		    		    }
		    		} else if (count == 2) {
		    			if(line.indexOf("CS") < 0){
		    				message = message + line;
		    			}
		    		} else if(count == 3){
		    			message = message + " "+line;
		    		} else{
	    				// Tokens after the third are joined with leading spaces, so a message that
	    				// itself contains ':' continues into desc instead of line.
	    				description = description + " " +line;
	    			}
	    		}
	    		
	    		// The warning branch applies exactly the same token rules as the error branch;
	    		// only the vector it ends up in differs.
	    		if(parameter.equals("warning")){
		    		if(count == 1){
		    		    int lastIndex = line.lastIndexOf("/");
		    		    if(lastIndex>0){
		    		    	String fileName_lineNo = line.substring(lastIndex+1);
		    		    	file_name = fileName_lineNo.replace(',',':');
		    		    } else {
		    		    	file_name = line.replace(',',':');
		    		    }
		    		} else if (count == 2) {
		    			if(line.indexOf("CS") < 0){
		    				message = message + line;
		    			}
		    		} else if(count == 3){
		    			message = message + " "+line;
		    		} else{
	    				description = description + " " +line;
	    			}		    		
		    	}
	    		
	    		
	    	}
	    	
	    	
	    	// lineNo is always "0" here; the position travels inside fileName instead.
	    	// fullFileName joins the caller's path and name with '/'.
	    	NetCompilerError netce = new NetCompilerError();
	    	netce.line = message;
	    	netce.lineNo = lineno;
	    	netce.fullFileName=filePath+"/"+fileName;
	    	netce.fileName=file_name;
	    	netce.desc = description;
	    	return netce;
	   }	
	
	/**
	 * Builds the compile request table. Paths are rooted at the user's directory under
	 * Constants.PROJECTS_DIR_NAME/projectName, and the module name comes from the project's stored
	 * details.
	 */
	public Hashtable getMonoCompilationParameter(String dirPath, String fileName, String projectName, Long userId) {
		Hashtable tableParams = new Hashtable();
		User user = null;
		String totalFilePath = null;
		String totalOutputPath = null;
		String includePath = null;
		String userNetprojectPath = null;
		String moduleName = "adpproject"; // default it to .net project
		UserManager um = AppServer.getUserManager();
		try {
			user = um.getUserObject(userId);
			String userProjectPath = com.evrebex.util.Util.getTotalDirPathWithRoot(user.getTotalDirPath());
			// dirPath is appended with no separator, so it is expected to start with '/', for
			// example "/src".
			userNetprojectPath = userProjectPath + "/" + Constants.PROJECTS_DIR_NAME + "/" + projectName;
			// TOTAL_FILE_PATH is not a single path but the list of /recurse: compiler arguments
			// built from the .cs files in that directory.
			totalFilePath = getTotalInputFilePath(userNetprojectPath+dirPath);
			totalOutputPath = userNetprojectPath + "/" + "bin";						// The output directory is in the project directory				
			// The bin output directory is created on demand, so the VM can write the assembly even
			// for a new project.
			if (!new File(totalOutputPath).exists()) {
				new File(totalOutputPath).mkdirs();
			}
			ProjectSO projSO = ProjectSO.getInstance();
			Project project = projSO.getProjectInfo(userId, projectName);
			Object[] projProperties = com.evrebex.adp_plugin.server.Util.getProjectDetails(project.getId());
			// The module name is taken only when the project details array has exactly three
			// entries; otherwise it stays "adpproject".
			if(projProperties !=null && projProperties.length==3){
				moduleName = projProperties[2].toString();				
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}		
		// Throws IllegalArgumentException, ending the request, when dirPath or the file escapes
		// the project directory.
		checkPathInProject(userNetprojectPath, dirPath, fileName);
		
		tableParams.put("PROJECT_TYPE", "net");
		tableParams.put("TOTAL_OUTPUT_PATH", totalOutputPath);
		tableParams.put("TOTAL_FILE_PATH", totalFilePath);
		tableParams.put("FILE_NAME", fileName);
		tableParams.put("PROJECT_NAME", projectName);
		tableParams.put("MODULE_NAME", moduleName);
		tableParams.put("USER_PROJECT_FILE_PATH", userNetprojectPath);
		tableParams.put("DIR_PATH", dirPath);
		return tableParams;
	}
	
    /**
     * Registers a compile request and sends it to the Mono VM, returning at once with "Dispatched
     * Successfully". The real outcome arrives later through handleResponse and the listeners.
     * Failures to dispatch are reported in result, not error.
     */
    public synchronized ResultObject compileCSharpFile(String dirPath, String fileName, Long projectId, Long userId, Long reqId) throws Exception {
		System.out.println("NetCompilerProcessStub.compileCSharpFile(): userId="+userId+";  DirPath="+dirPath+"; fileName="+fileName+", ProjectId="+projectId);
		Request req = new Request();
		req.USER_ID = userId;
		ProjectSO projSO = ProjectSO.getInstance();
		Project project = projSO.getProjectInfo(projectId);
		String projectName = project.getDir();
		// The start time and table are stored under STATIC_LOCK before sending, so
		// handleCompileResponse can find them even if the VM answers immediately.
		synchronized (STATIC_LOCK) {
			req.setID(reqId);
			time_map.put(req.getID(), new Long(System.currentTimeMillis()));
			req.setTableParams(getMonoCompilationParameter(dirPath, fileName, projectName, userId));
			requestId_tableParams_map.put(req.getID(), req.getTableParams());			
		}
		req.setFunction(COMPILE);
		ResultObject resultObject = new ResultObject();
		// With no attached VM process the request is not sent, and the caller gets the error text
		// as its result.
		if (!vmrd.isItAttachedToAnyVmProcess()) {
				String errMsg = this.getClass().getName() + " is not attached to any VMProcess. Use default compile option.";				
				Log.logException(errMsg, new Exception(errMsg), true);
				Log.pr(errMsg);
				resultObject.result = errMsg;
				return resultObject;
			}
		// Without any listener a response would have nowhere to go, so the request is not sent.
		if(vmProcessStubResponseListeners.size()==0){
			String errMsg = "CompilerStub - ERROR: COULD NOT FIND THE Client Queue or the UserMessagesQueue FOR userId: " + userId + " Use default compile option.";
			Log.logException(errMsg, new Exception(errMsg), true);
			Log.pr(errMsg);
			resultObject.result = "Could not find the UserMessageQueue for userId";
			return resultObject;
		}
		vmrd.sendRequest(CLIENT_PROCESS_ID, req);
		System.out.println("SENT: request.Id=" + req.getID() + " for userId=" + userId + " to " + vmrd.getJdkVersion());
		resultObject.result = "Dispatched Successfully";
		return resultObject;
	}
    
    /**
     * Skipped when the project path could not be built, that is, when projectPath is null.
     * Otherwise both the directory and the file must resolve inside projectPath.
     */
    private static void checkPathInProject(String projectPath, String dirPath, String fileName) {
		if (projectPath == null) {
			return;
		}
		String dirFullPath = projectPath + dirPath;
		if (!isWithinDirectory(projectPath, dirFullPath)
				|| !isWithinDirectory(projectPath, dirFullPath + "/" + fileName)) {
			throw new IllegalArgumentException("Invalid file path: " + dirPath + "/" + fileName);
		}
	}

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. Any
     * IOException counts as outside.
     */
    private static boolean isWithinDirectory(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Requiring base plus the separator keeps "/u/p/demo2" from matching base "/u/p/demo";
			// "/u/p/demo/../other" resolves to "/u/p/other" and fails.
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

    /**
     * Returns " /recurse:<absolute path>" for each C# file directly in dirPath, in listFiles
     * order, or "" when dirPath is not an existing directory.
     */
    private String getTotalInputFilePath(String dirPath) {
		String totalFilePath = "";
		File projectDir = new File(dirPath);
		if(projectDir.exists() && projectDir.isDirectory()) {
			File[] projectFiles = projectDir.listFiles();
			for(int i=0;i<projectFiles.length;i++) {
				if(projectFiles[i].getName().toUpperCase().endsWith(".CS") && !projectFiles[i].getName().toUpperCase().endsWith(".ASPX.CS") 
											&& !projectFiles[i].getName().toUpperCase().endsWith(".ASP.CS")) {	
					totalFilePath = totalFilePath + " /recurse:" + projectFiles[i].getAbsolutePath() ;
				}
			}
		}
		return totalFilePath;
	}
       
	 
	/**
	 * Maps VM key to the stub initialized with it; filled by putIntoTheStaticMap and read by
	 * getInstance.
	 */
	private static Hashtable monovmps_map = new Hashtable();
	private static MonoVmProcessStub SINGLETON = null;
	
	
	/**
	 * Returns null until some stub has been initialized with the key "mono_vm".
	 */
	public static MonoVmProcessStub getInstance() {
		return (MonoVmProcessStub)monovmps_map.get("mono_vm");
    }
	
	/**
	 * Forwards the VM's run output unchanged to the listeners, then applies the same slow-response
	 * check as compilation. FILE_NAME is the only table value used, and only in the mail.
	 */
	public void handleRunResponse(Response res, Long userId) {
		System.out.println("RunProcessStub.handleResponse() response.Id="+res.getID()+", userId="+userId);
		Log.pr("Response.RESULT: " + res.getID());
		try {
			Hashtable tableParams = (Hashtable) requestId_tableParams_map.get(res.getID());
			String fileName = (String) tableParams.get("FILE_NAME");
			requestId_tableParams_map.remove(res.getID()); 			
			// result, error and suggestion are passed through as the VM sent them, with no parsing
			// here.
			putRunResponseInQueue(userId, res.result, res.error, res.suggestion, res.getID());		
			if(!time_map.containsKey(res.getID())){
				System.out.println("IN TIME NOT FOUND FOR " + res.getID());
				return;
			}			
			long curr_time = System.currentTimeMillis();
			Long in_time = (Long) time_map.get(res.getID());
			System.out.println("TIME TAKEN FOR " + res.getID() + ": " + (curr_time - in_time.longValue()));
			if((curr_time - in_time) > Constants.TIME_LIMIT_FOR_VMPROCESS_EXECUTION){
				String message = "Server_Name "+Constants.SERVER_NAME + " - Too much time to execute command in VmProcess.";
				String content = "Execution of CSharp file took more time for userId " + userId + " file " + fileName + "<br>";
				String timeTaken = "Time taken : " + (curr_time - in_time.longValue()) + "<br>";
				VmpInfo vmInfo = (VmpInfo) res.vmInfo;				
				String vmProcessInfo = "VmProcess host name: " + vmInfo.host + ", port: " + vmInfo.port + ", version: " + vmInfo.vmVersion;
				content = content + timeTaken + vmProcessInfo;
				Log.pr(message, content);
				Log.sendMail(message, content);				
			}				
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}
	
	/**
	 * Same fan-out as the compile case, but it also carries the VM's suggestion and targets the
	 * run-output listener.
	 */
	void putRunResponseInQueue(Long userId, Object result, Object error, Object suggestion, Long responseId){
		KAResultObject ro = new KAResultObject();
		ro.result = result;
		ro.error = error;
		ro.suggestion = suggestion;
		ro.responseTarget = "com.evrebex.adp_plugin.server.net.NetRunOutputListener";
		
		if(vmProcessStubResponseListeners.size()>0){
			
		int max = vmProcessStubResponseListeners.size();
		VmProcessStubResponseListener vmProcessStubResponseListener = null;
		for(int i=0; i<max; i++)
		{
			vmProcessStubResponseListener = (VmProcessStubResponseListener)vmProcessStubResponseListeners.get(i);
			vmProcessStubResponseListener.responseReceived(userId, ro, responseId);
		}
		}else{
			return;
		}
	}
	
	
	
	/**
	 * Builds the run request table. TOTAL_OUTPUT_PATH names the executable to run, and
	 * TOTAL_FILE_PATH is the source directory with a trailing '/'.
	 */
	public Hashtable getRunParameter(String dirPath, String fileName, String projectName, Long userId) {		
		Hashtable tableParams = new Hashtable();
		User cUser =  null;
		String userNetprojectPath = null;
		String totalFilePath = null;
		String totalOutputPath = null;
		String moduleName = "adpproject"; // assign default value to it
		UserManager um = AppServer.getUserManager();
		try {
			cUser = um.getUserObject(userId);
			String userProjectPath = com.evrebex.util.Util.getTotalDirPathWithRoot(cUser.getTotalDirPath());
			userNetprojectPath = userProjectPath + "/" + Constants.PROJECTS_DIR_NAME + "/" + projectName;			
			totalFilePath = userNetprojectPath + dirPath+"/";
			totalOutputPath = userNetprojectPath + "/" + "bin";			
			if (!new File(totalOutputPath).exists()) {
				new File(totalOutputPath).mkdirs();
			}
			ProjectSO projSO = ProjectSO.getInstance();
			Project project = projSO.getProjectInfo(userId, projectName);
			Object[] projProperties = com.evrebex.adp_plugin.server.Util.getProjectDetails(project.getId());
			if(projProperties !=null && projProperties.length==3){
				moduleName = projProperties[2].toString();				
			}	
			// For a "project" module, matched without regard to case, the executable is named
			// after the project, for example bin/demo.exe.
			if("project".equalsIgnoreCase(moduleName)){
				totalOutputPath = userNetprojectPath + "/" + "bin" +"/"+projectName+".exe";
			}else{
				// Otherwise it is named after the last segment of dirPath: "/src/hello/" loses its
				// trailing '/' and becomes "hello", giving bin/hello.exe.
				String exe_name = dirPath;	
				if(exe_name.endsWith("/")){
					exe_name = exe_name.substring(0, exe_name.length()-1);
				}
				if(exe_name.indexOf("/")>-1){
					int index = exe_name.lastIndexOf("/");
					exe_name = exe_name.substring(index+1);
				}
				totalOutputPath = userNetprojectPath + "/" + "bin" +"/"+exe_name+".exe";
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The same containment check as for compilation; it runs after the table values are built
		// and before any of them are stored.
		checkPathInProject(userNetprojectPath, dirPath, fileName);
		// Unlike the compile table, this table also carries USER_ID but has no DIR_PATH or
		// MODULE_NAME.
		tableParams.put("USER_ID", userId);
		tableParams.put("PROJECT_TYPE", "net");
		tableParams.put("TOTAL_OUTPUT_PATH", totalOutputPath);
		tableParams.put("TOTAL_FILE_PATH", totalFilePath);
		tableParams.put("FILE_NAME", fileName);
		tableParams.put("USER_PROJECT_FILE_PATH", userNetprojectPath);		
		return tableParams;
	}

	/**
	 * Registers a run request the same way compileCSharpFile does, under both locks, and sends it
	 * to the run process of the Mono VM. It returns "Dispatched Successfully" or an error text in
	 * result.
	 */
	public synchronized ResultObject runCSharpFile(String dirPath,  String fileName, String projectName, Long userId, Long reqId)throws Exception {
		System.out.println("RunProcessStub.runClass(): userId="+userId+";  fileName="+fileName+"; ProjectName="+projectName);
		Request req = new Request();
		req.USER_ID = userId;
		synchronized (STATIC_LOCK) {
			req.setID(reqId);
			time_map.put(req.getID(), new Long(System.currentTimeMillis()));
			req.setTableParams(getRunParameter(dirPath, fileName, projectName, userId));
			requestId_tableParams_map.put(req.getID(), req.getTableParams());			
		}
		req.setFunction(RUN);
		ResultObject resultObject = new ResultObject();
			if (!vmrd.isItAttachedToAnyVmProcess()) {
				String errMsg = this.getClass().getName() + " is not attached to any VMProcess. Use default run option.";
				Log.logException(errMsg, new Exception(errMsg), true);
				Log.pr(errMsg);
				resultObject.result = errMsg;
				return resultObject;
			}

		if(vmProcessStubResponseListeners.size()==0){
			String errMsg = "RunProcessStub - ERROR: COULD NOT FIND THE Client Queue or UserMessageQueue FOR userId: " + userId + " Use default runClass option.";
			Log.logException(errMsg, new Exception(errMsg), true);
			Log.pr(errMsg);
			resultObject.result = "Could not find the UserMessageQueue for userId";
			return resultObject;
		}
			
			// The request goes to the run process id, not the compile one, so the VM side can tell
			// the two kinds apart.
			vmrd.sendRequest(NET_RUN_CLIENT_PROCESS_ID, req);			
			System.out.println("SENT: request.Id=" + req.getID() + " for userId=" + userId + " to " + vmrd.getJdkVersion());
			Log.pr("SENT: request.Id=" + req.getID() +" to " + vmrd.getJdkVersion());
			resultObject.result = "Dispatched Successfully";
			return resultObject;
	}
	
	
	

	/////////////////SUBMIT SOLUTION
	
	public ResultObject submitTestSubmissionList(Long userId, SubmissionItem subItem, Long reqId) throws Exception{
		// Registers and sends a JUnit-based solution submission. Unlike compile and run, this
		// method is not synchronized, and every failure is returned in error rather than result.
		Request req = new Request();
		req.USER_ID = userId;
		
		synchronized (STATIC_LOCK) {
			req.setID(reqId);
			time_map.put(req.getID(), new Long(System.currentTimeMillis()));
			req.setTableParams(getSubmitSolutionParameter(subItem, userId));
			requestId_tableParams_map.put(req.getID(), req.getTableParams());			
		}
		req.setFunction("submit_solution");
		ResultObject resultObject = new ResultObject();
		// An empty table means getSubmitSolutionParameter gave up, for example when the server
		// failed to start. Both map entries are removed so no response handling is expected for
		// this id.
		if (req.getTableParams().isEmpty()) {
			requestId_tableParams_map.remove(req.getID());
			time_map.remove(req.getID());
			resultObject.error = "Error occurred while submiting solution. Unable to process the submit solution request.";
			return resultObject;
		}
		if (!vmrd.isItAttachedToAnyVmProcess()) {
			String errMsg = this.getClass().getName() + " is not attached to any VMProcess. Unable to process the submit solution request.";
			Log.logException(errMsg, new Exception(errMsg), true);
			resultObject.error = errMsg;
			return resultObject;
		}
	
		if(vmProcessStubResponseListeners.size()==0){
			String errMsg = "SERIOUS - SubmitSolutionProcessStub: COULD NOT FIND THE Client Queue or UserMessageQueue FOR userId: " + userId;
			String userMess = "Error occurred while submiting solution. Unable to process the submit solution request.";
			Log.logException(errMsg, new Exception(errMsg), true);
			resultObject.error = userMess;
			return resultObject;	
		}		
		// Submissions go to their own client process id; the answer comes back as function
		// "submit_solution".
		vmrd.sendRequest(NET_SUBMIT_CLIENT_PROCESS_ID, req);
		Log.pr("SENT: request.Id=" + req.getID() + " for userId=" + userId + " to " + vmrd.getJdkVersion());
		resultObject.result = "Dispatched Successfully";
		return resultObject;
	}
	
	
	/**
	 * Builds the table for running the submission's test case with the JUnit text runner. It also
	 * starts the user's server process for the project and passes the project URL and database
	 * parameters as -D system properties.
	 */
	public Hashtable getSubmitSolutionParameter(SubmissionItem subItem, Long userId){
		Hashtable tableParams = new Hashtable();		
		User user  = null;
		Project proj = null;
		String userNetprojectPath = null;
		String binDirPath = null;
		UserManager um = AppServer.getUserManager();
		ProjectManager pm = AppServer.getProjectManager();
		Long projectId = subItem.projectId;
		String urlString = "";
		try {
			user = um.getUserObject(userId);
			proj = pm.getProjectInfo(projectId);
			String projectName = proj.getDir();
			String userPath = com.evrebex.util.Util.getTotalDirPathWithRoot(user.getTotalDirPath());
			userNetprojectPath = userPath + "/" + Constants.PROJECTS_DIR_NAME + "/" + projectName;
			binDirPath = userNetprojectPath + "/" + "bin";	
			// If any lookup above throws, urlString stays "" and the paths stay null, and the
			// command below is still assembled from them.
			urlString = getUrlStringContext(proj.getId(), user.getId());				
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The test JVM path is the configured default JDK's bin/java.
		String java_run_cmd = Constants.JDK_BASE_DIR + Constants.DEFAULT_JDK + "/bin/java";
		String params = subItem.testCase; 
		String junitJarDir = Constants.JAR_REPOSITORY_DIR +"/junit";
		String junitJarClassPath = getClassPath(junitJarDir);		
		String projectClassPath = getClassPath(binDirPath);
		// Entries are joined with ';' and each jar already ends in ';'. For example, bin /p/bin,
		// junit.jar and no jars in bin give "/p/bin;/r/junit/junit.jar;;".
		String completeClassPath = binDirPath+";"+junitJarClassPath+";"+projectClassPath;		
		DBManager dbm = DBManager.getInstance();
		HashMap dbInfo = dbm.getUserDBConnectionParams(userId, Constants.DEV_MYSQL_DB, "");
		String dbInfoUrl = getDBInfoForUser(dbInfo);
		String env_vars_str = " -Durl="+urlString + dbInfoUrl;
		// The submission depends on the project's server instance; if it cannot start, the empty
		// table returned below tells the caller to abort.
		ResultObject xspState =  XspServerProcess.startXspServer(userId, projectId);
		if(xspState.error != null){
			Log.logException("Error occurred while statring xsp instance for user "+userId+" error "+xspState.error);
			return tableParams;
		}		
		tableParams.put("PROJECT_TYPE", "net");
		tableParams.put("JAVA_RUN_COMMAND", java_run_cmd);
		tableParams.put("PROJECT_CLASS_PATH", completeClassPath);
		tableParams.put("RUN_CLASS_NAME","junit.textui.TestRunner");
		tableParams.put("RUN_PARAMS", params);
		tableParams.put("SUBMISSION_ITEM", subItem);		
		tableParams.put("USER_PROJECT_FILE_PATH", userNetprojectPath);
		tableParams.put("USER_ENVIRONMENT_VAR", env_vars_str);
		return tableParams;
	}
	
	/**
	 * Returns every .jar in the directory, matched without regard to case, as absolute paths each
	 * followed by ';'. A missing directory gives "".
	 */
	private String getClassPath(String jarsDirPath)
	{
		String jarsClassPath ="";
		File jarDir = new File(jarsDirPath);		
		if(jarDir.exists() && jarDir.isDirectory()){		
			File[] jarFiles = jarDir.listFiles();
			for(int i=0;i<jarFiles.length;i++){
				if(jarFiles[i].getName().toUpperCase().endsWith(".JAR")){
					jarsClassPath = jarsClassPath + jarFiles[i].getAbsolutePath() + ";";
				}
			}	
		}
		return jarsClassPath;
	}
	
	public String getUrlStringContext(long projectId, long userId) {
		RunManager runAdaptee = AppServer.getRunManager();
		boolean tomcatUrl = false;
		String url = null;
		
		Hashtable result = runAdaptee.getURLContextOfFile(projectId, "", "", userId, true, tomcatUrl );
		if(result.containsKey(Constants.HK_RUN_URL)){
			url = (String)result.get(Constants.HK_RUN_URL);					
			if(url.endsWith("/")){
				url = url.substring(0, url.length()-1);
			}
		}		 
		return url;
	}
	
	/**
	 * Turns each map entry into " -Dkey=value"; both keys and values must be Strings. A null map
	 * gives "".
	 */
	private String getDBInfoForUser(HashMap dbInfo){
		String dbInfo_str = "";
		
		if(dbInfo != null){
			Set keys = dbInfo.keySet();
			Iterator itr = keys.iterator();
			while(itr.hasNext()){
				String key = (String)itr.next();
				String value = (String)dbInfo.get(key);
				dbInfo_str = dbInfo_str + " -D"+key+"="+value;
			}
		}
		return dbInfo_str;
	}
	
	
	/**
	 * Shows the user a short submission message or parsed test failures, while the raw test output
	 * is stored on a pool thread. The result is then forwarded to the listeners and, unlike
	 * compile and run, the start time is removed when it is read.
	 */
	public void handleSubmitSolutionResponse(Response res, Long userId){
		Log.pr("MonoSubmitSolution Response.RESULT: " + res.getID() + ", userId="+userId);
		try {
			Hashtable tableParams = (Hashtable) requestId_tableParams_map.get(res.getID());
			// Despite its name, this holds RUN_PARAMS, the submission's test case, and is used
			// only in the slow-response mail.
			final String fileName = (String) tableParams.get("RUN_PARAMS");
			final SubmissionItem subItem = (SubmissionItem) (SubmissionItem)tableParams.get("SUBMISSION_ITEM");
			requestId_tableParams_map.remove(res.getID()); 
			
			String testResult ="";
			// With output present, the user sees the fixed success text, unless
			// parseTestCaseExecutionErrors returns details, which then replace it.
			if(res.result != null && res.result.toString().length() > 0){
				testResult = (String)res.result;
				res.result = "Solution submitted successfully.";
				String errorDetails = AdpManager.getInstance().parseTestCaseExecutionErrors(testResult);
				if(errorDetails != null){
					res.result = errorDetails;
				}
			}else{
				// Empty or missing output is logged, but the user still sees the success text; the
				// raw value, null or "", is what gets stored.
				Log.pr("FATAL ERROR : For userId ="+userId+" output of submition is "+res.result);
				testResult = (String)res.result; 
				res.result = "Solution submitted successfully.";
			}
			
			final String test_result = testResult;
			// Store the test result in the background
			Runnable r= new Runnable(){
				public void run(){
					if("project".equalsIgnoreCase(subItem.moduleName)){
						AdpNetManager.getInstance().processAndStoreTestResultForPr(userId, subItem, test_result);
					}else{
						AdpNetManager.getInstance().processAndStoreTestResult(userId, subItem, test_result);
					}
				}
			};
			DsThreadPool.getInstance().executeInFixedPool(r);
			
			String problemDisc = "";
			// The suggestion field carries problemDisc, which is always "" here.
			putSubmitSolutionResponseInQueue(userId, res.result, res.error, res.getID(), problemDisc);
			if(!time_map.containsKey(res.getID())){
				return;
			}
			
			long curr_time = System.currentTimeMillis();
			// Removing while reading means a repeated response for this id skips the timing check.
			Long in_time = (Long) time_map.remove(res.getID());
			if((curr_time - in_time) > Constants.TIME_LIMIT_FOR_VMPROCESS_EXECUTION){
				String message = "Server_Name "+Constants.SERVER_NAME + " - Too much time to submit solution command in VmProcess for "+res.getID();
				String content = "SubmitSolution of Java file took more time for userId " + userId + " file " + fileName + "<br>";
				String timeTaken = "Time taken : " + (curr_time - in_time.longValue()) + "<br>";
				VmpInfo vmInfo = (VmpInfo) res.vmInfo;				
				String vmProcessInfo = "VmProcess host name: " + vmInfo.host + ", port: " + vmInfo.port + ", version: " + vmInfo.vmVersion;
				content = content + timeTaken + vmProcessInfo;
				Log.pr(message, content);
				Log.sendMail(message, content);
			}	
			
		} catch (Exception exp) {
			exp.printStackTrace();
		}		
	}
	
	
	/**
	 * Same fan-out as the other result methods, with problemDisc as the suggestion and the submit
	 * listener as target.
	 */
	void putSubmitSolutionResponseInQueue(Long userId, Object result, Object error, Long responseId, String problemDisc){
		KAResultObject ro = new KAResultObject();
		ro.result = result;
		ro.error = error;
        ro.suggestion = problemDisc;
		ro.responseTarget = "com.evrebex.adp_plugin.server.net.NetSubmitSolutionOutputListener";
		
		if(vmProcessStubResponseListeners.size()>0){
			
		int max = vmProcessStubResponseListeners.size();
		VmProcessStubResponseListener vmProcessStubResponseListener = null;
		for(int i=0; i<max; i++)
		{
			vmProcessStubResponseListener = (VmProcessStubResponseListener)vmProcessStubResponseListeners.get(i);
			vmProcessStubResponseListener.responseReceived(userId, ro, responseId);
		}
		}else{
			return;
		}
	}

    /**
     * Returns true only when the file exists and, with comments removed, still calls a
     * console-input method. Any failure, including a missing file, yields false.
     */
    private boolean checkInputFunctionsInUserFile(String filePath){
		boolean flag = true;
		System.out.println("Filepath "+filePath);
		try{
			File userFile = new File(filePath);		
			if(!userFile.exists()){
				return false;
			}
			// Comments are stripped first, so a commented-out Console.ReadLine() does not trigger
			// the warning.
			String content = com.evrebex.util.Util.removeCommentsFromProgrammingFile(filePath);		
			// Matches Console.Read(, Console.ReadLine( and Console.In.ReadLine(, with optional
			// whitespace around the dots and before '(' ; "Console . ReadLine ()" matches,
			// Console.ReadKey( does not.
			String patternStr = "Console(\\s)*[.](\\s)*Read(\\s)*[(]|Console(\\s)*[.](\\s)*ReadLine(\\s)*[(]|Console(\\s)*[.](\\s)*In(\\s)*[.](\\s)*ReadLine(\\s)*[(]";

		    Pattern pattern = Pattern.compile(patternStr);
		    Matcher matcher = pattern.matcher(content);
		    flag = matcher.find(); 
		 		    
		    if(!flag){
		    	return false;		    
		    }		    
		}catch(Throwable th){
			System.out.println("Error occurred while checking main function in users programming file.");
			return false;
		}
		return true;
	}
    
}
