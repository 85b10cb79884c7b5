package com.evrebex.editor.actions;

import com.evrebex.dataobjects.EditorFileKey;

import java.util.EventObject;

/**
 * The content of an editor document, handed to the editor listeners to save.
 */
public class ContentChangeEvent extends EventObject {

    EditorFileKey key;
    String content;

    public ContentChangeEvent(Object editor, EditorFileKey key, String content) {
        super(editor);
        this.key = key;
        this.content = content;
    }

    public EditorFileKey getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }
}
