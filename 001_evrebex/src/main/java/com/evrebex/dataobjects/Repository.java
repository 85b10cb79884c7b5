/*
 * The root of the tree. A Repository stores an account id, a directory path and a vector of child
 * nodes, and serves as both the tree model and its own root node. insert and
 * remove(MutableTreeNode) change the vector and then report the change through the nodeInserted
 * and nodeDeleted methods inherited from Root. They use the one-element path from
 * RepositoryUtil.getPathToRoot.
 */
package com.evrebex.dataobjects;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class Repository extends Root implements Serializable, TreeModel, MutableTreeNode
{
    long accountId;
    String dirPath;
    
    Vector repositoryNodes = new Vector();

    public void setAccountId(long id)
    {
        accountId = id;
    }

    public long getAccountId()
    {
        return accountId;
    }

    public void setDirPath(String dp)
    {
        dirPath = dp;
    }

    public String getDirPath()
    {
        return dirPath;
    }


    public void setRepositoryNodes(Vector pn)
    {
        repositoryNodes = pn;
    }

    public Vector getRepositoryNodes()
    {
        return repositoryNodes;
    }

    public void addRepositoryNode(Object pn)
    {
        repositoryNodes.addElement(pn);
    }

    public void addRepositoryNode(int index, Object pn)
    {
        repositoryNodes.add(index, pn);
    }

    public void removeRepositoryNode(Object pn)
    {
        repositoryNodes.removeElement(pn);
    }

    public void removeRepositoryNode(int index)
    {
        repositoryNodes.removeElementAt(index);
    }

    /**
     * Every repository shows the same label.
     */
    public String toString()
    {
        return "Repository";
    }


    public void addTreeModelListener(TreeModelListener l)
    {
        treeModelListeners.addElement(l);
    }

    /**
     * These methods cast each argument to TreeNode, so children must implement it.
     */
    public Object getChild(Object parent, int index)
    {
        Object obj = ((TreeNode)parent).getChildAt(index);

        return obj;
    }

    public int getChildCount(Object parent)
    {
        int i = ((TreeNode)parent).getChildCount();
        return i;
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        int i = ((TreeNode)parent).getIndex((TreeNode)child);
        return i;
    }

    public Object getRoot()
    {
        return this;
    }

    public boolean isLeaf(Object node)
    {
        return ((TreeNode)node).isLeaf();
    }

    public void removeTreeModelListener(TreeModelListener l)
    {
        treeModelListeners.remove(l);
    }

    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }

    public void insert(MutableTreeNode child, int index)
    {
        addRepositoryNode(index, child);
        child.setParent(this);

        Vector path = RepositoryUtil.getInstance().getPathToRoot(this);
        Object[] obj = path.toArray();
        ((Repository)path.firstElement()).nodeInserted(obj, index, child);
    }

    /**
     * Removes the child at index without any nodeDeleted notification. An out-of-range index makes
     * getChildAt throw.
     */
    public void remove(int index)
    {
        removeRepositoryNode(getChildAt(index));
    }

    public void remove(MutableTreeNode node)
    {
        // The index is read before removal so the event can report where the node was.
        int index = getIndex(node);
        removeRepositoryNode(node);
        
        Vector path = RepositoryUtil.getInstance().getPathToRoot(this);
        Object[] obj = path.toArray();
        ((Repository)path.firstElement()).nodeDeleted(obj, index, node);
    }

    /**
     * As the root it has no parent, so removeFromParent and setParent do nothing.
     */
    public void removeFromParent()
    {
    }

    public void setParent(MutableTreeNode newParent)
    {
    }

    public void setUserObject(Object object)
    {
    }

    /** from TreeNode **/
    public Enumeration children()
    {
        return repositoryNodes.elements();
    }

    public boolean getAllowsChildren()
    {
        return true;
    }

    public TreeNode getChildAt(int childIndex)
    {
        // Unlike Project_WSModel.getChildAt, an index past the end is not checked here, so
        // Vector.elementAt throws ArrayIndexOutOfBoundsException.
        return (TreeNode) repositoryNodes.elementAt(childIndex);
    }

    public int getChildCount()
    {
        return repositoryNodes.size();
    }

    public int getIndex(TreeNode node)
    {
        return repositoryNodes.indexOf(node);
    }

    public TreeNode getParent()
    {
        return null;
    }

    public boolean isLeaf()
    {
        return false;
    }

    /** end TreeNode **/

}
