/*
 * A DefaultMutableTreeNode that only forwards the three constructors, keeping a fixed
 * serialVersionUID for serialized compatibility.
 */
package com.evrebex.dataobjects;

import javax.swing.tree.DefaultMutableTreeNode;

public class NcMutableTreeNode extends DefaultMutableTreeNode {
	static final long serialVersionUID=6423792429425144591L;
	public NcMutableTreeNode(){
		super();
	}
	public NcMutableTreeNode(Object userObject){
		super(userObject);
	}
	public NcMutableTreeNode(Object userObject, boolean allowsChildren){
		super(userObject, allowsChildren);
	}
}
