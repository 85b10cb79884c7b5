package com.evrebex.client.developer;

import com.evrebex.client.developer.common.DevMultiTabbedPane;
import com.evrebex.editor.NCEditor;

import java.awt.BorderLayout;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The development screen of the full IDE: the project view, its editor with
 * the output tabs below, and its Compile & Run menu, to which plug-in actions
 * add their items.
 */
public class DevelopmentScreen extends JPanel {

    public JMenu compileRunMenu = new JMenu("Compile & Run");

    NCEditor editor = new NCEditor();
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

    protected DevelopmentScreen() {
        setLayout(new BorderLayout());
        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editor, DevMultiTabbedPane.getInstance());
        right.setResizeWeight(0.75);
        split.setRightComponent(right);
        split.setDividerLocation(250);
        add(split, BorderLayout.CENTER);
    }

    public NCEditor getEditor() {
        return editor;
    }

    /**
     * Opens the project in the project view; false when it can't be opened.
     */
    public boolean openProject(long projectId) {
        if (!JavaProjectView.openProject(projectId)) {
            return false;
        }
        split.setLeftComponent(JavaProjectView.SINGLETON);
        split.setDividerLocation(250);
        return true;
    }

    private static DevelopmentScreen SINGLETON = null;

    public static DevelopmentScreen getInstance() {
        if (SINGLETON == null) {
            SINGLETON = new DevelopmentScreen();
        }
        return SINGLETON;
    }
}
