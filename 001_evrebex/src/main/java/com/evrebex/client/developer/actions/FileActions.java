package com.evrebex.client.developer.actions;

import com.evrebex.client.EvreBex;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.common.SwingSupport;
import com.evrebex.client.rservers.IProjectFile;
import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.ProjectUtil;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.editor.actions.ContentChangeEvent;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * The actions on a file of the project tree: open it in the editor from the
 * project server, save it from the editor, run it.
 */
public abstract class FileActions extends TreeActions {

    protected JPopupMenu filePopup = null;
    public boolean fileSavedIndicator = true;
    protected IProjectFile projServer = ServletComm.getProjectServer();

    private static FileActions REFERENCE = null;

    protected FileActions() {
        REFERENCE = this;
    }

    /**
     * @return the file actions of the running client
     */
    public static FileActions getInstance() {
        return REFERENCE;
    }

    public JPopupMenu getFilePopup(TreePath selectedPath) {
        if (filePopup == null) {
            createPopupMenus();
        }
        popSelection = selectedPath;
        return filePopup;
    }

    /**
     * Shows the file at the end of the path in the editor, loading it from the server first.
     */
    public synchronized Object openFile(TreePath selectedPath) {
        NCFile ncf = (NCFile) selectedPath.getLastPathComponent();
        if (editor.doesDocumentExist(ncf)) {
            editor.showDocument(ncf);
            return null;
        }
        String content = ncf.getContent();
        if (content == null) {
            boolean inPkg = ncf.getParent() instanceof NCPackage;
            long id = inPkg ? getPackageId(selectedPath) : EvreBex.getProject().getId();
            ResultObject ro = projServer.getTextFile(inPkg ? Constants.PACKAGE_FILE : Constants.PROJECT_FILE, id, inPkg ? "" : getDirPath(selectedPath),
                ncf.getName(), user.getId(), new Long(EvreBex.getProject().getId()), inPkg ? getPackageName(selectedPath) : null);
            if (ErrorDialog.handleError(ro) == 0) {
                return null;
            }
            content = (String) ro.result;
        }
        editor.setDocument(content, ncf, getSyntax(ncf.getName()), ncf.getName(), true);
        return null;
    }

    /**
     * Opens a package file named like "pkg.Class.java".
     */
    public boolean openFile(String key) {
        NCFile ncf = ProjectUtil.getInstance().getPackageFile(EvreBex.getProject(), key);
        if (ncf == null) {
            return false;
        }
        openFile(ncf.getPathToRootAsTreePath());
        return true;
    }

    public void saveFile(TreePath selectedPath) throws Exception {
        saveFileFromEditor(selectedPath, editor.getDocument((NCFile) selectedPath.getLastPathComponent()));
    }

    /**
     * Stores the contents on the server and tells the editor; null contents (file not open) save nothing.
     */
    protected abstract void saveFileFromEditor(TreePath selectedPath, String fileContents) throws Exception;

    public void postSave(ContentChangeEvent cce) {
        if (!(cce.getKey() instanceof NCFile)) {
            return;
        }
        try {
            saveFileFromEditor(((NCFile) cce.getKey()).getPathToRootAsTreePath(), cce.getContent());
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(EvreBex.parent, "The file could not be saved: " + e.getMessage());
        }
    }

    /**
     * Opens a file of the project's web folders in the browser.
     */
    public void runProjectFile(TreePath selectedPath) {
        String dir = getDirPath(selectedPath);
        String url = getRunAddress((dir.length() > 0 ? dir.substring(1) + "/" : "") + ((NCFile) selectedPath.getLastPathComponent()).getName());
        if (url != null) {
            SwingSupport.showDocument(url);
        }
    }

    public static int getSyntax(String name) {
        String n = name.toUpperCase();
        if (n.endsWith(".JAVA")) {
            return Constants.JAVA_SYNTAX;
        } else if (n.endsWith(".HTML") || n.endsWith(".HTM")) {
            return Constants.HTML_SYNTAX;
        } else if (n.endsWith(".JSP")) {
            return Constants.JSP_SYNTAX;
        } else if (n.endsWith(".C") || n.endsWith(".CPP") || n.endsWith(".H")) {
            return Constants.C_SYNTAX;
        }
        return Constants.NO_SYNTAX;
    }
}
