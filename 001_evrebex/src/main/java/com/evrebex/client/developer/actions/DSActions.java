/*
 * Base for the development screen's actions on the editor: init hands over the editor, subclasses
 * supply compiling and running, and runFileServlet turns the selected package class into a servlet
 * address under the user's run URL and opens it in the browser.
 */
package com.evrebex.client.developer.actions;

import com.evrebex.client.EvreBex;
import com.evrebex.client.common.SwingSupport;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.editor.IEditorListener;
import com.evrebex.editor.NCEditor;

import javax.swing.JOptionPane;

/**
 * The actions of the development screen on the document selected in the editor.
 */
public abstract class DSActions implements IEditorListener {

    protected NCEditor editor = null;

    public void init(NCEditor editor) {
        this.editor = editor;
    }

    public abstract Object compileFile();

    public abstract Object runFile();

    /**
     * Opens the servlet of the selected class in the browser.
     */
    public Object runFileServlet() {
        // Before init the editor is null, so key is null and the user gets the message below.
        Object key = (editor == null) ? null : editor.getSelectedKey();
        if (!(key instanceof NCFile) || !(((NCFile) key).getParent() instanceof NCPackage)) {
            JOptionPane.showMessageDialog(EvreBex.parent, "Select a servlet class of a package in the editor.");
            return null;
        }
        NCFile ncf = (NCFile) key;
        String name = ncf.getName();
        // The extension is cut only when a dot follows the first character: package "a.b" with
        // "Hello.java" gives "a.b.Hello", while "Hello" and ".java" stay whole.
        String className = ((NCPackage) ncf.getParent()).getName() + "." + name.substring(0, name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length());
        // getRunAddress tells the user itself and returns null when there is no run address, so
        // nothing opens then.
        String url = TreeActions.getRunAddress("servlet/" + className);
        if (url != null) {
            SwingSupport.showDocument(url);
        }
        return null;
    }
}
