/*
 * Helper operations for a Repository, shared through one instance with no other state. sortNodes
 * sorts each child's subtree and then orders the children. getPathToRoot gives the path used in
 * tree events. getPackageNode searches every project for a package.
 */
package com.evrebex.dataobjects;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

public class RepositoryUtil
{
    static RepositoryUtil SINGLETON = null;

    static
    {
        SINGLETON = new RepositoryUtil();
    }

    /**
     * NCPackage children are sorted through their own sortNodes and Project children through
     * ProjectUtil, before the repository's vector itself is reordered.
     */
    public void sortNodes(Repository repository)
    {
        NCPackage pkg = null;
        int size = repository.repositoryNodes.size();
        Object node = null;

        for(int i=0; i<size; i++)
        {
            node = repository.repositoryNodes.elementAt(i);

            if(node instanceof NCPackage)
            {
                ((NCPackage)node).sortNodes();
            }
            else if(node instanceof Project)
            {
                ProjectUtil.getInstance().sortNodes((Project)node);
            }
        }

        Collections.sort(repository.repositoryNodes, getComparator());
    }

    /**
     * A repository is the root, so the path holds only it. A new vector is built on each call, so
     * callers may append to it.
     */
    public Vector getPathToRoot(Repository repository)
    {
        Vector path = new Vector();
        path.addElement(repository);
        return path;
    }

    /**
     * NCPackage nodes come before Project nodes, and nodes of the same kind are compared by
     * toString. Any other pair compares as 1 unless its first element is an NCPackage.
     */
    private Comparator getComparator()
    {
        Comparator comp = new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                if((o1 instanceof NCPackage && o2 instanceof NCPackage) ||
                   (o1 instanceof Project && o2 instanceof Project))
                {
                    return o1.toString().compareTo(o2.toString());
                }
                else if(o1 instanceof NCPackage)
                {
                    return -1;
                }

                return 1;
            }
        };

        return comp;
    }


    /**
     * This method searches for a package, named as the full package path in a repository
     * e.g. repository.com.evrebex.core.util
     * @return NCPackage from the repository
     */
    public NCPackage getPackageNode(Repository repository, String pkgName)
    {
        Object node = null;
        NCPackage ncp = null;

        // Projects are tried in vector order, and the first whose java_src holds a package of that
        // name wins. NCPackage nodes held directly by the repository are not searched.
        synchronized(repository.repositoryNodes)
        {
            Enumeration enumer = repository.repositoryNodes.elements();
           
            while(enumer.hasMoreElements())
            {
               node = enumer.nextElement();

                if(node instanceof Project)
                {
                    Project proj = (Project)node;
                    ncp = ProjectUtil.getInstance().getPackageNode(proj, pkgName);
                    if(ncp != null)
                    {
                        return ncp;
                    }
                }
            }
        }

        // not found
        return null;
    }

    public static RepositoryUtil getInstance()
    {
        return SINGLETON;
    }

}
