/*
 * Lists the class files of a package that changed since the previous call. Class files are made by
 * hand in the project's WEB-INF/classes folder. The first call lists A.class, a repeat call lists
 * nothing, and a newer B.class is the only entry of the third call.
 */
package com.evrebex.server.util;

import static org.junit.Assert.assertEquals;

import com.evrebex.dataobjects.Constants;
import com.evrebex.server.projectserver.TestUsers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ClassDownloadTest {
    static final Long USER = new Long(6004);

    @Before
    public void setUp() throws Exception {
        TestUsers.create(USER);
    }

    @After
    public void tearDown() throws Exception {
        TestUsers.delete(USER);
    }

    @Test
    public void listsTheClassesChangedSinceTheLastCall() throws Exception {
        Long id = (Long) AppServer.getProjectManager().createProject(-1, USER, "Down").get(Constants.HK_PROJECT_ID);
        // The path is written out by hand and must match where the project "Down" of this user
        // lives.
        File classes = new File(Constants.ROOT + "/users/6/t6004/projects/Down/WEB-INF/classes/com/d");
        classes.mkdirs();
        new File(classes, "A.class").createNewFile();
        // The empty folder "sub" must not appear, so only files are listed.
        new File(classes, "sub").mkdir();

        ClassDownload cd = ClassDownload.getInstance();
        assertEquals(Arrays.asList(new String[] { "com/d/A.class" }), cd.getClassesChangedInPackage(USER, id, "com.d").result);
        // A raw empty ArrayList equals any empty List.
        assertEquals(new ArrayList(), cd.getClassesChangedInPackage(USER, id, "com.d").result);

        File b = new File(classes, "B.class");
        b.createNewFile();
        // A time 5 s ahead makes B surely newer than the moment of the previous call.
        b.setLastModified(System.currentTimeMillis() + 5000);
        assertEquals(Arrays.asList(new String[] { "com/d/B.class" }), cd.getClassesChangedInPackage(USER, id, "com.d").result);
    }
}
