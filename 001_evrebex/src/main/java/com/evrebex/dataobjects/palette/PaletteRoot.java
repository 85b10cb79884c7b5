/*
 * Package-private DefaultMutableTreeNode subclass with no fields; its constructor only calls the
 * superclass constructor.
 */
package com.evrebex.dataobjects.palette;

import javax.swing.tree.DefaultMutableTreeNode;

class PaletteRoot extends DefaultMutableTreeNode {
	public PaletteRoot() {
		super();
	}
}
