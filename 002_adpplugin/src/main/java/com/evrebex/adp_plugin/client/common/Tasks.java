/*
 * Keeps one shared tasks panel and fills its tree from a map of task lists. showTasks adds the
 * panel to the given tabbed pane if it is missing, clears the old tree, rebuilds it from the map
 * and expands each top-level node. Keys that start with "Error:" form a group that is appended
 * after the per-file nodes.
 */
package com.evrebex.adp_plugin.client.common;

import com.evrebex.adp_plugin.client.TestsScreen;
import com.evrebex.client.developer.TasksTab;
import com.evrebex.client.developer.common.DevMultiTabbedPane;
import com.evrebex.dataobjects.CompileError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * This class maintains the Tasks view  
 *
*/
public class Tasks
{
	/**
	 * Created once in initComps and reused by every showTasks call.
	 */
	protected TasksTab mainPanel = null;
	
		
	/**
	 * Holds the map from the latest showTasks call.
	 */
	HashMap tasks = null; 
	protected Tasks()
	{
		initComps();
	}
	
	public static String TASKS_WINDOW_ID = "ADP_TASKS_WINDOW_ID";
	public static String TASKS_WIND_NAME = "Tasks";
		
	private static final String COMPILE_ERROR_KEY = "Error:";
	
	protected void initComps()
	{
		// The editor comes from the tests screen, so building SINGLETON below needs TestsScreen
		// ready when this class loads.
		mainPanel  = new AdpTasksTab (TASKS_WINDOW_ID, TASKS_WIND_NAME, TestsScreen.getInstance().getEditor());
		mainPanel.initComponents();
	}
	
	public JPanel getPanel()
	{
		return mainPanel;
	}
	
	public void showTasks( HashMap tasks, DevMultiTabbedPane dmtp)
	{
		if (!dmtp.containsTab( TASKS_WINDOW_ID))
		{
			dmtp.addTab( mainPanel);
		}
		
		this.tasks = tasks;		
		if (mainPanel.getRoot() != null )
		{
			mainPanel.getRoot().removeAllChildren();
		}
		formTreeModel( tasks);
		
		dmtp.setSelectedTab( TASKS_WINDOW_ID);
		// Walks the top-level nodes by their sibling links and expands each one so its tasks show
		// at once.
		if (mainPanel.getRoot().getChildCount() > 0)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) mainPanel.getRoot().getFirstChild();
			do
			{
				mainPanel.getTasksTree().expandPath(new TreePath(child.getPath()) );				
			} while ( ( child = child.getNextSibling() ) != null);
		}
						
		mainPanel.validate();
	}
	
	
	public void clearTasks()
	{
		if (mainPanel.getRoot() != null )
			mainPanel.getRoot().removeAllChildren();
	}
	
	private void formTreeModel( HashMap tasks)
	{
		// HashMap gives no key order, so the per-file nodes appear in whatever order the map
		// iterates.
		Iterator keys = tasks.keySet().iterator();
		
		String ff = null;
		Vector errV = null;
		CompileError err = null;
		DefaultMutableTreeNode dftn = null;
		DefaultMutableTreeNode compileErrDftn = null;
		while (keys.hasNext())
		{
			ff = (String) keys.next();
			if (ff == null) continue;
			if (ff.startsWith( COMPILE_ERROR_KEY ))
			{
				// The group node is not attached here; a later "Error:" key replaces it, and only
				// the one left at the end is added.
				compileErrDftn = new DefaultMutableTreeNode();
				String ffs = ff;
				compileErrDftn.setUserObject( ffs );				
				errV = (Vector) tasks.get(ff);
				// A key with no list still keeps its node, only with no children.
				if ( errV == null) continue;
				Iterator errIter = errV.iterator();
				while ( errIter.hasNext() )
				{
					Object o = errIter.next();
					compileErrDftn.add( new DefaultMutableTreeNode( o));
				}
				continue;
			}
			dftn = new DefaultMutableTreeNode();
			String ffs = ff;
			dftn.setUserObject( ffs );
			mainPanel.getRoot().add(dftn);
			errV = (Vector) tasks.get(ff);
			if ( errV == null) continue;
			Iterator errIter = errV.iterator();
			while ( errIter.hasNext() )
			{
				Object o = errIter.next();
				dftn.add( new DefaultMutableTreeNode( o));
			}
						
		}
		
		// compile errors are listed after the per-file tasks
		if (compileErrDftn != null)
		{
			// Inserting at the child count places the error group last, for example at index 3
			// after three file nodes.
			int c_count = mainPanel.getRoot().getChildCount();
			mainPanel.getRoot().insert(compileErrDftn, c_count );
		}
		
		((DefaultTreeModel) mainPanel.getTasksTree().getModel()).reload();		
	}
	
	private static Tasks SINGLETON = new Tasks();
	
	public static Tasks getInstance()
	{
		return SINGLETON;
	}
	
}
