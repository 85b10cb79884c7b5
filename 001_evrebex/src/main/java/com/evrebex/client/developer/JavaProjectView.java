package com.evrebex.client.developer;

import javax.swing.JScrollPane;

/**
 * The tree of the Java project open in the full IDE's development screen;
 * SINGLETON is the open view, null while no project is open there.
 */
public class JavaProjectView extends JScrollPane {

    public static JavaProjectView SINGLETON = null;
}
