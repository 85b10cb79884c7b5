/*
 * Creates a project with two files for test user 6002, archives the whole project and then one
 * file, and checks the archive tree that openArchive returns. It then overwrites a file and reads
 * it back from the project archive with the last argument set to true. That call returns the
 * archived text and also puts it back on disk.
 */
package com.evrebex.server.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrebex.dataobjects.Archive;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.projectserver.FileManager;
import com.evrebex.server.projectserver.TestUsers;
import com.evrebex.server.util.AppServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ArchiveManagerTest {
    static final Long USER = new Long(6002);

    @Before
    public void setUp() throws Exception {
        TestUsers.create(USER);
    }

    @After
    public void tearDown() throws Exception {
        TestUsers.delete(USER);
    }

    @Test
    public void backsUpAProjectAndRestoresAFile() throws Exception {
        Long id = (Long) AppServer.getProjectManager().createProject(-1, USER, "Arch").get(Constants.HK_PROJECT_ID);
        FileManager fm = AppServer.getFileManager();
        fm.saveFile(id, "java_src/com/a", "A.java", USER, "class A {}");
        fm.saveFile(id, "docs", "n.txt", USER, "notes");

        ArchiveManager am = new ArchiveManager();
        am.init();
        // Empty folder and file names archive the whole project; the next call archives only
        // docs/n.txt.
        assertNull(am.archiveProjectFile(id, "", "", USER).error);
        assertNull(am.archiveProjectFile(id, "docs", "n.txt", USER).error);

        ResultObject ro = am.openArchive(USER);
        assertNull(ro.error);
        TreeNode projects = ((Archive) ro.result).getChildAt(0);
        assertEquals("projects", projects.toString());
        assertEquals(2, projects.getChildCount());
        String jar = null;
        String fileJar = null;
        for (int i = 0; i < 2; i++) {
            // The two archives are told apart by name, not position: the project archive starts
            // with Project-Arch- and has two children, and the other is the single-file archive.
            if (projects.getChildAt(i).toString().startsWith("Project-Arch-")) {
                jar = projects.getChildAt(i).toString();
                assertEquals(2, projects.getChildAt(i).getChildCount());
            } else {
                fileJar = projects.getChildAt(i).toString();
                assertEquals("Arch/docs/n.txt", projects.getChildAt(i).getChildAt(0).toString());
            }
        }
        assertTrue(fileJar, fileJar.startsWith("File-docs-n.txt-in-Arch-"));

        // The path follows the users/6/t<id> folder layout that TestUsers sets up.
        File a = new File(Constants.ROOT + "/users/6/t6002/projects/Arch/java_src/com/a/A.java");
        fm.saveFile(id, "java_src/com/a", "A.java", USER, "changed");
        InputStream is = am.getFileContent(USER, "projects/" + jar, "Arch/java_src/com/a/A.java", true);
        assertEquals("class A {}", new String(is.readAllBytes()));
        assertEquals("class A {}", new String(Files.readAllBytes(a.toPath())));
    }
}
