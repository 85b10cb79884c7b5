/*
 * A folder node of the project tree that also acts as a Swing MutableTreeNode, keeping its
 * children in the projectNodes vector. Its parent is a Project or another Directory, and
 * DirectoryUtil.getPathToRoot walks these parents to build the path from the root. rename, insert
 * and remove(MutableTreeNode) report their changes to the Root at the head of that path.
 * addProjectNode and removeProjectNode change the vector without any notice. Equality rests on
 * rootId, name and dirPath.
 */
package com.evrebex.dataobjects;

import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class Directory
  implements java.io.Serializable, javax.swing.tree.MutableTreeNode, IProjectNode
{
  protected String name;
  protected String dirPath;
  protected long rootId;
  /**
   * Children in display order; they can be Directory, NCFile or NCPackage objects, which
   * DirectoryUtil.sortNodes orders.
   */
  Vector projectNodes = new Vector();
  /**
   * Must be a Project or a Directory for getPathToRoot, and a MutableTreeNode for triggerChange
   * and removeFromParent.
   */
  Object parent = null;
  long lastModified = 0;

  public Directory()
    { }

  public void setName(String nm)
    { this.name = nm; }
    
  public void rename(String nm)
  {
    setName(nm);
    // The name is set before the notice so that the tree redraws with the new text.
    triggerChange();
  }
    
  public String getName()
    { return(this.name); }

  /**
   * Returns its argument, so the call can be used inline.
   */
  public String setDirPath(String dp)
    { this.dirPath = dp; return(dp);}

  public String getDirPath()
    { return(this.dirPath); }
  
  public void setRootId(long pid)
    { this.rootId = pid; }
  
  public long getRootId()
    { return(this.rootId); }


  public void setParentObject(Object par)
    { this.parent = par; }
    
  public Object getParentObject()
    { return(this.parent); }
  
  public void setProjectNodes(Vector pn)
    { this.projectNodes = pn; }
  
  public Vector getProjectNodes()
    { return(this.projectNodes); }

  public void setLastModified(long lastModified)
    { this.lastModified = lastModified; }
  
  public long getLastModified()
    { return(this.lastModified); }
  
  public void addNode(Object pn)
  {
    this.addProjectNode(pn);
  }
  
  /**
   * Neither sets the child's parent nor notifies the tree; insert does both.
   */
  public void addProjectNode(Object pn)
  {
    this.projectNodes.addElement(pn);
  }
  
  public void addProjectNode(int index, Object pn)
  {
    this.projectNodes.add(index,pn);
  }
 
  public void removeProjectNode(Object pn)
  {
    this.projectNodes.removeElement(pn);
  }
 
  public void removeProjectNode(int index)
  {
    this.projectNodes.removeElementAt(index);
  }
  
  /**
   * rootId, name and dirPath must all match; parent and children are not compared.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof Directory)
    {
      Directory dir = (Directory)obj;
      if(dir == null)
         return(false);
      if ((dir.rootId == rootId)&&
        (dir.name.equals(name))&&
        (dir.dirPath.equals(dirPath)) )
        return(true);
      else
        return(false);
    }
    else
      return(false);
  }
  
  public String toString()
  {
    return(getName());
  }

  public String getRelativeDirPath()
  {
    // dirPath "src" and name "util" give "src/util".
    String dp = new StringBuffer().append(this.dirPath).append("/").
                  append(this.name).toString();
    return(dp);
  }
  
  private void triggerChange()
  {
    // The path runs from the root down to this directory, so its first element is cast to Root;
    // the index passed is this node's position within its parent.
    Vector path = DirectoryUtil.getInstance().getPathToRoot(this);
    Object[] obj = path.toArray();

    ((Root)path.firstElement()).nodeChanged
    (
      (parent),
      (Object[])obj,
      ((javax.swing.tree.MutableTreeNode)parent).getIndex(this),
      this
    );
  }
  
  
  //START TreeNode implementation
  public void insert(javax.swing.tree.MutableTreeNode child, int index)
  {
    // The vector is updated and the child re-parented before the Root is told, so listeners find
    // the new child at index.
    this.addProjectNode(index, child);
    child.setParent(this);
    
    Vector path = DirectoryUtil.getInstance().getPathToRoot(this);
 
    Object[] obj = path.toArray();
    ((Root)path.firstElement()).nodeInserted
    ((Object[])obj,index, child);
  }
    
  public void remove(int index)
  {
    // Unlike remove(MutableTreeNode), this sends no notice to the Root.
    this.removeProjectNode(this.getChildAt(index));
  }
    
  public void remove(MutableTreeNode node)
  {
    // The index is read before removal, because afterwards indexOf would return -1 and the notice
    // needs the old position.
    int index = getIndex(node);
    this.removeProjectNode(node);
    Vector path = DirectoryUtil.getInstance().getPathToRoot(this);
    Object[] obj = path.toArray();
    ((Root)path.firstElement()).nodeDeleted
    ((Object[])obj,index, node);      
  }
    
  /**
   * Delegates to the parent's remove(MutableTreeNode), so a Directory parent sends the deletion
   * notice.
   */
  public void removeFromParent()
  {
    ((MutableTreeNode)parent).remove(this);
  }
      
  public void setParent(MutableTreeNode newParent)
  {
    this.setParentObject(newParent);
  }
          
  public void setUserObject(Object object)
  {
    
  }
  
  public java.util.Enumeration children()
  {
    return (this.projectNodes.elements());
  }
    
  public boolean getAllowsChildren()
  {
    return(true);
  }

  public TreeNode getChildAt(int childIndex)
  {
    // Throws if the index is out of range or if the element is not a TreeNode.
    return ((TreeNode)projectNodes.elementAt(childIndex));
  }
  
  public int getChildCount()
  {
    return(this.projectNodes.size());
  }

  public int getIndex(TreeNode node)
  {
    return(this.projectNodes.indexOf(node));
  }
  
  public TreeNode getParent()
  {
    return((TreeNode)this.getParentObject());
  }
  
  public boolean isLeaf()
  {
    // Always false, so an empty directory is still treated as a folder and not a leaf.
    return(false);
  }
    
  //END TreeNode implement
}
