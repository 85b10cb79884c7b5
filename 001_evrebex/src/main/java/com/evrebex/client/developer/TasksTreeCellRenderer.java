/*
 * Lets the default renderer set up the label for the node, then paints it red when the node's user
 * object is a CompileError.
 */
package com.evrebex.client.developer;

import com.evrebex.dataobjects.CompileError;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows the compile errors in red under the names of their files.
 */
public class TasksTreeCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Selected rows keep the selection colour the default renderer chose; the default renderer
        // sets the foreground again on every call, so other rows never stay red.
        if (!sel && value instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) value).getUserObject() instanceof CompileError) {
            setForeground(Color.red);
        }
        return this;
    }
}
