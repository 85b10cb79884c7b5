/*
 * Holds fixed names for the project meta-inf XML tags and attributes, the test and module folders
 * and the readme file, plus two settings, the project root directory and the download URL. A
 * static initializer overwrites those two settings from a properties file when the class first
 * loads, so readers see the loaded values.
 */
package com.evrebex.adp_plugin.server.pr;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class PrConstants {
	
	public static final String CONSTANTS_FILE="/devsquare/config/pr_constants.txt";
	public static String PR_ROOT_DIR="";
	public static final String METAINF_FILE_NAME = "meta-inf.xml";
	public static final String METAINF_CS_TAG = "cs";
	public static final String METAINF_OTP_ATTRIBUTE_NAME = "open_to_public";
	public static final String METAINF_LANGUAGE_ATTRIBUTE_NAME = "language";
	public static final String METAINF_NAME_ATTRIBUTE_NAME = "name";
	public static final String METAINF_TYPE_TAG = "type";
	public static final String METAINF_BRIEF_TAG = "brief";
		
	public static final String PR_TESTCASE_DIRECTORY="test";
	public static final String VIRTUAL_TEST = "Virtual_Test";
	public static final String PR_MODULE = "project";
	public static final String PORJECT_HTML_FILENAME="readme.html";
	public static String PORJECT_DOWNLOAD_URL="http://localhost/adc/util/project_download.jsp";
	
	static{
		FileInputStream fis=null;
		Properties props=new Properties();
		try {
		// If the file can't be opened or read, the IOException is printed and both settings keep
		// their defaults. If it loads but a key is absent, Properties.get returns null and that
		// field becomes null.
		fis=new FileInputStream(CONSTANTS_FILE);
		props.load(fis);
		PR_ROOT_DIR=(String) props.get("PR_ROOT_DIR");
		PORJECT_DOWNLOAD_URL=(String)props.get("PORJECT_DOWNLOAD_URL");
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
