/*
 * Holds one static instance of each server manager and hands them out through static getters. The
 * static initializer, run on the first use of the class, builds every manager first and only then
 * calls init on them in a fixed order. That order is web services, compiler, files, logs,
 * concurrency, misc, repository, run, access control, disk, account, user and project. jdkm is
 * built but init is not called on it here.
 */
package com.evrebex.server.util;

import com.evrebex.server.adminserver.AccountManager;
import com.evrebex.server.adminserver.UserManager;
import com.evrebex.server.j2ee.WebServiceManager;
import com.evrebex.server.misc.ACManager;
import com.evrebex.server.projectserver.ConcurrencyManager;
import com.evrebex.server.projectserver.FileManager;
import com.evrebex.server.projectserver.JDKManager;
import com.evrebex.server.projectserver.LogManager;
import com.evrebex.server.projectserver.MiscManager;
import com.evrebex.server.projectserver.NCCompiler;
import com.evrebex.server.projectserver.ProjectManager;
import com.evrebex.server.projectserver.RepositoryManager;
import com.evrebex.server.projectserver.RunManager;

public class AppServer {
	static DiskManager dm = null;
	static AccountManager am = null;
	static UserManager um = null;
	static MiscManager miscMgr = null;
	static RunManager rum = null;
	static WebServiceManager wsm = null;
	static ProjectManager pm = null;
	static ACManager acManager = null;
	static JDKManager jdkm = null;
	static ConcurrencyManager conm = null;
	static LogManager logManager = null;
	static FileManager fm = null;
	static RepositoryManager rm = null;
	static NCCompiler comp = null;

	static {
		// Creation and init happen once per class loader, when AppServer is first touched.
		Log.pr("AppServer: Creating the Managers");

		// One try block covers every step. If anything throws, the remaining steps are skipped:
		// managers not yet built stay null and the later ones are not initialized. The Throwable
		// is only printed, so the class still loads and the finishing line is still logged.
		try {
			//
			// Create the instances
			//
			
			dm = new DiskManager();
			am = new AccountManager();
			acManager = new ACManager();
			wsm = new WebServiceManager();
			um = new UserManager();
			pm = new ProjectManager();
			rum = new RunManager();
			rm = new RepositoryManager();
			miscMgr = new MiscManager();
			jdkm = new JDKManager();
			conm = new ConcurrencyManager();
			logManager = new LogManager();
			fm = new FileManager();
			comp = new NCCompiler();
			
			//
			// Initialize the instances
			//
			
			wsm.init();
			
			comp.init();
			
			fm.init();

			logManager.init();
			
			conm.init();
			
			miscMgr.init();
			
			rm.init();
			
			rum.init();
			
			acManager.init();
			
			dm.init();
			
			am.init();
			
			um.init();
			
			pm.init();
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
		Log.pr("AppServer: Finished Creating the Managers");
	}

	/**
	 * Each getter returns the static field as it stands. It is null if startup failed before that
	 * manager was built.
	 */
	public static WebServiceManager getWebServiceManager() {
		return wsm;
	}

	public static DiskManager getDiskManager() {
		return dm;
	}

	public static NCCompiler getCompiler() {
		return comp;
	}

	public static AccountManager getAccountManager() {
		return am;
	}

	public static RepositoryManager getRepositoryManager() {
		return rm;
	}

	public static FileManager getFileManager() {
		return fm;
	}

	public static ConcurrencyManager getConcurrencyManager() {
		return conm;
	}

	public static ACManager getACManager() {
		return acManager;
	}

	public static LogManager getLogManager() {
		return logManager;
	}
	
	public static JDKManager getJDKManager() {
		return jdkm;
	}
	
	public static MiscManager getMiscManager() {
		return miscMgr;
	}
	
	public static ProjectManager getProjectManager() {
		return pm;
	}
	
	public static UserManager getUserManager() {
		return um;
	}
	
	public static RunManager getRunManager() {
		return rum;
	}
}
