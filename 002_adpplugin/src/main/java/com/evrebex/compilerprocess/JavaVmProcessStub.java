/*
 * Serves as the server-side stub of a Java VM process, one per JDK, each registered under its key.
 * It builds parameter tables for compiling packages or files, running classes and running JUnit on
 * submissions, and sends them through the inherited dispatch under "java". handleResponse pairs
 * each response with its stored parameters and start time. Compile output becomes
 * Error/Warning/Status lists, run errors get a suggestion, and submission results are stored
 * through AdpManager on a pool thread. The result is then delivered to the user.
 */
package com.evrebex.compilerprocess;

import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.adp_plugin.server.AdpManager;
import com.evrebex.comm.Config;
import com.evrebex.comm.Request;
import com.evrebex.comm.Response;
import com.evrebex.dataobjects.CompileError;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.KAResultObject;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.projectserver.cvs_actionimpl.CVSJavaFileCompilerImpl;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.projectserver.util.RunUtil;
import com.evrebex.server.util.DsThreadPool;
import com.evrebex.server.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stub of the Java VM process of a JDK version: compiles the packages and files of a user's project,
 * runs its classes and evaluates its submissions with JUnit there.
 */
public class JavaVmProcessStub extends VMProcessStub
{
	/**
	 * These names are compared with res.function in handleResponse, so requests and responses must
	 * use the same ones.
	 */
	public static final String COMPILE = "compile";
	public static final String RUN = "run";
	public static final String SUBMIT_SOLUTION = "submit_solution";
	public static final String JUNIT_RUNNER = "junit.textui.TestRunner";

	//one line of the VM process' compiler output: file:line: kind: message
	private static final Pattern COMPILE_LINE = Pattern.compile("(.*?):(\\d+): (error|warning): (.*)");

	/**
	 * Maps each JDK key to its stub; getInstance falls back to DEFAULT_JDK.
	 */
	private static Hashtable javavmps_map = new Hashtable();

	public void init(String vmKey) throws Exception
	{
		javavmps_map.put(vmKey, this);
		super.init(vmKey);
	}

	/** The stub of the project's JDK, else of the default JDK. */
	public static JavaVmProcessStub getInstance(Long projectId, Long userId)
	{
		Object stub = null;
		try
		{
			// A lookup failure is only logged, and the default JDK's stub is used, which may be
			// null if none is registered.
			String jdk = ProjectSO.getInstance().getProjectInfo(projectId.longValue()).getProjectJDK();
			if(jdk != null)
				stub = javavmps_map.get(jdk);
		}
		catch(Exception e)
		{
			Log.logException("JavaVmProcessStub: JDK of project " + projectId + " not found", e);
		}
		return (JavaVmProcessStub) (stub != null ? stub : javavmps_map.get(Constants.DEFAULT_JDK));
	}

	public ResultObject compile(String pkg, Long projectId, Long userId, Long reqId) throws Exception
	{
		// A null file compiles the whole package.
		return compile(pkg, null, projectId, userId, reqId);
	}

	/** Compiles a file of a package, or the whole package when file is null. */
	public ResultObject compile(String pkg, String file, Long projectId, Long userId, Long reqId) throws Exception
	{
		String projectDir = ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue());
		String srcDir = projectDir + "/" + Constants.JAVA_SRC_DIR_NAME;
		// Package dots become folders. For example, "a.b" with "X.java" gives <src>/a/b/X.java.
		String pkgDir = srcDir + "/" + pkg.replace('.', '/');
		Hashtable tableParams = new Hashtable();
		tableParams.put(Config.PROJECT_TYPE, Config.JAVA_PROJECT_TYPE);
		tableParams.put(Config.USER_SRC_PATH, srcDir);
		tableParams.put(Config.USER_CLASSES_PATH, projectDir + "/" + Constants.PROJECT_WEBINF_CLASSES_DIR);
		tableParams.put(Config.USER_SRC_FILE_PATH, file == null ? pkgDir : pkgDir + "/" + file);
		tableParams.put(Config.PROJECT_CLASS_PATH, CVSJavaFileCompilerImpl.getInstance().getTotalProjectClasspath(projectId, userId));
		return dispatch(COMPILE, tableParams, userId, reqId);
	}

	public ResultObject runClass(Long userId, Long projectId, String cls, String params, Long reqId) throws Exception
	{
		return dispatch(RUN, runParameters(userId, projectId, "", cls, params), userId, reqId);
	}

	/** Runs the submission's test case with JUnit against the user's classes; its output is scored. */
	public ResultObject submitTestSubmissionList(Long userId, ArrayList subItemList, Long reqId) throws Exception
	{
		SubmissionItem subItem = (SubmissionItem) subItemList.get(0);
		// The JUnit jar is prepended with ";" to the project classpath, and the test case is
		// passed as the runner's argument.
		Hashtable tableParams = runParameters(userId, subItem.projectId,
				Constants.JAR_REPOSITORY_DIR + "/junit/junit.jar;", JUNIT_RUNNER, subItem.testCase);
		tableParams.put(Config.SUBMISSION_ITEM, subItem);
		return dispatch(SUBMIT_SOLUTION, tableParams, userId, reqId);
	}

	private Hashtable runParameters(Long userId, Long projectId, String classPath, String cls, String params) throws Exception
	{
		Hashtable tableParams = new Hashtable();
		tableParams.put(Config.PROJECT_TYPE, Config.JAVA_PROJECT_TYPE);
		tableParams.put(Config.USER_ID, userId);
		tableParams.put(Config.USER_PROJECT_FILE_PATH, ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue()));
		tableParams.put(Config.PROJECT_CLASS_PATH, classPath + CVSJavaFileCompilerImpl.getInstance().getTotalProjectClasspath(projectId, userId));
		tableParams.put(Config.RUN_CLASS_NAME, cls);
		// Empty parameters are not sent.
		if(params != null && params.length() > 0)
			tableParams.put(Config.RUN_PARAMS, params);
		return tableParams;
	}

	private ResultObject dispatch(String function, Hashtable tableParams, Long userId, Long reqId) throws Exception
	{
		return dispatch(new Request(), "java", function, tableParams, userId, reqId);
	}

	public void handleResponse(Response res, Long userId)
	{
		Hashtable tableParams = (Hashtable) requestId_tableParams_map.remove(res.getID());
		// The start time is only used for the log line below.
		Long in_time = (Long) time_map.remove(res.getID());
		if(tableParams == null)
		{
			Log.pr("JavaVmProcessStub: no request for response " + res.getID());
			return;
		}
		Log.pr("JavaVmProcessStub: response " + res.getID() + " " + res.function + " in " + (System.currentTimeMillis() - in_time.longValue()) + " ms");
		KAResultObject ro = new KAResultObject();
		ro.error = res.error;
		ro.responseTarget = "com.evrebex.client.developer.RunOutputListener";
		if(COMPILE.equals(res.function))
		{
			// Paths are shortened relative to the source folder sent with the compile request.
			ro.result = parseCompileOutput(res.result == null ? "" : res.result.toString(), (String) tableParams.get(Config.USER_SRC_PATH));
			ro.responseTarget = "com.evrebex.client.developer.CompileOutputListener";
		}
		else if(RUN.equals(res.function))
		{
			ro.result = res.result;
			// Only a non-empty error gets an analysed suggestion.
			if(res.error != null && res.error.toString().length() > 0)
				ro.suggestion = RunUtil.analyseErrorAndSuggest(res.error.toString());
		}
		else if(SUBMIT_SOLUTION.equals(res.function))
		{
			final SubmissionItem subItem = (SubmissionItem) tableParams.get(Config.SUBMISSION_ITEM);
			final String testResult = res.result == null ? "" : res.result.toString();
			// Storing runs in the fixed pool so delivery is not delayed. A "project" module, in
			// any case, goes to the practice tables; everything else goes to the test records.
			DsThreadPool.getInstance().executeInFixedPool(new Runnable()
			{
				public void run()
				{
					if("project".equalsIgnoreCase(subItem.moduleName))
						AdpManager.getInstance().processAndStoreTestResultForPr(userId, subItem, testResult);
					else
						AdpManager.getInstance().processAndStoreTestResult(userId, subItem, testResult);
				}
			});
			String errorDetails = AdpManager.getInstance().parseTestCaseExecutionErrors(testResult);
			// Parsed execution errors replace the success message when AdpManager finds any.
			ro.result = (errorDetails != null) ? errorDetails : "Solution submitted successfully.";
			// the problem names the submission for a listener; on the keep-alive connection the client would show it as a suggestion
			if(res.getID().longValue() >= 0)
				ro.suggestion = subItem.problemDescription;
		}
		deliver(userId, ro, res.getID());
	}

	/** The compiler's lines as the Tasks tab shows them: "Error:", "Warning:" and "Status:" lists of CompileErrors. */
	HashMap parseCompileOutput(String output, String srcDir)
	{
		HashMap result = new HashMap();
		Vector errors = new Vector();
		Vector warnings = new Vector();
		StringTokenizer st = new StringTokenizer(output, "\n");
		while(st.hasMoreTokens())
		{
			Matcher m = COMPILE_LINE.matcher(st.nextToken());
			if(!m.matches())
				continue;
			CompileError ce = new CompileError();
			ce.fullFileName = m.group(1).startsWith(srcDir + "/") ? m.group(1).substring(srcDir.length() + 1) : m.group(1);
			ce.lineNo = Integer.valueOf(m.group(2));
			ce.line = m.group(4);
			ce.desc = ce.fullFileName;
			(m.group(3).equals("error") ? errors : warnings).add(ce);
		}
		// Any error puts only "Error:" in the map. Otherwise a single success Status entry is
		// added, even when there are warnings; empty output gives just that Status.
		if(errors.size() > 0)
		{
			result.put("Error:", errors);
		}
		else
		{
			Vector status = new Vector();
			status.add(new CompileError(Constants.COMPILED_SUCCESSFULLY_MESSAGE));
			result.put("Status:", status);
		}
		if(warnings.size() > 0)
			result.put("Warning:", warnings);
		return result;
	}
}
