package com.evrebex.adp_plugin.server.cpp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database helpers for ADP C/C++ records and projects.
 * Error messages are returned in element 0 of the given Object array.
 *
 */

public  class AdpC_DBpkg {

    /**
     * Rows are matched on userid, testid and problem_desc, the same key sql_checkAdpRecords uses.
     */
    static final String sql_UpdateExistingAdpRecords = "UPDATE adp_records " +
            "set percentage=?, number_of_lines=?, code_standard_deviations=?, " +
            "score_string=?, number_of_compilations=?, time_taken=? where userid=? and testid=? and problem_desc=?";
    
    
    static final String sql_checkAdpRecords = "SELECT * from adp_records " +
            "where userid=? and testid=? and problem_desc=?";
    
    static final String sql_getProjectIdForName = "select project_id from project where name=? and user_id=?";
    
    /**
     * The project id is written to element 1 and an error message to element 0, so the array needs
     * at least two elements. A null connection writes nothing. userId must not be null because it
     * is unboxed.
     */
    public static void getProjectIdForProjectName(Connection conn, 
            String name, 
            Long userId,
            Object[] outObjectArray){
        if(conn != null){
            try {
                PreparedStatement ps = conn.prepareStatement(sql_getProjectIdForName);
                ps.setString(1, name);
                ps.setLong(2, userId.longValue());
                ResultSet rs = ps.executeQuery();
                // When several projects match, only the first row's id is used.
                if(rs != null && rs.next()){
                    outObjectArray[1] = new Long(rs.getLong(1));
                } else {
                    outObjectArray[0] = "No record found for setting project id.";
                }
            } catch(SQLException e){
                e.printStackTrace();
                outObjectArray[0] = "Error occurred while getting project id.";
            }            
        }
    }
    
    /**
     * Returns true only when at least one row matches. A null connection, an SQL error or no row
     * all give false, and outObjectArray is not written.
     */
    public static boolean checkAdpRecordsExists(Connection conn, 
            long userId,
            long testid, 
            String probDesc, 
            Object[] outObjectArray){
        if(conn != null){
            try {
                PreparedStatement ps = conn.prepareStatement(sql_checkAdpRecords);
                ps.setLong(1, userId);
                ps.setLong(2, testid);
                ps.setString(3, probDesc);
                ResultSet rs = ps.executeQuery();
                
                if(rs != null){
                    if(rs.next())
                        return true;
                    else
                        return false;
                }
            }catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Update the existing testmark entry of the user
     * 
     * @param conn Connection Object
     * @param userId User id of the user
     * @param testId Test id of the test that is finished
     * @param percentage Percentage marks scored
     * @param number_of_lines Number of lines of code
     * @param code_standard_deviations Standard deviation of the code entered
     * @param probDesc Problem description of the record
     * @param scoreString string used to store the scores
     * @param noOfCompilation Number of compilations
     * @param timeTaken Time taken
     * @param outObjectArray receives an error message in element 0 if the update fails
     */
    public static void updateExistingAdpUserRecord(Connection conn,
            long userId,
            long testId,
            double percentage,
            double number_of_lines,
            double code_standard_deviations,
            String probDesc,
            String scoreString,
            int noOfCompilation,
            double timeTaken,
            Object[] outObjectArray){
        
        PreparedStatement ps = null;
        
        if(conn != null){
            try {
                ps = conn.prepareStatement(sql_UpdateExistingAdpRecords);

                // The parameter indexes follow the placeholders in sql_UpdateExistingAdpRecords: 1
                // to 6 set columns, 7 to 9 are the WHERE key.
                ps.setDouble(1, percentage);
                ps.setDouble(2, number_of_lines);
                ps.setDouble(3, code_standard_deviations);
                
                //put the score args
                ps.setString(4, scoreString);
                ps.setInt(5, noOfCompilation);
                ps.setDouble(6, timeTaken);
                
                //put the where clause args
                ps.setLong(7, userId);
                ps.setLong(8, testId);
                ps.setString(9, probDesc);
                
                // When no row matches the key, nothing is updated and no message is set.
                // checkAdpRecordsExists can tell this beforehand.
                ps.executeUpdate();
            }
            catch (SQLException sqle){                
                // Every SQLException leaves the same message in element 0. The error code and text
                // go to standard output.
                if(sqle.getErrorCode() == 1062){
                    outObjectArray[0] = "Error occurred while Updateing User record.";
                }                
                else
                    outObjectArray[0] = "Error occurred while Updateing User record.";
                System.out.println("Error[]:" + sqle.getErrorCode() + ":"+ sqle.getMessage());
            }
        }
    }
}
