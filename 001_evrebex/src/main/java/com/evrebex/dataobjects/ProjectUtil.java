/*
 * Helper operations over a Project's node tree, shared through one instance with no other state.
 * They find directories and files among a project's top-level nodes, and find packages inside a
 * top-level directory named "java_src". The package lookups use the first such directory;
 * getPackageFile uses the last. sortNodes sorts directories and packages before ordering the
 * project's own nodes. findFileInProjectAndRetrievePath walks a directory path with
 * DirectoryUtil's help. The package lookups hold the lock of the project's node vector while they
 * scan.
 */
package com.evrebex.dataobjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

public class ProjectUtil
{
    /**
     * Built once in the static initializer when the class loads. getInstance hands this same
     * object to every caller.
     */
    static ProjectUtil SINGLETON = null;

    static
    {
        SINGLETON = new ProjectUtil();
    }

    /**
     * Each Directory child is sorted through DirectoryUtil and each NCPackage child through its
     * own sortNodes. Only then is the project's vector reordered, so the whole subtree ends up
     * ordered. Other node kinds keep their inner order.
     */
    public void sortNodes(Project proj)
    {
        int size = proj.projectNodes.size();
        Object node = null;
        
        for(int i=0; i<size; i++)
        {
            node = proj.projectNodes.elementAt(i);
            if(node instanceof Directory)
            {
                DirectoryUtil.getInstance().sortNodes((Directory)node);
            }
            else if(node instanceof NCPackage)
            {
                ((NCPackage)node).sortNodes();
            }
        }
        
        // Collections.sort is stable, so nodes the comparator calls equal keep their previous
        // relative order.
        Collections.sort(proj.projectNodes, getComparator());
    }

    /**
     * Builds the path from the top down: [repository, proj] when the parent is a Repository,
     * otherwise just [proj]. RepositoryUtil builds a new vector on each call, so appending proj
     * here does not change the repository.
     */
    public Vector getPathToRoot(Project proj)
    {
        Vector path = null;
        if(proj.parent instanceof Repository)
        {
            path = RepositoryUtil.getInstance().getPathToRoot((Repository)proj.parent);
            path.addElement(proj);
        }
        else
        {
            path = new Vector();
            path.addElement(proj);
        }

        return path;
    }


    /**
     * Puts Directory nodes first, then NCFile nodes, then NCPackage nodes, and orders nodes of the
     * same kind by getName. For example, package "a", file "b.txt" and directory "z" sort as z,
     * b.txt, a.
     */
    private Comparator getComparator()
    {
        Comparator comp = new Comparator()
        {
            public int compare(Object obj1, Object obj2)
            {
                IProjectNode o1 = (IProjectNode)obj1;
                IProjectNode o2 = (IProjectNode)obj2;

                if((o1 instanceof Directory && o2 instanceof Directory) ||
                   (o1 instanceof NCPackage && o2 instanceof NCPackage) ||
                   (o1 instanceof NCFile && o2 instanceof NCFile))
                {
                    return o1.getName().compareTo(o2.getName());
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

    /**
     * filePath = [{directory path}, fileName]
     *
     * Object[] objArr
     *   objArr[0] = projectUtil
     *   objArr[1]..[objArr.length-2] = directories path
     *   objArr[objArr.length-1] = fileNode
     */
    public Object[] findFileInProjectAndRetrievePath(Project proj, String[] filePath)
    {
        NCFile ncf = null;
        Directory[] dirArr = null;

        // filePath needs at least one element, and the last element is the file name. For
        // ["src","util","A.java"], "src" and "util" are resolved as nested directories starting at
        // the project, and the file is searched for in "util".
        if(filePath.length > 1)
        {
            String[] tempArray = new String[filePath.length-1];
            System.arraycopy(filePath, 0, tempArray, 0, tempArray.length);
            dirArr = getDirectoryPath(proj, tempArray);
            ncf = DirectoryUtil.getInstance().findFileInDirectory(dirArr[dirArr.length-1], filePath[filePath.length-1]);
        }
        else
        {
            // A single element means the file lies directly under the project. If no file matches,
            // ncf stays null and ends up in the last slot.
            ncf = findFileInProject(proj, filePath[filePath.length-1]);
        }

        // projectUtil + path + fileNode
        Object[] objArr = new Object[filePath.length + 1];
        // The array has filePath.length + 1 slots: this instance, then one slot per directory,
        // then the file. For ["src","util","A.java"] it is [this, src, util, file]; for ["A.java"]
        // it is [this, file].
        objArr[0] = this;

        if(dirArr != null && dirArr.length > 0)
        {
            for(int i=1; i<=dirArr.length; i++)
            {
                objArr[i] = dirArr[i-1];
            }
        }

        objArr[objArr.length-1] = ncf;
        
        return objArr;
    }

    /**
     * returns a package given the Full path that roots from java_src
     * e.g. "com.evrebex.core.util"
     */
    public NCPackage getPackageNode(Project proj, String pkgName)
    {
        Object node = null;
        Directory dir = null;
        Directory temp = null;
        Enumeration enumer = null;
        NCPackage ncp = null;
        // The project's node vector stays locked for the whole lookup, so code that synchronizes
        // on the same vector cannot change the top-level nodes meanwhile.
        synchronized(proj.projectNodes)
        {
           // get the first directory named java_src
           enumer = proj.projectNodes.elements();
           while(enumer.hasMoreElements())
           {
               node = enumer.nextElement();
               if(node instanceof Directory)
               {
                   dir = (Directory)node;
                   // Only the first top-level directory named exactly "java_src" is searched;
                   // packages anywhere else are not found.
                   if(dir.getName().equals("java_src"))
                   {
                       temp = dir;
                       break;
                   }
               }
           }

           if(temp != null)
           {
                // Only direct children of java_src are checked. Each NCPackage name is compared to
                // pkgName with exact equals, so the caller must pass the full dotted name as
                // stored, and the first match wins.
                Enumeration en = temp.projectNodes.elements();
                while(en.hasMoreElements())
                {
                    node = en.nextElement();

                    if(node instanceof NCPackage)
                    {
                        ncp = (NCPackage)node;
                        if(ncp.getName().equals(pkgName))
                        {
                            return ncp;
                        }
                    }
                }
           }
           else
           {
                // A missing java_src directory gives null, the same result as a missing package.
                return null;
           }
        }

        return null;
    }

    /**
     * Same search as the name-based overload, but it matches on the package id instead of the
     * name.
     */
    public NCPackage getPackageNode(Project proj, long pkgId)
    {
        Object node = null;
        Directory dir = null;
        Directory temp = null;
        Enumeration enumer = null;
        NCPackage ncp = null;
        synchronized(proj.projectNodes)
        {
           // get the first directory named java_src
           enumer = proj.projectNodes.elements();
           while(enumer.hasMoreElements())
           {
               node = enumer.nextElement();
               if(node instanceof Directory)
               {
                   dir = (Directory)node;
                   if(dir.getName().equals("java_src"))
                   {
                       temp = dir;
                       break;
                   }
               }
           }

           if(temp != null)
           {
                Enumeration en = temp.projectNodes.elements();
                while(en.hasMoreElements())
                {
                    node = en.nextElement();

                    if(node instanceof NCPackage)
                    {
                        ncp = (NCPackage)node;
                        if(ncp.getId() == pkgId)
                        {
                            return ncp;
                        }
                    }
                }
           }
           else
           {
                return null;
           }
        }

        return null;
    }

    /**
     * Collects every NCPackage directly under the first top-level java_src directory, in vector
     * order. The result is a new list, and it is empty when there is no java_src.
     */
    public ArrayList getPackages(Project proj)
    {
        Object node = null;
        Directory dir = null;
        Directory temp = null;
        Enumeration enumer = null;
        ArrayList pkgs = new ArrayList();
        
        synchronized(proj.projectNodes)
        {
           // get the first directory named java_src
           enumer = proj.projectNodes.elements();
           while(enumer.hasMoreElements())
           {
               node = enumer.nextElement();
               if(node instanceof Directory)
               {
                   dir = (Directory)node;
                   if(dir.getName().equals("java_src"))
                   {
                       temp = dir;
                       break;
                   }
               }
           }

           if(temp != null)
           {
                Enumeration en = temp.projectNodes.elements();
                while(en.hasMoreElements())
                {
                    node = en.nextElement();
                    
                    if(node instanceof NCPackage)
                    {
                        pkgs.add(node);
                    }
                }
           }

           return pkgs;
        }
    }

    /**
     * Resolves each name in dirs as a subdirectory of the previous one,
     * starting at the project level; dirArr[i] is the directory for dirs[i].
     */
    private Directory[] getDirectoryPath(Project proj, String[] dirs)
    {
        // dirArr[i] is filled in step with dirs[i]. dirs needs at least one element, because
        // dirs[0] is read without a check.
        Directory[] dirArr = new Directory[dirs.length];
        
        Directory currDir = findDirInProject(proj, dirs[0]);
        dirArr[0] = currDir;

        for(int i=1; i<dirs.length; i++)
        {
            currDir = DirectoryUtil.getInstance().findDirInDirectory(currDir, dirs[i]);
            dirArr[i] = currDir;
        }

        return dirArr;
    }

    /**
     * Scans only the project's top-level nodes and returns the first Directory whose name equals
     * dirName, or null if none does. Unlike the package lookups, it takes no lock.
     */
    public Directory findDirInProject(Project proj, String dirName)
    {
        Object node = null;
        Directory dir = null;
        
        Enumeration enumer = proj.projectNodes.elements();
        while(enumer.hasMoreElements())
        {
            node = enumer.nextElement();
            if(node instanceof Directory)
            {
                dir = (Directory)node;
                if(dir.getName().equals(dirName))
                {
                    return dir;
                }
            }
        }

        return null;
    }

    /**
     * Same top-level scan as findDirInProject, but for NCFile nodes.
     */
    public NCFile findFileInProject(Project proj, String fileName)
    {
        Object node = null;
        NCFile ncf = null;
        
        Enumeration enumer = proj.projectNodes.elements();
        while(enumer.hasMoreElements())
        {
            node = enumer.nextElement();
            if(node instanceof NCFile)
            {
                ncf = (NCFile)node;
                if(ncf.getName().equals(fileName))
                {
                    return ncf;
                }
            }
        }

        return null;
    }


    /**
     * Returns a file given a package name and file name
     * The package name is the full path
     * e.g. "com.evrebex.core.utils.DevUtils.java"
    */
    public NCFile getPackageFile(Project proj, String fileName)
    {
        // remove the .java at the end, if it ends with .java
        int javaInd = fileName.lastIndexOf(".java");
        // ".java" is cut only when it is found after position 0. So "Foo.java" becomes "Foo",
        // while a name that starts with ".java" is kept whole.
        if(javaInd > 0)
        {
            fileName = fileName.substring(0, javaInd);
        }


        // Take "com.evrebex.core.utils.DevUtils.java". After the cut, the last dot separates
        // pkgName "com.evrebex.core.utils" from "DevUtils", which gets ".java" added back to match
        // the file node's name. The name must contain a dot here, since a fileStartInd of -1 makes
        // substring(0, -1) throw.
        int fileStartInd = fileName.lastIndexOf(".");
        String fileName_NoPkgName = new StringBuffer().append(fileName.substring(fileStartInd + 1)).append(".java").toString();
        String pkgName = fileName.substring(0, fileStartInd);

        Object node = null;
        Directory dir = null;
        Directory temp = null;
        Enumeration enumer = null;
        ArrayList pkgs = new ArrayList();
        NCPackage ncp = null;
        
        synchronized(proj.projectNodes)
        {
           // get the last directory named java_src
           enumer = proj.projectNodes.elements();
           // This loop has no break, so if several top-level directories are named java_src, the
           // last one is searched.
           while(enumer.hasMoreElements())
           {
               node = enumer.nextElement();
               if(node instanceof Directory)
               {
                   dir = (Directory)node;
                   if(dir.getName().equals("java_src"))
                   {
                       temp = dir;
                   }
               }
           }

           if(temp != null)
           {
                Enumeration en = temp.projectNodes.elements();
                while(en.hasMoreElements())
                {
                    node = en.nextElement();

                    if(node instanceof NCPackage)
                    {
                        ncp = (NCPackage)node;
                        if(ncp.getName().equals(pkgName))
                        {
                            // The first package with a matching name decides the result: whatever
                            // its getFileNode returns is passed back, and no later package is
                            // tried.
                            return ncp.getFileNode(fileName_NoPkgName);
                        }
                    }
                }
           }
           else
           {
                return null;
           }
        }

        return null;
    }
    
    public static ProjectUtil getInstance()
    {
        return SINGLETON;
    }
}
