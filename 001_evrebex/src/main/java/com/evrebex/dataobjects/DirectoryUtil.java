/*
 * A shared helper, reached through getInstance, for Directory trees: it sorts children, builds the
 * path from the root to a directory, and finds a child directory or file by name. It reads
 * Directory.projectNodes and Directory.parent directly. It hands off to ProjectUtil when a parent
 * is a Project and to NCPackage.sortNodes for packages.
 */
package com.evrebex.dataobjects;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

public class DirectoryUtil
{
  static DirectoryUtil SINGLETON = null;
  
  static
  {
    // Created once when the class loads, so getInstance never returns null.
    SINGLETON = new DirectoryUtil();
  }

  /**
   * Sorts depth first: each child directory and package is sorted before this level is ordered.
   */
  public void sortNodes(Directory directory)
  {
    int size = directory.projectNodes.size();
    for (int i = 0; i < size; i++)
    {
      if (directory.projectNodes.elementAt(i) instanceof Directory)
      {
        sortNodes((Directory)directory.projectNodes.elementAt(i));
      }
      else if (directory.projectNodes.elementAt(i) instanceof NCPackage)
         ((NCPackage)directory.projectNodes.elementAt(i)).sortNodes();
    }
    Collections.sort(directory.projectNodes, getComparator());
  }
  
  /**
    Gets the path from the root down to the given directory.
  */
  public Vector getPathToRoot(Directory directory)
  {
    Vector path = null;
    // Recurses up through Directory parents until it reaches a Project, then appends each
    // directory on the way back down; for Project > src > util the result is the project's path
    // followed by src and util.
    if(directory.parent instanceof Project)
      path = ProjectUtil.getInstance().getPathToRoot((Project)directory.parent);
    else
      path = getInstance().getPathToRoot((Directory)directory.parent);

    path.addElement(directory); 
    return path;
  }
  
  private Comparator getComparator()
  {
    
    Comparator comp = new Comparator()
    { 
      // Puts a directory before anything else and orders two directories or two files by toString;
      // Directory "z" against NCFile "a" gives -1.
      public int compare(Object o1, Object o2)
      {
        if (((o1 instanceof Directory)&&(o2 instanceof Directory))||
            ((o1 instanceof NCFile)&&(o2 instanceof NCFile)) )
        {
          return(o1.toString().compareTo(o2.toString()));
        }
        else if (o1 instanceof Directory)
          return(-1);
        else
          return(1);
      }
    };
    
      return(comp);
  }
  
  public Directory findDirInDirectory(Directory directory, String dirName)
  {
    // Returns the first child Directory whose name equals dirName, or null when the directory, its
    // child vector or a match is missing.
    Object node = null;
    Directory dir = null;
    if (directory == null)
      { return(null);}
    if (directory.projectNodes == null)
      {return(null);}
      
    Enumeration enumer = directory.projectNodes.elements();
    while(enumer.hasMoreElements())
    {
      node = enumer.nextElement();
      if(node instanceof Directory)
      {
        dir = (Directory)node;
        if (dir.getName().equals(dirName))
        {
          return(dir);
        }
      }
    }
    return(null);
  }
  
  /**
   * Like findDirInDirectory but for NCFile children; here the directory must not be null.
   */
  public NCFile findFileInDirectory(Directory directory, String fileName)
  {
    Object node = null;
    NCFile ncf = null;
    Enumeration enumer = directory.projectNodes.elements();
    while(enumer.hasMoreElements())
    {
      node = enumer.nextElement();
      if (node instanceof NCFile)
      {
        ncf = (NCFile)node;
        if(ncf.getName().equals(fileName))
        {
          return(ncf);
        }
      }
    }
    return(null);
  }
  public static DirectoryUtil getInstance()
    { return(DirectoryUtil.SINGLETON); }
}
