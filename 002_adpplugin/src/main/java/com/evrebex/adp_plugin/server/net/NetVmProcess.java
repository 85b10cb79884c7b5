/*
 * Serves compile, run and submit-solution requests for C# projects whose PROJECT_TYPE is "net".
 * Each request builds a csc.exe or exe command line and runs it through SingleTaskExec. doCompile
 * turns the user's sources into an exe in the project's bin directory and links every DLL found
 * there. doRun executes an already built exe, and doSubmitSolution compiles the user sources
 * together with test-case sources under a given main class and then runs the result. Each handler
 * fills resp.result and resp.error and writes the Response over the request's socket, including
 * after a caught exception; main reads port, thread count and version from the arguments and
 * starts the server.
 */
package com.evrebex.adp_plugin.server.net;

import com.evrebex.comm.McSocketObjectWrapper;
import com.evrebex.comm.Request;
import com.evrebex.comm.Response;
import com.evrebex.compilerprocess.VmProcess;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.util.Log;
import com.evrebex.server.util.SingleTaskExec;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Matcher;

public class NetVmProcess extends VmProcess{

	protected HashMap running_processes = null;
	
	public NetVmProcess(String version, int port, int numThreads)throws IOException {
		super(version, port, numThreads);
		
		if (running_processes == null) {
			running_processes = new HashMap();
			System.out.println("VmProcess jdkVersion "+vmVersion+" port "+port+" "+running_processes); 
		}
	}
	
	protected void doCompile(Request request, McSocketObjectWrapper mcow){
		Response resp = new Response();
		resp.copyRequiredAttributesFromRequest(request);
		resp.vmInfo = vmpInfo;
		byte[] res = null;
		Hashtable tableParams = request.getTableParams();
		String project_type  = (String)tableParams.get("PROJECT_TYPE");
		System.out.println("project_type = "+project_type);
		
		try{
			
			if ( project_type.equals("net")) {
				System.out.println("compileCSharp file.");
			    long t1 = System.currentTimeMillis();
				res = compileCSharpFile(request.getID(),tableParams);
				long t2 = System.currentTimeMillis();
				System.out.println("TIME TAKEN FOR JUST THE COMPILE = "+(t2-t1));
			}					
			// res is the compiler's stdout followed by its stderr, decoded with the platform
			// default charset.
			resp.result = new String(res);
		}catch(Exception e){
			resp.error = e.getMessage();
			e.printStackTrace();
		}
		try{
			// An IOException while writing is only printed, so in that case the client receives no
			// response.
			mcow.mcSocket.write(resp);
			System.out.println("SENT RESPONSE: "+resp.getID());
			long curr_time = System.currentTimeMillis();
			// This span runs from mcow.entryTime to now, so it is wider than the compile-only time
			// printed above.
			System.out.println("TIME TAKEN FOR "+resp.getID() +": "+(curr_time-mcow.entryTime));
		}catch (IOException e) {e.printStackTrace();}
	}
	
	/**
	 * The TOTAL_OUTPUT_PATH read below is overwritten on both branches, so the exe path is always
	 * derived from USER_PROJECT_FILE_PATH or TOTAL_FILE_PATH. The returned bytes are compiler
	 * output; the exit status is not checked, so compile errors reach the client as result text
	 * rather than as resp.error.
	 */
	private byte[] compileCSharpFile(long id, Hashtable parameterTable) throws Exception{
		String totalFilePath = null;
		String fileName = null;
		String totalOutputPath=null;
		String binDirPath=null;
		String externalDllPath="";
		String command = null;
		String cmd =null;
		String moduleName=null;
		String projectName=null;
	
		totalOutputPath = (String)parameterTable.get("TOTAL_OUTPUT_PATH");
		totalFilePath     = (String)parameterTable.get("TOTAL_FILE_PATH");
		fileName         = (String)parameterTable.get("FILE_NAME");
		String mainClassName = (String)parameterTable.get("mainclass");
		
		String userProjectFilePath = (String)parameterTable.get("USER_PROJECT_FILE_PATH");
		
		binDirPath = userProjectFilePath+"/"+"bin";
		
		moduleName = (String)parameterTable.get("MODULE_NAME");
		
		System.out.println("totalFilePath = "+totalFilePath+" binDirPath "+binDirPath+ " moduleName "+moduleName);
			
		// The substring keeps the leading slash. For example, "/u/p/Demo" gives projectName
		// "/Demo" and the output path "/u/p/Demo/bin//Demo.exe".
		if("project".equalsIgnoreCase(moduleName)){
			projectName= userProjectFilePath.substring(userProjectFilePath.lastIndexOf("/"));
			System.out.println("projectName "+projectName);
			totalOutputPath = (binDirPath+"/"+projectName)+".exe";
		}
		else{
			totalOutputPath = totalFilePath;
			// The trailing slash is stripped so that lastIndexOf finds the last directory name and
			// not an empty segment. For example, "/u/p/Demo/src/" becomes "/u/p/Demo/src", which
			// gives dirName "/src" and the output path binDirPath + "//src.exe".
			if(totalFilePath.endsWith("/")){
				totalOutputPath = totalFilePath.substring(0,totalFilePath.length()-1);	
			}
			String dirName = totalOutputPath.substring(totalOutputPath.lastIndexOf("/"));
			totalOutputPath = binDirPath+"/"+dirName+".exe";
		}
		
	    File binDir = new File(binDirPath);
	    if(binDir.exists() && binDir.list().length>0){
	    	File[] files = binDir.listFiles();
	    	String dllPath = "";
	    	for(int i=0;i<files.length;i++){
	    		if(files[i].getName().toUpperCase().endsWith(".DLL")){
	    			dllPath = files[i].getAbsolutePath();
	    			externalDllPath = externalDllPath+dllPath+";";
	    		}
	    	}
	    	if(externalDllPath.length()>0)externalDllPath = externalDllPath.substring(0,externalDllPath.length()-1);
	    }
		
		command = AdpNetConstants.MICROSOFT_NET_INSTALLATION_DIR_PATH+"/"+"csc.exe";
		cmd = command+" /out:"+totalOutputPath;

		if (mainClassName != null && mainClassName.length() > 0) {
			 cmd = cmd + " /main:"+mainClassName;
		    }
		
		// All *.cs files under totalFilePath are compiled. This uses File.separator, while the
		// other parts of the command use "/".
		cmd = cmd+" /recurse:"+totalFilePath+File.separator+"*.cs";
		
		if(externalDllPath.length()>0){
			cmd = cmd+" /reference:"+ externalDllPath;
		}

		System.out.println("compileCMD: " + cmd);		
		SingleTaskExec compileTask = new SingleTaskExec(cmd);
		compileTask.doTask();
		System.out.println("Compilation finished for requestId "+id);
		return (compileTask.getProcessOut().toString() + compileTask.getProcessErr().toString()).getBytes();
	}
		
	protected void doRun(Request request, McSocketObjectWrapper mcow){
		Response resp = new Response();
		resp.copyRequiredAttributesFromRequest(request);
		resp.vmInfo = vmpInfo;
		Hashtable tableParams = request.getTableParams();
		
		String project_type  = (String)tableParams.get("PROJECT_TYPE");
		System.out.println("get project_type = "+project_type);		
		try{
			// Unknown project types are reported in resp.result, not resp.error, so the client
			// sees them as ordinary output.
			if ( project_type.equals("net")) {
				runCSharpFile(request.getID(),request.getTableParams(),resp);
			}else{
				String err = "VMProcess key="+this.vmVersion+", function="+resp.function+"; received un-handled projectType="+project_type;
				System.out.println("VMProcess key="+this.vmVersion+"received un-handled projectType="+project_type);
				resp.result = err;
			}
		}catch(Exception e){
			resp.error = e.getMessage();
			e.printStackTrace();
		}
		try{
			mcow.mcSocket.write(resp);
			System.out.println("SENT RESPONSE: "+resp.getID());
		}catch (IOException e) {e.printStackTrace();}
	}
	
	private void runCSharpFile(long id, Hashtable parameterTable, Response resp) {
		String totalOutputPath=null;
		String fileName  = null;
		String userId    = String.valueOf(parameterTable.get("USER_ID"));
		totalOutputPath = (String)parameterTable.get("TOTAL_OUTPUT_PATH");
		fileName         = (String)parameterTable.get("FILE_NAME");

		String userProjectFilePath = (String)parameterTable.get("USER_PROJECT_FILE_PATH");
		
		String command = null;
		File exeFile = null;
		
		// The exe path is taken directly from the request's TOTAL_OUTPUT_PATH, not recomputed the
		// way compileCSharpFile does it. The client must send the same path the compile step
		// produced, or the run fails the existence check.
		command = totalOutputPath;
		exeFile = new File(command);
		
		// If the exe is missing, only resp.error is set; resp.result stays unset and nothing is
		// executed.
		if(!exeFile.exists()){
			resp.error = "You can run only that file which has Main method. <br>Have you not compiled your program yet or have not fixed the compilation errors?<br>" +
			 " Please compile and fix the compilation errors before you run the file." ;		
			return;
		}

		// When the path separator is '/', the exe is launched through the mono binary under
		// MONO_INSTALLATION_DIR_PATH; otherwise the exe path itself is the command.
		// userProjectFilePath is passed to SingleTaskExec along with the time limits.
		SingleTaskExec runTask = new SingleTaskExec((File.separatorChar == '/' ? AdpNetConstants.MONO_INSTALLATION_DIR_PATH + "/bin/mono.exe " : "") + command,
				new Long(Constants.RUN_CLASS_TIMELIMIT), new Long(10000), userProjectFilePath, null);

		int taskStatus = runTask.doTask();
		
		// -9903: output limit exceeded, -9902: process timed out
		if (taskStatus == -9903) {
			// In both limit cases the fixed message replaces stderr, but stdout captured so far is
			// still copied into resp.result below.
			resp.error = "The output size is too large and hence the program is terminated. <br> Example: Might be your program has gone into an infinite loop. Please correct your program and try again.";
		} else
		if (taskStatus == -9902) {
			
			resp.error ="Your program is taking too much time to execute on the server.<br>If you are trying to give inputs using Console.Read(), System.Console.Read(),<br>"+
			"please remove these functions and hard code the inputs into your program. <br>Also please check your program for conditions that could make the program go into an infinite loop.";
			
			System.out.println("cSharp run process finished for userId " + userId+" "+fileName);
		} else {
			resp.error =  runTask.getProcessErr().toString();
		}
		
		resp.result = runTask.getProcessOut().toString();
				
		System.out.println("runClass OUTPUT="+resp.result+"; ERROR="+resp.error);
		
	}
	
	protected void doSubmitSolution(Request request, McSocketObjectWrapper mcow){
		Response resp = new Response();
		resp.copyRequiredAttributesFromRequest(request);
		resp.vmInfo = vmpInfo;

		Hashtable tableParams = request.getTableParams();
		String project_type  = (String)tableParams.get("PROJECT_TYPE");
		System.out.println("get project_type = "+project_type);		
		try{
			// Only "net" runs the test; its elapsed time is printed separately from the total
			// printed after the response is written.
			if ( project_type.equals("net")) {
				   long t1 = System.currentTimeMillis();
					runTest(request.getID(),request.getTableParams(),resp);
				     long t2 = System.currentTimeMillis();	
				     System.out.println("TIME TAKEN FOR JUST THE RUN "+resp.getID()+": "+(t2-t1));
			}else{
				String err = "VMProcess key="+this.vmVersion+", function="+resp.function+"; received un-handled projectType="+project_type;
				// Unlike doRun, an unknown type is logged through Log.logException as well as
				// returned in resp.result.
				Log.logException("VMProcess key="+this.vmVersion+"received un-handled projectType="+project_type, null, true);
				resp.result = err;
			}
		}catch(Exception e){
			resp.error = e.getMessage();
			e.printStackTrace();
		}
		try{
			mcow.mcSocket.write(resp);
			System.out.println("SENT RESPONSE: "+resp.getID());
			   long curr_time  = System.currentTimeMillis();
			   System.out.println("TIME TAKEN FOR COMPLETE Submit Solution "+resp.getID()+": "+(curr_time-mcow.entryTime));
		}catch (IOException e) {e.printStackTrace();}
	}
	
	/**
	 * Recompiles the user sources with the test-case sources into TOTAL_OUTPUT_PATH, using
	 * TEST_CASE_CLASS as the entry point and INCLUDE_PATH as the reference list as given. It then
	 * runs the exe only if the compiler output contains no "error" past its first character and
	 * the exe file exists.
	 */
	public void runTest(long id, Hashtable tableParams, Response resp) {
		new ResultObject();
		String totalOutputPath = null;
		String externalDllPath = null;
		String testCaseDirPath = null;
		String totalFilePath = null;
				
		String userId    = String.valueOf(tableParams.get("USER_ID"));
		externalDllPath = (String)tableParams.get("INCLUDE_PATH");		
		totalOutputPath = (String)tableParams.get("TOTAL_OUTPUT_PATH");			
		testCaseDirPath   	     = (String)tableParams.get("TEST_CASE_FILE_PATH");
		totalFilePath      = (String)tableParams.get("TOTAL_FILE_PATH");
		String testCase    = (String)tableParams.get("TEST_CASE_CLASS");
		
		String userProjectFilePath = (String)tableParams.get("USER_PROJECT_FILE_PATH");
		
		System.out.println("totalOutputPath "+totalOutputPath);
		System.out.println("testCasePath "+testCaseDirPath);
		System.out.println("totalFilepath "+totalFilePath);
		
		// quoteReplacement is needed because a backslash separator would otherwise be read as an
		// escape in the replacement. For example, "tests/net" becomes "tests\net" on Windows.
		testCaseDirPath = testCaseDirPath.replaceAll("[/]", Matcher.quoteReplacement(File.separator));
		
		String mainClassName = testCase;

		String cmd = null;

		cmd = AdpNetConstants.MICROSOFT_NET_INSTALLATION_DIR_PATH+"/"+"csc.exe";
		cmd = cmd+" /out:"+totalOutputPath;
		cmd = cmd+" /main:"+mainClassName;
		
         // The test-case *.cs pattern is appended as a separate argument after the /recurse
         // argument.
         cmd = cmd+" /recurse:"+totalFilePath+File.separator+"*.cs"+" "+testCaseDirPath+File.separator+"*.cs";

		if(externalDllPath!=null && externalDllPath.length()>0){			
			cmd = cmd+" /reference:"+ externalDllPath;
		}
		
		System.out.println("cmd_runTestCase_linking "+cmd);
		
		SingleTaskExec compileTask = new SingleTaskExec(cmd);
		compileTask.doTask();
		
		// The compiler's stdout goes into resp.error and its stderr into resp.result. A later
		// runTestCase call overwrites both.
		String error= compileTask.getProcessOut().toString();
		resp.error = error;
		
		resp.result= compileTask.getProcessErr().toString();
		
		if(error!=null){
			File testCaseExeFile = new File(totalOutputPath);
			// indexOf(...) > 0 ignores a match at position 0. On a match, the method returns and
			// leaves the compiler output as the response.
			if(error.indexOf("error")>0){
				return ;
			}else if(error.indexOf("warning")>0){
				if(testCaseExeFile.exists()){					
					runTestCase(totalOutputPath,userId,resp,userProjectFilePath);					
				}				
			}else{
				if(testCaseExeFile.exists()){					
					runTestCase(totalOutputPath,userId,resp,userProjectFilePath);
				}
			}
		}
	}

	/**
	 * Runs the compiled test exe the same way runCSharpFile does. It maps the -9903 and -9902
	 * statuses to submit-specific messages and otherwise reports the process's stderr.
	 */
	private void runTestCase(String command,String userId,Response resp, String userProjectFilePath) {
		
		System.out.println("runTestCase run exe "+command);	
		
		SingleTaskExec runTask = new SingleTaskExec((File.separatorChar == '/' ? AdpNetConstants.MONO_INSTALLATION_DIR_PATH + "/bin/mono.exe " : "") + command,
				new Long(Constants.RUN_CLASS_TIMELIMIT), new Long(10000),  userProjectFilePath, null);
		
		int taskStatus = runTask.doTask();
		// -9903: output limit exceeded, -9902: process timed out
		if(taskStatus==-9903){
			resp.error = "The output size is too large and hence the program is terminated. <br> Example: Might be your program has gone into an infinite loop.<br>Please correct your program and submit again.";	
		}else
		if (taskStatus == -9902) {
			resp.error ="Submit solution is taking too much time to execute on the server.<br>Please check if some conditions in your program that could make the program go into an infinite loop.<br>Please remove that part of code and submit again.";
		}else{
			resp.error = runTask.getProcessErr().toString();
		}
		resp.result = runTask.getProcessOut().toString();
		
		System.out.println("runTestCase OUTPUT="+resp.result+"; ERROR="+resp.error);
	}

	/**
	 * The defaults are port 108, 10 threads and version "NET". args[0], args[1] and args[2]
	 * override them in that order. Non-numeric port or thread arguments throw
	 * NumberFormatException.
	 */
	public static void main(String[] args)throws IOException{
		String vmVersion = "NET";
		String port_s = "108";
		if(args.length > 0) {  port_s = args[0];   }
		int port = Integer.parseInt(port_s);
		// The Constants fields are set before the process object is built.
		Constants.LOGWRITER_CLASS = "com.evrebex.compilerprocess.VmLogWriter";
		Constants.VMP_PORT = port;
		Log.pr("Starting process on "+port);
		int nt =10;
		if(args.length > 1) { nt = Integer.parseInt(args[1]);  }
		if(args.length > 2) {vmVersion = args[2];}
		else{
			String err = "VmVersion not found in arguments.";
			// A missing version is only logged; startup continues with "NET".
			Log.logException(err, null, true);
		}
		NetVmProcess vmp = new NetVmProcess(vmVersion, port, nt);
		vmp.run();
	}
}
