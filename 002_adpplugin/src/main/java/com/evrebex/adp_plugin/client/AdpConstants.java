package com.evrebex.adp_plugin.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * This class reads the ADP server settings from adp_constants.txt
 * and stores them into static <code>String</code> fields.
 */
public class AdpConstants
{
  /**
   * Absolute path for adp_constants.txt
   */
  public static final String ADP_CONSTANTS_FILE = "/devsquare/config/adp_constants.txt";

  /**
   * Root folder of the ADP data (question banks, temporary files).
   */
  public static String ADP_ROOT_DIR = null;

  /**
   * Folders of the question banks under ADP_ROOT_DIR; MT_ is the bank of the "merittrac" referrer.
   */
  public static String QUESTION_BANK_DIR_NAME = null;
  public static String MT_QUESTION_BANK_DIR_NAME = null;

  /**
   * Temporary folder under ADP_ROOT_DIR, and the tag the policy file names it with.
   */
  public static String ADP_TEMP_DIR_NAME = null;
  public static String ADP_TEMP_DIR = "<ADP_TEMP_DIR>";

  /**
   * The tests file of an account, under the account's folder.
   */
  public static String ADC_TESTS_XML_FILE = null;

  /**
   * JDK of the ADP projects.
   */
  public static String ADP_PROJECT_JDK = null;

  /**
   * The &lt;type&gt; of a problem that is a JSP or a servlet.
   */
  public static String JSP_OR_SERVLET = null;

  /**
   * Web addresses: more tests, test results, the certification payment; the e-mail the payments go to;
   * the billing service that verifies a payment notification (IPN).
   */
  public static String MORE_TESTS_URL = null;
  public static String TEST_RESULTS_URL = null;
  public static String CERTIFICATION_PAY_URL = null;
  public static String RECEIVER_EMAIL = null;
  public static String IPN_VERIFY_URL = null;

  /**
   * The port the AdpServerProcess takes requests on.
   */
  public static String ADP_SERVER_PROCESS_PORT = null;

  /**
   * Loads the configurable values from adp_constants.txt.
   */
  static
  {
    FileInputStream fis = null;
    Properties props = new Properties();

    try
    {
      fis = new FileInputStream(ADP_CONSTANTS_FILE);
      props.load(fis);
      ADP_ROOT_DIR = (String) props.get("ADP_ROOT_DIR");
      QUESTION_BANK_DIR_NAME = (String) props.get("QUESTION_BANK_DIR_NAME");
      MT_QUESTION_BANK_DIR_NAME = (String) props.get("MT_QUESTION_BANK_DIR_NAME");
      ADP_TEMP_DIR_NAME = (String) props.get("ADP_TEMP_DIR_NAME");
      ADC_TESTS_XML_FILE = (String) props.get("ADC_TESTS_XML_FILE");
      ADP_PROJECT_JDK = (String) props.get("ADP_PROJECT_JDK");
      JSP_OR_SERVLET = (String) props.get("JSP_OR_SERVLET");
      MORE_TESTS_URL = (String) props.get("MORE_TESTS_URL");
      TEST_RESULTS_URL = (String) props.get("TEST_RESULTS_URL");
      CERTIFICATION_PAY_URL = (String) props.get("CERTIFICATION_PAY_URL");
      RECEIVER_EMAIL = (String) props.get("RECEIVER_EMAIL");
      IPN_VERIFY_URL = (String) props.get("IPN_VERIFY_URL");
      ADP_SERVER_PROCESS_PORT = (String) props.get("ADP_SERVER_PROCESS_PORT");
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if(fis != null)
      {
        try
        {
          fis.close();
        }
        catch(IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
}
