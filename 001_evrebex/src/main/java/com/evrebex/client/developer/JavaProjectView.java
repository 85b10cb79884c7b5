package com.evrebex.client.developer;

import com.evrebex.client.EvreBex;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.common.IJTreeListener;
import com.evrebex.client.common.JTreeSupport;
import com.evrebex.client.developer.actions.FileActions;
import com.evrebex.client.developer.actions.TreeActions;
import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of the Java project open in the full IDE's development screen;
 * SINGLETON is the open view, null while no project is open there. A file
 * double-clicked in it is shown in the development screen's editor.
 */
public class JavaProjectView extends JScrollPane implements IJTreeListener {

    public static JavaProjectView SINGLETON = null;

    /**
     * Opens the user's project from the project server; false (the user is told) when it can't.
     */
    public static boolean openProject(long projectId) {
        Hashtable ht = ServletComm.getProjectServer().getProject(EvreBex.getUser().getId(), projectId);
        if (ErrorDialog.handleError(ht) == 0) {
            return false;
        }
        Project project = (Project) ht.get(Constants.HK_PROJECT_OBJECT);
        EvreBex.setProject(project);
        JTree tree = new JTree((TreeModel) project);
        JTreeSupport.addIJTreeListener(tree, SINGLETON = new JavaProjectView());
        SINGLETON.setViewportView(tree);
        return true;
    }

    public void doubleLeftClicked(TreePath path) {
        if (!(path.getLastPathComponent() instanceof NCFile)) {
            return;
        }
        NCFile ncf = (NCFile) path.getLastPathComponent();
        boolean inPkg = ncf.getParent() instanceof NCPackage;
        long projectId = EvreBex.getProject().getId();
        ResultObject ro = ServletComm.getProjectServer().getTextFile(inPkg ? Constants.PACKAGE_FILE : Constants.PROJECT_FILE,
            inPkg ? TreeActions.getPackageId(path) : projectId, inPkg ? "" : TreeActions.getDirPath(path), ncf.getName(),
            EvreBex.getUser().getId(), new Long(projectId), inPkg ? TreeActions.getPackageName(path) : null);
        if (ErrorDialog.handleError(ro) != 0) {
            DevelopmentScreen.getInstance().getEditor().setDocument((String) ro.result, ncf, FileActions.getSyntax(ncf.getName()), ncf.getName(), false);
        }
    }

    public void singleLeftClicked(TreePath path) {
    }

    public void popup(TreePath path, MouseEvent ev, Component invoker) {
    }

    public void treeExpanded(TreePath path) {
    }
}
