/*
 * Attaches a mouse listener and an expansion listener to a tree and forwards what they see to one
 * IJTreeListener: popup triggers and left single or double clicks on a row, and expansions. Clicks
 * or triggers outside any row are ignored.
 */
package com.evrebex.client.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

/**
 * Turns the mouse and expansion events of a tree into IJTreeListener calls.
 */
public class JTreeSupport {

    public static void addIJTreeListener(final JTree tree, final IJTreeListener listener) {
        tree.addMouseListener(new MouseAdapter() {
            // Checked on both press and release because Swing platforms differ on which of the two
            // is the popup trigger.
            public void mousePressed(MouseEvent e) {
                popupIfTriggered(e);
            }

            public void mouseReleased(MouseEvent e) {
                popupIfTriggered(e);
            }

            void popupIfTriggered(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (e.isPopupTrigger() && path != null) {
                    listener.popup(path, e, tree);
                }
            }

            public void mouseClicked(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path == null || !SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                // A double click first arrives with count 1, so singleLeftClicked fires before
                // doubleLeftClicked; counts of 3 or more are ignored.
                if (e.getClickCount() == 1) {
                    listener.singleLeftClicked(path);
                } else if (e.getClickCount() == 2) {
                    listener.doubleLeftClicked(path);
                }
            }
        });
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent e) {
                listener.treeExpanded(e.getPath());
            }

            // Collapses are not forwarded.
            public void treeCollapsed(TreeExpansionEvent e) {
            }
        });
    }
}
