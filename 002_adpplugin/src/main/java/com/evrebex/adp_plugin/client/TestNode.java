/*
 * Tree node for one test that also carries a file name, which is null until setFileName stores it.
 */
package com.evrebex.adp_plugin.client;

import java.io.Serializable;

import javax.swing.tree.DefaultMutableTreeNode;

public class TestNode extends DefaultMutableTreeNode implements
                                                         Serializable {

	public TestNode() {
	}

	public TestNode(Object userObject) {
		super(userObject);
	}

	String fileName = null;

	public void setFileName(String fn) {
		fileName = fn;
	}

	public String getFileName() {
		return fileName;
	}
}
