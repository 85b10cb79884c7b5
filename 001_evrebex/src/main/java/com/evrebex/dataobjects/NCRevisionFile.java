/*
 * One revision of a file as a leaf tree node, identified by root id, file type, directory path,
 * name and revision number. equals and hashCode both use exactly those five fields, so generateKey
 * can build a lookup object that matches a stored revision. The MutableTreeNode structure methods
 * do nothing except store or remove the parent.
 */
package com.evrebex.dataobjects;

import java.io.Serializable;
import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class NCRevisionFile implements Serializable, MutableTreeNode {
	long rootId;
	String name=null;
	String dirPath=null;
	String fileType=null;
	/**
	 * Shared by setParentNode, setParentObject and setParent.
	 */
	Object parent=null;
	long revision_no;
	/**
	 * Used only by toString, not by equals or hashCode.
	 */
	String parentName=null;
	public NCRevisionFile(){
		
	}
	public NCRevisionFile(long rootId,String fileType,String dirPath,String name,long revision_no){
		this.rootId=rootId;
		this.name=name;
		this.dirPath=dirPath;
		this.fileType=fileType;
		this.revision_no=revision_no;
	}
	public void setRootId(long pid){
		this.rootId=pid;
	}
	public long getRootId(){
		return rootId;
	}
	public void setRevisionNumber(long rno){
		this.revision_no=rno;
	}
	public long getRevisionNumber(){
		return revision_no;
	}
	public void setParentNode(Object parent){
		this.parent=parent;
	}
	public Object getParentNode(){
		return parent;
	}
	
	public void setParentObject(Object parent){
		this.parent=parent;
	}
	public Object getParentObject(){
		return parent;
	}
	
	public void setName(String nm){
		this.name=nm;
	}
	public String getName(){
		return name;
	}
	public void setParentName(String nm){
		this.parentName=nm;
	}
	public String getParentName(){
		return parentName;
	}
	public void setDirPath(String dp){
		this.dirPath=dp;
	}
	public String getDirPath(){
		return dirPath;
	}	
	public void setFileType(String ft){
		this.fileType=ft;
	}
	public String getFileType(){
		return fileType;
	}
	public String toString(){		
		// parentName "Main.java" with revision 3 gives "Main.java, Revision 3".
		return parentName+", Revision "+revision_no;		
	}	
	public boolean equals(Object obj){
		if(obj instanceof NCRevisionFile){
			NCRevisionFile revFile=(NCRevisionFile)obj;
			// The other object's name, dirPath and fileType must be non-null, since equals is
			// called on them.
			if(revFile.rootId==this.rootId&&
				revFile.name.equals(this.name)&&
				revFile.dirPath.equals(this.dirPath)&&
				revFile.fileType.equals(this.fileType)&&
				revFile.revision_no==this.revision_no){
				return true;
			}else{
				return false;	
			}
		}
		return false;
	}
	
	/**
	 * Folds each long into an int as high bits XOR low bits and combines fields with multiplier
	 * 31, counting null strings as 0. It uses the same fields as equals, so equal revisions hash
	 * alike.
	 */
	public int hashCode(){
		int h=(int)(rootId^(rootId>>>32));
		h=31*h+(name==null?0:name.hashCode());
		h=31*h+(dirPath==null?0:dirPath.hashCode());
		h=31*h+(fileType==null?0:fileType.hashCode());
		h=31*h+(int)(revision_no^(revision_no>>>32));
		return h;
	}
	
	/**
	 * Parent and parentName stay unset, which does not matter for equality lookups.
	 */
	public static NCRevisionFile generateKey(long rootId,String fileType,String dirPath,String name,long revision_no){
		NCRevisionFile ncfk= new NCRevisionFile(rootId,fileType,dirPath,name,revision_no);
		return ncfk;
	}
	public void removeFromParent() {
		((MutableTreeNode)parent).remove(this);
	}
	public void remove(int index) {
	}
	public void setUserObject(Object object) {		
	}
	public void remove(MutableTreeNode node) {	
	}
	public void setParent(MutableTreeNode newParent) {		
		this.parent=newParent;
	}
	public void insert(MutableTreeNode child, int index) {
	}
	public int getChildCount() {
		return 0;
	}
	public boolean getAllowsChildren() {
		return true;
	}
	public boolean isLeaf() {
		// A leaf even though getAllowsChildren is true; children gives null, so check isLeaf or
		// getChildCount first.
		return true;
	}
	public Enumeration children() {
		return null;
	}
	public TreeNode getParent() {
		return (TreeNode)parent;
	}
	public TreeNode getChildAt(int childIndex) {
		return null;
	}
	public int getIndex(TreeNode node) {
		return 0;
	}
}
