/*
 * Serves as the server-side stub of the C/C++ VM process. Each instance registers under its VM key
 * and builds parameter tables for compile, run, submit and kill requests, which it sends through
 * the inherited dispatch under "cpp". handleResponse matches each response to its stored parameter
 * table by request id. Compile output is turned into the compile listener's result through
 * StreamThread, and submissions are stored on a separate thread. The resulting KAResultObject is
 * then delivered to the user.
 */
package com.evrebex.c_plugin.compilerprocess;

import com.evrebex.adp_plugin.client.cpp.AdpCConstants;
import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.adp_plugin.server.StreamThread;
import com.evrebex.adp_plugin.server.cpp.AdpCManager;
import com.evrebex.comm.Config;
import com.evrebex.comm.Request;
import com.evrebex.comm.Response;
import com.evrebex.compilerprocess.VMProcessStub;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.KAResultObject;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The stub of the VM process that compiles (gcc/g++), runs, evaluates and kills the C/C++ programs of
 * a user's project; the compiler's messages become CCompilerErrors through StreamThread.
 */
public class CppVmProcessStub extends VMProcessStub
{
	/**
	 * Maps each VM key to its stub. The map is static, so every registered stub is reachable from
	 * getInstance.
	 */
	private static Hashtable cppvmps_map = new Hashtable();

	public void init(String vmKey) throws Exception
	{
		cppvmps_map.put(vmKey, this);
		super.init(vmKey);
	}

	/** The stub of the test's VM type, else the default one. */
	public static CppVmProcessStub getInstance(String vmType)
	{
		// A null or unknown VM type falls back to the DEFAULT_JDK key, and the result is null if
		// that key is not registered either.
		Object stub = (vmType != null) ? cppvmps_map.get(vmType) : null;
		return (CppVmProcessStub) (stub != null ? stub : cppvmps_map.get(Constants.DEFAULT_JDK));
	}

	public ResultObject compileCpp(String dirPath, String fileName, long projectId, Long userId, Long reqId) throws Exception
	{
		Hashtable tableParams = parameters(ProjectSO.getInstance().getUserProjectDir(projectId, userId.longValue()), dirPath, userId);
		tableParams.put(Config.FILE_NAME, fileName);
		// A name ending in ".c", in any case, uses the C command; everything else keeps the C++
		// command.
		tableParams.put(Constants.COMPILE_CMD, fileName.toLowerCase().endsWith(".c") ? AdpCConstants.C_COMPILE_CMD : AdpCConstants.CPP_COMPILED_CMD);
		return dispatch("compile", tableParams, userId, reqId);
	}

	/** Links the object files of the directory and runs them; processKey names the run for killProcess. */
	public ResultObject runCppFile(String dirPath, String fileName, Long projectId, Long userId, String processKey, Long reqId) throws Exception
	{
		Hashtable tableParams = parameters(ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue()), dirPath, userId);
		tableParams.put(Config.FILE_NAME, fileName);
		// The key is sent only when it is non-empty, so unnamed runs cannot be killed by key.
		if(processKey != null && processKey.length() > 0)
			tableParams.put(Config.PROCESS_KEY, processKey);
		return dispatch("run", tableParams, userId, reqId);
	}

	/** Links the test case of the submission with the user's object files and runs it, as AdpCManager does. */
	public ResultObject submitTestSubmissionList(Long userId, ArrayList subItemList, Long reqId) throws Exception
	{
		SubmissionItem subItem = (SubmissionItem) subItemList.get(0);
		// TOTAL_FILE_PATH becomes the project folder plus "/" plus the question's directory.
		String directory = AdpCManager.getInstance().getDirectoryForTest(subItem.problemDescription, subItem.testCase);
		String projectDir = ProjectSO.getInstance().getUserProjectDir(subItem.projectId.longValue(), userId.longValue());
		Hashtable tableParams = parameters(projectDir, "/" + directory, userId);
		// Only projects that cppProject rejects switch to the C compile command; the others keep
		// the g++ default from parameters.
		if(!AdpCManager.getInstance().cppProject(projectDir + "/" + directory))
			tableParams.put(Constants.COMPILE_CMD, AdpCConstants.C_COMPILE_CMD);
		// The test case sits in the question's directory next to Problem.xml.
		tableParams.put(Config.TEST_CASE_FILE_PATH, new File(subItem.problemDescription).getParent() + "/" + directory + "/" + subItem.testCase);
		tableParams.put(Config.SUBMISSION_ITEM, subItem);
		String threadFiles = "";
		// Optional thread helpers are taken from the repository, and only files that exist are
		// added, each with a leading space. For example, both present give " <repo>/…/a
		// <repo>/…/b". The key is left out when neither exists.
		String[] names = { AdpCConstants.MULTI_THREAD_LIB_FILE, AdpCConstants.TEST_THREAD_RUN_FILE };
		for(int i = 0; i < names.length; i++)
		{
			File f = new File(Constants.JAR_REPOSITORY_DIR + "/" + AdpCConstants.DEFAULT_CPP_RUN_FILE_DIR + "/" + names[i]);
			if(f.exists())
				threadFiles = threadFiles + " " + f.getPath();
		}
		if(threadFiles.length() > 0)
			tableParams.put(Config.TEST_MULTI_THREADS_FILES, threadFiles);
		return dispatch("submit_solution", tableParams, userId, reqId);
	}

	public ResultObject killProcess(Long userId, ArrayList keys, Long reqId) throws Exception
	{
		// Each key becomes one request parameter, and the table of named parameters is empty. The
		// fixed success text replaces the result only when dispatch reports no error.
		Request req = new Request();
		Iterator itr = keys.iterator();
		while(itr.hasNext())
			req.addParam(itr.next());
		ResultObject ro = dispatch(req, "cpp", "kill", new Hashtable(), userId, reqId);
		if(ro.error == null)
			ro.result = "Process killed successfully.";
		return ro;
	}

	/**
	 * dirPath must start with "/". For example, "/q1" gives projectDir/q1 as both the source and
	 * include path, and projectDir/<output>/q1 as the output path.
	 */
	private Hashtable parameters(String projectDir, String dirPath, Long userId)
	{
		Hashtable tableParams = new Hashtable();
		tableParams.put(Config.PROJECT_TYPE, Config.CPP_PROJECT_TYPE);
		tableParams.put(Config.USER_ID, userId);
		tableParams.put(Config.USER_PROJECT_FILE_PATH, projectDir);
		tableParams.put(Config.TOTAL_FILE_PATH, projectDir + dirPath);
		tableParams.put(Config.INCLUDE_PATH, projectDir + dirPath);
		tableParams.put(Config.TOTAL_OUTPUT_PATH, projectDir + "/" + AdpCConstants.OUTPUT_DIR + dirPath);
		//links with g++, which links C objects as well
		tableParams.put(Constants.COMPILE_CMD, AdpCConstants.CPP_COMPILED_CMD);
		return tableParams;
	}

	private ResultObject dispatch(String function, Hashtable tableParams, Long userId, Long reqId) throws Exception
	{
		return dispatch(new Request(), "cpp", function, tableParams, userId, reqId);
	}

	public void handleResponse(Response res, Long userId)
	{
		// Both entries are removed so each response is handled once. An unknown id is logged and
		// dropped.
		Hashtable tableParams = (Hashtable) requestId_tableParams_map.remove(res.getID());
		time_map.remove(res.getID());
		if(tableParams == null)
		{
			Log.pr("CppVmProcessStub: no request for response " + res.getID());
			return;
		}
		KAResultObject ro = new KAResultObject();
		ro.result = res.result;
		ro.error = res.error;
		ro.responseTarget = "com.evrebex.client.developer.RunOutputListener";
		// run() is called directly, so parsing happens on this thread before the result is read.
		if("compile".equals(res.function))
		{
			//StreamThread parses gcc's messages into CCompilerErrors and sends them to the user's compile output listener
			String output = (res.result == null) ? "" : res.result.toString();
			StreamThread st = new StreamThread(new ByteArrayInputStream(output.getBytes()), true,
					(String) tableParams.get(Config.FILE_NAME), userId.longValue());
			st.setFilePath((String) tableParams.get(Config.TOTAL_FILE_PATH));
			st.run();
			ro.result = st.getCompilationOutput().result;
			ro.responseTarget = "com.evrebex.client.developer.CompileOutputListener";
			// Negative request ids are not delivered from here.
			if(res.getID().longValue() < 0)
				return;
		}
		else if("submit_solution".equals(res.function))
		{
			final SubmissionItem subItem = (SubmissionItem) tableParams.get(Config.SUBMISSION_ITEM);
			final String testResult = (res.result == null) ? "" : res.result.toString();
			// A multiple-main error gives a warning and nothing is stored. Empty output stores
			// nothing and leaves the raw response result in place.
			if(res.error != null && res.error.toString().indexOf(AdpCConstants.MULTIPLE_MAIN_METHOD) > -1)
			{
				ro.warning = "You are not specifying the main method as per our convention.<br> Please remove or comment out the main method and resubmit.";
			}
			else if(testResult.length() > 0)
			{
				// Storage runs on its own thread so delivery of the response is not delayed by it.
				new Thread("submitTestSubmissionList")
				{
					public void run()
					{
						AdpCManager.getInstance().processAndStoreTestResult_Ajax(userId, subItem, testResult);
					}
				}.start();
				ro.result = "Solution submitted successfully.";
			}
			// The problem path is sent back with every submit response, whatever its outcome.
			ro.suggestion = subItem.problemDescription;
		}
		else if("kill".equals(res.function))
		{
			// Kill responses are consumed without any delivery.
			return;
		}
		deliver(userId, ro, res.getID());
	}
}
