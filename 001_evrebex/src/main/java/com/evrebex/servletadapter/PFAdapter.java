/*
 * Takes one serialized ArrayList per request, dispatches on its first element to the project,
 * file, package, compile, run and Tomcat managers, and writes back one serialized object. A
 * keepAlive request is not answered that way: its response stays open as the user's push channel.
 * Package compiles go to the Java VM process stub with a request id; the stub later calls
 * responseReceived, which hands the answer to the waiting request through the shared responses
 * table. Runs carry no id, so their output reaches the client through the keep-alive connection.
 */
package com.evrebex.servletadapter;

import com.evrebex.compilerprocess.VMProcessStub;
import com.evrebex.compilerprocess.VmProcessStubResponseListener;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.KAResultObject;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.server.misc.KeepAliveManager;
import com.evrebex.server.projectserver.entity.NewPackageSO;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.projectserver.tomcat5logging.util.Tomcat5Logger;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DiskUtil;
import com.evrebex.server.util.Log;
import com.evrebex.server.util.keepalive.ConnectionHandler;
import com.evrebex.server.util.keepalive.KeepAliveUserConnection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The project server: the user, the project, its directories, packages and files, compiling its
 * packages and running its classes (in the Java VM process), the user's Tomcat; and the user's
 * keep-alive connection, which brings compile and run output later.
 * The request is a serialized ArrayList whose element 0 is the function, the reply one serialized object.
 */
public class PFAdapter extends HttpServlet implements VmProcessStubResponseListener
{
	//the stub of the Java VM process is held by the ADP plug-in of this web application
	static final String JAVA_VMP_STUB_CLASS = "com.evrebex.compilerprocess.JavaVmProcessStub";

	/**
	 * Last request id handed out, counting up from 1. It is read and changed only under the
	 * responses lock.
	 */
	static long requestId = 0;
	/**
	 * Maps a request id to the compiler's answer: responseReceived fills it, waitForResponse
	 * removes it. It is also the monitor that waiters block on.
	 */
	static Hashtable responses = new Hashtable();

	public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		try{
			ObjectInputStream br = new ObjectInputStream(req.getInputStream());
			// Only these classes may be deserialized; any other class in the stream makes
			// readObject fail, and the catch below ends the request without a reply.
			br.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.ArrayList;java.lang.String;java.lang.Long;java.lang.Number;java.lang.Object;!*"));
			ArrayList alFuncAndParams = (ArrayList)br.readObject();
			// This branch writes no reply object; the response stays open until keepAlive returns.
			if("keepAlive".equals(alFuncAndParams.get(0))){
				keepAlive((Long)alFuncAndParams.get(1), req, resp);
				return;
			}
			Object result = null;
			// A failing function still gets a reply: its message goes back as the ResultObject's
			// error.
			try{
				result = functionBranchOff(alFuncAndParams);
			}catch(Throwable t){
				t.printStackTrace();
				Log.logException(t);
				ResultObject res = new ResultObject();
				res.error = "Error occurred in PFAdapter.service(): "+t.getMessage();
				result = res;
			}
			ObjectOutputStream bw = new ObjectOutputStream(resp.getOutputStream());
			bw.writeObject(result);
			bw.flush();
			bw.close();
		}catch(Throwable ce){
			ce.printStackTrace();
		}
	}

	/**
	 * Keeps the response open as the user's keep-alive connection: KAResultObjects are written to it
	 * until the connection is removed, replaced or found dead; each second the user's new Tomcat log
	 * goes to the client's tomcat window (IRemoteOutputListener).
	 */
	void keepAlive(Long userId, HttpServletRequest req, HttpServletResponse resp) throws Exception
	{
		resp.setContentType("application/octet-stream");
		// Registers this stream as the user's connection. The empty KAResultObject sent first
		// tells the client the channel is open.
		KeepAliveUserConnection kauc = KeepAliveManager.getInstance().addKeepAliveUserConnection(userId, resp.getOutputStream(), req.getRemoteHost());
		kauc.sendObject(new KAResultObject());
		Log.pr("PFAdapter: keep-alive connection of user "+userId+" from "+kauc.remoteHost);
		synchronized(kauc){
			// Runs while the table still maps the user to this connection, so a newer connection
			// for the same user ends this loop. The one-second wait paces the log polling, and a
			// notify on kauc ends it early.
			while(ConnectionHandler.getInstance().getKeepAliveConnections().get(userId) == kauc){
				kauc.wait(1000);
				KAResultObject log = new KAResultObject();
				log.result = Tomcat5Logger.getInstance().getLogsForUserId(userId);
				log.responseTarget = "com.evrebex.client.common.IRemoteOutputListener";
				// Empty logs are not sent, so an idle connection carries nothing once it is set
				// up.
				if(log.result.toString().length() > 0)
					kauc.sendObject(log);
			}
		}
		Log.pr("PFAdapter: keep-alive connection of user "+userId+" ended");
	}

	/**
	 * Each function reads its arguments at fixed indexes, and some indexes are skipped. An unknown
	 * function returns null, which is written back as the reply. A cast or parse failure
	 * propagates to service and becomes an error reply.
	 */
	public Object functionBranchOff(ArrayList al) throws Exception
	{
		String func = (String)al.get(0);
		Object result = null;
		if(func.equals("getUser")){
			result = getUser((Long)al.get(1));
		}else if(func.equals("getProject")){
			result = AppServer.getProjectManager().getProject(Long.parseLong((String)al.get(1)), Long.parseLong((String)al.get(2)));
		}else if(func.equals("getTextFile")){
			result = getTextFile((String)al.get(1), (String)al.get(3), (String)al.get(4), (Long)al.get(5), (Long)al.get(6), (String)al.get(7));
		}else if(func.equals("saveTextFile")){
			result = AppServer.getFileManager().saveTextFile((String)al.get(1), (Long)al.get(2), (String)al.get(3), (String)al.get(4),
								(Long)al.get(5), (Long)al.get(6), (String)al.get(7), (String)al.get(8));
		}else if(func.equals("saveNonJavaFileToWebApp")){
			result = saveNonJavaFileToWebApp((Long)al.get(1), (String)al.get(3), (Long)al.get(4));
		}else if(func.equals("deleteFile")){
			// For a package file the directory comes from the package name at index 7; for any
			// other file it is the path at index 3.
			String dir = Constants.PACKAGE_FILE.equals(al.get(1)) ? getPackageDir((String)al.get(7)) : (String)al.get(3);
			result = toResult(AppServer.getFileManager().deleteFile((Long)al.get(6), dir, (String)al.get(4), (Long)al.get(5)), null);
		}else if(func.equals("addDirectory")){
			result = addDirectory((Long)al.get(1), (Long)al.get(2), (String)al.get(3), (String)al.get(4));
		}else if(func.equals("addProjectFile")){
			result = addFile((Long)al.get(1), (Long)al.get(2), (String)al.get(3), (String)al.get(4));
		}else if(func.equals("addFile")){
			result = addFile((Long)al.get(1), (Long)al.get(2), getPackageDir((String)al.get(3)), (String)al.get(4));
		}else if(func.equals("addPackage")){
			result = addPackage((Long)al.get(1), (Long)al.get(2), (String)al.get(3));
		}else if(func.equals("compileAllPackagesInProject")){
			result = compileAllPackagesInProject((Long)al.get(2), (Long)al.get(3));
		}else if(func.equals("runClass")){
			// The request id argument is null, so the stub answers through the keep-alive
			// connection. Index 2 is passed as the project and index 1 as the user, while the
			// stub's own arguments keep the list's order.
			result = callJavaVmProcessStub("runClass", (Long)al.get(2), (Long)al.get(1), new Class[] {Long.class, Long.class, String.class, String.class, Long.class},
								new Object[] {al.get(1), al.get(2), al.get(3), al.get(4), null});
		}else if(func.equals("startTomcatInstance")){
			result = AppServer.getRunManager().startTomcatServer((Long)al.get(1), (Long)al.get(2));
		}else if(func.equals("stopTomcatInstance")){
			result = AppServer.getRunManager().stopTomcatServer((Long)al.get(1));
		}
		return result;
	}

	ResultObject getUser(Long userId) throws Exception
	{
		ResultObject ro = new ResultObject();
		ro.result = AppServer.getUserManager().getUserObject(userId);
		if(ro.result == null){
			ro.error = "There is no user with the id "+userId+".";
		}
		return ro;
	}

	/**
	 * "a.b" gives JAVA_SRC_DIR_NAME + "/a/b".
	 */
	static String getPackageDir(String pkgName)
	{
		return Constants.JAVA_SRC_DIR_NAME+"/"+pkgName.replace('.', '/');
	}

	/**
	 * The result is set only when the table holds no HK_ERROR, so a reply never carries both.
	 */
	static ResultObject toResult(Hashtable ht, Object result)
	{
		ResultObject ro = new ResultObject();
		ro.error = ht.get(Constants.HK_ERROR);
		if(ro.error == null){
			ro.result = result;
		}
		return ro;
	}

	ResultObject getTextFile(String type, String dirPath, String fileName, Long userId, Long projectId, String pkgName) throws Exception
	{
		ResultObject ro = new ResultObject();
		if(Constants.PACKAGE_FILE.equals(type)){
			ro.result = AppServer.getRepositoryManager().openFile(projectId, userId, pkgName, fileName).toString();
			return ro;
		}
		InputStream is = AppServer.getFileManager().openFile(projectId, dirPath, fileName, userId);
		if(is == null){
			ro.error = "File "+fileName+" could not be opened.";
			return ro;
		}
		// Reads the whole stream and decodes it as UTF-8.
		ro.result = new String(is.readAllBytes(), "UTF-8");
		is.close();
		return ro;
	}

	/**
	 * Copies a package file that is not Java source to the project's classes, where the web
	 * application finds it; the package is the one of the project that holds the file.
	 */
	ResultObject saveNonJavaFileToWebApp(Long projectId, String fileName, Long userId) throws Exception
	{
		String projDir = ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue());
		String[] pkgs = NewPackageSO.getInstance().getPackages(AppServer.getProjectManager().getProjectInfo(projectId.longValue()),
								AppServer.getUserManager().getUserObject(userId));
		ResultObject ro = new ResultObject();
		for(int i = 0; i < pkgs.length; i++){
			File pkgDir = new File(projDir+"/"+getPackageDir(pkgs[i]));
			File src = new File(pkgDir, fileName);
			// The file must exist and sit directly in the package directory. A name such as "../x"
			// or "sub/x" resolves elsewhere, so it is skipped and nothing is copied.
			if(src.isFile() && pkgDir.getCanonicalFile().equals(src.getCanonicalFile().getParentFile())){
				// Package "a.b" is copied into the classes directory under "a/b".
				File dest = new File(projDir+"/"+Constants.PROJECT_WEBINF_CLASSES_DIR+"/"+pkgs[i].replace('.', '/'));
				dest.mkdirs();
				// A failed copy does not stop the loop. When no package holds the file, both
				// result and error stay null.
				if(!DiskUtil.getInstance().copyFileToDir(src.getPath(), dest.getPath())){
					ro.error = "File "+fileName+" could not be copied to the web application.";
				}
			}
		}
		return ro;
	}

	ResultObject addDirectory(Long projectId, Long userId, String dirPath, String dirName)
	{
		ResultObject ro = new ResultObject();
		try{
			AppServer.getProjectManager().addDir(projectId, dirPath, dirName, userId);
		}catch(Exception e){
			ro.error = e.getMessage();
			return ro;
		}
		Directory dir = new Directory();
		dir.setName(dirName);
		dir.setDirPath(dirPath);
		dir.setRootId(projectId.longValue());
		ro.result = dir;
		return ro;
	}

	ResultObject addFile(Long projectId, Long userId, String dirPath, String fileName)
	{
		NCFile file = new NCFile();
		file.setName(fileName);
		file.setDirPath(dirPath);
		file.setRootId(projectId.longValue());
		return toResult(AppServer.getFileManager().addFile(projectId, dirPath, fileName, userId), file);
	}

	ResultObject addPackage(Long projectId, Long userId, String pkgName) throws Exception
	{
		ResultObject ro = AppServer.getProjectManager().addPackage(projectId, userId, pkgName);
		if(ro.error == null){
			NCPackage pkg = new NCPackage();
			pkg.setName(pkgName);
			pkg.setDir(pkgName.replace('.', '/'));
			pkg.setDirPath(Constants.JAVA_SRC_DIR_NAME);
			pkg.setProjectId(projectId.longValue());
			pkg.setAccountId(AppServer.getProjectManager().getProjectInfo(projectId.longValue()).getAccountId());
			ro.result = pkg;
		}
		return ro;
	}

	/**
	 * Compiles each package of the project in the Java VM process and waits for the answers: the
	 * tasks, the CompileErrors of all packages under "Error:" and "Warning:", else "Status:".
	 */
	ResultObject compileAllPackagesInProject(Long userId, Long projectId) throws Exception
	{
		Project project = AppServer.getProjectManager().getProjectInfo(projectId.longValue());
		String[] pkgs = NewPackageSO.getInstance().getPackages(project, AppServer.getUserManager().getUserObject(userId));
		HashMap tasks = new HashMap();
		ResultObject ro = new ResultObject();
		ro.result = tasks;
		// Stops at the first package that fails; the tasks gathered before it stay in the result
		// beside the error.
		for(int i = 0; i < pkgs.length && ro.error == null; i++){
			Long reqId = null;
			synchronized(responses){
				// The id comes from the shared counter under the lock, so responseReceived accepts
				// the answer that carries it.
				reqId = new Long(++requestId);
			}
			ResultObject res = (ResultObject)callJavaVmProcessStub("compile", projectId, userId, new Class[] {String.class, Long.class, Long.class, Long.class},
								new Object[] {pkgs[i], projectId, userId, reqId});
			// The stub's direct return only says whether the request was taken; the compile output
			// arrives later through responseReceived.
			if(res.error == null){
				res = waitForResponse(reqId);
			}
			if(res.error != null){
				ro.error = res.error;
				ro.errorDetails = "Package "+pkgs[i]+": "+res.error;
			}else{
				// Merges each key's Vector across packages, except "Status:", which keeps only the
				// first package's entries. Example: {Status:[s1]} then {Status:[s2], Error:[e]}
				// gives Status:[s1] and Error:[e], and the check below then drops Status.
				Iterator keys = ((HashMap)res.result).keySet().iterator();
				while(keys.hasNext()){
					Object key = keys.next();
					Vector v = (Vector)tasks.get(key);
					if(v == null){
						tasks.put(key, v = new Vector());
					}else if("Status:".equals(key)){
						continue;
					}
					v.addAll((Vector)((HashMap)res.result).get(key));
				}
			}
		}
		// Once any error exists, the status lines go, so the client sees only the problems.
		if(tasks.containsKey("Error:")){
			tasks.remove("Status:");
		}
		return ro;
	}

	ResultObject waitForResponse(Long reqId) throws InterruptedException
	{
		// Waits with the time left before the deadline; the loop checks again after every wake-up,
		// because notifyAll also wakes waiters for other ids.
		long end = System.currentTimeMillis()+Constants.RUN_CLASS_TIMELIMIT;
		synchronized(responses){
			while(!responses.containsKey(reqId) && System.currentTimeMillis() < end){
				responses.wait(end-System.currentTimeMillis());
			}
			// Removing the answer keeps the table from growing with answers already taken.
			ResultObject ro = (ResultObject)responses.remove(reqId);
			if(ro == null){
				ro = new ResultObject();
				ro.error = "The compiler did not answer in time.";
			}
			return ro;
		}
	}

	public void responseReceived(Long userId, ResultObject ro, Long reqId)
	{
		synchronized(responses){
			// A null id (a run) or an id above the counter was never handed out by this servlet,
			// so its answer is dropped.
			if(reqId != null && reqId.longValue() <= requestId){
				responses.put(reqId, ro);
				responses.notifyAll();
			}
		}
	}

	/**
	 * Calls a method of the stub of the project's Java VM process, which answers this servlet when
	 * the request has an id and the user's keep-alive connection when it has none.
	 */
	Object callJavaVmProcessStub(String method, Long projectId, Long userId, Class[] types, Object[] args) throws Exception
	{
		// The stub class is found by name, and its getInstance gives the stub of this project and
		// user. This servlet is added as its listener on every call.
		Class c = Class.forName(JAVA_VMP_STUB_CLASS);
		VMProcessStub stub = (VMProcessStub)c.getMethod("getInstance", new Class[] {Long.class, Long.class}).invoke(null, new Object[] {projectId, userId});
		stub.addVmProcessStubResponseListener(this);
		return c.getMethod(method, types).invoke(stub, args);
	}
}
