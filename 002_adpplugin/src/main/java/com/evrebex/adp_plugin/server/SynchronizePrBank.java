/*
 * Mirrors code-snippet metadata from the meta-inf.xml file in each directory under the PR root
 * into the code_project_master table on the master database. The constructor reloads Constants and
 * points the data source at the master server. start opens the one connection held in conn and
 * walks the root directory. For each snippet it calls the file overload of syncThisCodeSnippet,
 * which parses the first cs element and hands the values to the string overload. That overload
 * inserts or updates the row keyed by directory name, so start must set conn before any sync call.
 */
package com.evrebex.adp_plugin.server;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;
import com.evrebex.adp_plugin.server.pr.PrConstants;
import com.evrebex.dataobjects.Constants;
import com.evrebex.server.util.XMLManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SynchronizePrBank {
	// for master server
	MysqlDataSource ds;
	/**
	 * Opened by start and used by the string overload of syncThisCodeSnippet; it stays null until
	 * start runs.
	 */
	Connection conn;

	/**
	 * The selected columns are exactly those the insert branch writes through the updatable result
	 * set, so a column added to the insert must also be added here.
	 */
	public static final String sql_getCs_Master = "select project_dir_name, name, language, open_to_public, brief from code_project_master where project_dir_name=?";

	/**
	 * If reinit fails, only the stack trace is printed, and the data source is built from whatever
	 * values Constants already holds.
	 */
	SynchronizePrBank() {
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

	}

	public static void main(String[] args) {
		SynchronizePrBank sq = new SynchronizePrBank();
		sq.start();
	}

	void start() {
		try {
			conn = ds.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		File prDir = new File(PrConstants.PR_ROOT_DIR);
		// When the PR root directory does not exist, no snippet is synced.
		if (!prDir.exists())
			return;
		File[] codesnippets = prDir.listFiles();
		for (int i = 0; i < codesnippets.length; i++) {
			// Every entry of the root is treated as a snippet directory; only those containing
			// meta-inf.xml are synced, and the bare directory name, not the full path, is the
			// database key.
			File metainfFile = new File(codesnippets[i].getAbsolutePath() + File.separatorChar + "meta-inf.xml");
			if (metainfFile.exists()) {
				try {
					syncThisCodeSnippet(metainfFile, codesnippets[i].getName());
				} catch (IOException ioex) {
					System.out.println("Error while processing problem : " + metainfFile.getName());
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
	 * Each of name, language and open_to_public stays null when its attribute is missing; a
	 * missing name or language also prints a warning.
	 */
	void syncThisCodeSnippet(File problemFile, String dirName) throws IOException {
		String name = null;
		String language = null;
		String open_to_public = null;
		ArrayList types = new ArrayList();

		XMLManager xman = new XMLManager();
		Document doc = xman.load(new FileReader(problemFile));
		NodeList csList = doc.getElementsByTagName("cs");

		for (int i = 0; i < csList.getLength(); i++) {
			// start with first node.
			// next check the name, language of the code snippet.
			Element node = (Element) csList.item(i);
			if (node.hasAttribute("open_to_public"))
				open_to_public = node.getAttribute("open_to_public");

			if (node.hasAttribute("language"))
				language = node.getAttribute("language");
			else
				System.out.println("meta-inf file has no language. meta-inf=" + problemFile.getName());

			if (node.hasAttribute("name"))
				name = node.getAttribute("name");
			else
				System.out.println("meta-inf file has no name. meta-inf=" + problemFile.getName());

			// Takes the trimmed text of the first child node of each type element, skipping
			// elements with no children or whose first child has no node value.
			NodeList typeNodeList = node.getElementsByTagName("type");
			for (int j = 0; j < typeNodeList.getLength(); j++) {
				Element typeElement = (Element) typeNodeList.item(j);
				NodeList childNodes = typeElement.getChildNodes();
				if (childNodes.getLength() > 0 && childNodes.item(0).getNodeValue() != null)
					types.add(childNodes.item(0).getNodeValue().trim());
			}
			// Only the leading text of the first brief element is used; with no brief element,
			// brief stays null.
			NodeList briefNodeList = node.getElementsByTagName("brief");
			String brief = null;
			if (briefNodeList.getLength() > 0) {
				Element typeElement = (Element) briefNodeList.item(0);
				NodeList childNodes = typeElement.getChildNodes();
				if (childNodes.getLength() > 0 && childNodes.item(0).getNodeValue() != null)
					brief = childNodes.item(0).getNodeValue().trim();
			}
			syncThisCodeSnippet(name, dirName, language, open_to_public, types, brief);
			// only the first node is used
			break;
		}

	}

	/**
	 * The query is opened scroll-sensitive and updatable so that one ResultSet can either insert a
	 * new row or change the matched row in place.
	 */
	void syncThisCodeSnippet(String name, String dirName, String language, String open_to_public, ArrayList types,
			String brief) {
		try {
			PreparedStatement ps = conn.prepareStatement(sql_getCs_Master, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			ps.setString(1, dirName);
			ResultSet rs = ps.executeQuery();
			if (rs == null || !rs.next()) {
				rs.moveToInsertRow();
				rs.updateString("project_dir_name", dirName);
				rs.updateString("name", name);
				rs.updateString("language", language);
				rs.updateString("open_to_public", open_to_public);
				rs.updateString("brief", brief);
				rs.insertRow();
				rs.moveToCurrentRow();
			} else {
				// Fields are compared case-insensitively, so a stored "java" against a file value
				// "Java" causes no write. A null open_to_public or brief never overwrites the
				// stored value.
				boolean updated = false;
				if (!name.equalsIgnoreCase(rs.getString("name"))) {
					rs.updateString("name", name);
					updated = true;
				}
				if (!language.equalsIgnoreCase(rs.getString("language"))) {
					rs.updateString("language", language);
					updated = true;
				}
				if (open_to_public != null && !open_to_public.equalsIgnoreCase(rs.getString("open_to_public"))) {
					rs.updateString("open_to_public", open_to_public);
					updated = true;
				}
				if (brief != null && !brief.equalsIgnoreCase(rs.getString("brief"))) {
					rs.updateString("brief", brief);
					updated = true;
				}

				// updateRow is sent only when at least one column differed.
				if (updated)
					rs.updateRow();
			}

		} catch (Exception e) {
			// Any failure is printed with the directory name and swallowed, so start continues
			// with the next snippet.
			System.out.println("Error while updating projects for directory : " + dirName);
			e.printStackTrace();
		}

	}
}
