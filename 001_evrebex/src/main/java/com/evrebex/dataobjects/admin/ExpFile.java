/*
 * A serializable explorer-tree file entry whose toString shows its name; its absolute path is set
 * separately after construction.
 */
package com.evrebex.dataobjects.admin;

/**
 * A file of the explorer tree.
 */
public class ExpFile implements java.io.Serializable, IExpUtil {
	String name;
	String absolutePath;

	public ExpFile(String name) {
		this.name = name;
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
