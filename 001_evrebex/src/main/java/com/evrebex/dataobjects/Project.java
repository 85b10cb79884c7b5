/*
 * A project that is both a tree node and a TreeModel; it extends Root, whose listener list and
 * node events it uses. Children live in projectNodes. When the parent object is a Repository,
 * getRoot defers to it; otherwise the project is its own root. insert, remove(MutableTreeNode) and
 * rename get the path from ProjectUtil and send the matching event to getRoot. The TreeModel
 * methods delegate to the TreeNode methods of the node passed in, and printTree writes the subtree
 * indented by the shared spacer.
 */
package com.evrebex.dataobjects;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class Project extends Root implements Serializable,TreeModel,MutableTreeNode,IProjectNode{
	long id;
	long accountId;
	String name;
	String dir;
	String dirPath;
	String type;
	Vector projectNodes=new Vector();
	/**
	 * Set only through setParentObject. setParent ignores its argument and getParent returns null,
	 * so the tree API sees the project as top level whatever this holds.
	 */
	Object parent=null;
	User user;
	boolean secure=false;
	boolean collaboration=false;
	long lastModified=0;
	String jdk;
	private static Object LOCK=new Object();
	public Project(){
		synchronized (LOCK) {
		}
	}
	public void setId(long id){
		this.id=id;
	}
	public long getId(){
		return id;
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
	public String getTotalDirPath(){
		return dirPath+"/"+dir;
	}
	public void setParentObject(Object par){
		this.parent=par;
	}
	public Object getParentObject(){
		return parent;
	}	
	public void setProjectNodes(Vector pn){
		projectNodes=pn;
	}
	public Vector getProjectNodes(){
		return projectNodes;
	}
	/**
	 * Appends silently: the child's parent is not set and no event is sent, unlike insert.
	 */
	public void addNode(Object pn){
		addProjectNode(pn);
	}
	public void addProjectNode(Object pn){
		projectNodes.addElement(pn);
	}
	public void addProjectNode(int index,Object pn){
		projectNodes.add(index,pn);
	}
	public void removeProjectNode(Object pn){
		projectNodes.removeElement(pn);
	}
	public void removeProjectNode(int index){
		projectNodes.removeElementAt(index);
	}
	/**
	 * Clears all children without any tree event.
	 */
	public void emptyProjectNodes(){
		projectNodes.removeAllElements();
	}
	public void setSecure(boolean flag){
		this.secure=flag;
	}
	public boolean isSecure(){
		return secure;
	}
	public void setCollaboration(boolean flag){
		this.collaboration=flag;
	}
	public boolean isCollaboration(){
		return collaboration;
	}
	 public void setProjectJDK(String jdkValue){
	 	jdk=jdkValue;
	}
	 public String getProjectJDK(){
	 	return jdk;
	}
	public boolean equals(Object obj){
		if(obj instanceof Project){
			Project prj=(Project)obj;
			if(prj.id==this.id&&
				prj.accountId==this.accountId&&
				prj.name.equals(this.name)){
				return true;
			}else{
				return false;	
			}
		}else{
			return false;
		}
	}
	public String toString(){
		return getName();
	}
	public void setLastModified(long lastModified){
		this.lastModified=lastModified;
	}
	public long getLastModified(){
		return this.lastModified;
	}
	/**
	 * Sends nodeChanged with the project as both parent and child at index 0, under the path
	 * ProjectUtil gives.
	 */
	private void triggerChange(){
		Vector path=ProjectUtil.getInstance().getPathToRoot(this);
		Object [] obj=path.toArray();
		Root root=(Root)getRoot();
		root.nodeChanged(this,obj,0,this);
		
	}
	public void addTreeModelListener(TreeModelListener l){
		treeModelListeners.addElement(l);
	}
	public Object getChild(Object parent, int index){
		// Any TreeNode tree is served this way, not only this project, since the node is cast and
		// asked directly.
		Object obj=((TreeNode)parent).getChildAt(index);
		return obj;
	}
	public int getChildCount(Object parent){
		int i=((TreeNode)parent).getChildCount();
		return i;
	}
	public int getIndexOfChild(Object parent, Object child){
		int i=((TreeNode)parent).getIndex((TreeNode)child);
		return i;
	}
	/**
	 * With a Repository parent, events go to that repository's root; otherwise they go to this
	 * project.
	 */
	public Object getRoot(){
		Object root=null;
		if(this.parent instanceof Repository){
			root= ((Repository)parent).getRoot();
		}else{
			root=this;
		}
		return root;
	}
	public boolean isLeaf(Object node){
		return ((TreeNode)node).isLeaf();
	}
	public void removeTreeModelListener(TreeModelListener l){
		treeModelListeners.remove(l);
	}
	/**
	 * Edits made in a tree editor are dropped; renaming goes through rename.
	 */
	public void valueForPathChanged(TreePath path, Object newValue){
		
	}
	public void insert(MutableTreeNode child,int index){
		addProjectNode(index,child);
		child.setParent(this);
		
		
		// The path is built after the child is stored, and index is passed unchanged to the root.
		Vector path=ProjectUtil.getInstance().getPathToRoot(this);
		Object [] obj=path.toArray();
		Root root=(Root)getRoot();
		root.nodeInserted(obj,index,child);

	}

	public void remove(int index){
		// Removes silently; only remove(MutableTreeNode) sends nodeDeleted.
		removeProjectNode(getChildAt(index));
	}

	public void remove(MutableTreeNode node){
		// Taken before removal, because afterwards indexOf would give -1.
		int index=getIndex(node);
		removeProjectNode(node);
		
		Vector path=ProjectUtil.getInstance().getPathToRoot(this);
		Object [] obj=path.toArray();
		Root root=(Root)getRoot();
		root.nodeDeleted(obj,index,node);
		
	}
	public void removeFromParent(){
		((MutableTreeNode)parent).remove(this);
	}
	public void setParent(MutableTreeNode newParent){
		
	}
	public void setUserObject(Object object){
		
	}
	public Enumeration children(){
		return projectNodes.elements();
	}
	
	public boolean	getAllowsChildren(){
		return true;
	}
	
	public TreeNode	getChildAt(int childIndex){
		// An index at or past the end gives null rather than throwing. A negative index still
		// throws from elementAt.
		if(childIndex<projectNodes.size()){
		 return (TreeNode)projectNodes.elementAt(childIndex);
		}else{
			return null;
		}
	}
	
	public int getChildCount(){
		return projectNodes.size();
	}
	
	
	public int getIndex(TreeNode node){
		return projectNodes.indexOf(node);
	}
	
	public TreeNode	getParent(){
		return null;
	}
	
	public boolean isLeaf(){
		return false;
	}
	/**
	 * Indentation shared by both printTree methods and kept on the instance. Each level adds two
	 * spaces and removes them on exit, so calls on one project must not overlap.
	 */
	StringBuffer spacer=new StringBuffer();
	public void printTree(MutableTreeNode node){
		spacer.append("  ");
		// A null node means start at this project. Its children print with two spaces and
		// grandchildren with four.
		if(node==null)node=this;
		Enumeration e=node.children();
		MutableTreeNode d=null;
		while(e.hasMoreElements()){
			d=(MutableTreeNode)e.nextElement();
			System.out.println(spacer.toString()+d);
			printTree(d);
		}
		// Restores the length it had on entry, so the spacer is back to empty after a top-level
		// call.
		spacer.setLength(spacer.length()-2);
	}
	public void printTree(MutableTreeNode node,PrintStream ps){
		if(node==null)node=this;
		spacer.append("  ");
		Enumeration e=node.children();
		MutableTreeNode d=null;
		while(e.hasMoreElements()){
			d=(MutableTreeNode)e.nextElement();
			ps.println(spacer.toString()+d);
			printTree(d,ps);
		}
		spacer.setLength(spacer.length()-2);
	}
	public void insertPackage(NCPackage pkg) {
		// The package is appended last in the directory that findDirInProject returns for
		// "java_src", using that directory's insert.
		Directory directory=ProjectUtil.getInstance().findDirInProject(this,"java_src"); 
		directory.insert(pkg,directory.getChildCount());
	}
	/**
	 * Copies id, account id, name, dir, dirPath and the secure and collaboration flags only. The
	 * copy has no children, parent, type, JDK, last-modified time or user id.
	 */
	public Project shallowClone(){
		Project project=new Project();
		 project=new Project();
		project.setId(getId());
		project.setAccountId(getAccountId());
		project.setName(getName());
		project.setDir(getDir());
		project.setDirPath(getDirPath());
		project.setSecure(isSecure());
		project.setCollaboration(isCollaboration());
		return project;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}	
	private UserId userId=null;
	public UserId getUserId() {
		return userId;
	}
	public void setUserId(UserId userId){
		this.userId=userId;
	}
}
