/*
 * Builds the tasks tab as a tree of tasks inside a scroll pane, and a double click on a compile
 * error opens that file in the editor at the error's line. C/C++ errors are found by their path in
 * the current project, and other compile errors by a dotted package key. In both cases the file is
 * opened through the ADP file actions before the editor jumps to the line.
 */
package com.evrebex.adp_plugin.client.common;

import com.evrebex.adp_plugin.client.actions.ADPFileActions;
import com.evrebex.client.EvreBex;
import com.evrebex.client.developer.TasksTab;
import com.evrebex.client.developer.TasksTreeCellRenderer;
import com.evrebex.dataobjects.CCompilerError;
import com.evrebex.dataobjects.CompileError;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ProjectUtil;
import com.evrebex.editor.NCEditor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * This class creates the tasks tab
 */
public class AdpTasksTab extends TasksTab
{

	public AdpTasksTab(String id, String name, NCEditor editor) {
		super(id, name, editor);
	}
	
	/**
	 * Creates a fresh empty root and tree, adds the double-click listener and puts the tree in the
	 * centre of the tab.
	 */
	public void setComponents()
	{
		root = new DefaultMutableTreeNode();
		tasksTree = new JTree(new DefaultTreeModel(root));
		ML ml = new ML();
		tasksTree.addMouseListener( ml);
		// Hiding the root makes each file or error group a top-level row.
		tasksTree.setRootVisible(false);
		tasksTree.setCellRenderer( new TasksTreeCellRenderer() );
		sp = new JScrollPane(tasksTree);
		add("Center", sp);
		sp.setForeground( BG_GROUND);
		sp.setBackground( BG_GROUND);	
		tasksTree.setBackground( BG_GROUND);
		// A row height of -1 lets the renderer size each row by itself.
		tasksTree.setRowHeight(-1);
		validate();
	}

	
	//inner class mouse listener: a double click on a compile error opens the file at its line
		class ML extends MouseAdapter
		{
			
			public void mouseClicked( MouseEvent me)
			{
				
				if ( ! (me.getClickCount() == 2 ) ) return;
								
				if ( me.getSource() == tasksTree) 
				{
					TreePath tp = tasksTree.getSelectionPath();
					if (!( tp.getLastPathComponent() instanceof DefaultMutableTreeNode )) return;
					DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) tp.getLastPathComponent();
					if (dmtn.getUserObject() instanceof CCompilerError && editor != null)
					{
						// a C/C++ error names its file by its path in the project
						CCompilerError cce = (CCompilerError) dmtn.getUserObject();
						// The path is split on '/', so "src/io/read.c" becomes
						// {"src","io","read.c"}, and the last slot of the result holds the
						// matching NCFile or null.
						Object[] found = ProjectUtil.getInstance().findFileInProjectAndRetrievePath(EvreBex.getProject(), cce.fullFileName.trim().split("/"));
						if (found[found.length - 1] == null)
						{
							JOptionPane.showMessageDialog(EvreBex.parent, "File Not Found");
							return;
						}
						ADPFileActions.getADPReference().openFile(((NCFile) found[found.length - 1]).getPathToRootAsTreePath());
						// The error's line text is trimmed and reduced by one, so " 12" jumps to
						// 11.
						editor.goToLineNumber(Integer.parseInt(cce.lineNo.trim()) - 1, true);
						return;
					}
					if ( ! (dmtn.getUserObject() instanceof CompileError ) ) return;
					
					
					CompileError ce = (CompileError) dmtn.getUserObject();
					
					if (ce.lineNo != null)
					{
						String fileName = ce.fullFileName;
						Integer lineNum = ce.lineNo;
						
						// Both kinds of separator become dots, so "pkg/util/Foo.java" gives the
						// key "pkg.util.Foo.java", which is used both to look up the file and to
						// open it.
						fileName = fileName.replace('\\', '.');
						String key =   fileName.replace('/', '.');
						if (editor != null) 
						{
							Project proj = EvreBex.getProject();
							NCFile ncf = ProjectUtil.getInstance().getPackageFile(proj, key);
							// A document that is already open is only shown; otherwise it is
							// opened, and a failed open stops before the line jump.
							if ( editor.doesDocumentExist(ncf)) 
								editor.showDocument(ncf);
							else if (! ADPFileActions.getADPReference().openFile( key))
							{
								JOptionPane.showMessageDialog(EvreBex.parent, "File Not Found");
								return;
							}
							editor.goToLineNumber(lineNum.intValue() -1,  true);
						}
					}
				}
			}
		}	

	
	
}
