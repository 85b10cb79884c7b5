/*
 * Static JDBC helpers on the adp_records and project tables: look up a project id by name and
 * owner, test whether a record exists for a user, test and problem, and update that record's
 * scores. Each method does nothing when the connection is null. Failures are reported through a
 * caller-supplied Object array: slot 0 gets a message, and the lookup puts its result in slot 1.
 * Callers own the connection, and no method here commits or closes it.
 */
package com.evrebex.adp_plugin.server.net;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AdpNet_DBpkg {
		
	/**
	 * Parameters 1 to 6 are the new values and 7 to 9 are the key (userid, testid, problem_desc);
	 * last_modified comes from the database clock, not from the caller.
	 */
	static final String sql_UpdateExistingAdpRecords = "UPDATE adp_records set percentage=?, " +
													   "number_of_lines=?, " +
													   "code_standard_deviations=?, " +
													   "score_string=?, " +
													   "number_of_compilations=?, " +
													   "time_taken=? " +
													   ", last_modified= now() " +
													   "where userid=? and " +
													   "testid=? " +
													   "and problem_desc=?";

	static final String sql_checkAdpRecords = "SELECT * from adp_records " +  
											 "where userid=? " +
											  "and testid=? " +
											  "and problem_desc=?";
	static final String sql_getProjectIdForName = "select project_id from project " +
		                                      "where name=? and " +
		                                      "user_id=?";
	
	/**
	 * outObjectArray needs at least two slots. On a match, slot 1 gets the id as a Long. With no
	 * row or an SQL error, slot 0 gets a message and slot 1 is left as it was, so callers should
	 * check slot 0 first. If several rows match, the first row's id is used.
	 */
	public static void getProjectIdForProjectName(Connection conn, String name, long userId, Object[] outObjectArray){
		if(conn!=null ){
			PreparedStatement ps = null;
			ResultSet rs =null;
			try{
				
				ps=conn.prepareStatement(sql_getProjectIdForName);
				ps.setString(1, name);
				ps.setLong(2, userId);
				
			    rs=ps.executeQuery();
			    if(rs!=null && rs.next()){
			    	outObjectArray[1]=new Long(rs.getLong(1));
			    }
			    else{
			    	outObjectArray[0]="No record found for setting project id.";
			    }
			}catch(SQLException sqle){
				sqle.printStackTrace();
				outObjectArray[0]="Error occurred while getting project id.";
			}
		}
	}
	/**
	 * Returns true when at least one row matches all three keys. A null connection and an SQL
	 * error both give false, so false doesn't tell "no row" apart from "lookup failed".
	 * outObjectArray is never written here.
	 */
	public static boolean checkAdpRecordsExists(Connection conn, long userId, long testid, String probDesc,
			  Object[] outObjectArray) {

  boolean recordsExist = false;
		
		if (conn != null) {

			PreparedStatement ps = null;
			ResultSet rs = null;

			try {
					ps = conn.prepareStatement(sql_checkAdpRecords);

					ps.setLong(1, userId);
					ps.setLong(2, testid);
					ps.setString(3, probDesc);

					rs = ps.executeQuery();
					if ((rs != null) && (rs.next())) {
						recordsExist = true;
					}

			}catch (SQLException sqle) {
				sqle.printStackTrace();
				return recordsExist;
			}
		}
		return recordsExist;		
	}

	
	/**
	 * The row count from executeUpdate is not used, so an update that matches no row leaves
	 * outObjectArray untouched, just as a successful one does. Only an SQLException writes a
	 * message into slot 0.
	 */
	public static void updateExistingAdpUserRecord(Connection conn, long userId, long testId,
			 double percentage, double number_of_lines,
			 double code_standard_deviations, String probDesc, String scoreString,
			 int noOfCompilation, double timeTaken, Object[] outObjectArray) {
		
		System.out.println("sql_UpdateExistingAdpRecords="+sql_UpdateExistingAdpRecords + "; " +
				userId+":"+testId + ": " +  probDesc);
   		PreparedStatement ps = null;
	
		if (conn != null) {
			try{
					ps = conn.prepareStatement(sql_UpdateExistingAdpRecords);
					
					ps.setDouble(1, percentage);
					ps.setDouble(2, number_of_lines);
					ps.setDouble(3, code_standard_deviations);
					ps.setString(4, scoreString);
					ps.setInt(5, noOfCompilation);
					ps.setDouble(6, timeTaken);
					ps.setLong(7, userId);
					ps.setLong(8, testId);
					ps.setString(9, probDesc);
					ps.executeUpdate();

				
	        }catch (SQLException sqle) {
				if (sqle.getErrorCode() == 1062) {
					outObjectArray[0] ="Error occurred while Updateing User record.";
				}
				else{
					outObjectArray[0] = "Error occurred while Updateing User record.";
				}
				System.out.println("Error[]:" + sqle.getErrorCode() + ":" + sqle.getMessage());
			}
	    }

}	
	
	
}
