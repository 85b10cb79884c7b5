/*
 * Client-side proxy that turns each remote operation into one call to the inherited send_Pl. It
 * builds a list with the operation name first and the arguments after it in a fixed order, sends
 * it to a server URL read from AdpSupport properties, and casts the reply. Every operation goes to
 * the plugin URL except getProject, which uses the project-server URL. Any exception during the
 * send is printed and the method returns null, so callers must check for null. The cast sits
 * outside the try, so a reply of another type throws ClassCastException to the caller.
 */
package com.evrebex.adp_plugin.client;

import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.ResultObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class IAdpServer extends ServletComm {

  /**
   * url for communication
   */
  String serverURL_PL;
  /**
   * Project-server address, read when an instance is built and used only by getProject.
   */
  String psURL_PL = AdpSupport.getProperty("ProjectServerURL_PL");
  static {
    Properties props = System.getProperties();
    // Registers the JVM system properties with AdpSupport as a default properties object before
    // either URL is looked up.
    AdpSupport.addDefaultPropertiesObject(props);
  }
  public IAdpServer() {
     // Read once here, so changing the property later does not affect an instance that already
     // exists.
     serverURL_PL=AdpSupport.getProperty("AdpPluginURL_PL");
  }

  /**
   * The server reads the arguments by position after the operation name, so reordering the adds
   * changes their meaning; here userId and acctId go as Long objects.
   */
  public ResultObject getTestType(Long userId,Long acctId) {
    Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("getTestType");
      al.add(userId);
      al.add(acctId);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (ResultObject) result;
  }

  public ResultObject getUserTests(Long userId,Long acctId) {
    Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("getUserTests");
      al.add(userId);
      al.add(acctId);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (ResultObject) result;
  }

  /**
   * Synchronized on this instance, so concurrent getTestText, getProject and submitSubmissionList
   * calls through the shared instance are sent one at a time; the other methods are not
   * serialized.
   */
  public synchronized ResultObject getTestText(Long userId, Long accountId,
      String dir, String fileName) {
    Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("getTestText");
      al.add(userId);
      al.add(accountId);
      al.add(dir);
      al.add(fileName);
      result = send_Pl(al, serverURL_PL);
    }
     catch (Exception ex) {
       ex.printStackTrace();
    }
    return (ResultObject) result;
  }

  /**
   * Sends the ids as decimal strings rather than Longs (projectId 42 travels as "42"), uses
   * psURL_PL, and casts the reply to Hashtable instead of ResultObject.
   */
  public synchronized Hashtable getProject(long userId,
                                           long projectId) {
    Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("getProject");
      al.add(userId + "");
      al.add(projectId + "");
      result = send_Pl(al, psURL_PL);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return (Hashtable) result;
  }

  /**
   * Identifies the file by directory and project name, whereas compileJavaFile identifies it by
   * package name and project id.
   */
  public ResultObject compileFile(String dirName,
                                  String fileName,
                                  String projectName,
                                  Long userId) {
    Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("compileFile");
      al.add(dirName);
      al.add(fileName);
      al.add(projectName);
      al.add(userId);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return (ResultObject) result;
  }

  /**
   * Same argument order as compileFile: directory, file, project name, user id.
   */
  public ResultObject runFile(String dirName,
                              String fileName,
                              String projectName,
                              Long userId) {
    Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("runFile");
      al.add(dirName);
      al.add(fileName);
      al.add(projectName);
      al.add(userId);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return (ResultObject) result;
  }

  /**
   * subItemList is added as a single element, so the server receives a list nested inside the
   * request list; evaluator is sent as whatever object the caller passes.
   */
  public synchronized ResultObject submitSubmissionList(
      Long userId,
      Object evaluator, ArrayList subItemList,String subMailId,String testOrPractice) {
    Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("submitSubmissionList");
      al.add(userId);
      al.add(evaluator);
      al.add(subItemList);
      al.add(subMailId);
      al.add(testOrPractice);

      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return (ResultObject) result;
  }

  /**
   * Built during class initialization after the static block, because static initializers run in
   * source order, so both URL lookups see the default properties added there. Moving this field
   * above the block would build the instance first.
   */
  static IAdpServer SINGLETON = new IAdpServer();

  /**
   * Returns the eagerly built instance; the constructor is public, so separate instances with
   * their own URL lookups can also exist.
   */
  public static IAdpServer getInstance() {
    return SINGLETON;
  }

  public ResultObject getSubmittersForEvaluator(Long userId) {
    Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("getSubmittersForEvaluator");
      al.add(userId);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return (ResultObject) result;
  }

  public ResultObject getSubmissionsListForSubmitterForEvaluator(Long submitterId,
      Long evaluatorId) {
    Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("getSubmissionsListForSubmitterForEvaluator");
      al.add(submitterId);
      al.add(evaluatorId);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return (ResultObject) result;
  }

  /**
   * The account id comes first, ahead of the submission, submitter and evaluator ids.
   */
  public ResultObject getSubmissionForSubmitterForEvaluator(Long acctId,
      Long submissionId,
      Long submitterId, Long evaluatorId) {
    Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("getSubmissionForSubmitterForEvaluator");
      al.add(acctId);
      al.add(submissionId);
      al.add(submitterId);
      al.add(evaluatorId);

      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return (ResultObject) result;
  }

  /**
   * The whole feedback text goes as one String, keyed, as in getFeedback, by submitter and
   * submission ids.
   */
  public ResultObject saveFeedback(Long submittersId, Long submissionId,
                                   String fileContent) {
    Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("saveFeedback");
      al.add(submittersId);
      al.add(submissionId);
      al.add(fileContent);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return (ResultObject) result;
  }

  public ResultObject getFeedback(Long submittersId, Long submissionId) {
    Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("getFeedback");
      al.add(submittersId);
      al.add(submissionId);
      result = send_Pl(al, serverURL_PL);

    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return (ResultObject) result;
  }

  /**
   * The operation name sent is importAllTestsCodeToProject, which differs from this method's name.
   * projectId goes as a decimal string, while the user and account ids go as Long objects and
   * testQuestions as one nested list.
   */
  public ResultObject importAllTestsCodeToUserProject(Long userId,
      Long accountId, ArrayList testQuestions, String projectName,
      long projectId) {
    Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("importAllTestsCodeToProject");
      al.add(userId);
      al.add(accountId);
      al.add(testQuestions);
      al.add(projectName);
      al.add(projectId + "");

      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return (ResultObject) result;

  }
  /**
   * isJsp travels as a String rather than a boolean, and projectId as a Long object, unlike
   * compilePackage and compileJSPFile, which send ids as strings.
   */
  public ResultObject runTestCaseClass( Long userId,
                    Long projectId,
                   String className,String params,String isJsp){
	 Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("runTestCaseClass");
      al.add(userId);
      al.add(projectId);
      al.add(className);
      al.add(params);
      al.add(isJsp);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return (ResultObject) result;

  }
  
  
  
  public ResultObject mailResults(Long userId){
	Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("mailResults");
      al.add(userId);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (ResultObject) result;
  }

  /**
   * timeLeft is sent as text formatted by the caller; TestTimeUpdate calls this on each interval
   * and sends "0.0.0" once time is up.
   */
  public ResultObject updateUserTestTime(Long userId,Long acctID,String timeLeft){
	Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("updateUserTestTime");
      al.add(userId);
      al.add(acctID);
      al.add(timeLeft);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (ResultObject) result;
  }

  public ResultObject getTestCaseAndText(String problemFileName) {
  	Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("getTestCaseAndText");
      al.add(problemFileName);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (ResultObject) result;
  }

  /**
   * Sent under the operation name verifyTestCenterPassword; the primitive id is boxed into a Long
   * to match the Long ids the other calls send.
   */
  public ResultObject verifyTestPassword(long userId,String password){
  	Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("verifyTestCenterPassword");
      al.add(new Long(userId));
      al.add(password);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (ResultObject) result;
  }

  /**
   * Sent under the operation name testStarted, with the id boxed into a Long.
   */
  public ResultObject sendTestStarted(long userId){
  	Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("testStarted");
      al.add(new Long(userId));
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (ResultObject) result;
  }

  /**
   * Returns a Hashtable rather than a ResultObject; testQuestions is nested as one list element.
   */
  public Hashtable getAdpProject(long userId,long accId,String userName,ArrayList testQuestions){
  	Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("getAdpProject");
      al.add(new Long(userId));
      al.add(new Long(accId));
      al.add(userName);
      al.add(testQuestions);

      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (Hashtable) result;
  }

  public ResultObject getPaymentStatus(long userId){
  	Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("getPaymentStatus");
      al.add(new Long(userId));
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (ResultObject) result;
  }

  /**
   * Sent under the operation name updateCertUser, with payStatus passed as text.
   */
  public ResultObject saveCertificationUserDetails(long userId,String name,String email,String payStatus){
  	Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("updateCertUser");
      al.add(new Long(userId));
      al.add(name);
      al.add(email);
      al.add(payStatus);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (ResultObject) result;
  }

  /**
   * Sent under the operation name getCertPayURL.
   */
  public ResultObject getCertificationPaymentURL(long userId){
  	Object result = null;
    try {
      ArrayList al = new ArrayList();
      al.add("getCertPayURL");
      al.add(new Long(userId));
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (ResultObject) result;
  }

  public ResultObject compileJavaFile(String packageName,String fileName,Long projectId,Long userId){
  	Object result  = null;
  	try{
  		ArrayList al = new ArrayList();
  		al.add("compileJavaFile");
  		al.add(packageName);
  		al.add(fileName);
  		al.add(projectId);
  		al.add(userId);
  		result = send_Pl(al, serverURL_PL);
  	}
  	catch(Exception ex){
  		ex.printStackTrace();
  	}
  	return (ResultObject)result;
  }

	/**
	 * The reply is cast to byte[], so a ResultObject reply would throw ClassCastException; if the
	 * send fails, null is returned. Both ids go as decimal strings.
	 */
	public byte[] compileJSPFile(long userId, long projectId, String dirPath,
			String fileName) {
		Object result = null;
		try {
			ArrayList methodParams = new ArrayList();
			methodParams.add("compileJSPFile");
			methodParams.add(userId + "");
			methodParams.add(projectId + "");
			methodParams.add(dirPath);
			methodParams.add(fileName);
			result = send_Pl(methodParams, serverURL_PL);
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return (byte[]) result;

	}
	/**
	 * Ids are sent as decimal strings, for example projectId 7 as "7".
	 */
	public ResultObject compilePackage(String packageName,long projectId,long userId){
		Object result = null ;
		try{
			ArrayList methodParams = new ArrayList();
			methodParams.add("compilePackage");
			methodParams.add(packageName);
			methodParams.add(projectId+"");
			methodParams.add(userId+"");
			result = send_Pl(methodParams, serverURL_PL);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return (ResultObject)result;

	}
}
