/*
 * Builds the project tree's directory popup with New Folder and New File entries, and acts on
 * popSelection. Both entries share one listener that picks the action by comparing the event
 * source. After a file is added, afterAddFile opens it through the shared ADPFileActions instance.
 * One eagerly created instance is returned by getReference.
 */
package com.evrebex.adp_plugin.client.actions;

import com.evrebex.client.developer.actions.DirectoryActions;
import com.evrebex.util.SwingWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

public class ADPDirectoryActions extends DirectoryActions
{

	/**
	 * Creates popups for the tree.
	 */
	protected void createPopupMenus()
	{
		dirPopup = new JPopupMenu();
		JMenuItem dirAddFolder = dirPopup.add( "New Folder" );
		JMenuItem dirAddFile = dirPopup.add( "New File" );
		
		// One listener serves both items: comparing the event source with each item picks the
		// action, and any other source does nothing.
		ActionListener al = new ActionListener()
			{
				public void actionPerformed( ActionEvent ev )
				{
					SwingWorker worker = null;
					if ( ev.getSource() == dirAddFolder ) {	
						addFolder ( popSelection );
					} else if ( ev.getSource() == dirAddFile ) {
						addFile ( popSelection, null, true );
					}
				}
			};
		dirAddFolder.addActionListener ( al );
		dirAddFile.addActionListener ( al );
	}
	
	public void afterAddFile(TreePath selectedPath)
	{
		// Opens the newly added file through the language-specific file actions, so it appears in
		// the editor.
		ADPFileActions.getADPReference().openFile(selectedPath);
	}
	
   // Singleton
    private static ADPDirectoryActions SINGLETON = new ADPDirectoryActions();

    public static ADPDirectoryActions getReference()
    {
        return SINGLETON;
    }


}
