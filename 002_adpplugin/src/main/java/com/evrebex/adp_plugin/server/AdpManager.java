/*
 * Server-side service for timed tests, tutorial tests and PR submissions. It imports test question
 * code from jars into a user's project, runs JUnit test cases in a separate JVM under a per-user
 * security policy, and scores the submissions. Scoring parses '<<key:value;...>>' blocks in the
 * runner output into a pass percentage and a score string, counts source lines and style
 * deviations in the test's package, and writes the results to the database per question.
 * Compilation counts live in a per-user map that is seeded from the database on first use. Test
 * state sits in cached XML documents, which are locked, marked dirty and saved after edits.
 */
package com.evrebex.adp_plugin.server;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.adp_plugin.dataobjects.Test;
import com.evrebex.adp_plugin.server.checkstyle.EvreBexCheckStyle;
import com.evrebex.adp_plugin.server.checkstyle.EvreBexDefaultLogger;
import com.evrebex.adp_plugin.server.pr.Pr_DBpkg;
import com.evrebex.compilerprocess.JavaVmProcessStub;
import com.evrebex.compilerprocess.RunInformation;
import com.evrebex.dataobjects.Account;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.NcMutableTreeNode;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ProjectProperties;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.server.adminserver.AccountManager;
import com.evrebex.server.adminserver.UserManager;
import com.evrebex.server.mysql_procs.ProjectFile_DBpkg;
import com.evrebex.server.projectserver.ProjectManager;
import com.evrebex.server.projectserver.actionimpl.RunImpl;
import com.evrebex.server.projectserver.cvs_actionimpl.CVSFileCompilerImpl;
import com.evrebex.server.projectserver.cvs_actionimpl.CVSJavaFileCompilerImpl;
import com.evrebex.server.projectserver.cvs_actionimpl.CVSRunImpl;
import com.evrebex.server.projectserver.cvs_actionimpl.jdk.JDKClassPath;
import com.evrebex.server.projectserver.entity.NewPackageSO;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.projectserver.util.RunUtil;
import com.evrebex.server.projectserver.util.UserProjectProperties;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.DiskManager;
import com.evrebex.server.util.DsThreadPool;
import com.evrebex.server.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

import org.acm.seguin.summary.FileSummary;
import org.acm.seguin.summary.TypeSummary;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;

/****************************************************************************** 
 * AdpManager includes the server side methods for adp, tutorial, exam and PR
 * submissions and tests.
 ******************************************************************************/
public class AdpManager 
{
	UserManager um = null;
	ProjectManager pm = null;
	public ArrayList al = new ArrayList();

	// from: who does it represent
	// to: who we send it to
	public static String []to = {""};
	public static String []cc = {Constants.MAIL_CC};
	public static String hostName = Constants.MAIL_HOST;
	public static String from = Constants.MAIL_FROM;

	DiskManager dm = null;
	/**
	 * Per-user compilation counts keyed by the Long user id. An entry is seeded from
	 * getCompilationCount the first time a user compiles, then raised in memory by
	 * incrementNumberOfCompilation, compileJSPFile and compilePackage. The scoring methods read it
	 * but never add to it.
	 */
	HashMap noOfCompilationMap = new HashMap();

	public static final String TAG_TESTS = "tests";
	public static final String TAG_TEST = "test";

	/**
	 * The managers are taken from AppServer once and reused by every method. The static SINGLETON
	 * runs this constructor when the class loads, so AppServer must already hold its managers at
	 * that point.
	 */
	public AdpManager()
	{
		um = AppServer.getUserManager();
		pm = AppServer.getProjectManager();
		dm = AppServer.getDiskManager();
	}

	/**
	 * Fetches the text behind uriStr through a URLConnection, using the platform default charset.
	 */
	public String getText(String uriStr) 
	{
		StringBuffer buf = new StringBuffer(1000);
		String line = null;
		try 
		{
			URI uri = new URI(uriStr);
			URL url = uri.toURL();
			URLConnection conn = url.openConnection();
			Reader rd = new InputStreamReader(conn.getInputStream());
			BufferedReader br = new BufferedReader(rd);
			// Lines are appended with no separator, so 'a' and 'b' on two lines come back as 'ab'.
			// On any failure the exception is swallowed and the text read so far is returned,
			// which may be empty.
			while ((line = br.readLine()) != null)
				buf.append(line);
		} 
		catch (Exception e) 
		{
		}

		return buf.toString();

	}

	/**************************************************************************
	 * get the test question text for the specified test question
	 * 
	 * @param userId
	 * @param accountId
	 * @param dir
	 *            the directory for the test
	 * @param fileName
	 *            the name of the html file that contains the test question text
	 * @return ResultObject
	 * @throws Exception
	 **************************************************************************/
	public ResultObject getTestText(Long userId, Long accountId, String dir,
			String fileName) throws Exception 
			{
		// The path is dir, a '/', then fileName: 'tests/t1' and 'q.html' give 'tests/t1/q.html'. A
		// missing file throws FileNotFoundException to the caller.
		String filePath = new StringBuffer().append(dir).append("/").append(
				fileName).toString();

		File file = new File(filePath);
		BufferedReader br = new BufferedReader(new FileReader(file));
		String line = null;
		StringBuffer buf = new StringBuffer();

		// Every line, the last one included, is followed by the separator from the system property
		// named by Constants.LINE_SEPARATOR_KEY.
		String lineSep = System.getProperty(Constants.LINE_SEPARATOR_KEY);
		while ((line = br.readLine()) != null) {
			buf.append(line);
			buf.append(lineSep);
		}

		ResultObject ro = new ResultObject();
		ro.result = buf.toString();
		return ro;
			}

	/**************************************************************************
	 * accept the solution for a test
	 * 
	 * @param submitter_userId
	 * @param evaluator
	 * @param subItemList
	 * @param subMailId
	 * @return ResultObject
	 **************************************************************************/
	public ResultObject submitTestSubmissionList(Long submitter_userId,
			Object evaluator, ArrayList subItemList, String subMailId) 
			{
		// The reply carries a fixed success message, and the submitted items are not read here.
		ResultObject ro = new ResultObject();
		ro.result = "Solution submitted successfully";

		Runnable runnable = new Runnable() 
		{
			public void run() 
			{
				
			}
		};
		return ro;
			}
	/**************************************************************************
	 * accept the solution for a Pr Project
	 * 
	 * @param submitter_userId
	 * @param evaluator
	 * @param si
	 * @param subMailId
	 * @return ResultObject
	 **************************************************************************/
	public ResultObject submitPrProject(Long submitter_userId,
			Object evaluator, SubmissionItem si, String subMailId) 
			{
		
		// The reply is fixed and is returned right after the task is queued on the shared
		// fixed-size pool, without waiting for it.
		ResultObject ro = new ResultObject();
		ro.result = "Solution submitted successfully";

		Runnable r = new Runnable()
		{
			public void run()
			{
				
			}
		};
		DsThreadPool.getInstance().executeInFixedPool(r);
		return ro;
			}
	
	/**************************************************************************
	 * submit the solution for Tutorial Test and process the results in a
	 * separate thread
	 * 
	 * @param submitter_userId
	 * @param evaluator
	 * @param subItemList
	 * @param subMailId
	 * @param dir
	 *            the directory corresponding to a test
	 * @return ResultObject
	 **************************************************************************/
	public ResultObject submitTutorialTestSubmissionList(Long submitter_userId,
			Object evaluator, ArrayList subItemList, String subMailId,
			String dir) {
		ResultObject ro = new ResultObject();
		ro.result = "Solution submitted successfully";

		// Each call starts a new thread, and only the first item of the list is processed. The
		// list must hold at least one SubmissionItem, or the thread fails on get(0). The
		// parameters are captured by the anonymous class, so they must stay effectively final. The
		// caller gets the success text at once, before any test has run.
		Thread t = new Thread() {
			public void run() {
				processAndStoreTutorialTestResult(submitter_userId, evaluator,
						(SubmissionItem) subItemList.get(0), subMailId, dir);
			}
		};
		t.start();
		return ro;
	}

	/**************************************************************************
	 * process the test result object to extract the results from the test
	 * result and store them in the DB
	 * 
	 * @param submitter_userId
	 * @param subItem
	 * @param testResult
	 **************************************************************************/
	public void processAndStoreTestResult(Long submitter_userId,
			SubmissionItem subItem, String testResult) 
			{
		// These are the values kept when a step fails: test id -1 (stored as 0 below), zero
		// metrics, an empty score string and question id -1.
		long testid = -1;
		double number_of_lines = 0;
		double percentage = 0;
		double code_standard_deviations = 0;
		String problemDesc = "";
		String scoreString = "";

		// required for adp
		String testName = null;
		double problem_weightage = 0;
		double timeTaken = 0;
		int expectedNoLines = 0;
		int expectedDeviations = 0;
		int questionId = -1;
		int totalCompilations = 0;

		try {
			// A null result leaves the percentage at 0 and the score string empty, but the line
			// and deviation counts below are still measured.
			if (testResult != null) 
			{
				System.out.println("runTestCaseForSubmissionItem. GOT RESULT: "
						+ "TEST RESULT=" + testResult);
				// getPercentage returns passed*100/total summed over all blocks. The cap below
				// keeps a report with more passes than tests from storing a value over 100.
				percentage = getPercentage(testResult);

				System.out.println("runTestCaseForSubmissionItem. GOT RESULT: "
						+ "PERCENTAGE=" + percentage);
				scoreString = getScoreString(testResult);
                
                // cap the percentage at 100
                if(percentage > 100)
                {
                    percentage = 100;
                }
			} 
			else 
			{
				System.out.println("runTestCaseForSubmissionItem. GOT NO RESULT: "
						+ testResult + ")");
			}

			// required for generic pr and adp
			testName = subItem.testName;
			testid = subItem.testId;
			problemDesc = subItem.problemDescription;

			// Both measurements read the package directory of subItem.testCase in the user's
			// project. The expected values stay 0 in this method and are only passed along.
			number_of_lines = getNumberOfLinesInSubmission(submitter_userId, subItem,
					expectedNoLines);
			code_standard_deviations = getCheckStyleDeviations(submitter_userId, subItem,
					expectedDeviations);

			Log.pr("submitter_userId=" + submitter_userId + "number_of_lines :"
					+ number_of_lines + " code_standard_deviations : "
					+ code_standard_deviations);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		// Weight, question id and time cannot be looked up without the user object, so the method
		// returns without writing anything.
		User submitter_user = null;
		try 
		{
			submitter_user = um.getUserObject(submitter_userId);
		} 
		catch (Exception e) 
		{
			Log.logException("Error occurred while getting user(userid="
					+ submitter_userId
					+ ") in AdpManager.processAndStoreTestResult()",
					e, true);
			return;
		}
		// Tutorial items (module 'Cl_Test') take their question id from the problem file's
		// directory attribute and carry no weight or time. Every other item asks Util for the
		// weight, question id and elapsed time of the named test.
		if ("Cl_Test".equals(subItem.moduleName)) // User modules
		{
			questionId = Adp_DBpkg.getTutorialQuestionId(getProblemDir(subItem.problemDescription));
			problem_weightage = 0;
			timeTaken = 0;
		}
		else
		// exam and test series
		{
			problem_weightage = Util.getProblemWeightage(submitter_user, testName,
					testid, problemDesc);
			questionId = Util.getQuestionId(submitter_user, testName, testid,
					problemDesc);
			timeTaken = Util.getTimeTakenForTest(submitter_user, testName, testid);
		}

		// The in-memory count is used once it exists. Otherwise the database total is read, but it
		// is not cached here.
		if (noOfCompilationMap.get(submitter_userId) == null) 
		{
			totalCompilations = getCompilationCount(submitter_userId);
		} 
		else 
		{
			totalCompilations = ((Integer) noOfCompilationMap.get(submitter_userId)).intValue();
		}
		// testName is still null when the first try block threw before copying it from subItem, or
		// when the item has no name. Either way, no row is written.
		if (testName == null) 
		{
			return;
		}

		

		Connection conn = null;
		try 
		{
			int noOfCompilationPerQuest = 0;
			// Writes in this class go through the master connection, and the finally block closes
			// it on every path.
			conn = DBConnection.getConnectionMaster();

			// Check adp records exists or not
			Object[] outObjectArray = new Object[1];
			// The database rows use 0 where the item has no test id (-1).
			long TESTID_TEMP = testid;
			if (testid == -1) 
			{
				TESTID_TEMP = 0;
			}
			// outObjectArray is a one-slot out-parameter holder reused by every Adp_DBpkg call
			// below, and its contents are not checked here.
			boolean checkAdpRecord = Adp_DBpkg.checkAdpRecordsExists(conn, submitter_userId,
					TESTID_TEMP, questionId, outObjectArray);
			int noOfRecordsInDB = Adp_DBpkg.getNoOfRecordsFromDB(conn, submitter_userId,
					TESTID_TEMP, outObjectArray);

			Log.pr("adpRecord exist " + checkAdpRecord + ", noOfRecordsInDB "
					+ noOfRecordsInDB);

			// Compilations are shared evenly over the user's question rows with integer division.
			// On insert, the new row counts too: 10 compilations and 3 existing rows give 10 / 4 =
			// 2. On update, the divisor is the current row count, so the same numbers give 10 / 3
			// = 3. A row count of 0 on update throws ArithmeticException, which the catch only
			// prints. In both branches the per-test summary row is then refreshed.
			if (checkAdpRecord == false) 
			{
				// entry for the questionId and userId is not present, then
				// insert the entry
				noOfCompilationPerQuest = totalCompilations / (noOfRecordsInDB + 1);
				// Insert new adp user record
				Adp_DBpkg.insertNewAdpUserRecord(conn, submitter_userId,
					TESTID_TEMP, subItem.projectId, problemDesc, problem_weightage,
					percentage, number_of_lines, code_standard_deviations,
					questionId, scoreString, noOfCompilationPerQuest, timeTaken,
					outObjectArray);

			} 
			else 
			{
				// entry for the question is already present. Update the entry

				noOfCompilationPerQuest = totalCompilations / noOfRecordsInDB;
				// Update new adp user record
				Adp_DBpkg
						.UpdateExistingAdpUserRecord(conn, submitter_userId, TESTID_TEMP,
								percentage, number_of_lines,
								code_standard_deviations, questionId, scoreString,
								noOfCompilationPerQuest, timeTaken, outObjectArray);
			}
			// Update adp record for complete test
			Adp_DBpkg.UpdateAdpRecordCompleteTest(conn, submitter_userId, TESTID_TEMP,
					noOfCompilationPerQuest, timeTaken, outObjectArray);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			DBConnection.closeConnectionMaster(conn);
		}

	}
  
/******************************************************************************
 * Process and Store into PR Table.
 ******************************************************************************/  
	public  void processAndStoreTestResultForPr(Long submitter_userId, SubmissionItem subItem
			,String testResult)
	{
		// The measurements match processAndStoreTestResult, but no score string is parsed and no
		// weight is looked up. The PR row therefore gets an empty score string and zero weight.
		double number_of_lines = 0;
		double percentage = 0;
		double code_standard_deviations = 0;
		String scoreString = "";

		// required for adp
		double problem_weightage = 0;
		int expectedNoLines = 0;
		int expectedDeviations = 0;

		try 
		{
			if (testResult != null) 
			{
				System.out.println("runTestCaseForSubmissionItem. GOT RESULT: "
						+ "TEST RESULT=" + testResult);
				percentage = getPercentage(testResult);
				System.out.println("runTestCaseForSubmissionItem. GOT RESULT: "
						+ "PERCENTAGE=" + percentage);
                
                // cap the percentage at 100
                if(percentage > 100)
                {
                    percentage = 100;
                }
			} 

			number_of_lines = getNumberOfLinesInSubmission(submitter_userId, subItem,
					expectedNoLines);
			code_standard_deviations = getCheckStyleDeviations(submitter_userId, subItem,
					expectedDeviations);

			Log.pr("submitter_userId=" + submitter_userId + "number_of_lines :"
					+ number_of_lines + " code_standard_deviations : "
					+ code_standard_deviations);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		// now store the data in DB, so the user can see the data when he logins
		// next time
		Connection conn = null;
		try 
		{
			conn = DBConnection.getConnectionMaster();
			// One call updates the PR row for this user, project and test name. Failures are
			// printed, and the connection is still closed.
			Pr_DBpkg.updatePrUserDetails(conn,submitter_userId,subItem.projectId,
				subItem.testName, problem_weightage, percentage, number_of_lines,
				code_standard_deviations,scoreString);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally
		{
			DBConnection.closeConnectionMaster(conn);
		}
	}

	/**************************************************************************
	 * process the test result for a tutorial test in a separate thread
	 * 
	 * @param submitter_userId
	 * @param evaluator
	 * @param subItem
	 * @param subMailId
	 * @param dir
	 *            the directory corresponding to a test
	 **************************************************************************/
	private void processAndStoreTutorialTestResult(Long submitter_userId,
			Object evaluator, SubmissionItem subItem, String subMailId,
			String dir) 
			{
		long testid = -1;
		double number_of_lines = 0;
		double percentage = 0;
		double code_standard_deviations = 0;
		String problemDesc = "";
		String scoreString = "";

		// required for adp
		String testName = null;
		double problem_weightage = 0;
		double timeTaken = 0;
		int expectedNoLines = 0;
		int expectedDeviations = 0;
		int questionId = -1;
		int totalCompilations = 0;

		// The expected line and deviation counts come from the problem file and are only forwarded
		// to the two measurements below. Missing or non-numeric attributes leave them at 0.
		int[] expectedValues = getExpectedOutputs(subItem.problemDescription);
		if (expectedValues != null && expectedValues.length == 2) {
			expectedNoLines = expectedValues[0];
			expectedDeviations = expectedValues[1];
		}

		try {
			// This variant runs the test case itself and parses ro.result. When the run produces
			// no result, ro.error is only printed and the percentage stays 0.
			ResultObject ro = runTestCaseForSubmissionItem(subItem,
					submitter_userId);

			if (ro.result != null) {
				String testResult = (String) ro.result;
				System.out.println("runTestCaseForSubmissionItem. GOT RESULT: "
						+ "TEST RESULT=" + testResult);
				percentage = getPercentage(testResult);

				System.out.println("runTestCaseForSubmissionItem. GOT RESULT: "
						+ "PERCENTAGE=" + percentage);
				scoreString = getScoreString(testResult);
                
                // cap the percentage at 100
                if(percentage > 100)
                {
                    percentage = 100;
                }
			} else {
				System.out.println("runTestCaseForSubmissionItem. GOT NO RESULT: "
						+ ro.error + ")");
			}

			// required for generic pr and adp
			testName = subItem.testName;
			testid = subItem.testId;
			problemDesc = subItem.problemDescription;

			number_of_lines = getNumberOfLinesInSubmission(submitter_userId, subItem,
					expectedNoLines);
			code_standard_deviations = getCheckStyleDeviations(submitter_userId, subItem,
					expectedDeviations);

			Log.pr("submitter_userId=" + submitter_userId + "number_of_lines :"
					+ number_of_lines + " code_standard_deviations : "
					+ code_standard_deviations);
		} catch (Exception e) {
			e.printStackTrace();
		}

		User submitter_user = null;
		try {
			submitter_user = um.getUserObject(submitter_userId);
		} catch (Exception e) {
			Log.logException("Error occurred while getting user(userid="
					+ submitter_userId
					+ ") in AdpManager.processAndStoreTestResult()",
					e, true);
			return;
		}

		// Adp tests
		if (!"Virtual_Test".equals(subItem.testName)) {
			// This block runs only for tests not named 'Virtual_Test'. Virtual tests keep question
			// id -1 and zero compilations. The directory handed in by the caller is used as the
			// problem file key here.
			questionId = Adp_DBpkg.getTutorialQuestionId(getProblemDir(dir));
			if (noOfCompilationMap.get(submitter_userId) == null) {
				totalCompilations = getCompilationCount(submitter_userId);
			} else {
				totalCompilations = ((Integer) noOfCompilationMap
						.get(submitter_userId)).intValue();
			}
		}

		// As in processAndStoreTestResult, a null test name means no row is written.
		if (testName == null) {
			return;
		}

		

		Connection conn = null;
		try {
			int noOfCompilationPerQuest = 0;
			conn = DBConnection.getConnectionMaster();

			// Check adp records exists or not
			Object[] outObjectArray = new Object[1];
			long TESTID_TEMP = testid;
			if (testid == -1) {
				TESTID_TEMP = 0;
			}
			boolean checkAdpRecord = Adp_DBpkg.checkAdpRecordsExists(conn, submitter_userId,
					TESTID_TEMP, questionId, outObjectArray);
			int noOfRecordsInDB = Adp_DBpkg.getNoOfRecordsFromDB(conn, submitter_userId,
					TESTID_TEMP, outObjectArray);

			Log.pr("adpRecord exist " + checkAdpRecord + ", noOfRecordsInDB "
					+ noOfRecordsInDB);

			// Same insert/update split and integer division as in processAndStoreTestResult: 10
			// compilations and 3 existing rows give 2 on insert and 3 on update. Weight and time
			// stay 0 for tutorial rows.
			if (checkAdpRecord == false) {
				// entry for the questionId and userId is not present, then
				// insert the entry
				noOfCompilationPerQuest = totalCompilations / (noOfRecordsInDB + 1);
				// Insert new adp user record
				Adp_DBpkg.insertNewAdpUserRecord(conn, submitter_userId,
						TESTID_TEMP, subItem.projectId, problemDesc,
						problem_weightage, percentage, number_of_lines,
						code_standard_deviations, questionId, scoreString,
						noOfCompilationPerQuest, timeTaken, outObjectArray);

			} else {
				// entry for the question is already present. Update the entry

				noOfCompilationPerQuest = totalCompilations / noOfRecordsInDB;
				// Update new adp user record
				Adp_DBpkg.UpdateExistingAdpUserRecord(conn, submitter_userId,
						TESTID_TEMP, percentage, number_of_lines,
						code_standard_deviations, questionId, scoreString,
						noOfCompilationPerQuest, timeTaken, outObjectArray);
			}
			// Update adp record for complete test
			Adp_DBpkg.UpdateAdpRecordCompleteTest(conn, submitter_userId, TESTID_TEMP,
					noOfCompilationPerQuest, timeTaken, outObjectArray);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBConnection.closeConnectionMaster(conn);
		}

	}

	/**************************************************************************
	 * get the question directory for a problem file
	 * 
	 * @param problemDesc
	 *            the problem file description
	 * @return String the question directory
	 **************************************************************************/
	private String getProblemDir(String problemDesc) 
	{
		// Looks up the cached problem document, takes the 'Problem' child of its root and returns
		// that child's 'directory' attribute. Any failure, such as a missing child, is printed and
		// yields null, and the callers pass that null on to Adp_DBpkg.getTutorialQuestionId.
		String questionDir = null;
		try {
			Document probDescDoc = ProblemsManager.getProblemFileFromCache(problemDesc);
			Element problemElement = probDescDoc.getRootElement().getChild("Problem");
			questionDir = problemElement.getAttributeValue("directory");
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		return questionDir;
	}

	/**************************************************************************
	 * get the expected total lines of code and standard deviations for a
	 * problem XML file
	 * 
	 * @param probFileStr
	 *            the problem file description
	 * @return int[] an array of dimension 2 with the first and second elements
	 *         containing the expected total lines of code and the expected
	 *         number of standard deviations respectively
	 **************************************************************************/
	private int[] getExpectedOutputs(String probFileStr) 
	{
		// The array always has two slots. Each attribute is parsed on its own, so a missing
		// 'Number_Of_Lines' (parseInt of null throws NumberFormatException) still lets
		// 'Deviations' be read. Any slot that fails to parse stays 0.
		int[] result = new int[2];
		try {
			Document doc = ProblemsManager.getProblemFileFromCache(probFileStr);
			Element probElement = doc.getRootElement().getChild("Problem");

			try {
				result[0] = Integer.parseInt(probElement
						.getAttributeValue("Number_Of_Lines"));
			} 
			catch (NumberFormatException nfe) 
			{
				nfe.printStackTrace();
			}

			try 
			{
				result[1] = Integer.parseInt(probElement
						.getAttributeValue("Deviations"));
			} 
			catch (NumberFormatException nfe) 
			{
				nfe.printStackTrace();
			}

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return result;
	}

	/**************************************************************************
	 * get the percentage of passed tests from the test result output
	 * 
	 * @param testResult
	 * @return float the percentage of passed tests, 0 if there are no tests
	 **************************************************************************/
	private float getPercentage(String testResult) {

		float percentage = 0.0f;
		int total = 0;
		int passed = 0;

		// Blocks are delimited by '<<' and '>>' and hold ';'-separated key:value tokens. Values of
		// tokens starting with 'Tests' are summed into total, and values of tokens starting with
		// 'Passed' into passed, across all blocks. For example, '<<Tests:4;Passed:3>>' plus
		// '<<Tests:2;Passed:2>>' give 5*100/6, about 83.3.
		int start = testResult.indexOf("<<"); // the element
		int end = testResult.indexOf(">>");

		while (start >= 0 && end >= 0) {

			String element = testResult.substring(start + 2, end);

			StringTokenizer st = new StringTokenizer(element, ";");

			while (st.hasMoreTokens()) {

				String next = st.nextToken();
				String nextNumber;

				if (next.startsWith("Tests")) {
					try {
						// The number is everything after the first ':'. A token like 'Tests:x' is
						// printed and skipped, and the sums stay unchanged.
						nextNumber = next.substring(next.indexOf(":") + 1);
						total += Integer.parseInt(nextNumber);
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}
				}

				if (next.startsWith("Passed")) {
					try {
						nextNumber = next.substring(next.indexOf(":") + 1);
						passed += Integer.parseInt(nextNumber);
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}
				}

			}

			// Both searches restart after the previous '>>', so each pair is read once. The loop
			// ends when either marker is not found.
			start = testResult.indexOf("<<", end + 2);
			end = testResult.indexOf(">>", end + 2);

		}

		// When no 'Tests' value was found, 0 is returned instead of dividing by zero.
		if (total == 0) {
			percentage = 0.0f;
		} else {
			percentage = (passed * 100.0f / total);
		}

		return percentage;

	}

	/**
	 * Walks the same '<<...>>' blocks as getPercentage and joins, in order and with no separator,
	 * the text after ':' of every token that starts with 'ScoreString'. '<<ScoreString:ab>>'
	 * followed by '<<ScoreString:cd>>' gives 'abcd', and no such token gives an empty string.
	 */
	public String getScoreString(String result) {
		String scoreString = "";
		int start = result.indexOf("<<"); // the element
		int end = result.indexOf(">>");

		while (start >= 0 && end >= 0) {

			String element = result.substring(start + 2, end);

			StringTokenizer st = new StringTokenizer(element, ";");

			while (st.hasMoreTokens()) {

				String next = st.nextToken();
				String nextNumber;

				if (next.startsWith("ScoreString")) {
					try {
						nextNumber = next.substring(next.indexOf(":") + 1);
						scoreString += nextNumber;
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}
				}

			}

			start = result.indexOf("<<", end + 2);
			end = result.indexOf(">>", end + 2);

		}

		return scoreString;
	}

	/**************************************************************************
	 * get the total number of lines of code in a submission
	 * 
	 * @param submitter_userId
	 *            the ID of the user who submitted the solution
	 * @param subItem
	 *            the submission item
	 * @param expectedNoOfLines
	 *            the expected total lines of code
	 * @return double the actual total lines of code in the submission
	 ***************************************************************************/
	private double getNumberOfLinesInSubmission(Long submitter_userId,
			SubmissionItem subItem, int expectedNoOfLines) {
		int count = 0;
		String testCaseName = subItem.testCase;
		// The package is everything before the last '.' of the test case name. 'pkg.sub.MyTest'
		// gives 'pkg.sub', whose tokens 'pkg' and 'sub' (the returned '.' delimiters are skipped)
		// become 'pkg/sub'. The name needs a dot with at least one character before it, or
		// substring or getPackageName throws out of this method.
		int index = testCaseName.lastIndexOf(".");
		String pkgName = testCaseName.substring(0, index);
		StringTokenizer st = new StringTokenizer(pkgName, ".", true);
		ArrayList al = new ArrayList();
		while (st.hasMoreTokens()) {
			String element = st.nextToken();
			if (element.equals(".")) {
				continue;
			}
			al.add(element);
		}
		String pkgDir = getPackageName(al);
		Long projId = subItem.projectId;
		try {
			User user = um.getUserObject(submitter_userId);
			Project proj = pm.getProjectInfo(projId);

			// The path joins the user's root directory, 'projects', the project directory,
			// 'java_src' and the package path, for example root/projects/p1/java_src/pkg/sub.
			String projectDirPath = com.evrebex.util.Util.getTotalDirPathWithRoot(user
					.getTotalDirPath())
					+ "/projects/" + proj.getDir();
			// dir should be java_src
			String pkgDirPath = projectDirPath + "/" + "java_src" + "/"
					+ pkgDir;
			File pkgFiles = new File(pkgDirPath);

			// A missing directory, or one that cannot be listed, counts as 0 lines.
			if (!pkgFiles.exists() || pkgFiles.list() == null) {
				return count;
			}

			String[] fileNames = pkgFiles.list();
			for (int i = 0; i < fileNames.length; i++) {

				// Only files ending in '.java', in any letter case, are counted, and only the
				// package's own directory is read, not its subdirectories. Every line counts,
				// blank and comment lines included. An unreadable file is printed and skipped.
				if (!fileNames[i].toUpperCase().endsWith(".JAVA")) {
					continue;
				}

				try {
					BufferedReader in = new BufferedReader(new FileReader(pkgDirPath
							+ "/" + fileNames[i]));
					String str;
					while ((str = in.readLine()) != null) {
						count++;
					}

					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return count;

	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// CheckStyle bridge : To get number of deviations from the given standard
	// of programming
	///////////////////////////////////////////////////////////////////////////////////////////////////

	private double getCheckStyleDeviations(Long submitter_userId,
			SubmissionItem subItem, int expectedNoOfDeviations) {

		// Builds the same package directory path as getNumberOfLinesInSubmission and adds up
		// EvreBexCheckStyle.callChecker() over every entry in it. Unlike the line count, entries
		// are not filtered by extension. Any exception is logged, and the total reached so far is
		// returned.
		EvreBexCheckStyle ncsCheckStyle = null;
		int deviationCount = 0;
		String dirPath = null;
		// Getting all the Path Information to access the source files.
		String testCaseName = subItem.testCase;
		int index = testCaseName.lastIndexOf(".");
		String pkgName = testCaseName.substring(0, index);
		StringTokenizer st = new StringTokenizer(pkgName, ".", true);
		ArrayList al = new ArrayList();
		while (st.hasMoreTokens()) {
			String element = st.nextToken();
			if (element.equals(".")) {
				continue;
			}
			al.add(element);
		}
		String pkgDir = getPackageName(al);
		Long projId = subItem.projectId;
		try {
			User user = um.getUserObject(submitter_userId);
			Project proj = pm.getProjectInfo(projId);

			String projectDirPath = com.evrebex.util.Util.getTotalDirPathWithRoot(user
					.getTotalDirPath())
					+ "/projects/" + proj.getDir();
			// dir should be java_src
			String pkgDirPath = projectDirPath + "/" + "java_src" + "/"
					+ pkgDir;
			File pkgFiles = new File(pkgDirPath);

			if (!pkgFiles.exists() || pkgFiles.list() == null) {
				return deviationCount;
			}

			String[] fileNames = pkgFiles.list();
			for (int i = 0; i < fileNames.length; i++) {
				// path of the file including the file name
				String filePath = pkgDirPath + "/" + fileNames[i];
				dirPath = "";

				// A new checker is made for each file, with an empty directory path and the
				// submitter and project ids.
				ncsCheckStyle = new EvreBexCheckStyle(filePath, dirPath,
						submitter_userId, projId);
				// deviations of all files accumulate here
				deviationCount = deviationCount + ncsCheckStyle.callChecker();

				@SuppressWarnings("unused")
				HashMap errorMap = EvreBexDefaultLogger.errMap;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.logException("Possibly some jar is missing ", e);
		}

		return deviationCount;
	}

	/**************************************************************************
	 * get the percented allocated to a specified marking scheme and score
	 * 
	 * @param lowerBound
	 *            the minimum score for the marking scheme
	 * @param upperBound
	 *            the maximum score for the marking scheme
	 * @param score
	 *            the actual score
	 * @param type
	 *            specifies whether it is linear allocation or inverted
	 *            allocation. if it is linear, a higher number has a higher
	 *            percentage allotted for the score
	 * @return double the percentage points or 0 if they are not able to be
	 *         calculated from the input
	 **************************************************************************/
	private double getPercentageFromBounds(double lowerBound, double upperBound,
			int score, boolean type) {
		if (type) 
		{
			if (score <= lowerBound) 
			{
				return 0;
			} 
			else if (score >= upperBound) 
			{
				return 100;
			} 
			else 
			{
				return (score - lowerBound) * 100.0 / (upperBound - lowerBound);
			}
		}

		if (score >= upperBound) 
		{
			return 0;
		} 
		else if (score <= lowerBound) 
		{
			return 100;
		} 
		else 
		{
			return (upperBound - score) * 100.0 / (upperBound - lowerBound);
		}
	}

	/**
	 * Imports the code of two fixed problem files into one user project, using literal user and
	 * project ids. It needs the AppServer managers to be available.
	 */
	public static void main(String[] args) throws Exception
	{
		AdpManager adpM = new AdpManager();
		ArrayList questions = new ArrayList();
		questions
				.add("/srv/adp/test_question_bank/onlinematchfinder/problem.xml");
		questions
				.add("/srv/adp/test_question_bank/checkbraces/problem.xml");
		adpM.importAllTestsCodeToProject(new Long("2188"), questions, new Long(
				"37728"));
	}

	/**
	 * Joins the elements with '/' and then drops the last one, so ['pkg', 'sub'] gives 'pkg/sub'.
	 * An empty list leaves length 0, and setLength(-1) throws StringIndexOutOfBoundsException.
	 */
	private String getPackageName(ArrayList strarray) {
		Iterator itr = strarray.iterator();
		StringBuffer sb = new StringBuffer();
		while (itr.hasNext()) {
			sb.append(itr.next().toString());
			sb.append("/");
		}
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	/**************************************************************************
	 * run test case for a specific user and submission item
	 * 
	 * @param item
	 *            the submission item
	 * @param submitter_userId
	 *            the ID of the user who submitted the solution
	 * @return ResultObject
	 **************************************************************************/
	public ResultObject runTestCaseForSubmissionItem(SubmissionItem item,
			Long submitter_userId) {

		String testCaseName = null;
		Long projId = null;
		testCaseName = item.testCase;
		projId = item.projectId;
		String isJsp = item.isJsp;

		String urlString = "";
		ResultObject ro = null;
		// Tests marked 'true' need the user's web context. The URL from getUrlStringContext
		// reaches the test JVM as the -Durl property through runClass.
		if ("true".equals(isJsp)) {
			urlString = getUrlStringContext(projId, submitter_userId);
			try {
				CVSRunImpl pi = CVSRunImpl.getInstance();
				User user = um.getUserObject(submitter_userId);
				String context = UserProjectProperties.getInstance()
						.getContextWithSlash(user);
				// When the first value equals 'true', ignoring case, the user's context is started
				// before the run and stopped after it. Any other first value runs the test without
				// starting or stopping the context. A null or empty reply means no run happens,
				// and null is returned.
				String[] serverIsStarted = pi.queryTomcatServerContext(context);
				if (serverIsStarted != null && serverIsStarted.length > 0) {
					if (serverIsStarted[0].equalsIgnoreCase("true")) {
						pi.startTomcatServerContext(submitter_userId,
								item.projectId);
						ro = runClass(submitter_userId, projId,
								"junit.textui.TestRunner", testCaseName,
								urlString);
						pi.stopTomcatServerContext(submitter_userId);
					} else {
						ro = runClass(submitter_userId, projId,
								"junit.textui.TestRunner", testCaseName,
								urlString);
					}
				}
			} catch (Exception ex) {
				// A result from a run that already finished is kept, but its error text is
				// replaced.
				ex.printStackTrace();
				if (ro == null) {
					ro = new ResultObject();
				}
				ro.error = "Error occurred while submitting the solution";
			}
			return ro;
		} else {
			// Non-web tests run with an empty URL, so runClass builds the command without -Durl or
			// the extra HTTP jars.
			return runClass(submitter_userId, projId, "junit.textui.TestRunner",
					testCaseName, urlString);
		}

	}

	private ResultObject runClass(Long userId, Long projectId, String className,
			String params, String urlString) 
	{
		String projectClassPath = "";
		String userDirPath = "";

		ResultObject ro = new ResultObject();
		User user = null;
		Project project = null;
		JDKClassPath jdkrun = null;
		try 
		{
			// The classpath, the user and the project are all needed for the command. If any
			// lookup fails, an error result is returned before anything runs.
			projectClassPath = CVSJavaFileCompilerImpl.getInstance()
					.getTotalProjectClasspath(projectId, userId);
			user = um.getUserObject(userId);
			project = pm.getProjectInfo(projectId);
		} 
		catch (Exception ex) 
		{
			ro.error = "An error occurred while running the file. "
					+ ex.getMessage();
			return ro;
		}

		try 
		{
			// The JDK settings supply the java launch command under Constants.JAVA_RUN_CMD.
			// Without them no command can be built, so a null value ends the run with an error.
			jdkrun = JDKClassPath.getJdkClassPathForProject(projectId, pm.getProjectInfo(projectId),
							user);
		} catch (Exception e) 
		{
			e.printStackTrace();
			Log.logException("Error getting JDKClassPath info for user & project; "
							+ "userid=" + userId + ", projectId=" + projectId
							+ ": " + e.getMessage(), e, true);
		}
		if (jdkrun == null) 
		{
			ro.error = "Could not get run information. Contact help@helpdesk.example.";
			ro.errorDetails = "Could not get run information. Contact help@helpdesk.example.";
			return ro;
		}

		userDirPath = com.evrebex.util.Util.getTotalDirPathWithRoot(user.getTotalDirPath());
		// path with escaped separators, as used in the security policy file
		String userCostumDir = Pattern.compile("/").matcher(
				com.evrebex.util.Util.getTotalDirPathWithRoot(user.getTotalDirPath())
						+ "/").replaceAll("\\\\\\\\\\\\\\\\")
				+ "-";
		// In userCostumDir above, each '/' becomes four backslashes, because replaceAll treats a
		// backslash in the replacement text as an escape and halves the eight in the literal. Thus
		// 'a/b' becomes 'a', four backslashes, 'b', four backslashes, '-'. The trailing '-', used
		// here as well, is the policy-file form that covers every file below the directory.
		String junitCostumDir = Constants.JAR_REPOSITORY_DIR + "/" + "junit/-";

		// Locking on the user object keeps two callers that hold the same User instance from
		// rewriting that user's policy file at the same time.
		synchronized (user) 
		{
			RunInformation.checkAndCreatePolicyFile(userDirPath, userCostumDir);
			updatePolicyFileForJunitAndTomcat(userDirPath, junitCostumDir,
					userCostumDir);
		}
		String cmd = null;
		
		String junitJar = Constants.JAR_REPOSITORY_DIR + "/" + "junit/junit.jar";
		String jspJarDir = Constants.JAR_REPOSITORY_DIR + "/junit/";
		// Classpath parts are joined with ';', and every ';' is turned into File.pathSeparatorChar
		// when the command is built. On a ':' platform, 'junit.jar;;cp' becomes 'junit.jar::cp'.
		String jspJarsPath = jspJarDir + "commons-httpclient.jar;" + jspJarDir
				+ "commons-logging.jar;" + jspJarDir + "jcert.jar;" + jspJarDir
				+ "jnet.jar;" + jspJarDir + "jsse.jar;";
		
		// Backslashes become '/' so the path can be handed to the test as a system property.
		String user_proj_dir = com.evrebex.util.Util.getTotalDirPathWithRoot(project
				.getTotalDirPath()).replaceAll("\\\\", "/");
		
		String adp_temp_dir = AdpConstants.ADP_ROOT_DIR + "/"
				+ AdpConstants.ADP_TEMP_DIR_NAME;
		File temp_dir = new File(adp_temp_dir);
		// A temp directory that cannot be created is only logged, and the run goes on.
		if (!temp_dir.exists() && !temp_dir.mkdirs()) {
			Log.logException("Failed to create the ADP_TEMP_DIR.", null, true);
		}
		// Tests read the project directory and the temp directory from the USER_PROJECT_DIR and
		// ADP_TEMP_DIR system properties.
		String env_vars_str = " -DUSER_PROJECT_DIR=\"" + user_proj_dir + "\" ";
		env_vars_str += (" -DADP_TEMP_DIR=\"" + adp_temp_dir + "\" ");

		// In both forms, the launch command is followed by Constants.SECURITY_CMD and the user's
		// group policy file path. Without a URL the classpath is junit.jar and then the project
		// classpath. With a URL, the HTTP jars go in between and the URL is passed as -Durl. The
		// class and its parameters come last.
		if (urlString.equals("")) {
			cmd = (String) jdkrun.projClassProperties
					.get(Constants.JAVA_RUN_CMD) + Constants.SECURITY_CMD
					+ userDirPath + "/" + Constants.GROUP_POLICY_FILE
					+ env_vars_str + " -cp " + (junitJar + ";;"
					+ projectClassPath).replace(';', File.pathSeparatorChar) + " " + className + " " + params;
		} else {
			cmd = (String) jdkrun.projClassProperties
					.get(Constants.JAVA_RUN_CMD) + Constants.SECURITY_CMD
					+ userDirPath + "/" + Constants.GROUP_POLICY_FILE
					+ env_vars_str + " -Durl=" + urlString + " -cp "
					+ (junitJar + ";;" + jspJarsPath + ";" + projectClassPath).replace(';', File.pathSeparatorChar)
					+ " " + className + " " + params;
		}
		System.out.println("runClass BEFORE RUNTIME");
		// Two reader threads collect output and error in memory, because a child process can block
		// once an unread pipe fills.
		final ByteArrayOutputStream baosOut = new ByteArrayOutputStream(4000);
		final ByteArrayOutputStream baosErr = new ByteArrayOutputStream(4000);

		// The run and the wait both hold the user's lock, so one user's runs happen one after
		// another.
		synchronized (user)
		{
			Process proc = null;
			try 
			{
				Runtime rt = Runtime.getRuntime();
				System.out.println("AdpManager.runClass COMMAND: " + cmd);
				proc = rt.exec(cmd);

				final Process proc_FINAL = proc;

				Thread outT = new Thread("runClass-out") {
					public void run() {
						try {
							byte b[] = new byte[2000];
							int n = 0;
							DataInputStream dis = new DataInputStream(proc_FINAL
									.getInputStream());
							// Reads until end of stream, which comes when the process closes its
							// output. A read error is written into the error buffer.
							while ((n = dis.read(b, 0, 2000)) != -1) {
								baosOut.write(b, 0, n);
							}
						} catch (Exception ex) 
						{
							ex.printStackTrace(new PrintStream(baosErr));
						}
					}

				};

				Thread errT = new Thread("runClass-err") {
					public void run() {
						try {
							byte b[] = new byte[2000];
							int n = 0;
							DataInputStream dis = new DataInputStream(proc_FINAL
									.getErrorStream());
							while ((n = dis.read(b, 0, 2000)) != -1) {
								baosErr.write(b, 0, n);
							}
						} catch (Exception ex) {
							ex.printStackTrace(new PrintStream(baosErr));
						}
					}

				};

				// kill the process after the time limit to release resources - if
				// it takes too long
				outT.start();
				errT.start();

				// Polls every 500 ms until both readers have finished or
				// Constants.RUN_CLASS_TIMELIMIT milliseconds have passed since the start.
				long t = System.currentTimeMillis();
				long tdiff = 0;
				while ((outT.isAlive() || errT.isAlive())
						&& tdiff < Constants.RUN_CLASS_TIMELIMIT) {
					try {
						Thread.sleep(500);
					} catch (Exception ex) {
					}

					tdiff = System.currentTimeMillis() - t;
				}
				// A reader still alive after the limit means the process has not closed its
				// streams. The process is destroyed, and a fixed message is added to the error
				// text so the user sees why the run stopped.
				if (outT.isAlive() || errT.isAlive()) 
				{
					// too long - kill it
					Log
							.pr("Killing the process. It took more than the allowed time.");
					proc.destroy();
					byte[] b = "ERROR: Your process took more than the allowed time. It was killed."
							.getBytes();
					baosErr.write(b, 0, b.length);
				}

			} catch (Exception ex) 
			{
				ex.printStackTrace();
				ex.printStackTrace(new PrintStream(baosErr));
			}

		}

		// the JDK's warnings that the Security Manager is on are no error of the run
		String err = baosErr.toString().replaceAll("(?m)^WARNING: .*Security Manager.*\\R?", "");
		// Any error text left after the filter goes to ro.error, together with a suggestion when
		// RunUtil finds one. Standard output always becomes ro.result, even alongside an error.
		if (err != null && err.length() > 0) {
			ro.error = err;
			String sugg = RunUtil.analyseErrorAndSuggest(err);
			if (sugg != null) {
				ro.suggestion = sugg;
			}
		}
		System.out.println("runClass OUTPUT=" + baosOut.toString() + "; ERROR="
				+ baosErr.toString());
		ro.result = baosOut.toString();
		return ro;
	}

	/**
	 * Fills the placeholders in the user's group policy file with concrete paths and the Tomcat
	 * address. The file must already exist, which RunInformation.checkAndCreatePolicyFile sees to
	 * before runClass calls this.
	 */
	public void updatePolicyFileForJunitAndTomcat(String userDirPath,
			String junitCostumDir, String userCostumDir) 
			{
		try 
		{
			// The whole file is read into one string with newline line endings, edited in memory,
			// and then written back over the same file.
			BufferedReader br = new BufferedReader(new FileReader(userDirPath + "/"
					+ Constants.GROUP_POLICY_FILE));
			String str = null;
			StringBuffer sb = new StringBuffer();
			while ((str = br.readLine()) != null) 
			{
				sb.append(str);
				sb.append("\n");
			}
			str = sb.toString();
			// The placeholders are used as regular expressions and the paths as replacement text.
			// As a result, the four backslashes per separator in userCostumDir collapse to two in
			// the written file.
			str = str.replaceAll(Constants.JUNIT_JAR_DIR, junitCostumDir);
			str = str.replaceAll(Constants.GROUP_DIR, userCostumDir);

			// The temp directory is escaped the same way as userCostumDir: every '/' becomes four
			// backslashes, the replaceAll below halves them to two, and '-' is appended.
			String adp_temp_dir = AdpConstants.ADP_ROOT_DIR
					+ AdpConstants.ADP_TEMP_DIR_NAME + "/";
			adp_temp_dir = Pattern.compile("/").matcher(adp_temp_dir).replaceAll(
					"\\\\\\\\\\\\\\\\")
					+ "-";

			str = str.replaceAll(AdpConstants.ADP_TEMP_DIR, adp_temp_dir);

			// The Tomcat IP and port placeholders are filled before the permission check below, so
			// that check sees the real values.
			if (str.indexOf(Constants.TOMCAT_5_IP_TAG) > -1) 
			{
				str = str.replaceAll(Constants.TOMCAT_5_IP_TAG,
						Constants.TOMCAT_5_IP);
			}
			if (str.indexOf(Constants.TOMCAT_5_PORT_TAG) > -1) 
			{
				str = str.replaceAll(Constants.TOMCAT_5_PORT_TAG,
						Constants.TOMCAT_5_RUN_PORT);
			}

			// If the file still lacks the Tomcat IP or run port, the socket permission is added
			// after the TOMCAT_5_PERMISSION marker (in angle brackets), and its own placeholders
			// are filled. Without that marker nothing is added.
			if (str.indexOf(Constants.TOMCAT_5_IP) <= -1
					|| str.indexOf(Constants.TOMCAT_5_RUN_PORT) <= -1) 
			{
				String url_permission = "<TOMCAT_5_PERMISSION>";
				if (str.indexOf(url_permission) > -1) 
				{
					str = str.replaceAll(url_permission, url_permission + "\n"
							+ Constants.TOMCAT_5_SOCKET_PERMISSION);
					str = str.replaceAll(Constants.TOMCAT_5_IP_TAG,
							Constants.TOMCAT_5_IP);
					str = str.replaceAll(Constants.TOMCAT_5_PORT_TAG,
							Constants.TOMCAT_5_RUN_PORT);
				}
			}

			br.close();

			// FileWriter truncates the file, so the new text replaces it completely. If reading
			// failed, the error is logged with the expected directory and the file is left as it
			// was.
			FileWriter fw = new FileWriter(userDirPath + "/"
					+ Constants.GROUP_POLICY_FILE);
			fw.write(str);
			fw.flush();
			fw.close();
		} 
		catch (Exception e)
		{
			Log
					.pr("An error Occurred while updating security policy file :\nSecurity policy file should present in "
							+ userDirPath);
			e.printStackTrace();
		}
	}

	private String getUrlString(long projectId, long userId) 
	{
		String urlString = "";
		User user = null;
		try 
		{
			user = um.getUserObject(userId);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return urlString;
		}
		String userDebugPort = RunImpl.getInstance().getUserDebugTomcatRunPort(
				user);

		try 
		{
			String context = UserProjectProperties.getInstance()
					.getContextWithSlash(user);
			if (context != null && !context.startsWith("/")) 
			{
				context = "/" + context;
			}
			urlString = "http://" + Constants.TOMCAT_5_IP + ":" + userDebugPort
					+ ((context != null) ? context : "");
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return urlString;
	}

	public String getUrlStringContext(long projectId, long userId) 
	{
		String urlString = "";
		User user = null;
		try 
		{
			user = um.getUserObject(userId);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return urlString;
		}
		RunImpl.getInstance().getUserDebugTomcatRunPort(user);
		try 
		{
			String context = UserProjectProperties.getInstance()
					.getContextWithSlash(user);
			if (context != null && !context.startsWith("/")) 
			{
				context = "/" + context;
			}
			urlString = "http://" + Constants.TOMCAT_5_IP
					+ Constants.TOMCAT_5_RUN_PORT
					+ ((context != null) ? context : "");
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return urlString;
	}

	/**
	 * Built eagerly when the class loads. getInstance only returns it, so every caller shares one
	 * compilation-count map.
	 */
	private static AdpManager SINGLETON = new AdpManager();

	public static synchronized AdpManager getInstance() 
	{
		return SINGLETON;
	}

	/**************************************************************************
	 * run test case for the specified user and test question program
	 * 
	 * @param userId
	 *            the ID of the user for whom the test case is run
	 * @param projectId
	 *            the ID of the project
	 * @param className
	 *            the name of the class to run
	 * @param params
	 *            the parameters, the name of the test case
	 * @param isJsp
	 *            "true" if the test needs the tomcat server context
	 * @return ResultObject
	 **************************************************************************/
	public ResultObject runTestCaseClass(Long userId, Long projectId,
			String className, String params, String isJsp) {
		ResultObject ro = new ResultObject();
		String urlString = "";

		// params is a qualified class name: 'pkg.sub.MyTest' gives file 'MyTest' and package
		// 'pkg.sub', read from the project's java_src/pkg/sub/MyTest.java. It must contain a dot,
		// or substring(0, -1) throws before the try below.
		String fileName = params
				.substring(params.lastIndexOf('.') + 1);
		String pkgName = params.substring(0, params.lastIndexOf('.'));

		try 
		{
			String userProjectDirPath = ProjectSO.getInstance()
					.getUserProjectDir(projectId.longValue(), userId.longValue());
			String filePath = userProjectDirPath + File.separator
					+ "java_src" + File.separator
					+ pkgName.replace('.', File.separatorChar)
					+ File.separator + fileName
					+ ".java";

			BufferedReader br = new BufferedReader(new FileReader(filePath));
			String nextLine;
			StringBuffer buffer = new StringBuffer();

			while ((nextLine = br.readLine()) != null) 
			{
				buffer.append(nextLine);
				buffer.append("\n");
			}
			// The source is parsed into a summary. If parsing yields null, the type check is
			// skipped and the run goes ahead.
			FileSummary fileSum = FileSummary.getFileSummary(buffer.toString());
			if (fileSum != null) 
			{
				Iterator itrFile = fileSum.getTypes();
				String superClass = null;
				// every type in the file must extend junit.framework.TestCase
				while (itrFile.hasNext()) 
				{
					Object classfile = itrFile.next();
					TypeSummary typeSum = (TypeSummary) classfile;
					if (typeSum.getParentClass() == null) 
					{
						ro.error = "The file you want to run is not a JUnit test case file.";
						return ro;
					} 
					else 
					{
						superClass = typeSum.getParentClass().getName();

					}
					// The parent name is compared exactly, so a class that extends another test
					// class rather than junit.framework.TestCase directly is rejected.
					if (!superClass.equals("junit.framework.TestCase")) 
					{
						ro.error = "The file you want to run is not a JUnit test case file.";
						return ro;
					}
				}
			}
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			ro.error = "File not found.";
			return ro;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ro.error = "Error while getting project.";
			return ro;
		}

		// isJsp must not be null. The web branch works as in runTestCaseForSubmissionItem, but it
		// runs className with params instead of the JUnit text runner.
		if (isJsp.equals("true")) 
		{
			urlString = getUrlStringContext(projectId, userId);
			ResultObject ro1 = null;

			try 
			{
				CVSRunImpl pi = CVSRunImpl.getInstance();
				User user = um.getUserObject(userId);
				String context = UserProjectProperties.getInstance()
						.getContextWithSlash(user);
				String[] serverIsStarted = pi.queryTomcatServerContext(context);
				if (serverIsStarted != null && serverIsStarted.length > 0) 
				{
					if (serverIsStarted[0].equalsIgnoreCase("true")) 
					{
						pi.startTomcatServerContext(userId, projectId);
						ro1 = runClass(userId, projectId, className, params,
								urlString);
						pi.stopTomcatServerContext(userId);
					} 
					else 
					{
						ro1 = runClass(userId, projectId, className, params,
								urlString);
					}
				}
			} 
			catch (Exception ex) {
				ex.printStackTrace();
				if (ro1 == null) 
				{
					ro1 = new ResultObject();
				}
				ro1.error = "Error occurred while submitting the solution";
			}
			return ro1;
		} 
		else 
		{
			return runClass(userId, projectId, className, params, urlString);
		}

	}

	/**************************************************************************
	 * import the code for several tests to a project
	 * 
	 * @param userId
	 *            the ID of the user involved in the tests
	 * @param testQuestions
	 *            a list of strings with each string corresponding to a test
	 *            question
	 * @param projectId
	 *            the ID of the project to which the code will be imported
	 * @return ResultObject
	 **************************************************************************/
	public ResultObject importAllTestsCodeToProject(Long userId,
			ArrayList testQuestions, Long projectId) throws Exception 
			{
		// The user lookup and the project directory are resolved before the try, so their failures
		// reach the caller. A failure inside the try is printed and stops the import of the
		// remaining questions.
		ResultObject ro = new ResultObject();
		User user = um.getUserObject(userId);
		String userLibDir = null;
		String projectDir = ProjectSO.getInstance().getUserProjectDir(projectId
				.longValue(), userId.longValue());
		try 
		{
			if (user != null) 
			{
				// Libraries go to WEB-INF/lib of the project directory named 'AdpProject' plus the
				// user id, for example 'AdpProject42', which is the same name getAdpProjectInfo
				// uses.
				userLibDir = com.evrebex.util.Util.getTotalDirPathWithRoot(user
						.getTotalDirPath())
						+ File.separator
						+ Constants.PROJECTS_DIR_NAME
						+ File.separator
						+ "AdpProject"
						+ user.getId()
						+ File.separator
						+ "WEB-INF"
						+ File.separator + "lib";
			}

			Iterator itr = testQuestions.iterator();
			while (itr.hasNext()) 
			{
				String xmlFilePath = (String) itr.next();
				String[] jarFilePath = getJarFilePathAndLibs(xmlFilePath);
				// A problem file without a 'jar-name' attribute sets ro.error and is logged with
				// its path.
				if (jarFilePath[0] == null || jarFilePath[0].length() == 0) 
				{
					ro.error = "Internal error: Project could not be loaded. Please contact help@helpdesk.example";
					Log.logException("User " + userId
							+ " with projectid " + projectId
							+ " has wrong xmlFilePath corresponds to test "
							+ "or has wrong attributes in the file "
							+ xmlFilePath,
							null, true);
				}

				// The jar contents come from the shared JarCache, and readingEntryFromCache writes
				// each cached entry into the project.
				JarObject jObject = JarCache.SINGLETON.getJarObject(jarFilePath[0]);
				readingEntryFromCache(jObject, projectId, userId, projectDir);
				if (jarFilePath[1] != null && jarFilePath[1].length() > 0) 
				{
					// Libraries named in 'libs' are resolved against the problem file's directory:
					// 'a/b/problem.xml' gives 'a/b/'.
					xmlFilePath = xmlFilePath.replaceAll("\\\\", "/");
					String probDir = xmlFilePath.substring(0, xmlFilePath
							.lastIndexOf("/") + 1);
					assignLibsToUser(probDir, jarFilePath[1], userLibDir);
				}
			}
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}

		return ro;
			}

	/**************************************************************************
	 * import the code for several tutorial tests to a project
	 * 
	 * @param userId
	 *            the user involved in the tests
	 * @param testQuestions
	 *            an array list of test questions
	 * @param projectId
	 *            the ID of the project to which the tests will be imported
	 * @param dirName
	 *            the name of the directory containing the tutorial test
	 **************************************************************************/
	public void importAllTutorialTestsCodeToProject(Long userId,
			ArrayList testQuestions, Long projectId, String dirName)
			throws Exception {
		String basepath = null;
		JarFile jarFile = null;
		String[] jarFilePath = null;
		User user = um.getUserObject(userId);
		String userLibDir = null;
		try {

			if (user != null) {
				userLibDir = com.evrebex.util.Util.getTotalDirPathWithRoot(user
						.getTotalDirPath())
						+ File.separator
						+ Constants.PROJECTS_DIR_NAME
						+ File.separator
						+ dirName
						+ File.separator
						+ "WEB-INF"
						+ File.separator + "lib";
			}

			// basepath is the tutorial project's java_src directory with a trailing separator.
			// copyCode_IfNotExists skips any jar entry whose path already exists under it, so
			// files already in the project are kept.
			basepath = com.evrebex.util.Util.getTotalDirPathWithRoot(user.getTotalDirPath()) + File.separator + Constants.PROJECTS_DIR_NAME + File.separator + dirName + File.separator + "java_src" + File.separator;

			Iterator itr = testQuestions.iterator();
			String projectDir = ProjectSO.getInstance().getUserProjectDir(
					projectId.longValue(), userId.longValue());
			while (itr.hasNext()) {

				try {
					String xmlFilePath = (String) itr.next();
					jarFilePath = getJarFilePathAndLibs(xmlFilePath);
					// Unlike importAllTestsCodeToProject, the jar is opened directly for each
					// question and closed in the finally block, even when copying fails. A failure
					// in one question ends the loop through the outer catch.
					jarFile = new JarFile(jarFilePath[0]);
					Enumeration enumer = jarFile.entries();
					copyCode_IfNotExists(basepath, enumer, jarFile, projectId,
							userId, projectDir);
					if (jarFilePath[1] != null && jarFilePath[1].length() > 0) {
						xmlFilePath = xmlFilePath.replaceAll("\\\\", "/");
						String probDir = xmlFilePath.substring(0, xmlFilePath
								.lastIndexOf("/") + 1);
						assignLibsToUser(probDir, jarFilePath[1], userLibDir);
					}
				} finally {
					if (jarFile != null) {
						jarFile.close();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**************************************************************************
	 * copy the code to a project in a Jar file that has not been copied
	 * 
	 * @param basepath
	 *            the path of the directory containing the java source code for
	 *            the project
	 * @param enumer
	 *            the Enumeration object corresponding to the Jar file
	 * @param jarFile
	 *            the JarFile object
	 * @param projectId
	 *            the ID of the project to which the code will be copied
	 * @param userId
	 *            the ID of the user involved in the project
	 * @param projectDir
	 *            the directory to which the code will be copied
	 **************************************************************************/
	private void copyCode_IfNotExists(String basepath, Enumeration enumer, JarFile jarFile,
			Long projectId, Long userId, String projectDir) throws Exception 
			{
		// A null enumeration copies nothing.
		if (enumer == null) {
			return;
		}
		while (enumer.hasMoreElements()) {

			JarEntry entry = (JarEntry) enumer.nextElement();
			String name = entry.getName();
			// Only .java, .class and .txt entries are taken. An entry whose jar path already
			// exists under basepath is left alone, and directories and other files are skipped.
			if ((!name.endsWith(".java") && !name.endsWith(".class") && !name.endsWith(".txt")) || new File(basepath + name).exists())
			{
				continue;
			}
			// From here on, name is the file part only: 'pkg/sub/Foo.class' becomes 'Foo.class'.
			name = name.substring(name.lastIndexOf("/") + 1);
			if (name.endsWith(".java")) 
			{
				InputStream input = jarFile.getInputStream(entry);
				// Java sources go through readingFileFromJar, which takes the package from the
				// source's 'package' line, not from the entry path.
				readingFileFromJar(name, input, projectId, userId);

			} else if (name.endsWith(".class")) {
				InputStream input = jarFile.getInputStream(entry);
				// The entry's directory is the path before the file name: 'pkg/sub/Foo.class'
				// gives 'pkg/sub/'. It has no dots, so generatePackageDir returns it unchanged
				// with its trailing '/', which the copy methods need because they append the file
				// name directly. An entry at the jar root gives an empty string, and
				// generatePackageDir throws.
				int Index = entry.getName().indexOf(name);
				String pkgName = entry.getName().substring(0, Index);
				String packageDirPath = generatePackageDir(pkgName);
				// A class file that fails to copy is ignored, and the loop goes on.
				try {
					copyClassFile(name, packageDirPath, input, projectDir);
				} catch (Throwable t) {
				}
			} else if (name.endsWith(".txt")) {
				InputStream input = jarFile.getInputStream(entry);
				int Index = entry.getName().indexOf(name);
				String pkgName = entry.getName().substring(0, Index);
				String packageDirPath = generatePackageDir(pkgName);
				copyTxtFile(name, packageDirPath, input, projectDir);
			}

			else if ((name.toLowerCase()).endsWith(".jsp")) 
			{
				InputStream input = jarFile.getInputStream(entry);
				int index = entry.getName().indexOf(name);
				String dirName = null;
				if (index > -1) 
				{
					dirName = entry.getName().substring(0, index);
				}
				try 
				{
					copyJspFile(name, dirName, input, projectDir);
				} 
				catch (Throwable t) 
				{
				}
			}

		}

			}

	/**************************************************************************
	 * write the cached entries of a test jar into the user's project
	 * 
	 * @param obj
	 * @param projectId
	 * @param userId
	 * @param projectDir
	 * @throws Exception
	 **************************************************************************/
	private void readingEntryFromCache(JarObject obj, Long projectId, Long userId,
			String projectDir) throws Exception 
			{
		// Each cached ValueObject carries a type, a package or directory name, a file name and its
		// bytes, and the type decides the destination.
		Iterator itr = obj.getObjList();
		while (itr.hasNext()) {
			ValueObject vo = (ValueObject) itr.next();
			if ("java".equals(vo.getType())) {
				// Java entries are turned into text in the platform default charset. Their package
				// is created first, and then the file is saved through the file manager.
				createPackage(projectId, userId, vo.getPkgName());
				generateFileInUserProjectAccordingToPackage((new String(vo.getB())), vo
						.getPkgName(), vo.getName(), projectId, userId);
			} else if ("class".equals(vo.getType())) {
				// For class and txt entries, the package name and the file name are joined with
				// nothing between them, so the cached name must end with its own separator. Class
				// files go under WEB-INF/classes and txt files under java_src.
				String pkgPath = projectDir + "/" + "WEB-INF/classes" + "/"
						+ vo.getPkgName();
				File pkgDir = new File(pkgPath);
				pkgDir.mkdirs();
				String classFilePath = pkgPath + vo.getName();
				writeFile(classFilePath, vo.getB());
			} else if ("txt".equals(vo.getType())) {
				String pkgPath = projectDir + "/" + "java_src" + "/"
						+ vo.getPkgName();
				File pkgDir = new File(pkgPath);
				pkgDir.mkdirs();
				String txtFilePath = pkgPath + vo.getName();
				writeFile(txtFilePath, vo.getB());
			} else if ("jsp".equals(vo.getType())
					|| "htm".equals(vo.getType())
					|| "html".equals(vo.getType())) {

				// Web pages go to the named directory below the project. The directory is created
				// when needed and given a trailing '/' before the file name is appended.
				String dirName = vo.getPkgName();

				if (dirName != null && dirName.length() > 0) {

					File dir = new File(projectDir + "/" + dirName);

					dir.mkdirs();

					if (!dirName.endsWith("/")) {

						dirName = dirName + "/";
					}
				}

				String filePath = projectDir + "/" + dirName + vo.getName();

				writeFile(filePath, vo.getB());

			}
		}
			}

	/**
	 * @param path
	 * @param buf
	 * @throws IOException
	 */
	private void writeFile(String path, byte buf[]) throws IOException {
		// Creates or truncates the file and writes every byte. The parent directory must already
		// exist, which is why the callers run mkdirs first.
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(
				path));
		out.write(buf, 0, buf.length);
		out.flush();
		out.close();
	}

	private void readingFileFromJar(String fileName, InputStream input, Long projId,
			Long userId) throws Exception 
			{
		InputStreamReader isr = new InputStreamReader(input);
		BufferedReader reader = new BufferedReader(isr);
		StringBuffer sb = new StringBuffer("");
		String line;
		String pkgName = null;
		// The whole source is kept, with newline line endings, while it is scanned for a line that
		// starts with 'package ' and ends with ';'. 'package pkg.sub;' gives 'pkg.sub', taken from
		// index 8 up to the ';'. A later matching line replaces the package found earlier.
		while (((line = reader.readLine()) != null)) {
			sb.append(line);
			sb.append("\n");
			if (line.startsWith("package ") && line.endsWith(";")) {
				int sind = line.indexOf("package ");
				int lind = line.indexOf(";");
				pkgName = line.substring(sind + 8, lind);
				UserManager um = AppServer.getUserManager();
				ProjectManager pm = AppServer.getProjectManager();
				// A null project id stops the import of this file without saving it.
				if (projId == null) {
					System.out.println("ProjectID is null in AdpServerManager.readingFileFromJar()");
					return;
				}
				Project project = pm.getProjectInfo(projId);
				User user = um.getUserObject(userId);
				boolean packageExists = false;
				try {
					packageExists = NewPackageSO.getInstance()
							.doesPkgExistInUserProject(project, user, pkgName);
					// The package is added only when it is missing, and errors in the check or the
					// add are ignored.
					if (!packageExists) {
						pm.addPackage(projId, userId, pkgName);
					}
				} catch (Exception e) {
				}

			}
		}
		reader.close();
		reader = null;
		// The file is saved under the last package found. Closing the reader also closes the jar
		// entry's input stream.
		generateFileInUserProjectAccordingToPackage(sb.toString(), pkgName,
				fileName, projId, userId);
			}

	private String getPkgThroughOldWay(String content) {
		String[] lines = content.split("[\r?\n]");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("package ") && lines[i].endsWith(";")) {
				int sind = lines[i].indexOf("package ");
				int lind = lines[i].indexOf(";");
				return lines[i].substring(sind + 8, lind);
			}
		}
		return null;
	}

	final static Charset charset = Charset.forName("ISO-8859-15");
	final static CharsetDecoder decoder = charset.newDecoder();
	static Pattern p = Pattern.compile("[\\s]*package[\\s]+[\\d\\w\\.\\s]+;");

	private void readingJavaFileFromJar(String fileName, InputStream input,
			Long projId, Long userId, long fileSize) throws Exception {

		InputStreamReader isr = new InputStreamReader(input, decoder);
		CharBuffer buffer = CharBuffer.allocate((int) fileSize);
		isr.read(buffer);
		buffer.rewind();

		String content = buffer.toString();

		Matcher match = p.matcher(buffer);
		String pkgName = null;

		if (match.find()) 
		{
			pkgName = match.group().trim();
			pkgName = pkgName.substring(8, pkgName.length() - 1).trim();
		} 
		else 
		{
			pkgName = getPkgThroughOldWay(content);
		}

		if (pkgName != null) 
		{
			createPackage(projId, userId, pkgName);
			generateFileInUserProjectAccordingToPackage(content, pkgName,
					fileName, projId, userId);
		} 
		else 
		{
			throw new Exception("Package name not found while parsing.");
		}
		isr.close();
		input.close();

	}

	/**
	 * Adds pkgName to the project only when NewPackageSO does not already report it, and ignores
	 * any error along the way. A null project id does nothing.
	 */
	private void createPackage(Long projId, Long userId, String pkgName)
			throws Exception 
			{
		// create the package if it does not exist.
		UserManager um = AppServer.getUserManager();
		ProjectManager pm = AppServer.getProjectManager();
		if (projId == null) 
		{
			System.out.println("ProjectID is null in AdpServerManager.readingFileFromJar()");
			return;
		}

		Project project = pm.getProjectInfo(projId);
		User user = um.getUserObject(userId);

		boolean packageExists = false;
		try 
		{
			packageExists = NewPackageSO.getInstance().doesPkgExistInUserProject(project,
							user, pkgName);
			if (!packageExists) 
			{
				pm.addPackage(projId, userId, pkgName);
			}
		} 
		catch (Exception e) 
		{
		}

			}

	/**
	 * Registers the file under java_src plus the package path ('pkg.sub' gives 'java_src/pkg/sub')
	 * and then writes its contents, adding before saving.
	 */
	private void generateFileInUserProjectAccordingToPackage(String fileContents,
			String packageName, String fileName, Long projId, Long userId)
			throws Exception 
			{
		String packageDirPath = generatePackageDir(packageName);
		AppServer.getFileManager().addFile(projId,
				"java_src/" + packageDirPath, fileName, userId);
		AppServer.getFileManager().saveFile(projId, "java_src/" + packageDirPath,
				fileName, userId, fileContents);
			}

	/**
	 * Turns dots into '/' by tokenizing: 'pkg.sub' gives 'pkg/sub'. A dotless path such as
	 * 'pkg/sub/' comes back unchanged, which copyCode_IfNotExists relies on. An empty name leaves
	 * length 0, and setLength(-1) throws StringIndexOutOfBoundsException.
	 */
	public String generatePackageDir(String packageName) 
	{
		StringBuffer pkgDir = new StringBuffer();
		StringTokenizer st = new StringTokenizer(packageName, ".");

		while (st.hasMoreTokens()) 
		{
			pkgDir.append(st.nextToken() + "/");
		}
		pkgDir.setLength(pkgDir.length() - 1);// drop the trailing '/'
		return pkgDir.toString();
	}

	/**************************************************************************
	 * copy a class file
	 * 
	 * @param fileName
	 *            the name of the file to copy
	 * @param pkgDirName
	 *            the name of the project directory containing the file to copy
	 * @param input
	 *            the InputStream object from the file in the JAR file
	 * @param projectDir
	 *            the destination project directory where the file will be
	 *            copied
	 * @throws Exception
	 **************************************************************************/
	public void copyClassFile(String fileName, String pkgDirName, InputStream input,
			String projectDir) throws Exception 
			{
		// pkgDirName must end with '/' because the file name is appended directly: 'pkg/sub/' and
		// 'Foo.class' give WEB-INF/classes/pkg/sub/Foo.class under the project. The method takes
		// over the input stream and closes it when done.
		String pkgPath = projectDir + "/" + "WEB-INF/classes" + "/"
				+ pkgDirName;
		File pkgDir = new File(pkgPath);
		pkgDir.mkdirs();
		String classFilePath = projectDir + "/" + "WEB-INF/classes" + "/"
				+ pkgDirName + fileName;
		File output = new File(classFilePath);
		OutputStream out = new FileOutputStream(output);
		byte[] buf = new byte[1024];
		int len;
		// Copies 1024 bytes at a time until read returns -1.
		while ((len = input.read(buf)) > 0) 
		{
			out.write(buf, 0, len);
		}
		input.close();
		out.close();
			}

	/**************************************************************************
	 * copy a text file
	 * 
	 * @param fileName
	 *            the name of the file to copy
	 * @param pkgDirName
	 *            the name of the project directory containing the file to copy
	 * @param input
	 *            the InputStream object corresponding to the file in the JAR
	 *            file
	 * @param projectDir
	 *            the destination project directory where the file will be
	 *            copied
	 * @throws Exception
	 **************************************************************************/
	public void copyTxtFile(String fileName, String pkgDirName, InputStream input,
			String projectDir) throws Exception 
			{
		// Works like copyClassFile, but the destination is java_src, so text resources sit next to
		// the package sources. pkgDirName again needs its trailing '/', and the input stream is
		// closed at the end.
		String pkgPath = projectDir + "/" + "java_src" + "/"
				+ pkgDirName;
		File pkgDir = new File(pkgPath);
		pkgDir.mkdirs();
		String classFilePath = projectDir + "/" + "java_src"
				+ "/" + pkgDirName + fileName;
		File output = new File(classFilePath);
		OutputStream out = new FileOutputStream(output);
		byte[] buf = new byte[1024];
		int len;
		while ((len = input.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		input.close();
		out.close();
			}

	/**************************************************************************
	 * copy a JSP file
	 * 
	 * @param fileName
	 *            the name of the file to copy
	 * @param dirName
	 *            the name of the source directory in the JAR file
	 * @param input
	 *            the InputStream object corresponding to the JAR file
	 * @param projectDir
	 *            the destination directory where the file will be copied
	 * @throws Exception
	 **************************************************************************/
	public void copyJspFile(String fileName, String dirName, InputStream input,
			String projectDir) throws Exception 
			{
		// A non-empty dirName is created below the project and given a trailing '/' before the
		// file name is added. The input stream is closed once the copy is done.
		if (dirName != null && dirName.length() > 0) 
		{

			File dir = new File(projectDir + "/" + dirName);

			dir.mkdirs();

			if (!dirName.endsWith("/")) {

				dirName = dirName + "/";
			}
		}

		String filePath = projectDir + "/" + dirName + fileName;

		File output = new File(filePath);

		OutputStream out = new FileOutputStream(output);

		byte[] buf = new byte[1024];

		int len;

		while ((len = input.read(buf)) > 0) {

			out.write(buf, 0, len);

		}

		input.close();

		out.close();
			}

	/**************************************************************************
	 * get the test type for a specified user and test ID
	 * 
	 * @param userId
	 *            the ID of the user involved in the test
	 * @param acctId
	 *            the account to which the user belongs
	 * @param testName
	 *            the name of the test
	 * @return ResultObject
	 **************************************************************************/
	public ResultObject getTestType(Long userId, Long acctId, String testName) {
		long testId = 0;
		ResultObject ro = new ResultObject();

		try {
			String testType = "";
			// Returns the 'testtype' attribute of the user's test element, with an empty string as
			// the default. When no test is assigned, ro comes back with neither a result nor an
			// error. Any exception's message goes to ro.error.
			Element testElement = (testName == null) ? TestsManager.getUserTestFromTestFile_FirstTest(userId)
					: TestsManager.getUserTestFromTestFile(userId, testId);
			if (testElement == null)
				return ro; // no test assigned
			testType = testElement.getAttributeValue("testtype", Namespace.NO_NAMESPACE,
					"");
			ro.result = testType;
		} catch (Exception exo) {
			ro.error = exo.getMessage();
		}
		return ro;
	}

	/**************************************************************************
	 * get the tests for a user
	 * 
	 * @param userId
	 *            the ID of the user
	 * @param testId
	 *            the ID of the test
	 * @return ResultObject
	 **************************************************************************/
	public ResultObject getUserTest(Long userId, Long testId) {
		String testName = null;
		ResultObject ro = new ResultObject();
		String started = "no";
		String descriptionUrl = "";
		String testDescription = "";
		String language = "Java";
		String subtype = "";
		String vm_type = "";

		try {
			Element testElement = null;
			// A null testId picks the first test in the user's test file.
			if (testId != null) {
				testElement = TestsManager.getUserTestFromTestFile(userId, testId);
			} else {
				testElement = TestsManager.getUserTestFromTestFile_FirstTest(userId);
			}

			if (testElement == null) {
				String errmsg = "An error occurred in getUserTests() for user"
						+ "(userid=" + userId + "): No Tests were found.";
				Log.logException(errmsg, null, true);
				ro.error = errmsg;
				return ro;
			}

			String testTime = null;
			String testDir = null;
			String realTest = "true";

			// Missing attributes fall back to the defaults given here: started 'no', URL empty,
			// testtype 'Java', real_test 'true', subtype and vm_type empty.
			testName = testElement.getAttributeValue("name", Namespace.NO_NAMESPACE, null);
			testTime = testElement.getAttributeValue("time", Namespace.NO_NAMESPACE, null);
			started = testElement.getAttributeValue("started", Namespace.NO_NAMESPACE,
					"no");
			descriptionUrl = testElement.getAttributeValue("URL", Namespace.NO_NAMESPACE,
					"");
			testDir = testElement.getAttributeValue("directory", Namespace.NO_NAMESPACE,
					null);

			language = testElement.getAttributeValue("testtype", Namespace.NO_NAMESPACE,
					"Java");

			realTest = testElement.getAttributeValue("real_test", Namespace.NO_NAMESPACE,
					"true");
			subtype = testElement.getAttributeValue("subtype", Namespace.NO_NAMESPACE,
					"");
			vm_type = testElement.getAttributeValue("vm_type", Namespace.NO_NAMESPACE,
					"");

			// for nonstop tests the test time is taken from the test duration
			String nonstop = null;
			nonstop = testElement.getAttributeValue("nonstop", Namespace.NO_NAMESPACE,
					null);
			// For a nonstop test that is not finished ('0.0.0' is the time finishTestForUser
			// writes), the time comes from the test's configured duration instead of the
			// attribute.
			if ("yes".equalsIgnoreCase(nonstop) && !testTime.equals("0.0.0")) {
				Test test_details = null;

				// The Test is taken from the test-id cache. On a miss, the account's tests XML is
				// re-read when the cached copy is stale, the named test is fetched, and the id
				// mapping is stored for later calls.
				Object obj = CacheTest.SINGLETION.getTestForTestId(testId);
				if (obj == null) { // test is not cached.
					AccountManager am = AppServer.getAccountManager();
					Account acct = am.getAccountObject(getAccountIdForTestId(testId));
					String accountDirPath = com.evrebex.util.Util
							.getTotalDirPathWithRoot(acct.getTotalDirPath());
					String filePath = accountDirPath + "/"
							+ AdpConstants.ADC_TESTS_XML_FILE;

					boolean doesAdcTestFileCached = CacheTest.SINGLETION
							.isCacheUptoDate(filePath);

					if (!doesAdcTestFileCached) {
						CacheTest.SINGLETION.startTestCreation(filePath);
					}

					test_details = CacheTest.SINGLETION.getTest(filePath, testName);
					CacheTest.SINGLETION.addTestIdToTestMapping(testId, test_details);
				} else {// already cached.
					test_details = (Test) obj;
				}

				// Minutes become hours.minutes.seconds: 135 gives '2.15.0' and 45 gives '0.45.0'.
				int test_duration_in_min = Integer.parseInt(test_details.test_duration
						.trim());
				testTime = (test_duration_in_min / 60) + "." + test_duration_in_min
						% 60 + ".0";
			}

			if (testTime == null) {
				ro.error = "Test time not specified.";
				return ro;
			}
			// The description always comes from test_description.html in the ADP root directory
			// and replaces the URL attribute read above.
			descriptionUrl = AdpConstants.ADP_ROOT_DIR + "/test_description.html";

			testDescription = Util.getTestDescription(descriptionUrl);

			String questionBaseDir = null;
			// Problem files are resolved under the question base directory chosen for the user's
			// referrer, together with each problem's level, directory and the test language.
			String ref_key = Util.getReferrerForUser(userId);
			questionBaseDir = Util.getQuestionBaseDirForReferrer(ref_key);

			Iterator itr = testElement.getDescendants(new ElementFilter("Problem"));
			NcMutableTreeNode nmtn = new NcMutableTreeNode(testName);
			ArrayList testQuestions = new ArrayList();
			Element problemElement = null;
			while (itr.hasNext()) {
				problemElement = (Element) itr.next();
				// Problem elements without 'level' or 'directory' are skipped. A tree node that
				// fails to load is left out of the tree, but its problem file stays in the
				// question list.
				if (problemElement.getAttribute("level") == null
						|| problemElement.getAttribute("directory") == null) {
					continue;
				}
				String level = problemElement.getAttributeValue("level");
				String dirName = problemElement.getAttributeValue("directory");

				String problemFile = Util.getProblemFile(questionBaseDir, level,
						dirName, language);

				testQuestions.add(problemFile);

				try {
					DefaultMutableTreeNode dmtn = Util.getTestNode(problemFile);
					nmtn.add(dmtn);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			HashMap res = new HashMap();
			res.put("ADP_TREE", nmtn);
			res.put("Test_Time", testTime);
			res.put("TEST_NAME", testName);
			res.put("TEST RUNNING", started);
			res.put("TEST_DESCRIPTION", testDescription);
			res.put("TEST QUESTIONS", testQuestions);
			res.put("real_test", realTest);
			res.put("testtype", language);
			res.put("subtype", subtype);
			res.put("vm_type", vm_type);

			// The 'nonstop' and 'start_time' entries appear only for nonstop tests, and
			// 'start_time' only once the test has started.
			if ("yes".equalsIgnoreCase(nonstop)) {
				res.put("nonstop", nonstop);
				if (started.equalsIgnoreCase("yes")) {
					res.put("start_time", Adp_DBpkg.getTestStartTime(userId,
						testId));
				}
			}
			res.put("TEST_ID", testId);
			Object[] pwd = new Object[2];
			// Read-only lookups use DBConnection.getConnection, while the writes in this class use
			// the master connection. PASSWORD_PROTECTED takes pwd[1] from the lookup, or 0 when
			// that slot is null.
			Connection conn = DBConnection.getConnection();
			Adp_DBpkg.isTestPasswordProtected(conn, userId, pwd);
			DBConnection.closeConnection(conn);
			res.put("PASSWORD_PROTECTED", (pwd[1] != null) ? pwd[1] : new Integer(0));
			ro.result = res;
			return ro;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.logException("An error occurred in getUserTests() for user"
				+ "(userid=" + userId + ")", e, true);
			ro.error = "An error occurred in getUserTest()";
			return ro;
		} catch (Exception e) {
			e.printStackTrace();
			ro.error = "An error occurred in getUserTests()";
			return ro;
		}

	}

	/**
	 * Returns 0 when the lookup fails, and the connection is closed on every path.
	 */
	private long getAccountIdForTestId(long testId) 
	{
		Connection conn = null;
		try 
		{
			conn = DBConnection.getConnection();
			return Adp_DBpkg.getAccountIdForTestId(conn, testId);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			DBConnection.closeConnection(conn);
		}

		System.out.println("Error while getting AccountId for testId :" + testId);
		return 0;
	}

	private void assignLibsToUser(String problemDir, String libs, String userLibDirStr) 
	{
		if (libs == null || userLibDirStr == null) 
		{
			Log.pr("In assignLibsToUser : Found null for libs/userLibsStr");
			return;
		}
		// libs is a ';'-separated list of files relative to problemDir. 'a.jar;b.jar' copies
		// problemDir/a.jar and problemDir/b.jar into the user's lib directory under the same file
		// names.
		StringTokenizer st = new StringTokenizer(libs, ";");
		File userLibDir = new File(userLibDirStr);
		// The lib directory is not created here, so without it nothing is copied.
		if (!userLibDir.exists()) 
		{
			Log.pr("Error while adding libs to user project. Adp project lib directory does not exists.");
			return;
		}

		while (st.hasMoreTokens()) 
		{
			String nextLibStr = st.nextToken();
			File nextLib = new File(problemDir + "/" + nextLibStr);
			// Missing sources are logged and skipped, and a library already in the user's
			// directory is never replaced.
			if (!nextLib.exists()) 
			{
				Log.pr("Lib not found : " + nextLib.getPath());
				continue;
			}

			File nextUserLib = new File(userLibDirStr + File.separator	+ nextLib.getName());
			if (nextUserLib.exists()) 
			{
				continue;
			}
			try 
			{
				nextUserLib.createNewFile();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			dm.copyFile(nextLib.getPath(), nextUserLib.getPath());
		}
	}

	/**************************************************************************
	 * update the test time for a specific user
	 * 
	 * @param userId
	 *            the ID of the user for whom the time is updated
	 * @param testId
	 *            the of the test for which the time is updated
	 * @param timeLeft
	 *            the remaining test time
	 * @return ResultObject
	 **************************************************************************/
	public ResultObject updateUserTestTime(Long userId, Long testId, String timeLeft) 
	{

		// The update runs on the fixed thread pool while the empty result is returned at once, so
		// callers never see an error from it.
		final ResultObject ro = new ResultObject();

		Runnable runnable = new Runnable() 
		{

			public void run() 
			{
				try 
				{
					Element testElement = TestsManager.getUserTestFromTestFile(userId, testId);
					Document adpDocument = testElement.getDocument();
					// The cached test document is shared, so edits lock on it.
					synchronized (adpDocument) 
					{
						if (testElement.getAttribute("time") != null) 
						{
							// Only an existing 'time' attribute is changed, with ':' turned into
							// '.': '1:20:05' is stored as '1.20.05'.
							testElement.setAttribute("time", timeLeft.replaceAll(":", "."));
						}
					}
					// The file is only marked dirty here. Unlike setTestStarted and
					// finishTestForUser, no save is requested.
					TestsManager.setUserTestFileInCacheAsDirty(userId);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					Log.logException("Error while updating time for userid="
									+ userId + ", testid=" + testId, e);
				}
			}
		};

		DsThreadPool.getInstance().executeInFixedPool(runnable);
		return ro;
	}

	public String[] getJarFilePathAndLibs(String file) 
	{
		// Backslashes become '/', and the directory keeps its trailing '/': a\b\problem.xml gives
		// 'a/b/'.
		file = file.replaceAll("\\\\", "/");
		String probDir = file.substring(0, file.lastIndexOf("/") + 1);// getting
																		// the
																		// jar
																		// file
																		// path.
		String[] jarFilePath = new String[2];
		try 
		{
			// Only the first Problem element anywhere in the document is used. Slot 0 holds the
			// directory plus 'jar-name', and slot 1 the raw 'libs' list. A slot stays null when
			// its attribute is absent or empty, or when the file cannot be read.
			Document doc = ProblemsManager.getProblemFileFromCache(file);
			Iterator itr = doc.getDescendants(new ElementFilter("Problem"));
			if (itr.hasNext()) 
			{
				Element probNode = (Element) itr.next();
				if (probNode.getAttribute("jar-name") != null && probNode.getAttributeValue("jar-name").length() > 0) 
				{
					String jarName = probNode.getAttributeValue("jar-name");
					jarFilePath[0] = probDir + jarName;
				}
				if (probNode.getAttribute("libs") != null && probNode.getAttributeValue("libs").length() > 0) 
				{
					jarFilePath[1] = probNode.getAttributeValue("libs");
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return jarFilePath;
	}

	/**************************************************************************
	 * get the test case and text for a specific test
	 * 
	 * @param file
	 *            the XML file corresponding to the test
	 * @return ResultObject
	 **************************************************************************/
	public ResultObject getTestCaseAndText(String file) 
	{
		file = file.replaceAll("\\\\", "/");
		String probDir = file.substring(0, file.lastIndexOf("/") + 1);// getting
																		// the
																		// jar
																		// file
																		// path.
		HashMap map = new HashMap();
		ResultObject ro = new ResultObject();
		try 
		{
			Document doc = ProblemsManager.getProblemFileFromCache(file);
			// Here Problem must be a direct child of the root, unlike getJarFilePathAndLibs, which
			// searches all descendants. A missing child throws and is reported as an IO error.
			Element probNode = doc.getRootElement().getChild("Problem");
			if (probNode.getAttribute("jar-name") != null) 
			{
				String jarName = probNode.getAttributeValue("jar-name");
				map.put("Test Jar URL", probDir + jarName);
			}
			if (probNode.getAttribute("testCase") != null) 
			{
				map.put("Test Case Name", probNode.getAttributeValue("testCase"));
			}
			if (probNode.getAttribute("file") != null) 
			{
				String fileName = probNode.getAttributeValue("file");
				String contentFile = probDir + fileName;
				map.put("Test Content", ProblemsManager.getInstance()
						.getProblemHtmlFileContent(contentFile));
			}
			// 'Test Jsp' is 'true' when any 'type' element below Problem has the trimmed text
			// AdpConstants.JSP_OR_SERVLET, and an empty string otherwise.
			Iterator itr = probNode.getDescendants(new ElementFilter("type"));
			String isJsp = "";
			while (itr.hasNext()) 
			{
				Element typeElement = (Element) itr.next();
				if (typeElement != null
						&& AdpConstants.JSP_OR_SERVLET.equals(typeElement.getText().trim())) 
				{
					isJsp = "true";
				}
			}
			map.put("Test Jsp", isJsp);
			String dirName = null;
			if (probNode.getAttribute("language") != null) 
			{
				String language = probNode.getAttributeValue("language");
				// For Java, the package part of testCase becomes dir_name: 'pkg.sub.MyTest' gives
				// 'pkg.sub', while a name with no dot or a leading dot adds none. C/C++ and net
				// problems use their 'dir_name' attribute instead.
				if ("Java".equalsIgnoreCase(language)) 
				{
					String testCase = probNode.getAttributeValue("testCase");
					if (testCase != null && testCase.indexOf(".") > 0) 
					{
						int index = testCase.lastIndexOf(".");
						dirName = testCase.substring(0, index);
						map.put("dir_name", dirName);
					}
				} 
				else 
				{
					if ("C/C++".equalsIgnoreCase(language) || "net".equalsIgnoreCase(language)) 
					{
						if (probNode.getAttribute("dir_name") != null) 
						{
							dirName = probNode.getAttributeValue("dir_name");
							map.put("dir_name", dirName);
						}
					}
				}
			}
			if (probNode.getAttribute("web_files_dir") != null) 
			{
				String web_files_dir_str = probNode.getAttributeValue("web_files_dir");
				// The list is split on commas without trimming, so 'web, img' gives 'web' and '
				// img'.
				String[] webFilesDir = web_files_dir_str.split(",");
				map.put("web_files_dir", webFilesDir);
			}
			ro.result = map;
			return ro;
		} 
		catch (Exception e) 
		{
			System.out.println("ERROR: while reading file " + file);
			e.printStackTrace();
			ro.error = "IO Error while getting problem description.";
			return ro;
		}
	}

	/**************************************************************************
	 * verify the test center password for a user
	 * 
	 * @param userId
	 *            the user involved in the verification
	 * @param password
	 *            the user password
	 * @return ResultObject
	 **************************************************************************/
	public ResultObject verifyTestCenterPassword(long userId, String password) {
		Connection conn = null;
		ResultObject ro = new ResultObject();

		try {
			conn = DBConnection.getConnection();
			Object[] outObjectArray = new Object[2];
			Adp_DBpkg.getTestCenterPassword(conn, userId, outObjectArray);
			// A non-empty message in slot 0 means the lookup failed. Slot 1 holds the stored
			// password, which is compared with the input after trimming both. A null stored or
			// given password throws and yields the generic error.
			if (outObjectArray[0] != null && !outObjectArray[0].toString().equals("")) {
				ro.error = "User record not found";
			} else {
				String dbPwd = (String) outObjectArray[1];
				if (password.trim().equals(dbPwd.trim())) {
					ro.result = "Password match successful.";
				} else {
					ro.error = "Incorrect password.";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ro.error = "Error occurred while getting password.";
			return ro;
		} finally {
			DBConnection.closeConnection(conn);
		}
		return ro;
	}

	public ResultObject setTestStarted(Long userId, final long testId) 
	{
		ResultObject ro = new ResultObject();
		try 
		{
			Element testElement = TestsManager.getUserTestFromTestFile(userId, testId);
			Document adpDocument = testElement.getDocument();

			synchronized (adpDocument) 
			{
				// Only an existing 'started' attribute is set to 'yes'. The file is then marked
				// dirty, and a save is requested at once.
				if (testElement.getAttribute("started") != null) 
				{
					testElement.setAttribute("started", "yes");
				}
			}
			TestsManager.setUserTestFileInCacheAsDirty(userId);
			TestsManager.checkAndSaveFile();

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ro.error = "Error while setting test started.";
			return ro;
		}

		// The start time goes to the database only after the XML update succeeded, because an
		// error above returns before this point.
		saveTestStartTime(userId, testId);

		return ro;
	}

	public Project getAdpProjectInfo(long userId, long accId, String userName)
			throws Exception 
	{
		// Each user has one project named 'AdpProject' plus the user id, for example
		// 'AdpProject42'. It is looked up by that exact name among the user's projects and created
		// when absent.
		String adpProjName = "AdpProject" + userId + "";
		Connection conn = null;
		ResultSet rs = null;
		HashMap projects = new HashMap();
		try 
		{

			conn = DBConnection.getConnection();
			Object[] outObjectArray = new Object[3];
			ProjectFile_DBpkg.getUserProjects(conn, accId, userId, outObjectArray);
			if (outObjectArray[0] != null && !outObjectArray[0].toString().equals("")) 
			{
				String errMsg = outObjectArray[0].toString();
				Exception exception = new Exception(errMsg);
				throw exception;
			}

			// Slot 2 of the out array holds the result set of the user's projects. A name that
			// occurs twice keeps the last id read.
			rs = (ResultSet) outObjectArray[2];
			while (rs.next()) {
				projects.put(rs.getString("ProjectName"), new Long(rs
						.getLong("ProjectId")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			DBConnection.closeConnection(conn);
		}

		if (projects.containsKey(adpProjName.intern())) {
			Long projId = (Long) projects.get(adpProjName.intern());
			Project res = pm.getProjectInfo(projId);
			return res;
		}
		// Entry for the project not found. Create one
		long projectId = createNewAdpProject(userId, userName, accId, adpProjName);
		// createNewAdpProject signals failure with -1, which becomes an exception here.
		if (projectId == -1) {
			String err_msg = "Error while creating user adp project.";
			Exception exception = new Exception(err_msg);
			throw exception;
		}

		Project res = pm.getProjectInfo(projectId);
		return res;
	}

	/**
	 * Follows the same lookup-or-create steps as getAdpProjectInfo, but errors come back under
	 * Constants.HK_ERROR in the returned table instead of being thrown. On success it returns the
	 * project table from pm.getProject.
	 */
	public Hashtable getAdpProject(long userId, long accId, String userName,
			ArrayList testQuestions) 
	{
		Hashtable result = new Hashtable();
		String adpProjName = "AdpProject" + userId + "";
		Connection conn = null;
		ResultSet rs = null;
		HashMap projects = new HashMap();
		try 
		{
			conn = DBConnection.getConnection();
			Object[] outObjectArray = new Object[3];
			ProjectFile_DBpkg.getUserProjects(conn, accId, userId, outObjectArray);
			if (outObjectArray[0] != null && !outObjectArray[0].toString().equals("")) 
			{
				String errMsg = outObjectArray[0].toString();
				result.put(Constants.HK_ERROR, errMsg);
				return result;
			}

			rs = (ResultSet) outObjectArray[2];
			while (rs.next()) 
			{
				projects.put(rs.getString("ProjectName"), new Long(rs.getLong("ProjectId")));
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			String errorMsg = "Error occurred while getting user projects.";
			result.put(Constants.HK_ERROR, errorMsg);
			return result;
		} 
		finally 
		{
			if (rs != null) 
			{
				try 
				{
					rs.close();
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
				}
			}
			DBConnection.closeConnection(conn);
		}

		if (projects.containsKey(adpProjName.intern())) 
		{
			Long projId = (Long) projects.get(adpProjName.intern());

			try 
			{
				Hashtable res = pm.getProject(userId, projId);
				return res;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			result.put(Constants.HK_ERROR, "Error occurred while getting adp project.");
			return result;
			
		}
		// Entry for the project not found. Create one
		long projectId = createNewAdpProject(userId, userName, accId, adpProjName);
		if (projectId == -1) 
		{
			result.put(Constants.HK_ERROR, "Error while creating user adp project.");
			return result;
		}

		Hashtable res;
		try 
		{
			res = pm.getProject(userId, projectId);
			return res;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		result.put(Constants.HK_ERROR, "Error occurred while getting adp project.");
		return result;
	}

	/**
	 * Returns only the project id, under Constants.HK_PROJECT_ID, creating the user's 'AdpProject'
	 * plus id project when none exists. Lookup and creation errors come back under
	 * Constants.HK_ERROR.
	 */
	public Hashtable checkAndCreateAdpProject(long userId) 
	{
		Hashtable result = new Hashtable();
		String adpProjName = "AdpProject" + userId + "";
		Connection conn = null;
		ResultSet rs = null;
		HashMap projects = new HashMap();
		long accId = -1;
		try 
		{
			conn = DBConnection.getConnection();
			Object[] outObjectArray = new Object[3];
			ProjectFile_DBpkg.getUserProjects(conn, accId, userId, outObjectArray);
			if (outObjectArray[0] != null && !outObjectArray[0].toString().equals("")) {
				String errMsg = outObjectArray[0].toString();
				result.put(Constants.HK_ERROR, errMsg);
				return result;
			}

			rs = (ResultSet) outObjectArray[2];
			while (rs.next()) {
				projects.put(rs.getString("ProjectName"), new Long(rs.getLong("ProjectId")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			String errorMsg = "Error occurred while getting user projects.";
			result.put(Constants.HK_ERROR, errorMsg);
			return result;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			DBConnection.closeConnection(conn);
		}

		String userName = null;
		if (!projects.containsKey(adpProjName.intern())) {
			// Entry for the project not found. Create one
			long projectId = createNewAdpProject(userId, userName, accId,
					adpProjName);
			if (projectId == -1) {
				result.put(Constants.HK_ERROR, "Error while creating user adp project.");
				return result;
			}

			result.put(Constants.HK_PROJECT_ID, new Long(projectId));
		} else {
			Long projId = (Long) projects.get(adpProjName.intern());
			result.put(Constants.HK_PROJECT_ID, projId);
		}

		return result;
	}

	public long createNewAdpProject(long userId, String userName, long acctId,
			String projName) {
		// Create a new project and then assign the given module to that project
		Hashtable res = pm.createProject(acctId, userId, projName);
		long projectId = -1;
		// Returns -1 when creation reports an error or gives no project id.
		if (res.containsKey(Constants.HK_ERROR)) {
			Log.pr("ADPManager.createNewAdpProject : Error while creating new adp project for userId "
							+ userId);
			return projectId;
		}

		if (res.containsKey(Constants.HK_PROJECT_ID)) {
			projectId = ((Long) res.get(Constants.HK_PROJECT_ID)).longValue();
		}

		if (projectId == -1) {
			Log.pr("ADPManager.createNewAdpProject : Error while creating new adp project userId "
							+ userId + " projectName = " + projName);
			return projectId;
		}

		// Once the project exists its id is returned, even if the module or property steps below
		// fail. Those failures are only logged.
		pm.setProjectModule(projectId, "adpproject");
		// save the defaults
		ResultObject ro = pm.getProjectProperties(projectId, userId);
		if (ro.error != null) {
			Log.pr("ADPManager.createNewAdpProject : Error while getting adp project properties projectId "
							+ projectId + ", userId " + userId);
			Log.pr(ro.error.toString());
			return projectId;
		}

		// set the jdk here.
		ProjectProperties propro = (ProjectProperties) ro.result;
		HashMap configOptions = propro.getConfigOptions();
		// The JDK is set both in the config options and as the user JDK before the properties are
		// saved.
		configOptions.put("jdk_value", AdpConstants.ADP_PROJECT_JDK);
		propro.setUserJdk(AdpConstants.ADP_PROJECT_JDK);

		ro = pm.saveProjectProperties(propro, userId);
		if (ro.error != null) {
			Log.pr("ADPManager.createNewAdpProject : Error while saving adp project properties "
							+ projectId + ", userId " + userId);
			Log.pr(ro.error.toString());
		}

		return projectId;
	}

	/**
	 * Seeds the count from the database on a user's first compile and then keeps it in memory. A
	 * database total of 5 makes this call store 6, and the next call 7, with no further query.
	 */
	public void incrementNumberOfCompilation(Long userId) 
	{
		int previousCompilationCount = 0;
		System.out.println("incrementNumberOfCompilation(Long " + userId + ")");
		if (noOfCompilationMap.get(userId) == null) 
		{
			previousCompilationCount = getCompilationCount(userId);
		} 
		else 
		{
			previousCompilationCount = ((Integer) noOfCompilationMap
					.get(userId)).intValue();

		}
		System.out.println("incrementNumberOfCompilation(Long " + userId + ")" + " previousCompilationCount=" + previousCompilationCount);
		noOfCompilationMap.put(userId, new Integer(previousCompilationCount+ 1));
	}

	/**************************************************************************
	 * compile the JSP file for a user and project
	 * 
	 * @param userId
	 *            the ID of the user involved in the compilation
	 * @param projId
	 *            the project ID
	 * @param dirPath
	 *            the path for the directory containing the JSP file
	 * @param fileName
	 *            the JSP file's name
	 * @return byte[]
	 **************************************************************************/
	public byte[] compileJSPFile(long userId, long projId, String dirPath,
			String fileName) {
		// The count is raised before compiling, so failed compilations count too.
		CVSFileCompilerImpl pi = CVSFileCompilerImpl.getInstance();

		int previousCompilationCount = 0;

		if (noOfCompilationMap.get(new Long(userId)) == null) 
		{
			previousCompilationCount = getCompilationCount(userId);
		} 
		else 
		{
			previousCompilationCount = ((Integer) noOfCompilationMap
					.get(new Long(userId))).intValue();
		}
		
		noOfCompilationMap.put(new Long(userId), new Integer(previousCompilationCount + 1));
		return pi.compileJSPFile(userId, projId, dirPath, fileName);
	}

	/**************************************************************************
	 * compile the Java file for a user and project
	 * 
	 * @param packageName
	 *            the package containing the Java file
	 * @param projectId
	 *            the ID of the project
	 * @param userId
	 *            the ID of the user involved in the compilation
	 * @return ResultObject
	 **************************************************************************/
	public ResultObject compilePackage(String packageName, long projectId,
			long userId) {
		int previousCompilationCount = 0;

		if (noOfCompilationMap.get(new Long(userId)) == null) 
		{
			previousCompilationCount = getCompilationCount(userId);
		} 
		else 
		{
			previousCompilationCount = ((Integer) noOfCompilationMap
					.get(new Long(userId))).intValue();
		}
		// Counting happens before the compile, as in compileJSPFile.
		noOfCompilationMap.put(new Long(userId), new Integer(previousCompilationCount + 1));

		Log.pr("AdpManager.compilePackage(): start " + userId + "  "	+ packageName);

		ResultObject ro = new ResultObject();
		try 
		{
			Long projectId_L = new Long(projectId);
			Long userId_L = new Long(userId);
			// The compile runs through the JavaVmProcessStub for this project and user. Any
			// exception leaves its message in ro.error.
			ro = JavaVmProcessStub.getInstance(projectId_L, userId_L).compile(packageName,
					projectId_L, userId_L, null);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			ro.error = e.getMessage();
			return ro;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ro.error = e.getMessage();
		}
		Log.pr("AdpManager.compilePackage(): end");
		return ro;

	}

	/**************************************************************************
	 * get the compilation count for a specific user
	 * 
	 * @param userId
	 *            the ID of the user
	 * @return int the number of compilations used by the user
	 **************************************************************************/
	public int getCompilationCount(long userId) 
	{
		// Adds up the first column over all rows of the result set in slot 1. An error message in
		// slot 0, or any exception, yields 0, which the callers then treat as the starting count.
		int compilationCount = 0;
		Connection conn = null;
		try 
		{
			conn = DBConnection.getConnection();
			Object[] outObjectArray = new Object[3];
			Adp_DBpkg.getCompilationCount(conn, userId, outObjectArray);
			if (outObjectArray[0] != null && outObjectArray[0].toString().length() > 0) 
			{
				return 0;
			}

			ResultSet rs = (ResultSet) outObjectArray[1];
			while (rs.next()) 
			{
				compilationCount += rs.getInt(1);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return 0;
		} 
		finally 
		{
			DBConnection.closeConnection(conn);
		}

		return compilationCount;
	}

	/**
	 * Writes the start time through the master connection, and an error message from the procedure
	 * is only logged.
	 */
	public void saveTestStartTime(long userId, long testId) {
		Connection conn = null;
		try {
			conn = DBConnection.getConnectionMaster();
			Object[] outObjectArray = new Object[3];
			Adp_DBpkg.saveTestStartTime(conn, userId, testId, outObjectArray);
			if (outObjectArray[0] != null && outObjectArray[0].toString().length() > 0) {
				Log.pr(outObjectArray[0].toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBConnection.closeConnectionMaster(conn);
		}
	}

	/**
	 * Returns null, not a ResultObject, when the user's adp_test.xml is missing or the user cannot
	 * be read, so callers must check for null.
	 */
	public ResultObject getUserTestIfFilePresent_SummaryInfo(Long userId, Long testId,
			String testName) 
	{
		User user = null;
		try 
		{
			user = um.getUserObject(userId);
			String userAdpTestFile = com.evrebex.util.Util.getTotalDirPathWithRoot(user
					.getTotalDirPath())
					+ File.separatorChar + "adp_test.xml";

			File file = new File(userAdpTestFile);
			if (!file.exists()) 
			{
				return null;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}

		ResultObject ro = new ResultObject();
		String started = "no";
		String descriptionUrl = "";
		String testDescription = "";
		String language = "Java";

		try 
		{
			Element testElement = null;
			// The test element is only looked up when a test name is given, so a null name comes
			// back as the 'No Tests were found' error.
			if (testName != null) 
			{
				testElement = TestsManager.getUserTestFromTestFile(userId, testId);
			}
			if (testElement == null) 
			{
				String errmsg = "An error occurred in getUserTests() for user"
						+ "(userid=" + userId + "): No Tests were found.";
				Log.logException(errmsg, null, false);
				ro.error = errmsg;
				return ro;
			}

			String testTime = null;
			String testDir = null;
			String realTest = "true";

			if (testName == null) 
			{
				testName = testElement.getAttributeValue("name");
			}
			testTime = testElement.getAttributeValue("time");
			started = testElement.getAttributeValue("started", Namespace.NO_NAMESPACE,
					"no");
			descriptionUrl = testElement.getAttributeValue("URL", Namespace.NO_NAMESPACE,
					"");
			testDir = testElement.getAttributeValue("directory");

			language = testElement.getAttributeValue("testtype", Namespace.NO_NAMESPACE,
					"Java");
			realTest = testElement.getAttributeValue("real_test", Namespace.NO_NAMESPACE,
					"true");

			if (testTime == null) {
				ro.error = "Test time not specified.";
				return ro;
			}

			if (descriptionUrl != null) {

				testDescription = Util.getTestDescription(descriptionUrl);

			}
			// This map is smaller than the one from getUserTest: it has no tree, question list or
			// type fields.
			HashMap res = new HashMap();
			res.put("Test_Time", testTime);
			res.put("TEST_NAME", testName);
			res.put("TEST RUNNING", started);
			res.put("TEST_DESCRIPTION", testDescription);
			res.put("real_test", realTest);

			ro.result = res;
			return ro;
		} catch (FileNotFoundException e) {
			Log.logException("An error occurred in getUserTests() for user"
					+ "(userid=" + userId + ")", e, true);
			ro.error = "An error occurred in getUserTest()";
			return ro;
		} catch (Exception e) {
			e.printStackTrace();
			ro.error = "An error occurred in getUserTests()";
			return ro;
		}
	}

	/**
	 * Returns the project's directory path as the project manager computes it for this user and
	 * project type, or an error that carries the exception message.
	 */
	public ResultObject getAboluteProjectPathOnRemoteServer(Long userId,
			Long projectId) 
	{
		ResultObject ro = new ResultObject();
		try 
		{
			ro.result = pm.getProjectTotalDirPathForTheUserConsideringTheProjectType(projectId, userId);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			ro.error = "Error getting project's absolute path: " + e.getMessage();
		}
		return ro;
	}

	public ResultObject finishTestForUser(Long userId, Long testid) 
	{
		ResultObject ro = new ResultObject();

		Connection conn = null;
		try 
		{
			conn = DBConnection.getConnectionMaster();
			Object[] outObjectArray = new Object[2];
			// The database marks the test finished first. Only on success is the XML time set to
			// '0.0.0', which getUserTest treats as finished for nonstop tests, and the file saved.
			Adp_DBpkg.setFinishTestForUser(conn, userId, testid, outObjectArray);
			if (outObjectArray[0] != null && !outObjectArray[0].toString().equals("")) 
			{
				ro.error = "Error occurred while finish test.";
			} 
			else 
			{
				ro.result = outObjectArray[1].toString();
				
				Element testElement = TestsManager.getUserTestFromTestFile(userId, testid);
				Document adpDocument = testElement.getDocument();

				synchronized (adpDocument) 
				{
					if (testElement.getAttribute("time") != null) 
					{
						testElement.setAttribute("time", "0.0.0");
					}
				}
				TestsManager.setUserTestFileInCacheAsDirty(userId);
				TestsManager.checkAndSaveFile();

			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return ro;
		} 
		finally 
		{
			DBConnection.closeConnectionMaster(conn);
		}

		return ro;
	}

	/**
	 * Maps a source path to its compiled file: dirPath 'java_src/pkg' and name 'Foo.java' give
	 * WEB-INF/classes/pkg/Foo.class under the project. Only the first 'java_src' is replaced, and
	 * a missing file is ignored.
	 */
	public void deleteClassFilesFromOutputDir(long projectId, String name,
			String dirPath, String testType) 
			{
		ProjectSO projSO = ProjectSO.getInstance();
		try 
		{
			String projDirPath = projSO.getProjectDirPath(projectId);
			File f = new File(projDirPath + "/"
					+ dirPath.replaceFirst("java_src", "WEB-INF/classes") + "/"
					+ name.replaceAll("\\.java", ".class"));
			if (f.exists()) 
			{
				boolean deleted = f.delete();
				System.out.println(f.getName() + "File deleted successfully " + deleted);
			}

		} catch (Exception e) 
		{
			System.out.println("error while deleting .class file for " + name);
			e.printStackTrace();
		}

			}

	/**************************************************************************
	 * parse the errors that occurred in a test case by reading a summary log
	 * 
	 * @param errorMessage
	 *            the summary log
	 * @return String
	 **************************************************************************/
	public String parseTestCaseExecutionErrors(String errorMessage) 
	{

		String errorDisplay = null;
		String errorType = "";
		boolean errorExist = false;
		boolean testCaseFailed = false;

		int start = errorMessage.indexOf("<<"); // the element
		int end = errorMessage.indexOf(">>");

		HashSet errorSet = new HashSet();
		HashSet testCaseFailedSet = new HashSet();

		// Each '<<...>>' block that starts with 'TestCaseError' or 'TestCaseFailed' adds its
		// trimmed text after the first ':' to a set, so repeats appear once. All other blocks are
		// ignored.
		while (start >= 0 && end >= 0) 
		{
			String errorString = errorMessage.substring(start + 2, end);

			if (errorString.startsWith("TestCaseError")) 
			{
				errorExist = true;
				if (errorString.indexOf(":") > 0) 
				{
					errorType = errorString.substring(errorString.indexOf(":") + 1);
					errorSet.add(errorType.trim());
				}
			} 
			else if (errorString.startsWith("TestCaseFailed")) 
			{
				testCaseFailed = true;
				if (errorString.indexOf(":") > 0) 
				{
					errorType = errorString.substring(errorString.indexOf(":") + 1);
					testCaseFailedSet.add(errorType.trim());
				}
			}
			start = errorMessage.indexOf("<<", end + 2);
			end = errorMessage.indexOf(">>", end + 2);
		}
		int count = 1;
		int testFailedCount = 1;
		// The result is HTML: a numbered list of errors and then a numbered list of failed tests,
		// each item ending in a br tag. '<<TestCaseError: Timeout>>' and '<<TestCaseFailed:
		// testAdd>>' give '1. Timeout' under the first header and '1. testAdd' under the second.
		// Sets have no order, so the numbering may change between calls. Null is returned when
		// neither kind appears.
		if (errorExist) {
			errorDisplay = "Following error(s) occurred while processing the \"Submit solution\":<br>";

			Iterator itr = errorSet.iterator();
			while (itr.hasNext()) {

				errorDisplay = errorDisplay + count + ". " + itr.next() + "<br>";

				count++;
			}
		}

		if (testCaseFailed) {
			errorDisplay = ((errorDisplay != null) ? errorDisplay : "") + "<br>"
					+ "Following test cases failed in your program; If you would like you can correct and do \"Submit solution\" again:<br>";

			Iterator itr = testCaseFailedSet.iterator();
			while (itr.hasNext()) {

				errorDisplay = errorDisplay + testFailedCount + ". " + itr.next() + "<br>";

				testFailedCount++;
			}
		}

		return errorDisplay;
	}
	
}
