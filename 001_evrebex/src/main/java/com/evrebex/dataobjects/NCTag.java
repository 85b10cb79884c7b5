/*
 * A named tag in a project: id, project id, comments and a list of tagged revision files. It shows
 * in a Swing tree as a childless leaf with no parent, because all its MutableTreeNode mutators do
 * nothing and toString gives the tag name. Tags are equal when project id, tag name and tag id
 * match.
 */
package com.evrebex.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class NCTag implements Serializable,MutableTreeNode{
	
	long tagId;
	long projectId;
	String tagName;
	/**
	 * Stored and returned as given by setTagFiles and getTagFiles, never built here; null until
	 * set.
	 */
	ArrayList revFiles;
	String comments;
	public NCTag(){
		
	}
	
	public long getTagId() {
		return tagId;
	}
	
	public void setTagId(long ti) {
		tagId=ti;
	}
	
	public long getProjectId(){
		return projectId;
	}
	
	public void setProjectId(long pi){
		projectId=pi;
	}
	public String getTagName(){
		return tagName;
	}
	public void setTagName(String tn){
		tagName=tn;
	}
	public String getComments(){
		return comments;
	}
	public void setComments(String c){
		comments=c;
	}
	public ArrayList getTagFiles(){
		return revFiles;
	}
	public void setTagFiles(ArrayList tagFiles){
		revFiles=tagFiles;
	}
	public String toString(){
		return tagName;
	}
	public boolean equals(Object obj){
		if(obj instanceof NCTag){
			NCTag tag=(NCTag)obj;
			if(tag.projectId==this.projectId&&
				tag.tagName.equals(this.tagName)&&				
				tag.tagId==this.tagId){
				return true;
			}else{
				return false;	
			}
		}else{
			return false;
		}
	}
	public void removeFromParent() {
	
	}

	public void remove(int index) {
	}

	public void setUserObject(Object object) {		
	}

	public void remove(MutableTreeNode node) {
	}

	/**
	 * The parent is not stored, so getParent stays null even after the tag is inserted somewhere.
	 */
	public void setParent(MutableTreeNode newParent) {		
	}

	public void insert(MutableTreeNode child, int index) {
	}

	public int getChildCount() {
		return 0;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	public boolean isLeaf() {
		return true;
	}

	public Enumeration children() {
		// There are no children: this gives null and getChildCount gives 0.
		return null;
	}

	public TreeNode getParent() {
		return null;
	}

	public TreeNode getChildAt(int childIndex) {
		return null;
	}

	public int getIndex(TreeNode node) {
		return 0;
	}
}
