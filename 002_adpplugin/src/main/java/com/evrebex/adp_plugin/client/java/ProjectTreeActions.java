/*
 * Renders the test project's tree and reacts to mouse actions on it. As a cell renderer it picks
 * an icon by node type. As a tree listener it opens a clicked file in a background worker and
 * shows a context menu chosen by node type. The menus come from the ADP action singletons, which
 * the screen that builds this tree sets up with the project.
 */
package com.evrebex.adp_plugin.client.java;

import com.evrebex.adp_plugin.client.actions.ADPDirectoryActions;
import com.evrebex.adp_plugin.client.actions.ADPFileActions;
import com.evrebex.adp_plugin.client.java.actions.ADPPackageActions;
import com.evrebex.adp_plugin.client.java.actions.ADPProjectActions;
import com.evrebex.client.common.IJTreeListener;
import com.evrebex.client.common.SwingSupport;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.Project;
import com.evrebex.util.SwingWorker;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class ProjectTreeActions extends DefaultTreeCellRenderer implements
		IJTreeListener {
	ImageIcon directoryIcon;

	ImageIcon packageIcon;

	ImageIcon fileIcon;

	JTree tree;

	SwingWorker worker;

	/**
	 * Icons are loaded once here and shared by every rendered cell.
	 */
	public ProjectTreeActions(final JTree tree) {
		this.tree = tree;
		directoryIcon = SwingSupport.makeIcon("images/directory.gif");
		packageIcon = SwingSupport.makeIcon("images/package.gif");
		fileIcon = SwingSupport.makeIcon("images/file.gif");
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// The superclass sets text, colors and a default icon; nodes of any other type keep that
		// default icon.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);
		if (value instanceof Directory) {
			setIcon(directoryIcon);
		} else if (value instanceof NCPackage) {
			setIcon(packageIcon);
		} else if (value instanceof NCFile) {
			setIcon(fileIcon);
			setToolTipText(null);
		}
		// The renderer returns itself, so Swing paints every cell with this one reused component.
		return this;
	}

	public void singleLeftClicked(final TreePath selectedPath) {
		if (selectedPath.getLastPathComponent() instanceof NCFile) {
			// Opening the file runs off the event thread, so a slow fetch does not freeze the
			// tree.
			worker = new SwingWorker() {
				public Object construct() {
					return ADPFileActions.getADPReference()
							.openFile(selectedPath);
				}
			};
			worker.start();
		}
	}

	public void doubleLeftClicked(final TreePath selectedPath) {
	}

	public void popup(final TreePath selectedPath, final MouseEvent ev,
			final Component invoker) {
		// Selecting the clicked node first makes the popup's actions apply to it.
		tree.setSelectionPath(selectedPath);
		// get the location of this invocation
		final Point p = ev.getPoint();
		// can't set up the popup relative to component that must be invisible
		final Point q = SwingUtilities.convertPoint(invoker, p,
				SwingUtilities.getRoot(invoker));
		// but can set the y, since popup will only appry when clicking a
		// particular tab.
		final int y = q.y;
		// Example: a click at root y 300 shows the menu at y 180 in the tree, 10 pixels from its
		// left edge.
		JPopupMenu popup = null;

		if (selectedPath.getLastPathComponent() instanceof Project) {
			popup = ADPProjectActions.getADPReference().getPopup(selectedPath);
		} else if (selectedPath.getLastPathComponent() instanceof Directory) {
			popup = ADPDirectoryActions.getReference().getPopup(selectedPath);
		} else if (selectedPath.getLastPathComponent() instanceof NCPackage) {
			popup = ADPPackageActions.getReference().getPopup(selectedPath);
		} else if (selectedPath.getLastPathComponent() instanceof NCFile) {
			popup = ADPFileActions.getADPReference().getFilePopup(selectedPath);
		}

		popup.setInvoker(invoker);
		popup.show(tree, 10, y - 120);

	}

	public void treeExpanded(TreePath selectedPath) {
	}

}
