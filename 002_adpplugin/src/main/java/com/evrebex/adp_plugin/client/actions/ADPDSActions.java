/*
 * Adapts the editor's compile and run commands and its post-save hook to the plugin. It takes the
 * editor's selected key and, when that key is an NCFile, turns it into a tree path for the shared
 * ADPFileActions instance. Save notifications are forwarded to that same instance, and one eagerly
 * created instance is returned by getReference.
 */
package com.evrebex.adp_plugin.client.actions;

import com.evrebex.client.developer.actions.DSActions;
import com.evrebex.dataobjects.EditorFileKey;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.editor.actions.ContentChangeEvent;

import javax.swing.tree.TreePath;

public class ADPDSActions extends DSActions
{
	
	public Object compileFile() 
	{
		// When editor is unset, nothing happens and null is returned.
		if ( editor != null ) {
			EditorFileKey obj = editor.getSelectedKey();
			if ( obj instanceof NCFile ) {
				NCFile ncf = (NCFile)obj;
				// Copies the editor's current text into the file object before the compile, so the
				// compile sees unsaved edits.
				ncf.setContent ( editor.getDocument ( ncf ) );
				TreePath tp = ncf.getPathToRootAsTreePath();
				ADPFileActions.getADPReference().compileFile ( tp);
			}
		}
		return null;
	}
	
	public Object runFile() 
	{
		if ( editor != null ) {
			EditorFileKey obj = editor.getSelectedKey();			
			if ( obj instanceof NCFile ) {
				// Unlike compileFile, this does not copy the editor text into the file object
				// before forwarding.
				TreePath tp = ((NCFile)obj).getPathToRootAsTreePath();
				ADPFileActions.getADPReference().runFile(tp);
			}
		}
		
		return null;
	}
	
	public void postSave(ContentChangeEvent cce)
	{
		ADPFileActions.getADPReference().postSave(cce);
	}
	
   // Singleton
    private static ADPDSActions SINGLETON = new ADPDSActions();

    public static ADPDSActions getReference()
    {
        return SINGLETON;
    }

}
