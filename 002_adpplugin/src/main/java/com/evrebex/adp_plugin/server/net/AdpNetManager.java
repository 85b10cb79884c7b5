/*
 * Manages a user's C# assessment project: a .NET project named from a constant plus the user id is
 * created and opened on demand, question files are copied into it, a createdll.xml listing its C#
 * sources is written and compiled into a library, and scores of submitted solutions are stored.
 * One shared instance holds the user, project and disk managers and an in-memory per-user
 * compilation counter. incrementNumberOfCompilation raises that counter, and
 * processAndStoreTestResult divides it across the user's result records. Test output is read for
 * <<Tests:n;Passed:m…>> markers, giving a percentage and a joined score string before the database
 * write. Compiler messages go through modifyPath so server paths are stripped.
 */
package com.evrebex.adp_plugin.server.net;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.adp_plugin.server.AdpManager;
import com.evrebex.adp_plugin.server.Adp_DBpkg;
import com.evrebex.adp_plugin.server.ProblemsManager;
import com.evrebex.adp_plugin.server.Util;
import com.evrebex.adp_plugin.server.pr.Pr_DBpkg;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.server.adminserver.UserManager;
import com.evrebex.server.mysql_procs.ProjectFile_DBpkg;
import com.evrebex.server.projectserver.ProjectManager;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.DiskManager;
import com.evrebex.server.util.Log;
import com.evrebex.server.util.SingleTaskExec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;

/**
 * C# Assessor Development Framework: the user's .NET project ("netproject" + userId), the test code
 * imported into it and the results of the submitted solutions.
 */
public class AdpNetManager
{
	UserManager um = null;
	ProjectManager pm = null;
	DiskManager dm = null;
	/**
	 * Compilation counts keyed by the Long user id. A missing entry means the count has not been
	 * loaded yet; readers then fall back to AdpManager's stored count. The map is shared by every
	 * caller of the singleton.
	 */
	HashMap noOfCompilationMap = new HashMap();

	/**
	 * Private, so SINGLETON is the only instance. It is built when the class loads and takes its
	 * managers from AppServer at that moment, so AppServer must already supply them.
	 */
	private AdpNetManager()
	{
		um = AppServer.getUserManager();
		pm = AppServer.getProjectManager();
		dm = AppServer.getDiskManager();
	}

	private static AdpNetManager SINGLETON = new AdpNetManager();
	/**
	 * The instance is built eagerly, so this only returns it; the lock guards no creation.
	 */
	public static synchronized AdpNetManager getInstance()
	{
		return SINGLETON;
	}

	/**
	 * Stores the result of a submitted solution (the test case's <<Tests:n;Passed:m;ScoreString:s>>) in adp_records.
	 */
	public void processAndStoreTestResult(Long userId, SubmissionItem subItem, String testResult)
	{
		// Without output there is nothing to score, so nothing is stored and no record is created.
		if(testResult == null)
		{
			System.out.println("processAndStoreTestResult: no test result for userId " + userId);
			return;
		}
		// Caps the percentage at 100 in case the output reports more passes than tests. For
		// example, Tests:4;Passed:3 gives 75.0, which is stored unchanged.
		double percentage = Math.min(getPercentage(testResult), 100);
		String scoreString = getScoreString(testResult);
		// A missing test id becomes -1, marking a tutorial question. It is rewritten to 0 before
		// the database calls.
		long testid = (subItem.testId == null) ? -1 : subItem.testId.longValue();
		// Counts lines only in the question's dir_name folder inside the project, not in the whole
		// project.
		double number_of_lines = getNumberOfLinesInSubmission(subItem, getDirectoryForTest(subItem.problemDescription, subItem.testCase));
		double problem_weightage = 0;
		double timeTaken = 0;
		int questionId = -1;
		// Tutorial questions take their id from the name of the folder holding Problem.xml.
		// Weightage and time taken stay 0 for them.
		if("Cl_Test".equals(subItem.moduleName))
		{
			File probDir = new File(subItem.problemDescription).getParentFile();
			questionId = Adp_DBpkg.getTutorialQuestionId(probDir.getName());
		}
		else
		{
			try
			{
				// Every other module reads weightage, question id and time from Util through the
				// user object. Any failure here ends the method without storing anything.
				User user = um.getUserObject(userId);
				problem_weightage = Util.getProblemWeightage(user, subItem.testName, testid, subItem.problemDescription);
				questionId = Util.getQuestionId(user, subItem.testName, testid, subItem.problemDescription);
				timeTaken = Util.getTimeTakenForTest(user, subItem.testName, testid);
			}
			catch(Exception e)
			{
				Log.logException("Error occurred while getting user(userid=" + userId + ") in AdpNetManager.processAndStoreTestResult()", e, true);
				return;
			}
		}
		// Reads the in-memory count when present, otherwise the stored count from AdpManager. The
		// loaded value is not put into the map here.
		int totalCompilations = (noOfCompilationMap.get(userId) == null) ? AdpManager.getInstance().getCompilationCount(userId.longValue())
				: ((Integer)noOfCompilationMap.get(userId)).intValue();
		//a question of a tutorial has no test
		if(testid == -1)
		{
			testid = 0;
		}
		Connection conn = null;
		try
		{
			conn = DBConnection.getConnectionMaster();
			Object[] outObjectArray = new Object[1];
			// The number of records the user already has for this test; outObjectArray is the
			// out-parameter shared by all the following calls.
			int noOfRecordsInDB = Adp_DBpkg.getNoOfRecordsFromDB(conn, userId.longValue(), testid, outObjectArray);
			int noOfCompilationPerQuest = 0;
			// For a new problem record, the total is spread over the existing records plus the new
			// one by integer division. For example, 12 compilations and 3 records give 12 / 4 = 3
			// per question.
			if(!AdpNet_DBpkg.checkAdpRecordsExists(conn, userId.longValue(), testid, subItem.problemDescription, outObjectArray))
			{
				noOfCompilationPerQuest = totalCompilations / (noOfRecordsInDB + 1);
				Adp_DBpkg.insertNewAdpUserRecord(conn, userId.longValue(), testid, subItem.projectId.longValue(), subItem.problemDescription,
						problem_weightage, percentage, number_of_lines, 0, questionId, scoreString, noOfCompilationPerQuest, timeTaken, outObjectArray);
			}
			else
			{
				// For an existing record, the total is spread over the existing records only. For
				// example, 12 compilations and 3 records give 4.
				noOfCompilationPerQuest = totalCompilations / noOfRecordsInDB;
				AdpNet_DBpkg.updateExistingAdpUserRecord(conn, userId.longValue(), testid, percentage, number_of_lines, 0,
						subItem.problemDescription, scoreString, noOfCompilationPerQuest, timeTaken, outObjectArray);
			}
			// Runs after either the insert or the update, so the test-level record always gets the
			// same per-question count and time.
			Adp_DBpkg.UpdateAdpRecordCompleteTest(conn, userId.longValue(), testid, noOfCompilationPerQuest, timeTaken, outObjectArray);
		}
		catch(Exception e)
		{
			// Database failures are only printed, and the caller gets no sign of them.
			e.printStackTrace();
		}
		finally
		{
			// Runs whether or not the writes succeeded, so the master connection is handed back
			// every time.
			DBConnection.closeConnectionMaster(conn);
		}
	}

	/**
	 * Stores the result of a submitted practice project in the practice tables.
	 */
	public void processAndStoreTestResultForPr(Long userId, SubmissionItem subItem, String testResult)
	{
		// Practice submissions without output are ignored, as in processAndStoreTestResult.
		if(testResult == null)
		{
			return;
		}
		Connection conn = null;
		try
		{
			conn = DBConnection.getConnectionMaster();
			// Passes "" as the directory, so lines are counted in the project's top folder rather
			// than a question folder. The percentage gets the same cap at 100.
			Pr_DBpkg.updatePrUserDetails(conn, userId.longValue(), subItem.projectId.longValue(), subItem.testName, 0,
					Math.min(getPercentage(testResult), 100), getNumberOfLinesInSubmission(subItem, ""), 0, getScoreString(testResult));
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

	/**
	 * Adds up every Tests/Passed pair, so output from several test runs is combined. For example,
	 * <<Tests:4;Passed:3 and <<Tests:6;Passed:6 give 9 * 100 / 10 = 90.0. With no marker, the
	 * total is 0 and the result is 0 instead of a division.
	 */
	private float getPercentage(String testResult)
	{
		int total = 0;
		int passed = 0;
		Matcher m = Pattern.compile("<<Tests:(\\d+);Passed:(\\d+)").matcher(testResult);
		while(m.find())
		{
			total += Integer.parseInt(m.group(1));
			passed += Integer.parseInt(m.group(2));
		}
		return (total == 0) ? 0 : (passed * 100.0f) / total;
	}

	/**
	 * Joins the ScoreString value of every marker with no separator, each value ending at ';' or
	 * '>'. For example, ScoreString:A and ScoreString:B give "AB". The result is "" when no marker
	 * has one.
	 */
	private String getScoreString(String testResult)
	{
		String scoreString = "";
		Matcher m = Pattern.compile("<<[^>]*ScoreString:([^;>]*)").matcher(testResult);
		while(m.find())
		{
			scoreString = scoreString + m.group(1);
		}
		return scoreString;
	}

	/** The lines of the C# files of the submission: the question's directory in the project. */
	private double getNumberOfLinesInSubmission(SubmissionItem subItem, String directory)
	{
		// Counts every line of the .cs files found directly in the folder, with the extension
		// matched in any case; subfolders are not read. When the path is not a directory,
		// listFiles gives null and the count is 0. A read error is printed and the lines counted
		// so far are returned.
		int count = 0;
		try
		{
			Project proj = pm.getProjectInfo(subItem.projectId.longValue());
			File[] files = new File(com.evrebex.util.Util.getTotalDirPathWithRoot(proj.getTotalDirPath()) + "/" + directory).listFiles();
			for(int i = 0; files != null && i < files.length; i++)
			{
				if(!files[i].getName().toUpperCase().endsWith(".CS"))
					continue;
				BufferedReader in = new BufferedReader(new FileReader(files[i]));
				while(in.readLine() != null)
				{
					count++;
				}
				in.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return count;
	}

	/** The directory of the question (Problem.xml's dir_name) that holds its test case and the user's files. */
	public String getDirectoryForTest(String problemXml, String testCase)
	{
		// Takes the dir_name of the first Problem element in the cached document. Returns null
		// when there is no such element or the lookup fails.
		try
		{
			Iterator itr = ProblemsManager.getProblemFileFromCache(problemXml).getDescendants(new ElementFilter("Problem"));
			if(itr.hasNext())
			{
				return ((Element)itr.next()).getAttributeValue("dir_name");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/** Removes the program compiled from the directory of the deleted C# file. */
	public void deleteClassFilesFromOutputDir(long projectId, String name, String dir, String testType)
	{
		// The exe name is the last folder of dir after trailing slashes are removed. For example,
		// "q1/sub/" gives "sub" and removes bin-style output "sub.exe" from the output folder. A
		// null or empty dir falls back to the project folder's name. The result of delete is only
		// printed.
		try
		{
			String projDirPath = ProjectSO.getInstance().getProjectDirPath(projectId);
			String exeName = (dir == null) ? "" : dir.replaceAll("/+$", "");
			exeName = exeName.substring(exeName.lastIndexOf("/") + 1);
			//a file at the top of the project compiles into the project's name
			if(exeName.length() == 0)
				exeName = new File(projDirPath).getName();
			File exe = new File(projDirPath + "/" + AdpNetConstants.OUTPUT_DIR + "/" + exeName + ".exe");
			System.out.println(exe.getName() + " deleted " + exe.delete());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the id stored for this project name and user; outObjectArray[1] carries it back.
	 * When nothing is found, the project keeps its current id.
	 */
	public void setProjectId(Project project, Long userId)
	{
		Connection conn = null;
		try
		{
			conn = DBConnection.getConnection();
			Object[] outObjectArray = new Object[2];
			AdpNet_DBpkg.getProjectIdForProjectName(conn, project.getName(), userId.longValue(), outObjectArray);
			if(outObjectArray[1] != null)
			{
				project.setId(((Long)outObjectArray[1]).longValue());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			DBConnection.closeConnection(conn);
		}
	}

	/**
	 * The path is the user's root, then the projects folder, then the project name.
	 */
	private String getProjectDir(String projectName, Long userId) throws Exception
	{
		User user = um.getUserObject(userId);
		return com.evrebex.util.Util.getTotalDirPathWithRoot(user.getTotalDirPath()) + "/" + Constants.PROJECTS_DIR_NAME + "/" + projectName;
	}

	/**
	 * Writes the project's createdll.xml, which names the DLL and the C# files it is built from (all of the
	 * project's), and returns its content.
	 */
	public ResultObject setDefaultDllXmlFileForUser(String projectName, Long userId)
	{
		// The result holds the XML text, and the same text is written to disk. For example,
		// project "netproject5" gives a dll element named "netproject5.dll" with file entries such
		// as "q1/Main.cs". Failures are reported in ro.error, and result may then already be set.
		ResultObject ro = new ResultObject();
		try
		{
			String projDir = getProjectDir(projectName, userId);
			Element dll = new Element("dll").setAttribute("name", projectName + ".dll");
			addCSharpFiles(dll, new File(projDir), "");
			Document doc = new Document(dll);
			org.jdom.output.XMLOutputter out = new org.jdom.output.XMLOutputter(org.jdom.output.Format.getPrettyFormat());
			ro.result = out.outputString(doc);
			java.io.FileWriter fw = new java.io.FileWriter(projDir + "/" + AdpNetConstants.CREATE_DLL_XML_FILE);
			fw.write((String)ro.result);
			fw.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ro.error = "Error occurred while writing " + AdpNetConstants.CREATE_DLL_XML_FILE + ": " + e.getMessage();
		}
		return ro;
	}

	/**
	 * Sorting keeps the file order the same from call to call. The walk goes into every subfolder
	 * except the output folder, so built files are never listed. relPath collects the folder names
	 * joined with "/".
	 */
	private void addCSharpFiles(Element dll, File dir, String relPath)
	{
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for(int i = 0; i < files.length; i++)
		{
			if(files[i].isDirectory() && !files[i].getName().equals(AdpNetConstants.OUTPUT_DIR))
				addCSharpFiles(dll, files[i], relPath + files[i].getName() + "/");
			else if(files[i].getName().toUpperCase().endsWith(".CS"))
				dll.addContent(new Element("file").setText(relPath + files[i].getName()));
		}
	}

	/** Builds the DLL that the project's createdll.xml names into the project's bin; the result is the compiler's messages. */
	public ResultObject createDllFile(String projectName, Long userId)
	{
		ResultObject ro = new ResultObject();
		try
		{
			// Checks the name before it becomes part of both a path and the command line.
			if(!isSafeArg(projectName))
				throw new Exception("Invalid project name: " + projectName);
			String projDir = getProjectDir(projectName, userId);
			File xml = new File(projDir + "/" + AdpNetConstants.CREATE_DLL_XML_FILE);
			// A missing file is regenerated from all the project's sources. Any error from that is
			// not checked here; the parse below then fails if the file is still absent.
			if(!xml.exists())
				setDefaultDllXmlFileForUser(projectName, userId);
			// The file is read as stored, so a user's edits to it decide the dll name and which
			// sources are compiled.
			Element dll = new org.jdom.input.SAXBuilder().build(xml).getRootElement();
			if(!isSafeArg(dll.getAttributeValue("name")))
				throw new Exception("Invalid dll name in " + AdpNetConstants.CREATE_DLL_XML_FILE);
			// Creates the output folder so the compiler has somewhere to write the dll.
			new File(projDir + "/" + AdpNetConstants.OUTPUT_DIR).mkdirs();
			// The command is one string. Every name added to it has passed isSafeArg, so none
			// contains whitespace or a quote.
			String cmd = AdpNetConstants.MICROSOFT_NET_INSTALLATION_DIR_PATH + "/" + AdpNetConstants.NET_COMPILE_EXE + " /target:library /out:"
					+ projDir + "/" + AdpNetConstants.OUTPUT_DIR + "/" + dll.getAttributeValue("name");
			List files = dll.getChildren("file");
			for(int i = 0; i < files.size(); i++)
			{
				if(!isSafeArg(((Element)files.get(i)).getTextTrim()))
					throw new Exception("Invalid file name in " + AdpNetConstants.CREATE_DLL_XML_FILE + ": " + ((Element)files.get(i)).getTextTrim());
				cmd = cmd + " " + projDir + "/" + ((Element)files.get(i)).getTextTrim();
			}
			SingleTaskExec compileTask = new SingleTaskExec(cmd);
			compileTask.doTask();
			// Joins standard output, then error output, and strips server paths. When nothing is
			// left, the fixed COMPILATION_MESSAGE is returned instead of an empty result.
			String messages = modifyPath(compileTask.getProcessOut().toString() + compileTask.getProcessErr().toString()).trim();
			ro.result = (messages.length() == 0) ? AdpNetConstants.COMPILATION_MESSAGE : messages;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ro.error = "Error occurred while creating the dll: " + e.getMessage();
		}
		return ro;
	}

	/** A name that stays a single argument and a path inside the project. */
	private static boolean isSafeArg(String s)
	{
		// Rejects null, empty, whitespace or '"', a leading '/', '\\' or '-', and any whole ".."
		// segment after backslashes become slashes. For example, "q1/Main.cs" passes, "-out" and
		// "a\\..\\b" fail, and "a..b" passes because ".." is not a segment there.
		return s != null && s.length() > 0 && !s.matches("(?s).*[\\s\"].*") && !s.startsWith("/") && !s.startsWith("\\")
				&& !s.startsWith("-") && !Arrays.asList(s.replace('\\', '/').split("/")).contains("..");
	}

	public Hashtable checkAndCreateAdpNetProject(Long userId)
	{
		// An empty table means the project already existed or was just created; otherwise HK_ERROR
		// holds the message. out[0] is the error text and out[1] the existing project, if any.
		Hashtable result = new Hashtable();
		String adpProjName = AdpNetConstants.ADP_NET_PROJECT_NAME + userId;
		Object[] out = null;
		Connection conn = null;
		try
		{
			conn = DBConnection.getConnection();
			out = ProjectFile_DBpkg.doesProjectExistForUser(conn, adpProjName, userId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// A database failure is turned into an error entry so the checks below still have an
			// array to read.
			out = new Object[] {"Error occurred while getting user projects.", null};
		}
		finally
		{
			DBConnection.closeConnection(conn);
		}
		if(out[0] != null && out[0].toString().length() > 0)
		{
			result.put(Constants.HK_ERROR, out[0]);
		}
		else if(out[1] == null)
		{
			ResultObject ro = NetProjectImpl.getInstance().createProject(userId, adpProjName);
			if(ro.error != null)
				result.put(Constants.HK_ERROR, ro.error);
		}
		return result;
	}

	/** The user's .NET project (created when missing) under HK_PROJECT_OBJECT, with its files. */
	public Hashtable getAdpNetProject(long userId, long accountId, String userName, ArrayList al)
	{
		// Creation problems are returned before any attempt to open the project.
		Hashtable result = checkAndCreateAdpNetProject(new Long(userId));
		if(result.containsKey(Constants.HK_ERROR))
			return result;
		try
		{
			ResultObject ro = NetProjectImpl.getInstance().openProjectForUser(new Long(userId), AdpNetConstants.ADP_NET_PROJECT_NAME + userId);
			if(ro.error != null)
			{
				result.put(Constants.HK_ERROR, ro.error);
				return result;
			}
			Project proj = (Project)ro.result;
			// The opened project gets its database id and is marked with the "adpproject" module
			// before it is returned.
			setProjectId(proj, new Long(userId));
			pm.setProjectModule(proj.getId(), "adpproject");
			result.put(Constants.HK_PROJECT_OBJECT, proj);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result.put(Constants.HK_ERROR, "Error occurred while opening the project: " + e.getMessage());
		}
		return result;
	}

	/** Copies the files of each question (Problem.xml path) into the project, but its test case. */
	public void importAllTestsCodeToProject(Long userId, ArrayList testQuestions, String projectName)
	{
		try
		{
			// Errors are only printed, so a failed import leaves the questions copied so far in
			// place.
			importQuestions(testQuestions, getProjectDir(projectName, userId));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The third argument is passed on as the project name.
	 */
	public void importAllTutorialTestsCodeToProject(Long userId, ArrayList testQuestions, String dir)
	{
		importAllTestsCodeToProject(userId, testQuestions, dir);
	}

	private void importQuestions(ArrayList testQuestions, String projDir) throws Exception
	{
		Iterator itr = testQuestions.iterator();
		while(itr.hasNext())
		{
			// Backslashes become slashes so lastIndexOf("/") below finds the question's folder.
			String xmlFilePath = ((String)itr.next()).replaceAll("\\\\", "/");
			Iterator probs = ProblemsManager.getProblemFileFromCache(xmlFilePath).getDescendants(new ElementFilter("Problem"));
			// A Problem.xml without a Problem element is skipped.
			if(!probs.hasNext())
				continue;
			Element prob = (Element)probs.next();
			ArrayList dontCopyList = new ArrayList();
			// The test case file is always left out. Extra names come from a comma-separated
			// attribute with spaces around commas trimmed, so "a.cs , b.cs" gives "a.cs" and
			// "b.cs".
			dontCopyList.add(prob.getAttributeValue("testCase"));
			String dontCopy = prob.getAttributeValue(AdpNetConstants.PROBLEM_XML_NET_DONT_COPY_FILES_TAG);
			if(dontCopy != null)
				dontCopyList.addAll(Arrays.asList(dontCopy.split("\\s*,\\s*")));
			// Copies from dir_name next to Problem.xml into the project root. For example,
			// "/bank/q1/Problem.xml" with dir_name "src" copies from "/bank/q1/src".
			copyFiles(new File(xmlFilePath.substring(0, xmlFilePath.lastIndexOf("/") + 1) + prob.getAttributeValue("dir_name")), new File(projDir), dontCopyList);
		}
	}

	private void copyFiles(File fromDir, File toDir, ArrayList dontCopyList)
	{
		// Excluded names are matched by file name at any depth. Folders are always walked and
		// created, even when all their files are excluded.
		File[] list = fromDir.listFiles();
		toDir.mkdirs();
		for(int i = 0; list != null && i < list.length; i++)
		{
			File to = new File(toDir, list[i].getName());
			if(list[i].isDirectory())
				copyFiles(list[i], to, dontCopyList);
			else if(!dontCopyList.contains(list[i].getName()))
				dm.copyFile(list[i].getAbsolutePath(), to.getAbsolutePath());
		}
	}

	/** Takes the paths of the users' projects and of the question bank out of the compiler's messages. */
	public String modifyPath(String inputStr)
	{
		// Paths are made uniform first, so that both patterns match paths written with backslashes
		// or doubled slashes. For example, a message about
		// <root>/<users>/a/<projects>/netproject5/q1/Main.cs keeps only q1/Main.cs.
		inputStr = inputStr.replaceAll("\\\\", "/").replaceAll("//", "/");
		inputStr = Pattern.compile(patternStr).matcher(inputStr).replaceAll("");
		return Pattern.compile(patternStr_testcase).matcher(inputStr).replaceAll("");
	}

	/**
	 * The user segment, then the projects folder and one project folder, each followed by its
	 * slash. The constants are used as regex text as they stand.
	 */
	public static final String patternStr = (Constants.ROOT + "/" + Constants.USERS_DIR_NAME + "/[\\w/]*/"
			+ Constants.PROJECTS_DIR_NAME + "/\\w*/").replaceAll("//", "/");
	public static final String patternStr_testcase = (AdpConstants.ADP_ROOT_DIR + "/[\\w/]*/").replaceAll("//", "/");

	public void incrementNumberOfCompilation(Long userId)
	{
		// The first call loads the stored count and adds one; later calls use only the map.
		// Changes made to the stored count after that are not read back.
		int previous = (noOfCompilationMap.get(userId) == null) ? AdpManager.getInstance().getCompilationCount(userId.longValue())
				: ((Integer)noOfCompilationMap.get(userId)).intValue();
		noOfCompilationMap.put(userId, new Integer(previous + 1));
	}
}
