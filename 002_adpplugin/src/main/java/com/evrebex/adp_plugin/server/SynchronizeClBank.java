/*
 * Standalone job that copies code snippet metadata from the file tree into the database. The
 * constructor reloads Constants and configures a data source for the master database. start opens
 * one connection, keeps it in a field for every sync call, and for each entry under
 * ClConstants.CL_ROOT_DIR that has a meta-inf.xml syncs its first cs element. The XML overload of
 * syncThisCodeSnippet collects attributes, type texts and the brief. The database overload then
 * updates or inserts the tutorial_master row and reconciles the tutorial_detail type rows with the
 * XML list.
 */
package com.evrebex.adp_plugin.server;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;
import com.evrebex.adp_plugin.server.cl.ClConstants;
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

public class SynchronizeClBank {
	
	MysqlDataSource ds;
	
	Connection conn;
	
	String METAINF_SUB_LANGUAGE_ATTRIBUTE_NAME = "sub_language";
	
	public static final String sql_getCs_Master = "select tutorial_dir_name, name, language, sub_language, open_to_public, brief , vm_type from tutorial_master where tutorial_dir_name=?";

	public static final String sql_getCs_Detail = "select tutorial_dir_name, type from tutorial_detail where tutorial_dir_name=?";
	
	SynchronizeClBank() {

		try {
			// A failed reload is only printed; the data source is then built from whatever values
			// Constants already holds.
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
	}
	 
	void start() {
		
		 try {
			conn = ds.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		File clDir = new File(ClConstants.CL_ROOT_DIR);
		if (!clDir.exists()) {
			return;
		}
		
		// Plain files are listed too; they have no meta-inf.xml beneath them and the exists check
		// skips them.
		File[] codesnippets = clDir.listFiles();
		for(int i=0; i < codesnippets.length; i++) {
			File metainfFile = new File(codesnippets[i].getAbsolutePath() + File.separatorChar + "meta-inf.xml");
			if(metainfFile.exists()) {
				try {
					// The directory name, not a value from the XML, is the key used in both
					// tables.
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
	
	void syncThisCodeSnippet(File problemFile, String dirName) throws IOException {
		String name = null;
		String language = null;
		String open_to_public = null;
		String sub_language = null;
		String vm_type = null;
		ArrayList types = new ArrayList();
		
		XMLManager xman = new XMLManager();
		Document doc = xman.load(new FileReader(problemFile));
		NodeList csList = doc.getElementsByTagName("cs");
		// only the first <cs> element is synchronized
		int i = 0;
		if(i < csList.getLength()) {
			org.w3c.dom.Element node = (org.w3c.dom.Element)csList.item(i);
			if(node.hasAttribute("open_to_public")) {
				open_to_public = node.getAttribute("open_to_public");
			}
			if(node.hasAttribute("language")) {
				language = node.getAttribute("language");
			} else {
				System.out.println("meta-inf file has no language. meta-inf=" + problemFile.getName());
			}
			if(node.hasAttribute(METAINF_SUB_LANGUAGE_ATTRIBUTE_NAME)) {
				sub_language = node.getAttribute(METAINF_SUB_LANGUAGE_ATTRIBUTE_NAME);
			}
			if(node.hasAttribute("vm_type")) {
				vm_type = node.getAttribute("vm_type");
			}
				
			if(node.hasAttribute("name")) {
				name = node.getAttribute("name");
			} else {
				System.out.println("meta-inf file has no name. meta-inf=" + problemFile.getName());
			}
			
			// getElementsByTagName searches every descendant of this cs element, not only its
			// direct children.
			NodeList typeNodeList = node.getElementsByTagName("type");
			for (int j=0; j<typeNodeList.getLength(); j++) {
				org.w3c.dom.Element typeElement = (org.w3c.dom.Element)typeNodeList.item(j);
				NodeList childNodes = typeElement.getChildNodes();
				if(childNodes.getLength() > 0) {
					// Only the first child node's text is taken and trimmed; a type element with
					// no children is skipped.
					types.add(childNodes.item(0).getNodeValue().trim());
				}
			}
			
			NodeList briefNodeList = node.getElementsByTagName("brief");
			String brief = null;
			if(briefNodeList.getLength() > 0) {
				org.w3c.dom.Element typeElement = (org.w3c.dom.Element)briefNodeList.item(0);
				NodeList childNodes = typeElement.getChildNodes();
				if(childNodes.getLength() > 0) {
					brief = childNodes.item(0).getNodeValue().trim();
				}
			}
			
			syncThisCodeSnippet(name, dirName, language, open_to_public, types, brief, sub_language, vm_type);
		}
	}
	
	void syncThisCodeSnippet(String name, String dirName, String language, String open_to_public, ArrayList types, String brief, String sub_language, String vm_type) {	
		
		try {
			PreparedStatement ps = conn.prepareStatement(sql_getCs_Master, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			ps.setString(1, dirName);
			ResultSet rs = ps.executeQuery();
			if(rs != null && rs.next()) {
				boolean updated = false;
				// name and language must be present here: if either is null the comparison throws,
				// the catch logs it and the master row is left alone, while the detail sync below
				// still runs.
				if(!name.equalsIgnoreCase(rs.getString("name"))) {
					rs.updateString("name", name);
					updated = true;
				}
				if(!language.equalsIgnoreCase(rs.getString("language"))) {
					rs.updateString("language", language);
					updated = true;
				}
				// Optional values are applied only when present, and comparisons ignore case, so a
				// change in letter case alone is not written back.
				if(sub_language != null  && !sub_language.equalsIgnoreCase(rs.getString("sub_language"))) {
					rs.updateString("sub_language", sub_language);
					updated = true;
				}
				if(open_to_public != null && !open_to_public.equalsIgnoreCase(rs.getString("open_to_public"))) {
					rs.updateString("open_to_public", open_to_public);
					updated = true;
				}
				if(brief != null && !brief.equalsIgnoreCase(rs.getString("brief"))) {
					rs.updateString("brief", brief);
					updated = true;
				}
				if (vm_type != null && !vm_type.equalsIgnoreCase(rs.getString("vm_type"))) {
					rs.updateString("vm_type", vm_type);
					updated = true;
				}
				
				// One updateRow writes all changed columns together, and only when at least one
				// differs.
				if(updated) {
					rs.updateRow();
				}
			} else {
				// No row exists for this directory, so a new one is built on the insert row.
				rs.moveToInsertRow();
				rs.updateString("tutorial_dir_name", dirName);
				rs.updateString("name", name);
				rs.updateString("language", language);
				if(sub_language != null) {
					rs.updateString("sub_language", sub_language);
				}
				// These three are written as given, even when null.
				rs.updateString("open_to_public", open_to_public);
				rs.updateString("brief", brief);
				rs.updateString("vm_type", vm_type);
				rs.insertRow();
				rs.moveToCurrentRow();
			}
		} catch (Exception e) {
			System.out.println("Error while updating QUESTIONS for directory : " + dirName);
			e.printStackTrace();
		}
		try {
			PreparedStatement ps = conn.prepareStatement(sql_getCs_Detail, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			ps.setString(1, dirName);
			ResultSet rs = ps.executeQuery();
			
			if(rs != null) {
				boolean deleted = false;
				while(rs.next()) {
					if(deleted) {
						// deleteRow() already moved the cursor back to the row before the deleted one
						deleted = false;
					}
					String type = rs.getString("type");
					// Each matched type is removed from the list, so after the loop the list holds
					// only types still missing from the table. Duplicate rows for one type shrink
					// to one: once the first match removes the type, the second copy no longer
					// matches and is deleted.
					if(types.contains(type)) {
						types.remove(type);
					} else {
						rs.deleteRow();
						deleted = true;
					}
				}
				// Inserts one detail row for each remaining type.
				for(int i=0; i < types.size(); i++) {
					rs.moveToInsertRow();
					rs.updateString("tutorial_dir_name",dirName);
					rs.updateString("type", (String)types.get(i));
					rs.insertRow();
					rs.moveToCurrentRow();
				}
			}
		} catch (SQLException e) {
			System.out.println("Error while updating Code snippet for directory : " + dirName);
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		new SynchronizeClBank().start();
	}

}
