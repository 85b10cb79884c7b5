package com.evrebex.adp_plugin.client.java.actions;

import com.evrebex.adp_plugin.client.IAdpServer;
import com.evrebex.adp_plugin.client.actions.ADPFileActions;
import com.evrebex.adp_plugin.client.common.ADPMultiTabbedPane;
import com.evrebex.adp_plugin.client.common.Tasks;
import com.evrebex.client.EvreBex;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.common.gui.JNCSDialog;
import com.evrebex.client.developer.actions.PackageActions;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.util.SwingWorker;
import com.evrebex.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.help.CSH;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * this class is responsible for the implementation of the package-relative actions
 * such as adding a file, compiling a package, creating the popup menu for the package-items in the tree
 */
public class ADPPackageActions extends PackageActions {

  /**
   * creates the package popup menu and its listeners
   */
  protected void createPopupMenus() {
    // Each call builds a fresh popup. Both items share one listener, which tells them apart by
    // event source.
    packagePopup = new JPopupMenu();
    JMenuItem pkgAddFile = packagePopup.add("New File");
    CSH.setHelpIDString(pkgAddFile, "adding_a_new_file_to_the_package_htm");
    JMenuItem pkgCompile = packagePopup.add("Compile Package");
    CSH.setHelpIDString(pkgCompile, "compiling_the_project_htm");

    ActionListener al = new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        if(ev.getSource() == pkgAddFile) {
          addFile(popSelection, null, true);
        } else if(ev.getSource() == pkgCompile) {
          
          // The package compile runs on a SwingWorker so the server call does not hold the event
          // thread. Its return value is always null.
          SwingWorker worker = new SwingWorker() {

            public Object construct() {
              
          return compilePackage(popSelection);
            }
          };
          worker.start();

        }
      }
    };
    pkgAddFile.addActionListener(al);
    pkgCompile.addActionListener(al);
  }

  /**
   * add the file in the stated directory after posting a name input
   * into the database
   * 
   * @param selectedPath
   *            path refers to the extended node
   * @param filename the new file name typed by the user, if it is null
   * a message will appear to enter the file name
   * @param openFile a flag to refer to the new created file being opened or not
   */
  public NCFile addFile(TreePath selectedPath, String filename, boolean openFile) {
    // With no name given the user is asked; cancelling yields null and nothing is added.
    if(null == filename) {
      filename = JOptionPane
          .showInputDialog(EvreBex.parent,
              "Enter file name. Please specify the FILE EXTENSION.");
    }
    // the name is empty
    if(filename == null || filename.trim().length() == 0)
      return null;
    // a java file name has to be a valid identifier
    if((filename.endsWith(".java")) && (Util.checkPackageName(filename) == false)) {
      // Reached only for ".java" names that fail Util.checkPackageName. Other extensions are not
      // checked here.
      JOptionPane.showMessageDialog(EvreBex.parent, filename
          + " : is not a valid identifier");
      return null;
    }
    String packName = getPackageName(selectedPath);
    // The tree node is inserted only after the server reports success, so a failed add leaves the
    // tree unchanged.
    ResultObject ul = repServer.addFile(new Long(EvreBex.getProject().getId()), new Long(EvreBex
        .getUser().getId()), packName, filename);
    if(ErrorDialog.handleError(ul) == 0) {
      return null;
    } else {
      NCFile file = (NCFile) ul.result;
      file.setParentObject(selectedPath.getLastPathComponent());
      MutableTreeNode last_node = (MutableTreeNode) selectedPath.getLastPathComponent();
      // The new file is appended as the last child of the selected node.
      last_node.insert(file, last_node.getChildCount());
      if(openFile) {
        // The opener is given the full path down to the new file, not the package path.
        selectedPath = selectedPath.pathByAddingChild(file);
        ADPFileActions.getADPReference().openFile(selectedPath);
      }
      return file;
    }
  }

  /**
   * saves all documents and compiles the selected package
   *
   * @param selectedPath the path of the package to compile
   */
  public Object compilePackage(TreePath selectedPath) {
    IAdpServer iserver = (IAdpServer) IAdpServer.getInstance();
    String packName = getPackageName(selectedPath);
    Tasks.getInstance().clearTasks();
    // before the compilation we need to save all documents
    editor.saveAllDocuments();
    // This runs after saveAllDocuments so the server compiles the saved content.
    ResultObject ro = ((IAdpServer) iserver).compilePackage(packName, EvreBex
        .getProject().getId(), user.getId());
    // An error with details shows the details dialog and stops. Otherwise handleError decides, and
    // a nonzero answer goes on to the task display.
    if(ro.error != null) {
      if(ro.errorDetails != null) {
        new JNCSDialog(EvreBex.parent, 0, true, ro);
        return null;
      } else if(ErrorDialog.handleError(ro) == 0) {
        return null;
      }
    }
    if(ro.result != null && !ro.result.toString().equals("Dispatched Successfully")) {
      HashMap tasks = (HashMap) ro.result;
      Tasks.getInstance().showTasks(tasks, ADPMultiTabbedPane.getActiveInstance());
    }
    return null;
  }

  /**
   * caches the supplied instance ADPPackageActions and returns the cached instance
   * in all subsequent calls.
   */
  private static ADPPackageActions SINGLETON = new ADPPackageActions();

  /**
   * @return the cached ADPPackageActions instance
   */
  public static ADPPackageActions getReference() {
    return SINGLETON;
  }
}
