/*
 * Sorts tree child lists of ExpDirectory and ExpFile entries. getInstance returns the one instance
 * that the static initializer builds.
 */
package com.evrebex.dataobjects.admin;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class ExpDirectoryUtil {

	static ExpDirectoryUtil SINGLETON = null;

	static {
		SINGLETON = new ExpDirectoryUtil();
	}

	public ExpDirectoryUtil() {
	}

	/**
	 * Sorts the Vector and all nested directories, directories first
	 */
	public void sortNodes(Vector children) {
		// Sorts the children of each ExpDirectory first and then this level, so the whole subtree
		// ends up ordered.
		if(children==null) return;
		int size = children.size();
		ExpDirectory expDir = null;
		for(int i=0; i<size; i++) {
			if(children.elementAt(i) instanceof ExpDirectory) {
				expDir = (ExpDirectory) children.elementAt(i);
				sortNodes(expDir.getChildren());
			}
		}
		Collections.sort(children, getComparator());
	}

	private Comparator getComparator() {
		Comparator comp = new Comparator() {
			// Two entries of the same kind compare by toString, ignoring case. Otherwise a
			// directory comes first: (dir, file) gives -1, and any other first argument gives 1,
			// so (file, dir) gives 1.
			public int compare(Object o1, Object o2) {
				if((o1 instanceof ExpDirectory && o2 instanceof ExpDirectory) || (o1 instanceof ExpFile && o2 instanceof ExpFile)) {
					return o1.toString().compareToIgnoreCase(o2.toString());
				}
				if(o1 instanceof ExpDirectory) { //1st param is directory -> gets higher sort order and come first
					return -1;
				}
				return 1;
			}
		};
		return comp;
	}

	public static ExpDirectoryUtil getInstance() {
		return SINGLETON;
	}
}
