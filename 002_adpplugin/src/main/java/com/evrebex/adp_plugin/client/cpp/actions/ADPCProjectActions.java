/*
 * Builds the popup menu for the C/C++ project tree and carries out its actions. One listener
 * serves all three items (Refresh, New Folder, New File) and tells them apart by event source. New
 * File asks the user for a name, has the server create the file under the selected directory, adds
 * it to the tree and opens it in the editor. Refresh reloads the project from the server, swaps
 * the tree model on the event thread and re-expands the rows that were open before.
 */
package com.evrebex.adp_plugin.client.cpp.actions;

import com.evrebex.adp_plugin.client.cpp.CTestsScreen;
import com.evrebex.adp_plugin.client.cpp.IAdpCServer;
import com.evrebex.client.EvreBex;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.common.gui.JNCSDialog;
import com.evrebex.client.developer.actions.ProjectActions;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.lookandfeel.EvreBexOptionPane;
import com.evrebex.util.SwingWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class ADPCProjectActions extends ProjectActions{
	
	@Override
	protected void createPopupMenus() {
		projPopup = new JPopupMenu();
		final JMenuItem projRefreshList = projPopup.add("Refresh");
		final JMenuItem projAddFolder = projPopup.add("New Folder");
		final JMenuItem projAddFile = projPopup.add("New File");
		
		// Folder creation is passed to ADPCDirectoryActions, and new files are handled by addFile.
		// Refresh runs its server call on a SwingWorker, off the event dispatch thread.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
					SwingWorker worker = null;
					if(ev.getSource()==projAddFolder) 
					{
						ADPCDirectoryActions.getReference().addFolder(popSelection);
						
					}
				
					
					else if(ev.getSource()==projRefreshList) {
							worker = new SwingWorker() {
								public Object construct() {
									return refreshProject();
								}
							};
							worker.start();
					}
					else if(ev.getSource()==projAddFile) {
						addFile(popSelection, null, true);
					}
					
					
				}
			};
			projAddFolder.addActionListener(al);
			projAddFile.addActionListener(al);
			projRefreshList.addActionListener(al);
		}
	
	
	@Override
	public NCFile addFile(TreePath treePath, String fileName, boolean value) {
		
	  String filename = JOptionPane.showInputDialog(
	                       EvreBex.parent,
	                       "Enter file name with proper extension.",
	                       "inputValue",
	                       JOptionPane.INFORMATION_MESSAGE);
		// Cancel gives null and a blank name returns null, so the server is never called for
		// either.
		if ((filename == null) || (filename.trim().length() == 0))
			return null;
		// dir_path stays empty when the selection is the project root. For a directory, it joins
		// every path element after the root, so a path of project, src, util gives "/src/util".
		String dir_path = "";
		if (!(treePath.getLastPathComponent() instanceof Project)
				&& (treePath.getLastPathComponent() instanceof Directory)) {
			Object[] path = treePath.getPath();
			for (int i = 1; i < path.length; i++) {
				dir_path = dir_path + "/";
				dir_path = dir_path + path[i];
			}
		}
		IAdpCServer iserver = IAdpCServer.getInstance();
		ResultObject result = iserver.addFile(filename,EvreBex.getProject().getName(), dir_path, EvreBex.getUser().getId());
		// A non-null error is shown to the user and ends the call without touching the tree.
		if (result.error != null){
			EvreBexOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), result.error);
			return null;
		} else {
			NCFile file = (NCFile) result.result;
			// The check ignores case, so "main.cpp" and "x.C" become compilable while "x.h" does
			// not.
			if(file.getName().toUpperCase().endsWith(".C") || 
					file.getName().toUpperCase().endsWith(".CPP")){
				file.setCanBeCompiled(true);
			}
			file.setParentObject(treePath.getLastPathComponent());

			// The selected node must be a MutableTreeNode. The file goes in as its last child, and
			// the extended path lets openFile find the new node.
			MutableTreeNode last_node = (MutableTreeNode)treePath.getLastPathComponent();
			last_node.insert(file, last_node.getChildCount());
			treePath = treePath.pathByAddingChild(file);
			// calling editor to open the file
			ADPCFileActions.getInstance().openFile(treePath);
			return file;
		}
	}

	
	/**
	 * Method to refresh the Project, it goes to the server and receives the most recent details of the project
	 */
	public Object refreshProject() {
		if(EvreBex.getProject()==null)return null;
		// Expanded paths are read before the model is replaced, because the rows must be recorded
		// while the old tree is still shown.
		ArrayList expandedPaths = getProjectExpandedPaths(CTestsScreen.getCInstance().getProjectTree());
		IAdpCServer adpServer = IAdpCServer.getInstance();
		Hashtable proj = adpServer.getAdpCProject(EvreBex.getUser().getId(), EvreBex.getUser().getAccountId(), EvreBex.getUser().getName(), new ArrayList());
		if(proj.containsKey(Constants.HK_ERROR)){
    		ResultObject ro = new ResultObject();
    		ro.errorDetails = proj.get(Constants.HK_ERROR_DETAILS);
    		ro.suggestion = proj.get(Constants.HK_SUGGESTION);
    		ro.error =  proj.get(Constants.HK_ERROR);
    		// If error details exist, JNCSDialog shows them and the refresh stops. Otherwise a
    		// return of 0 from ErrorDialog.handleError stops it, and any other value goes on to
    		// read the project object.
    		if(ro.errorDetails!=null){
    			new JNCSDialog(EvreBex.parent, 0, true, ro);
    			return null;
    		}
    		if(	ErrorDialog.handleError(proj)==0)
    			return null;
    	}
		final Project project= (Project) proj.get(Constants.HK_PROJECT_OBJECT);
		Runnable show = new Runnable() { //the tree changes on the event thread, also when a worker refreshes
			public void run() {
				CTestsScreen.getCInstance().getProjectTree().setModel(project);
				CTestsScreen.getCInstance().getProjectTree().updateUI();
				EvreBex.setProject(project);
				restoreProjectExpandedPaths(CTestsScreen.getCInstance().getProjectTree(), expandedPaths);
			}
		};
		try {
			// invokeAndWait blocks a worker thread until the tree is updated. Exceptions are only
			// printed, and the method returns null either way.
			if(SwingUtilities.isEventDispatchThread()) show.run(); else SwingUtilities.invokeAndWait(show);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * returns the expanded paths of the given tree.
	 * @param tree
	 */
	public ArrayList getProjectExpandedPaths(JTree tree){
		ArrayList expandedPaths = new ArrayList();
		// Only visible rows are examined, so an expanded node beneath a collapsed parent is not
		// recorded.
		for ( int i = 0; i < tree.getRowCount(); i++ ) {
			TreePath tp = tree.getPathForRow( i );
			if (tree.isExpanded(i)) {
				expandedPaths.add(tp);
			}
		}
		return expandedPaths;
		
	}
	/**
	 * restores the expanded paths of the project tree
	 * @param expandedPaths
	 */
	public void restoreProjectExpandedPaths(JTree tree, ArrayList expandedPaths){
		// Paths are matched by their string form because the new model holds different objects.
		// Expanding row j reveals its children as later rows, so nested paths can match. Each
		// matched entry is removed from the caller's list, and the loop ends once the list is
		// empty.
		for(int j=0;j<tree.getRowCount()&&expandedPaths.size()!=0;j++){
			for(int i = 0; i<expandedPaths.size(); i++){
				TreePath tpath = new TreePath(((TreePath)expandedPaths.get(i)).getPath());
			if(tpath.toString().equals(tree.getPathForRow(j).toString())){
						tree.expandRow(j);
						expandedPaths.remove(i);
						break;
					}
			}
		}
	}
	
	
	/**
	 * Created eagerly when the class loads.
	 */
	private static ADPCProjectActions SINGLETON = new ADPCProjectActions();
	/**
	 * returns the singleton instance of the class
	 */
	public static ADPCProjectActions getADPReference() {
		return SINGLETON;
	}
}
