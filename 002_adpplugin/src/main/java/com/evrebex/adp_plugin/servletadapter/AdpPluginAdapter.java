/*
 * Serves as the HTTP entry point for a testing plugin. Each request body holds a Java-serialized
 * ArrayList naming a function and its arguments. service deserializes it, functionBranchOff
 * dispatches by name to a wrapper method, and the wrapper's return value is serialized back as the
 * response body. Most wrappers log around a call to the AdpManager, CertificationManager or
 * JavaVmProcessStub singletons, and several first look up the user's test id through
 * getUserTestId. On startup, init creates or alters the database tables at most once per loaded
 * class and then initializes the compiler process stubs.
 */
package com.evrebex.adp_plugin.servletadapter;

import com.evrebex.adp_plugin.server.AdpManager;
import com.evrebex.adp_plugin.server.CertificationManager;
import com.evrebex.adp_plugin.server.TestsManager;
import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.compilerprocess.JavaVmProcessStub;
import com.evrebex.compilerprocess.VmpStubInitializer;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.Log;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * There are no instance fields; the only state this class keeps itself is the static INITIALIZED
 * flag, and everything else lives behind the manager and stub singletons.
 */
public class AdpPluginAdapter extends HttpServlet
{
	public void init() throws ServletException
	{
		super.init();
		// Schema setup runs before the compiler stubs are initialized. A stub failure is only
		// printed and does not fail init, so the servlet still comes up without the stubs.
		configureDB();
		try{
			VmpStubInitializer.initAllVmStubs();
		}catch(Exception e){
			System.out.println("ERROR IN INITIALIZING COMPILER PROCESS STUB");
			e.printStackTrace();
		}
	}

	/**
	 * Static, so it is shared by every instance of this servlet loaded by the same class loader.
	 * It is set before any SQL runs, so a setup that failed is not retried on a later init.
	 */
	static boolean INITIALIZED = false;
	/**
	 * Runs twelve DDL statements on one Statement: nine CREATE TABLE and three ALTER TABLE.
	 * Because each one is wrapped separately, on a database that already has the schema every
	 * statement fails, is logged, and the method still returns normally. The connection is handed
	 * back through DBConnection.closeConnection in the finally block whatever happens.
	 */
	private synchronized void configureDB()
	{

		if(INITIALIZED){
			return;
		}
		if(!INITIALIZED){
			INITIALIZED = true;
		}

		// The variable numbers give the execution order, not the order of declaration. sql2 runs
		// before sql4, so the evaluator table that adp_tests references exists first. sql4 runs
		// before sql5, whose foreign key names adp_tests.
		String sql1 = "CREATE TABLE adp_submission ( id INT UNSIGNED NOT NULL AUTO_INCREMENT, userid_submitter INT UNSIGNED NOT NULL, "+
						" userid_evaluator INT UNSIGNED, submitter_email  varchar(200), "+
						" submission_date  DATETIME,"+
						"primary key(id))";
		String sql4 = "create table adp_tests(testid int(10) UNSIGNED NOT NULL primary key AUTO_INCREMENT, "+
						"evaluatorid int(10) UNSIGNED NOT NULL, testname varchar(200) not null, testdesc varchar(200), "+
						"difficultylevel int(2) not null, "+
						"account_id int(10) UNSIGNED NOT NULL, "+
						"FOREIGN KEY(evaluatorid) REFERENCES ADP_Evaluator_Details(evaluatorid), "+
						"FOREIGN KEY(account_id) REFERENCES Account(account_id));";

		String sql5 = "create table adp_records(userid int(10) UNSIGNED NOT NULL, testid int(10) UNSIGNED NOT NULL, "+
						"project_id int(10) UNSIGNED NOT NULL, "+
						"problem_desc varchar(200), "+
						"problem_weightage double(1,5) not null, "+
						"percentage double(2,2), "+
						"number_of_lines double(2,2), "+
						"code_standard_deviations double(2,2), "+
						"FOREIGN KEY(userid) REFERENCES users(user_id), "+
						"FOREIGN KEY(testid) REFERENCES adp_tests(testid), "+
						"FOREIGN KEY(project_id) REFERENCES project(project_id), "+
						"PRIMARY KEY(userid, testid, problem_desc));";

		String sql3 = "create table adp_user_details(userid int(10) UNSIGNED NOT NULL, testid int(10) UNSIGNED NOT NULL, "+
						"name varchar(100) not null, email varchar(100), phonenumber varchar(20), refid varchar(20), "+
						"testcenterpassword varchar(20), "+
						"FOREIGN KEY(userid) REFERENCES users(userid), FOREIGN KEY(testid) REFERENCES ADP_Tests(testid), "+
						"PRIMARY KEY(userid))";

		String sql2 = "create table ADP_Evaluator_Details(evaluatorid int(10) UNSIGNED NOT NULL primary key AUTO_INCREMENT, "+
						"username varchar(30) not null, password varchar(30) not null, "+
						"name varchar(100), email varchar(100), organization varchar(100))";

		String sql6 = "create table adp_test_center(partnerid int(10) UNSIGNED NOT NULL primary key AUTO_INCREMENT, "+
						"username varchar(30) not null, password varchar(30) not null, name varchar(50), address varchar(100), "+
						"email varchar(25), "+
						" phonenumber varchar(20))";

		String sql7 = "create table CERTIFICATION_USERS(user_id int(10) unsigned unique not null, "+
						"name varchar(100), email varchar(30), payment_status varchar(20), "+
						"skey varchar(10) unique, txn_id varchar(20) unique)"; 

		// The ALTER statements sql8, sql9 and sql12 add columns to tables created above, so they
		// run after those CREATE statements. On a later start, a repeated ADD COLUMN is rejected
		// by the database and only logged.
		String sql8 = " alter table adp_user_details add column password_protected int(1)";

		// Five columns are added in a single ALTER, so if any one of them already exists the whole
		// statement fails and the other four are not added by it either.
		String sql9 = " alter table adp_records add questionId int(10) unsigned not null, "+
						"add score_string varchar(40),"+
						"add number_of_compilations int(10),"+
						"add time_taken double(8,3), "+
						"add test_date date";

		String sql10 = 	"create table adp_question_details("+
							"questionId INT(10) UNSIGNED NOT NULL primary key AUTO_INCREMENT, "+
							"question_dir varchar(50), "+
							"difficulty_level varchar(5), "+
							"question_type varchar(20), "+
							"partner_id varchar(20));";

		String sql11 = 	"create table adp_test_template("+
							"templateId varchar(40) not null primary key, "+
							"template_time int(10), "+
							"template_type varchar(50) not null, "+
							"difficulty_a int, difficulty_b int, difficulty_c int, difficulty_d int, difficulty_e int);";

		String sql12 = "alter table adp_user_details add column start_time datetime";

		Connection conn = null;
		Statement stmt = null; 	

		try{
			// If the connection or Statement cannot be obtained, all twelve statements are skipped
			// and control goes to the outer catch, which only prints the stack trace.
			conn = DBConnection.getConnection();
			stmt = conn.createStatement();

			// each statement is tried on its own so an already existing table or column does not stop the rest
			try{
				stmt.executeUpdate(sql1);
			}catch(Exception ex){
				System.out.println("Failed while executing the following sql statement. Please make sure the table is present");
				System.out.println("Error: "+ex.getMessage());
				// The vendor error code and SQLState are printed only for an SQLException, so an
				// already-existing-table error can be told apart from other failures in the
				// output.
				if(ex instanceof SQLException)
				{
                	SQLException se = (SQLException)ex;
                	System.out.println("Details: "+se.getErrorCode() +"  " +se.getSQLState());
				}
			}

			try{
				stmt.executeUpdate(sql2);
			}catch(Exception ex){
				System.out.println("Failed while executing the following sql statement. Please make sure the table is present");
				System.out.println("Error: "+ex.getMessage());
				if(ex instanceof SQLException)
				{
                	SQLException se = (SQLException)ex;
                	System.out.println("Details: "+se.getErrorCode() +"  " +se.getSQLState());
				}
			}

			try{
				stmt.executeUpdate(sql3);
			}catch(Exception ex){
				System.out.println("Failed while executing the following sql statement. Please make sure the table is present");
				System.out.println("Error: "+ex.getMessage());
				if(ex instanceof SQLException)
				{
                	SQLException se = (SQLException)ex;
                	System.out.println("Details: "+se.getErrorCode() +"  " +se.getSQLState());
				}
			}

			try{
				stmt.executeUpdate(sql4);
			}catch(Exception ex){
				System.out.println("Failed while executing the following sql statement. Please make sure the table is present");
				System.out.println("Error: "+ex.getMessage());
				if(ex instanceof SQLException)
				{
                	SQLException se = (SQLException)ex;
                	System.out.println("Details: "+se.getErrorCode() +"  " +se.getSQLState());
				}
			}

			try{
				stmt.executeUpdate(sql5);
			}catch(Exception ex){
				System.out.println("Failed while executing the following sql statement. Please make sure the table is present");
				System.out.println("Error: "+ex.getMessage());
				if(ex instanceof SQLException)
				{
                	SQLException se = (SQLException)ex;
                	System.out.println("Details: "+se.getErrorCode() +"  " +se.getSQLState());
				}
			}

			try{
				stmt.executeUpdate(sql6);
			}catch(Exception ex){
				System.out.println("Failed while executing the following sql statement. Please make sure the table is present");
				System.out.println("Error: "+ex.getMessage());
				if(ex instanceof SQLException)
				{
                	SQLException se = (SQLException)ex;
                	System.out.println("Details: "+se.getErrorCode() +"  " +se.getSQLState());
				}
			}

			try{
				stmt.executeUpdate(sql7);
			}catch(Exception ex){
				System.out.println("Failed while executing the following sql statement. Please make sure the table is present");
				System.out.println("Error: "+ex.getMessage());
				if(ex instanceof SQLException)
				{
                	SQLException se = (SQLException)ex;
                	System.out.println("Details: "+se.getErrorCode() +"  " +se.getSQLState());
				}
			}

			try{
				stmt.executeUpdate(sql8);
			}catch(Exception ex){
				System.out.println("Failed while executing the following sql statement. Please make sure the table is present");
				System.out.println("Error: "+ex.getMessage());
				if(ex instanceof SQLException)
				{
                	SQLException se = (SQLException)ex;
                	System.out.println("Details: "+se.getErrorCode() +"  " +se.getSQLState());
				}
			}

			try{
				stmt.executeUpdate(sql9);
			}catch(Exception ex){
				System.out.println("Failed while executing the following sql statement. Please make sure the table is present");
				System.out.println("Error: "+ex.getMessage());
				if(ex instanceof SQLException)
				{
                	SQLException se = (SQLException)ex;
                	System.out.println("Details: "+se.getErrorCode() +"  " +se.getSQLState());
				}
			}

			try{
				stmt.executeUpdate(sql10);
			}catch(Exception ex){
				System.out.println("Failed while executing the following sql statement. Please make sure the table is present");
				System.out.println("Error: "+ex.getMessage());
				if(ex instanceof SQLException)
				{
                	SQLException se = (SQLException)ex;
                	System.out.println("Details: "+se.getErrorCode() +"  " +se.getSQLState());
				}
			}
			try{
				stmt.executeUpdate(sql11);
			}catch(Exception ex){
				System.out.println("Failed while executing the following sql statement. Please make sure the table is present");
				System.out.println("Error: "+ex.getMessage());
				if(ex instanceof SQLException)
				{
                	SQLException se = (SQLException)ex;
                	System.out.println("Details: "+se.getErrorCode() +"  " +se.getSQLState());
				}
			}
			try{
				stmt.executeUpdate(sql12);
			}catch(Exception ex){
				System.out.println("Failed while executing the following sql statement. Please make sure the table is present");
				System.out.println("Error: "+ex.getMessage());
				if(ex instanceof SQLException)
				{
                	SQLException se = (SQLException)ex;
                	System.out.println("Details: "+se.getErrorCode() +"  " +se.getSQLState());
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				// Errors while closing the Statement are swallowed so that closeConnection below
				// still runs.
				if(stmt != null) stmt.close();
			}catch(Exception ex){}
			  DBConnection.closeConnection(conn);
           }
	}

	/**
	 * Reads exactly one serialized object from the request and writes exactly one to the response,
	 * so the client must use Java object streams on both sides. If deserialization or writing the
	 * reply fails, the outer catch only prints the stack trace and no ResultObject is written.
	 */
	public void service(HttpServletRequest req, HttpServletResponse resp) throws
					ServletException, IOException
	{
		try{
			ObjectInputStream br = new ObjectInputStream(req.getInputStream());
			// The filter is set before readObject, as the stream requires. It admits classes
			// directly in java.lang and java.util, and in com.evrebex and all its subpackages, and
			// rejects every other class. Arguments such as SubmissionItem therefore pass, while
			// any other class makes readObject throw.
			br.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;com.evrebex.**;!*"));
			// A payload that is not an ArrayList raises ClassCastException here; the outer catch
			// absorbs it without writing a reply.
			ArrayList alFuncAndParams = (ArrayList)br.readObject();
			Object result = null;
			try{
				// Any Throwable from the dispatched function, including cast and parse errors on
				// the arguments, becomes an error reply below instead of reaching the outer catch.
				// It is logged both to stdout and through Log.
				result = functionBranchOff(alFuncAndParams);
			}catch(Throwable t){
				t.printStackTrace();
				Log.logException(t);
				// The output stream is opened only after the failure, so nothing from a success
				// reply is written before the error object.
				ObjectOutputStream bw = new ObjectOutputStream(resp.getOutputStream());
				ResultObject res = new ResultObject();
				res.error = "Error occurred in AdpPluginAdapter.service(): "+t.getMessage();
				bw.writeObject(res);
				bw.flush();
				bw.close();
				return;
			}
			// A null result is serialized as a plain null. This happens for an unknown function
			// name or for a wrapper that caught its own exception.
			ObjectOutputStream bw = new ObjectOutputStream(resp.getOutputStream());
			bw.writeObject(result);
			bw.flush();
			bw.close();
		}catch(Throwable ce){
			ce.printStackTrace();
		}

	}


	// element 0 is the function name, the following elements are its parameters
	public Object functionBranchOff(ArrayList alFuncAndParams){
		// Element types must match exactly. Most ids are cast to Long, but
		// importAllTestsCodeToProject's project id and the compileJSPFile and compilePackage ids
		// arrive as Strings and are parsed, so a mismatch raises ClassCastException or
		// NumberFormatException. Example: ["compileJSPFile", "7", "42", dir, file] calls
		// compileJSPFile(7, 42, dir, file).
		String func = (String)alFuncAndParams.get(0);
		Object result = null;
		if(func.equals("getTestType")){
			// Element 3 is optional: with a three-element list, null is passed as the template id.
			result = getTestType((Long)alFuncAndParams.get(1), (Long)alFuncAndParams.get(2),(alFuncAndParams.size()>3)?(String)alFuncAndParams.get(3):null);
		}else if(func.equals("getUserTests")){
			result = getUserTests((Long)alFuncAndParams.get(1), (Long)alFuncAndParams.get(2),(alFuncAndParams.size()>3)?(String)alFuncAndParams.get(3):null);
		}else if(func.equals("getTestText")){
			result = getTestText((Long)alFuncAndParams.get(1), (Long)alFuncAndParams.get(2),(String)alFuncAndParams.get(3),
														(String)alFuncAndParams.get(4));
		}else if(func.equals("importAllTestsCodeToProject")){
			result = importAllTestsCodeToProject((Long)alFuncAndParams.get(1), (Long)alFuncAndParams.get(2), (ArrayList)alFuncAndParams.get(3),
									(String)alFuncAndParams.get(4), Long.valueOf((String)alFuncAndParams.get(5)));
		}else if(func.equals("runTestCaseClass")){
			result = runTestCaseClass((Long)alFuncAndParams.get(1), (Long)alFuncAndParams.get(2),(String)alFuncAndParams.get(3), (String)alFuncAndParams.get(4),(String)alFuncAndParams.get(5));
		}else if(func.equals("updateUserTestTime")){
			// updateUserTestTime uses neither its file nor its account id, so the null passed for
			// file has no effect.
			result = updateUserTestTime((Long)alFuncAndParams.get(1), (Long)alFuncAndParams.get(2), null, (String)alFuncAndParams.get(3));
		}else if(func.equals("getTestCaseAndText")){
			result = getTestCaseAndText((String)alFuncAndParams.get(1));
		}else if(func.equals("verifyTestCenterPassword")){
			result = verifyTestCenterPassword((Long)alFuncAndParams.get(1), (String)alFuncAndParams.get(2));
		}else if(func.equals("testStarted")){
			// The test name is optional and sendTestStarted does not use it; the test id is looked
			// up from the user instead.
			result = sendTestStarted((Long)alFuncAndParams.get(1),(alFuncAndParams.size()>2)?(String)alFuncAndParams.get(2):null);
		}else if(func.equals("getAdpProject")){
			result = getAdpProject((Long)alFuncAndParams.get(1),(Long)alFuncAndParams.get(2),(String)alFuncAndParams.get(3),
						(ArrayList)alFuncAndParams.get(4));
		}else if(func.equals("compileFile")){
			result = compileFile((String)alFuncAndParams.get(1),(String)alFuncAndParams.get(2),(String)alFuncAndParams.get(3),(Long)alFuncAndParams.get(4));
		}else if(func.equals("runFile")){
			result = runFile((String)alFuncAndParams.get(1),(String)alFuncAndParams.get(2),(String)alFuncAndParams.get(3),(Long)alFuncAndParams.get(4));
		}else if(func.equals("getPaymentStatus")){
			result = getPaymentStatus((Long)alFuncAndParams.get(1));
		}else if(func.equals("updateCertUser")){
			result = updateCertUser((Long)alFuncAndParams.get(1),(String)alFuncAndParams.get(2),(String)alFuncAndParams.get(3),(String)alFuncAndParams.get(4));
		}else if(func.equals("getCertPayURL")){
			result = getCertificationPayURL((Long)alFuncAndParams.get(1));
		}else if(func.equals("compileJavaFile")){
			result = compileJavaFile((String)alFuncAndParams.get(1),(String)alFuncAndParams.get(2),
										(Long)alFuncAndParams.get(3),(Long)alFuncAndParams.get(4));
		}else if(func.equals("compileJSPFile")){
			result = compileJSPFile(Long.parseLong((String)alFuncAndParams.get(1)),Long.parseLong((String)alFuncAndParams.get(2)),
										(String)alFuncAndParams.get(3), (String)alFuncAndParams.get(4));
		}else if(func.equals("submitSubmissionList")){
			// The submission list is read from element 3; element 2 is not read for this function.
			result = submitSubmissionList((Long)alFuncAndParams.get(1), (ArrayList)alFuncAndParams.get(3));
		}else if(func.equals("compilePackage")){
			result = compilePackage((String)alFuncAndParams.get(1), Long.parseLong((String)alFuncAndParams.get(2)),
									Long.parseLong((String)alFuncAndParams.get(3)));
		}
		// When no branch matches, result is still null and the client receives a serialized null
		// rather than an error.
		return result;

	}

	private ResultObject getCertificationPayURL(Long userId) {
		Log.pr("Get Certification Pay URL : START");
		// Logs around the call and returns CertificationManager's ResultObject unchanged. There is
		// no catch, so exceptions reach service and become an error reply.
		ResultObject ro = CertificationManager.getInstance().getCertificationPayURL(userId);
		Log.pr("Get Certification Pay URL : END");
		return ro;
	}

	private ResultObject updateCertUser(Long userId,
			String name, String email, String payStatus) {
		Log.pr("Update Certification User : START : userId : "+userId);
		// All four values are forwarded unchanged; any checking of payStatus happens in
		// CertificationManager.
		ResultObject ro = CertificationManager.getInstance().updateCertUserData(userId, name,
				email, payStatus);
		Log.pr("Update Certification User : END : userId : "+userId);
		return ro;
	}

	private ResultObject getPaymentStatus(Long userId) {
		Log.pr("Get Payment Status : START : userId : "+userId);
		ResultObject ro = CertificationManager.getInstance().getPaymentStatus(userId);
		Log.pr("Get Payment Status : END : userId : "+userId);
		return ro;
	}

	private Hashtable getAdpProject(Long userId, Long acctId, String userName, ArrayList tests) {
		// time_taken is the wall-clock difference in milliseconds. For example, in_t 1500 and
		// out_t 1730 log time_taken=230.
		long in_t = (new Date()).getTime();	
		Log.pr("getAdpProject : START : userId : "+userId);
		Hashtable result = AdpManager.getInstance().getAdpProject(userId, acctId, userName, tests);
		long out_t = (new Date()).getTime();
		Log.pr("getAdpProject : END : userId : "+userId+": time_taken="+(out_t - in_t));
		return result;
	}

	

	private ResultObject sendTestStarted(Long userId, String testName) {
		Log.pr("Test Started : START : userId : "+userId);
		// getUserTestId returns null when the user's test id cannot be read, and that null is
		// passed on to setTestStarted as the test id.
		ResultObject ro = AdpManager.getInstance().setTestStarted(userId, getUserTestId(userId));
		Log.pr("Test Started : END : userId : "+userId);
		return ro;
	}

	private ResultObject verifyTestCenterPassword(Long userId, String password) {
		Log.pr("verify test center pwd : "+userId);
		// The password check happens entirely in AdpManager; this method only forwards the user id
		// and password.
		ResultObject result = AdpManager.getInstance().verifyTestCenterPassword(userId, password);
		Log.pr("verify test center pwd : "+userId);
		return result;
	}

	public Object getTestType(Long userId, Long acctId, String templateId) {
		long in_t = (new Date()).getTime();	
		Log.pr("Get scheduled testType for user "+userId+" account ");
		Object result = null;
		try{
			// Exceptions are caught here, so a failure reaches the client as a null result rather
			// than an error reply.
			result = AdpManager.getInstance().getTestType(userId, acctId, templateId);
		}catch(Exception e){
			Log.pr("An error occurred while getting exam for used");
			e.printStackTrace();
		}
		long out_t = (new Date()).getTime();
		Log.pr("END Get scheduled testType for user : time_taken="+(out_t - in_t));
		return result;
	}
	
	public Object getUserTests(Long userId, Long acctId, String templateId) {
		long in_t = (new Date()).getTime();	
		Log.pr("Get scheduled exam for user "+userId+" account ");
		Object result = null;
		try{
			// acctId and templateId are not used. The test is chosen by the id that getUserTestId
			// reads from the user's test file.
			result = AdpManager.getInstance().getUserTest(userId, getUserTestId(userId));
		}catch(Exception e){
			Log.pr("An error occurred while getting exam for used");
			e.printStackTrace();
		}
		long out_t = (new Date()).getTime();
		Log.pr("END Get scheduled exam for user : time_taken="+(out_t - in_t));
		return result;
	}
	
	public Object updateUserTestTime(Long userId, Long acctId, String file, String timeLeft) {
		// There is no catch here, so an exception from AdpManager reaches service and becomes an
		// error reply. The timeLeft string is passed through unparsed.
		ResultObject ro = AdpManager.getInstance().updateUserTestTime(userId, getUserTestId(userId), timeLeft);
		return ro;
	}
	
	
	public Object getTestText(Long userId, Long accountId, String dir, String fileName) {
		Log.pr("getTestText for user "+userId+" account "+accountId+" dir "+dir+" fileName "+fileName);
		Object result = null;
		try{
			// dir and fileName are forwarded unchanged; a failure yields a null result.
			result = AdpManager.getInstance().getTestText(userId, accountId, dir, fileName);
		}catch(Exception e){
			Log.pr("Exception occurred when CSC configuration for user "+userId+" account "+accountId);
			e.printStackTrace();
		}
		return result;
	}
	
	public Object importAllTestsCodeToProject(Long userId, Long accountId,ArrayList testQuestions,String projectName, Long projectId) {
		Log.pr("Importing code to project "+userId+" account "+accountId+" project "+projectId);
		Object result = null;
		try{
			// Only userId, testQuestions and projectId are forwarded. accountId appears only in
			// the log lines, and projectName is not used.
			result = AdpManager.getInstance().importAllTestsCodeToProject(userId, testQuestions, projectId);
		}catch(Exception e){
			Log.pr("Exception occurred while importing code to project "+userId+" account "+accountId+" project "+projectId);
			e.printStackTrace();
		}
		return result;
	}

	

	

	public ResultObject runTestCaseClass(Long userId,Long projectId, String className, String params, String isJsp) {
		Log.pr("CRAdapter.runClass(): start "+className);
		ResultObject result = null;
		try{
			// isJsp is a String flag passed through as is; a failure leaves result null.
			result = AdpManager.getInstance().runTestCaseClass(userId,projectId, className, params, isJsp);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Log.pr("CRAdapter.runClass(): end "+className);
		return result;
	}
	
	public ResultObject getTestCaseAndText(String file) {
		Log.pr("getTestCaseAndText : "+file+" START");
		// There is no catch, so exceptions reach service and become an error reply.
		ResultObject ro = AdpManager.getInstance().getTestCaseAndText(file);
		Log.pr("getTestCaseAndText : "+file+" END");
		return ro;
	}

	// returns an empty result, nothing is compiled here
	public ResultObject compileFile(String dirPath, String fileName, String projectName, Long userId) {
		Log.pr("compiling : "+fileName+" START");
		ResultObject ro = new ResultObject();
		Log.pr("compilation : "+fileName+" END");
		return ro;
	}

	// returns an empty result, nothing is run here
	public ResultObject runFile(String dirPath, String fileName, String projectName, Long userId) {
		Log.pr("running : "+fileName+" START");
		ResultObject ro = new ResultObject();
		Log.pr("running : "+fileName+" END");
		return ro;
	}

	public ResultObject compileJavaFile(String packageName, String fileName, Long projId, Long userId){
			System.out.println("CRAdapter.compileFile(): start userId="+userId+
						";  packageName="+packageName+"; ProjectId="+projId);
			// This fresh ResultObject is kept only when the stub call throws, so the reply then
			// carries the exception message in error. On success, the stub's own ResultObject
			// replaces it.
			ResultObject ro = new ResultObject();
			try{
				// The stub is looked up by project and user id, and the same ids are passed again
				// to compile along with a null last argument.
				ro = JavaVmProcessStub.getInstance(projId, userId).compile(packageName, fileName, projId, userId, null);
			}catch(Exception e){
				e.printStackTrace();
				ro.error = e.getMessage();
			}
			return ro;
	}

	public byte[] compileJSPFile(long userId, long projId, String dirPath, String fileName){
		Log.pr("CRAdapter.compileJSPFile(): start "+dirPath+":"+fileName);
		// Returns AdpManager's byte array directly rather than a ResultObject, and service
		// serializes it as is.
		byte[] result = AdpManager.getInstance().compileJSPFile(userId, projId, dirPath, fileName);
		Log.pr("CRAdapter.compileJSPFile(): end");
		return result;
	}
	
	// the user's test is the first one of the user's test file, as getTestType reads it
	private Long getUserTestId(Long userId) {
		try{
			// Any failure is caught and turned into null, so callers pass null on as the test id
			// instead of failing. This covers a null element, a missing testid attribute
			// (Long.valueOf of null throws NumberFormatException) and a non-numeric value.
			return Long.valueOf(TestsManager.getUserTestFromTestFile_FirstTest(userId).getAttributeValue("testid"));
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	// the solution of the user's test is evaluated in the Java VM process; the result comes over the keep-alive connection
	public ResultObject submitSubmissionList(Long userId, ArrayList subItemList){
		// Only the first item gets the test id and supplies the project id used to pick the stub.
		// An empty list throws IndexOutOfBoundsException before the try, so service reports it as
		// an error reply.
		SubmissionItem si = (SubmissionItem)subItemList.get(0);
		si.testId = getUserTestId(userId);
		try{
			ResultObject ro = JavaVmProcessStub.getInstance(si.projectId, userId).submitTestSubmissionList(userId, subItemList, null);
			// A reply without an error gets a fixed success message in result, replacing whatever
			// result the stub returned.
			if(ro.error == null)
				ro.result = "Solution submitted successfully.";
			return ro;
		}catch(Exception e){
			e.printStackTrace();
			// A stub failure is reported inside a new ResultObject with the exception message, so
			// the client always receives a ResultObject from this method once the first item is
			// read.
			ResultObject ro = new ResultObject();
			ro.error = "Error occurred while submitting the solution: "+e.getMessage();
			return ro;
		}
	}

	public ResultObject compilePackage(String packageName, long projId, long userId){
		Log.pr("CRAdapter.compilePackage(): start "+userId+"  "+packageName);
		// Unlike the other compile wrappers, there is no end log line and no catch here, so
		// exceptions reach service and become an error reply.
		return AdpManager.getInstance().compilePackage(packageName, projId, userId);
	}

}
