/*
 * Abstract base that keeps a Vector of Swing TreeModelListeners and sends insert, remove, change
 * and structure events to each of them in the order they were added. Each notify method wraps a
 * single index and a single child into one TreeModelEvent, then loops over the listeners by index.
 * nodeDeleted and nodeChanged catch any Throwable from a listener and print it, so the remaining
 * listeners still get the event. nodeInserted and structureChanged let an exception end the loop.
 * Listeners are added and removed through addTreeModelListener and removeTreeModelListener.
 */
package com.evrebex.dataobjects;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public abstract class Root {
    /** List of listeners */
    public Vector treeModelListeners = new Vector();

    /**
     * Builds an event whose source is this root and whose path leads to the parent, with one child
     * at the given index; for example, index 2 gives child indices {2}.
     */
    public void nodeInserted(Object[] path, int index, Object child) {
    	int[] ind = new int[]{index};
    	Object[] children = new Object[]{child};
        TreeModelEvent e = new TreeModelEvent(this, path, ind, children);
        int size = treeModelListeners.size();
        for(int i = 0; i < size; i++) {
            ((TreeModelListener)treeModelListeners.elementAt(i)).treeNodesInserted(e);
        }
    }

    public void nodeDeleted(Object[] path, int index, Object child) {
    	int[] ind = new int[]{index};
    	Object[] children = new Object[]{child};
        TreeModelEvent e = new TreeModelEvent(this, path, ind, children);
        int size = treeModelListeners.size();
        for(int i = 0; i < size; i++) {
            try {
            	((TreeModelListener)treeModelListeners.elementAt(i)).treeNodesRemoved(e);
            }
            catch(Throwable t) {
            	// Only the message is printed, and the loop goes on to the next listener.
            	System.out.println("Exception at nodeDeleted: "+t.getMessage());
            }
        }
    }

    public void nodeChanged(Object parent, Object[] path, int index, Object child) {
    	int[] ind = new int[]{index};
    	Object[] children = new Object[]{child};
        // Unlike the other notifiers, this uses the passed parent as the event source rather than
        // this root.
        TreeModelEvent e = new TreeModelEvent(parent, path, ind, children);
        int size = treeModelListeners.size();
        for(int i = 0; i < size; i++) {
        	try {
        		((TreeModelListener)treeModelListeners.elementAt(i)).treeNodesChanged(e);
        	}
        	catch(Throwable t) {
        		System.out.println("Exception at nodeChanged: "+t.getMessage());
        	}
        }
    }

    /**
     * Sends treeStructureChanged with the index and child included, unlike
     * fireTreeStructureChanged, which sends only a path.
     */
    public void structureChanged(Object[] path, int index, Object child) {
    	int[] ind = new int[]{index};
    	Object[] children = new Object[]{child};
        TreeModelEvent e = new TreeModelEvent(this, path, ind, children);
        int size = treeModelListeners.size();
        for(int i = 0; i < size; i++) {
            ((TreeModelListener)treeModelListeners.elementAt(i)).treeStructureChanged(e);
        }
    }


    /**
     * Add a listener to the list.
     * @param l Local listener
     */
    public void addTreeModelListener(TreeModelListener l) {
        treeModelListeners.addElement(l);
    }

    /**
     * Remove a listener from the list.
     * @param l local listener
     */
    public void removeTreeModelListener(TreeModelListener l) {
        treeModelListeners.removeElement(l);
    }

    /**
     * Notify all of the listeners in the list that the specified
     * node has changed its structure drastically
     * @param node The changed node
     */
    protected void fireTreeStructureChanged(Object node) {
    	int len = treeModelListeners.size();
    	// Uses the path-only constructor, so the event holds a one-element path of the node and no
    	// child indices.
    	TreeModelEvent e = new TreeModelEvent(this, new Object[] {node});
    	for (int i = 0; i < len; i++) {
    		((TreeModelListener)treeModelListeners.elementAt(i)).treeStructureChanged(e);
    	}
    }
}
