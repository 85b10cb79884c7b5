/*
 * Defines the string keys used to pass settings and job parameters between parts of the program,
 * plus a shared Properties table preloaded with connection settings for two named components.
 * Entries in that table are keyed as "<component>.<setting>", so get("Test.DESPATCH_PORT") yields
 * "91". The remaining constants name settings that are not stored in this table.
 */
package com.evrebex.comm;

import java.util.Properties;

public class Config {

    /**
     * The two DESPATCH keys and ACCEPT_PORT are suffixes. The static block prefixes each with a
     * component name and a dot, so they are looked up only in that combined form.
     */
    public final static String DESPATCH_PORT = "DESPATCH_PORT";
    public final static String DESPATCH_HOST = "DESPATCH_HOST";
    public final static String ACCEPT_PORT = "ACCEPT_PORT";
    public final static String LOCALHOST = "localhost";
    /** The classes a comm frame may hold: what Requests, Responses and McastData carry. */
    public final static String FRAME_CLASSES = "java.lang.*;java.util.*;com.evrebex.**;!*";

    public final static String USER_SRC_PATH =  "USER_SRC_PATH";
    /**
     * Its string is "USER_CLASS_PATH", not the constant's own name, so code that matches on the
     * raw string must use that singular form.
     */
    public final static String USER_CLASSES_PATH =  "USER_CLASS_PATH";
    public final static String USER_LIB_DIR = "USER_LIB_DIR";

    public final static String USER_SRC_FILE_PATH = "USER_SRC_FILE_PATH";
    public final static String USER_LIBS_IN_PROJECT = "USER_LIBS_IN_PROJECT";
    public final static String USER_JDK_VALUE = "USER_JDK_VALUE";
    public final static String MULTIPLE_USER_SRC_FILE_PATH = "MULTIPLE_USER_SRC_FILE_PATH";
    public final static String RUN_CLASS_NAME = "RUN_CLASS_NAME";
    public final static String PROJECT_CLASS_PATH = "PROJECT_CLASS_PATH";
    public final static String RUN_PARAMS = "RUN_PARAMS";
    public final static String JAVA_RUN_COMMAND = "JAVA_RUN_COMMAND";
    public final static String SECURITY_POLICY_COMMAND = "SECURITY_POLICY_COMMAND";
    public final static String PROJECT_TYPE = "PROJECT_TYPE";
    /**
     * Unlike the constants around them, these two hold values ("C/C++", "Java") rather than a
     * string equal to the constant's name.
     */
    public final static String CPP_PROJECT_TYPE = "C/C++";
    public final static String JAVA_PROJECT_TYPE = "Java";
    public final static String INCLUDE_PATH = "INCLUDE_PATH";
    public final static String TOTAL_OUTPUT_PATH = "TOTAL_OUTPUT_PATH";
    public final static String TOTAL_FILE_PATH = "TOTAL_FILE_PATH";
    public final static String FILE_NAME = "FILE_NAME";
    public final static String TEST_CASE_FILE_PATH = "TEST_CASE_FILE_PATH";
    public final static String TEST_MULTI_THREADS_FILES = "TEST_MULTI_THREADS_FILES";
    public final static String SUBMISSION_ITEM = "SUBMISSION_ITEM";
    public final static String TEST_CASE_CLASS = "TEST_CASE_CLASS";
    public final static String MAIN_EXIST = "MAIN_EXIST";
    public final static String USER_PROJECT_FILE_PATH = "USER_PROJECT_FILE_PATH";

    public final static String MODULE_NAME = "MODULE_NAME";
    public final static String PROJECT_NAME = "PROJECT_NAME";

    public final static String DIR_PATH = "DIR_PATH";

    public final static String USER_ENVIRONMENT_VAR = "USER_ENVIRONMENT_VAR";

    public final static String USER_ID = "USER_ID";

    public final static String PROCESS_KEY = "PROCESS_KEY";
    public final static String PROCESS_KEY_SET = "PROCESS_KEY_SET";

    /**
     * Public and mutable, so any class can add or replace entries at runtime. Because Properties
     * is a Hashtable, each single put or get is synchronized.
     */
    public static Properties props = new Properties();

    static {
        // Both components get the same settings: host localhost, dispatch port 91 and accept port
        // 90. Ports are stored as strings, so callers must parse them, for example
        // Integer.parseInt("91").
        String t = "Test";
        props.put(t+"."+DESPATCH_HOST, "localhost");
        props.put(t+"."+DESPATCH_PORT, "91");
        props.put(t+"."+ACCEPT_PORT, "90");

        t = "CompilerProcess";
        props.put(t +"."+DESPATCH_HOST, "localhost");
        props.put(t +"."+DESPATCH_PORT, "91");
        props.put(t+"."+ACCEPT_PORT, "90");
    }

    /**
     * Uses Hashtable get rather than getProperty, so it returns the raw stored Object with no
     * default, or null when the key is absent. A null key throws NullPointerException.
     */
    public static Object get(String key) {
        return props.get(key);
    }

}
