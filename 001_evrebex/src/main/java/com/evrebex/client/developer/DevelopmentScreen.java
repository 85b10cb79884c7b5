package com.evrebex.client.developer;

import com.evrebex.editor.NCEditor;

import java.awt.BorderLayout;

import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * The development screen of the full IDE: its editor and its Compile & Run
 * menu, to which plug-in actions add their items.
 */
public class DevelopmentScreen extends JPanel {

    public JMenu compileRunMenu = new JMenu("Compile & Run");

    NCEditor editor = new NCEditor();

    protected DevelopmentScreen() {
        setLayout(new BorderLayout());
        add(editor, BorderLayout.CENTER);
    }

    public NCEditor getEditor() {
        return editor;
    }

    private static DevelopmentScreen SINGLETON = null;

    public static DevelopmentScreen getInstance() {
        if (SINGLETON == null) {
            SINGLETON = new DevelopmentScreen();
        }
        return SINGLETON;
    }
}
