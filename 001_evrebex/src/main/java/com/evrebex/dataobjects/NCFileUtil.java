/*
 * Works out an NCFile's place in the tree and derives its key and display name, choosing each case
 * by the parent's type. getPathToRoot gets the parent's path (from the project or directory util,
 * or from the package itself) and appends the file. triggerChange drops the file from that path
 * and passes it, with the file's index, to the Root at the head. getKey fills in a missing dirPath
 * for package files and stores it on the file, so later calls reuse it.
 */
package com.evrebex.dataobjects;

import java.util.Vector;

import javax.swing.tree.MutableTreeNode;

public class NCFileUtil {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	static NCFileUtil SINGLETON=null;
	static{
		SINGLETON= new NCFileUtil();
	}
	public Vector getPathToRoot(NCFile ncfile){
		Vector path=null;
		// A file with no parent gets null, not an empty Vector.
		if(ncfile.parent==null)return path;
		if(ncfile.parent instanceof Project){
			path=ProjectUtil.getInstance().getPathToRoot((Project)ncfile.parent);
		}else if(ncfile.parent instanceof Directory){
			path=DirectoryUtil.getInstance().getPathToRoot((Directory)ncfile.parent);			
		}else if(ncfile.parent instanceof NCPackage){
			path=((NCPackage)ncfile.parent).getPathToRoot();			
		}
		// The file goes last, so the path runs from the root down to the file.
		path.addElement(ncfile);
		return path;
	}
	public void triggerChange(NCFile ncfile){
		Vector path=getPathToRoot(ncfile);
		// Drops the file so the array is the path to its parent, which nodeChanged pairs with the
		// child's index.
		path.removeElementAt(path.size()-1);
		Object [] obj=path.toArray();
		Root root=(Root)path.firstElement();
		root.nodeChanged(ncfile.parent,obj,((MutableTreeNode)ncfile.parent).getIndex(ncfile),ncfile);
	}
	public NCFileKey getKey(NCFile ncfile){
		// Stays "ProjectFile" when there is no parent or the parent is of another type.
		String type="ProjectFile";
		if(ncfile.parent!=null){
			if(ncfile.parent instanceof Project||ncfile.parent instanceof Directory){
				type="ProjectFile";
			}else if(ncfile.parent instanceof NCPackage){
				type="PackageFile";
			}
		}
		String dp=ncfile.dirPath;
		// The == check matches only the literal assigned in the package branch.
		if(dp==null&&type=="PackageFile"){
			NCPackage parent=(NCPackage)ncfile.getParent();
			// A package with dirPath "src" and name "util" gives "src", FILE_SEPARATOR, "util".
			dp=parent.dirPath+Constants.FILE_SEPARATOR+parent.getName();
			ncfile.dirPath=dp;
		}
		if(dp==null){
			dp="";
		}
		NCFileKey ncfk=new NCFileKey(ncfile.rootId,type,dp,ncfile.name);
		return ncfk;
	}
	public String getDisplayName(NCFile ncfile){
		String dname="";
		if(ncfile.parent!=null){
			if(ncfile.parent instanceof Project||ncfile.parent instanceof Directory){
				// dirPath "docs" and name "a.txt" give "docs/a.txt"; under package "util" the name
				// is "util.a.txt".
				dname=ncfile.dirPath+"/"+ncfile.name;
			}else if(ncfile.parent instanceof NCPackage){
				dname=((NCPackage)ncfile.parent).getName()+"."+ncfile.name;
			}
		}
		return dname;
	}
	public static NCFileUtil getInstance(){
		return SINGLETON;
	}
}
