package com.evrebex.dataobjects.admin;

import java.util.Vector;

/**
 * A directory of the explorer tree; its children are ExpDirectory and ExpFile objects.
 */
public class ExpDirectory implements java.io.Serializable, IExpUtil {
	String name;
	String absolutePath;
	Vector children = new Vector();

	public ExpDirectory(String name) {
		this.name = name;
	}

	public Vector getChildren() {
		return children;
	}

	public void setAbsolutePath(String asbPath) {
		this.absolutePath = asbPath;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public String toString() {
		return name;
	}
}
