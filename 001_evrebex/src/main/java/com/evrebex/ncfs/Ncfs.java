/*
 * Queues project changes and sends them to the project server in the order they were added;
 * postProjectChangeEvents drains the whole queue, and only DELETE events cause a call. For a
 * delete, whether the file's parent is an NCPackage picks the file kind, the owner id and the path
 * or package name sent. One shared instance is reached through getInstance.
 */
package com.evrebex.ncfs;

import com.evrebex.client.EvreBex;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.developer.actions.TreeActions;
import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.ResultObject;

import java.util.Vector;

import javax.swing.tree.TreePath;

/**
 * The client's view of the project's files on the server: changes made in the
 * project tree are queued here and posted to the project server.
 */
public class Ncfs {

    Vector events = new Vector();

    public void addProjectChangeEvent(ProjectChangeEvent pce) {
        events.add(pce);
    }

    public void postProjectChangeEvents() {
        while (!events.isEmpty()) {
            // Each event is removed before it is handled, so one that fails is not sent again.
            ProjectChangeEvent pce = (ProjectChangeEvent) events.remove(0);
            if (pce.getType() == ProjectChangeEvent.DELETE) {
                NCFile ncf = pce.getFile();
                TreePath path = ncf.getPathToRootAsTreePath();
                boolean inPkg = ncf.getParent() instanceof NCPackage;
                long projectId = EvreBex.getProject().getId();
                // A package file sends the package id, an empty path and the package name; a
                // project file sends the project id, its directory path and null.
                ResultObject ro = ServletComm.getProjectServer().deleteFile(inPkg ? Constants.PACKAGE_FILE : Constants.PROJECT_FILE,
                    inPkg ? TreeActions.getPackageId(path) : projectId, inPkg ? "" : TreeActions.getDirPath(path), ncf.getName(),
                    EvreBex.getUser().getId(), new Long(projectId), inPkg ? TreeActions.getPackageName(path) : null);
                ErrorDialog.handleError(ro);
            }
        }
    }

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static Ncfs SINGLETON = new Ncfs();

    public static Ncfs getInstance() {
        return SINGLETON;
    }
}
