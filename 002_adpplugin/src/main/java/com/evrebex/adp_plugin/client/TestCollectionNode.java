/*
 * Tree node for a group of tests that carries a directory path alongside DefaultMutableTreeNode's
 * user object; the path stays null until setAbsoluteDirectory stores it as given.
 */
package com.evrebex.adp_plugin.client;

import java.io.Serializable;

import javax.swing.tree.DefaultMutableTreeNode;

public class TestCollectionNode extends DefaultMutableTreeNode implements
                                                                                Serializable {

        public TestCollectionNode() {
        }

        public TestCollectionNode(Object userObject) {
                super(userObject);
        }

        String absoluteDirectory = null;

        public void setAbsoluteDirectory(String dir) {
                absoluteDirectory = dir;
        }

        public String getAbsoluteDirectory() {
                return absoluteDirectory;
        }


}
