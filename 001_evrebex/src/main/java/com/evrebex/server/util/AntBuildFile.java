/*
 * Edits an Ant build XML file in place and queues such edits so background threads apply them. An
 * instance loads the file into a DOM through XMLManager and keeps the first project element. It
 * changes either the location of the property named "src" or the value of the property named
 * "pkg_dirs", then writes the whole document back to the same path. addAntBuildFileAction wraps a
 * request in an AntBuildFileInfo, puts it on the shared abfQueue and wakes a worker, which calls
 * getInstance and an update method. The abfQueue monitor guards the queue and the secondary-thread
 * count.
 */
package com.evrebex.server.util;

import com.evrebex.comm.Queue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AntBuildFile {
	String buildFilePath = null;
	XMLManager xmlMgr = null;
	Document buildXmlDoc = null;
	NodeList projList = null;
	Element projElmt = null;

	public AntBuildFile() throws Exception {
		xmlMgr = new XMLManager();
	}

	/**
	 * If the file does not exist, this returns without error and leaves buildXmlDoc and projElmt
	 * null, so setSourceDir then changes nothing.
	 */
	public void loadBuildFile(String buildFilePath) throws Exception {
		this.buildFilePath = buildFilePath;

		// DOM Parse the buildfile
		File file = new File(this.buildFilePath);
		if (!file.exists()) {
			return;
		}

		buildXmlDoc = xmlMgr.load(new FileReader(file));
		
		projList = buildXmlDoc.getElementsByTagName("project");
		projElmt = null;
		// Only the first project element in document order is used. A file with none throws an
		// exception.
		if (projList.getLength() > 0) {
			projElmt = (Element) projList.item(0);
		}else {
			throw new Exception("Couldn't find the project element in the build file.");
		}
	}

	/**
	 * Overwrites the file at buildFilePath with the whole current document. Afterwards xmlMgr is
	 * null, so this instance has no manager for another load or save. getInstance makes a fresh
	 * instance for each queued update.
	 */
	public void saveBuildFile() throws Exception {
		if (buildFilePath==null) {
			return;
		}
		BufferedWriter bw = new BufferedWriter(new FileWriter(buildFilePath));
		xmlMgr.save(buildXmlDoc, bw);
		bw.flush();
		bw.close();
		bw = null;
		xmlMgr = null;
	}

	public void updateSourceDir(String sourceDir) throws Exception {
		setSourceDir(sourceDir);
		saveBuildFile();
	}

	/**
	 * getElementsByTagName searches all descendants, so property elements nested inside targets
	 * are candidates too. Only the first one in document order named "src" is changed. An element
	 * without a name attribute gives an empty string and does not match.
	 */
	public void setSourceDir(String sourceDir) {
		if (projElmt==null) {
			return;
		}
		NodeList propNL = projElmt.getElementsByTagName("property");
		Element node = null;

		int max = propNL.getLength();
		for (int i = 0; i < max; i++) {
			node = (Element) propNL.item(i);
			if (node.getAttribute("name").equals("src")) {
				node.setAttribute("location", sourceDir);
				break;
			}
		}	
	}

	public void updatePackageDirs(String packageDirs) throws Exception {
		setPackageDirs(packageDirs);
		saveBuildFile();
	}

	/**
	 * Works like setSourceDir, but it targets the first property named "pkg_dirs" and sets its
	 * value attribute instead of location.
	 */
	public void setPackageDirs(String packageDirs) {
		NodeList propNL = projElmt.getElementsByTagName("property");
		Element node = null;

		int max = propNL.getLength();
		for (int i = 0; i < max; i++) {
			node = (Element) propNL.item(i);
			if (node.getAttribute("name").equals("pkg_dirs")) {
				node.setAttribute("value", packageDirs);
				break;
			}
		}
	}
	
	/**
	 * The pending edits are shared by every AntBuildFileThread. Producers and workers synchronize
	 * on this object for put, dequeue, wait and notify.
	 */
	static Queue abfQueue = new Queue();
	/**
	 * The primary worker starts when this class is initialized, so the first use of AntBuildFile
	 * starts it.
	 */
	static AntBuildFileThread primaryThread = new AntBuildFileThread(false);
	static {
		primaryThread.start();
	}
	/**
	 * A new secondary worker starts only while fewer than this many are counted as running.
	 */
	static int MAX_SECONDARY_THREADS = 5;
	/**
	 * A secondary worker starts when queued items per running worker exceed this number.
	 */
	static int MAX_THRESHHOLD_PER_THREAD = 20;
	/**
	 * Only the worker threads change this count, and they do so while holding the abfQueue lock.
	 */
	private static int SECONDARY_THREADS_COUNT = 0;
	/**
	 * These action codes are matched by AntBuildFileThread.handleAbfInfo. Only the two UPDATE
	 * codes do any work there.
	 */
	public static final int ACTION_SET_PKG_DIR = 0;
	public static final int ACTION_UPDATE_PKG_DIR = 1;
	public static final int ACTION_SET_SOURCE_DIR = 2;
	public static final int ACTION_UPDATE_SOURCE_DIR = 3;

	
	public static void incrementSecondaryCount() {
		SECONDARY_THREADS_COUNT ++;
	}
	
	public static void decrementSecondaryCount() {
		SECONDARY_THREADS_COUNT--;
	}
	
	/**
	 * Queues one edit and may start a secondary worker. For example, with 42 queued and no
	 * secondaries, 42/(1+0)=42 > 20, so one starts. With one secondary counted, 42/2=21 > 20
	 * starts another, while 40/2=20 does not. The count rises only once a new thread runs, so
	 * calls made before that still see the old count.
	 */
	public static void addAntBuildFileAction(int action, String projBuildFile, Object[] values) {
		AntBuildFileInfo antBuildFileInfo = new AntBuildFileInfo();
		antBuildFileInfo.action = action;
		antBuildFileInfo.projBuildFile = projBuildFile;
		antBuildFileInfo.values = values;
		
		// In a normal case, there won't be any secondary threads, one for all the operations is 
		// sufficient, but if there is a sufficiently large number and/or one of the operations takes 
		// quite long, trigger more threads
		synchronized(abfQueue) {
			abfQueue.put(antBuildFileInfo);
			int threshold = (abfQueue.size()/(1+SECONDARY_THREADS_COUNT));
			if(threshold > MAX_THRESHHOLD_PER_THREAD && (SECONDARY_THREADS_COUNT<MAX_SECONDARY_THREADS)) {
				AntBuildFileThread abft = new AntBuildFileThread(true);
				abft.start();
			}
			// Wakes one thread waiting on this monitor, which is how the idle primary worker
			// learns of new work.
			abfQueue.notify();
		}
	}
	
	/**
	 * Each call creates and loads a new instance. A missing file gives an instance whose
	 * setSourceDir does nothing.
	 */
	public static AntBuildFile getInstance(String buildFilePath) throws Exception {
		AntBuildFile abf = new AntBuildFile();
		abf.loadBuildFile(buildFilePath);
		return abf;
	}
}
