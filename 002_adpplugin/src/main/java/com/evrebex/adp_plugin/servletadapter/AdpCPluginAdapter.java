/*
 * Serves requests that arrive as a Java-serialized ArrayList whose first element names an
 * operation and whose remaining elements are its arguments. The servlet dispatches the list to a
 * handler method, which mostly delegates to AdpCManager or, for compiling and running, to
 * CppVmProcessStub, and writes the returned object back serialized on the response.
 * Deserialization only resolves classes whose names pass a package-prefix check, plus primitive
 * arrays. A Throwable from dispatch is sent back as a ResultObject carrying the message in its
 * error field, and init prepares the VM process stubs once when the servlet starts.
 */
package com.evrebex.adp_plugin.servletadapter;

import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.adp_plugin.server.TestsManager;
import com.evrebex.adp_plugin.server.cpp.AdpCManager;
import com.evrebex.c_plugin.compilerprocess.CppVmProcessStub;
import com.evrebex.compilerprocess.VmpStubInitializer;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.util.Log;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class name: AdpCPluginAdapter.
 * Description: Servlet used to initialize adp server side.
 * This servlet handles all the requests / responses coming from adp client.
 * So whenever any request/response is passed from client to servlet and vice-versa this servlet should be consulted and updated.
 */
public class AdpCPluginAdapter extends HttpServlet
{
	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init() throws ServletException
	{
		super.init();
		
		/* Initialise the VMP stubs for all vms configured to use. */
		try
		{
			// A stub setup failure is only printed, so the servlet still starts and later compile
			// or run calls depend on the stubs' state.
			VmpStubInitializer.initAllVmStubs();
		}
		catch( Exception e )
		{
        	System.out.println("ERROR IN INITIALIZING COMPILER PROCESS STUB");
			e.printStackTrace();
		}		
	}

	//handle all the requests from adp client
    public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
    	try
    	{
			ObjectInputStream br = new ObjectInputStream( req.getInputStream())
			{
				// resolveClass is called for each class descriptor in the stream before any
				// instance is built, so a rejected name aborts readObject with
				// InvalidClassException, which the outer catch prints, leaving the response body
				// empty.
				protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
				{
					if( !isAllowedClass( desc.getName() ) )
					{
						throw new InvalidClassException( desc.getName(), "Class not allowed" );
					}
					return super.resolveClass( desc );
				}
			};
			ArrayList alFuncAndParams  = ( ArrayList ) br.readObject();
			Object result = null;
			
			try
			{
				// Most handlers catch their own exceptions and return null, so this catch mainly
				// sees wrong argument types or too-short lists, such as ClassCastException or
				// IndexOutOfBoundsException.
				result = functionBranchOff( alFuncAndParams );
			}
			catch (Throwable t )
			{
					t.printStackTrace();
					Log.logException( t );
					ObjectOutputStream bw = new ObjectOutputStream( resp.getOutputStream() );
					ResultObject res = new ResultObject();
					res.error = "Error occurred in AdpCPluginAdapter.service(): "+t.getMessage();
					bw.writeObject( res );
					bw.flush();
	    			bw.close();
					return;
			}
			ObjectOutputStream bw = new ObjectOutputStream(resp.getOutputStream());
			bw.writeObject( result );
			bw.flush();
	    	bw.close();
    	}
    	catch(Throwable ce)
    	{
    		// Reached for stream or class-check failures; these are only printed and nothing is
    		// written to the response.
    		ce.printStackTrace();
    	}
    }

    private static boolean isAllowedClass( String name )
    {
    	String n = name;
    	// Array descriptors lead with one '[' per dimension, so "[[I" strips to "I".
    	boolean isArray = n.startsWith( "[" );
    	while( n.startsWith( "[" ) )
    	{
    		n = n.substring( 1 );
    	}
    	// A single letter left after stripping means a primitive array such as "[B" or "[[I",
    	// which is accepted without a package check.
    	if( isArray && n.length() == 1 )
    	{
    		return true;
    	}
    	// Object arrays look like "[Ljava.lang.String;"; stripping 'L' and ';' leaves
    	// "java.lang.String" for the prefix check.
    	if( isArray && n.startsWith( "L" ) && n.endsWith( ";" ) )
    	{
    		n = n.substring( 1, n.length() - 1 );
    	}
    	return n.startsWith( "java.lang." ) || n.startsWith( "java.util." ) || n.startsWith( "com.evrebex." );
    }

     //this function branches the control to different functions according pr function type from client
    public Object functionBranchOff(ArrayList alFuncAndParams)
    {
    	// Element 0 must be a String; an unrecognised name matches no branch and returns null.
    	String func = (String)alFuncAndParams.get(0);
    	Object result = null;

    	if(func.equals("getUserTests"))
    	{
    		// The test name is optional: with only three elements it is passed as null.
    		result = getUserTests((Long)alFuncAndParams.get(1), (Long) alFuncAndParams.get(2), alFuncAndParams.size() > 3 ? ( String ) alFuncAndParams.get( 3 ) : null);
    	}
    	else if(func.equals("getTestText"))
    	{
    		result = getTestText((Long)alFuncAndParams.get(1), (Long) alFuncAndParams.get(2), (String) alFuncAndParams.get( 3 ) , ( String ) alFuncAndParams.get( 4 ));
    	}
    	else if(func.equals("submitSubmissionList"))
    	{
    		// The evaluator is passed through as a plain Object without a cast.
    		result = submitSubmissionList( (Long)alFuncAndParams.get(1), alFuncAndParams.get(2), (ArrayList) alFuncAndParams.get( 3 ) , (String) alFuncAndParams.get( 4 ), (String) alFuncAndParams.get( 5 ));
    	}
    	else if(func.equals("importAllTestsCodeToProject"))
    	{
    		result = importAllTestsCodeToProject( (Long)alFuncAndParams.get(1), (ArrayList) alFuncAndParams.get(2), (String) alFuncAndParams.get(3) );
    	}
    	else if(func.equals("getTestCaseAndText"))
    	{
    		result = getTestCaseAndText(( String ) alFuncAndParams.get(1));
    	}
    	else if(func.equals("getAdpCProject"))
    	{
    		result = getAdpCProject((Long)alFuncAndParams.get(1), (Long) alFuncAndParams.get(2), (String) alFuncAndParams.get( 3 ) , ( ArrayList ) alFuncAndParams.get( 4 ));
    	}
		else if(func.equals("compileFile"))
		{
			result = compileFile((String)alFuncAndParams.get(1), (String)alFuncAndParams.get(2), (String) alFuncAndParams.get(3),(Long)alFuncAndParams.get(4));
		}
		else if(func.equals("runFile"))
		{
			result = runFile((String)alFuncAndParams.get(1), (String)alFuncAndParams.get(2), (String)alFuncAndParams.get(3), (Long)alFuncAndParams.get(4));
		}
    	return result;
    }
    
    private Hashtable getAdpCProject(Long userId,Long accId,String userName, ArrayList testQuestions)
    {
    	long in_t = new Date().getTime();
    	Log.pr("getAdpProject : START : userId : "+userId);
		Hashtable result = AdpCManager.getInstance().getAdpCProject(userId,accId,userName);
		long out_t = new Date().getTime();
		Log.pr("getAdpProject : END : userId : "+userId+": time_taken="+(out_t-in_t));
		return result;
    }

    public Object getUserTests(Long userId, Long acctId, String testName)
    {

    	long in_t = new Date().getTime();
		Log.pr("Get scheduled exam for user " + userId + " account ");
		Object result = null;

		try
		{
			result = AdpCManager.getInstance().getUserTest(userId, acctId, testName);
		}
		catch ( Exception e )
		{
			Log.pr( "An error occurred while getting exam for used" );
			e.printStackTrace();
		}

		long out_t = new Date().getTime();
		Log.pr("END Get scheduled exam for user : time_taken="+(out_t-in_t));
		return result;
	}

    public Object getTestText(Long userId, Long accountId, String dir, String fileName)
    {
		Log.pr("getTestText for user " + userId + " account " + accountId + " dir " + dir + " fileName " + fileName );
		Object result = null;

		try
		{
			result = AdpCManager.getInstance().getTestText(userId, accountId, dir, fileName);
		}
		catch ( Exception e )
		{
			Log.pr( "Exception occurred when CSC configuration for user " + userId + " account " + accountId );
			e.printStackTrace();
		}
		return result;
	}

    public Object submitSubmissionList(Long userId, Object evaluator, ArrayList subItemList, String subMailId, String practiceOrTest)
    {
		Log.pr("submitSubmissionList for user " + userId);
		Object result = null;

		try
		{
			((SubmissionItem) subItemList.get(0)).testId = Long.valueOf(TestsManager.getUserTestFromTestFile_FirstTest(userId).getAttributeValue("testid"));
			result = AdpCManager.getInstance().submitSubmissionList(userId, evaluator, subItemList, subMailId, practiceOrTest);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return result;
	}

    public Object importAllTestsCodeToProject(Long userId, ArrayList testQuestions, String projectName)
    {
		Log.pr("Importing code to project " + userId + " project " + projectName);
		Object result = null;
		// importAllTestsCodeToProject always receives a test id of 0.
		long testId = 0;

		try
		{
			result = AdpCManager.getInstance().importAllTestsCodeToProject(userId, testQuestions, projectName, testId);
		}
		catch ( Exception e )
		{
			Log.pr( "Exception occurred while importing code to project " + userId + " project " + projectName );
			e.printStackTrace();
		}
		return result;
	}


	public ResultObject getTestCaseAndText(String file)
	{
		Log.pr("getTestCaseAndText : " + file + " START");
		ResultObject ro = AdpCManager.getInstance().getTestCaseAndText(file);
		Log.pr("getTestCaseAndText : " + file + " END");
		return ro;
	}

	public ResultObject compileFile(String dirPath, String fileName, String projectName, Long userId)
	{
		Log.pr("compiling : " + fileName + " START");
		ResultObject ro = null;
		try
		{
			// The project id is looked up from the user id and project name; any exception leaves
			// ro null, so the client receives null.
			ro = CppVmProcessStub.getInstance(null).compileCpp(dirPath, fileName, ProjectSO.getInstance().getProjectInfo(userId, projectName).getId(), userId, null);
		}
		catch(Exception exp)
		{}
		Log.pr("compilation : " + fileName + " END");
		return ro;
	}

	public ResultObject runFile(String dirPath, String fileName, String projectName, Long userId)
	{
		Log.pr("running : " + fileName + " START");
		ResultObject ro = null;
		try
		{
			// runCppFile takes the project id boxed as a Long and an empty string argument;
			// failures are swallowed and null is returned, as in compileFile.
			ro = CppVmProcessStub.getInstance(null).runCppFile(dirPath, fileName, new Long(ProjectSO.getInstance().getProjectInfo(userId, projectName).getId()), userId, "" , null);
		}
		catch(Exception exp)
		{}
		Log.pr("running : " + fileName + " END");
		return ro;
	}

}
