/*
 * A Swing tree node whose label, taken from toString, is the name passed to setName, and null
 * until then.
 */
package com.evrebex.dataobjects.palette;

import javax.swing.tree.DefaultMutableTreeNode;

public class CodeletGroup extends DefaultMutableTreeNode {
	String name;

    public void setName(String nm) {
    	this.name = nm;
    }

    public String toString() {
    	return name;
    }
}
