/*
 * Holds fixed names, file paths and message markers used to build, compile and run .NET projects,
 * plus a few values that are read when the class loads. Two static initializers run in textual
 * order. The first fills availablePorts, and the second loads the installation paths and the
 * system assembly list from a properties file on disk. MonoVmProcess reads
 * MONO_INSTALLATION_DIR_PATH, SYSTEM_DLL_FILES, BIN, NET_VERSION and MAX_OUTPUT_LENGTH when it
 * builds its compiler and run commands.
 */
package com.evrebex.adp_plugin.server.net;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class AdpNetConstants {
  

	/**
	 * Read only once, by the second static block when the class first loads, so later edits to the
	 * file have no effect until a new JVM starts.
	 */
	public static final String ADP_NET_CONSTANTS_FILE = 
						"/devsquare/config/adp_constants.txt";    

	
	public static final String BIN = "bin";
	
	public static final String ADP_NET_PROJECT_NAME = "netproject";
	

	
	public static final String NET_COMPILE_EXE = "csc.exe";
	

	public static final String XSP_SERVER_BAT = "bin/xsp.bat";
	
	public static final String COMPILATION_MESSAGE = "Compiled successfully";
	public static final String ERROR_MESSAGE = "Error:";
	public static final String WARNING_MESSAGE = "Warning:";
	public static final String INFORMATION_MESSAGE = "Information:";
	
		
	public static final String OUTPUT_DIR = "bin";
	

	public static final String NAME_SPACE = "namespace";
	
	public static final String CLASS_NAME = "class";
	
	public static final String DEFAULT_WEB_CONFIG_FILES_DIR = "default_xsp_config_file";
	public static final String WEBAPP_FILE_NAME = "project.webapp";
	public static final String WEB_CONFIG_FILE_NAME = "web.config";
	
	
	public static final String ERROR_MESSAGE_XSP_SERVER = "Error: Address already in use";
	
	public static final String MAIN_CLASS_NAME = "mainclass";
	
	public static final String DEFAULT_NET_CONFIG_FILE_DIR = "default_net_config_file";
	
	public static final String CREATE_DLL_XML_FILE = "createdll.xml";
	
	/**
	 * Mutable because the second static block overwrites it. It keeps its initial value if the
	 * file can't be read.
	 */
	public static String MONO_INSTALLATION_DIR_PATH = "";
	public static String MICROSOFT_NET_INSTALLATION_DIR_PATH = "";
	
	public static final String MICROSOFT_MESSAGE_LINE_1 = "Compiler version";
	public static final String MICROSOFT_MESSAGE_LINE_2 = "Framework version";
	public static final String MICROSOFT_MESSAGE_LINE_3 = "Microsoft Corporation";
	
	public static final String NET_VERSION = "net";
	public static final String VM_TYPE = "mono_vm";
	public static final String STATUS = "Status:";
	
	/**
	 * Passed to SingleTaskExec as the output limit when a compiled program runs;
	 * MonoVmProcess.runCSharpFile treats status -9903 as this limit being exceeded.
	 */
	public static final long MAX_OUTPUT_LENGTH = 10000;
	
	//ADP Related Constants
	public static int[] availablePorts = new  int[100];
	/**
	 * The loop below fills availablePorts with 6000 through 6099, one per index.
	 */
	static int firstPort = 6000;
	static{
		 //populating the array availablePorts with 100 elements starting from firstPort
	for(int i=0;i<100;i++)
		availablePorts[i] = firstPort + i;
}
	public static final String PROBLEM_XML_NET_DONT_COPY_FILES_TAG = "dont_copy_files";

	public static String SYSTEM_DLL_FILES = "";
	
	static {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			// Properties.get returns null for an absent key, so any key missing from the file sets
			// its field to null. Load errors only print a stack trace, so class loading still
			// succeeds with the earlier values.
			fis = new FileInputStream(ADP_NET_CONSTANTS_FILE);
			props.load(fis);
			MONO_INSTALLATION_DIR_PATH = (String)props.get("MONO_INSTALLATION_DIR_PATH");
			MICROSOFT_NET_INSTALLATION_DIR_PATH = (String)props.get("MICROSOFT_NET_INSTALLATION_DIR_PATH");
			
			SYSTEM_DLL_FILES = (String)props.get("SYSTEM_DLL_FILES");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				 if(fis!=null){
					fis.close();
				 }	
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
	}
	
}
