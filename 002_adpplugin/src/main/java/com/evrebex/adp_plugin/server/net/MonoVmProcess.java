/*
 * Serves compile, run and submit-solution requests for C# projects, building command lines for the
 * Mono compiler and runtime and executing them through SingleTaskExec. Each do* handler builds a
 * Response that copies the request's attributes and vmpInfo, reads parameters from the request's
 * table, checks PROJECT_TYPE against AdpNetConstants.NET_VERSION, and hands off to a worker that
 * fills result and error. The handler then writes that response back on the request's socket
 * wrapper. Compiling places an .exe in the project's bin directory, which the run step later looks
 * for. main reads port, thread count and VM version from the arguments and sets vm_type before
 * starting the process.
 */
package com.evrebex.adp_plugin.server.net;

import com.evrebex.comm.McSocketObjectWrapper;
import com.evrebex.comm.Request;
import com.evrebex.comm.Response;
import com.evrebex.compilerprocess.VmProcess;
import com.evrebex.dataobjects.Constants;
import com.evrebex.server.util.Log;
import com.evrebex.server.util.SingleTaskExec;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * VmProcess subclass that overrides the compile, run and submit handlers for .NET projects.
 */
public class MonoVmProcess extends VmProcess{

  /**
   * Raw map with no declared key or value types, created in the constructor.
   */
  protected HashMap running_processes = null;
	
  public MonoVmProcess(String version, int port, int numThreads) throws IOException {
	super(version, port, numThreads);
	//for storing information about the currently running processes
	if(running_processes == null){
		running_processes = new HashMap();
		System.out.println("VmProcess jdkVersion "+vmVersion+" port "+port+" "+running_processes);
	}
  }
  
  /**
   * A missing PROJECT_TYPE makes equals throw, and that exception is caught and reported in
   * resp.error. The response is written in either case, so the caller gets the error text instead
   * of silence.
   */
  protected void doCompile(Request request, McSocketObjectWrapper mcow){
		Response resp = new Response();
		resp.copyRequiredAttributesFromRequest(request);
		resp.vmInfo = vmpInfo;
		byte[] res = null;
		Hashtable tableParams = request.getTableParams();
		String project_type = (String)tableParams.get("PROJECT_TYPE"); 
		System.out.println("project_type = "+project_type);
		try {
			if (project_type.equals(AdpNetConstants.NET_VERSION)) {
				
				
				System.out.println("compileCSharp file.");
				long t1 = System.currentTimeMillis();
				res = compileCSharpFile(request.getID(), tableParams);
				long t2 = System.currentTimeMillis();
				System.out.println("TIME TAKEN FOR JUST THE COMPILE = "+ (t2-t1));
				
			}
			// The compiler's standard error bytes become the result text, so compiler diagnostics
			// reach the client as the result, not as an error.
			resp.result = new String(res);
		} catch (Exception e) {
			resp.error = e.getMessage();
			e.printStackTrace();
		}
		try {
			mcow.mcSocket.write(resp);
			System.out.println("SENT RESPONSE: " + resp.getID());	
			long curr_time = System.currentTimeMillis();
			System.out.println("TIME TAKEN FOR "+resp.getID()+": " + (curr_time - mcow.entryTime));
		} catch (IOException e) {
			e.printStackTrace();
		}
  }
  
  /**
   * Returns the compiler's standard error as bytes; this method does not look at the exit status,
   * so an empty array is what a clean compile produces.
   */
  private byte[] compileCSharpFile(long id, Hashtable parameterTable) throws Exception{
	
	String totalFilePath = null;
	String fileName = null;
	String totalOutputPath = null;
	String binDirPath = null;
	String externalDllPath = "";
	String command = null;
	String cmd = null;
	String moduleName = null;
	String projectName = null;
	
	totalOutputPath = (String)parameterTable.get("TOTAL_OUTPUT_PATH");
	totalFilePath  = (String)parameterTable.get("TOTAL_FILE_PATH");
	String dirPath = (String)parameterTable.get("DIR_PATH");
	String userProjectFilePath = (String)parameterTable.get("USER_PROJECT_FILE_PATH");
	binDirPath = userProjectFilePath + "/" + AdpNetConstants.BIN;
	moduleName = (String)parameterTable.get("MODULE_NAME");
	System.out.println("totalFilePath = "+totalFilePath+" binDirPath "+binDirPath+" moduleName "+moduleName);
	// For a whole project the .exe is named after the last segment of the project path, keeping
	// its leading slash.
	if("project".equalsIgnoreCase(moduleName)){
		projectName = userProjectFilePath.substring(userProjectFilePath.lastIndexOf("/"));
		System.out.println("projectName "+projectName);
		totalOutputPath = binDirPath + "/" + projectName +".exe";	
	}
	else{
		// dirName starts as the raw DIR_PATH and is used unchanged when it has no slash. For
		// "src/util/" the trailing slash is dropped, giving "src/util", then the name "/util", so
		// the output becomes bin + "/" + "/util.exe".
		String dirName = dirPath;
		if(dirPath != null && dirPath.endsWith("/")){
			dirPath = dirPath.substring(0,dirPath.length() - 1);
		}
		if((dirPath != null) && (dirPath.indexOf("/") > -1)){
			dirName = dirPath.substring(dirPath.lastIndexOf("/"));
		}
			
		totalOutputPath = binDirPath + "/" + dirName +".exe";	
	}
	
	File binDir = new File(binDirPath);
	//iterating on bin directory and finding the external dll files if exists.
	if(binDir.exists() && (binDir.list().length > 0) ){
		File[] files = binDir.listFiles();
		String dllPath = "";
		for(int i=0;i<files.length;i++){
			if(files[i].getName().toUpperCase().endsWith(".DLL")){
				dllPath = files[i].getAbsolutePath();
				externalDllPath = externalDllPath + dllPath + ",";
			}
		}
		if(externalDllPath.length() >0 ){
			externalDllPath = externalDllPath.substring(0,externalDllPath.length() - 1);
		}
	}
		
	// The compiler is taken from the Mono installation directory, not from the system path.
	command  = AdpNetConstants.MONO_INSTALLATION_DIR_PATH + "/" + "lib/mono/1.0/mcs";
	cmd    = command + " /out:"+ totalOutputPath;
	// User DLLs come first, followed by the system DLLs, all in a single /reference option.
	if(externalDllPath.length() >0 )
		cmd = cmd + " /reference:"+externalDllPath+ "," + AdpNetConstants.SYSTEM_DLL_FILES;
	else
		cmd = cmd + " /reference:"+ AdpNetConstants.SYSTEM_DLL_FILES;
		
	cmd = cmd + totalFilePath;
	System.out.println("compileCMD: "+ cmd);
	SingleTaskExec compileTask = new SingleTaskExec(cmd);
	compileTask.doTask();
	System.out.println("Compilation finished for requestId " + id);
	
	return compileTask.getProcessErr().toByteArray();
  }

  /**
   * An unknown project type is answered with an explanatory message in result rather than in
   * error.
   */
  protected void doRun(Request request, McSocketObjectWrapper mcow){
	  Response resp = new Response();
	  resp.copyRequiredAttributesFromRequest(request);
	  resp.vmInfo = vmpInfo;
	  Hashtable tableParams = request.getTableParams();
	  String project_type = (String)tableParams.get("PROJECT_TYPE"); 
	  System.out.println("get project_type = "+project_type);
		
	  try {
			if (project_type.equals(AdpNetConstants.NET_VERSION)) {
				runCSharpFile(request.getID(),request.getTableParams(), resp);
			}
			else {
				String err = "VMProcess key=" + vmVersion + ", function=" + resp.function +
					"; received un-handled projectType=" + project_type;
				System.out.println("VMProcess key=" + vmVersion + "received un-handled projectType=" + project_type);
				resp.result = err;
			}
		} catch (Exception e) {
			resp.error = e.getMessage();
			e.printStackTrace();
		}
		try {
			mcow.mcSocket.write(resp);
			System.out.println("SENT RESPONSE: " + resp.getID());
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
  
  /**
   * Runs the executable named by the request's TOTAL_OUTPUT_PATH. This works only if that path
   * matches the file the compile step wrote into bin.
   */
  private void runCSharpFile(long id, Hashtable parameterTable, Response resp){
	
	String totalOutputPath = null;
	String fileName = null;
	String userId =String.valueOf(parameterTable.get("USER_ID"));
	totalOutputPath = (String)parameterTable.get("TOTAL_OUTPUT_PATH");
	fileName  = (String)parameterTable.get("FILE_NAME");
	String userProjectFilePath = (String)parameterTable.get("USER_PROJECT_FILE_PATH");
	String command = null;
	File exeFile = null;
	
	// Only a .cs file name gets a Mono command built for it.
	if(fileName.toUpperCase().endsWith(".CS")){
		command = (AdpNetConstants.MONO_INSTALLATION_DIR_PATH + "/" + "bin" + "/mono.exe ")  + totalOutputPath;
	}
	exeFile = new File(totalOutputPath);
	
	// A missing executable means the code was never compiled or failed to compile, so the method
	// returns with only an error set and nothing is run.
	if(!exeFile.exists()){
		resp.error = "You can run only that file which has Main method. <br>Have you not compiled your program yet or have not fixed the compilation errors?<br> Please compile and fix the compilation errors before you run the file.";
		return;
	}
	
	// The run is bounded by RUN_CLASS_TIMELIMIT and MAX_OUTPUT_LENGTH, and the project path is
	// passed along as well.
	SingleTaskExec runTask = new SingleTaskExec(command,new Long(Constants.RUN_CLASS_TIMELIMIT),new Long(AdpNetConstants.MAX_OUTPUT_LENGTH),
			userProjectFilePath,null);
	
	int taskStatus = runTask.doTask();
	
	// -9903: output size limit exceeded, -9902: time limit exceeded
	if(taskStatus == -9903){
		resp.error = "The output size is too large and hence the program is terminated. <br> Example: Might be your program has gone into an infinite loop. Please correct your program and try again.";
	}
	else if(taskStatus == -9902){
	    resp.error = "Your program is taking too much time to execute on the server.<br>If you are trying to give inputs using Console.Read(), System.Console.Read(),<br>please remove these functions and hard code the inputs into your program. <br>Also please check your program for conditions that could make the program go into an infinite loop.";
	    System.out.println("cSharp run process finished for userId " + userId + " "+ fileName); 
	}
	else{
		resp.error = runTask.getProcessErr().toString();
	}
	// Standard output is returned even when a limit was hit, so partial output appears next to the
	// limit message.
	resp.result = runTask.getProcessOut().toString(); 
	System.out.println("runClass OUTPUT="+resp.result + "; ERROR=" + resp.error);
  }  
  
  /**
   * Same response flow as doRun. It also times the test-case run, and an unknown project type is
   * additionally reported through Log.logException.
   */
  protected void doSubmitSolution(Request request, McSocketObjectWrapper mcow){
	Response resp = new Response();
	resp.copyRequiredAttributesFromRequest(request);
	resp.vmInfo = vmpInfo;
	Hashtable tableParams = request.getTableParams();
	String project_type = (String)tableParams.get("PROJECT_TYPE"); 
	System.out.println("get project_type = "+project_type);
	
	try {
	   if (project_type.equals(AdpNetConstants.NET_VERSION)) {
		long t1 = System.currentTimeMillis(); 
		runTestCase(request.getID(), request.getTableParams(), resp);
		long t2 = System.currentTimeMillis();
		System.out.println("TIME TAKEN FOR JUST THE RUN "+resp.getID()+": " + ( t2 - t1) );
	   }
	   else {
		String err = "VMProcess key=" + vmVersion + ", function=" + resp.function +
			"; received un-handled projectType=" + project_type;
		Log.logException("VMProcess key=" + vmVersion + "received un-handled projectType=" + project_type, null, true);
		resp.result = err;
	   }
	} catch (Exception e) {
		resp.error = e.getMessage();
		e.printStackTrace();
	}
		
	try {
		mcow.mcSocket.write(resp);
		System.out.println("SENT RESPONSE: " + resp.getID());
		long curr_time = System.currentTimeMillis();
		System.out.println("TIME TAKEN FOR COMPLETE Submit Solution " + resp.getID() + ": " + (curr_time - mcow.entryTime));
	} 
	catch (IOException e) {
		e.printStackTrace();
	} 
  }
  
	/**
	 * Builds a command from JAVA_RUN_COMMAND with USER_ENVIRONMENT_VAR appended directly, then the
	 * -cp class path, class name and parameters.
	 */
	public void runTestCase(long id, Hashtable parameterTable, Response resp) {
		String jdkCommand=(String)parameterTable.get("JAVA_RUN_COMMAND");
		String projectClassPath=(String)parameterTable.get("PROJECT_CLASS_PATH");
		String className=(String)parameterTable.get("RUN_CLASS_NAME");
		String params=(String)parameterTable.get("RUN_PARAMS");
		String userProjectFilePath=(String)parameterTable.get("USER_PROJECT_FILE_PATH");
		String user_envr_var = (String)parameterTable.get("USER_ENVIRONMENT_VAR");
		System.out.println("runTestclass: "+jdkCommand+"\n"+projectClassPath+"\n"+className+"\n"+params);
		
		String cmd = jdkCommand + user_envr_var;
		
		// The class path is quoted only when vm_type is not linux.
		if (vm_type.equals("linux")) {
			cmd = cmd + " -cp " + projectClassPath + " " + className + " " +	params;	
		} else {
			cmd = cmd + " -cp \"" + projectClassPath + "\" " + className + " " + params;
		}
		
		// Conversion happens only when the command has no semicolon yet, so a class path that
		// already uses Windows separators is left alone.
		if (vm_type.equals("windows") && (cmd.indexOf(";") < 0)) {
			cmd = cmd.replaceAll(":(?![\\\\/])", ";"); //a drive letter's colon, before \ or /, stays
		}
		
		// Rewrites separators to Unix form: "lib\a.jar;lib\b.jar" becomes "lib/a.jar:lib/b.jar".
		if (vm_type.equals("linux")) {
			cmd = cmd.replaceAll("\\\\", "/");
			cmd = cmd.replaceAll(";", ":");
		}
		System.out.println("Running  testClass cmd....... "+ cmd);
		SingleTaskExec runTask = new SingleTaskExec(cmd, new Long(Constants.RUN_CLASS_TIMELIMIT),null);
		int taskStatus = runTask.doTask();
		// -9902: time limit exceeded
		if(taskStatus == -9902){
			resp.error = "Your program is taking too much time to execute on the server.<br>If you are trying to give inputs using System.in(),please remove these functions and hard code the inputs into your program. <br>Also please check your program for conditions that could make the program go into an infinite loop.";
			
		}
		else{
			resp.error = runTask.getProcessErr().toString();
			resp.result = runTask.getProcessOut().toString();
		}
	}

	
	/**
	 * Arguments are the port (default 109), the thread count (default 10) and the VM version. A
	 * missing version is logged, and the default "mono_vm" is used instead.
	 */
	public static void main(String[] args) throws IOException {
			String vmVersion = "mono_vm";
			String port_s = "109";
			if (args.length >0)
				port_s = args[0];
			
			int port = Integer.parseInt(port_s);
			
			// The Constants values are set before the process is constructed, so they are already
			// in place when it starts.
			Constants.LOGWRITER_CLASS = "com.evrebex.compilerprocess.VmLogWriter";
			
			Constants.VMP_PORT = port;
			
			//Start port
			Log.pr("Starting process on " + port);
			
			int nt = 10;
			
			if (args.length > 1)
				nt = Integer.parseInt(args[1]);
			
			if(args.length >2) {
				vmVersion = args[2].toString();
			} else {
				String err = "VmVersion not found in arguments.";
				Log.logException(err, null, true);
			}
			
		    MonoVmProcess vmp = new MonoVmProcess(vmVersion, port, nt);
			
			
			String os_type = System.getProperty("os.name").toLowerCase();
			
			Log.pr("VmProcess os_type "+os_type);
			
			// Any other operating system leaves vm_type at the value inherited from VmProcess.
			if (os_type.indexOf("windows") > -1)
				vmp.vm_type = "windows";
			
			Log.pr("vm_type is "+ vmp.vm_type);
			
			// Starts the process only after vm_type is settled, since runTestCase picks quoting
			// and separators from it.
			vmp.run();
			
	}

}
