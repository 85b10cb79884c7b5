/*
 * Holds the names and paths shared by the code-learn server classes: the tutorial root folder, the
 * meta-inf.xml tag and attribute names, the module name and file names. CL_ROOT_DIR is the only
 * value that can change at run time. A static block loads it from a properties file when the class
 * is first initialized.
 */
package com.evrebex.adp_plugin.server.cl;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class ClConstants {

	public static final String CONSTANTS_FILE = "/devsquare/config/cl_constants.txt";
	/**
	 * This is not final so that the static block can replace it. It keeps this default if the file
	 * is absent, unreadable or lacks the key.
	 */
	public static String CL_ROOT_DIR = "/devsquare/code_learn";
	static {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			fis = new FileInputStream(CONSTANTS_FILE);
			props.load(fis);
			// keep the default when the key is missing from the file
			CL_ROOT_DIR = props.getProperty("CL_ROOT_DIR", CL_ROOT_DIR);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static final String METAINF_FILE_NAME = "meta-inf.xml";
	public static final String METAINF_CS_TAG = "cs";
	public static final String METAINF_OTP_ATTRIBUTE_NAME = "open_to_public";
	public static final String METAINF_LANGUAGE_ATTRIBUTE_NAME = "language";
	public static final String METAINF_NAME_ATTRIBUTE_NAME = "name";
	//---------------------------------------------------------------------------
	// Meta-Inf tags and attributes.
	//---------------------------------------------------------------------------
	public static final String METAINF_TYPE_TAG = "type";
	public static final String METAINF_BRIEF_TAG = "brief";
	public static final String VM_TYPE_TAG = "vm_type";

	public static final String CL_MODULE = "codelearn";
	public static final String TUTORIAL_HTML_FILENAME = "readme.html";
	public static final String CL_TEST = "Cl_Test";
}
