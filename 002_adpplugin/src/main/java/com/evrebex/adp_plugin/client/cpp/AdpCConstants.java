package com.evrebex.adp_plugin.client.cpp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * This class reads data from adp_constants.txt
 * and stores that data into static <code>String</code> fields.
 */

public class AdpCConstants
{
    
  /**
   * Absolute path for adp_constants.txt
   */
  public static final String ADPC_CONSTANTS_FILE = "/devsquare/config/adp_constants.txt";
  
  /**
   * Default name of the project.
   */
  public static final String ADPC_PROJECT_NAME = "AdpCProject";
  
  /**
   * Absolute path for practice directory.
   */
  public static String PRACTICE_DIR = "";
  
  /**
   * C language identifier.
   */
  public static final String C_LANGUAGE = "c";
  
  /**
   * C++ 
   */
  public static final String CPP_LANGUAGE = "c++";
  
  /**
   * Use to identify mutiple definition of main method error.
   */
  public static final String  MULTIPLE_MAIN_METHOD
                       = "multiple definition of `main'";

  /**
   * Use to identify missing dsmain method in .cpp file.
   */
  public static final String MISSING_DSMAIN_METHOD_ERROR
                      = "undefined reference to `dsmain()'";
  
  /**
   * Use to identify permission denied exception when user is trying to run
   * the program.
   */
  public static final String PERMISSION_DENIED_ERROR_PART_1
                      = "cannot open output file";

  /**
   * Use to identify permission denied exception when user is trying to run
   * the program.
   */
  public static final String PERMISSION_DENIED_ERROR_PART_2
                      = "permission denied";

  /**
   * Use to identify success of compilation.
   */
  public static final String COMPILATION_MESSAGE = "Compiled successfully";

  /**
   * Constant to identify error in the output of gcc.
   */
  public static final String ERROR_MESSAGE ="Error:";

  /**
   * Constant to identify warning in the output of gcc.
   */
  public static final String WARNING_MESSAGE = "Warning:";

  /**
   * Constant to identify information in the output of gcc.
   */
  public static final String INFORMATION_MESSAGE ="Information:";

  /**
   * Constant to identify include directory in the project panel.
   */
  public static final String INCLUDE = "Include";

  /**
   * Constant to identify output directory.
   */
  public static final String OUTPUT_DIR = "output";

  /**
   * Constant to identify lib directory in the project panel.
   */
  public static final String LIB = "Lib";

  /**
   * Directory of C++ projects.
   */ 
  public static String CPP_PROJECT_DIR = "projects";
  
  /**
   * CPP_PROJECT_FILE. 
   */ 
  public static String CPP_PROJECT_FILE = "CPP_PROJECT_FILE";
  
  /**
   * C_COMPILE_CMD. 
   */
  public static String C_COMPILE_CMD = "C_COMPILE_CMD";
  
  /**
   *  CPP_COMPILED_CMD. 
   */ 
  public static String CPP_COMPILED_CMD = "CPP_COMPILED_CMD";
  
  /**
   * Run program command. 
   */ 
  public static String RUN_CMD = "RUN";
  
  /**
   * Loads the configurable values from adp_constants.txt.
   */
  static
  {
    // Runs once when the class is first loaded. Static initialisation follows textual order, so
    // the field defaults above are already set when this block starts, and the constants declared
    // after it are not touched by it.
    FileInputStream fis = null;
    Properties props = new Properties();

    try
    {
      // If this file cannot be opened, no assignment below runs and every configurable field keeps
      // its default. The exception is only printed and the class still loads.
      fis = new FileInputStream (ADPC_CONSTANTS_FILE);
      props.load(fis);
      // Properties.get returns null for an absent key. A readable file that lacks one of these
      // keys sets that field to null and replaces its default; for example, CPP_PROJECT_DIR would
      // no longer hold "projects".
      PRACTICE_DIR = (String) props.get ("PRACTICE_DIR");
      CPP_PROJECT_DIR = (String) props.get ("CPP_PROJECT_DIR");
      CPP_PROJECT_FILE = (String) props.get("CPP_PROJECT_FILE");
      // The field is read as the key before it is overwritten, so the key is its default text
      // "C_COMPILE_CMD". After this line the field holds the loaded value, so reading it again as
      // a key would look up a different name. The next line works the same way.
      C_COMPILE_CMD = (String) props.get(C_COMPILE_CMD);
      CPP_COMPILED_CMD = (String) props.get(CPP_COMPILED_CMD);
      RUN_CMD = (String) props.get("RUN");
    }
    catch(FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch(IOException e)
    {
      // A read error during load leaves all fields at their defaults, because every assignment
      // comes after load.
      e.printStackTrace();
    }
    finally
    {
      // fis stays null when the constructor threw, so there is nothing to close.
      if(fis != null)
      {
        try
        {
          fis.close();
        }
        catch(IOException e)
        {
          // A failure on close is only printed, and values already read stay in place.
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Default name of C executable file.
   */
  public static final String CEXE_NAME = "CResult.exe";

  /**
   * Default name of CPP executable file.
   */
  public static final String CPPEXE_NAME = "CPPResult.exe";

  /**
   * Directory in which, cpp problem file and corresponding testcase
   * code could be found.
   */
  public static final String CPP_TEST_CASE_DIR = "cpp_testcase";

  /**
   * Directory in which we could find default files that used to test
   * multi-threading programs.
   */
  public static final String DEFAULT_CPP_RUN_FILE_DIR="default_cpp_run_file";

  /**
   * Default run file that used to test multi-threading programs.
   */
  public static final String DEFAULT_CPP_THREAD_FILE="mythread_default.cpp";

  /**
   * Default run file for mulit-threading programs.
   */
  public static final String USER_THREAD_RUN_FILE = "mythread.cpp";

  /**
   * Generated test file name for multi-threading programs.
   */
  public static final String TEST_THREAD_RUN_FILE = "mythread_test.cpp";

  /**
   * Library file for multi-threading programs.
   */
  public static final String MULTI_THREAD_LIB_FILE ="ou_thread.cpp";

  /**
   * Header file for multi-threading programs.
   */

  public static final String MULTI_THREAD_HEADER_FILE ="ou_thread.h";

  /**
   * pthread header file.
   */
  public static final String P_THREAD_HEADER_FILE = "pthread.h";

  /**
   * Maximum length of the output message from the output as well as evaluation consol.
   */
  public static final long MAX_OUTPUT_LENGTH = 10000;

  /**
   * Maximum length of the error message from the output and evaluation consols.
   */
  public static final long MAX_ERROR_MESSAGE_LENGTH = 10000;

  /**
   * Time limit that is used to evaluate C++ submissions.
   */
  public static final long CPP_RUN_CLASS_TIME_LIMIT =150000;

  
  /**
   * This string we received when main method is not declared in windows.
   * This is useful only when user trying to work with C++.
   */
  
  public static final String UNDEFIEND_MAIN_METHOD_WINDOWS =
      "undefined reference to `winmain";
  
  /**
   * This string we received when main method is not declared in linux.
   * This is useful only when user trying to work with C++.
   */

  public static final String UNDEFIEND_MAIN_METHOD_LINUX =
      "undefined reference to `main'";

  /**
   * This string we receive when functions are not declared.
   */

  public static final String UNDEFINED_FUNCTIONS_WINDOWS
                      ="more undefined references to";

  /**
   * This string we receive when functions are not declared.
   */
  
  public static final String UNDEFINED_FUNCTIONS_LINUX
                      ="more undefined references to";

  /**
   * This string we receive when multiple definition of
   * ds_main method is declared.
   */
  public static final String MULTIPLE_DS_MAIN_METHOD_SUBMIT =
          "multiple definition of `ds_main()'";

  /**
   * Use to identify error message with respect to multiple definition of dsmain
   * method.
   */
  public static final String MULTIPLE_DSMAIN_METHOD
                        = "multiple definition of `dsmain()'";

  /**
   * Test case executable name (It is used in case of command line compiling).
   */
  public static final String TEST_CASE_EXE
                       = "testcase.exe";

  /**
   * Name of the practice executable file (It is used in case of
   * command line compiling).
   */
  public static final String PRACTICE_EXE
                       = "practice.exe";
}
