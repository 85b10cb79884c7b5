/*
 * Serializable tree node for a log file, holding its name and absolute path; toString returns the
 * name, so a JTree shows it.
 */
package com.evrebex.dataobjects.log;

import java.io.Serializable;

import javax.swing.tree.DefaultMutableTreeNode;

public class LogFile  extends DefaultMutableTreeNode implements Serializable {

	public String name = null;
	public String absoluteFilePath = null;

	public LogFile() {
	}

	public String toString() {
		return name;
	}
}
