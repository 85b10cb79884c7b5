/*
 * A tree node and tree model for one project. getInstance builds one from a Project, copying only
 * its id and name. Children live in the projectNodes vector. insert and remove(MutableTreeNode)
 * change that vector and then report the change, with the path from getPathToRoot, to the Root
 * returned by getRoot. That Root is the parent Repository when there is one, and this object
 * otherwise. Listeners are added to and removed from the treeModelListeners collection inherited
 * from Root.
 */
package com.evrebex.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class Project_WSModel extends Root implements Serializable, TreeModel, MutableTreeNode
{
    Vector projectNodes = new Vector();
    String name = null;
    /**
     * getPathToRoot and getRoot read this field to decide whether a Repository sits above this
     * node. It is set only through setParentObject, because setParent ignores its argument.
     */
    Object parent = null;
    Long id = null;

    public void setId(Long id)
    {
        this.id = id;
    }

    public Long getId()
    {
        return id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setProjectNodes(Vector pn)
    {
        projectNodes = pn;
    }

    public Vector getProjectNodes()
    {
        return projectNodes;
    }

    public void addProjectNode(Object pn)
    {
        projectNodes.addElement(pn);
    }

    public void addProjectNode(int index, Object pn)
    {
        projectNodes.add(index, pn);
    }

    public void removeProjectNode(Object pn)
    {
        projectNodes.removeElement(pn);
    }

    public void removeProjectNode(int index)
    {
        projectNodes.removeElementAt(index);
    }

    public void setParentObject(Object par)
    {
        this.parent = par;
    }

    public Object getParentObject()
    {
    	return parent;
    }

    public String toString()
    {
        return getName();
    }

    // note: this sorted DOES NOT trigger event onChanged
    public void sortNodes()
    {
        int size = projectNodes.size();
        Object node = null;
        
        for(int i=0; i<size; i++)
        {
            node = projectNodes.elementAt(i);
            if(node instanceof Directory)
            {
                DirectoryUtil.getInstance().sortNodes((Directory)node);
            }
            else if(node instanceof NCPackage)
            {
                ((NCPackage)node).sortNodes();
            }
        }
        
        // The children are sorted first, then this vector is ordered Directory, NCFile, NCPackage,
        // using toString within each kind.
        Collections.sort(projectNodes, getComparator());
    }

    /**
     * Returns [repository, this] when the parent is a Repository and [this] otherwise. Its array
     * is the parent path passed in the insert and delete notifications.
     */
    public Vector getPathToRoot()
    {
        Vector path = null;
        if(parent instanceof Repository)
        {
            path = RepositoryUtil.getInstance().getPathToRoot((Repository)parent);
            path.addElement(this);
        }
        else
        {
            path = new Vector();
            path.addElement(this);
        }

        return path;
    }


    /**
     * Reports this node itself as changed, at index 0, to the root, along with the path built just
     * before.
     */
    private void triggerChange()
    {
        Vector path = getPathToRoot();
        Object[] obj = path.toArray();
        ((Root)getRoot()).nodeChanged(this, obj, 0, this);
    }

    /**
     * Puts Directory nodes before NCFile nodes before NCPackage nodes. Nodes of the same kind are
     * compared by toString rather than by getName.
     */
    private Comparator getComparator()
    {
        Comparator comp = new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                if((o1 instanceof Directory && o2 instanceof Directory) ||
                   (o1 instanceof NCPackage && o2 instanceof NCPackage) ||
                   (o1 instanceof NCFile && o2 instanceof NCFile))
                {
                    return o1.toString().compareTo(o2.toString());
                }
                else if(o1 instanceof Directory)
                {
                    return -1;
                }
                else if(o1 instanceof NCPackage)
                {
                    return 1;
                }
                else if(o1 instanceof NCFile && o2 instanceof Directory)
                {
                    return 1;
                }
                else if(o1 instanceof NCFile && o2 instanceof NCPackage)
                {
                    return -1;
                }
                else if(o2 instanceof NCFile && o1 instanceof Directory)
                {
                    return -1;
                }
                else if(o2 instanceof NCFile && o1 instanceof NCPackage)
                {
                    return 1;
                }

                // they are equal
                return 0;
            }
        };
        
        return comp;
    }

    public void addTreeModelListener(TreeModelListener l)
    {
        treeModelListeners.addElement(l);
    }

    /**
     * The TreeModel methods cast whatever node they are given to TreeNode, so every node in the
     * tree must implement TreeNode.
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

    /**
     * Repository.getRoot returns the repository itself, so when the parent is a Repository, the
     * notifications go to that repository.
     */
    public Object getRoot()
    {
        Object root = null;
    	if(parent instanceof Repository)
    	{
    		root = ((Repository)parent).getRoot();
    	}
    	else root = this;
    	
        return root;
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

    /**
     * The child is added and given this as its parent before the root is told, so listeners
     * already find the node at index.
     */
    public void insert(MutableTreeNode child, int index)
    {
        addProjectNode(index, child);
        child.setParent(this);

        Vector path = getPathToRoot();
        Object[] obj = path.toArray();
        ((Root)getRoot()).nodeInserted(obj, index, child);
    }

    /**
     * Removes the child found at index but, unlike remove(MutableTreeNode), sends no nodeDeleted
     * notification.
     */
    public void remove(int index)
    {
        removeProjectNode(getChildAt(index));
    }

    public void remove(MutableTreeNode node)
    {
        // The index is read before removal, because once the node is gone indexOf would return -1.
        int index = getIndex(node);
        removeProjectNode(node);
        
        Vector path = getPathToRoot();
        Object[] obj = path.toArray();
        ((Root)getRoot()).nodeDeleted(obj, index, node);
    }

    public void removeFromParent()
    {
        ((MutableTreeNode)parent).remove(this);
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
        return projectNodes.elements();
    }

    public boolean getAllowsChildren()
    {
        return true;
    }

    /**
     * An index at or past the end returns null. A negative index still makes Vector.elementAt
     * throw.
     */
    public TreeNode getChildAt(int childIndex)
    {
        if (childIndex < projectNodes.size())
        {
            return (TreeNode) projectNodes.elementAt(childIndex);
        }
        return null;
    }

    public int getChildCount()
    {
        return projectNodes.size();
    }

    public int getIndex(TreeNode node)
    {
        return projectNodes.indexOf(node);
    }

    /**
     * Returns null even when a parent object is set; that parent is reachable only through
     * getParentObject.
     */
    public TreeNode getParent()
    {
        return null;
    }

    public boolean isLeaf()
    {
        return false;
    }


    /** end TreeNode **/


    public ArrayList getPackages()
    {
        Object node = null;
        ArrayList pkgs = new ArrayList();

        // Unlike ProjectUtil.getPackages, this collects NCPackage nodes directly among this node's
        // children, with no java_src step.
        synchronized(projectNodes)
        {
           Enumeration enumer = projectNodes.elements();
           while(enumer.hasMoreElements())
           {
               node = enumer.nextElement();

               if(node instanceof NCPackage)
               {
                   pkgs.add(node);
               }
           }

           return pkgs;
        }
    }


    /**
     * Only the id and name are copied, so the new model starts with no children and no parent.
     */
    public static Project_WSModel getInstance(Project project )
    {
        Project_WSModel projectWS = new Project_WSModel();
        projectWS.setId(new Long (project.getId()));
        projectWS.setName(project.getName());
        return projectWS;
    }
}
