/*
 * Synchronizes the question rows in the master MySQL database with the question bank directories
 * on disk, deleting rows that no readable Problem.xml reactivates. The constructor adds a
 * temp_inactive_ind column and copies adp_question_details and question_type into date-suffixed
 * tables, setting backedUp only if both copies succeed. start then flags every row inactive,
 * clears the flag for each directory whose Problem.xml is read, and deletes the still-flagged rows
 * from both tables. The shared conn field carries the connection through these steps, so start has
 * to run after construction and in that order.
 */
package com.evrebex.adp_plugin.server;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;
import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.dataobjects.Constants;
import com.evrebex.server.util.XMLManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 Class to cleanup the whole question bank of ADP
 Bassically it synchronizes the Question DB with the XML Files.
*/

public class CleanupQuestionBank
{
	MysqlDataSource ds; 
	Connection  conn;   //masterDB
	boolean backedUp = false; //set once both tables are copied; nothing is deleted without it
	/**
	 * Clears the flag only for rows of one directory with a null partner_id; rows with a
	 * partner_id keep the '1' set by sql_updateInActiveInd and are deleted with the rest.
	 */
	private static final String sql_getQuestion = "update adp_question_details set temp_inactive_ind='0' where question_dir=? and partner_id is null";
	/**
	 * Fails if the column already exists; modifyTable prints that error and goes on to the backup.
	 */
	private static final String sql_alterTable_2 = "alter table adp_question_details add column temp_inactive_ind char(1);";
	/**
	 * No where clause: every row is flagged, so any row not cleared afterwards counts as inactive.
	 */
	private static final String sql_updateInActiveInd = "update adp_question_details set temp_inactive_ind='1'";
	private static final String sql_getInActiveQuestions = "select * from adp_question_details where temp_inactive_ind='1'";
	private static final String sql_deleteInActiveQuestions = "delete from adp_question_details where temp_inactive_ind='1'";
	private static final String sql_deleteInActiveQuestionType = "delete from question_type where dir_name=?";

	/**
	 * A failing Constants.reinit is only printed; the data source is still configured from
	 * whatever values Constants holds, and the backup runs before start can be called.
	 */
	CleanupQuestionBank()
	{
		try {
			Constants.reinit();
		} catch (Exception e) {			
			e.printStackTrace();
		}
		ds = new MysqlDataSource();
		ds.setServerName(Constants.DB_SERVER_MASTER);
		ds.setPort(Constants.DB_SERVER_PORT_MSATER);
		ds.setDatabaseName(Constants.DB_NAME_MASTER);
		ds.setUser(Constants.DB_USER_MASTER);
		ds.setPassword(Constants.DB_PASSWORD_MASTER);
		
		modifyTable(); //adding temp_inactive_ind and backing up both adp_question_details and question_type tables
	}

	void start()
	{
		if(!backedUp)
		{
			System.out.println("The tables could not be backed up; no question is removed.");
			return;
		}
		try
		{
			conn = ds.getConnection();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		setTempInactiveInd();		
		
		File qbDir = new File(AdpConstants.ADP_ROOT_DIR + "/" + AdpConstants.QUESTION_BANK_DIR_NAME);
		if(!qbDir.exists())
		{
			// Returns before deleteInactiveQuestions, so a missing bank directory leaves rows
			// flagged but removes nothing.
			return;
		}
		File[] questions = qbDir.listFiles();
		File probFile ;
		// Entries that are plain files are passed over, because no Problem.xml exists beneath
		// them.
		for(int i=0; i<questions.length; i++)
		{
			probFile = new File(questions[i].getAbsolutePath()+File.separatorChar+"Problem.xml");
			if(probFile.exists())
			{
				try 
				{
					// A failed read leaves that directory's rows flagged, so they are deleted
					// below like any other inactive question.
					syncThisProblem(probFile, questions[i].getName());
				} 
				catch (IOException ioex)
				{
					System.out.println("Error while processing problem : "+probFile.getName());
					ioex.printStackTrace();
				}
			}
		}
		deleteInactiveQuestions();
		
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void deleteInactiveQuestions() 
	{
		// Collects question_dir of each flagged row before any delete, since those rows are what
		// names the question_type rows to remove.
		Vector inactive_dirs = new Vector();
		try
		{
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql_getInActiveQuestions);
			while(rs != null && rs.next())
			{
				inactive_dirs.add(rs.getString("question_dir"));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		//delete it from question type first
		try
		{
			// One prepared statement is reused per directory; a directory listed twice just runs a
			// second delete that matches nothing.
			PreparedStatement ps = conn.prepareStatement(sql_deleteInActiveQuestionType);
			String dirname = null;
			for(int i=0, max=inactive_dirs.size(); i< max; i++)
			{
				dirname = (String)inactive_dirs.get(i);
				ps.setString(1, dirname);
				ps.executeUpdate();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		//delete it from adp_question_details
		try
		{
			Statement st = conn.createStatement();
			st.executeUpdate(sql_deleteInActiveQuestions);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			
	}

	private void setTempInactiveInd() 
	{
		try
		{
			// Opens a new connection and stores it in conn, replacing the one start opened; the
			// later steps of start use this one.
			conn = ds.getConnection();
			Statement st = conn.createStatement();
			st.executeUpdate(sql_updateInActiveInd);
		}
		catch(Throwable e)
		{
			System.out.println(e.getMessage());
		}
	}
	
	void syncThisProblem(File problemFile, String dirName) throws IOException
	{
		String name = null;
		String diffLevel = null;
		String language = null;
		ArrayList types= new ArrayList();
		
		//parse the file and call the next below method with the parsed obj
		XMLManager xman = new XMLManager();
		Document doc = xman.load(new FileReader(problemFile));
		NodeList probList = doc.getElementsByTagName("Problem");
		// only the first Problem element is used
		if(probList.getLength() > 0)
		{
			Element node= (Element)probList.item(0);
			if(node.hasAttribute("difficulty_level")) 
			{
				diffLevel = node.getAttribute("difficulty_level");
			}
			else
			{
				System.out.println("Problem file has no difficulty_level. problem_file="+problemFile.getName());
			}
			
			if(node.hasAttribute("language"))
			{
				language = node.getAttribute("language");
			}
			else
			{
				System.out.println("Problem file has no language. problem_file="+problemFile.getName());
			}
			
			if(node.hasAttribute("name"))
			{
				name = node.getAttribute("name");
			}
			else
			{
				System.out.println("Problem file has no name. problem_file="+problemFile.getName());
			}
			
			NodeList typeNodeList = node.getElementsByTagName("type");
			for(int j=0; j<typeNodeList.getLength(); j++)
			{
				Element typeElement = (Element)typeNodeList.item(j);
				NodeList childNodes = typeElement.getChildNodes();
				// Takes the trimmed text of each type element's first child, e.g. a type element
				// holding " loop " adds "loop".
				types.add(childNodes.item(0).getNodeValue().trim());
			}
			syncThisProblem(name, dirName, diffLevel, language, types); 
		}
	}
	
	
	// Marks the question stored in dirName as active again.
	void syncThisProblem(String name, String dirName, String diffLevel, String language, ArrayList types)
	{
		try
		{
			PreparedStatement ps = conn.prepareStatement(sql_getQuestion);
			ps.setString(1, dirName);
			ps.executeUpdate();
		}
		catch(Exception e)
		{
			System.out.println("Error while updating QUESTIONS for directory : "+ dirName);
			e.printStackTrace();
		}
	}

	public static void main(String args[])
	{
		System.out.println("Are you sure you want to cleanup the Questions DB?");
		System.out.println("Are you aware that you can loose data irretrievably?");
		String answer = null;
		try
		{
			answer = new BufferedReader(new InputStreamReader(System.in)).readLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Only y or yes, in any case and with surrounding spaces, goes on; end of input gives null
		// and quits.
		if(answer == null || !(answer.trim().equalsIgnoreCase("y") || answer.trim().equalsIgnoreCase("yes")))
		{
			return;
		}
		new CleanupQuestionBank().start();
	}

	private void modifyTable() 
	{
		try 
		{
			conn = ds.getConnection();
			Statement st = conn.createStatement();
			st.execute(sql_alterTable_2);
		}
		catch (Throwable e) 
		{
			System.out.println(e.getMessage());
		}
		finally
		{
			try 
			{
				conn.close();
			} catch (SQLException e) 
			{			
				e.printStackTrace();
			}
		}
		// Backup tables get an eight-digit yyyyMMdd suffix, so a second run on the same day fails
		// on create table, leaves backedUp false and deletes nothing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String today = sdf.format(new Date());
		try 
		{
			conn = ds.getConnection();
			Statement st = conn.createStatement();
			st.execute(sql_copyAdpQuestionDetails1 + today + sql_copyAdpQuestionDetails2);
			st.execute(sql_copyQuestionType1 + today + sql_copyQuestionType2);
			// Reached only when both copies succeed; if the first copy works and the second fails,
			// backedUp stays false.
			backedUp = true;
		}
		catch (Throwable e) 
		{
			System.out.println(e.getMessage());
		}
		finally
		{
			try 
			{
				conn.close();
			} catch (SQLException e) 
			{			
				e.printStackTrace();
			}
		}
		
		
	}
	
	/**
	 * Joined around the date string in modifyTable: the prefix, then the yyyyMMdd suffix, then the
	 * select clause.
	 */
	private static String sql_copyAdpQuestionDetails1 = "create table adp_question_details_";
	private static String sql_copyAdpQuestionDetails2 = " as (select * from adp_question_details)";
	private static String sql_copyQuestionType1 = "create table question_type_";
	private static String sql_copyQuestionType2 = " as (select * from question_type)";
}
