/*
 * Builds a PaletteModel from the palette settings file and checks the shape of the tree: two top
 * groups, the first named "Java" with a "Statements" category of three codelets and a "main"
 * child, and codelet code kept with its line breaks and indentation.
 */
package com.evrebex.server.util;

import static org.junit.Assert.assertEquals;

import com.evrebex.dataobjects.palette.Codelet;
import com.evrebex.dataobjects.palette.PaletteModel;

import javax.swing.tree.TreeNode;

import org.junit.Test;

public class PaletteDataTest {

    @Test
    public void buildsThePaletteTreeFromTheSettingsFile() {
        PaletteModel pm = new PaletteModel();
        PaletteData.createPaletteModel(pm);
        TreeNode root = (TreeNode) pm.getRoot();
        assertEquals(2, root.getChildCount());
        TreeNode java = root.getChildAt(0);
        assertEquals("Java", java.toString());
        assertEquals("Statements", java.getChildAt(0).toString());
        assertEquals(3, java.getChildAt(0).getChildCount());
        // Child indexes start at 0, so this is the second codelet.
        assertEquals("if () {\n}", ((Codelet) java.getChildAt(0).getChildAt(1)).getCode());
        assertEquals("main", java.getChildAt(1).toString());
        // Here the second child of the second top group is itself a Codelet, so codelets can sit
        // directly under a group.
        assertEquals("if (a || b) {\n    \n}", ((Codelet) root.getChildAt(1).getChildAt(1)).getCode());
    }
}
