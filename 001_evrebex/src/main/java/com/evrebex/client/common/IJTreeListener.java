package com.evrebex.client.common;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * Mouse actions on a tree, as JTreeSupport reports them.
 */
public interface IJTreeListener {

    public void singleLeftClicked(TreePath selectedPath);

    public void doubleLeftClicked(TreePath selectedPath);

    public void popup(TreePath selectedPath, MouseEvent ev, Component invoker);

    public void treeExpanded(TreePath selectedPath);
}
