/*
 * Supplies the context menu for directory nodes in the C/C++ project tree and creates folders on
 * the server. The menu's two items share one listener that checks the event source: "New Folder"
 * runs addFolder on the popup's selected path, and "New File" goes to the project actions
 * singleton. addFolder builds a slash-separated server path from the selected tree path, calls
 * IAdpCServer, and appends the returned Directory under the selected node. One shared instance is
 * kept in a static field and returned by getReference.
 */
package com.evrebex.adp_plugin.client.cpp.actions;

import com.evrebex.adp_plugin.client.cpp.IAdpCServer;
import com.evrebex.client.EvreBex;
import com.evrebex.client.developer.actions.DirectoryActions;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.lookandfeel.EvreBexOptionPane;
import com.evrebex.util.SwingWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class ADPCDirectoryActions extends DirectoryActions {

	@Override
	protected void createPopupMenus() {
		dirPopup = new JPopupMenu();
		final JMenuItem dirAddFolder = dirPopup.add("New Folder");
		final JMenuItem dirAddFile = dirPopup.add("New File");

		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				SwingWorker worker = null;
				// Both items act on popSelection, the tree path the popup was opened for.
				if(ev.getSource() == dirAddFolder)addFolder(popSelection);
				else if(ev.getSource() ==dirAddFile)ADPCProjectActions.getADPReference().addFile(popSelection, null, true);
			}
		};
		dirAddFolder.addActionListener(al);
		dirAddFile.addActionListener(al);
	}
	@Override
	public void addFolder(TreePath treePath) {
		// A null path, a cancelled dialog or a blank name each return before any server call,
		// leaving the tree unchanged.
		if (treePath == null)
			return;
		String dirName = null;
		dirName = JOptionPane.showInputDialog((EvreBex.getParentAsFrameOrNull()),
		"Enter directory name");
		if ((dirName == null) || (dirName.trim().length() == 0))
			return;

		// The path stays empty when the selected node is the Project or is not a Directory, so the
		// folder is created at the project root. Example: for the path [root, src, lib] the loop
		// skips index 0 and yields "/src/lib".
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
		ResultObject result = iserver.addFolder(dirName, EvreBex.getProject().getName(), dir_path, EvreBex.getUser().getId());
		// On a server error only the message is shown; nothing is added to the tree.
		if (result.error != null) {
			EvreBexOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(),
					result.error);
			return;
		} else {
			Directory directory = (Directory) result.result;
			directory.setParent((MutableTreeNode) treePath.getLastPathComponent());
			MutableTreeNode last_node = (MutableTreeNode) treePath
					.getLastPathComponent();
			// Inserting at getChildCount() appends the new directory after any existing children.
			last_node.insert(directory, last_node.getChildCount());
		}

	}

	/**
	 * Opens the newly added file in the editor by passing its path to the file actions instance.
	 */
	public void afterAddFile(TreePath selectedPath) {
		// opening the added file in the editor
		ADPCFileActions.getADPReference().openFile(selectedPath);
	}

	private static ADPCDirectoryActions SINGLETON = new ADPCDirectoryActions();
	/**
	 * returns the singleton instance of the class
	 */
	public static ADPCDirectoryActions getReference() {
		return SINGLETON;
	}

}
