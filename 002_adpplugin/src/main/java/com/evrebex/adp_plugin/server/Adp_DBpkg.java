/*
 * Wraps the ADP plugin's database reads and writes in static helpers. Most take a JDBC Connection
 * from the caller, get a PreparedStatement from PSCache for one of the SQL constants below, bind
 * parameters by position and execute. Most methods report through a caller-supplied Object[]: the
 * result goes at index 1 (indexes 1 and 2 for referral info) and an error message at index 0, so
 * callers size the array and check index 0 afterwards. The rest return a value directly or throw
 * SQLException. Besides main, only getTutorialQuestionId and getTestStartTime open and close their
 * own connection through DBConnection.
 */
package com.evrebex.adp_plugin.server;

import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.PSCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Every member is static except getTimeMS, which needs an instance. The SQL strings are
 * package-private constants whose '?' placeholders are bound by position, so editing a query means
 * renumbering the matching setXxx calls.
 */
public class Adp_DBpkg {

	/**
	 * Both this query and sql_isTestPasswordProtected filter adp_user_details by userid alone, so
	 * if a user has rows for several tests, the first row the database returns decides the answer.
	 */
	final static String sql_getTestCenterPassword = "select testcenterpassword from adp_user_details where userid=?";
	/**
	 * Lists projects of one account that the given user is a member of and that have
	 * collaboration=1; the columns are aliased ProjectId and ProjectName.
	 */
	final static String sql_selectCollaborationProjects="SELECT a.project_id ProjectId, a.name ProjectName FROM project a, projectmembers b WHERE a.account_id = ? AND a.project_id = b.project_id AND b.user_id=? AND a.collaboration=1";
	/**
	 * submission_date comes from the database clock via SYSDATE(), so only three parameters are
	 * bound.
	 */
	final static String sql_insertSubmission="INSERT into adp_submission(userid_submitter, userid_evaluator,  submitter_email, submission_date ) VALUES (?, ?, ?, SYSDATE())";
	final static String sql_maxSubId="SELECT max(id) FROM adp_submission";
	final static String sql_getSubmittersForEvaluator="SELECT distinct a.userid_submitter user_id, b.name name FROM adp_submission a, users b where a.userid_evaluator=? and a.userid_submitter=b.user_id";
	final static String sql_getSubmissionsForSubmitterForEvaluator="SELECT id  FROM adp_submission where userid_evaluator=? and userid_submitter=?";
	final static String sql_getMailIdFroSubmission="SELECT submitter_email FROM adp_submission where id=?";
	final static String sql_getSubmissionForSubmitterOnly="SELECT id  FROM adp_submission where userid_submitter=?";
	final static String sql_getTestIdForTestName = "SELECT testid from adp_tests where testname=?";
	/**
	 * The join through adp_user_details means a test name resolves only when that user is assigned
	 * to that test.
	 */
	final static String sql_getTestIdForUserForTestName = "SELECT a.testid from adp_tests a, adp_user_details b where a.testname=? and a.testid=b.testid and b.userid=?";
	final static String sql_deleteExistingAdpRecord = "DELETE FROM adp_records where userid=? AND testid=? AND problem_desc=?";
	
	/**
	 * Twelve placeholders are bound by insertNewAdpUserRecord; test_date and last_modified are
	 * filled by the database clock.
	 */
	final static String sql_insertIntoAdpRecords = "insert into adp_records(userid, testid, project_id, problem_desc, problem_weightage, percentage, number_of_lines, code_standard_deviations, questionId, score_string, number_of_compilations, time_taken, test_date , last_modified ) values(?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE(),now())";
	final static String sql_gettestIdForEvaluatorId="select testid from adp_tests where evaluatorid=?";
	final static String sql_isTestPasswordProtected="select password_protected from adp_user_details where userid=?";
	final static String sql_getReferralInfoForUser = "SELECT a.name, a.urlKey  FROM referral_info a, users b WHERE b.user_id=? and a.origin_id=b.origin_id";
	
	/**
	 * (userid, testid, questionId) is the key that sql_UpdateExistingAdpRecords also uses, so an
	 * existence check here decides between inserting and updating.
	 */
	final static String sql_checkAdpRecords="SELECT * from adp_records where userid=? and testid=? and questionId=?";
	final static String sql_getTutorialQuestionId="SELECT questionId from adp_question_details where question_dir=? ";
	/**
	 * A row with NULL question_type or NULL partner_id matches any value for that column, so one
	 * directory can match both a specific and a generic row; callers read only the first row.
	 */
	final static String sql_getQuestionId="SELECT questionId from adp_question_details where question_dir=? and (question_type=? or question_type is null) and (partner_id=? or partner_id is null)";
	final static String sql_getCompilationCount="SELECT number_of_compilations from adp_records where userid=?";
	final static String sql_getNoOfRecords="SELECT questionId from adp_records where userid=? and testid=?";
	/**
	 * Only the score fields and last_modified change; project_id, problem_desc, problem_weightage
	 * and test_date keep the values from the insert.
	 */
	final static String sql_UpdateExistingAdpRecords = "UPDATE adp_records set percentage=?, number_of_lines=?, code_standard_deviations=?, score_string=?, number_of_compilations=?, time_taken=?, last_modified= now() where userid=? and testid=? and questionId=?";	
	/**
	 * Touches every adp_records row of the user for the test, not a single question.
	 */
	final static String sql_UpdateAdpRecordsCompleteTest = "UPDATE adp_records set number_of_compilations=?, time_taken=?  where userid=? and testid=?";
	final static String sql_SaveTestStartTime = "UPDATE adp_user_details set start_time=now() where userid=? and testid=?";
	
	final static String sql_insertQuestionFeedback = "insert into question_feedback(question_dirname, question_type, rating, is_level_incorrect, feedback_time) values(?,?,?,?,SYSDATE())";
	final static String sql_insertUsersSubmittedProblems = "insert into users_submitted_problems(email_id, problem_statement, test_cases, language,  diff_level, submitted_time) values(?,?,?,?,?,SYSDATE())";
	final static String sql_insertUserReferralInfo = "insert into user_referral_info(to_email, from_email, referred_time) values(?,?,SYSDATE())";
	final static String sql_getAccountIdForTestId = "SELECT account_id from adp_tests where testid=? ";
	final static String sql_insertTutorialFeedback = "insert into tutorial_feedback(tutorial_dir_name, rating, feedback_time) values(?,?,SYSDATE())";
	final static String sql_setFinishTestForUser="UPDATE adp_user_details set finish_test=? where userid=? and testid=?";
	final static String sql_getStartTime = "select start_time from adp_user_details where userid=? and testid=?";
	final static String sql_getProjectType="Select type from project where project_id=?";
	/**
	 * A user mapped to several accounts yields several rows; showCommentsFrame keeps only the
	 * first.
	 */
	final static String sql_getShowCommentsInfo_account="Select b.show_comments from user_account_map a, mentoring_account_list b where a.account_id=b.account_id and a.user_id=?";
	final static String sql_getShowCommentsInfo_test="Select show_comments from adp_tests where testid=?";
	/**
	 * Compile rows are keyed by (user_id, file_name); the three compile statements are used
	 * together by updateUserCompileOutput.
	 */
	final static String sql_getCompileCount="select compile_count from user_compile_output where user_id=? and file_name=?";
	final static String sql_insertUserCompileOutput="insert into user_compile_output (user_id, file_name, compile_count, compile_status, compile_detail_message) values (?,?,?,?,?)";
	final static String sql_updateUserCompileOutput="update user_compile_output set compile_count=?, compile_status=?, compile_detail_message=? where user_id=? and file_name=?";
	

	//Get testId based on test name
	public synchronized  static void getTestIdForTestName(Connection conn, String testName, Object[] outObjectArray) {

		// On success index 1 gets the id as a Long. An unknown name puts a message at index 0. A
		// null connection writes nothing, so callers must check both slots. The method is
		// synchronized static, so it holds the class lock shared with the other two synchronized
		// methods.
		PreparedStatement ps  = null;
		if (conn != null) {
			try {
				ps = PSCache.getInstance().getPs(conn, sql_getTestIdForTestName);
				ps.setString(1, testName);
				ResultSet rs = ps.executeQuery();
				// If several tests share a name, only the first row's id is taken.
				if (rs != null && rs.next()) {
					outObjectArray[1] = (Long) rs.getLong(1);
				} else {
					outObjectArray[0] = "Test not present in database.";
				}
			} catch (SQLException sqle) {
				// Whatever the error code, the same text is stored at index 0; the code and
				// message go only to standard output.
				if(sqle.getErrorCode() == 1062) {
					outObjectArray[0] = "Error occurred while getting mailId info.";
				}
				else {
					outObjectArray[0] = "Error occurred while getting mailId info.";
				}
				System.out.println("Error[]:"+sqle.getErrorCode()+":"+sqle.getMessage());			
			}
		}
	}


	/**
	 * Same output contract as getTestIdForTestName, but the name resolves only among tests
	 * assigned to userId.
	 */
	public synchronized  static void getTestIdForUserForTestName(Connection conn, String testName, long userId, Object[] outObjectArray) {

		PreparedStatement ps  = null;
		if (conn != null) {
			try {
				ps = PSCache.getInstance().getPs(conn, sql_getTestIdForUserForTestName);
				ps.setString(1, testName);
				ps.setLong(2, userId);
				ResultSet rs = ps.executeQuery();
				if (rs != null && rs.next()) {
					outObjectArray[1] = (Long) rs.getLong(1);
				} else {
					outObjectArray[0] = "Test not present in database.";
				}
			} catch (SQLException sqle) {
				if(sqle.getErrorCode() == 1062) {
					outObjectArray[0] = "Error occurred while getting mailId info.";
				}
				else {
					outObjectArray[0] = "Error occurred while getting mailId info.";
				}
				System.out.println("Error[sql_getTestIdForUserForTestName]:"+sqle.getErrorCode()+":"+sqle.getMessage());			
			}
		}
	}

	
	public synchronized static void insertNewAdpUserRecord(Connection conn, long userId, long testId, long projectId,
			String problem_desc, double problem_weightage, double percentage, double number_of_lines, 
			double code_standard_deviations, int questionId, String scoreString, int noOfCompilation, double timeTaken, Object[] outObjectArray) {
		
		
		// Logged before the null check, so it prints even when nothing is executed.
		System.out.println("sql_insertIntoAdpRecords=" + sql_insertIntoAdpRecords + "; " + userId + ":" + testId + ":" + questionId);
		PreparedStatement ps  = null;
		if (conn != null) {
			try {
				ps = PSCache.getInstance().getPs(conn, sql_insertIntoAdpRecords);
				ps.setLong(1, userId);
				ps.setLong(2, testId);
				ps.setLong(3, projectId);
				ps.setString(4, problem_desc);
				ps.setDouble(5, problem_weightage);
				ps.setDouble(6, percentage);
				ps.setDouble(7, number_of_lines);
				ps.setDouble(8, code_standard_deviations);
				ps.setInt(9, questionId);
				ps.setString(10, scoreString);
				ps.setInt(11, noOfCompilation);
				ps.setDouble(12, timeTaken);
				// The row count is not checked; a failure shows only as the message at index 0.
				ps.executeUpdate();
			} catch (SQLException sqle) {				
				if(sqle.getErrorCode() == 1062) {
					outObjectArray[0] = "Error occurred while getting mailId info.";
				}
				else {
					outObjectArray[0] = "Error occurred while getting mailId info.";
				}
				System.out.println("Error[sql_insertIntoAdpRecords]:"+sqle.getErrorCode()+":"+sqle.getMessage());			
			}
		}
	}


	public static void UpdateExistingAdpUserRecord(Connection conn, long userId, long testId,
			double percentage, double number_of_lines, double code_standard_deviations,
			int questionId, String scoreString, int noOfCompilation, double timeTaken, Object[] outObjectArray) {

		PreparedStatement ps  = null;
		if (conn != null) {
			try {
				ps = PSCache.getInstance().getPs(conn, sql_UpdateExistingAdpRecords);
				
				// Indexes 1 to 6 follow the SET list and 7 to 9 the WHERE key. If no row matches,
				// nothing is reported, so check with checkAdpRecordsExists first to know a row is
				// there.
				ps.setDouble(1, percentage);
				ps.setDouble(2, number_of_lines);
				ps.setDouble(3, code_standard_deviations);
				ps.setString(4, scoreString);
				ps.setInt(5, noOfCompilation);
				ps.setDouble(6, timeTaken);
				ps.setLong(7, userId);
				ps.setLong(8, testId);
				ps.setInt(9, questionId);
				ps.executeUpdate();
			} catch (SQLException sqle) {				
				if(sqle.getErrorCode() == 1062) {
					outObjectArray[0] = "Error occurred while Updateing User record.";
				}
				else {
					outObjectArray[0] = "Error occurred while Updateing User record.";
				}
				System.out.println("Error[sql_UpdateExistingAdpRecords]:"+sqle.getErrorCode()+":"+sqle.getMessage());			
			}
		}
	}
	
	public static void UpdateAdpRecordCompleteTest(Connection conn, long userId, long testId, int noOfCompilation, double timeTaken, 
			Object[] outObjectArray) {

		PreparedStatement ps  = null;
		if (conn != null) {
			try {
				ps = PSCache.getInstance().getPs(conn, sql_UpdateAdpRecordsCompleteTest);
				
				// Each row of this user and test gets the same values; a test with three saved
				// questions has all three rows overwritten.
				ps.setInt(1, noOfCompilation);
				ps.setDouble(2, timeTaken);
				ps.setLong(3, userId);
				ps.setLong(4, testId);
				ps.executeUpdate();
			} catch (SQLException sqle) {				
				if(sqle.getErrorCode() == 1062) {
					outObjectArray[0] = "Error occurred while Updateing User record.";
				}
				else {
					outObjectArray[0] = "Error occurred while Updateing User record.";
				}
				System.out.println("Error[sql_UpdateAdpRecordsCompleteTest]:"+sqle.getErrorCode()+":"+sqle.getMessage());			
			}
		}
	}

	
	public static void getTestCenterPassword(Connection conn, long userId, Object[] outObjectArray) {

		PreparedStatement ps  = null;
		try {
			// There is no null check on conn here. Index 1 gets the stored string, which may
			// itself be null if the column is NULL.
			ps = PSCache.getInstance().getPs(conn, sql_getTestCenterPassword);
			ps.setLong(1, userId);
			ResultSet rs = ps.executeQuery();
			if (rs != null && rs.next()) {
				outObjectArray[1] = (String) rs.getString(1);
			} else {
				outObjectArray[0] = "User entry not found";
			}
		} catch (SQLException sqle) {
			if(sqle.getErrorCode() == 1062) {
				outObjectArray[0] = "Error occurred while getting test center password.";
			}
			else {
				outObjectArray[0] = "Error occurred while getting test center password.";
			}
			System.out.println("Error[]:"+sqle.getErrorCode()+":"+sqle.getMessage());			
		}
	}

	public static void isTestPasswordProtected(Connection conn, long userId, Object[] outObjectArray) {

		PreparedStatement ps  = null;
		try {
			ps = PSCache.getInstance().getPs(conn, sql_isTestPasswordProtected);
			ps.setLong(1, userId);
			ResultSet rs = ps.executeQuery();
			if (rs != null && rs.next()) {
				// JDBC getInt returns 0 for SQL NULL, so a NULL password_protected reads as 0.
				outObjectArray[1] = (Integer) rs.getInt(1);
			} else {
				outObjectArray[0] = "User entry not found";
			}
		} catch (SQLException sqle) {
			if(sqle.getErrorCode() == 1062) {
				outObjectArray[0] = "Error occurred while getting test center password.";
			}
			else {
				outObjectArray[0] = "Error occurred while getting test center password.";
			}
			System.out.println("Error[]:"+sqle.getErrorCode()+":"+sqle.getMessage());			
		}
	}
	
	// Stores the referral name at index 1 and the url key at index 2 of outObjectArray
	public static void getReferralInfoForUser(Connection conn, long userId, Object[] outObjectArray) {
		
		// Needs an array of length 3 or more. With no matching row it returns with all slots
		// untouched. A SQL error stores the message at index 0.
		if (conn != null) {
		try {
			PreparedStatement ps = PSCache.getInstance().getPs(conn, sql_getReferralInfoForUser);
			ps.setLong(1, userId);
			ResultSet rs = ps.executeQuery();

                        if (rs != null && rs.next()) {
                                String ref_name = rs.getString(1);
				String ref_urlkey = rs.getString(2);
				outObjectArray[1] = ref_name;
				outObjectArray[2] = ref_urlkey;
                        }
                        else {
                                return;
                        }
                } catch (SQLException e) {
                        e.printStackTrace();
			outObjectArray[0] = e.getMessage();
                        return;
                }
		}
	}

	public static boolean checkAdpRecordsExists(Connection conn, long userId, long testid, int questionId, Object[] outObjectArray) {
		
		System.out.println("sql_checkAdpRecords=" + sql_checkAdpRecords + "; " + userId + ":" + testid + ":" + questionId);
                if (conn != null) {
			try {
				PreparedStatement ps = PSCache.getInstance().getPs(conn, sql_checkAdpRecords);
				ps.setLong(1, userId);
				ps.setLong(2, testid);
				ps.setInt(3, questionId);
				ResultSet rs = ps.executeQuery();
                        
				// Any matching row gives true. False covers no row, a null connection and a SQL
				// error alike, and outObjectArray is never written.
				if (rs != null && rs.next()) {
					return true;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
			
		}
		return false;
	}
	
	// On success the result set, positioned on its first row, is stored at index 1 of outObjectArray
	public static void getQuestionId(Connection conn, String questionDir, String questionType, String refKey, Object[] outObjectArray) {
		
		System.out.println("sql_getQuestionId=" + sql_getQuestionId + "; " + questionDir + ":" + questionType + ":" + refKey);
		if (conn != null) {
			PreparedStatement ps = null;
			try {
				ps = PSCache.getInstance().getPs(conn, sql_getQuestionId);
				ps.setString(1, questionDir);
				ps.setString(2, questionType);
				ps.setString(3, refKey);
				ResultSet rs = ps.executeQuery();

				// The ResultSet itself is stored, already advanced to its first row, so the caller
				// reads columns without calling next(). With no match index 1 is left untouched.
				if(rs != null && rs.next()) {
					outObjectArray[1] = rs;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				outObjectArray[0] = e.getMessage();
			}
		}
	}

	public static int getTutorialQuestionId(String questionDir) {
		Connection conn = null;
		try {
			// Opens its own connection and closes it in finally on every path. Any exception,
			// including a failed connection, returns -1, the same value as no match.
			conn = DBConnection.getConnection();
			PreparedStatement ps = PSCache.getInstance().getPs(conn, sql_getTutorialQuestionId);
			ps.setString(1, questionDir);
			ResultSet rs = ps.executeQuery();
			int i = -1;
			if(rs != null && rs.next()) {
				i = rs.getInt(1);
			}
			return i;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		finally {
			DBConnection.closeConnection(conn);
		}
	}

	public static void getCompilationCount(Connection conn, long userId, Object[] outObjectArray) {
 
		if(conn != null) {
			PreparedStatement ps = null;
			try {
				ps = PSCache.getInstance().getPs(conn, sql_getCompilationCount);
				ps.setLong(1, userId); 
				ResultSet rs = ps.executeQuery();

				// The ResultSet is stored before its first row, so the caller must call next(). It
				// covers the user's rows across all tests, since only userid is filtered.
				if(rs != null) {
					outObjectArray[1] = rs;
				}
			} catch(SQLException e) {
				e.printStackTrace();
				outObjectArray[0] = e.getMessage();
			}
					
		}

	}
	
	public static int getNoOfRecordsFromDB(Connection conn, long userId, long testid, Object[] outObjectArray) {
		int noOfRecords = 0;

		if(conn != null) {
			PreparedStatement ps = null;
			try {
				ps = PSCache.getInstance().getPs(conn, sql_getNoOfRecords);
				ps.setLong(1, userId);
				ps.setLong(2, testid);
				ResultSet rs = ps.executeQuery();

				// Counts rows by walking the result; three saved questions give 3. A SQL error
				// returns 0, the same as no records, and outObjectArray is not written.
				while(rs != null && rs.next()) {
					noOfRecords++;
				}
			} catch(SQLException e) {
				e.printStackTrace();
				return 0;
			}		
		}
		return noOfRecords;
	}
	
	public static void saveTestStartTime(Connection conn, long userId, long testId, Object[] outObjectArray) {
		if(conn != null) {
			PreparedStatement ps = null;
			try {
				ps = PSCache.getInstance().getPs(conn, sql_SaveTestStartTime);
				ps.setLong(1, userId);
				ps.setLong(2, testId);
				int count = ps.executeUpdate();
				// Zero rows means no adp_user_details row exists for this user and test.
				// start_time itself is set by the database's now().
				if(count == 0){
					outObjectArray[0]="Error occurred while updating start_time for user "+userId+" testid "+testId;
					return;
				}
			} catch(SQLException e) {
				e.printStackTrace();
				outObjectArray[0]=e.getMessage();
			}
		}
	}
	
	public static java.sql.Timestamp getTestStartTime(long userId, long testId) {
		
		java.sql.Connection conn = null;
		PreparedStatement ps = null;
		try {
			// Uses its own connection, closed in finally. Returns null for no row, a NULL
			// start_time or any exception.
			conn = DBConnection.getConnection();
			ps = PSCache.getInstance().getPs(conn, sql_getStartTime);
			ps.setLong(1, userId);
			ps.setLong(2, testId);
			ResultSet rs = ps.executeQuery();
			if(rs != null && rs.next()) {
				java.sql.Timestamp d = rs.getTimestamp(1);
				
				return d;
			}
			return null;
		} catch (Exception e) {
			System.out.println("Error[]:"+e.getMessage());
			return null;
		}
		finally {
			DBConnection.closeConnection(conn);
		}

	}

	public long getTimeMS(java.sql.Time time){

                long timeMS = 0;
                if(time != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(time);
                        // Milliseconds since midnight from the hour, minute and second fields in
                        // the JVM default time zone; the date and the millisecond field are
                        // ignored. For 01:02:03 this gives 3,600,000 + 120,000 + 3,000 =
                        // 3,723,000. The largest sum, 86,399,000, fits in int before it is added
                        // to the long. A null time gives 0.
                        timeMS += (cal.get(Calendar.HOUR_OF_DAY)*60*60*1000+cal.get(Calendar.MINUTE)*60*1000+(cal.get(Calendar.SECOND)*1000));
                }
                return timeMS;
        }
	
	public static void saveProblemFeedback(Connection conn, String questionDirName, String questionType, String rating, String is_level_incorrect) throws SQLException {
		PreparedStatement ps = null;
		if (conn != null) {
			// A null connection returns without inserting and without error. Failures, including
			// an insert reporting zero rows, surface as SQLException to the caller.
			ps = PSCache.getInstance().getPs(conn, sql_insertQuestionFeedback);
			ps.setString(1, questionDirName);
			ps.setString(2, questionType);
			ps.setString(3, rating);
			ps.setString(4, is_level_incorrect);
			int rs = ps.executeUpdate();
			
			if (rs == 0) {
				throw (new SQLException("Could not insert the feedback."));
			}
		}
	}
	
	public static void saveTutorialFeedback(Connection conn, String tutorialDirName, String rating) throws SQLException {
		PreparedStatement ps = null;
		if(conn != null) {
			// Same contract as saveProblemFeedback: a null connection skips silently, and zero
			// rows inserted throws.
			ps = PSCache.getInstance().getPs(conn, sql_insertTutorialFeedback);
			ps.setString(1, tutorialDirName);
			ps.setString(2, rating);
			int rs = ps.executeUpdate();

			if (rs == 0) {
				throw(new SQLException("Could not insert the feedback."));
			}
		}
	}
	
	public static void saveUserReferralInfo(Connection conn, String to, String from)  throws SQLException {
		PreparedStatement ps = null;
		if (conn != null) {
			// to and from are bound in that order to to_email and from_email; referred_time comes
			// from SYSDATE().
			ps = PSCache.getInstance().getPs(conn, sql_insertUserReferralInfo);
			ps.setString(1, to);
			ps.setString(2, from);
			int rs = ps.executeUpdate();

			if (rs == 0) {
				throw (new SQLException(
						"Could not insert the user referral info."));
			}
		}
	}
	
	public static void submitProblemStatementAndTestCases(Connection conn, String emailId, String problemStatement, String testCases, String language, int diffLevel)  throws SQLException {
		PreparedStatement ps = null;
		if (conn != null) {
			// diffLevel is bound as an int while the other fields are strings; zero rows inserted
			// throws SQLException.
			ps = PSCache.getInstance().getPs(conn, sql_insertUsersSubmittedProblems);
			ps.setString(1, emailId);
			ps.setString(2, problemStatement);
			ps.setString(3, testCases);
			ps.setString(4, language);
			ps.setInt(5, diffLevel);
			int rs = ps.executeUpdate();

			if (rs == 0) {
				throw (new SQLException("Could not insert the feedback."));
			}
		}
		
	}

	public static void setFinishTestForUser(Connection conn, long userId, long testId, Object outObjectArray[]) {
		if(conn != null){
			PreparedStatement ps = null;
			try {
				ps = PSCache.getInstance().getPs(conn, sql_setFinishTestForUser);
				// finish_test is always set to 1 here.
				ps.setInt(1, 1);
				ps.setLong(2, userId);
				ps.setLong(3, testId);
				int status = ps.executeUpdate();
				// Success requires exactly one updated row. Zero, or several rows for the same
				// user and test, stores an error at index 0 instead.
				if(status == 1){
					outObjectArray[1] = "Test Completed.";
					return;
				}
				outObjectArray[0] = "Error occurred while finish test.";
			} catch(SQLException e) {
				e.printStackTrace();
				outObjectArray[0] = e.getMessage();
			}
		}

	}
	
	public static long getAccountIdForTestId(Connection conn, long testId) {
		PreparedStatement ps = null;
		if (conn != null) {
			try {
				// Prepares the statement directly on the connection instead of going through
				// PSCache. Returns 0 for no row, a null connection or a SQL error, so 0 cannot
				// tell these apart.
				ps = conn.prepareStatement(sql_getAccountIdForTestId);
				ps.setLong(1, testId);
				ResultSet rs = ps.executeQuery();
				if (rs != null && rs.next()) {
					long account_id = rs.getLong(1);
					return account_id;
				} else {
					System.out.println("No accountId found for testId "+testId);
				}
			} catch (SQLException sqle) {
				if (sqle.getErrorCode() == 1062) {
					System.out.println("SQL 1062: while getting accountId for testId " + testId);
				}
				System.out.println("Error[]:"+sqle.getErrorCode()+":"+sqle.getMessage());
			}
		}
		return 0;
	}
	public static String getProjectType(Connection conn, long projectId){
		PreparedStatement ps = null;
		if (conn != null) {
			try {
				// Returns null for no row, a NULL type column, a null connection or a SQL error.
				ps = PSCache.getInstance().getPs(conn, sql_getProjectType);
				ps.setLong(1, projectId);
				ResultSet rs = ps.executeQuery();
				if (rs != null && rs.next()) {
					String projectType = rs.getString(1);
					return projectType;
				} else {
					System.out.println("No project type found for projectId "+projectId);
				}
			} catch (SQLException sqle) {
				if (sqle.getErrorCode() == 1062) {
					System.out.println("Error occurred while getting project type for projectId "+projectId);
				}
				System.out.println("Error[]:"+sqle.getErrorCode()+":"+sqle.getMessage());
			}
		}
		return null;
	}
	public static int[] showCommentsFrame(Connection conn, long user_id, long testId){
		PreparedStatement ps = null;
		// Slot 0 holds the account-level show_comments flag and slot 1 the test-level flag; each
		// stays 0 when its query finds no row.
		int[] showComments = new int[2];
		if (conn != null) {
			try {
				ps = PSCache.getInstance().getPs(conn, sql_getShowCommentsInfo_account);
				ps.setLong(1, user_id);
				ResultSet rs = ps.executeQuery();
				if (rs != null && rs.next()) {
					int showCommentAccount = rs.getInt(1);
					showComments[0] = showCommentAccount;
				}
				// The account query runs first, so an exception there returns before this query,
				// leaving slot 1 at 0.
				ps = PSCache.getInstance().getPs(conn, sql_getShowCommentsInfo_test);
				ps.setLong(1, testId);
				rs = ps.executeQuery();
				if (rs != null && rs.next()) {
					int showCommentTest = rs.getInt(1);
					showComments[1] = showCommentTest;
				}
			} catch (SQLException sqle) {
				if (sqle.getErrorCode() == 1062) {
					System.out.println("Error occurred while getting showCommentsFrame for testid "+testId+ "user_id "+user_id);
				}
				System.out.println("Error[]:"+sqle.getErrorCode()+":"+sqle.getMessage());
				return showComments;
			}
		}
		return showComments;
	}
	
	public static void updateUserCompileOutput(Connection conn, long userId, String fileName , String compile_status, String compile_detail_message){
		PreparedStatement psGetCount = null;
		PreparedStatement psUpdate = null;
		PreparedStatement psInsert = null;
		int compile_count = 0;
		if(conn!=null){
			try{
				psGetCount = PSCache.getInstance().getPs(conn, sql_getCompileCount);
				psGetCount.setLong(1, userId);
				psGetCount.setString(2, fileName);
				ResultSet rsCount = psGetCount.executeQuery();
				// Read-then-write counter: an existing row is bumped by one (a stored 4 becomes
				// 5), and a first compile inserts a row with count 1. Status and detail message
				// are always replaced by the latest compile. Errors are only logged; the caller
				// gets no signal.
				if(rsCount!=null && rsCount.next()){
					compile_count = rsCount.getInt(1);
					psUpdate = PSCache.getInstance().getPs(conn, sql_updateUserCompileOutput);
					compile_count++;
					psUpdate.setInt(1, compile_count);
					psUpdate.setString(2, compile_status);
					psUpdate.setString(3, compile_detail_message);
					psUpdate.setLong(4, userId);
					psUpdate.setString(5, fileName);
					psUpdate.executeUpdate();
				}
				else{
					psInsert = PSCache.getInstance().getPs(conn, sql_insertUserCompileOutput);
					psInsert.setLong(1, userId);
            				psInsert.setString(2, fileName);
            				psInsert.setInt(3, 1);
            				psInsert.setString(4, compile_status);
            				psInsert.setString(5, compile_detail_message);
					psInsert.executeUpdate();
				}
			}
			catch (SQLException sqle) {
				if (sqle.getErrorCode() == 1062) {
					System.out.println("Error occurred while Updateing User compile output userId "+ userId +" fileName "+fileName);
				}
				System.out.println("Error[sql_UpdateUserCompileOutput]:"+sqle.getErrorCode()+":"+sqle.getMessage());
			}
		}
	}
	public static void main(String args[]) throws Exception {
		// Inserts one sample row into users_submitted_problems with literal values. If that insert
		// throws, the exception leaves main before closeConnection runs.
		Connection conn = DBConnection.getConnection();
		long submitter_userId=1, eval_userId=-1;
		String subEmail=null;
		Object[] outObjectArray = new Object[2];
		submitProblemStatementAndTestCases(conn, "emailid", "problemStmt", "testcases", "language", 1);
		
		DBConnection.closeConnection(conn);
	}


}
