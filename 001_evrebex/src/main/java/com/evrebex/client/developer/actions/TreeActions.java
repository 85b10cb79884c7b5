package com.evrebex.client.developer.actions;

import com.evrebex.client.EvreBex;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.editor.NCEditor;

import javax.swing.JOptionPane;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * What the actions on the nodes of the project tree share: the node the popup
 * menu was opened on, the editor, the user, adding folders and files through
 * the project server, and the location of a node.
 */
public abstract class TreeActions {

    protected TreePath popSelection = null;
    protected NCEditor editor = null;
    protected User user = null;

    public void init(Project project, NCEditor editor, Object owner) {
        this.editor = editor;
        this.user = EvreBex.getUser();
    }

    protected abstract void createPopupMenus();

    public void addFolder(TreePath selectedPath) {
        String name = JOptionPane.showInputDialog(EvreBex.parent, "Enter directory name");
        if (name == null || name.trim().length() == 0) {
            return;
        }
        ResultObject ro = ServletComm.getProjectServer().addDirectory(EvreBex.getProject().getId(), EvreBex.getUser().getId(), getDirPath(selectedPath), name.trim());
        if (ErrorDialog.handleError(ro) == 0) {
            return;
        }
        MutableTreeNode node = (MutableTreeNode) selectedPath.getLastPathComponent();
        node.insert((Directory) ro.result, node.getChildCount());
    }

    /**
     * Adds a file to the package, folder or project at the end of the path and opens it if asked.
     */
    public NCFile addFile(TreePath selectedPath, String filename, boolean openFile) {
        if (filename == null) {
            filename = JOptionPane.showInputDialog(EvreBex.parent, "Enter file name. Please specify the FILE EXTENSION.");
        }
        if (filename == null || filename.trim().length() == 0) {
            return null;
        }
        Object node = selectedPath.getLastPathComponent();
        long projectId = EvreBex.getProject().getId();
        long userId = EvreBex.getUser().getId();
        ResultObject ro = (node instanceof NCPackage)
            ? ServletComm.getRepositoryServer().addFile(new Long(projectId), new Long(userId), ((NCPackage) node).getName(), filename.trim())
            : ServletComm.getProjectServer().addProjectFile(projectId, userId, getDirPath(selectedPath), filename.trim());
        if (ErrorDialog.handleError(ro) == 0) {
            return null;
        }
        NCFile file = (NCFile) ro.result;
        file.setParentObject(node);
        ((MutableTreeNode) node).insert(file, ((MutableTreeNode) node).getChildCount());
        if (openFile) {
            afterAddFile(selectedPath.pathByAddingChild(file));
        }
        return file;
    }

    public void afterAddFile(TreePath selectedPath) {
        FileActions.getInstance().openFile(selectedPath);
    }

    /**
     * @return the folders of the path below the project, as "/dir/sub" ("" at the project)
     */
    public static String getDirPath(TreePath path) {
        StringBuffer sb = new StringBuffer();
        Object[] nodes = path.getPath();
        for (int i = 1; i < nodes.length; i++) {
            if (nodes[i] instanceof Directory) {
                sb.append("/").append(((Directory) nodes[i]).getName());
            }
        }
        return sb.toString();
    }

    public static String getPackageName(TreePath path) {
        NCPackage pkg = getPackage(path);
        return (pkg == null) ? "" : pkg.getName();
    }

    public static long getPackageId(TreePath path) {
        NCPackage pkg = getPackage(path);
        return (pkg == null) ? -1 : pkg.getId();
    }

    static NCPackage getPackage(TreePath path) {
        Object[] nodes = path.getPath();
        for (int i = nodes.length - 1; i >= 0; i--) {
            if (nodes[i] instanceof NCPackage) {
                return (NCPackage) nodes[i];
            }
        }
        return null;
    }

    /**
     * @return the address of the file relative to the user's web application, or null (the user is told)
     */
    public static String getRunAddress(String relative) {
        String base = EvreBex.getUser().getRunUrlWithoutFile();
        if (base == null) {
            JOptionPane.showMessageDialog(EvreBex.parent, "There is no run address for your project on the server.");
            return null;
        }
        return base + (base.endsWith("/") ? "" : "/") + relative;
    }
}
