/*
 * Tree node pairing a name with a code string; toString returns the name, so a JTree shows the
 * name while the code stays available through getCode.
 */
package com.evrebex.dataobjects.palette;

import javax.swing.tree.DefaultMutableTreeNode;

public class Codelet extends DefaultMutableTreeNode {
	String name;
	String code;

    public void setName(String nm) {
    	this.name = nm;
    }
    public String getName() {
    	return name;
    }

    public void setCode(String cd) {
    	this.code = cd;
    }
    public String getCode() {
    	return code;
    }

    public String toString() {
    	return name;
    }
}
