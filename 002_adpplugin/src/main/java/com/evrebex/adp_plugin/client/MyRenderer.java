package com.evrebex.adp_plugin.client;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the tests tree: test collections in bold, each test with the name
 * of its problem file as tool tip.
 */
public class MyRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        setFont(tree.getFont().deriveFont((value instanceof TestCollectionNode) ? Font.BOLD : Font.PLAIN));
        setToolTipText((value instanceof TestNode) ? ((TestNode) value).getFileName() : null);
        return this;
    }
}
