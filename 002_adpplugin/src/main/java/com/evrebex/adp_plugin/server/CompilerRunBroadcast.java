/*
 * Pushes compiler and program-run output to a user's client over that user's keep-alive
 * connection. The _Async methods start a new thread per call that invokes compileOutput or
 * runOutput. Those wrap the output in a KAResultObject tagged with this class as source and a
 * client listener class name as target, then send it. Output for a user with no registered
 * connection is dropped without any error.
 */
package com.evrebex.adp_plugin.server;

import com.evrebex.dataobjects.KAResultObject;
import com.evrebex.server.util.keepalive.ConnectionHandler;
import com.evrebex.server.util.keepalive.KeepAliveUserConnection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class CompilerRunBroadcast
{
	
	public void compile_Async(final Long userId, final HashMap output)
	{
		// Starts a new thread per call, so the caller returns at once and separate calls may
		// deliver their output in any order.
		Thread t = new Thread("compile_Async")
		{
			public void run()
			{
				compileOutput(userId, output);
			}
		};
		t.start();
	}
	
	
	public void run_Async(final Long userId, final String output)
	{
		Thread t = new Thread("run_Async")
		{
			public void run()
			{
				runOutput(userId, output);
			}
		};
		t.start();
	}
	/**
	 * This function sends the compiler output back to the client.
	 * @param output
	 */
	public void compileOutput(Long userId, HashMap output)
	{
		KAResultObject ro = new KAResultObject();
		ro.result = output;
		ro.actionSource = "com.evrebex.adp_plugin.server.CompilerRunBroadcast";
		// The target names the client listener class for this output: compile output goes to
		// CompileOutputListener and run output to RunOutputListener.
		ro.responseTarget = "com.evrebex.client.developer.CompileOutputListener";
		// If userId has no keep-alive connection, the output is discarded and nothing is reported.
		if(ConnectionHandler.getInstance().getKeepAliveUserConnection(userId) != null)
		{
			KeepAliveUserConnection kauc = ConnectionHandler.getInstance().getKeepAliveUserConnection(userId);
			kauc.sendObject(ro);
		}
		
	}
	
	public void runOutput(Long userId, String output)
	{
		KAResultObject ro = new KAResultObject();
		ro.result = output;
		ro.actionSource = "com.evrebex.adp_plugin.server.CompilerRunBroadcast";
		ro.responseTarget = "com.evrebex.client.developer.RunOutputListener";
		if(ConnectionHandler.getInstance().getKeepAliveUserConnection(userId) != null)
		{
			KeepAliveUserConnection kauc = ConnectionHandler.getInstance().getKeepAliveUserConnection(userId);
			kauc.sendObject(ro);
		}
		
	}
	
	/**
	 * This routine checks to see if packageName exists in the list of selected
	 * packages in the application run options.
	 * 
	 * @param vAllSelPkgs
	 * @param packageName
	 * @return true if exists
	 * 		   false otherwise
	 */
	private boolean isPackageInAppRunOptions(Vector vAllSelPkgs, String packageName)
	{
		return vAllSelPkgs.contains(packageName);
	} // end-method: isPackageInAppRunOptions()
	
	private Vector countPackageInAppRunOptions(Vector vAllSelPkgs, Vector packageNames)
	{
		Iterator it = packageNames.iterator();
		int count = 0;
		String pkg = null;
		Vector userPkg = new Vector();
		while(it.hasNext())
		{
			pkg = (String)it.next();
			if(vAllSelPkgs.contains(pkg))
			{
				userPkg.add(pkg);
			}
		}
		return userPkg;
	}
	public static CompilerRunBroadcast getInstance()
	{
		// Returns a new instance each time, since the class holds no state.
		return new CompilerRunBroadcast();
	}
}
