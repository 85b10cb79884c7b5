package com.evrebex.adp_plugin.server;

import com.evrebex.adp_plugin.dataobjects.Mentor;
import com.evrebex.dataobjects.User;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.PSCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class MentorUtils {
	public static final String TO_BE_REVIEWED_BY_ALL="mentor";  
	public static final String TO_BE_REVIEWED_BY_MENTOR="mentor";  
	public static final String TO_BE_REVIEWED_BY_SPECIFIC_USER="specific_user";
	private static final String sql_checkMentor="select user_id from mentor where user_id=?";
	private static final String sql_updateMentor="update mentor set expertise=?, experience=? where user_id=?";
	private static final String sql_addMentor="insert into mentor (user_id, expertise, experience, signup_time) values (?,?,?,SYSDATE())";
	/**
	 * The inner join returns no row unless the id exists in both mentor and users.
	 */
	private static final String sql_getMentorDetails="select a.user_id, b.user_name, a.expertise, a.experience from "+
	" mentor a, users b where a.user_id=b.user_id and b.user_id=?";
	private static final String sql_isUserSignedUpForMentor="select * from mentor where user_id=?";
	private static final String sql_getMentors="select a.user_id, a.expertise, a.experience, b.user_name from mentor a, users b where a.user_id=b.user_id";
	private static final String sql_UpdateUserName="update users set user_name=? where user_id=?";
	private static final String sql_addComment="insert into comments_for_project (project_id, commentator_id, commentator_display_name, comment, commented_date) values (?,?,?,?,SYSDATE())";
	private static final String sql_getCommentsForProject="select comment,commentator_display_name from comments_for_project where project_id=?";
	private static final String sql_addToBecomePupilRequest="insert into to_become_pupil_request (user_id, mentor_id, accepted, signup_time) values (?,?,0,SYSDATE())";
	private static final String sql_checkForToBecomePupilRequest="select accepted from to_become_pupil_request where user_id=? and mentor_id=?";
	/**
	 * Only rows with accepted=0 match, so a request drops out of this list once
	 * acceptRequestToBecomeMentorToPupil marks it accepted.
	 */
	private static final String sql_getToBecomePupilRequestForMentor="select a.user_id, a.user_name, a.email_addr, a.name from users a, to_become_pupil_request b where a.user_id=b.user_id and b.accepted=0 and b.mentor_id=?";
	private static final String sql_addPupilToMentorMap="insert into mentor_pupil_map (user_id, mentor_id, accepted_time) values (?,?,SYSDATE())";
	private static final String sql_getMentorForPupil="select mentor_id from mentor_pupil_map where user_id=?";
	private static final String sql_updateToBecomePupilRequest_accepted="update to_become_pupil_request set accepted=1 where user_id=? and mentor_id=?";
	/**
	 * distinct collapses repeated review rows for the same project and owner into one result row.
	 */
	private static final String sql_getAllCodeReviewSubmissions="select distinct b.project_id, a.user_name, a.email_addr, a.name from users a, to_be_reviewed_projects b, project c where b.project_id=c.project_id and c.user_id=a.user_id";
	private static final String sql_getMentorCodeReviewSubmissions="select distinct b.project_id, a.user_name, a.email_addr, a.name from users a, to_be_reviewed_projects b, project c where b.project_id=c.project_id and c.user_id=a.user_id and b.has_been_responded != ? and mentor_id=?";
	private static final String sql_addCodeReview="insert into to_be_reviewed_projects(project_id, query,has_been_responded,mentor_id,to_be_reviewed_by,submission_date) values(?,?,?,?,?,SYSDATE())";
	private static final String sql_updateProjectReviewStatus="update to_be_reviewed_projects set has_been_responded=? where project_id=? and mentor_id=?";
	private static final String sql_getProjectDetails="select a.dir, a.type, b.module from project a, project_options b where a.project_id=b.project_id and a.project_id=?";
	
	/**
	 * Insert-or-update: if a mentor row exists, only expertise and experience are overwritten, so
	 * signup_time keeps its first value; otherwise a new row is inserted. In both cases the user's
	 * user_name is then set to fullName. Returns false on any exception, including a null user,
	 * which fails at user.getId() inside the try.
	 */
	public static boolean addMentor(String fullName, String expertise, String experience,User user) {
		
		PreparedStatement ps=null;
		Connection conn=null;
		try {
			conn= DBConnection.getConnectionMaster();
			ps=PSCache.getInstance().getPs(conn,sql_checkMentor);
			ps.setLong(1, user.getId());
			ResultSet rs=ps.executeQuery();
			// Any row for this user_id means the user is already a mentor, so the update branch is
			// taken.
			if (rs.next()) {
				ps=PSCache.getInstance().getPs(conn,sql_updateMentor);
				ps.setString(1, expertise);
				ps.setString(2, experience);
				ps.setLong(3, user.getId());
				ps.executeUpdate();
			}else {
				ps=PSCache.getInstance().getPs(conn,sql_addMentor);
				ps.setLong(1, user.getId());
				ps.setString(2, expertise);
				ps.setString(3, experience);
				
				ps.executeUpdate();
			}
			
			
			 // Runs after either branch, so the display name is rewritten on every call.
			 ps=PSCache.getInstance().getPs(conn,sql_UpdateUserName);
			 ps.setString(1, fullName);
			 ps.setLong(2, user.getId());
			 ps.executeUpdate();
			 
			
		}catch (SQLException sqle) {
			sqle.printStackTrace();
			return false;
		}catch (Throwable e) {
			e.printStackTrace();
			return false;
		}finally {
			DBConnection.closeConnectionMaster(conn);
			
		}
		
		
		// Reached only when all three statements ran without an exception.
		return true;
	}
	
	/**
	 * Returns null for a null id without touching the database, and also returns null when no
	 * joined row exists or a query fails, so callers cannot tell these cases apart.
	 */
	public static Mentor getMentorDetails(Long mentorId) {
		
		if (mentorId==null) return null;
		
		PreparedStatement ps=null;
		Connection conn=null;
		Mentor mentor=null;
		try {
			conn=DBConnection.getConnection();
			
			ps=PSCache.getInstance().getPs(conn,sql_getMentorDetails);
			ps.setLong(1, mentorId);
			ResultSet rs=ps.executeQuery();
			if (rs.next()) {
				// A Mentor is built only for the first matching row.
				mentor=new Mentor();
				mentor.mentorId=new Long(rs.getLong(1));
				mentor.fullName=rs.getString(2);
				mentor.expertise=rs.getString(3);
				mentor.briefExperience=rs.getString(4);
			}
			
		}catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}finally {
			DBConnection.closeConnection(conn);
		}
		
		
		return mentor;
	}
	/**
	 * A null userId throws NullPointerException when it is unboxed for setLong. That exception is
	 * caught by the Throwable handler, so the method returns false.
	 */
	public static boolean isUserSignedUpForMentor(Long userId) {
		
		PreparedStatement ps=null;
		Connection conn=null;
		
		try {
			
			conn=DBConnection.getConnection();
			
			ps=PSCache.getInstance().getPs(conn,sql_isUserSignedUpForMentor);
			ps.setLong(1, userId);
			ResultSet rs=ps.executeQuery();
			if (rs.next()) {
				// Returning from inside the try still runs the finally block, so the connection is
				// closed.
				return true;
			}
			
		}catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}finally {
			DBConnection.closeConnection(conn);
		}
		
		
		return false;
	}
	
	/**
	 * Returns a raw list of Mentor objects, one per mentor row that has a users row. Here the name
	 * is the fourth column, unlike getMentorDetails. The list is empty when there are no mentors
	 * or when the query fails.
	 */
	public static ArrayList getListOfRegisteredMentors() {
		
		ArrayList al=new ArrayList();
		PreparedStatement ps=null;
		Connection conn=null;
		
		try {
			conn=DBConnection.getConnection();
			
			ps=PSCache.getInstance().getPs(conn,sql_getMentors);
			
			ResultSet rs=ps.executeQuery();
			Mentor mentor=null;
			while (rs.next()) {
				mentor=new Mentor();
				mentor.mentorId=new Long(rs.getLong(1));
				mentor.expertise=rs.getString(2);
				mentor.briefExperience=rs.getString(3);
				mentor.fullName=rs.getString(4);
				al.add(mentor);
				
			}
			
		}catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}finally {
			DBConnection.closeConnection(conn);
		}
		
		
		return al;
		
	}
	
	/**
	 * Returns a two-element array: [0] is Boolean true when a new request was stored and false
	 * when one already existed, and [1] is the message to show. After an exception [0] stays null
	 * and [1] holds the generic error text.
	 */
	public static Object[] addRequestToBecomePupilUnderMentor(User user, long mentorId)
 {
		PreparedStatement ps = null;
		Connection conn = null;
		String status=null;
		Object[] result=new Object[2];
		
		try {
			conn = DBConnection.getConnectionMaster();
			
			ps = PSCache.getInstance().getPs(conn, sql_checkForToBecomePupilRequest);
			ps.setLong(1, user.getId());
			ps.setLong(2, mentorId);
			ResultSet rs = ps.executeQuery();
			// Any existing row for this user and mentor blocks a new request, whether accepted is
			// 0 or 1.
			if (rs.next()) {
				
				rs.getInt(1);
				result[0]=new Boolean(false);
				status="A signup request by you for this mentor has already been recorded.";
				
			} else {
				
				ps = PSCache.getInstance().getPs(conn, sql_addToBecomePupilRequest);
				ps.setLong(1, user.getId());
				ps.setLong(2, mentorId);
				ps.executeUpdate();
				result[0]=new Boolean(true);
				status="Your sign up request has been sent. You will get a confirmation by email if the request is accepted by the mentor.";
				
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			status="An unknown error occurred while signup with the mentor.";
			
		} catch (Throwable e) {
			e.printStackTrace();
			status="An unknown error occurred while signup with the mentor.";
			
		} finally {
			DBConnection.closeConnectionMaster(conn);

		}

		result[1]=status;
		return result;

	}

	/**
	 * Inserts the mentor_pupil_map row first, then marks the matching request accepted. It does
	 * not check that a pending request exists. Returns false if either statement throws.
	 */
	public static boolean acceptRequestToBecomeMentorToPupil(long mentorId, long pupilId){
		
		PreparedStatement ps = null;
		Connection conn = null;
		
		try {
			conn = DBConnection.getConnectionMaster();
			
			ps = PSCache.getInstance().getPs(conn, sql_addPupilToMentorMap);
			ps.setLong(1, pupilId);
			ps.setLong(2, mentorId);
			ps.executeUpdate();
			
			ps = PSCache.getInstance().getPs(conn, sql_updateToBecomePupilRequest_accepted);
			ps.setLong(1, pupilId);
			ps.setLong(2, mentorId);
			ps.executeUpdate();
			
			

		} catch (SQLException sqle) {
			sqle.printStackTrace();
			
			return false;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		} finally {
			DBConnection.closeConnectionMaster(conn);

		}

		return true;
	}
	
	/**
	 * Each element is a String[4] holding user_id, user_name, email_addr and name, in that column
	 * order, for each pending requester of this mentor. The list is empty on error.
	 */
	public static ArrayList getRequestToBecomePupilUnderMentor(long mentorId){
		ArrayList al=new ArrayList();
		PreparedStatement ps=null;
		Connection conn=null;
		
		try {
			conn=DBConnection.getConnection();
			
			ps=PSCache.getInstance().getPs(conn,sql_getToBecomePupilRequestForMentor);
			ps.setLong(1, mentorId);
			ResultSet rs=ps.executeQuery();
			String[] pupil_info=null;
			while (rs.next()) {
				pupil_info=new String[4];
				String userId=rs.getString(1);
				String name=rs.getString(2);
				String email=rs.getString(3);
				String login_name=rs.getString(4);
				pupil_info[0]=userId;
				pupil_info[1]=name;
				pupil_info[2]=email;
				pupil_info[3]=login_name;
				al.add(pupil_info);
			}
			
		}catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}finally {
			DBConnection.closeConnection(conn);
		}
		
		
		return al;
		
		
	}
	
	/**
	 * Returns the mentor_id of the first map row for this user, or null when the user has no
	 * mentor, the id is null or the query fails.
	 */
	public static Long getUsersMentorIfExists(Long userId){
		Long mentorId=null;
		PreparedStatement ps=null;
		Connection conn=null;
		
		try {
		
			conn=DBConnection.getConnection();
			ps=PSCache.getInstance().getPs(conn,sql_getMentorForPupil);
			ps.setLong(1, userId);
			ResultSet rs=ps.executeQuery();
			if (rs.next()) mentorId=new Long(rs.getLong(1));
			
		}catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}finally {
			DBConnection.closeConnection(conn);
		}
		
		return mentorId;
		
	}
	
	/**
	 * Stores a review request with has_been_responded=0 and a submission date from SYSDATE().
	 * userId is not used in the insert. A null projectId or mentorId fails on unboxing inside the
	 * try, so nothing is inserted and the caller is not told.
	 */
	public static void createToBeReviewedProjectsEntry(Long userId, Long projectId,String queryText,Long mentorId, String toBeReviewedBy){
		PreparedStatement ps=null;
		Connection conn=null;
		
		try {
		
			conn=DBConnection.getConnectionMaster();
			ps=PSCache.getInstance().getPs(conn,sql_addCodeReview);
			ps.setLong(1, projectId);
			ps.setString(2, queryText);
			ps.setShort(3, (short)0);
			ps.setLong(4, mentorId);
			ps.setString(5, toBeReviewedBy);
			ps.executeUpdate();
			
		}catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}finally {
			DBConnection.closeConnectionMaster(conn);
		}
		
		
	}
	
	
	/**
	 * Each element is [comment, commentator_display_name]. With no ORDER BY, the row order is
	 * whatever the database returns.
	 */
	public static ArrayList getCommentsForProject(Long projectId){
			
		ArrayList al=new ArrayList();
		PreparedStatement ps=null;
		Connection conn=null;
		
		try {
			conn=DBConnection.getConnection();
			
			ps=PSCache.getInstance().getPs(conn,sql_getCommentsForProject);
			ps.setLong(1, projectId);
			ResultSet rs=ps.executeQuery();
			String[] comments_info=null;
			while (rs.next()) {
				comments_info=new String[2];
				comments_info[0]=rs.getString(1);
				comments_info[1]=rs.getString(2);
				al.add(comments_info);
				
			}
			
		}catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}finally {
			DBConnection.closeConnection(conn);
		}
		
		
		return al;
		
		
	}
	
	
	/**
	 * Errors are printed only, and the caller gets no signal that the insert failed.
	 */
	public static void addCommentsForProject(Long commentatorId,String commentatorDisplayName, Long projectId, String comment){
		
		PreparedStatement ps=null;
		Connection conn=null;
		
		try {
			conn = DBConnection.getConnectionMaster();

			ps = PSCache.getInstance().getPs(conn,sql_addComment);
			ps.setLong(1, projectId);
			ps.setLong(2, commentatorId);
			ps.setString(3, commentatorDisplayName);
			ps.setString(4, comment);

			ps.executeUpdate();
			
			
		}catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}finally {
			DBConnection.closeConnectionMaster(conn);
		}
		
		
		
	}
	
	/**
	 * reviews picks the query. "mypupils" lists all of this mentor's submissions, and
	 * "mypupils_pending" lists those not yet answered. Any other value, including null, lists
	 * every submission and ignores userId. For example, "mypupils_pending" with userId 7 gives
	 * status 1 and mentor_id 7, which returns rows for mentor 7 whose has_been_responded is not 1.
	 * userId must be non-null in the two mentor modes because it is unboxed before the try.
	 */
	public static ArrayList getCodeReviewSubmissions(Long userId, String reviews, String sortby){
		ArrayList al=new ArrayList();
		// status is excluded via has_been_responded != status: -1 keeps every review, 1 drops the answered ones
		int status=-1;
		long mentor_id=-1;
		if ("mypupils".equalsIgnoreCase(reviews)){			
			status=-1;
			mentor_id=userId;
		}else if ("mypupils_pending".equalsIgnoreCase(reviews)){
			
			status=1;
			mentor_id=userId;	
		}
		
		PreparedStatement ps=null;
		Connection conn=null;
		
		
		try {
			conn = DBConnection.getConnection();
			// The same two values choose the filtered query. The unfiltered query takes no
			// parameters, so nothing is bound.
			if ("mypupils".equalsIgnoreCase(reviews) || "mypupils_pending".equalsIgnoreCase(reviews)){
				ps = PSCache.getInstance().getPs(conn,sql_getMentorCodeReviewSubmissions);
				ps.setInt(1, status);
				ps.setLong(2, mentor_id);
			}
			else ps = PSCache.getInstance().getPs(conn,sql_getAllCodeReviewSubmissions);
			ResultSet rs = ps.executeQuery();
			String[] cr_info = null;
			while (rs.next()) {
				// The columns are project_id and the project owner's user_name, email_addr and
				// name.
				cr_info = new String[4];
				cr_info[0] = rs.getString(1);
				cr_info[1] = rs.getString(2);
				cr_info[2] = rs.getString(3);
				cr_info[3] = rs.getString(4);
				al.add(cr_info);

			}
		}catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}finally {
			DBConnection.closeConnection(conn);
		}
		
		return al;
		
	}
	
	/**
	 * Sets has_been_responded to 1 for every row of this project and mentor, which drops them from
	 * the "mypupils_pending" listing.
	 */
	public static void updateProjectReviewStatus(long mentor_id, long project_id){
		
		PreparedStatement ps=null;
		Connection conn=null;
		
		int has_been_responded=1;
		
		try {
		
			conn = DBConnection.getConnectionMaster();
			ps = PSCache.getInstance().getPs(conn,sql_updateProjectReviewStatus);
			ps.setLong(1,has_been_responded);
			ps.setLong(2, project_id);
			ps.setLong(3, mentor_id);
			ps.executeUpdate();
		}catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}finally {
			DBConnection.closeConnectionMaster(conn);
		}
		
		
	}
	
	

	/**
	 * Returns [dir, type, module] for the first joined row. It returns null when the project or
	 * its project_options row is missing, or when the query fails.
	 */
	public static Object[] getProjectDetails(long project_id){
		
		Object[] result=null;
		PreparedStatement ps=null;
		Connection conn=null;
		
		try {
		
			conn = DBConnection.getConnection();
			ps = PSCache.getInstance().getPs(conn,sql_getProjectDetails);
			ps.setLong(1, project_id);
			ResultSet rs=ps.executeQuery();
			if (rs!=null && rs.next()){
				result=new Object[3];
				result[0]=rs.getString(1);
				result[1]=rs.getString(2);
				result[2]=rs.getString(3);
			}
			
		}catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}finally {
			DBConnection.closeConnection(conn);
		}
		
		return result;
		
		
	}
	
	
	
	
}
