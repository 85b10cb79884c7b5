package com.evrebex.client.common;

import javax.swing.text.JTextComponent;

/**
 * A tab that shows text output.
 */
public interface IOutputTab {

    public void initComponents();

    /**
     * The text component that the tab's output is written into.
     */
    public JTextComponent getOutputArea();
}
