package com.evrebex.adp_plugin.client.java.actions;

import com.evrebex.adp_plugin.client.TestsScreen;
import com.evrebex.adp_plugin.client.common.ADPMultiTabbedPane;
import com.evrebex.adp_plugin.client.common.Tasks;
import com.evrebex.client.EvreBex;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.common.gui.JNCSDialog;
import com.evrebex.client.developer.actions.ProjectActions;
import com.evrebex.client.rservers.ICompiler;
import com.evrebex.client.rservers.IProjectFile;
import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.util.SwingWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * this class implements the functions of the project tree in the adp client
 * implementation,mainly
 * it adds the project relative items to the popup menu as the compiling all of the packages
 * for the java and jsp files in a single function
 * as well as refreshing the current file tree
 */
public class ADPProjectActions extends ProjectActions {

  /**
   * to create the project popup menu
   * after creating the menu items, a listener is added to the items of the menu
   * in order to listen to the clicks
   *
   */
  protected void createPopupMenus() {
    projPopup = new JPopupMenu();
    JMenuItem projRefreshList = projPopup.add("Refresh");
    JMenuItem projAddFolder = projPopup.add("New Folder");
    JMenuItem projAddFile = projPopup.add("New File");
    JMenuItem projAddPackage = projPopup.add("Add Package");
    JMenuItem projCompileAllPackages = projPopup.add("Compile all packages in Project");
    ActionListener al = new ActionListener() {

      public void actionPerformed(ActionEvent ev) {
    	  SwingWorker worker = null ;
        if(ev.getSource() == projAddFolder) {
          addFolder(popSelection);
        } else if(ev.getSource() == projRefreshList) {
          worker = new SwingWorker() {

                public Object construct() {
                
                return refreshProject();
              }
                };       
      worker.start();
        } else if(ev.getSource() == projAddFile) {
          addFile(popSelection, null, true);
        } else if(ev.getSource() == projAddPackage) {
          addPackage(popSelection);
        } else if(ev.getSource() == projCompileAllPackages) {
          compileAllPackages(popSelection);
        }
      }
    };
    projAddFolder.addActionListener(al);
    projAddFile.addActionListener(al);
    projRefreshList.addActionListener(al);
    projAddPackage.addActionListener(al);
    projCompileAllPackages.addActionListener(al);
  }

  public void afterAddPackage(NCPackage pkg, TreePath newPath) {
  }

  /**
   * this function compiles all the packages contained in the project
   * as the java and the jsp files
   * @param selectedPath : the path of the project that we want to compile its packages
   */
  public void compileAllPackages(TreePath selectedPath) {
    ICompiler compServer = ServletComm.getCompileServer();
    User cuser = EvreBex.getUser();
    Tasks.getInstance().clearTasks();
    // before the compilation we need to save all documents
    editor.saveAllDocuments();
    ResultObject ro = compServer.compileAllPackagesInProject(cuser
        .getAccountId(), cuser.getId(), EvreBex.getProject().getId());
    if(ro.error != null) {
      new JNCSDialog(EvreBex.parent, 0, true, ro);
      return;
    }
    HashMap tasks = (HashMap) ro.result;
    Tasks.getInstance().showTasks(tasks, ADPMultiTabbedPane.getActiveInstance());
  }
  
  public Object refreshProject(){
	   if(EvreBex.getProject()==null)
	      return null;
	  
	   ArrayList expandedPaths= getProjectExpandedPaths(TestsScreen.getInstance().getProjectTree());
	   IProjectFile pfServer = ServletComm.getProjectServer();
	    Hashtable proj = pfServer.getProject(EvreBex.getUser().getId(), EvreBex.getProject().getId());
	    if(proj.containsKey(Constants.HK_ERROR)) {
	      ResultObject ro = new ResultObject();
	      ro.errorDetails = proj.get(Constants.HK_ERROR_DETAILS);
	      ro.suggestion = proj.get(Constants.HK_SUGGESTION);
	      ro.error = proj.get(Constants.HK_ERROR);
	      if(ro.errorDetails != null) {
	        new JNCSDialog(EvreBex.parent, 0, true, ro);
	        return null;
	      } else if(ErrorDialog.handleError(proj) == 0) {
	        return null;
	      }
	    }
	    final Project project = (Project) proj.get(Constants.HK_PROJECT_OBJECT);
	    Runnable show = new Runnable() { //the tree changes on the event thread, also when a worker refreshes
	      public void run() {
	        TestsScreen.getInstance().getProjectTree().setModel(project);
	        EvreBex.setProject(project);
	        project.setName("AdpProject");
	        restoreProjectExpandedPaths(TestsScreen.getInstance().getProjectTree(),expandedPaths);
	      }
	    };
	    try {
	      if(SwingUtilities.isEventDispatchThread()) show.run(); else SwingUtilities.invokeAndWait(show);
	    } catch(Exception e) {
	      e.printStackTrace();
	    }
	 
	    
	  return null;
  }
  
  public ArrayList getProjectExpandedPaths(JTree tree){
	  ArrayList expandedPaths = new ArrayList();
	  for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath tp= tree.getPathForRow(i);
			if (tree.isExpanded(i)) {
				expandedPaths.add( tp);
			} 

		}
	  return expandedPaths;
	  
  }
  
  public void restoreProjectExpandedPaths(JTree tree,ArrayList expandedPaths){
	
	  for (int j = 0; j < tree.getRowCount() && expandedPaths.size()!=0; j++) {

			for (int i = 0; i < expandedPaths.size(); i++) {
				// paths are matched by their string form since the tree model has been replaced
				TreePath tpath = new TreePath(
				((TreePath) expandedPaths.get(i)).getPath());
				if (tpath.toString().equals(
						tree.getPathForRow(j).toString())) {
					tree.expandRow(j);
					expandedPaths.remove(i);
					break;
				}
			}

		}
		

	  
  }

  /**
   * caches the supplied instance ADPProjectActions and returns the cached instance
   * in all subsequent calls.
   */
  private static ADPProjectActions SINGLETON = new ADPProjectActions();

  /**
   * @return the cached ADPProjectActions instance
   */
  public static ADPProjectActions getADPReference() {
    return SINGLETON;
  }
}
