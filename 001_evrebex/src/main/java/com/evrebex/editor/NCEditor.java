/*
 * Manages a tabbed editor panel in which each open document is a Doc tied to one EditorFileKey,
 * with the docs vector and the tabs kept at matching indexes. setDocument opens or refreshes a
 * tab, and any later edit marks the Doc modified and stars its tab title. Saving only builds a
 * ContentChangeEvent and passes it to each registered IEditorListener, so a document stays
 * modified until a listener calls documentSaved with its key. Closing a modified document asks the
 * user first, and the Edit menu and toolbar share one set of EditAction objects that act on the
 * selected tab.
 */
package com.evrebex.editor;

import com.evrebex.dataobjects.EditorFileKey;
import com.evrebex.editor.actions.ContentChangeEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Element;
import javax.swing.undo.UndoManager;

/**
 * The editor: one tab per open document, each known by its EditorFileKey.
 * Saving hands the document's text to the editor listeners, which store it
 * and call documentSaved.
 */
public class NCEditor extends JPanel {

    /**
     * Tabs are kept in the same order as docs; selected, close and setModified all rely on tab
     * index i being docs index i.
     */
    JTabbedPane tabs = new JTabbedPane();
    Vector docs = new Vector();
    /**
     * addEditorListener skips duplicates, so each listener gets one postSave per save.
     */
    Vector listeners = new Vector();
    /**
     * Menu order for getEditorMenu, where each null becomes a separator.
     */
    Action[] editActions = {
        new EditAction("Undo", KeyEvent.VK_Z), new EditAction("Redo", KeyEvent.VK_Y), null,
        new EditAction("Cut", KeyEvent.VK_X), new EditAction("Copy", KeyEvent.VK_C), new EditAction("Paste", KeyEvent.VK_V),
        new EditAction("Select All", KeyEvent.VK_A), null, new EditAction("Go to Line...", KeyEvent.VK_G)};

    public NCEditor() {
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
    }

    /**
     * The text area of a new document; syntax is 0 plain, 1 Java, 2 HTML, 3 JSP, 4 C/C++.
     */
    protected NCTextArea createTextArea(int syntax) {
        return new NCTextArea(this);
    }

    public void addEditorListener(IEditorListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Opens the text under key in a tab (or replaces the text of its tab) and shows it.
     */
    public void setDocument(String text, EditorFileKey key, int syntax, String name, boolean editable) {
        // Looking the key up first means reopening an open file reuses its tab; name and syntax
        // are only used when the tab is new.
        Doc doc = find(key);
        if (doc == null) {
            doc = new Doc(key, name, createTextArea(syntax));
            docs.add(doc);
            tabs.addTab(name, new JScrollPane(doc.area));
        }
        // setText fires document and undo events, so the modified flag is cleared and the undo
        // history discarded afterwards; otherwise the fresh text would show as changed and Undo
        // could step back past it.
        doc.area.setText(text);
        doc.area.setEditable(editable);
        doc.area.setCaretPosition(0);
        doc.setModified(false);
        doc.undo.discardAllEdits();
        // A new Doc was appended to both docs and tabs, so its docs index is also its tab index.
        tabs.setSelectedIndex(docs.indexOf(doc));
    }

    public EditorFileKey getSelectedKey() {
        Doc doc = selected();
        return (doc == null) ? null : doc.key;
    }

    public NCTextArea getTextArea() {
        Doc doc = selected();
        return (doc == null) ? null : doc.area;
    }

    public String getDocument(EditorFileKey key) {
        Doc doc = find(key);
        return (doc == null) ? null : doc.area.getText();
    }

    public boolean doesDocumentExist(EditorFileKey key) {
        return find(key) != null;
    }

    public void showDocument(EditorFileKey key) {
        Doc doc = find(key);
        if (doc != null) {
            tabs.setSelectedIndex(docs.indexOf(doc));
        }
    }

    public boolean isModified(EditorFileKey key) {
        Doc doc = find(key);
        // An unknown key counts as unmodified.
        return doc != null && doc.modified;
    }

    /**
     * Called back by an editor listener once it has stored the text; clearing the flag removes the
     * star from the tab title.
     */
    public void documentSaved(EditorFileKey key) {
        Doc doc = find(key);
        if (doc != null) {
            doc.setModified(false);
        }
    }

    public void saveSelectedDocument() {
        Doc doc = selected();
        if (doc != null) {
            save(doc);
        }
    }

    public void saveAllDocuments() {
        // Iterates a snapshot, so documents opened or closed by a listener during the loop cannot
        // shift it.
        Object[] all = docs.toArray();
        for (int i = 0; i < all.length; i++) {
            if (((Doc) all[i]).modified) {
                save((Doc) all[i]);
            }
        }
    }

    /**
     * Only notifies: the Doc stays modified unless a listener calls documentSaved, and with no
     * listeners nothing is stored.
     */
    void save(Doc doc) {
        ContentChangeEvent cce = new ContentChangeEvent(this, doc.key, doc.area.getText());
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((IEditorListener) ls[i]).postSave(cce);
        }
    }

    public void closeSelectedDocument() {
        Doc doc = selected();
        if (doc != null) {
            close(doc, true);
        }
    }

    public void closeAllFiles() {
        Object[] all = docs.toArray();
        for (int i = 0; i < all.length; i++) {
            // Stops at the first document whose close is cancelled, leaving it and every later
            // document open.
            if (!close((Doc) all[i], true)) {
                return;
            }
        }
    }

    /**
     * Closes the document without asking, as when its file is deleted.
     */
    public void closeDocument(EditorFileKey key) {
        Doc doc = find(key);
        if (doc != null) {
            close(doc, false);
        }
    }

    /**
     * Returns false when the document stays open. With ask set and unsaved changes, Yes saves then
     * closes, No discards and closes, and Cancel keeps it.
     */
    boolean close(Doc doc, boolean ask) {
        if (ask && doc.modified) {
            int opt = JOptionPane.showConfirmDialog(this, doc.name + " has been changed. Save it?", "Close", JOptionPane.YES_NO_CANCEL_OPTION);
            if (opt == JOptionPane.YES_OPTION) {
                save(doc);
            }
            // Cancel, a dismissed dialog, or a Yes whose save left the Doc still modified because
            // no listener called documentSaved all keep the tab open, so unsaved text is not lost.
            if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION || (opt == JOptionPane.YES_OPTION && doc.modified)) {
                return false;
            }
        }
        // Removing from docs and tabs at the same index keeps the two aligned.
        int i = docs.indexOf(doc);
        docs.remove(i);
        tabs.removeTabAt(i);
        return true;
    }

    /**
     * Moves the caret to the start of the line (0 = first), selecting the line if select is set.
     */
    public void goToLineNumber(int line, boolean select) {
        NCTextArea area = getTextArea();
        if (area == null) {
            return;
        }
        Element root = area.getDocument().getDefaultRootElement();
        if (line < 0 || line >= root.getElementCount()) {
            return;
        }
        Element el = root.getElement(line);
        area.setCaretPosition(el.getStartOffset());
        if (select) {
            // The end offset lies past the line's newline, so end - 1 selects the line without it;
            // for a line spanning 10 to 15 the selection is 10 to 14.
            area.moveCaretPosition(Math.max(el.getStartOffset(), el.getEndOffset() - 1));
        }
        area.requestFocusInWindow();
    }

    public JMenu getEditorMenu() {
        JMenu menu = new JMenu("Edit");
        menu.setMnemonic(KeyEvent.VK_E);
        for (int i = 0; i < editActions.length; i++) {
            if (editActions[i] == null) {
                menu.addSeparator();
            } else {
                menu.add(editActions[i]);
            }
        }
        return menu;
    }

    public Component[] getToolBarIcons() {
        Component[] buttons = new Component[5];
        for (int i = 0; i < buttons.length; i++) {
            // Index i takes editActions i for the first two buttons and i + 1 after, skipping the
            // null at 2: Undo, Redo, Cut, Copy, Paste.
            JButton b = new JButton(editActions[(i < 2) ? i : i + 1]);
            b.setBorderPainted(false);
            // Unfocusable buttons leave keyboard focus, and so the selection, in the text area.
            b.setFocusable(false);
            buttons[i] = b;
        }
        return buttons;
    }

    Doc selected() {
        int i = tabs.getSelectedIndex();
        // getSelectedIndex is -1 when no tab is open, which gives null.
        return (i < 0) ? null : (Doc) docs.elementAt(i);
    }

    Doc find(EditorFileKey key) {
        for (int i = 0; i < docs.size(); i++) {
            Doc doc = (Doc) docs.elementAt(i);
            // Matches by identity or by equals, so a null key finds a Doc opened with a null key.
            if (doc.key == key || (key != null && key.equals(doc.key))) {
                return doc;
            }
        }
        return null;
    }

    /**
     * An open document: its key, name, text area, undo history and whether it has changed since saved.
     */
    class Doc implements DocumentListener, UndoableEditListener {

        EditorFileKey key;
        String name;
        NCTextArea area;
        /**
         * Set by any insert or remove on the document, including setText and undo; cleared by
         * setDocument and documentSaved.
         */
        boolean modified = false;
        /**
         * Collects every undoable edit of this Doc's document; EditAction undoes and redoes
         * through it.
         */
        UndoManager undo = new UndoManager();

        Doc(EditorFileKey key, String name, NCTextArea area) {
            this.key = key;
            this.name = name;
            this.area = area;
            area.getDocument().addDocumentListener(this);
            area.getDocument().addUndoableEditListener(this);
        }

        void setModified(boolean m) {
            modified = m;
            // A Doc no longer in docs has no tab, so only the flag changes.
            int i = docs.indexOf(this);
            if (i >= 0) {
                tabs.setTitleAt(i, m ? name + " *" : name);
            }
        }

        public void insertUpdate(DocumentEvent e) {
            setModified(true);
        }

        public void removeUpdate(DocumentEvent e) {
            setModified(true);
        }

        /**
         * Attribute changes leave the text as it is, so they don't set the flag.
         */
        public void changedUpdate(DocumentEvent e) {
        }

        public void undoableEditHappened(UndoableEditEvent e) {
            undo.addEdit(e.getEdit());
        }
    }

    /**
     * An entry of the Edit menu, acting on the selected document.
     */
    class EditAction extends AbstractAction {

        EditAction(String name, int key) {
            super(name);
            // Each action is bound to Ctrl plus its key, for example Ctrl+Z for Undo.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(key, InputEvent.CTRL_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            Doc doc = selected();
            if (doc == null) {
                return;
            }
            // The action's name picks the command, so these strings must match the names given in
            // editActions.
            String cmd = (String) getValue(NAME);
            // Undo and Redo do nothing when the history has no step to take.
            if (cmd.equals("Undo") && doc.undo.canUndo()) {
                doc.undo.undo();
            } else if (cmd.equals("Redo") && doc.undo.canRedo()) {
                doc.undo.redo();
            } else if (cmd.equals("Cut")) {
                doc.area.cut();
            } else if (cmd.equals("Copy")) {
                doc.area.copy();
            } else if (cmd.equals("Paste")) {
                doc.area.paste();
            } else if (cmd.equals("Select All")) {
                doc.area.selectAll();
            } else if (cmd.startsWith("Go to Line")) {
                String line = JOptionPane.showInputDialog(NCEditor.this, "Line number");
                try {
                    // The user types a 1-based number, so 5 becomes line index 4; Cancel gives
                    // null and a non-number fails to parse, and both are swallowed so nothing
                    // happens.
                    goToLineNumber(Integer.parseInt(line.trim()) - 1, false);
                } catch (Exception ex) {
                }
            }
        }
    }
}
