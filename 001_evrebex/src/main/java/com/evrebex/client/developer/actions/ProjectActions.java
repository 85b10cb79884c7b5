/*
 * Base for the project node's actions: the popup menu, built once by the subclass, and adding a
 * package, which asks for a name, checks it, creates it through the repository server and inserts
 * the returned package into the open project before handing it to afterAddPackage.
 */
package com.evrebex.client.developer.actions;

import com.evrebex.client.EvreBex;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.util.Util;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * The actions on the project node of the project tree.
 */
public abstract class ProjectActions extends TreeActions {

    protected JPopupMenu projPopup = null;

    public JPopupMenu getPopup(TreePath selectedPath) {
        // createPopupMenus has to set projPopup; if it doesn't, each call builds the menus again
        // and returns null.
        if (projPopup == null) {
            createPopupMenus();
        }
        popSelection = selectedPath;
        return projPopup;
    }

    /**
     * Adds a package to the project's java_src folder.
     */
    public void addPackage(TreePath selectedPath) {
        String name = JOptionPane.showInputDialog(EvreBex.parent, "Enter package name");
        // Cancel gives null and an empty or blank entry gives nothing to add; both return without
        // contacting the server.
        if (name == null || name.trim().length() == 0) {
            return;
        }
        if (!Util.checkPackageName(name.trim())) {
            JOptionPane.showMessageDialog(EvreBex.parent, name + " : is not a valid package name");
            return;
        }
        Project project = EvreBex.getProject();
        ResultObject ro = ServletComm.getRepositoryServer().addPackage(new Long(project.getId()), new Long(EvreBex.getUser().getId()), name.trim());
        // On an error reply the user is told and the local project stays unchanged.
        if (ErrorDialog.handleError(ro) == 0) {
            return;
        }
        NCPackage pkg = (NCPackage) ro.result;
        // The package goes into the local project before its path to the root is built for
        // afterAddPackage.
        project.insertPackage(pkg);
        afterAddPackage(pkg, new TreePath(pkg.getPathToRoot().toArray()));
    }

    /**
     * Called with the package just added and its path.
     */
    public void afterAddPackage(NCPackage pkg, TreePath newPath) {
    }
}
