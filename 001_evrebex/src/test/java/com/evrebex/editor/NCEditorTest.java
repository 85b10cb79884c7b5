/*
 * Drives an NCEditor that holds several documents keyed by MiscEditorFileKey. Editing one document
 * marks it modified, saving hands its text to the editor listeners and clears the flag, and
 * closing documents moves the selection to the one still open. The second test checks line
 * selection and bracket matching.
 */
package com.evrebex.editor;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.MiscEditorFileKey;
import com.evrebex.editor.actions.ContentChangeEvent;

import java.util.ArrayList;

import junit.framework.TestCase;

public class NCEditorTest extends TestCase {

    public void testSaveHandsTheTextToTheListenersAndCloseRemovesTheDocument() throws Exception {
        final NCEditor editor = new NCEditor();
        final ArrayList saved = new ArrayList();
        editor.addEditorListener(new IEditorListener() {
            public void postSave(ContentChangeEvent cce) {
                saved.add(cce.getContent());
                // Calling documentSaved from the listener is what clears the modified flag that is
                // checked after the save.
                editor.documentSaved(cce.getKey());
            }
        });
        MiscEditorFileKey a = new MiscEditorFileKey("A.java");
        MiscEditorFileKey b = new MiscEditorFileKey("B.java");
        editor.setDocument("class A {}", a, Constants.JAVA_SYNTAX, "A.java", true);
        editor.setDocument("class B {}", b, Constants.JAVA_SYNTAX, "B.java", true);
        assertFalse(editor.isModified(a));

        editor.showDocument(a);
        editor.getTextArea().getDocument().insertString(0, "public ", null);
        assertTrue(editor.isModified(a));
        editor.saveAllDocuments();
        // Only A was changed, so saving all documents delivers a single text.
        assertEquals(1, saved.size());
        assertEquals("public class A {}", saved.get(0));
        assertFalse(editor.isModified(a));

        editor.closeSelectedDocument();
        assertFalse(editor.doesDocumentExist(a));
        assertEquals(b, editor.getSelectedKey());
        editor.closeDocument(b);
        assertNull(editor.getSelectedKey());
    }

    public void testGoToLineSelectsTheLineAndBracketsMatch() throws Exception {
        NCEditor editor = new NCEditor();
        editor.setDocument("a\nb(c[1])\nd", new MiscEditorFileKey("t"), Constants.NO_SYNTAX, "t", true);
        // Index 1 selects "b(c[1])", the second line, so line numbers here count from zero.
        editor.goToLineNumber(1, true);
        assertEquals("b(c[1])", editor.getTextArea().getSelectedText());
        // matchBracket takes an offset: "(" at 1 pairs with ")" at 6, "]" at 5 pairs with "[" at
        // 3, and an unclosed "(" gives -1.
        assertEquals(6, NCTextArea.matchBracket("b(c[1])", 1));
        assertEquals(3, NCTextArea.matchBracket("b(c[1])", 5));
        assertEquals(-1, NCTextArea.matchBracket("b(c[1]", 1));
    }
}
