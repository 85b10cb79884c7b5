/*
 * A panel of the bottom pane whose component name is its id, by which DevMultiTabbedPane finds it,
 * and whose title labels its tab. The text area exists only after initComponents, and disableClose
 * works only if called before the tab is passed to addTab, which reads closable once.
 */
package com.evrebex.client.developer.common;

import com.evrebex.client.common.IOutputTab;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * A tab of the bottom pane, known there by its id; by default it shows text
 * output and can be closed.
 */
public class OutputTab extends JPanel implements IOutputTab {

    String title;
    boolean closable = true;
    protected JTextArea outputArea = null;

    public OutputTab(String id, String name) {
        setName(id);
        title = name;
        setLayout(new BorderLayout());
    }

    public void initComponents() {
        outputArea = new JTextArea();
        // Not editable by the user; output is written into it through getOutputArea.
        outputArea.setEditable(false);
        outputArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        add("Center", new JScrollPane(outputArea));
    }

    public JTextComponent getOutputArea() {
        return outputArea;
    }

    public String getId() {
        return getName();
    }

    public String getTitle() {
        return title;
    }

    public void disableClose() {
        closable = false;
    }
}
