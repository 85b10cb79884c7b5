/*
 * A file node in the project tree that also serves as a Swing MutableTreeNode and as an editor
 * file key. It keeps the file's root id, name, directory path, owner, lock state and text, plus a
 * children vector that both the project-node methods and the tree methods use. Its parent is a
 * Directory or Project, and NCFileUtil builds the path from the root to this node. rename,
 * setLocked, setChildren, insert and remove(int) report through the Root at the head of that path.
 */
package com.evrebex.dataobjects;

import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class NCFile
  implements java.io.Serializable, javax.swing.tree.MutableTreeNode, IProjectNode, EditorFileKey
{
  protected long rootId;/* Id of the root node*/
  /**
   * Stays -1 until setOwnerId is called.
   */
  protected long ownerId = -1;
  protected String name;
  protected String dirPath;
  protected String owner = "";
  Object parent = null; //Can be a Directory or Project
  boolean locked = false;
  boolean expanded = false;
  long lastModified = 0;
  /**
   * Created in the constructor and replaced by setChildren or setProjectNodes.
   */
  Vector children = null;
  boolean canBeCompiled = false;

  public NCFile()
  {
    children = new Vector();
  }
  
  public void setRootId(long pid)
    { this.rootId = pid; }
  
  public long getRootId()
    { return(this.rootId); }
  
  public void setName(String nm)
  { 
    this.name = nm; 
    // Case is ignored, so "Main.JAVA" counts. setName only ever turns the flag on, so renaming to
    // another file type keeps it set until setCanBeCompiled(false) is called.
    if (name.toUpperCase().endsWith(".JAVA") || name.toUpperCase().endsWith(".JSP"))
      canBeCompiled = true;
  }

  /**
    Renames the file and notifies the tree of the change.
  */
  public void rename(String nm)
  {
    setName(nm);
    NCFileUtil.getInstance().triggerChange(this);
  }

  public String getName()
    { return(this.name); }
  
  public void setDirPath(String dp)
    { this.dirPath = dp; }
  
  public String getDirPath()
    { return(this.dirPath); }

  public void setParentObject(Object par)
    { this.parent = par; }
    
  public Object getParentObject()
    { return(this.parent); }
  
  public void setOwner(String owr)
    { this.owner = owr; }
  
  public String getOwner()
    { return(this.owner); }

  public void setOwnerId(long oid)
    { this.ownerId = oid; }
  
  public long getOwnerId()
    { return(this.ownerId); }

  public void setLocked(boolean lock)
  {
    // The field changes before triggerChange, so the tree redraws with the new lock state.
    this.locked = lock;
    NCFileUtil.getInstance().triggerChange(this);
  }
  //Sets the lock without notifying the tree
  public void setLock(boolean lock)
  {
    this.locked = lock;
  }
  
  public boolean isLocked()
    { return(this.locked); }
  
  public void setExpanded(boolean exp)
    { this.expanded = exp; }
  
  public boolean isExpanded()
    { return(this.expanded); }

  public boolean canBeCompiled()
    {return(this.canBeCompiled);}
    
  public void setLastModified(long lastModified)
    { this.lastModified = lastModified; }
  
  public long getLastModified()
    { return(this.lastModified); }
    
  public String toString()
  {
    return(this.getName());
  }
  
  public javax.swing.tree.TreePath getPathToRootAsTreePath()
  {
    Vector path = NCFileUtil.getInstance().getPathToRoot(this);
    return(new javax.swing.tree.TreePath(path.toArray()));
  }
  public void setChildren(Vector cv)
  {
    this.children = cv;
    // The new vector is in place before structureChanged fires; the parent must be a
    // MutableTreeNode, because this file's index within it goes into the notice.
    Vector path = NCFileUtil.getInstance().getPathToRoot(this);
    Object[] obj = path.toArray();
    System.out.println("the object is: " + obj + "path: " + path);
    ((Root)path.firstElement()).structureChanged
    (
      (Object[])obj,
      ((javax.swing.tree.MutableTreeNode)parent).getIndex(this),
      this
    );
  }
  
  public void removeAllChildren()
  {
    // Empties the vector in place without telling the tree.
    this.children.removeAllElements();
  }

  public boolean equals(Object obj)
  {
    if (obj != null)
    {
      if (obj instanceof NCFile)
      {
        NCFile ncf = (NCFile)obj;
        // The other file's name must be non-null and equal, its dirPath null or equal, and both
        // parents equal. A file with no parent equals nothing, not even itself.
        if ( 
            (ncf.rootId == this.rootId)&&
            (ncf.name != null)&&
            ((ncf.name.equals(this.name)))&&
            ((ncf.dirPath == null)||
               (ncf.dirPath.equals(this.dirPath)))&&
            (ncf.getParent() != null)&&
            (ncf.getParent().equals(this.getParent()))
          )
          return(true);
        else
          return(false);
      }
      else
        return(false);
    }
    else
      return(false);
  }
  
  public int hashCode()
  {
    int rootIdInt = (int)this.rootId;
    int dirPathHash = (this.dirPath != null)?this.dirPath.hashCode():0;
    int nameHash = this.name.hashCode();
    String dp = (this.dirPath != null)?this.dirPath:"";
    // Hashes the text of rootId, dirPath (empty when null) and name joined together: rootId 3,
    // dirPath "src" and name "A.java" hash "3srcA.java". The parent is left out.
    String hc = new StringBuffer().append("").append(rootId).append(dp).append(this.name).toString();
    return(hc.hashCode());
  }


  /**
   * Only set and read in this class; nothing here fills it.
   */
  private String content = null;
  
  public void setContent(String content)
    { this.content = content; }
  
  public String getContent()
    { return(content); }
  
  /**
   * Always throws.
   */
  public void delete()
    { throw new RuntimeException("Not yet implemented"); }
  
  public boolean exists()
  {
    // A file counts as existing only while it has a parent.
    if (this.parent != null)
      return(true);
      else return(false);
    }
    
  ///START TreeNode implementation
  public void insert(javax.swing.tree.MutableTreeNode child, int index)
  {
    // The vector is updated and the child re-parented before the Root's nodeInserted notice, which
    // carries the path ending at this file.
    this.children.insertElementAt(child, index);
    child.setParent(this);
    Vector path = NCFileUtil.getInstance().getPathToRoot(this);
    Object[] obj = path.toArray();
    ((Root)path.firstElement()).nodeInserted
    ((Object[])obj,index, child);
  }
    
  public void remove(int index)
  {
    // The removed node is kept so that the nodeDeleted notice can name it along with its old
    // index.
    Object node = this.children.remove(index);
    Vector path = NCFileUtil.getInstance().getPathToRoot(this);
    Object[] obj = path.toArray();
    ((Root)path.firstElement()).nodeDeleted
    ((Object[])obj,index, node);      
    
  }
    
  public void remove(MutableTreeNode node)
  {
  }
    
  public void removeFromParent()
  {
    ((MutableTreeNode)this.parent).remove(this);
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
    return (this.children.elements());
  }
    
  public boolean getAllowsChildren()
  {
    return(true);
  }

  public TreeNode getChildAt(int childIndex)
  {
    // Returns null instead of throwing for an index past the end or for a child that is not a
    // TreeNode; a negative index still throws from the Vector.
    if(childIndex >= children.size())
      return(null);
    Object obj = children.elementAt(childIndex);
    if (obj instanceof TreeNode)
        return ((TreeNode)obj);
    else
      return(null);
  }
  
  public int getChildCount()
  {
    return(this.children.size());
  }

  public int getIndex(TreeNode node)
  {
    return(this.children.indexOf(node));
  }
  
  public TreeNode getParent()
  {
    return((TreeNode)this.getParentObject());
  }
  
  public boolean isLeaf()
  {
    // Always false, so a file is never treated as a leaf, even with no children.
    return(false);
  }
    
  //END TreeNode implement
  //Project node methods, named like those of Directory and backed by the
  //children vector.
  public void setProjectNodes(Vector pn)
    { this.children = pn; }
  
  public Vector getProjectNodes()
    { return(this.children); }
  public void addNode(Object pn)
  {
    this.addProjectNode(pn);
  }
  
  /**
   * Appends without setting the child's parent or notifying the tree, unlike insert.
   */
  public void addProjectNode(Object pn)
  {
    this.children.addElement(pn);
  }
  
  public void addProjectNode(int index, Object pn)
  {
    this.children.add(index,pn);
  }
 
  public void removeProjectNode(Object pn)
  {
    this.children.removeElement(pn);
  }
 
  public void removeProjectNode(int index)
  {
    this.children.removeElementAt(index);
  }
  public void emptyProjectNodes()
  {
    this.children.removeAllElements();
  }

  /**
   * Overrides the value that setName derived from the file name.
   */
  public void setCanBeCompiled ( boolean canBeCompiled)
    { this.canBeCompiled = canBeCompiled; }
}
