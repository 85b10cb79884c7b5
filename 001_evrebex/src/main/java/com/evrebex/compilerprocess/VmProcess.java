/*
 * main sets up logging and starts run, which announces this process's VmpInfo by multicast and
 * then moves each Request from the server socket's queue onto a fixed thread pool. dispatch routes
 * a request by its function to doCompile, doRun, doSubmitSolution or doKill; any other function is
 * only logged and gets no answer. Each handler fills the result and error of a Response made by
 * newResponse and hands it to send, which writes it to the connection the request came on. runTask
 * and doKill share running_tasks, so a kill request naming a process key can stop a program
 * another pool thread is still running.
 */
package com.evrebex.compilerprocess;

import com.evrebex.comm.Config;
import com.evrebex.comm.McSocketObjectWrapper;
import com.evrebex.comm.PersistentMultiClientServerSocket;
import com.evrebex.comm.Queue;
import com.evrebex.comm.Request;
import com.evrebex.comm.Response;
import com.evrebex.comm.mcast_transreceiver.McastData;
import com.evrebex.comm.mcast_transreceiver.McastTransReceiver;
import com.evrebex.dataobjects.Constants;
import com.evrebex.server.util.Log;
import com.evrebex.server.util.SingleTaskExec;
import com.evrebex.server.util.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * A VM process: takes the requests of the server's stubs on its port and compiles, runs and evaluates the
 * users' Java programs with the JDK it runs in (its version is its key), and their C/C++ programs with the
 * compiler the request names. Each request is answered with a Response on the connection it came on.
 */
public class VmProcess
{
	/**
	 * The key a stub compares with its own vmKey when this process announces itself.
	 */
	protected String vmVersion = null;
	/**
	 * Announced by multicast and attached to every response as vmInfo.
	 */
	protected VmpInfo vmpInfo = null;
	/**
	 * Only the value "linux" makes classPath rewrite Windows-style paths.
	 */
	public String vm_type = "linux";

	private PersistentMultiClientServerSocket serverSocket = null;
	private ExecutorService pool = null;
	//programs running now, by process key, so that they can be killed
	private Hashtable running_tasks = new Hashtable();

	/**
	 * The port serves both the server socket and the announced VmpInfo, whose host is
	 * Constants.SERVER_NAME; numThreads bounds how many requests are worked on at once.
	 */
	public VmProcess(String version, int port, int numThreads) throws IOException
	{
		vmVersion = version;
		vmpInfo = new VmpInfo(Constants.SERVER_NAME, port, version);
		serverSocket = new PersistentMultiClientServerSocket(port);
		pool = Executors.newFixedThreadPool(numThreads);
	}

	public void run()
	{
		try
		{
			// The info is stored so that it is answered to each stub's multicast request, and is
			// also sent once now; if multicast fails, the process still serves stubs attached by
			// address.
			McastTransReceiver mct = new McastTransReceiver();
			mct.storeInfoAndSendOnRequest_TypeOfInfo(VMProcessStub.VMP_INFO_TYPE,
					new McastData(McastData.MCAST_INFO_TYPE, VMProcessStub.VMP_INFO_TYPE, vmpInfo));
			mct.start();
			mct.mcastInfo(VMProcessStub.VMP_INFO_TYPE);
		}
		catch(Throwable t)
		{
			Log.logException("VmProcess " + vmpInfo + ": multicast announcement is not available", t);
		}
		Queue queue = serverSocket.requestQueue;
		while(true)
		{
			McSocketObjectWrapper mcow = null;
			// Waits on the queue's own monitor until it holds an object; an interrupt ends run.
			synchronized(queue)
			{
				while(queue.isEmpty())
				{
					try
					{
						queue.wait();
					}
					catch(InterruptedException e)
					{
						return;
					}
				}
				mcow = (McSocketObjectWrapper) queue.deQueue();
			}
			// Objects that are not a Request are dropped without a response.
			if(mcow.object instanceof Request)
			{
				final McSocketObjectWrapper mcow_FINAL = mcow;
				// With a fixed pool of numThreads threads, further requests wait in the pool until
				// a thread is free, while this loop goes on dequeuing.
				pool.execute(new Runnable()
				{
					public void run()
					{
						dispatch((Request) mcow_FINAL.object, mcow_FINAL);
					}
				});
			}
		}
	}

	private void dispatch(Request request, McSocketObjectWrapper mcow)
	{
		String function = request.getFunction();
		Log.pr("VmProcess " + vmVersion + ": request " + request.getID() + " " + function);
		if("compile".equals(function))
			doCompile(request, mcow);
		else if("run".equals(function))
			doRun(request, mcow);
		else if("submit_solution".equals(function))
			doSubmitSolution(request, mcow);
		else if("kill".equals(function))
			doKill(request, mcow);
		else
			Log.pr("VmProcess " + vmVersion + ": unknown function " + function);
	}

	protected void doCompile(Request request, McSocketObjectWrapper mcow)
	{
		Response resp = newResponse(request);
		Hashtable tableParams = request.getTableParams();
		try
		{
			// Any project type other than the C++ one is compiled as Java.
			if(Config.CPP_PROJECT_TYPE.equals(tableParams.get(Config.PROJECT_TYPE)))
			{
				String fileName = (String) tableParams.get(Config.FILE_NAME);
				String outputDir = (String) tableParams.get(Config.TOTAL_OUTPUT_PATH);
				new File(outputDir).mkdirs();
				// For compile command "g++", file "main.cpp" and output "/out" this runs "g++ -c
				// -I<inc> -o /out/main.o <filePath>/main.cpp"; the compiler's stderr becomes the
				// result, empty when it printed nothing.
				resp.result = exec(tableParams.get(Constants.COMPILE_CMD) + " -c" + include(tableParams) + " -o " + outputDir + "/"
						+ baseName(fileName) + ".o " + tableParams.get(Config.TOTAL_FILE_PATH) + "/" + fileName);
			}
			else
			{
				resp.result = compileJava(tableParams);
			}
		}
		catch(Exception e)
		{
			// A failing step still sends a response, with the exception's message as its error.
			resp.error = e.getMessage();
			e.printStackTrace();
		}
		send(resp, mcow);
	}

	protected void doRun(Request request, McSocketObjectWrapper mcow)
	{
		Response resp = newResponse(request);
		Hashtable tableParams = request.getTableParams();
		try
		{
			if(Config.CPP_PROJECT_TYPE.equals(tableParams.get(Config.PROJECT_TYPE)))
			{
				String outputDir = (String) tableParams.get(Config.TOTAL_OUTPUT_PATH);
				String exe = outputDir + "/" + baseName((String) tableParams.get(Config.FILE_NAME));
				// All object files of the output directory are linked into an executable named
				// after the file, "/out/main" for "main.cpp"; it runs only if linking produced it.
				if(link(tableParams.get(Constants.COMPILE_CMD) + " -o " + exe + objectFiles(outputDir), exe, resp))
				{
					runTask(exe, tableParams, resp);
				}
			}
			else
			{
				runJava(tableParams, resp);
			}
		}
		catch(Exception e)
		{
			resp.error = e.getMessage();
			e.printStackTrace();
		}
		send(resp, mcow);
	}

	protected void doSubmitSolution(Request request, McSocketObjectWrapper mcow)
	{
		Response resp = newResponse(request);
		Hashtable tableParams = request.getTableParams();
		try
		{
			if(Config.CPP_PROJECT_TYPE.equals(tableParams.get(Config.PROJECT_TYPE)))
			{
				//the test case is linked with the user's object files (their main excluded by convention) and run
				String outputDir = (String) tableParams.get(Config.TOTAL_OUTPUT_PATH);
				// For " /out/a.o /out/mythread.o" this leaves " /out/a.o"; the leading space in
				// the pattern keeps the separators of the remaining files.
				String objectFiles = objectFiles(outputDir).replaceAll(" \\S*/mythread\\.o", "");
				String testCase = (String) tableParams.get(Config.TEST_CASE_FILE_PATH);
				// A test case "/tests/TestSum.cpp" gives the executable "/out/TestSum".
				String exe = outputDir + "/" + baseName(testCase.substring(testCase.lastIndexOf("/") + 1));
				// An empty list means no object file was compiled, or mythread.o was the only one.
				if(objectFiles.length() == 0)
				{
					resp.error = "You have not compiled the file you are trying to submit or have not fixed the compilation errors.<br>"
							+ " Please correct all compilation errors and then submit your solution.";
				}
				else if(link(tableParams.get(Constants.COMPILE_CMD) + include(tableParams) + " -o " + exe + " "
						+ value(tableParams, Config.TEST_MULTI_THREADS_FILES) + " " + testCase + objectFiles, exe, resp))
				{
					runTask(exe, tableParams, resp);
				}
			}
			else
			{
				//the JUnit test runner named by the request runs the test case against the user's classes
				runJava(tableParams, resp);
			}
		}
		catch(Exception e)
		{
			resp.error = e.getMessage();
			e.printStackTrace();
		}
		send(resp, mcow);
	}

	protected void doKill(Request request, McSocketObjectWrapper mcow)
	{
		Response resp = newResponse(request);
		// The request's params are process keys; removing each from running_tasks stops its
		// program, keys of programs already finished are skipped, and the answer is the same
		// either way.
		Iterator itr = request.getParams().iterator();
		while(itr.hasNext())
		{
			SingleTaskExec task = (SingleTaskExec) running_tasks.remove(itr.next());
			if(task != null)
			{
				task.killTask();
			}
		}
		resp.result = "Process killed successfully.";
		send(resp, mcow);
	}

	private String compileJava(Hashtable tableParams)
	{
		ArrayList options = new ArrayList();
		options.add("-d");
		// The already compiled user classes are on the class path too, so files compiled alone can
		// use classes compiled earlier.
		options.add(tableParams.get(Config.USER_CLASSES_PATH));
		options.add("-sourcepath");
		options.add(tableParams.get(Config.USER_SRC_PATH));
		options.add("-cp");
		options.add(classPath(value(tableParams, Config.PROJECT_CLASS_PATH) + File.pathSeparator + tableParams.get(Config.USER_CLASSES_PATH)));
		new File((String) tableParams.get(Config.USER_CLASSES_PATH)).mkdirs();

		//a package directory compiles all its files
		File src = new File((String) tableParams.get(Config.USER_SRC_FILE_PATH));
		// Only the files directly in the directory are taken, not subdirectories, and non-.java
		// files are skipped.
		File[] files = src.isDirectory() ? src.listFiles() : new File[] { src };
		ArrayList sources = new ArrayList();
		for(int i = 0; i < files.length; i++)
		{
			if(files[i].getName().endsWith(".java"))
				sources.add(files[i].getPath());
		}

		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector diagnostics = new DiagnosticCollector();
		StandardJavaFileManager fm = javac.getStandardFileManager(diagnostics, null, null);
		// Output beyond diagnostics goes to a discarded StringWriter, and the boolean success of
		// call is not used; the result comes only from the collected diagnostics.
		javac.getTask(new StringWriter(), fm, diagnostics, options, null, fm.getJavaFileObjectsFromStrings(sources)).call();

		//one line for each error or warning: file:line: kind: message
		StringBuffer out = new StringBuffer();
		Iterator itr = diagnostics.getDiagnostics().iterator();
		while(itr.hasNext())
		{
			Diagnostic d = (Diagnostic) itr.next();
			// Diagnostics without a source file and kinds other than error or warning, such as
			// notes, are left out.
			if(d.getSource() == null || (d.getKind() != Diagnostic.Kind.ERROR && d.getKind() != Diagnostic.Kind.WARNING))
				continue;
			// A line reads, e.g., "/src/A.java:12: error: ';' expected"; newlines inside a message
			// become spaces so each diagnostic stays on one line.
			out.append(((javax.tools.FileObject) d.getSource()).getName()).append(":").append(d.getLineNumber()).append(": ")
				.append(d.getKind() == Diagnostic.Kind.ERROR ? "error" : "warning").append(": ")
				.append(d.getMessage(null).replace('\n', ' ')).append("\n");
		}
		return out.toString();
	}

	private void runJava(Hashtable tableParams, Response resp)
	{
		// Without a run command the java of the JDK this process runs in is used.
		String java = (String) tableParams.get(Config.JAVA_RUN_COMMAND);
		if(java == null)
		{
			java = System.getProperty("java.home") + "/bin/java";
		}
		runTask(java + " " + value(tableParams, Config.USER_ENVIRONMENT_VAR) + " " + value(tableParams, Config.SECURITY_POLICY_COMMAND)
				+ " -cp " + classPath((String) tableParams.get(Config.PROJECT_CLASS_PATH)) + " " + tableParams.get(Config.RUN_CLASS_NAME)
				+ " " + value(tableParams, Config.RUN_PARAMS), tableParams, resp);
	}

	/** Runs a user's program under the time and output limits of the settings. */
	private void runTask(String cmd, Hashtable tableParams, Response resp)
	{
		// The program runs in the user's project directory, killed when it passes the time limit
		// or output limit of Constants.
		SingleTaskExec task = new SingleTaskExec(cmd, new Long(Constants.RUN_CLASS_TIMELIMIT), new Long(Constants.MAX_OUTPUT_LENGTH),
				(String) tableParams.get(Config.USER_PROJECT_FILE_PATH), null);
		// Registered under its process key only while doTask runs, so doKill can find it.
		Object key = tableParams.get(Config.PROCESS_KEY);
		if(key != null)
			running_tasks.put(key, task);
		int taskStatus = task.doTask();
		if(key != null)
			running_tasks.remove(key);
		// The output is always the result; the error is a fixed message for the time or size
		// limit, else the program's stderr.
		resp.result = task.getProcessOut().toString();
		if(taskStatus == TaskExecutor.TIMED_OUT)
		{
			resp.error = "Your program is taking too much time to execute on the server.<br>If you are trying to give inputs using the standard input, please remove these functions and hard code the inputs into your program.<br>Also please check your program for conditions that could make the program go into an infinite loop.";
		}
		else if(taskStatus == TaskExecutor.OUTPUT_SIZE_ERR)
		{
			resp.error = "The output size is too large and hence the program is terminated. <br> Example: Might be your program has gone into an infinite loop. Please correct your program and try again.";
		}
		else
		{
			resp.error = task.getProcessErr().toString();
		}
	}

	/** Links with gcc/g++; on failure the linker's messages are the response's error. */
	private boolean link(String cmd, String exe, Response resp)
	{
		// The old executable is deleted first so that only this link can make it exist; existence,
		// not the exit status, decides success.
		new File(exe).delete();
		SingleTaskExec task = new SingleTaskExec(cmd);
		task.doTask();
		if(!new File(exe).exists())
		{
			resp.error = task.getProcessErr().toString();
			return false;
		}
		return true;
	}

	private String exec(String cmd)
	{
		// Returns only the command's stderr, where gcc/g++ print their messages.
		SingleTaskExec task = new SingleTaskExec(cmd);
		task.doTask();
		return task.getProcessErr().toString();
	}

	private String objectFiles(String dir)
	{
		StringBuffer sb = new StringBuffer();
		File[] list = new File(dir).listFiles();
		// Each file gets a leading space, e.g. " /out/a.o /out/b.o"; a missing directory makes
		// listFiles null and the result "".
		for(int i = 0; list != null && i < list.length; i++)
		{
			if(list[i].getName().endsWith(".o"))
				sb.append(" ").append(list[i].getAbsolutePath());
		}
		return sb.toString();
	}

	private String include(Hashtable tableParams)
	{
		String include = (String) tableParams.get(Config.INCLUDE_PATH);
		// An include path "/inc" gives " -I/inc", with the space it needs when appended to a
		// command.
		return include == null ? "" : " -I" + include;
	}

	private String classPath(String cp)
	{
		if(vm_type.equals("linux"))
		{
			// The regex replaces each single backslash, so "lib\a.jar;classes" becomes
			// "lib/a.jar:classes".
			cp = cp.replaceAll("\\\\", "/").replace(';', ':');
		}
		return cp;
	}

	private static String value(Hashtable tableParams, String key)
	{
		Object value = tableParams.get(key);
		// Optional parameters give "" rather than "null" inside the built commands.
		return value == null ? "" : value.toString();
	}

	private static String baseName(String fileName)
	{
		int dot = fileName.lastIndexOf('.');
		// "main.cpp" gives "main" and "a.b.c" gives "a.b"; a name without a dot, or with its only
		// dot first as in ".x", is kept whole.
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	private Response newResponse(Request request)
	{
		Response resp = new Response();
		// The response takes the attributes Response copies from the request, plus this process's
		// VmpInfo so the receiver knows which VM process answered.
		resp.copyRequiredAttributesFromRequest(request);
		resp.vmInfo = vmpInfo;
		return resp;
	}

	/** "||" separates the fields of a response on the wire, so it may not stand in them. */
	private void send(Response resp, McSocketObjectWrapper mcow)
	{
		if(resp.result instanceof String)
			resp.result = ((String) resp.result).replaceAll("\\|\\|", "| |");
		if(resp.error instanceof String)
			resp.error = ((String) resp.error).replaceAll("\\|\\|", "| |");
		try
		{
			// On a write failure the exception is only printed and the response is not sent again.
			mcow.mcSocket.write(resp);
			Log.pr("VmProcess " + vmVersion + ": SENT RESPONSE " + resp.getID() + " in " + (System.currentTimeMillis() - mcow.entryTime) + " ms");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws IOException
	{
		// Both are set before Log is first used: Log loads the writer class named here, and
		// VmLogWriter puts the port into the log file's name.
		Constants.LOGWRITER_CLASS = "com.evrebex.compilerprocess.VmLogWriter";
		int port = Integer.parseInt(args[0]);
		Constants.VMP_PORT = port;
		// Arguments are the port, then optionally the thread count (default 10) and the version
		// key (default Constants.DEFAULT_JDK).
		int nt = (args.length > 1) ? Integer.parseInt(args[1]) : 10;
		String vmVersion = (args.length > 2) ? args[2] : Constants.DEFAULT_JDK;
		Log.pr("Starting VmProcess " + vmVersion + " on " + port);
		new VmProcess(vmVersion, port, nt).run();
	}
}
