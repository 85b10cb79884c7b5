/*
 * Runs Ant builds in two ways. run starts the command in Constants.ANT_BATCH_FILE with
 * "-buildfile" as a separate process and returns what it writes to standard output as bytes.
 * generateJavaDocs, buildProjectWar and compileProject instead call AntMain.main in the same JVM,
 * passing the build file and a fixed target name. Only buildProjectWar passes failures on to its
 * caller; the other two print them and return normally.
 */
package com.evrebex.server.util;

import com.evrebex.dataobjects.Constants;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ANT {
	public ANT() {}
	
	/**
	 * Returns the child's standard output as a byte array. Returns null if reading fails, and
	 * throws an Exception if the process cannot be started.
	 */
	public byte[] run(String buildFile) throws Exception {
		//
		// Run the bat/script file
		//
		String cmd = Constants.ANT_BATCH_FILE + " -buildfile " + buildFile;
		System.out.println("ANT RUN: " + cmd);
		
		Runtime rt = null;
		Process p = null;

		try {
			rt = Runtime.getRuntime();
			p = rt.exec(cmd);
		} catch (IOException e) {
			// The IOException from exec is replaced by a new Exception with a fixed message, so
			// its cause is not passed on to the caller.
			throw new Exception("Error while creating the War");
		}
		
		byte b[] = new byte[200];
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		try {
			final InputStream err = p.getErrorStream();
			// Standard error is read and discarded on its own thread while this thread reads
			// standard output. Without it, a child that writes a lot to stderr could fill that
			// pipe and block, and the stdout loop below would never reach end of stream.
			Thread errDrain = new Thread() {
				public void run() {
					byte eb[] = new byte[200];
					try {
						while(err.read(eb, 0, eb.length) != -1) {
						}
						err.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			};
			// As a daemon thread, the drainer cannot keep the JVM running if the child's stderr
			// never closes.
			errDrain.setDaemon(true);
			errDrain.start();
			bis = new BufferedInputStream(p.getInputStream());
			
			baos = new ByteArrayOutputStream(1000);
			
			int num = 0;
			// Copies in 200-byte chunks until the child closes its stdout. The output is returned
			// without waiting for or checking the process exit status.
			while((num=bis.read(b,0,b.length))!=-1) {
				baos.write(b, 0, num);
			}
			bis.close();
			baos.flush();
			
		} catch(FileNotFoundException fne) {
			fne.printStackTrace();
			return null;
		} catch(IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
		
		return baos.toByteArray();
	}
	
	/**
	 * Runs the "javadoc" target in-process. Any Throwable is printed, so the caller cannot tell
	 * whether the run succeeded.
	 */
	public void generateJavaDocs(String buildFilePath) {
		String[] args = new String[3];
		args[0] = "-buildfile";
		args[1] = buildFilePath;
		args[2] = "javadoc";
		try {
			AntMain.main(args);
		} catch(Throwable throwable) {
			throwable.printStackTrace();
		}		
	}
	
	/**
	 * Runs the "project_war" target. Output and error text go to the given buffers through
	 * AntMain, and any Throwable reaches the caller.
	 */
	public void buildProjectWar(String buildFilePath, StringBuffer outMsg, StringBuffer errMsg) throws Throwable {
		String[] args = new String[3];
		args[0] = "-buildfile";
		args[1] = buildFilePath;
		args[2] = "project_war";

		AntMain.main(args, outMsg, errMsg);
	}
	
	/**
	 * Runs the "compile_project" target with the same buffers as buildProjectWar, but it prints
	 * failures instead of throwing them.
	 */
	public void compileProject(String buildFilePath, StringBuffer outMsg, StringBuffer errMsg) {
		String[] args = new String[3];
		args[0] = "-buildfile";
		args[1] = buildFilePath;
		args[2] = "compile_project";
		try {
			AntMain.main(args, outMsg, errMsg);
		} catch(Throwable throwable) {
			throwable.printStackTrace();
		}		
	}

	/**
	 * Each call returns a new instance, which keeps no state.
	 */
	public static ANT getInstance() {
		ANT ant = new ANT();
		return ant;
	}

	
	/**
	 * Builds the WAR target of a fixed build file with null buffers and prints a line if that
	 * throws.
	 */
	public static void main(String[] args) throws Throwable {
		ANT ant = ANT.getInstance();
		try {
			ant.buildProjectWar("d:\\apps\\builder\\data\\g1\\Users\\u\\projects\\CP1\\WEB-INF\\build.xml", null, null);
		}catch(Throwable t) {
			System.out.println("ANT.main(): Caught exception ...");
		}
	}
}
