package com.evrebex.adp_plugin.client.java.actions;

import com.evrebex.adp_plugin.client.IAdpServer;
import com.evrebex.adp_plugin.client.TestsScreen;
import com.evrebex.adp_plugin.client.actions.ADPFileActions;
import com.evrebex.adp_plugin.client.common.ADPMultiTabbedPane;
import com.evrebex.adp_plugin.client.common.AdpStatusBar;
import com.evrebex.adp_plugin.client.common.Tasks;
import com.evrebex.client.EvreBex;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.developer.common.ProcessTab;
import com.evrebex.client.rservers.IRun;
import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.ncfs.Ncfs;
import com.evrebex.ncfs.ProjectChangeEvent;

import java.util.Date;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

/**
 * this class is the implementation of the java-relative functions for files
 * it contains the compilation of the C/C++ connectors and java files
 * as well as the different execution of a java program
 * it is also the deletion of the java files with its effect on the editor
 */
public class ADPJavaFileActions extends ADPFileActions {

  /**
   * invokes the compilation action on a java file
   * 
   * @param selectedPath
   *            the path that references to the selected file which will
   *            be compiled
   */
  public Object compileFile(TreePath selectedPath) {
    // check that the selected file is of the correct type
    NCFile ncf = (NCFile) selectedPath.getLastPathComponent();
    // A file passes if it can be compiled or if its name ends in ".c" or ".cpp". The name is
    // upper-cased first, so "main.Cpp" is accepted too.
    if(!ncf.canBeCompiled() && !ncf.getName().toUpperCase().endsWith(".C") && !ncf.getName().toUpperCase()
        .endsWith(".CPP")) {
      JOptionPane.showMessageDialog(EvreBex.parent, "You cannot compile this file type");
      return null;
    }
    // save the file before compiling it
    fileSavedIndicator = false;
    // Tasks from an earlier compile are cleared so that only this compile's tasks are shown.
    Tasks.getInstance().clearTasks();
    try {
      saveFile(selectedPath);
      // wait until the save has completed
      try {
        // Polls every 500 ms. The loop ends only when fileSavedIndicator becomes true, or when the
        // sleep throws, which leaves the loop silently.
        while(!fileSavedIndicator) {
          Thread.sleep(500);
        }
      } catch (Exception ex) {
      }
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(EvreBex.parent, ex.getMessage());
      // A failed save puts the flag back to true before giving up, so it is not left false.
      fileSavedIndicator = true;
      return null;
    }

    ServletComm.getCompileServer();
    IAdpServer iserver = (IAdpServer) IAdpServer
        .getInstance();
    // gets the folder name and file name
    String dirPath = null;
    String packName = null;
    // C/C++ connectors are compiled separately; everything else is compiled as java or jsp
    if(!ncf.getName().toUpperCase().endsWith(".C") && !ncf.getName().toUpperCase().endsWith(".CPP")) {
      if(ncf.getParentObject() instanceof NCPackage) {
        packName = getPackageName(selectedPath);
      } else {
        dirPath = getDirPath(selectedPath);
      }
      String file_name = ncf.getName();
      // compile the class
      try {
        // drives the progress bar
        AdpStatusBar.getInstance().isetActiveMessage("Compiling " + file_name);
        // The parent decides the path. A file under an NCPackage is compiled as java by package
        // name; any other file is compiled as a JSP by directory path.
        if(ncf.getParentObject() instanceof NCPackage) {
          ResultObject ro = ((IAdpServer) iserver).compileJavaFile(packName, file_name,
                  new Long(EvreBex.getProject().getId()), new Long(user.getId()));
          // A zero from handleError ends the compile without showing any tasks.
          if(ErrorDialog.handleError(ro) == 0) {
            return null;
          }
          // "Dispatched Successfully" means there is nothing to list. Any other non-null result is
          // cast to a HashMap of tasks, so another type throws ClassCastException.
          if(ro.result != null && !ro.result.toString().equals("Dispatched Successfully")) {
            // output the building tasks
            HashMap tasks = (HashMap) ro.result;
            Tasks.getInstance().showTasks(tasks, ADPMultiTabbedPane.getActiveInstance());
          }
        } else {
          // compile the jsp on the server
          String out = new String(((IAdpServer) iserver).compileJSPFile(user.getId(), EvreBex
              .getProject().getId(), dirPath, file_name));
          TestsScreen.getInstance().showOutput(out);
        }
      } finally {
        // disable the progress bar
        AdpStatusBar.getInstance().iclearActiveMessage();
      }
    } else {
      // C/C++ files are compiled by directory path and project name, not by project id.
      dirPath = getDirPath(selectedPath);
      iserver.compileFile(dirPath, ncf.getName(), EvreBex.getProject().getName(), new Long(user
          .getId()));
    }
    return null;
  }

  /**
   * invokes the run on a java file
   * 
   * @param selectedPath
   *            the path that references to the selected file which will be
   *            run
   */
  public void runFile(TreePath selectedPath) {
    String dirPath = null;
    IAdpServer iserver;
    NCFile ncf = (NCFile) selectedPath.getLastPathComponent();
    if(!ncf.getName().toUpperCase().endsWith(".C") && !ncf.getName().toUpperCase().endsWith(".CPP"))
    {
      if(ncf.getParent() instanceof NCPackage) {
        String pkgName = getPackageName(selectedPath);
        NCFile file = (NCFile) selectedPath.getLastPathComponent();
        String fileName = file.getName();
        // The class name is the package plus the file name up to its first dot, e.g. "com.x" and
        // "Main.java" give "com.x.Main". A name with no dot makes substring throw.
        String className = pkgName + "."
        + fileName.substring(0, fileName.indexOf("."));
        IRun runServer = ServletComm.getRunServer();
        ResultObject ro = runServer.runClass(new Long(EvreBex.getUser().getId()), new Long(
            EvreBex.getProject().getId()), className, "");
        if(ro.result != null && !ro.result.toString().equals("Dispatched Successfully")) {
          // The time in milliseconds is appended so that each run gets its own tab id.
          String id = className + new Date().getTime();
          ProcessTab pt = new ProcessTab(id, className);
          pt.initComponents();
          ADPMultiTabbedPane.getActiveInstance().addTab(pt);
          ADPMultiTabbedPane.getActiveInstance().setSelectedTab(pt.getId());
          String str = "";
          if(ro.result != null)
            str += ro.result.toString();
          if(ro.error != null)
            str += ro.error.toString();
          pt.getOutputArea().setText(str);
        }
        // The suggestion is shown whether or not an output tab was opened.
        if(ro.suggestion != null)
          ErrorDialog.showSuggestion(ro);
      } else {
        runProjectFile(selectedPath);
      }
    } else {
      // gets the folder name and file name
      dirPath = getDirPath(selectedPath);
      iserver = (IAdpServer) IAdpServer.getInstance();
      iserver.runFile(dirPath, ncf.getName(), EvreBex.getProject().getName(), new Long(user.getId()));
    }
  }

  /**
   * delete the selected file
   * 
   * @param selectedPath
   *            the selected file path
   */
  protected void deleteFile(TreePath selectedPath) {
    int confirm = JOptionPane.showConfirmDialog(EvreBex.getParentAsFrameOrNull(),
        "Do you want to delete this file?", "Delete confirmation", JOptionPane.YES_NO_OPTION);
    if(confirm != JOptionPane.YES_OPTION) {
      return;
    }
    NCFile ncf = (NCFile) selectedPath.getLastPathComponent();
    // The change event is queued and posted while the file is still attached to its parent.
    ProjectChangeEvent pce = new ProjectChangeEvent(2, ncf);
    Ncfs.getInstance().addProjectChangeEvent(pce);
    Ncfs.getInstance().postProjectChangeEvents();
    // delete the node from the model; the project tree is updated through the ncfs events
    ncf.removeFromParent();
    // Only a document already open in the editor is closed.
    if(editor.doesDocumentExist(ncf)) {
      editor.closeDocument(ncf);
    }
  }
}
