/*
 * Stores per-user, per-project timing and score rows through cached prepared statements on a
 * connection the caller supplies. One table holds a start time set on insert and a finish time
 * plus finished flag set later. A second table holds submitted scores: the row is updated if one
 * exists for the user and project, and inserted otherwise. The time taken stored with each
 * submission is worked out from the start time in the first table, so insertIntoPrUserDetails must
 * run before updatePrUserDetails for the same user and project.
 */
package com.evrebex.adp_plugin.server.pr;

import com.evrebex.server.util.PSCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class Pr_DBpkg
{
	private static final String insertToPrUserDetails = "Insert into pr_user_details (userid, pr_project_name, start_time) values(?,?,now())" ;
	
	private static final String finishProject = "Update pr_user_details set finish_time=now(),isTestFinished='Y' where userid=? and pr_project_name=?";
	
	private static final String checkRecordPresentForUser = "Select * from pr_submit_records where userid=? and pr_projectname=?";
	
	/**
	 * The update and insert statements put the same columns at positions 1 to 8, so one set of
	 * setters fills either statement; only the insert has a ninth parameter, projectid.
	 */
	private static final String updateUserSubmitRecord = "Update pr_submit_records set problem_weightage=?,percentage=?,number_of_lines=?,code_standard_deviations=?,score_string=?,timetaken=? where userid=? and pr_projectname=?";
	
	private static final String insertUserSubmitRecord = "Insert into pr_submit_records ( problem_weightage, percentage, " +
															"number_of_lines, code_standard_deviations, score_string, timetaken, userid, pr_projectname, projectid) values" +
															"(?,?,?,?,?,?,?,?,?)";

	private static final String getStartTime = "select start_time from pr_user_details where userid=? and pr_project_name=?";
	
	public static void insertIntoPrUserDetails(Connection conn,long userId, String prProjectName)
	{
		try {
			PreparedStatement pstm = PSCache.getInstance().getPs(conn, insertToPrUserDetails);
			pstm.setLong(1,userId);
			pstm.setString(2,prProjectName);
			pstm.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updatePrUserDetails(Connection conn,long userId, long projectId, String prProjectName,double pw, double p, double nol,double csd,String ss) throws Exception
	{
		try {
			PreparedStatement pstm = null;
			// The lookup returns false when its query throws SQLException, so a failed check leads
			// to an insert attempt rather than an update.
			if(isUserRecordPresent(conn,userId,prProjectName))
			{
				pstm = PSCache.getInstance().getPs(conn, updateUserSubmitRecord);
			}
			else
			{
				pstm = PSCache.getInstance().getPs(conn, insertUserSubmitRecord);
				// projectid is set only on the insert path because the update statement has no
				// ninth parameter.
				pstm.setLong(9, projectId);
			}
			pstm.setDouble(1,pw);
			pstm.setDouble(2,p);
			pstm.setDouble(3,nol);
			pstm.setDouble(4,csd);
			pstm.setString(5,ss);
			Timestamp ts = getStartTime(conn,userId,prProjectName);
			// The start time is null when there is no pr_user_details row or the query failed; the
			// exception is thrown before executeUpdate, so no score row is written.
			if(ts==null)
				throw new Exception("An error occurred while getting start time for userid "+userId+" and projectname "+prProjectName);
			else
			{
				long startTime = ts.getTime();
				// Stores elapsed whole seconds since the start; for example, a start 330500 ms
				// before now gives 330 after integer division.
				pstm.setLong(6, (System.currentTimeMillis()-startTime)/1000);
			}
			pstm.setLong(7,userId);
			pstm.setString(8,prProjectName);
			pstm.executeUpdate();
		} catch (SQLException e) 
		{
			e.printStackTrace();
			throw e;
		}
	}

	private static Timestamp getStartTime(Connection conn,long userId, String projName) {
		
		Timestamp tt = null; 
		try
		{
			PreparedStatement pst = PSCache.getInstance().getPs( conn, getStartTime );
			pst.setLong(1,userId);
			pst.setString(2,projName);
			ResultSet rs = pst.executeQuery();
			// Only the first matching row's start_time is read.
			if( rs.next() )
			{
				tt = rs.getTimestamp("start_time");
			}
		}
		catch ( SQLException sql )
		{
			sql.printStackTrace();
		}
		return tt;
	}

	private static boolean isUserRecordPresent(Connection conn,long userId,
			String prProjectName) {
		try
		{
			PreparedStatement pstm = PSCache.getInstance().getPs( conn, checkRecordPresentForUser);
			pstm.setLong(1,userId);
			pstm.setString(2,prProjectName);
			ResultSet rs = pstm.executeQuery();
			// Any matching row counts as present; a query error falls through to false.
			if(rs.next())
				return true;
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	/**
	 * Sets finish_time and the finished flag on every row matching the user and project; SQL
	 * errors are printed, not passed to the caller.
	 */
	public static void finishPrUserDetails(Connection conn,long userId, String prProjectName)
	{
		try {
			PreparedStatement pstm = PSCache.getInstance().getPs(conn, finishProject);
			pstm.setLong(1,userId);
			pstm.setString(2,prProjectName);
			pstm.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
