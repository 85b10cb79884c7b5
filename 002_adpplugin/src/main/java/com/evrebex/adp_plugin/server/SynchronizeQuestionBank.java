/*
 * Synchronises the ADP question bank directory with the master database: each subdirectory holding
 * a Problem.xml becomes a row in adp_question_details, and its type elements become rows in
 * question_type. The constructor configures the data source and runs modifyTable, which tries to
 * add the name and open_to_public columns. start then opens the shared connection and calls the
 * file overload of syncThisProblem for each question directory. That overload parses the first
 * Problem element and passes its values to the string overload. The string overload first inserts
 * or updates the question row, then reconciles the directory's type rows with the parsed list.
 */
package com.evrebex.adp_plugin.server;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;
import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.dataobjects.Constants;
import com.evrebex.server.util.XMLManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// just run this class after modifying questions or adding question types to sync the question bank.
public class SynchronizeQuestionBank {
	// for master server
	MysqlDataSource ds;
	/**
	 * modifyTable assigns and closes this field during construction; start assigns a fresh
	 * connection that the sync methods use.
	 */
	Connection conn;

	/**
	 * Rows with a non-null partner_id are never matched, so partner copies of a directory are
	 * neither updated nor treated as an existing question.
	 */
	public static final String sql_getQuestion = "select name, questionId, question_dir, difficulty_level, question_type, open_to_public from adp_question_details where question_dir=? and partner_id is null";

	public static final String sql_getQuestionTypes = "select dir_name, type from question_type where dir_name=?";

	/**
	 * The maximum spans all rows, partner rows included; on an empty table MAX returns SQL NULL,
	 * getInt yields 0, and the first new id is 1.
	 */
	public static final String sql_getMaxQuestionId = "select max(questionId) from adp_question_details";

	/**
	 * Re-running fails when the column already exists; modifyTable prints that message and carries
	 * on.
	 */
	public static final String sql_alterTable_1 = "alter table adp_question_details add column name varchar(200);";

	public static final String sql_alterTable_2 = "alter table adp_question_details add column open_to_public varchar(3);";

	SynchronizeQuestionBank() {
		try {
			Constants.reinit();
		} catch (Exception e) {
			// ignore;
			e.printStackTrace();
		}
		ds = new MysqlDataSource();
		ds.setServerName(Constants.DB_SERVER_MASTER);
		ds.setPort(Constants.DB_SERVER_PORT_MSATER);
		ds.setDatabaseName(Constants.DB_NAME_MASTER);
		ds.setUser(Constants.DB_USER_MASTER);
		ds.setPassword(Constants.DB_PASSWORD_MASTER);
		// Runs before start so that the name and open_to_public columns exist when sql_getQuestion
		// selects them.
		modifyTable();
	}

	public static void main(String[] args) {
		SynchronizeQuestionBank sq = new SynchronizeQuestionBank();
		sq.start();
	}

	void start() {
		try {
			conn = ds.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		File qbDir = new File(AdpConstants.ADP_ROOT_DIR + "/" + AdpConstants.QUESTION_BANK_DIR_NAME);
		if (!qbDir.exists())
			return;
		File[] questions = qbDir.listFiles();
		for (int i = 0; i < questions.length; i++) {
			// The directory name, not the full path, is the key stored in question_dir and
			// dir_name.
			File probFile = new File(questions[i].getAbsolutePath() + File.separatorChar + "Problem.xml");
			if (probFile.exists()) {
				try {
					syncThisProblem(probFile, questions[i].getName());
				} catch (IOException ioex) {
					System.out.println("Error while processing problem : " + questions[i].getName() + ", "
							+ probFile.getName());
					ioex.printStackTrace();
				}
			}
		}
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each of name, language, difficulty_level and open_to_public stays null when its attribute is
	 * missing; all but open_to_public also print a warning.
	 */
	void syncThisProblem(File problemFile, String dirName) throws IOException {
		String name = null;
		String diffLevel = null;
		String language = null;
		String open_to_public = null;
		ArrayList types = new ArrayList();

		XMLManager xman = new XMLManager();
		Document doc = xman.load(new FileReader(problemFile));
		NodeList probList = doc.getElementsByTagName("Problem");

		for (int i = 0; i < probList.getLength(); i++) {
			// start with first node.
			// next check the name, language, difficulty of the problem.
			Element node = (Element) probList.item(i);
			if (node.hasAttribute("open_to_public"))
				open_to_public = node.getAttribute("open_to_public");

			if (node.hasAttribute("difficulty_level"))
				diffLevel = node.getAttribute("difficulty_level");
			else
				System.out.println("Problem file has no difficulty_level. problem_file=" + problemFile.getName());

			if (node.hasAttribute("language"))
				language = node.getAttribute("language");
			else
				System.out.println("Problem file has no language. problem_file=" + problemFile.getName());

			if (node.hasAttribute("name"))
				name = node.getAttribute("name");
			else
				System.out.println("Problem file has no name. problem_file=" + problemFile.getName());

			NodeList typeNodeList = node.getElementsByTagName("type");
			for (int j = 0; j < typeNodeList.getLength(); j++) {
				Element typeElement = (Element) typeNodeList.item(j);
				NodeList childNodes = typeElement.getChildNodes();
				// Each type element with at least one child contributes the trimmed text of that
				// first child.
				if (childNodes.getLength() > 0)
					types.add(childNodes.item(0).getNodeValue().trim());
			}
			// Only the first Problem element is synced; any others in the file are ignored.
			syncThisProblem(name, dirName, diffLevel, language, types, open_to_public);
			// only the first node is used
			break;
		}

	}

	/**
	 * The two try blocks are independent, so the type rows are still reconciled when the question
	 * row fails to insert or update.
	 */
	void syncThisProblem(String name, String dirName, String diffLevel, String language, ArrayList types,
			String open_to_public) {
		try {

			Statement st = conn.createStatement();
			// Reads the current maximum id before the lookup, so it is ready if the directory
			// turns out to be new.
			ResultSet rs1 = st.executeQuery(sql_getMaxQuestionId);
			int max = 0;
			if (rs1.next()) {
				max = rs1.getInt(1);
			}
			rs1.close();
			st.close();

			PreparedStatement ps = conn.prepareStatement(sql_getQuestion, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			ps.setString(1, dirName);
			ResultSet rs = ps.executeQuery();
			if (rs == null || !rs.next()) {
				rs.moveToInsertRow();
				rs.updateString("name", name);
				rs.updateString("question_dir", dirName);
				rs.updateString("difficulty_level", diffLevel);
				// The problem's language attribute is stored in the question_type column.
				rs.updateString("question_type", language);
				rs.updateString("open_to_public", open_to_public);
				// For example, if the highest existing questionId is 41, the new question gets 42.
				rs.updateInt("questionId", max + 1);
				rs.insertRow();
				rs.moveToCurrentRow();
			} else {
				boolean updated = false;
				if (!name.equalsIgnoreCase(rs.getString("name"))) {
					rs.updateString("name", name);
					updated = true;
				}
				if (!diffLevel.equalsIgnoreCase(rs.getString("difficulty_level"))) {
					rs.updateString("difficulty_level", diffLevel);
					updated = true;
				}
				if (!language.equalsIgnoreCase(rs.getString("question_type"))) {
					rs.updateString("question_type", language);
					updated = true;
				}
				if (open_to_public != null && !open_to_public.equalsIgnoreCase(rs.getString("open_to_public"))) {
					rs.updateString("open_to_public", open_to_public);
					updated = true;
				}

				if (updated)
					rs.updateRow();
			}

		} catch (Exception e) {
			System.out.println("Error while updating QUESTIONS for directory : " + dirName);
			e.printStackTrace();
		}
		// update types
		try {
			// The result set is updatable so that stale type rows can be deleted and new ones
			// inserted through the same cursor.
			PreparedStatement ps = conn.prepareStatement(sql_getQuestionTypes, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			ps.setString(1, dirName);
			ResultSet rs = ps.executeQuery();
			if (rs != null) {
				// delete rows with any type that is not in the types array
				boolean deleted = false;
				// Each stored type found in the list is removed from the list; each stored type
				// not in the list is deleted from the table. For stored a,b and file b,c: a is
				// deleted, b stays, and c is left for insertion. The contains check is
				// case-sensitive.
				while (rs.next()) {
					if (deleted) {
						// deleteRow() already moved the cursor back to the row before the deleted one
						deleted = false;
					}
					String type = rs.getString("type");
					if (types.contains(type))
						types.remove(type);
					else {
						rs.deleteRow();
						deleted = true;
					}
				}
				// add rows with type in the types array
				for (int i = 0; i < types.size(); i++) {
					// Whatever the first loop left in the list is a type not yet stored, so it is
					// inserted here.
					rs.moveToInsertRow();
					rs.updateString("dir_name", dirName);
					rs.updateString("type", (String) types.get(i));
					rs.insertRow();
					rs.moveToCurrentRow();
				}
			}
		} catch (SQLException e) {
			System.out.println("Error while updating QUESTION_TYPE for directory : " + dirName);
			e.printStackTrace();
		}

	}

	/**
	 * Each ALTER gets its own connection and catches Throwable, so a failure such as an already
	 * existing column only prints its message, the second ALTER is still attempted, and the
	 * connection is closed in finally.
	 */
	private void modifyTable() {
		try {
			conn = ds.getConnection();
			Statement st = conn.createStatement();
			st.execute(sql_alterTable_1);
		} catch (Throwable t) {
			System.out.println(t.getMessage());
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		try {
			conn = ds.getConnection();
			Statement st = conn.createStatement();
			st.execute(sql_alterTable_2);
		} catch (Throwable t) {
			System.out.println(t.getMessage());
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
