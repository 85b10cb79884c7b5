/*
 * Sends compile, run and test-submission requests for C# files to an external VM process, and
 * turns that process's answers into messages for registered response listeners. Each request
 * method builds a parameter table of paths. Under STATIC_LOCK it records that table and a start
 * time in the shared static maps, keyed by the request id, then dispatches through vmrd.
 * handleResponse routes each reply by its function name to a handler. The handler reads and
 * removes the parameter entry, reshapes the result and error, notifies every listener, and logs
 * and mails when the elapsed time exceeds the execution limit. A reply therefore has to follow a
 * request made on some stub sharing those static maps.
 */
package com.evrebex.adp_plugin.server.net;

import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.adp_plugin.server.AdpManager;
import com.evrebex.adp_plugin.server.Util;
import com.evrebex.adp_plugin.server.pr.PrConstants;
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
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DsThreadPool;
import com.evrebex.server.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stubs are registered by key in a static map during init, and getInstance looks up the one
 * registered under "net".
 */
public class NetVmProcessStub extends VMProcessStub {

	/**
	 * Function names sent with requests; handleResponse compares against the same literal text
	 * ("compile", "run", plus "submit_solution").
	 */
	public static final String COMPILE = "compile";
	/**
	 * Client process ids passed to vmrd.sendRequest, one for each kind of request: compile, run
	 * and submit.
	 */
	public static final String CLIENT_PROCESS_ID = "net_compile";
	public static final String RUN = "run";
	public static final String NET_RUN_CLIENT_PROCESS_ID = "net_run";
	public static final String NET_SUBMIT_CLIENT_PROCESS_ID = "net_submit";
	
	/**
	 * Registers this stub before delegating to the superclass, so the stub is already in the
	 * lookup map even if super.init throws.
	 */
	public void init(String vmKey) throws Exception 
	{
		//initialize the static map
		putIntoTheStaticMap(vmKey, this);
		super.init(vmKey);
	}
	
	/**
	 * A later init with the same vmKey replaces the earlier stub, so getInstance returns whichever
	 * stub registered last under "net".
	 */
	private static synchronized void putIntoTheStaticMap(String vmKey, NetVmProcessStub jvmps)
	{
		netvmps_map.put(vmKey, jvmps);
	}
	
	/**
	 * A function name with no handler is only logged and the response is dropped; a null function
	 * name throws NullPointerException from equals, which is not caught here.
	 */
	public void handleResponse(Response res, Long userId) {

		if(res.function.equals("compile")) {
			handleCompileResponse(res, userId);
		} else if(res.function.equals("run")) {
			handleRunResponse(res, userId);
		} else if(res.function.equals("submit_solution")) {
			handleSubmitSolutionResponse(res, userId);
		} else {
			Log.pr("responseDispatcher - UNKNOWN Function: "+res.function);
		}
	}
	
	/**
	 * Reshapes the raw compiler text into maps of NetCompilerError lists, adds a warning when the
	 * source reads standard input, forwards both maps to the listeners, stores the output through
	 * Util, and then checks the elapsed time. Every exception is caught and printed, and the
	 * listeners are never reached if the failure comes before the forwarding step.
	 */
	public void handleCompileResponse(Response res, Long userId) {

		System.out.println("NetCompilerProcessStub.handleResponse() response.Id="+res.getID()+", userId="+userId);

		try{

			String filePath = null;
			String fileName = null;
			String dirPath = null;

			//remove from the thread map
			Hashtable tableParams = (Hashtable) VMProcessStub.requestId_tableParams_map.get(res.getID());
			// If no parameter table was recorded for this id, tableParams is null and the get
			// throws, so the response is discarded by the outer catch.
			filePath =  (String) tableParams.get("TOTAL_FILE_PATH");
			fileName = (String) tableParams.get("FILE_NAME");
			dirPath = (String) tableParams.get("DIR_PATH");
			VMProcessStub.requestId_tableParams_map.remove(res.getID());

			if(res.result != null){
				HashMap resultMap = null;
				HashMap resultMapError = null;
				// The cast assumes the VM process returns compiler output as a String; any other
				// type throws ClassCastException, which the outer catch absorbs.
				String comp_res = (String)res.result;
				// Any non-empty compiler text is parsed as diagnostics; empty text means a clean
				// compile. When the text holds errors, resultMap stays null, so the listener
				// receives a null result.
				if(comp_res != null && comp_res.length() > 0) {

					String errMsg = "**********************  Compilation Errors  **********************\n"+
					"ResponseID="+res.getID()+"; userId="+userId+" in response.Id=" + res.getID();
					System.out.println(errMsg);
					Log.pr(errMsg);
					resultMapError = parseOutput(comp_res, filePath, fileName);
				}
				//if compilation successful.
				else {
					Log.pr("Compiler response "+comp_res);
					resultMap = new HashMap();
					Vector v = new Vector();
					v.add((new NetCompilerError("Compiled Successfully")));
					resultMap.put("Status: ", v);
					String msg = "**********************  Compilation Output  **********************\n"+
					"ResponseID="+res.getID()+"; userId="+userId+" in response.Id=" + res.getID()+";\n"+
					"Compiled Successfully"+"\n"+
					"**************************\n";
					System.out.println(msg);
				}

				//If Only warning occures then set message as Compiled Successfully.
				if(resultMapError != null && resultMapError.containsKey("Warning:") && !resultMapError.containsKey("Error:")) {
					resultMap = new HashMap();
					Vector v = new Vector();
					v.add((new NetCompilerError("Compiled Successfully")));
					resultMap.put("Status: ", v);
				}

				//Now check that input functions such as Console.Readline() or Console.Read() is present in the user program. If yes then send warnings
				boolean checkStandardInputFunctions = checkInputFunctionsInUserFile(filePath +"/"+ fileName);
				if(checkStandardInputFunctions) {
					Vector warning = null;
					String warningMessage = "We do not support standard input as of now. <br>" +
							"Please remove the standard input functions(example: Console.Read(), Console.ReadLine()) from your program.<br>";
					// Appends to the existing warnings vector, so for example two compiler
					// warnings become three entries.
					if(resultMapError != null && resultMapError.containsKey("Warning:")) {
						warning = (Vector) resultMapError.get("Warning:");
						warning.add((new NetCompilerError(warningMessage)));
					} else {
						warning = new Vector();
						warning.add(new NetCompilerError(warningMessage));
					}

					// Created here when the compile was clean, so a clean program that reads input
					// still reaches the client with a "Warning:" map.
					if(resultMapError == null)
						resultMapError = new HashMap();
					resultMapError.put("Warning:", warning);
				}

				// The raw String result is replaced by the success map or null, and the error by
				// the parsed map; the listener queue and the stored output both see the reshaped
				// values.
				res.result = resultMap;
				res.error = resultMapError;
			} else {
				// A null result skips all reshaping; the response is still forwarded below with
				// its original null result and error.
				String msg = "Response.result is null: "+res.getID()+", Long "+userId+" in response.Id="+res.getID();
				System.out.println(msg);
				Log.logException(msg, null, true);
			}

			//putting the compiler result into the
			//appropriate user's message queue.
			putCompileResultIntoUserQueue(userId, res.result, res.error, res.getID());

			// Failures while storing the output are logged and swallowed, so the timing check
			// below still runs.
			try {
				String fileNameWithDir = Util.getFileNameWithDirectory(dirPath, fileName);
				Util.updateUserCompileOutput(userId, fileNameWithDir, "net", res.result, res.error);
			}
			catch(Throwable th){
				Log.pr("Error occurred while updating user_compile_output for userId "+userId+" filePath "+fileName);
			}

			// The start time is only read here and not removed, unlike in the submit handler.
			if(!VMProcessStub.time_map.containsKey(res.getID())) {
				System.out.println("IN TIME NOT FOUND FOR "+res.getID());
				return;
			}
			long curr_time = System.currentTimeMillis();
			Long in_time = (Long)VMProcessStub.time_map.get(res.getID());
			System.out.println("TIME TAKEN FOR "+res.getID()+": "+(curr_time-in_time.longValue()));
			// Elapsed time is the current time minus the recorded start: a start of 1000 and a
			// current time of 4500 give 3500 ms, which is compared against the limit.
			if(curr_time - in_time > Constants.TIME_LIMIT_FOR_VMPROCESS_EXECUTION) {
				String message ="Server_Name "+Constants.SERVER_NAME+" - Too much time to execute command in VmProcess.";
				String content = "Compilation of CSharp file took more time for userId "+userId+" file "+fileName+"<br>";
				String timeTaken = "Time taken : "+(curr_time-in_time.longValue())+"<br>";
				// res.vmInfo must be a VmpInfo; a null value throws when its host is read, and the
				// outer catch then drops the alert mail.
				VmpInfo vmInfo = (VmpInfo)res.vmInfo;
				String vmProcessInfo = "VmProcess host name: "+vmInfo.host+", port: "+vmInfo.port+", version: "+vmInfo.vmVersion;
				content  = content + timeTaken + vmProcessInfo;
				Log.pr(message, content);
				Log.sendMail(message,content);
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
	}
	
	/**
	 * putting the compiler result into the
     * appropriate user's message queue.
	 */
	private void putCompileResultIntoUserQueue(Long userId, Object result, Object error,Long responseId)
	{
		// Each listener receives the same KAResultObject, in list order; responseTarget names the
		// class meant to consume compile output. With no listeners the result is silently dropped.
		KAResultObject ro = new KAResultObject();
		ro.result = result;
		ro.error = error;
		
		ro.responseTarget = "com.evrebex.adp_plugin.server.net.NetCompileOutputListener";
    	
    	if(vmProcessStubResponseListeners.size() > 0){
	    	int max = vmProcessStubResponseListeners.size();
	    	VmProcessStubResponseListener vmProcessStubResponseListener = null;
	    	for(int i=0; i< max; i++){
		    	vmProcessStubResponseListener = (VmProcessStubResponseListener)vmProcessStubResponseListeners.get(i);
			vmProcessStubResponseListener.responseReceived(userId, ro,responseId);
	    	}
		return;
		}
	}
	
	/**
	 * Splits the output on newlines, skipping empty lines and banner lines that contain the
	 * compiler or framework version or the vendor name. The result holds "Error:" and/or
	 * "Warning:" lists, or only a "Status:" list with the plain string "Compiled Successfully"
	 * when neither was found, so the map is never empty.
	 */
	public HashMap parseOutput(String comp_res, String filePath, String fileName) {
		StringTokenizer token = new StringTokenizer(comp_res,"\n");
		HashMap ht = new HashMap();
		Vector error = new Vector();
		Vector warning = new Vector();
		Vector information = new Vector();
		// Slot 0 collects errors and slot 1 warnings; parseError never writes slot 2, which is
		// used only for the success status.
		Vector[] arr = {error,warning,information};
		
		while(token.hasMoreElements()) {
			
			String mesg =(String) token.nextToken();
			if((mesg.indexOf("Compiler version")<0) && (mesg.indexOf("Framework version")<0) && (mesg.indexOf("Microsoft Corporation")<0)) {
				parseError(mesg,arr,fileName, filePath);
			}
		}
		if(error.size()>0)
			ht.put("Error:",error);
		if(warning.size()>0)
			ht.put("Warning:",warning);
		if(ht.isEmpty()){
			information.add("Compiled Successfully");
			ht.put("Status:",information);
		}
		return ht;
	}
	
	/**
	 * Matching is case-sensitive and tests "error" first, so a line containing both words counts
	 * as an error. Lines containing neither word, including one with only "Error", are dropped.
	 */
	public void parseError(String output, Vector[] vect, String fileName, String filePath) {
		if(output.indexOf("error")>-1){
			vect[0].add(setParseObject(output,"error", fileName, filePath));
		}
		else if(output.indexOf("warning")>-1){
			vect[1].add(setParseObject(output,"warning", fileName, filePath));
		}
	}
	
	
	
	/**
	 * After modifyPath rewrites the line, it is split on ':'. The first token becomes the text
	 * after its last '/', with commas turned into ':'; a second token containing "CS" is skipped;
	 * the third is appended after a space; later tokens form the description. For example
	 * "/u/p/a.cs(3,5): error CS1002: ; expected" gives fileName "a.cs(3:5)" and line "  ;
	 * expected". The error and warning branches are identical.
	 */
	private NetCompilerError setParseObject(String output, String parameter, String fileName, String filePath) {
		output = AdpNetManager.getInstance().modifyPath(output);
		StringTokenizer st = new StringTokenizer(output,":");
		String lineno = "0";
		String line = null;
		String file_name = null;
		int count = 0;
		String message = "";
		String description = "";
		
		while(st.hasMoreElements()) {
			line = st.nextToken();
			count++;
			if(parameter.equals("error")) {
				if(count ==1) {
					
//					 find position of '/'
					int lastIndex = line.lastIndexOf("/");
					// Only a '/' after index 0 triggers the cut; a token whose only slash is at
					// its start is kept whole.
					if(lastIndex > 0) {	 
						String fileName_lineNo =line.substring(lastIndex+1);
						file_name = fileName_lineNo.replace(',', ':');
					}
					else {
						file_name = line.replace(',', ':');
					}
				}
				else if(count ==2 ) {
					if(line.indexOf("CS")<0) {
						message = message+line;
					}
				}
				else if(count ==3) {
					message = message +" "+line;
				}
				else {
					description = description+" "+line;
				}
			}
			
			if(parameter.equals("warning")) {
				if(count ==1) {

					// find position of '/'
					int lastIndex = line.lastIndexOf("/");
					if(lastIndex > 0) {	 
						String fileName_lineNo =line.substring(lastIndex+1);
						file_name = fileName_lineNo.replace(',', ':');
					}
					else {
						file_name = line.replace(',', ':');
					}
				}
				else if(count ==2 ){
					if(line.indexOf("CS")<0) {
						message = message+line;
					}
				}
				else if(count ==3) {
					message = message +" "+line;
				}
				else {
					description = description+" "+line;
				}
				
			}
		}
		NetCompilerError netce = new NetCompilerError();
		netce.line = message;
		// lineNo is always "0", because the line and column survive only inside fileName.
		// fullFileName comes from the arguments, not from the parsed line.
		netce.lineNo = lineno;
		netce.fullFileName = filePath + "/" + fileName;
		netce.fileName = file_name;
		netce.desc = description;
		return netce;
	}
	
	
	/**
	 * Project paths are rooted at the user's directory plus PROJECTS_DIR_NAME and the project
	 * name, and the bin directory is created if missing. The module type is the third element of
	 * the project details when exactly three are returned, otherwise "adpproject". A "project"
	 * module compiles the whole project directory; any other type appends dirPath, which is
	 * expected to start with "/". For example dirPath "/src" gives "<project>/src/".
	 */
	public Hashtable getNetCompilationParameter(String dirPath, String fileName, String projectName,
			Long userId) {
		Hashtable tableParams = new Hashtable();
		User user = null;
		String totalFilePath = null;
		String userNetprojectPath = null;
		String totalOutputPath = null;
		String moduleName = "adpproject";
		UserManager um = AppServer.getUserManager();
		try {
			user = um.getUserObject(userId);
			String userProjectPath = com.evrebex.util.Util.getTotalDirPathWithRoot(user.getTotalDirPath());
			userNetprojectPath = userProjectPath +"/"+ Constants.PROJECTS_DIR_NAME + "/" + projectName;
			totalOutputPath = userNetprojectPath + "/" + "bin";
			if(!( new File(totalOutputPath)).exists()) {
				(new File(totalOutputPath)).mkdirs();
			}

			ProjectSO projSO = ProjectSO.getInstance();
			Project project = projSO.getProjectInfo(userId, projectName);
			Object[] projProperties = Util.getProjectDetails(project.getId());
			if(projProperties != null && projProperties.length == 3){
				moduleName = projProperties[2].toString();//IDE type
			}

			if("project".equalsIgnoreCase(moduleName)) {
				totalFilePath = userNetprojectPath;
			}
			else {
				totalFilePath = userNetprojectPath + dirPath + "/";
			}

		}catch(Exception e) {
			e.printStackTrace();
		}
		// Canonical resolution rejects names such as "../../other/a.cs" that land outside the
		// user's project directory; the resulting IllegalArgumentException reaches
		// compileCSharpFile's caller.
		if(totalFilePath != null && !isWithinDirectory(userNetprojectPath, totalFilePath + "/" + fileName)) {
			throw new IllegalArgumentException("Invalid file path: " + dirPath + "/" + fileName);
		}
		
		// The module type travels with the request under MODULE_NAME, so the other side can tell
		// whole-project builds from single-directory ones.
		String mainClassName = "";
		
		tableParams.put("PROJECT_TYPE", "net");
		tableParams.put("TOTAL_OUTPUT_PATH", totalOutputPath);
		tableParams.put("TOTAL_FILE_PATH", totalFilePath);
		tableParams.put("FILE_NAME", fileName);
		tableParams.put("mainclass", mainClassName);
		tableParams.put("USER_PROJECT_FILE_PATH",userNetprojectPath);
		tableParams.put("MODULE_NAME",moduleName);
		tableParams.put("DIR_PATH", dirPath);
		return tableParams;
	}
	/**
	 * method for compilation
	 */
	public synchronized ResultObject compileCSharpFile(String dirPath,String fileName, Long projectId, Long userId,Long reqId)
	throws Exception
	{
		
		System.out.println("NetCompilerProcessStub.compileCSharpFile(): userId="+userId+"; "+" DirPath="+dirPath+"; "+"fileName="+fileName+", ProjectId="+projectId);
		Request req = new Request();
		req.USER_ID = userId;//used for displaying debugging log messages
		
		ProjectSO projSO = ProjectSO.getInstance();
		Project project = projSO.getProjectInfo(projectId);
		String projectName = project.getDir();
		
		// The id, start time and parameter table are stored together under the shared lock, so a
		// response handler looking up this id finds both entries. If building the parameters
		// throws, the start time is already recorded.
		synchronized(STATIC_LOCK)
		{
			req.setID(reqId);
			VMProcessStub.time_map.put(req.getID(), new Long(System.currentTimeMillis()));
			req.setTableParams(this.getNetCompilationParameter(dirPath,fileName, projectName,userId));
			VMProcessStub.requestId_tableParams_map.put(req.getID(), req.getTableParams());
		}
		req.setFunction(COMPILE);

		ResultObject ro1 = new ResultObject();
		//essentially, we handle three cases
        if(this.vmrd.isItAttachedToAnyVmProcess())
        {
        	// Listeners are checked before sending because the handlers can deliver results only
        	// through them; with none, the request is never sent.
        	if(this.vmProcessStubResponseListeners.size()==0)
        	{
        		String errMsg = "CompilerStub - ERROR: COULD NOT FIND THE Client Queue or the UserMessagesQueue FOR userId: "+userId+" Use default compile option.";
        		Log.logException(errMsg, new Exception(errMsg), true);
        		Log.pr(errMsg);
        		ro1.result = "Could not find the UserMessageQueue for userId";
        		return ro1;
        	}
        	else   //path1
        	{
        		this.vmrd.sendRequest(CLIENT_PROCESS_ID,req);
        		System.out.println("SENT: request.Id="+req.getID()+" for userId="+userId+" to "+this.vmrd.getJdkVersion());
        	}
        }
        else
        {
        	String errMsg = this.getClass().getName()+" is not attached to any VMProcess. Use default compile option.";
        	Log.logException(errMsg, new Exception(errMsg), true);
        	Log.pr(errMsg);
        	
        	ro1.result = errMsg;
    		return ro1;
        }
      //means path1
        ro1.result = "Dispatched Successfully";
        return ro1;
        
	}
	
	//hashtable of static methods to fetch objects
	private static Hashtable netvmps_map = new Hashtable();
	private static NetVmProcessStub SINGLETON = null;
	/**
	 * Returns null until some stub has run init with the key "net".
	 */
	public static NetVmProcessStub getInstance()
	{
		return (NetVmProcessStub)netvmps_map.get("net");
	}

	/**
	 * Only FILE_NAME is read from the parameter table, for the slow-run mail. The result, error
	 * and suggestion are forwarded unchanged. A missing table entry throws and is caught, so
	 * nothing is forwarded.
	 */
	public void handleRunResponse(Response res, Long userId) {

		System.out.println("RunProcessStub.handleResponse() response.Id="+res.getID()+", userId="+userId);
		Log.pr("Response.RESULT: "+res.getID());

		try
		{
			Hashtable tableParams = (Hashtable) VMProcessStub.requestId_tableParams_map.get(res.getID());
			String fileName = (String) tableParams.get("FILE_NAME");
			VMProcessStub.requestId_tableParams_map.remove(res.getID());

			//putting the run result into the appropriate user's message queue.
			putRunResponseInQueue(userId, res.result,res.error,res.suggestion,res.getID());

			if(!VMProcessStub.time_map.containsKey(res.getID())) {
				System.out.println("IN TIME NOT FOUND FOR "+res.getID());
				return;
			}

			long curr_time = System.currentTimeMillis();
			Long in_time = (Long)VMProcessStub.time_map.get(res.getID());
			System.out.println("TIME TAKEN FOR "+res.getID()+": "+(curr_time-in_time.longValue()));
			if(curr_time - in_time > Constants.TIME_LIMIT_FOR_VMPROCESS_EXECUTION)
			{
				String message ="Server_Name "+Constants.SERVER_NAME+" - Too much time to execute command in VmProcess.";
				String content = "Execution of CSharp file took more time for userId "+userId+" file "+fileName+"<br>";
				String timeTaken = "Time taken : "+(curr_time-in_time.longValue())+"<br>";
				VmpInfo vmInfo = (VmpInfo)res.vmInfo;
				String vmProcessInfo = "VmProcess host name: "+vmInfo.host+", port: "+vmInfo.port+", version: "+vmInfo.vmVersion;
				content  = content + timeTaken + vmProcessInfo;
				Log.pr(message, content);
				Log.sendMail(message,content);
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
	}
	
	void putRunResponseInQueue(Long userId, Object result, Object error, Object suggestion, Long responseId)
	{
		// Run output is forwarded with its suggestion and a target naming the run-output listener
		// class, to each registered listener in order.
		KAResultObject ro = new KAResultObject();
		ro.result = result;
		ro.error = error;
		ro.suggestion = suggestion;
		
		ro.responseTarget = "com.evrebex.adp_plugin.server.net.NetRunOutputListener";
    	
    	if(vmProcessStubResponseListeners.size() > 0)
    	{
	    	int max = vmProcessStubResponseListeners.size();
	    	VmProcessStubResponseListener vmProcessStubResponseListener = null;
	    	for(int i=0; i< max; i++){
		    	vmProcessStubResponseListener = (VmProcessStubResponseListener)vmProcessStubResponseListeners.get(i);
			vmProcessStubResponseListener.responseReceived(userId, ro, responseId);
	    	}
		return;
		}
	}
	
	/**
	 * Unlike the compile parameters, TOTAL_FILE_PATH always includes dirPath. TOTAL_OUTPUT_PATH
	 * names the executable to run: bin/<projectName>.exe for a "project" module, otherwise
	 * bin/<last segment of dirPath>.exe. For example dirPath "/src/Hello/" loses its trailing
	 * slash and yields bin/Hello.exe.
	 */
	public Hashtable getRunParameter(String dirPath, String fileName, String projectName,
			Long userId) {
		Hashtable tableParams = new Hashtable();
		User cUser = null;
		String userNetprojectPath = null;
		String totalFilePath = null;
		String totalOutputPath = null;
		String moduleName = "adpproject";
		UserManager um = AppServer.getUserManager();
		try {
			cUser = um.getUserObject(userId);
			String userProjectPath = com.evrebex.util.Util.getTotalDirPathWithRoot(cUser.getTotalDirPath());
			userNetprojectPath = userProjectPath +"/"+ Constants.PROJECTS_DIR_NAME + "/" + projectName;
			totalFilePath = userNetprojectPath + dirPath + "/";
			totalOutputPath = userNetprojectPath +"/"+ "bin";

			if(!( new File(totalOutputPath)).exists()) {
				(new File(totalOutputPath)).mkdirs();
			}

			ProjectSO projSO = ProjectSO.getInstance();
			Project project = projSO.getProjectInfo(userId, projectName);
			Object[] projProperties = Util.getProjectDetails(project.getId());
			if(projProperties != null && projProperties.length == 3){
				moduleName = projProperties[2].toString();//module type
			}

			if("project".equalsIgnoreCase(moduleName)){
				totalOutputPath = userNetprojectPath +"/"+ "bin" + "/"+projectName+".exe";
			}
			else{
				String exe_name = dirPath;
				if(exe_name.endsWith("/"))
					exe_name = exe_name.substring(0, exe_name.length() - 1);

				if(exe_name.indexOf("/") > -1){
					int index = exe_name.lastIndexOf("/");
					exe_name = exe_name.substring(index+1);
				}
				totalOutputPath = userNetprojectPath +"/"+ "bin" + "/"+exe_name+".exe";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// The same containment check as for compiling: a file name that resolves outside the
		// project directory is rejected before anything is recorded.
		if(totalFilePath != null && !isWithinDirectory(userNetprojectPath, totalFilePath + "/" + fileName)) {
			throw new IllegalArgumentException("Invalid file path: " + dirPath + "/" + fileName);
		}

		tableParams.put("USER_ID", userId);
		tableParams.put("PROJECT_TYPE", "net");
		tableParams.put("TOTAL_OUTPUT_PATH", totalOutputPath);
		tableParams.put("TOTAL_FILE_PATH", totalFilePath);
		tableParams.put("FILE_NAME", fileName);
		tableParams.put("USER_PROJECT_FILE_PATH",userNetprojectPath);

		return tableParams;
	}
	
	/**
	 * Follows the compile dispatch pattern with the run function and run client id, and answers
	 * "Dispatched Successfully" only after sendRequest returns.
	 */
	public synchronized ResultObject runCSharpFile(String dirPath,String fileName, String projectName, Long userId,Long reqId)
	throws Exception
	{

		System.out.println("RunProcessStub.runClass(): userId="+userId+";  fileName="+fileName+"; ProjectName="+projectName);
		Request req = new Request();
		req.USER_ID = userId;//used for displaying debugging log messages

		synchronized(STATIC_LOCK)
		{
			req.setID(reqId);
			VMProcessStub.time_map.put(req.getID(), new Long(System.currentTimeMillis()));
			req.setTableParams(this.getRunParameter(dirPath,fileName, projectName,userId));
			VMProcessStub.requestId_tableParams_map.put(req.getID(), req.getTableParams());
		}

		req.setFunction(RUN);

		ResultObject ro1 = new ResultObject();
		//essentially, we handle three cases
        if(this.vmrd.isItAttachedToAnyVmProcess()){
        	if(this.vmProcessStubResponseListeners.size()==0){
        		String errMsg = "RunProcessStub - ERROR: COULD NOT FIND THE Client Queue or UserMessageQueue FOR userId: "+userId+" Use default runClass option.";
        		Log.logException(errMsg, new Exception(errMsg), true);
        		Log.pr(errMsg);
        		ro1.result = "Could not find the UserMessageQueue for userId";
        		return ro1;
        	}
        	else   //path1
        	{

        		this.vmrd.sendRequest(NET_RUN_CLIENT_PROCESS_ID,req);
        		System.out.println("SENT: request.Id="+req.getID()+" for userId="+userId+" to "+this.vmrd.getJdkVersion());
        	}
        }
        else
        {
        	String errMsg = this.getClass().getName()+" is not attached to any VMProcess. Use default run option.";
        	Log.logException(errMsg, new Exception(errMsg), true);
        	Log.pr(errMsg);
        	
        	ro1.result = errMsg;
    		return ro1;
        }

        Log.pr("SENT: request.Id="+req.getID()+" to "+this.vmrd.getJdkVersion());
      //means path1
        ro1.result = "Dispatched Successfully";
        return ro1;

	}
	
	/**
	 * Only the first submission item is used; an empty list throws IndexOutOfBoundsException
	 * before anything is recorded. Unlike compile and run, failures are reported in ro1.error
	 * rather than ro1.result.
	 */
	public ResultObject submitTestSubmissionList(Long userId, ArrayList subItemList, Long reqId) throws Exception {
		
		SubmissionItem subItem = (SubmissionItem)subItemList.get(0);
		
		Request req = new Request();
		req.USER_ID = userId;//used for displaying debugging log messages

		synchronized(STATIC_LOCK)
		{
			req.setID(reqId);
			VMProcessStub.time_map.put(req.getID(), new Long(System.currentTimeMillis()));
			req.setTableParams(this.getSubmitSolutionParameter(subItem, userId));
			VMProcessStub.requestId_tableParams_map.put(req.getID(), req.getTableParams());
		}
		
		req.setFunction("submit_solution");

		ResultObject ro1 = new ResultObject();
		//essentially, we handle three cases
        if(this.vmrd.isItAttachedToAnyVmProcess()){
        	if(this.vmProcessStubResponseListeners.size()==0){
        		String errMsg = "SERIOUS - SubmitSolutionProcessStub: COULD NOT FIND THE Client Queue or UserMessageQueue FOR userId: "+userId;
        		String userMess = "Error occurred while submiting solution. Unable to process the submit solution request.";
        		Log.logException(errMsg, new Exception(errMsg), true);
        		ro1.error = userMess;
        		return ro1;
        	}
        	else {
        	   	this.vmrd.sendRequest(NET_SUBMIT_CLIENT_PROCESS_ID,req);
        	}
        }
        else{

        	String errMsg = this.getClass().getName()+" is not attached to any VMProcess. Unable to process the submit solution request.";
        	Log.logException(errMsg, new Exception(errMsg), true);
        	ro1.error = errMsg;
    		return ro1;
        }

        Log.pr("SENT: request.Id="+req.getID()+" for userId="+userId+" to "+this.vmrd.getJdkVersion());
        ro1.result = "Dispatched Successfully";
        return ro1;
	}
	
	/**
	 * The project directory comes from ProjectSO rather than from the user's path. For a "project"
	 * module the tests live under PR_ROOT_DIR/<name>/test and build bin/test<name>.exe. Otherwise
	 * a test directory is chosen from the problem description and test case, and is looked up
	 * beside the description file. For example "/p/q/desc.txt" with directory "Lesson1" gives
	 * "/p/q/Lesson1" and bin/testLesson1.exe.
	 */
	public Hashtable getSubmitSolutionParameter(SubmissionItem subItem, Long userId){
		Hashtable tableParams = new Hashtable();
		Project proj = null;
		String totalFilePath = null;
		String userNetprojectPath = null;
		String testCaseFilePath = null;
		String totalOutputPath = null;
		String binDirPath = null;
		String externalDllPath = "";

		Long projectId = subItem.projectId;
		String problem_desc = subItem.problemDescription;
		String testCase = subItem.testCase;
		String moduleName = subItem.moduleName;
		
		try {
			ProjectSO projS = ProjectSO.getInstance();
			proj = projS.getProjectInfo(projectId);
			userNetprojectPath = projS.getUserProjectDir(projectId.longValue(), userId.longValue());
			totalOutputPath = userNetprojectPath + "/" + "bin";
			binDirPath = userNetprojectPath + "/" + "bin";
			if(!( new File(totalOutputPath)).exists()) {
				(new File(totalOutputPath)).mkdirs();
			}

			if("project".equalsIgnoreCase(moduleName)) {
				testCaseFilePath = PrConstants.PR_ROOT_DIR + "/" +proj.getName()+"/"+"test";
				totalFilePath = userNetprojectPath;
				totalOutputPath = binDirPath + "/test" + proj.getName() + ".exe";
			}
			else{
				String directory = (AdpNetManager.getInstance()).getDirectoryForTest(problem_desc, testCase);
				File probDescFile = new File(problem_desc);
				testCaseFilePath = probDescFile.getParent() + "/" + directory;
				// The regex "\\\\" matches one backslash, so Windows separators in the
				// description's parent path become '/'.
				testCaseFilePath = testCaseFilePath.replaceAll("\\\\", "/");
				totalFilePath = userNetprojectPath + "/" + directory;
				totalOutputPath = binDirPath + "/test" + directory+".exe";
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		// Every DLL already in the project's bin directory is passed as an include path, so the
		// tests compile against it.
		externalDllPath = getExternalDllPath(binDirPath);
		tableParams.put("USER_ID", userId);
		tableParams.put("PROJECT_TYPE", "net");
		tableParams.put("INCLUDE_PATH",externalDllPath);
		tableParams.put("TOTAL_OUTPUT_PATH",totalOutputPath );
		tableParams.put("TOTAL_FILE_PATH",totalFilePath);
		tableParams.put("TEST_CASE_FILE_PATH",testCaseFilePath);
		tableParams.put("TEST_CASE_CLASS",testCase);
		tableParams.put("SUBMISSION_ITEM",subItem);
		tableParams.put("USER_PROJECT_FILE_PATH",userNetprojectPath);

		return tableParams;
	}
	
	/**
	 * Compiler errors from the test build arrive in res.error and are parsed like compile output.
	 * Test output in res.result is replaced by a user message, while the raw text is stored in the
	 * background. The listeners receive the problem description alongside the result.
	 */
	public void handleSubmitSolutionResponse(Response res, Long userId) {

		Log.pr("NetSubmitSolution Response.RESULT: "+res.getID()+", userId="+userId);

		try
		{
			Hashtable tableParams = (Hashtable) VMProcessStub.requestId_tableParams_map.get(res.getID());
			String filePath = (String) tableParams.get("TOTAL_FILE_PATH"); //filepath
			String test_case_file_path = (String) tableParams.get("TEST_CASE_FILE_PATH");
			// The substring keeps the leading '/': "/p/q/Lesson1" gives "/Lesson1". A path without
			// '/' makes lastIndexOf return -1, substring throws, and the response is dropped by
			// the catch.
			String fileName = test_case_file_path.substring(test_case_file_path.lastIndexOf("/"));

			final SubmissionItem subItem = (SubmissionItem)(SubmissionItem)tableParams.get("SUBMISSION_ITEM");

			if(res.error != null) {	 //We need to parse the Test Cases Compiler errors, if any. The test cases may not compile.
				HashMap error = parseOutput((String)res.error, filePath,  fileName);
				// parseOutput always returns a non-empty map, so the error is cleared exactly when
				// no "Error:" list exists, which drops warnings-only output.
				if(error != null && !error.containsKey("Error:") && (error.containsKey("Status:") || error.containsKey("Warning:"))) 
				 
				 res.error = null;
				else
					res.error = error;
			}

			VMProcessStub.requestId_tableParams_map.remove(res.getID());

			String testResult = "";
			// The raw test output is kept in testResult for storage, while the client sees either
			// the success message or the execution errors AdpManager extracts from it.
			if(res.result != null && res.result.toString().length() > 0){
				testResult = (String)res.result;
				res.result = "Solution submitted successfully.";
				String errorDetails=AdpManager.getInstance().parseTestCaseExecutionErrors(testResult);
				if(errorDetails!=null) {
					res.result=errorDetails;
				}
				
			}
			else if((res.error==null || res.error.toString().length() == 0) && (res.result== null || ((String)res.result).length() == 0)) {
				testResult = "Unexpected error occurred while processing the \"Submit Solution\".";
				res.result = testResult;
			}
			final String testResultString = testResult;
			// Storing the outcome runs on the fixed thread pool, so it may finish before or after
			// the listeners are notified. Project-module submissions use the Pr variant.
			Runnable r = new Runnable(){
				public void run(){    				  
					if("project".equalsIgnoreCase(subItem.moduleName)){
						 (AdpNetManager.getInstance()).processAndStoreTestResultForPr(userId, subItem, testResultString);
		    		}
					else{
						 (AdpNetManager.getInstance()).processAndStoreTestResult(userId, subItem, testResultString);
		    		}
				}
			};
			DsThreadPool.getInstance().executeInFixedPool(r);

			String problemDisc = subItem.problemDescription;
			//putting the submit solution result into the appropriate user's message queue.
			putSubmitSolutionResponseInQueue(userId, res.result,res.error,res.suggestion,res.getID(), problemDisc);

			if(!VMProcessStub.time_map.containsKey(res.getID())) {

				return;
			}

			long curr_time = System.currentTimeMillis();
			// The start time is removed as well as read, so a later response with the same id
			// returns early at the check above.
			Long in_time = (Long)VMProcessStub.time_map.remove(res.getID());
			if(curr_time - in_time > Constants.TIME_LIMIT_FOR_VMPROCESS_EXECUTION)
			{
				String message ="Server_Name "+Constants.SERVER_NAME+" - Too much time to submit solution command in VmProcess for "+res.getID();
				String content = "SubmitSolution of cSharp file took more time for userId "+userId+" file "+fileName+"<br>";
				String timeTaken = "Time taken : "+(curr_time-in_time.longValue())+"<br>";
				VmpInfo vmInfo = (VmpInfo)res.vmInfo;
				String vmProcessInfo = "VmProcess host name: "+vmInfo.host+", port: "+vmInfo.port+", version: "+vmInfo.vmVersion;
				content  = content + timeTaken + vmProcessInfo;
				Log.pr(message, content);
				Log.sendMail(message,content);
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
	}
	

	/**
	 * putting the submit solution result into the
     * appropriate user's message queue.
	 */
	void putSubmitSolutionResponseInQueue(Long userId, Object result, Object error, Object warning, Long responseId, String problemDisc)
	{
		KAResultObject ro = new KAResultObject();
		ro.result = result;
		ro.error = error;
		ro.suggestion = problemDisc;
		if(result == null) {
			ro.warning = warning;
		}
		ro.responseTarget = "com.evrebex.adp_plugin.server.net.NetSubmitSolutionOutputListener";
    	if(vmProcessStubResponseListeners.size() > 0)
    	{
	    	int max = vmProcessStubResponseListeners.size();
	    	VmProcessStubResponseListener vmProcessStubResponseListener = null;
	    	for(int i=0; i< max; i++){
		    	vmProcessStubResponseListener = (VmProcessStubResponseListener)vmProcessStubResponseListeners.get(i);
			vmProcessStubResponseListener.responseReceived(userId, ro, responseId);
	    	}
		return;
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. Appending the
	 * separator keeps a sibling such as "/u/proj2" from matching base "/u/proj". An IOException
	 * counts as outside, so callers reject the path.
	 */
	private static boolean isWithinDirectory(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch(IOException e) {
			return false;
		}
	}
	
	/**
	 * Joins the absolute paths of files ending in ".dll" in any letter case with ';' and drops the
	 * trailing separator. For example a.dll and B.DLL give "<bin>/a.dll;<bin>/B.DLL". A missing or
	 * empty directory yields "", and the order follows listFiles.
	 */
	private String getExternalDllPath(String dllDirPath){
		String externalDllPath = "";
		File binDir = new File(dllDirPath);
		if(binDir.exists() && binDir.list().length > 0) {
			File[] files = binDir.listFiles();
			for(int i=0;i<files.length;i++) {
				if(files[i].getName().toUpperCase().endsWith(".DLL")) {
					externalDllPath = externalDllPath+ files[i].getAbsolutePath()+";";
				}
			}

			if(externalDllPath.length() > 0)
				externalDllPath = externalDllPath.substring(0, externalDllPath.length() - 1);
		}
		return externalDllPath;
	}
	
	/**
	 * Returns true only when the file exists and its text, with comments removed, calls
	 * Console.Read(, Console.ReadLine( or Console.In.ReadLine(. Whitespace is allowed around the
	 * dot and before the parenthesis, so "Console . ReadLine ()" matches but Console.ReadKey( does
	 * not. Any Throwable makes it return false.
	 */
	private boolean checkInputFunctionsInUserFile(String filePath) {

		boolean flag = true;
		System.out.println("Filepath "+ filePath);
		try {
			File userFile = new File(filePath); 
			if(!userFile.exists()){
				return false;
			}

			String content = com.evrebex.util.Util.removeCommentsFromProgrammingFile(filePath);
			String patternStr = "Console(\\s)*[.](\\s)*Read(\\s)*[(]|Console(\\s)*[.](\\s)*ReadLine(\\s)*[(]|Console(\\s)*[.](\\s)*In(\\s)*[.](\\s)*ReadLine(\\s)*[(]";
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(content);
			flag = matcher.find();
			if(!flag) {
				return false;
			}
			
			return true;
		}
		catch(Throwable th) {
			System.out.println("Error occurred while checking main function in users programming file.");
		}

		return false;
	}
	
}
