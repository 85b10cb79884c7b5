/*
 * Compiles, links and runs C/C++ test-case programs against a user's compiled object files, then
 * turns the program's "<<...;...>>" result blocks into a pass percentage and score string that are
 * written to the database per user, test and question. There are two submission paths.
 * submitTestSubmissionList queues processAndStoreTestResult on the fixed thread pool, and that
 * method calls runTest. submitTestSubmissionList_Ajax calls runTest_Ajax at once and stores the
 * result on a new thread through processAndStoreTestResult_Ajax. The same single instance also
 * copies question source files into user projects, rewriting a header macro for C or C++, and
 * reads test and problem definitions from cached XML documents. It also groups compiler or linker
 * output into error, warning and information entries. The managers taken from AppServer, a
 * per-user compilation-count map and a static map of running processes are shared across calls.
 */
package com.evrebex.adp_plugin.server.cpp;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.adp_plugin.client.cpp.AdpCConstants;
import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.adp_plugin.server.Adp_DBpkg;
import com.evrebex.adp_plugin.server.ProblemsManager;
import com.evrebex.adp_plugin.server.StreamThread;
import com.evrebex.adp_plugin.server.TestsManager;
import com.evrebex.adp_plugin.server.Util;
import com.evrebex.c_plugin.server.CPPProjectImpl;
import com.evrebex.c_plugin.server.CProjectManager;
import com.evrebex.dataobjects.CCompilerError;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.NcMutableTreeNode;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.server.adminserver.UserManager;
import com.evrebex.server.projectserver.ProjectManager;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.projectserver.util.RunUtil;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.DiskManager;
import com.evrebex.server.util.DsThreadPool;
import com.evrebex.server.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;

/**
 * 
 * 
 * C Assessor Development Framework:
 * 
 * 
 */

public class AdpCManager 
{
	/**
	 * Mail settings come from Constants. The recipient array starts with a single empty entry.
	 */
	public static String[] to = {""};
	public static String[] cc = {Constants.MAIL_CC};
    public static String hostName = Constants.MAIL_HOST;
	public static String from = Constants.MAIL_FROM;

	 /**
	  * Set once in the private constructor from AppServer. Used to resolve users, project paths
	  * and file copies.
	  */
	 UserManager um = null;
	 ProjectManager pm = null;	 
	 public ArrayList al = new ArrayList();	 
	 DiskManager dm = null;
	 /**
	  * Maps a user id (Long) to an Integer count of compilations. incrementNumberOfCompilation
	  * writes it, and both store methods read it so they can skip the database query.
	  */
	 HashMap noOfCompilationMap = new HashMap();
	 
	 /**
	  * Maps a String key to a Process. killProcess destroys each matching entry and removes it.
	  */
	 static HashMap running_processes = new HashMap();
	 
	 /**
	  * Private, so the only instances are SINGLETON and the one main creates. The three managers
	  * must already be available from AppServer when the class is loaded.
	  */
	 private AdpCManager()
	 {
		 um = AppServer.getUserManager();
		 pm = AppServer.getProjectManager();
		 dm = AppServer.getDiskManager();
	 }
	
	 /**
	  * Reads the URL line by line and joins the lines with no separator, so line breaks are lost.
	  * Any exception is swallowed, and the text read so far is returned, which may be empty.
	  */
	 public String getText(String uriStr) 
	 {
			StringBuffer buf = new StringBuffer(1000);
			String line = null;
			try
			{
				 URI uri = new URI(uriStr) ;
				 URL url = uri.toURL() ;

				 URLConnection conn = url.openConnection() ;
				 Reader rd = new InputStreamReader(conn.getInputStream() );
				 BufferedReader br = new BufferedReader(rd) ;
				 while( (line = br.readLine() ) != null) 
				 {
					 buf.append(line) ;
				 }
				 
			}
			catch(Exception e){}
			
			return buf.toString();
	}

/**
 * Return the result(from xml files, set by the admins for testcase) to display it on a jsp page.
 * 
 * @param dir
 * @param fileName
 * @return
 * @throws Exception
 */
	public ResultObject getTestText(Long userId, Long accountId, String dir, String fileName) throws Exception
	{
		// file opened for reading
		String filePath = dir+"/"+fileName;
		// A missing file raises FileNotFoundException from FileReader, which reaches the caller.
		// Each line is followed by the platform separator, so non-empty content always ends with
		// one.
		File file = new File(filePath);
		BufferedReader br = new BufferedReader(new FileReader(file));
		String line = null;
		StringBuffer buf = new StringBuffer() ;
		// The system property name comes from Constants, so the separator follows the server
		// platform.
		String lineSep = System.getProperty(Constants.LINE_SEPARATOR_KEY);

		//-- read the file,store in a buffer
		while( (line = br.readLine() ) != null)
		{
			buf.append(line) ;
			buf.append(lineSep) ;
		}
		
		ResultObject ro = new ResultObject() ;
		ro.result = buf.toString() ;
		return ro;
	}
	/**
	 * Submit a submission list for evaluation. A submission list has exactly one
	 * submission item that typically includes code for one file, but some times 
	 * additional files too. Only test submissions are accepted.
	 * @param submitter_userId
	 * @param evaluator
	 * @param subItemList
	 * @param subMailId
	 * @param practiceOrTest
	 * @return a ResultObject object
	 */
	public ResultObject submitSubmissionList(final Long submitter_userId, final Object evaluator, final ArrayList subItemList, final String subMailId, final String practiceOrTest)
	{
		ResultObject ro = null;
		// Only the exact string "TEST_SUBMISSION" is accepted. A null argument throws
		// NullPointerException here.
		if(practiceOrTest.equals("TEST_SUBMISSION"))
		{
			ro = submitTestSubmissionList(submitter_userId, evaluator, subItemList, subMailId);			
		}
		else
		{
			ro = new ResultObject();
			ro.error = "Must be a test only";
		}
		return ro;
	}
	
	/**
	 * Returns the fixed acknowledgement at once, and the compile, run and store work happens later
	 * on the fixed pool. Errors from that work never reach this ResultObject.
	 */
	public ResultObject submitTestSubmissionList(final Long submitter_userId, final Object evaluator, final ArrayList subItemList, final String subMailId)
	{
		ResultObject ro = new ResultObject();
		ro.result = "Solution submitted. \nIf there is any error that would be displayed.";
		
		Runnable r = new Runnable()
		{
			public void run()
			{
				// Only the first submission item is processed. An empty list makes the pooled task
				// fail with IndexOutOfBoundsException.
				processAndStoreTestResult(submitter_userId, evaluator,(SubmissionItem) subItemList.get(0), subMailId);
			}
		};
		DsThreadPool.getInstance().executeInFixedPool(r);
		return ro;
	}
/**
 * Core logics for processing test results and storing in DB
 */
	private void processAndStoreTestResult(Long submitter_userId, Object evaluator,
			SubmissionItem subItem, String subMailId)
	{
		// These defaults are what gets stored when the run or the metadata lookup fails. For
		// example, a test that throws before testid is read is stored with testid -1 and
		// percentage 0.
		long testid = -1;
		
		double number_of_lines = 0.0;
		double percentage = 0.0;
		double code_standard_deviations = 0.0;
		String problemDesc = "";
		String scoreString  = "";
		String testName = null;
		double timeTaken = 0.0;
		int questionId = -1;
		int totalCompilations = 0;
		
		try
		{
			System.out.println("runTestCaseForSubmissionItem(subItem(), " + "submitter_userId=" + submitter_userId + ")");
			String res = null;
			String directory = null;
			// Resolves the problem's dir_name attribute. It serves both as the subdirectory of the
			// project whose lines are counted and as the output subdirectory.
			directory = getDirectoryForTest(subItem.problemDescription, subItem.testCase);

			
			// Compiles and runs synchronously inside the pool thread, so the pool thread is held
			// for the whole run.
			ResultObject ro = runTestCaseForSubmissionItemInTest(subItem, submitter_userId);
			if(ro.result != null)
			{				
				res = (String)ro.result;			
				System.out.println("runTestCaseForSubmissionItem. GOT RESULT: " + "TEST RESULT=" + res);
				// The percentage is computed from all "Tests" and "Passed" counts in the output,
				// and is capped at 100 below.
				percentage = getPercentage(res);
				System.out.println("runTestCaseForSubmissionItem. GOT RESULT: " + "PERCENTAGE=" + percentage);
				scoreString = getScoreString(res);
				if(percentage > 100)
				{
					percentage = 100;
				}
			}
			else
			{
				// When there is no result, the percentage stays 0 and the score string stays
				// empty, but a record is still written further down.
				System.out.println("runTestCaseForSubmissionItem. GOT NO RESULT: " + ro.error + ")");
			}
			
			testName = subItem.testName;
			testid = subItem.testId;
			problemDesc = subItem.problemDescription;
			
			// Counts the lines of every file in the project's problem directory. This count is
			// stored alongside the score.
			number_of_lines = getNumberOfLinesInSubmission(subItem, directory);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		User submitter_user = null;
		try
		{
			// When the submitter cannot be resolved, the method returns before touching the
			// database, so nothing is stored.
			submitter_user = um.getUserObject(submitter_userId);
		}
		catch(Exception e)
		{
			Log.logException("Error occurred while getting user(userid=" + submitter_userId+ ") in " + "AdpCManager.processAndStoreTestResult()", e, true);
			return;
		}		
		
		// Weight, question id and elapsed time are looked up by user, test name, test id and
		// problem description through Util.
		double problem_weightage = Util.getProblemWeightage( submitter_user, testName, testid, problemDesc);
		questionId = Util.getQuestionId(submitter_user, testName, testid, problemDesc);
		timeTaken = Util.getTimeTakenForTest(submitter_user, testName, testid);
		
		//To avoid multiple compilations just to disturb our accurate recording of time
		//by repeatedly compiling we get total compilation for test and divide that by the number of questions
		if(noOfCompilationMap.get(submitter_userId) == null)
		{
			totalCompilations = getCompilationCount(submitter_userId); 
		}
		else
		{
			totalCompilations = ((Integer)noOfCompilationMap.get(submitter_userId)).intValue();
		}
		
		Connection conn = null;
		try
		{
			int noOfCompilationPerQuest = 0;
			// The master connection is used because this block inserts and updates rows.
			conn = DBConnection.getConnectionMaster();
			
			final int NUM_OUTPUT_OBJECTS = 1;
			// A single-slot output array is shared by every database call in this block.
			Object[] outObjectArray = new Object[NUM_OUTPUT_OBJECTS];
			
			// Checks whether this user already has a row for this test and problem description.
			boolean checkAdpRecord = AdpC_DBpkg.checkAdpRecordsExists(conn, submitter_userId, testid, subItem.problemDescription, outObjectArray);
			// Counts the rows this user already has for the test, across all of its problems.
			int noOfRecordsInDB = Adp_DBpkg.getNoOfRecordsFromDB(conn, submitter_userId, testid, outObjectArray);
			
			if(!checkAdpRecord)
			{
				// A new row is about to be added, so the divisor counts it too. For example, 12
				// compilations and 2 existing rows give 12/(2+1) = 4 per question, using integer
				// division.
				noOfCompilationPerQuest = totalCompilations/(noOfRecordsInDB+1);
				Adp_DBpkg.insertNewAdpUserRecord(conn, submitter_userId, testid,
						subItem.projectId, problemDesc, problem_weightage, percentage, number_of_lines, code_standard_deviations,
						questionId, scoreString, noOfCompilationPerQuest, timeTaken, outObjectArray);
				
			}
			else
			{	
				// The row already exists, so the divisor is the existing count. For example, 12
				// compilations over 3 rows gives 4.
				noOfCompilationPerQuest = totalCompilations/(noOfRecordsInDB);
				AdpC_DBpkg.updateExistingAdpUserRecord(conn, submitter_userId, testid, percentage, number_of_lines, code_standard_deviations,
						subItem.problemDescription, scoreString, noOfCompilationPerQuest, timeTaken, outObjectArray);
				
			}
			// After the per-question row, the test-level record is updated with the same
			// per-question compilation count and elapsed time.
			Adp_DBpkg.UpdateAdpRecordCompleteTest(conn, submitter_userId, testid, noOfCompilationPerQuest, timeTaken, outObjectArray);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs even when an insert or update throws, so the master connection is always handed
			// back.
			DBConnection.closeConnectionMaster(conn);
		}
			
		
	}
/**
 * Sums the "Tests" and "Passed" counts of all <<...>> blocks and returns the pass percentage.
 * 
 * @param testResult
 * @return
 */
	private float getPercentage(String testResult) 
	{
		float percentage = 0;
		int total = 0;
		int passed = 0;
		// The start and end markers are searched independently. The loop stops as soon as either
		// marker is no longer found.
		int start = testResult.indexOf("<<");
		int end = testResult.indexOf(">>");
		
		while(start >= 0 && end >= 0)
		{
			// Takes the text between "<<" and ">>" and splits it on ";" into name:value tokens.
			String element = testResult.substring(start+2, end);
			StringTokenizer st = new StringTokenizer(element,  ";");
			while(st.hasMoreTokens())
			{
				String next = st.nextToken();
				String nextNumber;
				if(next.startsWith("Tests"))
				{
					try
					{
						// Takes the text after the first colon. A value that does not parse, for
						// example one with surrounding spaces, is skipped rather than counted.
						nextNumber = next.substring(next.indexOf(":") + 1);
						total += Integer.parseInt(nextNumber);
					}
					catch(NumberFormatException nfe)
					{
						nfe.printStackTrace();//don't add this number
					}
				}
				if(next.startsWith("Passed"))
				{
					try 
					{
						nextNumber = next.substring(next.indexOf(":") + 1);
						passed += Integer.parseInt(nextNumber);
					} 
					catch (NumberFormatException nfe) 
					{
						nfe.printStackTrace();//don't add this number
					}
				}				
			}
			// Both searches resume two characters past the previous ">>", which moves on to the
			// next block.
			start = testResult.indexOf("<<", end+2);
			end = testResult.indexOf(">>", end+2);
		}
		
		// With no "Tests" counts, the method returns 0 instead of dividing by zero. Example:
		// "<<Tests:4;Passed:3>><<Tests:6;Passed:6>>" gives total 10 and passed 9, which is 90.0.
		if(total == 0)
		{
			percentage = 0;
		}
		else 
		{
			percentage = (passed*100.0f)/total;
		}
		
		return percentage;
	}	
	
	/**
	 * Walks the same "<<...>>" blocks as getPercentage and joins the value of every ScoreString
	 * token in order, with no separator. For example, "<<ScoreString:AB>><<ScoreString:C>>" yields
	 * "ABC", and output with no such token yields "".
	 */
	public String getScoreString(String result) 
	{
		String nextNumber;
		String scoreString = "";
		int start = result.indexOf("<<");
		int end = result.indexOf(">>");
		
		while(start >= 0 && end >= 0)
		{
			String element = result.substring(start+2, end);
			StringTokenizer st = new StringTokenizer(element,  ";");
			while(st.hasMoreTokens())
			{
				String next = st.nextToken();
				if(next.startsWith("ScoreString"))
				{
					try
					{
						nextNumber = next.substring(next.indexOf(":") + 1);
						scoreString = scoreString + nextNumber;
					}
					catch(NumberFormatException nfe)
					{
						nfe.printStackTrace();//don't add this number
					}
				}								
			}
			start = result.indexOf("<<", end+2);
			end = result.indexOf(">>", end+2);
		}
		return scoreString;
	}


	/**
	 * Builds an HTML message from the "<<...>>" blocks in run output. It returns null when there
	 * is neither a TestCaseError token nor a TestCaseFailed token.
	 */
	public static String parseSpecialErrors(String errorMessage) 
	{
		String errorType = null;
		String methodName = null;
		String batchNo = null;

		String error_access_voilation = null;
		String error_floatingPoint = null;
		String error_timeout = null;
		String error_misc = null;
		boolean errorExist = false;
		boolean testCaseFailed = false;
		// Each failed test-case name is added once, after trimming, so duplicates collapse.
		// HashSet gives no fixed listing order.
		HashSet testCaseFailedSet = new HashSet();
		String errorDisplay = null;
		
		int start = errorMessage.indexOf("<<");
		int end = errorMessage.indexOf(">>");
		
		while(start >= 0 && end >= 0)
		{
			String element = errorMessage.substring(start+2, end);
			StringTokenizer st = new StringTokenizer(element,  ";");
			while(st.hasMoreTokens())
			{
				String next = st.nextToken();
				if(next.startsWith("TestCaseError"))
				{
					errorExist = true;
					// The error type is compared case-insensitively. Each of the four known types
					// appears at most once however often it repeats. An unknown type still sets
					// errorExist, so only the header line is shown for it.
					errorType = next.substring(next.indexOf(":") + 1);					
					if("AccessViolation".equalsIgnoreCase(errorType))
					{
						error_access_voilation = "Your code caused a Memory Access Violation Exception (e.g. accessing null pointer) during execution." + "<br>";
					}
					else if("FloatingPointException".equalsIgnoreCase(errorType))
					{
						error_floatingPoint = "Your code caused a Floating Point Exception (e.g. divide by zero) during execution." + "<br>";
					}
					else if("Timeout".equalsIgnoreCase(errorType))
					{
						error_timeout = "Your code is taking too much time for execution. This could be because of standard input function or infinite loops in your code." + "<br>";
					}
					else if("MiscException".equalsIgnoreCase(errorType))
					{
						error_misc = "Unexpected error occurred while processing the " + "\"Submit Solution\"." + "<br>";
					}					
				}
				if(next.startsWith("Method"))
				{
					methodName = next.substring(next.indexOf(":") + 1);
				}
				if(next.startsWith("TestBatch"))
				{
					batchNo = next.substring(next.indexOf(":") + 1);
				}
				if(next.startsWith("TestCaseFailed"))
				{
					testCaseFailed = true;
					// The name is recorded only when a colon appears after the first character of
					// the token.
					if(next.indexOf(":") > 0)
					{
						errorType = next.substring(next.indexOf(":") + 1);
						testCaseFailedSet.add(errorType.trim());
					}
				}
			}
			start = errorMessage.indexOf("<<", end+2);
			end = errorMessage.indexOf(">>", end+2);
		}
		
		// Both numbered lists start at 1 and count only the entries actually appended.
		int count = 1;
		int testFailedCount = 1;
		if(errorExist)
		{
			// The error section is built from the flags in a fixed order: access violation,
			// floating point, timeout, then miscellaneous.
			errorDisplay = "Following error(s) occurred while processing the "+"\"Submit solution\"" + ":" + "<br>";
			if(error_access_voilation != null)
			{
				errorDisplay +=  count + ". " + error_access_voilation;
				count++;
			}
			
			if(error_floatingPoint != null)
			{
				errorDisplay += count + ". " + error_floatingPoint;
				count++;
			}
			
			if(error_timeout != null)
			{
				errorDisplay += count + ". " + error_timeout;
				count++;
			}
			
			if(error_misc != null)
			{
				errorDisplay += count + ". " + error_misc;
				count++;
			}
			 			
		}
		
		if(testCaseFailed)
		{
			// When any TestCaseFailed token is present, this assignment replaces the error section
			// built above with the list of failed cases.
			errorDisplay = "<br>Following test cases failed in your program; If you would like you can correct and do " + "\"Submit solution\"" + " again:" + "<br>";
			Iterator itr = testCaseFailedSet.iterator();
			while(itr.hasNext())
			{
				errorDisplay += testFailedCount + ". " + itr.next() + "<br>";
				testFailedCount++;
			}			
		}
		
		return errorDisplay;
		
	}
	
	/**
	 * Counts text lines across the files directly inside the project's problem directory, without
	 * recursing into subdirectories. The count is returned as a double.
	 */
	private double getNumberOfLinesInSubmission(SubmissionItem subItem, String directory)
	{
		int count = 0;
		Long projId = subItem.projectId;
		try
		{
			Project proj = pm.getProjectInfo(projId);
			String projectDirPath = com.evrebex.util.Util.getTotalDirPathWithRoot(proj.getTotalDirPath());
			String workDirPath = projectDirPath + "/" + directory;
			
			File pkgFiles = new File(workDirPath);			
			// A missing directory gives a null array here. The resulting exception is caught by
			// the outer handler, and the method returns 0.
			String[] fileNames = pkgFiles.list();
			for(int i=0; i<fileNames.length; i++)
			{
				try
				{
					BufferedReader in = new BufferedReader(new FileReader(workDirPath + "/" + fileNames[i]));
				    String str;
				    while ((str = in.readLine()) != null) 
				    {
				    	count++;
				    }
				    in.close();
				}
				catch(IOException e){}				
			}			
		}
		catch(Exception ex){}
		
		return count;
		
	}	
	
	
	/**
	 * Decides by the first .cpp or .c file met in listing order, which the platform does not fix.
	 * An unreadable directory, or one with neither extension, is treated as C++.
	 */
	public boolean cppProject(String dir) 
	{
		boolean isCpp = true;
		
		File dirFile = new File(dir);
		File[] children = dirFile.listFiles();
		if(children == null)
			return true;
		
		for (int i = 0; i < children.length; i++) 
		{
			if(children[i].getName().toLowerCase().endsWith(".cpp"))
			return true;
		
			if(children[i].getName().toLowerCase().endsWith(".c"))
			return false;			
			
		}
		return isCpp;
	}


	/**
	 * Returns the absolute paths of all .o files, case-insensitive, each preceded by a space, for
	 * example " /p/a.o /p/b.o". A missing directory yields "".
	 */
	public String getObjectFiles(String dir) 
	{
		String of = "";
		File dirFile = new File(dir);
		if (dirFile.exists()) 
		{
			File[] list = dirFile.listFiles();
			for(int i=0;i<list.length;i++)
			{
				File next = list[i];
				if(next.getName().toLowerCase().endsWith(".o"))
				{
					of = of + " " + next.getAbsolutePath();
				}
			}
		}
		return of;
	}
	
	
	/**
	 * Same listing as getObjectFiles but leaves out mythread.o. runTest_Ajax links its own thread
	 * support sources instead of that object file.
	 */
	public String getObjectFilesExceptMyThread(String dir) 
	{
		StringBuffer sb = new StringBuffer();

		File dirFile = new File(dir);
		if (dirFile.exists()) 
		{
			File[] list = dirFile.listFiles();
			for(int i=0;i<list.length;i++)
			{
				File next = list[i];
				if(next.getName().toLowerCase().endsWith(".o")
						&& !next.getName().toLowerCase().equals("mythread.o"))
				{
					sb.append(" ");
					sb.append(next.getAbsolutePath());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Produces the same result as getObjectFilesExceptMyThread, building it by string
	 * concatenation.
	 */
	public String getUsersFiles(String dir) 
	{
		String of = "";
		File dirFile = new File(dir);
		if (dirFile.exists()) 
		{
			File[] list = dirFile.listFiles();
			for(int i=0;i<list.length;i++)
			{
				File next = list[i];
				if(next.getName().toLowerCase().endsWith(".o") && !next.getName().toLowerCase().equals("mythread.o"))
				{
					of = of + " " + next.getAbsolutePath();
				}
			}
		}
		return of;
	}



	/**
	 * Runs the item's test case against the item's project and problem.
	 */
	public ResultObject runTestCaseForSubmissionItemInTest(SubmissionItem item, Long submitter_userId)
	{
		return runTest(submitter_userId, item.projectId, item.problemDescription, item.testCase);
	}

	 /**
	  * Works in two phases that share the output buffers. First it compiles the test-case source
	  * together with the user's object files into testcase.exe. Then it runs that executable. In
	  * each phase, stdout and stderr are drained on separate threads while the caller polls every
	  * 500 ms, up to Constants.RUN_CLASS_TIMELIMIT.
	  */
	 public ResultObject runTest(Long userId, Long projectId, String probDesc, String testCase) 
	 {
		 System.out.println("runClass(Long " + userId +", Long "+ projectId+ ", String "+ probDesc);
	  
		 ResultObject ro = new ResultObject();
		 
		 Project proj = null;
		 String projectPath  = null;
		 try
		 {				 
			 proj =  pm.getProjectInfo(projectId);
			 projectPath = (com.evrebex.util.Util.getTotalDirPathWithRoot(proj.getTotalDirPath()));			 
		 }
		 catch(Exception ex)
		 {			 
			 ro.error = "An error occurred while running the file. " + ex.getMessage();
			 return ro;
		 }
		 
		 String directory = getDirectoryForTest(probDesc, testCase);
		 // The user's compiled object files are expected under project/output/<dir_name>.
		 String outputDir = projectPath+"/"+ "output" + "/" + directory;
		 String objectFiles = getObjectFiles(outputDir);
		 
		 File probDescFile = new File(probDesc);
		 // The test-case source sits next to the problem XML, inside its dir_name folder.
		 String testCaseObject = probDescFile.getParent() + "/" + directory + "/" + testCase;
		 // Puts the user's source directory on the include path so the test case can include the
		 // user's headers.
		 String include = "-I" + projectPath + "/" + directory;
		 
		 String cmd = null;
		 // C++ or C compilation is chosen from the extensions of the user's source files in that
		 // directory.
		 if(cppProject(projectPath + "/" + directory))
		 {
			cmd = AdpCConstants.CPP_COMPILED_CMD;

		 }
		 else
		 {
			cmd = AdpCConstants.C_COMPILE_CMD;

		 }
		 
		 // Runtime.exec(String) splits this string on whitespace, so none of these paths may
		 // contain spaces.
		 cmd = cmd + " " + include + " -o " + projectPath + "/" + "output" + "/" + directory + "/" + "testcase.exe" + " " + testCaseObject + " " + objectFiles ;

		 System.out.println("runClass BEFORE RUNTIME");
		 
		 // The run phase writes into the same buffers, so a successful compile's stdout ends up in
		 // front of the program's output in the result.
		 final ByteArrayOutputStream baosOut = new ByteArrayOutputStream(4000);
		 final ByteArrayOutputStream baosErr = new ByteArrayOutputStream(4000);
		 try
		 {
			 Runtime rt = Runtime.getRuntime();
			 final Process proc = rt.exec(cmd);
					 
			 // Both streams are read concurrently so the child cannot block on a full pipe while
			 // the caller waits.
			 Thread outT = new Thread("runTest-outT") 
			 {
				 public void run() 
				 {
				 try 
				 {
				 byte[] b = new byte[2000];
				 int n = 0;
				 DataInputStream dis = new DataInputStream(proc.getInputStream());
			
				 while((n = dis.read(b, 0, 2000)) != -1)
				 {
					 baosOut.write(b, 0, n);
				 }
				 }
				 catch(Exception ex)
				 {
					 ex.printStackTrace(new PrintStream(baosErr));
				 }
				 }
			 };
		   
		 Thread errT = new Thread("runTest-errT") 
		 {
			 public void run() 
			 {
			 try 
			 {
			 byte[] b = new byte[2000];
			 int n = 0;
			 DataInputStream dis = new DataInputStream(proc.getErrorStream());			
			 while((n = dis.read(b, 0, 2000)) != -1)
			 {
				 baosErr.write(b, 0, n);
			 }
			 }
			 catch(Exception ex)
			 {
				 ex.printStackTrace(new PrintStream(baosErr));
			 }
			 }
		 };

		 outT.start();
		 errT.start();

		 long t = System.currentTimeMillis();
		 long tdiff = 0;
		 
		 // Readers end when the process closes its streams, so this loop ends either at process
		 // exit or at the time limit.
		 while((outT.isAlive() || errT.isAlive())
		 && tdiff < Constants.RUN_CLASS_TIMELIMIT)
		 {
		 try { Thread.sleep(500); } catch(Exception ex){}
		 tdiff = System.currentTimeMillis() - t;
		 }
		 
		 // if either reader thread is still alive, kill the process.
		 if(outT.isAlive() || errT.isAlive())
		 {
			 // Destroying the process ends its streams, and the timeout message goes into the
			 // error buffer, so the phase counts as failed.
			 Log.pr("Killing the process. It took more than the allowed time.");
			 proc.destroy();
			 byte[] b = "ERROR: Your process took more than the allowed time. It was killed.".getBytes();
			 baosErr.write(b, 0, b.length);
		 }
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
			 ex.printStackTrace(new PrintStream(baosErr));
		 }
		 
		 String err = baosErr.toString();
		 
		 // Any stderr output from the compile step, even a warning, stops the method before the
		 // program is run.
		 if(err != null && err.length() > 0)
		 {
			 ro.error = err;
			 // The compile error text is handed to StreamThread.parseRunOutput together with the
			 // object file list and the user id.
			 StreamThread st = new StreamThread(null, false, true , objectFiles, userId);
			 st.parseRunOutput(err);
			 	System.out.println("runClass" + " OUTPUT=" + baosOut.toString() + "; " + "ERROR=" + baosErr.toString());
			 ro.result = baosOut.toString() ;
			 return ro;//don't run if error.
		 }
		 
		 // Runs the freshly built executable directly, with no arguments.
		 cmd = projectPath + "/" + "output" + "/" + directory + "/" + "testcase.exe";

		 try
		 {
			 Runtime rt = Runtime.getRuntime();
			 final Process proc = rt.exec(cmd);
			 Thread outT = new Thread("runTest-outT") 
			 {
			 public void run() 
			 {
			 try 
			 {
			 byte[] b = new byte[2000];
			 int n = 0;
			 DataInputStream dis = new DataInputStream(proc.getInputStream());
			
			 while((n = dis.read(b, 0, 2000)) != -1)
			 {
				 baosOut.write(b, 0, n);
			 }
			 }
			 catch(Exception ex)
			 {
				 ex.printStackTrace(new PrintStream(baosErr));
			 }
			 }
			 };
			 
			 Thread errT = new Thread("runTest-run-err") 
			 {
			 public void run() 
			 {
			 try 
			 {
			 byte[] b = new byte[2000];
			 int n = 0;
			 DataInputStream dis = new DataInputStream(proc.getErrorStream());
			
			 while((n = dis.read(b, 0, 2000)) != -1)
			 {
				 baosErr.write(b, 0, n);
			 }
			 }
			 catch(Exception ex)
			 {
				 ex.printStackTrace(new PrintStream(baosErr));
			 }
			 }
			 };
			 
			 outT.start();
			 errT.start();
			 
			 long t = System.currentTimeMillis();
			 long tdiff = 0;
			 
			 while((outT.isAlive() || errT.isAlive())
			 && tdiff < Constants.RUN_CLASS_TIMELIMIT)
			 {
			 try { Thread.sleep(500); } catch(Exception ex){}
			 tdiff = System.currentTimeMillis() - t;
			 }
			 
			 // if either reader thread is still alive, kill the process.
			 if(outT.isAlive() || errT.isAlive())
			 {
				 Log.pr("Killing the process. It took more than the allowed time.");
				 proc.destroy();
				 byte[] b = "ERROR: Your process took more than the allowed time. It was killed.".getBytes();
				 baosErr.write(b, 0, b.length);
			 }
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
			 ex.printStackTrace(new PrintStream(baosErr));
		 }
		 
		 // Holds the program's stderr plus any timeout text or reader exception traces.
		 err = baosErr.toString();
		 if(err != null && err.length() > 0)
		 {
			 ro.error = err;
		 
		 // try to analyse the error now
			 String sugg = RunUtil.analyseErrorAndSuggest(err);
		 
			 if(sugg != null) 
				 ro.suggestion = sugg;
		 }
		 
		 System.out.println("runClass" + " OUTPUT=" + baosOut.toString() + "; " + "ERROR=" + baosErr.toString());
		 //--run completed
		 ro.result = baosOut.toString() ;
		 return ro;
	 }
	 
/**
 * Get output directory corresponding to the input problem file. It is used to know which class file to use for comparison
 * 
 * @param probDesc name of the problem description file
 * @param testCase
 * @return
 */
	public String getDirectoryForTest(String probDesc, String testCase)
	{
		String dir = null;
		try
		{
			// Reads the problem XML through the cache. It returns null when the document has no
			// root, has no Problem element, lacks dir_name, or throws while loading.
			Document doc = ProblemsManager.getProblemFileFromCache(probDesc);
			if(!doc.hasRootElement())
				return dir;
			
			Iterator itr = doc.getDescendants(new ElementFilter("Problem"));
			Element probElement = null;
			if(!itr.hasNext())
				return dir;
			
			// Only the first Problem element in document order is used.
			probElement = (Element)itr.next();
			dir = probElement.getAttributeValue("dir_name");
			return dir;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return dir;
	}
	
	
	/**
	 * Created eagerly at class load, so the AppServer managers must exist before this class is
	 * first touched.
	 */
	private static  AdpCManager SINGLETON = new  AdpCManager();
	public static synchronized  AdpCManager getInstance() 
	{
		return SINGLETON;
	}	
	
/**
 * 
 * @param filesDir Another directory than working dir. This could be testcase doc dir or jar
 * 			   directory. Source file is in this dir which is to be 
 * 			   copied into the output dir.
 * @param projectDir target project directory
 * @param subType
 * @param dontCopyList names of source files that are not copied
 */
	public void importFilesToDirectory(String filesDir, final String projectDir, String subType, ArrayList dontCopyList)
	{
		File codeDir = new File(filesDir);
		// A missing source directory makes this a no-op. Otherwise the target directory is created
		// as needed and each top-level entry is copied recursively.
		if(codeDir.exists())
		{	
			// Get list of files and directories
			File [] list = codeDir.listFiles();//list of all files first
			File dirProj = new File(projectDir);//project directory
			if(!dirProj.exists())
			{
				dirProj.mkdirs();
			}
			
			for(int index=0;index<list.length;index++)
			{
				copyFiles(list[index], dirProj, subType, dontCopyList);
			}
			dirProj = null;
		}
	}
	
/**
 * For recursively copying files
 * 
 * @param current
 * @param currentProjectDir
 * @param subType
 * @param dontCopyList
 */
	private void copyFiles(File current, File currentProjectDir,  String subType, ArrayList dontCopyList)
	{
		String current_lower = current.getName().toLowerCase();
		// Directories are recreated under the target with the same name and then copied entry by
		// entry.
		if(current.isDirectory())
		{
			File newProjectDir = new File(currentProjectDir.getAbsolutePath() + File.separatorChar + current.getName());
			if( !newProjectDir.exists()) 
			{
				newProjectDir.mkdirs();
			}
			
			File[] list = current.listFiles();
			for(int index=0;index<list.length;index++)
			{
				copyFiles(list[index], newProjectDir, subType, dontCopyList);
			}
			newProjectDir = null;
		}
		else if(!current.getName().endsWith(".o"))
		{
			if(current_lower.endsWith(".cpp") || current_lower.endsWith(".c"))
			{
				// Source files are copied only when a list is given and it holds the name neither
				// as is, nor in lower case, nor in upper case. For example, a list holding
				// "main.cpp" blocks both "main.cpp" and "Main.cpp". A null list blocks every .c
				// and .cpp file.
				if(dontCopyList != null && !dontCopyList.contains(current.getName()) 
						&& !dontCopyList.contains(current_lower) 
						&& !dontCopyList.contains(current.getName().toUpperCase()))
				{
					File newFile = new File(currentProjectDir.getAbsolutePath() + File.separatorChar + current.getName());
					// An empty target file is created first, and then the DiskManager copy fills
					// it.
					if(!newFile.exists()) 
					{
						try
						{
							newFile.createNewFile();
						} 
						catch (IOException e) 
						{	
							e.printStackTrace();
						}
					}				
					dm.copyFile(current.getAbsolutePath(),newFile.getAbsolutePath());// call DM method
					newFile = null;
				}
			}	
			else
			{
				// Headers and all other non-source files are copied without consulting the
				// exclusion list.
				File newFile = new File(currentProjectDir.getAbsolutePath() + File.separatorChar + current.getName());
				if( !newFile.exists() ) 
				{
					try
					{
						newFile.createNewFile();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
				dm.copyFile(current.getAbsolutePath(),newFile.getAbsolutePath());// call DM method
				String fileName = newFile.getName();
				// Headers are rewritten after copying, so the C_OR_CPP macro matches the test's
				// subtype.
				if(fileName.toUpperCase().endsWith(".H"))
				{
					//call the updateFile function
					updateHeaderFileMacroValue(newFile, subType);
				}
				newFile = null;
			}
		}
	}
	
	/**
	 * Copies the problem folders for each question XML into the user's C/C++ project named
	 * projectName. The test's subtype, default "c", decides the header macro. The returned
	 * ResultObject carries no result and no error.
	 */
	public ResultObject importAllTestsCodeToProject(Long userId, ArrayList testQuestions, String projectName, long testid) throws Exception
	{
		ResultObject ro = new ResultObject();
		
		User user = um.getUserObject(userId);
		String userLibDir = null;
		String projDir = null;
		String testSubType = "c";
		try
		{
			if(user!=null)
			{
			 projDir = com.evrebex.util.Util.getTotalDirPathWithRoot(user.getTotalDirPath()) + File.separator + AdpCConstants.CPP_PROJECT_DIR + File.separator + projectName;
			 userLibDir = projDir + File.separator + "Lib";
			}
			
			// A testid of -1 skips the lookup, leaving the subtype as "c".
			if(testid != -1)
			{
				Document adpDoc = TestsManager.getUserTestFileFromCache(userId);
				String test_id = null;
				Element test_node = null;
				List test_list = adpDoc.getRootElement().getChildren("Test");
				Iterator itr = test_list.iterator();
				while(itr.hasNext())
				{					
					test_node = (Element)itr.next();
					// A missing testid attribute reads as "", which never equals a number's string
					// form.
					test_id = test_node.getAttributeValue("testid",Namespace.NO_NAMESPACE, "");
					if(String.valueOf(testid).equals(test_id))
					{
						// Only the entry whose testid matches is consulted, and the loop stops
						// there.
						if(test_node.getAttribute("subtype") != null)
						{
							testSubType = test_node.getAttributeValue("subtype");
						}
						break;
					}					
				}
			}	
			
			Iterator itr = testQuestions.iterator();
			while(itr.hasNext())
			{
				String xmlFilePath = (String)itr.next();
				// Slot 0 is the problem's source folder, slot 1 the library list, and slot 2 the
				// names excluded from copying.
				Object[] obj_arr = getJarFilePath_Libs_AndDontCopyList(xmlFilePath);
				ArrayList dontCopyList = null;
				if(obj_arr.length > 2 && obj_arr[2] != null)
				{
					dontCopyList = (ArrayList)obj_arr[2];
				}
				// If the problem has no dir_name, slot 0 is null and the copy throws. The outer
				// catch then stops the remaining questions.
				importFilesToDirectory((String)obj_arr[0],projDir,testSubType, dontCopyList);//get DIR from jar
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
		return ro;
	}

	/**
	 * Variant used for tutorials. The target is the project folder named tutorialDirName and the
	 * subtype is fixed at "c". A failure while looking up the user reaches the caller, while
	 * failures during copying are only printed.
	 */
	public void importAllTutorialTestsCodeToProject(Long userId, ArrayList testQuestions, String tutorialDirName) throws Exception
	{		
		User user = um.getUserObject(userId);
		//Always the test sub type will be C
		String testSubType = "c";
		String projDir = com.evrebex.util.Util.getTotalDirPathWithRoot(user.getTotalDirPath()) + File.separator + AdpCConstants.CPP_PROJECT_DIR + File.separator + tutorialDirName;

		try
		{								
			Iterator itr = testQuestions.iterator();
			while(itr.hasNext())
			{
				String xmlFilePath = (String)itr.next();
				Object[] obj_arr = getJarFilePath_Libs_AndDontCopyList(xmlFilePath);
				ArrayList dontCopyList = null;
				if(obj_arr.length > 2 && obj_arr[2] != null)
				{
					dontCopyList = (ArrayList)obj_arr[2];
				}
				importFilesToDirectory((String)obj_arr[0],projDir,testSubType, dontCopyList);//get DIR from jar
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Rewrites the header in place. A line containing "#define C_OR_CPP" followed by 1 or 2 gets
	 * that part replaced by 1 for subtype "c" or by 2 for "cpp", and any other subtype leaves it
	 * unchanged. For example, "#  define  C_OR_CPP 2" with subtype c becomes "#define C_OR_CPP 1".
	 */
	public void updateHeaderFileMacroValue(File headerFile, String subtype)
	{
		try
		{			
			StringBuffer sb = new StringBuffer("");
			BufferedReader buff = new BufferedReader(new FileReader(headerFile));
			String line = null;
			
			String macrotype = "#define C_OR_CPP";
			// Whitespace is optional after "#" and between the name and the digit, but the pattern
			// needs at least one space after "define".
			String patternStr ="#(\\s)*define(\\s)+C_OR_CPP(\\s)*[1-2]";
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = null;			
			
			while((line = buff.readLine()) != null)
			{
				matcher = pattern.matcher(line);
				if(matcher.find())
				{
					if(subtype.equals("c"))
					{
						line= matcher.replaceAll(macrotype + " 1");
					}
					else if(subtype.equals("cpp"))
					{
						line = matcher.replaceAll(macrotype + " 2");
					}					
				}				
				// Lines are written back with "\n" endings whatever the original line endings
				// were.
				sb.append(line);
				sb.append("\n");
			}
			// An extra empty line is appended, so every rewrite adds one blank line at the end of
			// the file.
			sb.append("\n");
			buff.close();
			buff = null;
			BufferedWriter out = new BufferedWriter(new FileWriter(headerFile));
			out.write(sb.toString());
			out.flush();
			out.close();
			out = null;
		}
		catch(IOException ioe)
		{
		ioe.printStackTrace();
		}
	}
	
	/**
	 * GET USER'S TEST FROM THE USER'S TEST FILE AND SET THE FOLLOWING DATA
     * THROUGH RESULT OBJECT: test tree, test name, test time, running state,
	 * description, test questions and whether the test is password protected. 
	 * @param userId
     * @param acctId
	 * @param testName
	 * @return ResultObject
	 */
		public ResultObject getUserTest(Long userId,Long acctId, String testName)
		{
		long testId = 0;

		ResultObject ro = new ResultObject();						
		
		String started = "no";
		String descriptionUrl = "";
		String testDescription = "";	
		String language = "c++";
			
		try
		{
			Element testElement = null;
			
			// A named test is found by its name attribute in the user's cached test file. If no
			// name matches, testId stays 0 and that id is passed to the lookup.
			if(testName != null)
			{
			//Get the exact data for test details
				Iterator testItr = TestsManager.getUserTestFileFromCache(userId).getRootElement().getChildren("Test").iterator();
				while(testItr.hasNext())
				{
					Element nextTest = (Element)testItr.next();
					if(testName.equals(nextTest.getAttributeValue("name")))
					{
						testId = Long.parseLong(nextTest.getAttributeValue("testid"));
						break;
					}
				}
				testElement = TestsManager.getUserTestFromTestFile(userId, testId);
			}
			else
			{
				// With no name given, the user's first test is used and its name becomes the tree
				// root label.
				testElement = TestsManager.getUserTestFromTestFile_FirstTest(userId);
				testName = testElement.getAttributeValue("name");
			}
			
			String testTime = null;
			String testDir = null;
			// Defaults used when the attribute is absent: real_test is "true", and the language is
			// "c++".
			String realTest = "true";//Default
			
			// *********** START: READ TEST NODE VALUES ********************//
			if(testElement.getAttribute("time") != null)
			{
				testTime = testElement.getAttributeValue("time");
			}
			
			if(testElement.getAttribute("started") != null)
			{
				started = testElement.getAttributeValue("started");
			}
		
			if(testElement.getAttribute("URL") != null)
			{
				descriptionUrl = testElement.getAttributeValue("URL");
			}
			
			if(testElement.getAttribute("directory") != null)
			{
				testDir = testElement.getAttributeValue("directory");
			}
			
			if(testElement.getAttribute("testtype") != null)
			{
				language = testElement.getAttributeValue("testtype");
			}
			
			if(testElement.getAttribute("real_test") != null)
			{
				realTest = testElement.getAttributeValue("real_test");
			}
			
			
			/**
             * TIME IS A NECESSARY VALUE
             */
            if(testTime == null)
            {
            	// Without a time attribute, the method returns only this error and skips building
            	// the tree.
            	ro.error = "Test time not specified.";
            	return ro;
            }
            			
			if(descriptionUrl!=null)
			{
				testDescription = Util.getTestDescription(descriptionUrl);
			}
			// *********** END: READ TEST NODE VALUES ********************//
			
			
			// *********** START: READ PROBLEM FILE AND FORM ITS JAR FILE URL ********************//
			String 	questionBaseDir = null;
			// One specific referrer key switches both the question base directory and the
			// problem-file resolver to the referrer-specific variants in Util.
			String ref_key  = Util.getReferrerForUser(userId);				
			//need to set questionBaseDir for getting problem files according to referrer.
			
			if(ref_key != null && ref_key.equals("merittrac"))
			{
				questionBaseDir = Util.getQuestionBaseDirForReferrer(ref_key);
								
			}
			else
			{
				questionBaseDir = AdpConstants.ADP_ROOT_DIR + "/" + AdpConstants.QUESTION_BANK_DIR_NAME + "/" ;
			}	
						
			//For questions, get all the required info in a tree structure
			Iterator adpProblemList = testElement.getDescendants(new ElementFilter("Problem"));
			
			NcMutableTreeNode nmtn = new NcMutableTreeNode(testName);
			
			ArrayList testQuestions = new ArrayList();
			
			Element problemElement = null;
			while(adpProblemList.hasNext())
			{
				problemElement = (Element)adpProblemList.next();
				if(problemElement.getAttribute("level") != null)
				{
					String level = problemElement.getAttributeValue("level");
					if(problemElement.getAttribute("directory") != null)
					{
						String dirName = problemElement.getAttributeValue("directory");
						String problemFile = null;
						if(ref_key != null && ref_key.equals("merittrac"))
						{															
							problemFile  = Util.getProblemFileForReferrer(ref_key, questionBaseDir, level, dirName, language);
						}
						else
						{
							problemFile  = Util.getProblemFile(questionBaseDir, level, dirName, language);
						}
						
						// The problem path is kept even when building its tree node fails with
						// IOException, so the question list can have more entries than the tree.
						testQuestions.add(problemFile);
						try
						{
							DefaultMutableTreeNode dmtn = Util.getTestNode(problemFile);
							nmtn.add(dmtn);
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			// *********** END: FORM TEST TREE ***********//
			
			// *********** START: SET RESULT OBJECT ********************//
			
			HashMap res	= new HashMap();
			// The map keys are read by callers as they are written here, including the ones
			// containing spaces.
			res.put("ADP_TREE", nmtn);
			res.put("Test_Time", testTime);
			res.put("TEST_NAME", testName);
			res.put("TEST RUNNING", started);
			res.put("TEST_DESCRIPTION", testDescription);
			res.put("TEST QUESTIONS", testQuestions);
			res.put("real_test", realTest);
			
			Connection conn = null;
			Integer passwordProtected = new Integer(0);	
			try
			{
				conn = DBConnection.getConnection();
				// Slot 0 carries an error message and slot 1 the Integer flag. The flag is used
				// only when slot 0 is null or empty; otherwise it stays 0.
				Object[] outObjectArray = new Object[2];
				Adp_DBpkg.isTestPasswordProtected(conn,userId, outObjectArray);
			
				if(outObjectArray[0] == null || outObjectArray[0].toString().equals(""))
					passwordProtected = (Integer)outObjectArray[1];
			}
			catch (SQLException se)
			{
				se.printStackTrace();
			}
			catch (Throwable se)
			{
				se.printStackTrace();
			}
			finally
			{
				// The connection is closed even when the query fails, and the flag keeps its
				// default of 0.
				DBConnection.closeConnection(conn);
			}
			res.put("PASSWORD_PROTECTED", passwordProtected);
			ro.result = res;
			// *********** END: SET RESULT OBJECT ********************//
			
		}
		catch(FileNotFoundException e)
		{
			Log.logException("An error occurred in getUserTests() for user(userid=" + userId+ ")", e, true);
			ro.error = "An error occurred in getUserTest()"; 
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ro.error = "An error occurred in getUserTest()"; 
		}
		
		return ro;
	}
	
	/**
	 * This assigns libraries to the users.
	 * 
	 * @param libs:			  Semicolon delimited list of all libs
	 * 
	 * @param userLibDirStr:  User's project's lib directory, which is parallel to the source files.
	 */
	private void assignLibsToUser(String libs, String userLibDirStr)
	{
		// Each existing library file is copied into the user's lib directory only when no file of
		// that name is there yet, so existing copies are not refreshed. Missing sources are logged
		// and skipped.
		if(libs != null && userLibDirStr != null)
		{
			StringTokenizer st = new StringTokenizer(libs, ";");
			String nextLibStr = null;	
			File userLibDir = new File(userLibDirStr);
			if(!userLibDir.exists())
			{
				Log.pr("Error while adding libs to user project. Adp project lib directory does not exists.");
				return;
			}
			
			while(st.hasMoreTokens())
			{
				nextLibStr = st.nextToken();
				File nextLib = new File(nextLibStr);
				if(nextLib.exists())//If lib file exists
				{
					File nextUserLib = new File(userLibDirStr + File.separator + nextLib.getName()); 
					if(!nextUserLib.exists())//If lib does not exist in user project lib dir, then create it.
					{
						try
						{
							nextUserLib.createNewFile();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
							dm.copyFile(nextLibStr, nextUserLib.getPath());	
					}
				}
				else
				{
					Log.pr("Lib not found : " + nextLib.getPath());				
				}
			}			
		}
		else
		{
			Log.pr("In assignLibsToUser : Found null for libs/userLibsStr");
		}
	}
	
	
	/***
	 * Returns the object array containing: 
	 * 
	 * 1)Path of the jar directory containing the test question, which is parallel to the xml
     * corresponding to the Problem xml file.
     * 
     * 2)semicolon delimited list of the lib files to be imported from to
     * the user's project.
     * 
     * 3) list with the names of files not to be copied
     * to the user's project folder.
     * 
	*/
	
	public Object[] getJarFilePath_Libs_AndDontCopyList(String file)
	{
		 // Backslashes are normalised first, so probDir keeps its trailing slash. For example,
		 // "C:\q\p1\Problem.xml" gives "C:/q/p1/", and a dir_name of "src" then gives
		 // "C:/q/p1/src" in slot 0.
		 file = file.replaceAll("\\\\","/");
		String probDir = file.substring(0, file.lastIndexOf("/")+1);
		Object[] obj_arr = new Object[3];
	
		ArrayList dontCopyList = new ArrayList();
		// Slot 2 is set before any parsing, so callers always get a list there, possibly empty.
		// Slots 0 and 1 stay null when their attributes are missing.
		obj_arr[2]= dontCopyList;
		
		try
		{
			Document doc = ProblemsManager.getProblemFileFromCache(file);
			if(!doc.hasRootElement())
				return obj_arr;
			
			Iterator itr = doc.getDescendants(new ElementFilter("Problem"));
			Element probNode = null;
			if(!itr.hasNext())
				return obj_arr;
				probNode = (Element)itr.next();
				if(probNode.getAttribute("dir_name") != null)
				{
					String dirName = probNode.getAttributeValue("dir_name");
					obj_arr[0]= probDir + dirName;
				}
				if(probNode.getAttribute("libs") != null)
				{
					obj_arr[1]= probNode.getAttributeValue("libs");	
				}
				// The testCase file name goes on the exclusion list, so the test-case source is
				// not copied into the user's project.
				if(probNode.getAttribute("testCase") != null)
				{
					String val = null;
					val = probNode.getAttributeValue("testCase");
					dontCopyList.add(val);
				}
										
				/**
				 * Set the list of comma separated files that should not be copied.
				 */
				if(probNode.getAttribute("dont_copy_files") != null)
				{
					String val = null;
					val = probNode.getAttributeValue("dont_copy_files");
					// Appends each comma-separated name from dont_copy_files after the test-case
					// name.
					parseAndGetDontCopyFilesList(val, dontCopyList);
				}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return obj_arr;
	}

	
	/**
	 * This parses and gets all the file names to be included in the dont copy list
	 * passed as arrgument.
	 * 
	 * Example of input String: File1.cpp , File2.h , File3.h
	 * 
	 * @param val
	 * @param dontCopyList
	 */
	private void parseAndGetDontCopyFilesList(String val, ArrayList dontCopyList)
	{
		// Null or empty input adds nothing. StringTokenizer skips empty pieces, so ",,"
		// contributes no entries either.
		if(val == null || val.length() == 0)
			return;
		
		StringTokenizer st = new StringTokenizer(val, ",");
		String s = null;
		while(st.hasMoreTokens())
		{
			s = st.nextToken();
			if(s != null && s.length() >0) 
			dontCopyList.add(s);
		}
	}
	
	
	/**
	 * Returns a map with up to four keys: the test folder path, the test case name, the problem
	 * HTML content and the jsp flag. A document without a root or Problem element yields an empty
	 * map and no error.
	 */
	public ResultObject getTestCaseAndText(String file)
	{
		 file = file.replaceAll("\\\\","/");
		String probDir = file.substring(0, file.lastIndexOf("/")+1);
		HashMap map = new HashMap();
		ResultObject ro = new ResultObject();
		
		try
		{
			Document doc = ProblemsManager.getProblemFileFromCache(file);
			if(doc.hasRootElement())
			{
				Iterator itr = doc.getDescendants(new ElementFilter("Problem"));
				Element probNode = null;
				if(itr.hasNext())
				{
					probNode = (Element)itr.next();
					if(probNode.getAttribute("dir_name") != null)
					{
						String jarName = probNode.getAttributeValue("dir_name");
						map.put("Test Jar URL", probDir + jarName);
					}
					if(probNode.getAttribute("testCase") != null)
					{
						map.put("Test Case Name", probNode.getAttributeValue("testCase"));
					}
					if(probNode.getAttribute("file") != null)
					{
						String fileName = probNode.getAttributeValue("file");
						String contentFile = probDir + fileName;
						// The content file name is resolved against the problem XML's own
						// directory.
						map.put("Test Content", ProblemsManager.getInstance().getProblemHtmlFileContent(contentFile));
					}
					if(probNode.getAttribute("jsp") != null)
					{
						String isJsp = probNode.getAttributeValue("jsp");
						if(isJsp==null)
						{
							isJsp = "";
						}
						map.put("Test Jsp", isJsp);
					}				
				}
			}
			ro.result = map;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ro.error = "IO Error while getting problem description.";
		}
		return ro;
	}
	
	/**
	 * Splits the output on newlines and sorts each line into errors, warnings or information
	 * through parseError. Only non-empty groups are put in the map. Output with no non-empty line
	 * yields just "Status:" with "Compiled successfully".
	 */
	public HashMap parseOutputAjax(String output, String fileName, long userId, String filePath) 
	{		
		StringTokenizer token = new StringTokenizer(output,"\n");
		HashMap ht = new HashMap();
		Vector error = new Vector();
		Vector warning = new Vector();
		Vector information = new Vector();
		Vector arr[] = {error, warning, information};
		
		while(token.hasMoreElements())
		{
			String mesg = token.nextToken();
			parseError(mesg,arr, fileName,filePath);
		}
		if(error.size()>0)
		{
			ht.put("Error:",error);
		}
		if(warning.size()>0)
		{
			ht.put("Warning:",warning);
		}
		if(information.size()>0)
		{
			ht.put("Information:",information);
		}
		if(ht.isEmpty())
		{
			information.add("Compiled successfully");
			ht.put("Status:",information);
		}
		return ht;
	}
	
	public void parseError(String output, Vector[] vect, String fileName, String filePath)
	{
		// The project and question-bank path prefixes are stripped first, so file names are shown
		// relative to the user's folder.
		output = modifyPath(output);
		// The checks are case-sensitive and "error" is tested first. A line mentioning both words
		// counts as an error, and "Error" in capitals lands in information.
		if(output.indexOf("error") > -1)
		{
			vect[0].add(setParseObject(output, "error", fileName,filePath));
		}
		else if (output.indexOf("warning") > -1)
		{
			vect[1].add(setParseObject(output, "warning", fileName, filePath));
		}
		else
		{
			// Information lines are stored as plain strings, whereas errors and warnings become
			// CCompilerError objects.
			vect[2].add(output);
		}
	}
	
	private CCompilerError setParseObject(String output, String parameter, String fileName, String filePath)
	{
		// Splits on ":". Field 1 is the file, field 2 the line number, field 3 is kept only when
		// it does not name the severity, field 4 is appended to the message, and later fields go
		// to the description. For example, "main.cpp:12: error: x undeclared" gives file
		// "main.cpp", line "12" and message "  x undeclared".
		StringTokenizer st = new StringTokenizer(output,":");
		String lineno = "0", file_name = null, line = "", message ="" , description ="";
		int count = 0;
		while(st.hasMoreElements())
		{
			line = st.nextToken();
			count++;
			if(count == 1)
			{
				file_name = line;
			}
			else if(count == 2)
			{
				lineno = line;
			}
			else if(count == 3)
			{
				if(line.indexOf("error") < 0 && line.indexOf("warning")<=0 )
				{
					message += " "+line;
				}
			}
			else if(count == 4)
			{
				message += " "+line;
			}
			else
			{
				description += " "+line;
			}
		}
		
		CCompilerError cce = new CCompilerError();
		
		// The assembled message goes into line, while desc gets the fields after the fourth.
		cce.line = message;
		cce.lineNo = lineno;
		cce.fullFileName = file_name;
		cce.desc = description;
		
		return cce;
	}
	
	
	/**
	 * Turns backslashes into slashes, collapses "//" and then deletes the two path prefixes
	 * described by patternStr and patternStr_testcase. For example,
	 * "<ROOT>/users/u1/acc/projects/p/main.cpp:3: error" becomes "main.cpp:3: error".
	 */
	public  String modifyPath(String inputStr)//Replace the path associated with the file with the empty path.
	{
		inputStr = inputStr.replaceAll("\\\\","/");
		inputStr = inputStr.replaceAll("//","/");
		Log.pr("error before parsing " + inputStr);
		Pattern pattern= Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(inputStr);
		String output = matcher.replaceAll("");	
		pattern= Pattern.compile(patternStr_testcase);
		matcher = pattern.matcher(output);
		output = matcher.replaceAll("");
		return output;
	}
	
	
	/**
	 * Writes output<dirPath>/mythread.cpp as an #include line for each header in the user's source
	 * folder, followed by the default thread file. It then copies the default thread header in as
	 * pthread.h. dirPath is appended to the project path without a separator, so it must begin
	 * with "/".
	 */
	public void copyAndUpdateUserThreadFile(String dirPath, String fileName, Long projectId, Long userId)
	{
		User cUser = null;
		String totalFilePath = null;
		String totalOutputPath = null;
		String includePath = null;
		ResultObject ro = new ResultObject();
		try
		{
			String userCprojectPath = ProjectSO.getInstance().getUserProjectDir(projectId,userId);
			totalFilePath = userCprojectPath + dirPath;//file path
			totalOutputPath = userCprojectPath + "/" + "output" + (dirPath);//target path
			includePath = totalFilePath;
			File targetDir = new File(totalOutputPath);
			// Creates the output folder so that the FileWriter below has somewhere to write.
			if(!targetDir.exists())
			{
				targetDir.mkdirs();
			}	
		}	   
		catch(Exception e )
		{
			e.printStackTrace();
		}
		
		File cppthreadFile_default = new File(Constants.JAR_REPOSITORY_DIR +"/"+ "default_cpp_run_file" +"/"+ "mythread_default.cpp" );
		File user_mythread_file = new File(totalOutputPath+"/"+"mythread.cpp" );

		String line = null;
		
		String include_header = "";
		include_header = getHeaderFilesNames(totalFilePath);		

		// write the user's header includes followed by the default thread file
		StringBuffer sb = new StringBuffer("");
		try
		{
			BufferedReader buff = new BufferedReader(new FileReader(cppthreadFile_default));
			sb.append(include_header);
			sb.append("\n");
			while((line = buff.readLine()) != null)
			{				
						sb.append(line);
						sb.append("\n");
			}
			sb.append("\n");
			BufferedWriter out = new BufferedWriter(new FileWriter(user_mythread_file));
			out.write(sb.toString());
			out.flush();
			out.close();
			buff.close();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}		
		
		// The header is copied only when pthread.h is not already in the output folder, so an
		// existing copy is kept.
		String headerFile_default = Constants.JAR_REPOSITORY_DIR +"/"+ "default_cpp_run_file" +"/"+ "ou_thread.h" ;//Get the appropriate pthread.h for the system
		String thread_header_file_path = totalOutputPath+"/"+"pthread.h";
		File thread_header_file = new File(thread_header_file_path);	
		if(!thread_header_file.exists())
		{
			dm.copyFile(headerFile_default,thread_header_file_path);
		}
	}
	
	
	
	public String getHeaderFilesNames(String totalFilePath)
	{
		String headerFileNames = "";
		File userDir = new File(totalFilePath);
		File[] listFiles = null;
		if(userDir.exists() && userDir.isDirectory())
		{
			listFiles = userDir.listFiles();
			for(int i=0; i<listFiles.length; i++)
			{
				// The match on ".H" is case-insensitive. The include name is the text after the
				// last backslash, so "C:\p\a.h" gives #include "a.h".
				if(listFiles[i].getAbsolutePath().toUpperCase().endsWith(".H"))
				{
					String filePath = listFiles[i].getAbsolutePath();
					int index = filePath.lastIndexOf("\\");
					String headerFile = filePath.substring(index+1);
					headerFileNames = headerFileNames + "#include \"" + headerFile + "\"\n";
				}
			}
			return headerFileNames;
		}
		else
		{
			return headerFileNames;
		}

	}
	
	//Always the linking processing is done by this function only
	public ResultObject submitTestSubmissionList_Ajax(final Long submitter_userId, final Object evaluator,
  			final ArrayList subItemList, final String subMailId)
	{
		SubmissionItem subItem = (SubmissionItem) subItemList.get(0);
		
		ResultObject result = runTest_Ajax(submitter_userId, subItem.projectId, subItem.problemDescription, subItem.testCase);
		
		if(result.result != null && result.result.toString().length() > 0)
		{
			Log.pr("Result got from runTestCase and submit solution for userId " + submitter_userId);
			final String testResult = (String )result.result;
			//Do remaining part in asynchronous way			
			Thread t = new Thread("submitTestSubmissionList_Ajax")
			{
				public void run() 
				{
					processAndStoreTestResult_Ajax(submitter_userId, (SubmissionItem)subItemList.get(0), testResult);
				}
			};
			t.start();
			result.result= "Solution submitted successfully.";
		}
		return result;
	}
	
	/**
	 * Scores the output it is given rather than running anything. A null result returns before any
	 * storage. Otherwise it follows processAndStoreTestResult, except that tutorial items take
	 * their question id from the problem folder and store zero weight and time.
	 */
	public void processAndStoreTestResult_Ajax(Long submitter_userId,SubmissionItem subItem, String testResult)
	{
			 
		long testid = -1;
		
		
		double number_of_lines = 0.0;
		double percentage = 0.0;
		double code_standard_deviations = 0.0;
		String problemDesc = "";
		String scoreString  = "";
		String testName = null;
		double timeTaken = 0.0;
		int questionId = -1;
		int totalCompilations = 0;
		
		try
		{
			System.out.println("runTestCaseForSubmissionItem(subItem(), " + "submitter_userId=" + submitter_userId + ")");
			String directory = getDirectoryForTest(subItem.problemDescription, subItem.testCase);
			
			if(testResult == null)
			{
				System.out.println("runTestCaseForSubmissionItem. test result is null: ");
				return;
				
			}
			
			System.out.println("runTestCaseForSubmissionItem. GOT RESULT: " + "TEST RESULT=" + testResult);
			percentage = getPercentage(testResult);
			System.out.println("runTestCaseForSubmissionItem. GOT RESULT: " + "PERCENTAGE=" + percentage);
			scoreString = getScoreString(testResult);
			if(percentage > 100)
			{
				percentage = 100;
			}
			
			testName = subItem.testName;
			testid = subItem.testId;
			problemDesc = subItem.problemDescription;
			
			number_of_lines = getNumberOfLinesInSubmission(subItem, directory);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		double problem_weightage;
		// Only items whose module name is exactly "Cl_Test" take the tutorial branch, and that
		// branch skips the user lookup entirely.
		if("Cl_Test".equals(subItem.moduleName))//If the module name is Cl_Test
		{
			//For tutorial tests the question id is looked up from the problem directory
			questionId = Adp_DBpkg.getTutorialQuestionId(getProblemDir(subItem.problemDescription));
			//We are setting the problem weighatage to 0 and timeTaken to 0
			//so by default it means that for these problems wewill not track the time
			problem_weightage = 0;
			timeTaken = 0.0;
		}
		else
		{
			User submitter_user = null;
			try
			{
				submitter_user = um.getUserObject(submitter_userId);
			}
			catch(Exception e)
			{
				Log.logException("Error occurred while getting user(userid=" + submitter_userId+ ") in " + "AdpManager.processAndStoreTestResult()", e, true);
				return;
			}		
			
			problem_weightage = Util.getProblemWeightage( submitter_user, testName, testid, problemDesc);
			questionId = Util.getQuestionId(submitter_user, testName, testid, problemDesc);
			timeTaken = Util.getTimeTakenForTest(submitter_user, testName, testid);
		}
		
		//Logic for avoiding multiple compilations while making time tracking accurate
		//To avoid multiple compilations just to disturb our accurate recording of time
		//by repeatedly compiling we get total compilation for test and divide that by the 
		//number of questions whose solutions are submitted and evaluated
		if(noOfCompilationMap.get(submitter_userId) == null)
		{
			totalCompilations = getCompilationCount(submitter_userId); 
		}
		else
		{
			totalCompilations = ((Integer)noOfCompilationMap.get(submitter_userId)).intValue();
		}
		
		Connection conn = null;
		
		//If a particular test question is a normal question in tutorial it will not have any testid associated with it
		if(testid == -1)
		{
			// Tutorial questions have no test, so their rows are stored under test id 0 instead of
			// -1.
			testid = 0;
		}		
		
		try
		{
			int noOfCompilationPerQuest = 0;
			conn = DBConnection.getConnectionMaster();
			
			final int NUM_OUTPUT_OBJECTS = 1;
			Object[] outObjectArray = new Object[NUM_OUTPUT_OBJECTS];
			
			boolean checkAdpRecord = AdpC_DBpkg.checkAdpRecordsExists(conn, submitter_userId, testid, subItem.problemDescription, outObjectArray);
			int noOfRecordsInDB = Adp_DBpkg.getNoOfRecordsFromDB(conn, submitter_userId, testid, outObjectArray);
			
			if(!checkAdpRecord)
			{
				noOfCompilationPerQuest = totalCompilations/(noOfRecordsInDB+1);
				Adp_DBpkg.insertNewAdpUserRecord(conn, submitter_userId, testid,
						subItem.projectId, problemDesc, problem_weightage, percentage, number_of_lines, code_standard_deviations,
						questionId, scoreString, noOfCompilationPerQuest, timeTaken, outObjectArray);
				
			}
			else
			{	
				// The same integer split as in processAndStoreTestResult. For example, 9
				// compilations over 3 existing rows gives 3.
				noOfCompilationPerQuest = totalCompilations/(noOfRecordsInDB);
				
				AdpC_DBpkg.updateExistingAdpUserRecord(conn, submitter_userId, testid, percentage, number_of_lines, code_standard_deviations,
						subItem.problemDescription, scoreString, noOfCompilationPerQuest, timeTaken, outObjectArray);
				
			}
			
			Adp_DBpkg.UpdateAdpRecordCompleteTest(conn, submitter_userId, testid, noOfCompilationPerQuest, timeTaken, outObjectArray);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			DBConnection.closeConnectionMaster(conn);
		}
			
		
	}
	
	private String getProblemDir(String absPath)
	{
		// Returns the name of the folder that directly contains the file, accepting either
		// separator. For example, "/qb/easy/arrange/Problem.xml" gives "arrange". The path needs
		// at least one separator.
		int i = Math.max(absPath.lastIndexOf("/"), absPath.lastIndexOf("\\"));
		int j = Math.max(absPath.substring(0, i).lastIndexOf("/"), absPath.substring(0, i).lastIndexOf("\\"));
		return absPath.substring(j + 1, i);
	}
	
	
	/**
	 * Links the test case, two thread support sources from the default run folder and the user's
	 * object files (except mythread.o) into <testcase>.exe, waiting with no time limit. It then
	 * runs the executable with a 150000 ms limit and a 10000-byte cap on each output stream. Link
	 * errors and missing inputs return early with messages for the user.
	 */
	public ResultObject runTest_Ajax(Long userId, Long projectId, String probDesc, String testCase) 
	 {
		 
		 System.out.println("runClass(Long " + userId +", Long "+ projectId+ ", String "+ probDesc + ", String " + testCase);
	 
		 ResultObject ro = new ResultObject();
		 
		 Project proj = null;
		 String projectPath  = null;
		 try
		 {
			 proj =  pm.getProjectInfo(projectId);
			 projectPath = com.evrebex.util.Util.getTotalDirPathWithRoot(proj.getTotalDirPath()) ;
		 }
		 catch(Exception ex)
		 {			 
			 ro.error = "An error occurred while running the file. " + ex.getMessage();
			 return ro;
		 }
		 
		 String directory = getDirectoryForTest(probDesc, testCase);
		 String outputDir = projectPath + "/" + "output" + "/" + directory;
		 
		 String objectFiles = getObjectFilesExceptMyThread(outputDir);
		 // No object files means nothing was compiled, or compilation failed, so the method stops
		 // before linking.
		 if(objectFiles != null && objectFiles.length() == 0)					  
		 {
				ro.error = "You have not compiled the file you are trying to submit or have not fixed the compilation errors." + "<br>" + " Please correct all compilation errors" + " and then submit your solution.";
				return ro;
		 }
		 
		 String multiThread_outputDir = Constants.JAR_REPOSITORY_DIR +"/"+ "default_cpp_run_file";
		 String multiThreadFiles = multiThread_outputDir+"/"+"ou_thread.cpp" + " "+ multiThread_outputDir+"/"+"mythread_test.cpp";
		
		 File probDescFile = new File(probDesc);		
		 String testCaseObject = null;
		 String testCaseObjectFilePath = null;
		 String testcase_exe = null;	
		 
	
		 // A test case whose name contains ".cpp" in any case is compiled from source, for example
		 // "check.cpp" becomes "check.exe". Any other name must contain ".o", or substring throws.
		 if( testCase.toUpperCase().indexOf(".CPP") > -1 )
		 {		
			 String testCaseCppFile = probDescFile.getParent() + "/" + directory + "/" + testCase;
			 
			 testCaseObject = testCaseCppFile;			 			 
			 testcase_exe = testCase.substring(0, testCase.toUpperCase().indexOf(".CPP")) + ".exe";			 
		 }
		 else
		 {
			 testCaseObject = probDescFile.getParent() + "/" + directory + "/" + testCase;
			 testcase_exe = testCase.substring(0, testCase.toUpperCase().indexOf(".O")) + ".exe";	 
		 }
		 // Adds the default run folder to the include path so the thread support sources and the
		 // test case can find their headers.
		 String include = "-I" + projectPath + "/" + directory + " -I" + Constants.JAR_REPOSITORY_DIR + "/" + "default_cpp_run_file";
		 
		 String cmd = null;

		 // Linking always uses the C++ command, whatever the extensions of the user's files.
		 cmd = AdpCConstants.CPP_COMPILED_CMD;
		
		 cmd = cmd + " " + include + " -o " + projectPath + "/" + "output" + "/" + directory + "/" + testcase_exe + " "+ multiThreadFiles+ " " + testCaseObject + " " + objectFiles ;

		 System.out.println("LinkCMD runTest_Ajax = " + cmd);
		 
		 System.out.println("runClass BEFORE RUNTIME");
		 
		 final ByteArrayOutputStream baosOut_link = new ByteArrayOutputStream(4000);
		 final ByteArrayOutputStream baosErr_link = new ByteArrayOutputStream(4000);
		 
		 try
		 {
			 Runtime rt = Runtime.getRuntime();
			 final Process proc = rt.exec(cmd);
			 Thread outT = new Thread("runTest-outT") 
			 {
				 public void run() 
				 {
					 try 
					 {
						 byte[] b = new byte[2000];
						 int n = 0;
						 DataInputStream dis = new DataInputStream(proc.getInputStream());
							
						 while((n = dis.read(b, 0, 2000)) != -1)
						 {								
							baosOut_link.write(b, 0, n);
						 }
					 }
					 catch(Exception ex)
					 {
						 ex.printStackTrace(new PrintStream(baosErr_link));
					 }
				 }
			 };
		   
			 Thread errT = new Thread("runTest-errT") 
			 {
				 public void run() 
				 {
				 try 
				 {
				 byte[] b = new byte[2000];
				 int n = 0;
				 DataInputStream dis = new DataInputStream(proc.getErrorStream());			
				 while((n = dis.read(b, 0, 2000)) != -1)
				 {
					 baosErr_link.write(b, 0, n);
				 }
				 }
				 catch(Exception ex)
				 {
					 ex.printStackTrace(new PrintStream(baosErr_link));
				 }
				 }
			 };
	
		 outT.start();
		 errT.start();
	

		 // Waits for the linker with no timeout, unlike the run step below.
		 proc.waitFor();
		 
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
			 ex.printStackTrace(new PrintStream(baosErr_link));
		 }
		 
		 File testCaseFileObject = null;
		 if(testCaseObjectFilePath != null)
		 {
			 //Delete the object file itself
			 testCaseFileObject = new File(testCaseObjectFilePath);
			 if(testCaseFileObject.exists())
			 {
				 testCaseFileObject.delete();
			 }
		 }
		 
		 String err = baosErr_link.toString();
		 
		 if(err != null && err.length() > 0)
		 {
			 Log.pr("Linking Error: " + err);
			 ro.result = baosOut_link.toString() ;
			
			 // A second main reported by the linker means the user's file defines main. A warning
			 // goes back and the program is not run.
			 if(err.indexOf("multiple definition of `main'") > -1)
			 {
				 Log.pr("There are multiple main methods in the submitted item.");
				 ro.warning = "You are not specifying the main method as per our convention." + "<br>" + " Please remove or comment out the main method and resubmit.";
				 return ro;
			 }
			 // Failing to open the output executable with permission denied is read as another
			 // submission by the same user still running, and no parsing is done.
			 if(err.toLowerCase().indexOf("cannot open output file") > -1 && err.toLowerCase().indexOf("permission denied") > -1)
			 {
				 Log.pr("User's particular solution submission running, he is trying to submit solution again, permission denied for userid " + userId + ", filename " );
				 ro.warning = "Your file is under submission. Please wait and try again after some time.";
				 return ro;
			 }
			 // The warning field carries the HashMap from parseOutputAjax rather than a string.
			 // The object file list is passed in the file-name position.
			 ro.warning = parseOutputAjax(err,objectFiles,userId,"");//HashMap needs to be set to parse the linker output
			 
			 // Only output containing "error", in any case, stops the run. Output with just
			 // warnings falls through and the program is still executed.
			 if (err.toLowerCase().indexOf("error") > -1)//Error occurred
			  {			
				  return ro;
			  }
		 }
		 
		 cmd = projectPath + "/" + "output" + "/" + directory + "/" + testcase_exe;
		 
		 File testCaseFile = new File(cmd);
		 // Without the linked executable nothing can run, so a generic compilation-error message
		 // is returned.
		 if(!testCaseFile.exists())
		 {
			 ro.error = "Error occurred while submitting solution." + " <br>" + "Please correct all compilation errors" + " and then submit your solution.";
			 return ro;
		 }
		
		 System.out.println("RunCMD runTest_Ajax = " + cmd);
		 
		 final ByteArrayOutputStream baosOut = new ByteArrayOutputStream(4000);
		 final ByteArrayOutputStream baosErr = new ByteArrayOutputStream(4000);
		 
		 try
		 {
			 Runtime rt = Runtime.getRuntime();
			 final Process proc = rt.exec(cmd);
			 Thread outT = new Thread("runTest-outT") 
			 {
			 public void run() 
			 {
			 try 
			 {
			 byte[] b = new byte[2000];
			 int n = 0;
			 DataInputStream dis = new DataInputStream(proc.getInputStream());
			
			 while((n = dis.read(b, 0, 2000)) != -1)
			 {
			 baosOut.write(b, 0, n);
			 // Output is read in 2000-byte chunks, so the cap is checked after each chunk and the
			 // buffer can pass 10000 bytes by up to one chunk. Crossing it adds a message to the
			 // error buffer and destroys the process.
			 if(baosOut.size() > 10000)
			 {
				 byte[] error = "The output size is too large and hence it has been killed. <br>Suggestion: Might be your program has gone into an infinite loop. <br>Please correct your program and submit again.".getBytes();
				 baosErr.write(error,0,error.length);
				 proc.destroy();					 
				 break;
				 
			 }
			 }
			 }
			 catch(Exception ex)
			 {
				 ex.printStackTrace(new PrintStream(baosErr));
			 }
			 }
			 };
			 
			 Thread errT = new Thread("runTest-errT") 
			 {
			 public void run() 
			 {
			 try 
			 {
			 byte[] b = new byte[2000];
			 int n = 0;
			 DataInputStream dis = new DataInputStream(proc.getErrorStream());
			
			 while((n = dis.read(b, 0, 2000)) != -1)
			 {
				 baosErr.write(b, 0, n);
				 if(baosErr.size() > 10000)
				 {
					 byte[] error = "The output size is too large and hence it has been killed. <br>Suggestion: Might be your program has gone into an infinite loop. <br>Please correct your program and submit again.".getBytes();
					 baosErr.write(error,0,error.length);
					 proc.destroy();					 
					 break;
				 }
			 }
			 }
			 catch(Exception ex)
			 {
				 ex.printStackTrace(new PrintStream(baosErr));
			 }
			 }
			 };
			 
			 outT.start();
			 errT.start();
			 
			 long t = System.currentTimeMillis();
			 long tdiff = 0;
			 
			 // 150000 ms is 150 seconds, checked every 500 ms. If the readers are still active
			 // after that, the process is destroyed.
			 long MAX_RUN_TIME_IN_MILLISECONDS = 150000;

			 while((outT.isAlive() || errT.isAlive())
			 && tdiff <  MAX_RUN_TIME_IN_MILLISECONDS)
			 {
				 try 
				 { 
					 Thread.sleep(500); 
				 } 
				 catch(Exception ex){}
					 tdiff = System.currentTimeMillis() - t;
			 }
			 Log.pr("Time difference submit solution : "+tdiff);
			 
			 // if either reader thread is still alive, kill the process.
			 if(outT.isAlive() || errT.isAlive())
			 {
				 Log.pr("Killing the process. It took more than the allowed time.");
				 proc.destroy();
				 byte[] b = "ERROR: Your process took more than the allowed time. It was killed.".getBytes();
				 baosErr.write(b, 0, b.length);
			 }
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
			 ex.printStackTrace(new PrintStream(baosErr));
		 }
		 
		 String output = baosOut.toString();
		 // When the program's output contains this phrase, every other output and error is
		 // replaced by fixed advice about input functions and infinite loops.
		 if(output != null && output.indexOf("Submit solution is taking too much time on the server") > -1)
		 {
			 ro.error = "Submit solution is taking too much time on the server." + "<br>" + "If you are trying to give inputs using scanf, getch and such other functions please remove those functions. <br>" + "Also please check your program for code that could make the program go into an infinite loop.";
			 return ro;
		 }
		 
		 String err_run = baosErr.toString();
		 if(err_run != null && err_run.length() > 0)
		 {
			 ro.error = err_run;
		 }
		 
		 System.out.println("runClass" + " OUTPUT=" + output + "; " + "ERROR=" + err_run);
		 // stdout is returned as the result even when an error is also set.
		 // submitTestSubmissionList_Ajax scores whenever this is non-empty.
		 ro.result = output;
		 return ro;
	 }
	
	/**
	 * Each key found in running_processes is destroyed and removed, and unknown keys are ignored.
	 * The same message is returned whatever happened.
	 */
	public String killProcess(Long userId, ArrayList key_set)
	{
		String file_name_key = null;
		String process_key = null;
		Process process = null;
		Iterator itr = key_set.iterator();
		while(itr.hasNext())
		{
			process_key = (String)itr.next();
			if(running_processes.containsKey(process_key))
			{
				process = (Process)running_processes.get(process_key);
				process.destroy();
				running_processes.remove(process_key);
			}
		}
		return "Process killed successfully.";
	}	

	//Check whether the adp C project exists or not
	//If it does not exist then create it 		
	public Hashtable getAdpCProject(long userId, long accId, String userName)
	{		
		// Opens the per-user project named "AdpCProject" plus the user id. Only when opening fails
		// with exactly "Project doesn't exist." is the project created, reopened and tagged with
		// module "adpproject".
		Hashtable result = new Hashtable();
		String adpProjName = "AdpCProject" + userId;
		try
		{
			ResultObject ro = CProjectManager.getInstance().openProject(new Long(userId), adpProjName);
			// Any other outcome, including other error messages, is treated as success, and the
			// result is cast to Project.
			if(ro.error == null || !ro.error.equals("Project doesn't exist."))
			{
				Project proj = (Project)ro.result;
				CProjectManager.getInstance().setProjectId(proj, new Long(userId));				
				result.put(Constants.HK_PROJECT_OBJECT, proj);
				return result;
			}
			else
			{
				CProjectManager.getInstance().createProject(new Long(userId), adpProjName);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		Log.pr("project name = " + adpProjName);
		ResultObject ro = null;
		try
		{
			ro = CProjectManager.getInstance().openProject(new Long(userId), adpProjName);
			Project proj = (Project)ro.result;
			CProjectManager.getInstance().setProjectId(proj, new Long(userId));
			pm.setProjectModule(proj.getId(), "adpproject");
			result.put(Constants.HK_PROJECT_OBJECT, proj);			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public Hashtable checkAndCreateAdpCProject(long userId)
	{
		// Creates the per-user project when the user's project list lacks its name. The returned
		// table holds HK_ERROR only when listing fails; otherwise it is empty.
		Hashtable result = new Hashtable();
		//Get the projects of the user first
		String adpProjName = "AdpCProject" + userId;
		
		HashMap projects = new HashMap();
		try
		{
			CPPProjectImpl projImpl = CPPProjectImpl.getInstance();			
			ResultObject ro = projImpl.getProjectListForUser(new Long(userId));
			if(ro.result == null)
			{
				result.put(Constants.HK_ERROR, ro.error);
				return result;
			}
			projects = (HashMap)ro.result;
		}		
		catch(Exception e)
		{
			e.printStackTrace();
			String errorMsg = "Error occurred while getting user projects.";
			result.put(Constants.HK_ERROR, errorMsg);
			return result;
		}
		
		// The project map is keyed by project name, so this lookup decides whether createProject
		// is called.
		if(!projects.containsKey(adpProjName.intern()))
		{
			CProjectManager.getInstance().createProject(new Long(userId), adpProjName);
		}
		return result;
	}
/**
 * This gets the total number of compilations done by the use in all tests
 * 
 * @param userId
 * @return: total number of compilations
 */
	public int getCompilationCount(long userId)
	{
		int compilationCount = 0;
		Connection conn = null;
		
		try 
		{

			// Read-only query, so the ordinary connection is used rather than the master
			// connection.
			conn = DBConnection.getConnection();
			final int NUM_OUTPUT = 3;// 3 output parameters
			Object[] outObjectArray = new Object[NUM_OUTPUT];

			Adp_DBpkg.getCompilationCount(conn, userId, outObjectArray);

			// A non-empty error message in slot 0 yields 0, the same value an exception yields.
			if (outObjectArray[0] != null
					&& outObjectArray[0].toString().length() > 0)
			{
				return 0;
			}

			// Slot 1 holds a ResultSet whose first column is summed across rows. For example, rows
			// of 3 and 5 give 8.
			ResultSet rs = (ResultSet) outObjectArray[1];
			while (rs.next())
			{
				compilationCount = compilationCount + rs.getInt(1);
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
	 * The first call for a user seeds the count from the database and adds one, so 7 stored
	 * compilations become 8. Later calls add one to the cached value without querying.
	 */
	public void incrementNumberOfCompilation(Long userId)
	{
		int previousCompilationCount = 0;
		if(noOfCompilationMap.get(userId) == null)
		{
			previousCompilationCount = getCompilationCount(userId);
		}
		else
		{
			previousCompilationCount = ((Integer)noOfCompilationMap.get(userId)).intValue();
		}
		noOfCompilationMap.put(userId,new Integer(previousCompilationCount + 1));
	}
	
	/**
	 * Manual entry point that imports one sample question into a sample user's project. It relies
	 * on AppServer being able to supply its managers outside a running server.
	 */
	public static void main(String[] args)
			throws Exception {
		
		AdpCManager adpCM = new AdpCManager();
		ArrayList al = new ArrayList();
		al.add("/devsquare/adp/test_question_bank/arrangedigits_cpp/Problem.xml");
		adpCM.importAllTestsCodeToProject(new Long(1994), al, "AdpCProject1994", 0);
	}
	
	/**
	 * Deletes up to four derivatives of a source file from the project's output/<dirPath> folder.
	 * For "main.cpp" these are "main", "main.cpp", "main.o" and "main.exe"; for a .c file the ".c"
	 * part is replaced the same way.
	 */
	public void deleteClassFilesFromOutputDir(long projectId, String name, String dirPath, String testType)
	{
		ProjectSO projSO = ProjectSO.getInstance();
		try
		{	
			String projDirPath = projSO.getProjectDirPath(projectId);
			
			// The ".cpp" check comes first because the ".c" pattern would also match the start of
			// ".cpp" and leave "pp" behind.
			String tagName = "\\.c";
			if (name.endsWith(".cpp")) {
				tagName = "\\.cpp";
			} 
			dirPath =  "/output/" + dirPath;
			File f = new  File(projDirPath + "/" + dirPath + "/" + name.replaceAll(tagName,""));
			if (f.exists())
			{
				boolean deleted = f.delete();
				System.out.println(f.getName() + "File deleted successfully " + deleted);
			}
			
			f = new  File(projDirPath + "/" + dirPath + "/" + name);
			if (f.exists())
			{
				boolean deleted = f.delete();
				System.out.println(f.getName() + "File deleted successfully " + deleted);
			}
			
			f = new  File(projDirPath + "/" + dirPath + "/" + name.replaceAll(tagName,".o" ));
			if (f.exists())
			{
				boolean deleted = f.delete();
				System.out.println(f.getName() + "File deleted successfully " + deleted);
			}
			
			f = new  File(projDirPath + "/" + dirPath + "/" + name.replaceAll(tagName,".exe" ));
			if (f.exists())
			{
				boolean deleted = f.delete();
				System.out.println(f.getName() + "File deleted successfully " + deleted);
			}
		}
		catch(Exception e)
		{
			System.out.println("error while deleting .class file ");	
			e.printStackTrace();

		}		
	}

	/**
	 * Regular expression for a user project prefix: the root, "users", two name folders,
	 * "projects" and one more name folder. Any doubled slash from joining is collapsed to one.
	 * modifyPath uses it to strip absolute paths from compiler output.
	 */
	public static final String patternStr = ( Constants.ROOT + "/users/" +
			"(\\w|\\d|\\_)*/" +
			"(\\w|\\d|\\_)*/" +
			"projects/" +
			"(\\w|\\d|\\_)*/").replaceAll("//","/");
	/**
	 * Regular expression for a question-bank prefix: the assessment root followed by two name
	 * folders. modifyPath removes it from messages that mention test-case files.
	 */
	public static final String patternStr_testcase = ( AdpConstants.ADP_ROOT_DIR +
	"(\\w|\\d|\\_)*/" + // dir_name_of_the_test_question
	"(\\w|\\d|\\_)*/").replaceAll("//","/");
	
	public static final String TAG_TESTS = "tests";
		public static final String TAG_TEST = "test";
}
