/*
 * Runs Ant builds through ANT on a temporary project. The build file has two targets:
 * compile_project makes a classes folder and compiles the sources, and project_war always fails.
 * The first test checks the output of compileProject, run and buildProjectWar. The second checks
 * that run ends when the build writes a very long message to its error stream.
 */
package com.evrebex.server.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class ANTTest {

    private static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    @Test
    public void runsTheTargetsOfABuildFileAndReturnsTheirOutput() throws Throwable {
        File dir = Files.createTempDirectory("ant").toFile();
        new File(dir, "src").mkdir();
        write(new File(dir, "src/Hello.java"), "public class Hello {}");
        File build = new File(dir, "build.xml");
        // The dir property holds the absolute temporary folder, so no path depends on the working
        // directory; includeantruntime="false" keeps Ant's own jars off the javac classpath.
        write(build, "<project name=\"p\" default=\"compile_project\"><property name=\"dir\" location=\"" + dir + "\"/>"
                + "<target name=\"compile_project\"><mkdir dir=\"${dir}/classes\"/>"
                + "<javac srcdir=\"${dir}/src\" destdir=\"${dir}/classes\" includeantruntime=\"false\"/></target>"
                + "<target name=\"project_war\"><fail message=\"no web.xml\"/></target></project>");

        StringBuffer out = new StringBuffer();
        StringBuffer err = new StringBuffer();
        // Output is appended to out and errors to err; "Compiling 1 source file" is the message of
        // the javac task.
        ANT.getInstance().compileProject(build.getPath(), out, err);
        assertTrue(out.toString(), out.toString().contains("Compiling 1 source file"));
        assertTrue(out.toString(), out.toString().contains("BUILD SUCCESSFUL"));
        assertTrue(new File(dir, "classes/Hello.class").exists());

        // The class is deleted so its reappearance proves that run built the default target again.
        new File(dir, "classes/Hello.class").delete();
        String ant = new String(new ANT().run(build.getPath()));
        assertTrue(ant, ant.contains("BUILD SUCCESSFUL"));
        assertTrue(new File(dir, "classes/Hello.class").exists());

        try {
            // The same buffers are reused; the failing target must throw, and its fail message
            // must reach err.
            ANT.getInstance().buildProjectWar(build.getPath(), out, err);
            fail("a failing target must throw");
        } catch (Throwable t) {
            assertTrue(err.toString(), err.toString().contains("no web.xml"));
        }
    }

    @Test(timeout = 60000)
    public void runEndsWhenTheBuildWritesMuchToItsErrorStream() throws Throwable {
        File build = File.createTempFile("errors", ".xml");
        StringBuffer message = new StringBuffer();
        // Pieces of 14 characters are added until the length reaches 200000: 14286 pieces, 200004
        // characters.
        while (message.length() < 200000) {
            message.append("an error line ");
        }
        // Echo at level error sends the message to the build's error stream; the 60 s timeout
        // turns a hang into a failure.
        write(build, "<project name=\"p\" default=\"errors\"><target name=\"errors\"><echo level=\"error\" message=\""
                + message + "\"/></target></project>");
        String ant = new String(new ANT().run(build.getPath()));
        assertTrue(ant, ant.contains("BUILD SUCCESSFUL"));
    }
}
