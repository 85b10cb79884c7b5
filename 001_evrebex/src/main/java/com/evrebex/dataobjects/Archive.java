package com.evrebex.dataobjects;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The tree of an account's backups: one node per backup directory, holding a node per archive
 * with a node per archived file.
 */
public class Archive extends DefaultMutableTreeNode {
	public Archive() {
		super("Archive");
	}

	public void addArchiveNode(DefaultMutableTreeNode node) {
		add(node);
	}
}
