/*
 * A package node in a Swing tree whose children, usually NCFile objects, live in repositoryNodes
 * and whose parent may be a Repository, Project or Directory. insert, remove(MutableTreeNode) and
 * rename build the path to the root through the parent's util. They then send nodeInserted,
 * nodeDeleted or nodeChanged to the Root at the head of that path, so views and listeners follow
 * the change. Packages are equal when id, account id and name match.
 */
package com.evrebex.dataobjects;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class NCPackage implements Serializable,MutableTreeNode,IProjectNode{
	protected long id;
	protected long accountId;
	protected String name;
	protected String dir;
	protected String dirPath;
	/**
	 * Child list in display order. getRepositoryNodes hands out this same Vector and
	 * setRepositoryNodes replaces it.
	 */
	Vector repositoryNodes=new Vector();
	/**
	 * Untyped holder for the parent; getParent casts it to TreeNode.
	 */
	Object parent=null;
    protected long lastModified=0;
	long projectId;
	public void setId(long id){
		this.id=id;
	}
	public long getId(){
		return id;
	}
	public void setProjectId(long id){
		this.projectId=id;
	}
	public long getProjectId(){
		return projectId;
	}
	public void setAccountId(long id){
		this.accountId=id;
	}
	public long getAccountId(){
		return accountId;
	}
	public void setName(String nm){
		this.name=nm;
	}
	public void rename(String nm){		
		setName(nm);
		triggerChange();
	}
	public String getName(){
		return name;
	}
	public void setDir(String d){
		this.dir=d;
	}
	public String getDir(){
		return dir;
	}
	public void setDirPath(String dp){
		this.dirPath=dp;
	}
	public String getDirPath(){
		return dirPath;
	}
	/**
	 * dirPath "src" and dir "com" give "src/com".
	 */
	public String getTotalDirPath(){
		return dirPath+"/"+dir;
	}
	public void setParentObject(Object par){
		this.parent=par;
	}
	public Object getParentObject(){
		return parent;
	}
	public void setLastModified(long lastModified){
		this.lastModified=lastModified;
	}
	public long getLastModified(){
		return this.lastModified;
	}
	public void setRepositoryNodes(Vector pn){
		repositoryNodes=pn;
	}
	public Vector getRepositoryNodes(){
		return repositoryNodes;
	}
	/**
	 * Appends silently: the child's parent is not set and no tree event is sent, unlike insert.
	 */
	public void addNode(Object pn){
		addRepositoryNode(pn);
	}
	public void addRepositoryNode(Object pn){
		repositoryNodes.addElement(pn);
	}
	public void addRepositoryNode(int index,Object pn){
		repositoryNodes.add(index,pn);
	}
	public void removeRepositoryNode(Object pn){
		repositoryNodes.removeElement(pn);
	}
	public void removeRepositoryNode(int index){
		repositoryNodes.removeElementAt(index);
	}
	/**
	 * Orders children by toString with String.compareTo, so "Zeta" sorts before "alpha" because
	 * upper case comes first.
	 */
	public void sortNodes(){
		Collections.sort(repositoryNodes,getComparator());
	}
	public String toString(){
		return getName();
	}	
	public boolean equals(Object obj){
		if(obj instanceof NCPackage){
			NCPackage ncp=(NCPackage)obj;
			// The other package's name must be non-null, since equals is called on it.
			if(ncp.id==this.id&&
				ncp.accountId==this.accountId&&
				ncp.name.equals(this.name)){
				return true;
			}else{
				return false;	
			}
		}else{
			return false;
		}
	}
	/**
	 * Returns null when the parent is none of the three handled types, including no parent.
	 * Otherwise the path ends with this package.
	 */
	public Vector getPathToRoot(){
		Vector path=null;
		if(parent instanceof Repository){
			path=RepositoryUtil.getInstance().getPathToRoot((Repository)parent);
			path.addElement(this);
		}else if (parent instanceof Project){
			path=ProjectUtil.getInstance().getPathToRoot((Project)parent);
			path.addElement(this);
		}else if(parent instanceof Directory){
			path=DirectoryUtil.getInstance().getPathToRoot((Directory)parent);
			path.addElement(this);
		}
		return path;
	}
	/**
	 * Reports the change from the parent's side: the parent, the path ending with this package,
	 * and this package's index in the parent, so the parent must be a MutableTreeNode.
	 */
	private void triggerChange(){
		Vector path=getPathToRoot();
		Object [] obj=path.toArray();
		Root root=(Root)path.firstElement();
		root.nodeChanged(parent,obj,((MutableTreeNode)parent).getIndex(this),this);
		
	}
	private Comparator getComparator(){
		Comparator comp=new Comparator(){
			public int compare(Object o1,Object o2){
				return o1.toString().compareTo(o2.toString());
			}
		};
		return comp;
	}
	/**
	 * The new file gets this package's id as its rootId and goes last, through insert, so the tree
	 * is told.
	 */
	public NCFile addNewFile(String name){
		NCFile file=new NCFile();
		file.setName(name);
		file.setRootId(getId());
		file.setParent(this);
		insert(file, repositoryNodes.size());
		return file;
	}
	public void insert(MutableTreeNode child,int index){
		// The child is stored and reparented before the event, so listeners can already find it at
		// index.
		addRepositoryNode(index,child);
		child.setParent(this);
		
		
		Vector path=getPathToRoot();
		Object [] obj=path.toArray();
		Root root=(Root)path.firstElement();
		root.nodeInserted(obj,index,child);
		

	}
	public void remove(int index){
		// Removes silently; only remove(MutableTreeNode) sends nodeDeleted.
		removeRepositoryNode(getChildAt(index));
	}
	public void remove(MutableTreeNode node){
		// The index is taken before removal, because afterwards indexOf would give -1.
		int index=getIndex(node);
		removeRepositoryNode(node);
		
		Vector path=getPathToRoot();
		Object [] obj=path.toArray();
		Root root=(Root)path.firstElement();
		root.nodeDeleted(obj,index,node);

	
	}
	public void removeFromParent(){
		((MutableTreeNode)parent).remove(this);
	}
	public void setParent(MutableTreeNode newParent){
		setParentObject(newParent);
	}
	public void setUserObject(Object object){
		
	}
	public Enumeration children(){
		return repositoryNodes.elements();
	}
	
	public boolean	getAllowsChildren(){
		return true;
	}
	
	public TreeNode	getChildAt(int childIndex){
		return (TreeNode)repositoryNodes.elementAt(childIndex);
	}
	
	public int getChildCount(){
		return repositoryNodes.size();
	}
	
	
	/**
	 * indexOf uses equals, so an equal but distinct node matches; it gives -1 when absent.
	 */
	public int getIndex(TreeNode node){
		return repositoryNodes.indexOf(node);
	}
	
	public TreeNode	getParent(){
		return (TreeNode)getParentObject();
	}
	
	/**
	 * Always a folder, even with no children, so trees draw it as expandable.
	 */
	public boolean isLeaf(){
		return false;
	}
	public NCFile getFileNode(String fileName){
		NCFile ncf=null;
		// Locks the Vector while walking it. Every child is cast to NCFile and the first name
		// match wins.
		synchronized(repositoryNodes){
			Enumeration enumer=repositoryNodes.elements();
			while(enumer.hasMoreElements()){
				ncf=(NCFile)enumer.nextElement();
				if(ncf.getName().equals(fileName)){
					return ncf;
				}
			}
		}
		return null;
	}
}
