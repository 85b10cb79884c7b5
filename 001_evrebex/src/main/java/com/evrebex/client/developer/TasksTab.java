/*
 * A bottom-pane tab that swaps the inherited text area for a tree with a hidden root: callers hang
 * task nodes under getRoot and TasksTreeCellRenderer colours the compile errors red. The tree
 * exists only after initComponents, so until then getRoot and getTasksTree return null.
 */
package com.evrebex.client.developer;

import com.evrebex.client.developer.common.OutputTab;
import com.evrebex.editor.NCEditor;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The tab that lists the compile errors and other tasks, grouped by file.
 */
public class TasksTab extends OutputTab {

    public static final Color BG_GROUND = Color.white;

    protected DefaultMutableTreeNode root = null;
    protected JTree tasksTree = null;
    protected JScrollPane sp = null;
    protected NCEditor editor = null;

    public TasksTab(String id, String name, NCEditor editor) {
        super(id, name);
        this.editor = editor;
    }

    /**
     * Does not call the inherited setup, so outputArea stays null and getOutputArea returns null
     * for this tab.
     */
    public void initComponents() {
        setComponents();
    }

    public void setComponents() {
        root = new DefaultMutableTreeNode();
        tasksTree = new JTree(new DefaultTreeModel(root));
        // With the root hidden, each node added under it shows as a top-level row, such as one per
        // file.
        tasksTree.setRootVisible(false);
        tasksTree.setCellRenderer(new TasksTreeCellRenderer());
        sp = new JScrollPane(tasksTree);
        add("Center", sp);
    }

    public DefaultMutableTreeNode getRoot() {
        return root;
    }

    public JTree getTasksTree() {
        return tasksTree;
    }
}
