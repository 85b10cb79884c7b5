/*
 * A DefaultTreeModel that only forwards both constructors, with a fixed serialVersionUID to keep
 * serialized forms stable.
 */
package com.evrebex.dataobjects;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class NcDefaultTreeModel extends DefaultTreeModel{

	static final long serialVersionUID=-5366929405260557139L;
	public NcDefaultTreeModel(TreeNode root) {
		super(root);
	}
	public NcDefaultTreeModel(TreeNode root,boolean asksAllowsChildren) {
		super(root,asksAllowsChildren);
	}
}
