package com.evrebex.editor;

import com.evrebex.editor.actions.ContentChangeEvent;

/**
 * Told when the user saves a document of the editor; the listener that owns
 * the file stores it and calls NCEditor.documentSaved.
 */
public interface IEditorListener {

    public void postSave(ContentChangeEvent cce);
}
