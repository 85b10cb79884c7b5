/*
 * Tree node for one search hit, holding the file, a caret position and a description. toString
 * returns the description, so a JTree uses it as the node's label.
 */
package com.evrebex.dataobjects;

import javax.swing.tree.DefaultMutableTreeNode;

public class SearchResult extends DefaultMutableTreeNode {
	protected NCFile file;
	protected int caretPosition;
	protected String description;
	protected int length;	// currently unused


	public SearchResult(NCFile file, int caretPosition, String description) {
		this.file = file;
		this.caretPosition = caretPosition;
		this.description = description;
	}

	/**
	 * Defaults the caret position to 0.
	 */
	public SearchResult(NCFile file, String description) {
		this(file, 0, description);
	}

	public NCFile getFile() {
		return file;
	}
	public void setFile(NCFile file) {
		this.file = file;
	}
	public int getCaretPosition() {
		return caretPosition;
	}
	public void setCaretPosition(int caretPosition) {
		this.caretPosition = caretPosition;
	}
	public String toString() {
		return description;
	}
}
