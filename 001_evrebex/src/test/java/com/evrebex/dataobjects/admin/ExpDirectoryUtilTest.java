/*
 * Checks that sortNodes orders every level, including a directory's own children, with directories
 * before files and names compared without regard to case, so Lib precedes src and app.xml precedes
 * Main.java.
 */
package com.evrebex.dataobjects.admin;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class ExpDirectoryUtilTest {

    @Test
    public void sortsDirectoriesFirstThenByNameAtEveryLevel() {
        ExpDirectory src = new ExpDirectory("src");
        src.getChildren().add(new ExpFile("Main.java"));
        src.getChildren().add(new ExpDirectory("util"));
        src.getChildren().add(new ExpFile("app.xml"));
        Vector children = new Vector();
        children.add(new ExpFile("build.xml"));
        children.add(src);
        children.add(new ExpDirectory("Lib"));

        ExpDirectoryUtil.getInstance().sortNodes(children);
        assertEquals("[Lib, src, build.xml]", children.toString());
        assertEquals("[util, app.xml, Main.java]", src.getChildren().toString());
    }
}
