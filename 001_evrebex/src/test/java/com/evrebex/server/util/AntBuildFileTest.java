/*
 * Edits an Ant build file through AntBuildFile. It writes a small build file, changes the source
 * location directly and the package directories through a queued action, then reads the file back.
 * The queued change is written later, so the file is polled up to 50 times at 100 ms, about 5 s,
 * until the new value appears. The target must survive the rewrite.
 */
package com.evrebex.server.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class AntBuildFileTest {

    @Test
    public void changesTheBuildPropertiesAndSavesThem() throws Exception {
        File build = File.createTempFile("build", ".xml");
        FileWriter w = new FileWriter(build);
        w.write("<project name=\"p\" default=\"compile\">"
                + "<property name=\"src\" location=\"old_src\"/>"
                + "<property name=\"pkg_dirs\" value=\"a/**\"/>"
                + "<target name=\"compile\"/></project>");
        w.close();

        AntBuildFile.getInstance(build.getPath()).updateSourceDir("/data/acct/java_src");
        // The single argument is a comma-separated list of package patterns that replaces the old
        // value.
        AntBuildFile.addAntBuildFileAction(AntBuildFile.ACTION_UPDATE_PKG_DIR, build.getPath(), new Object[] {"com/x/**,com/y/**"});

        String saved = new String(Files.readAllBytes(build.toPath()));
        // The loop stops as soon as the last change is on disk; if it never appears, the asserts
        // below fail and print the saved text.
        for (int i = 0; i < 50 && !saved.contains("com/y/**"); i++) {
            Thread.sleep(100);
            saved = new String(Files.readAllBytes(build.toPath()));
        }
        assertTrue(saved, saved.contains("location=\"/data/acct/java_src\""));
        assertTrue(saved, saved.contains("value=\"com/x/**,com/y/**\""));
        assertTrue(saved, saved.contains("<target name=\"compile\""));
        build.delete();
    }
}
