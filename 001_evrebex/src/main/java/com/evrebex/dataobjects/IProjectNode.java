package com.evrebex.dataobjects;

/*
 Common interface of the project tree nodes such as Directory and NCFile.
*/
public interface IProjectNode
{
  String getName();
  
  /**
   * Adds a child node; Directory and NCFile append it to their node list.
   */
  void addNode(Object pn);
  void setParentObject(Object par);
}
