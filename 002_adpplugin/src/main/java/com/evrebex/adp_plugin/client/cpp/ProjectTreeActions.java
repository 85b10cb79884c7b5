/*
 * Renders the project tree and handles its mouse actions. As a cell renderer it gives Directory
 * nodes a folder icon and NCFile nodes a file icon. As an IJTreeListener it opens a file on a
 * single left click and shows a context popup chosen by the clicked node's type. File opening runs
 * in a SwingWorker whose construct calls ADPCFileActions. The popups come from the project,
 * directory and file action singletons.
 */
package com.evrebex.adp_plugin.client.cpp;

import com.evrebex.adp_plugin.client.cpp.actions.ADPCDirectoryActions;
import com.evrebex.adp_plugin.client.cpp.actions.ADPCFileActions;
import com.evrebex.adp_plugin.client.cpp.actions.ADPCProjectActions;
import com.evrebex.client.common.IJTreeListener;
import com.evrebex.client.common.SwingSupport;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.NCFile;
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

public class ProjectTreeActions
    extends DefaultTreeCellRenderer
    implements IJTreeListener
{
    ImageIcon directoryIcon;
    ImageIcon fileIcon;
    JTree tree;
    SwingWorker worker;

    public ProjectTreeActions(JTree tree)
    {
        this.tree = tree;
       directoryIcon = SwingSupport.makeIcon("images/directory.gif");
        fileIcon = SwingSupport.makeIcon("images/file.gif");
    }
    
    public Component getTreeCellRendererComponent(JTree tree,
                                                 Object value,
                                                 boolean sel,
                                                 boolean expanded,
                                                 boolean leaf,
                                                 int row,
                                                 boolean hasFocus)
     {

        // The superclass call sets the text, colours and default icon. Only the icon is replaced
        // afterwards, so Project nodes keep the default icon.
        super.getTreeCellRendererComponent(tree,value,
                sel,expanded,leaf,row,hasFocus);
        if (value instanceof Directory) {
            setIcon(directoryIcon);
        }
        else
       if (value instanceof NCFile)
        {
           setIcon(fileIcon);
           this.setToolTipText(null);
        }
        return this;
    }


    public void singleLeftClicked(final TreePath selectedPath)
    {
        if(selectedPath.getLastPathComponent() instanceof NCFile)
        {
            // Each click replaces the worker field, so only the latest worker is referenced.
            worker = new SwingWorker(){
                public Object construct(){
                    return ADPCFileActions.getADPReference().openFile(selectedPath);
                }
            };
            worker.start();
        }
    }
    /**
     * Double clicks are deliberately ignored.
     */
    public void doubleLeftClicked(TreePath selectedPath)
    {}
    
    public void popup(TreePath selectedPath,
                             MouseEvent ev,Component invoker)
    {
        // The clicked node becomes the tree's selection before the menu appears.
        tree.setSelectionPath(selectedPath);
        Point p       = ev.getPoint();
        // The click is converted to root-window coordinates and only its y is used. The menu is
        // shown at x 10 in the tree, 120 pixels above that y; a click at root y 300 puts the menu
        // at tree y 180.
        Point q       = SwingUtilities.convertPoint(invoker,p,
                            SwingUtilities.getRoot(invoker));
        int y         = q.y;
        JPopupMenu popup = null;
        if(selectedPath.getLastPathComponent()
           instanceof Project)
        {
            popup = ADPCProjectActions.getADPReference().getPopup(selectedPath);
           
        }
        else
        if(selectedPath.getLastPathComponent()
           instanceof Directory)
        {
            popup = ADPCDirectoryActions.getReference().getPopup(selectedPath);
        }
        else
        if(selectedPath.getLastPathComponent()
           instanceof NCFile)
        {
            popup = ADPCFileActions.getADPReference().getFilePopup(selectedPath);
        }
        popup.setInvoker(invoker);
        popup.show(tree,10,y - 120);
    }

    public void treeExpanded(TreePath selectedPath){}
}
