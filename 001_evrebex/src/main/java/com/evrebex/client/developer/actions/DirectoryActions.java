package com.evrebex.client.developer.actions;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * The actions on a folder of the project tree.
 */
public abstract class DirectoryActions extends TreeActions {

    protected JPopupMenu dirPopup = null;

    public JPopupMenu getPopup(TreePath selectedPath) {
        if (dirPopup == null) {
            createPopupMenus();
        }
        popSelection = selectedPath;
        return dirPopup;
    }
}
