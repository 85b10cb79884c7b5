/*
 * Base for the package node's actions: getPopup has the subclass build packagePopup once, then
 * records the chosen path in popSelection for the menu's actions; repServer is the repository side
 * of the shared project server.
 */
package com.evrebex.client.developer.actions;

import com.evrebex.client.rservers.IRepository;
import com.evrebex.client.rservers.ServletComm;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * The actions on a package of the project tree.
 */
public abstract class PackageActions extends TreeActions {

    protected JPopupMenu packagePopup = null;
    protected IRepository repServer = ServletComm.getRepositoryServer();

    public JPopupMenu getPopup(TreePath selectedPath) {
        if (packagePopup == null) {
            createPopupMenus();
        }
        popSelection = selectedPath;
        return packagePopup;
    }
}
