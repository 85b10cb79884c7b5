/*
 * Serializable, cloneable bean for one user: ids, name and password, contact details, a directory
 * split into parent path and name, a Vector of group names and some run-time settings. The groups
 * Vector is created empty by the constructor and is read by isAdmin. createConfigValues is a
 * static helper that builds a default configuration table without using any instance.
 */
package com.evrebex.dataobjects;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class User implements Serializable, Cloneable {
	long id;
	long accountId;
	String name = null;
	String password = null;
	String fullName = null;
	String emailAddr = null;
	String dir = null;
	String dirPath =null;
	Vector groups = null;
	String contextName = null;
	String runUrlWithoutFile = null;

	public String getTomcatJspCompilationDirectory() {
		return tomcatJspCompilationDirectory;
	}
	public void setTomcatJspCompilationDirectory(String tomcatJspCompilationDirectory) {
		this.tomcatJspCompilationDirectory = tomcatJspCompilationDirectory;
	}
	String tomcatJspCompilationDirectory = null;

	public String getRunUrlWithoutFile() {
		return runUrlWithoutFile;
	}
	public void setRunUrlWithoutFile(String runUrlWithoutFile) {
		this.runUrlWithoutFile = runUrlWithoutFile;
	}
	public String getContextName() {
		return contextName;
	}
	public void setContextName(String contextName) {
		this.contextName = contextName;
	}
	/**
	 * Creates the groups Vector here so that addGroup, removeGroup and isAdmin can be called on a
	 * new user.
	 */
	public User() {
		groups = new Vector();
	}

	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
	public void setAccountId(long id) {
		this.accountId = id;
	}
	public long getAccountId() {
		return accountId;
	}

	public void setName(String nm) {
		this.name = nm;
	}
	public String getName() {
		return name;
	}
	public void setPassword(String pw) {
		this.password =pw;
	}
	public String getPassword() {
		return password;
	}
	public void setFullName(String nm) {
		this.fullName = nm;
	}
	public String getFullName() {
		return fullName;
	}
	public void setEmailAddr(String email) {
		this.emailAddr = email;
	}
	public String getEmailAddr() {
		return emailAddr;
	}
	public void setDir(String d) {
		this.dir = d;
	}
	public String getDir() {
		return dir;
	}
	public void setDirPath(String dp) {
		this.dirPath = dp;
	}
	public String getDirPath() {
		return dirPath;
	}
	/**
	 * Joins the parent path and the directory name with a slash; for example, dirPath "/home" and
	 * dir "u1" give "/home/u1". A null part appears as the text "null".
	 */
	public String getTotalDirPath() {
		return dirPath + "/" + dir;
	}
	public void setGroups(Vector grps) {
		this.groups = grps;
	}
	public Vector getGroups() {
		return groups;
	}
	public void addGroup(String grp) {
		groups.addElement(grp);
	}
	/**
	 * Removes only the first group equal to grp and then stops; if nothing matches, the list is
	 * unchanged. Each element is cast to String, so groups must hold only Strings.
	 */
	public void removeGroup(String grp) {
		int size = groups.size();
		String group = null;
		for(int i=0; i<size; i++) {
			group = (String) groups.elementAt(i);
			if(group.equals(grp)) {
				groups.removeElementAt(i);
				break;
			}
		}
	}

	/**
	 * Returns the user name, not dir or getTotalDirPath.
	 */
	public String getUserDir() {
		return this.name;
	}

	/**
	 * True when the groups Vector holds an element equal to Constants.ADMIN_ROLE.
	 */
	public boolean isAdmin() {
		return groups.contains(Constants.ADMIN_ROLE);
	}

	/**
	 * Builds a new table on each call, whose Constants.CV_EDITOR entry maps the keys TXT, HTML,
	 * JSP, JAVA and JPG to empty strings.
	 */
	public static Hashtable createConfigValues() {
		Hashtable configValues = new Hashtable();
		Hashtable editors = new Hashtable();
		editors.put("TXT", "");
		editors.put("HTML", "");
		editors.put("JSP", "");
		editors.put("JAVA", "");
		editors.put("JPG", "");

		configValues.put (Constants.CV_EDITOR, editors);
		return configValues;
	}

	public static void main(String[] args) {

	}
}
