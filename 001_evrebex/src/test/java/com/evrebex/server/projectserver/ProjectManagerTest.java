/*
 * Runs ProjectManager and FileManager against the database and disk for test user 6001, which
 * setUp recreates and tearDown removes, so each test starts with no projects. One test adds,
 * renames and deletes a directory, a file and a package, and checks both the folders on disk and
 * the Project tree read back after each stage. The others check that project properties and the
 * module are saved, that duplicate and unknown names are refused, and what two stored-procedure
 * wrappers return.
 */
package com.evrebex.server.projectserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ProjectProperties;
import com.evrebex.dataobjects.ProjectUtil;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.mysql_procs.ProjectFile_DBpkg;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DBConnection;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProjectManagerTest {
    static final Long USER = new Long(6001);

    ProjectManager pm = AppServer.getProjectManager();
    FileManager fm = AppServer.getFileManager();

    @Before
    public void setUp() throws Exception {
        TestUsers.create(USER);
    }

    @After
    public void tearDown() throws Exception {
        TestUsers.delete(USER);
    }

    /**
     * Every call here passes -1 as the first argument; a missing HK_ERROR entry means success, and
     * the new id is read from HK_PROJECT_ID.
     */
    Long createProject(String name) {
        Hashtable res = pm.createProject(-1, USER, name);
        assertNull(res.get(Constants.HK_ERROR));
        return (Long) res.get(Constants.HK_PROJECT_ID);
    }

    /**
     * Each call fetches a fresh Project, so the tree is read again after every group of changes.
     */
    Project tree(Long projectId) {
        return (Project) pm.getProject(USER, projectId).get(Constants.HK_PROJECT_OBJECT);
    }

    @Test
    public void createsAProjectAndWorksOnItsDirectoriesPackagesAndFiles() throws Exception {
        Long id = createProject("My Project");
        // The space in "My Project" becomes an underscore in the folder name.
        String dir = Constants.ROOT + "/users/6/t6001/projects/My_Project";
        assertTrue(new File(dir, "WEB-INF/classes").isDirectory());
        assertEquals(dir, pm.getProjectTotalDirPathForTheUserConsideringTheProjectType(id, USER));

        // An empty parent path puts docs directly under the project folder.
        pm.addDir(id, "", "docs", USER);
        assertNull(fm.addFile(id, "docs", "a.txt", USER).get(Constants.HK_ERROR));
        assertNull(pm.addPackage(id, USER, "com.e1").error);
        // The class is saved by package, not by folder; after the package rename it is found under
        // java_src/com/e2, so package files live under java_src.
        assertNull(fm.saveTextFile(Constants.PACKAGE_FILE, id, "", "A.java", USER, id, "package com.e1;\nclass A {}\n", "com.e1").error);
        assertEquals("package com.e1;\nclass A {}\n", AppServer.getRepositoryManager().openFile(id, USER, "com.e1", "A.java").toString());
        fm.saveFile(id, "docs", "a.txt", USER, "notes");
        InputStream is = fm.openFile(id, "docs", "a.txt", USER);
        assertEquals("notes", new String(is.readAllBytes()));
        is.close();

        Project p = tree(id);
        Directory docs = ProjectUtil.getInstance().findDirInProject(p, "docs");
        assertEquals("a.txt", docs.getChildAt(0).toString());
        NCPackage pkg = ProjectUtil.getInstance().getPackageNode(p, "com.e1");
        assertEquals("A.java", pkg.getChildAt(0).toString());

        assertNull(fm.renameFile(id, "docs", "a.txt", "b.txt", USER).get(Constants.HK_ERROR));
        assertNull(pm.renameDir(id, "", "docs", "notes", USER).get(Constants.HK_ERROR));
        // Renaming the package moves A.java on disk as well as in the tree, as the checks below
        // show.
        assertNull(pm.renamePackage(id, USER, "com.e1", "com.e2").error);
        assertTrue(new File(dir, "notes/b.txt").exists());
        assertTrue(new File(dir, "java_src/com/e2/A.java").exists());
        p = tree(id);
        assertNull(ProjectUtil.getInstance().getPackageNode(p, "com.e1"));
        assertEquals("A.java", ProjectUtil.getInstance().getPackageNode(p, "com.e2").getChildAt(0).toString());

        assertNull(fm.deleteFile(id, "notes", "b.txt", USER).get(Constants.HK_ERROR));
        pm.deleteDir(id, "", "notes", USER);
        assertNull(pm.removePackage(id, USER, "com.e2").error);
        p = tree(id);
        assertNull(ProjectUtil.getInstance().findDirInProject(p, "notes"));
        assertEquals(0, ProjectUtil.getInstance().getPackages(p).size());
        // Removing the package also removes its folder from disk.
        assertFalse(new File(dir, "java_src/com/e2").exists());
    }

    @Test
    public void savesAndReadsBackTheProjectPropertiesAndModule() throws Exception {
        Long id = createProject("Props");
        ProjectProperties pp = (ProjectProperties) pm.getProjectProperties(id, USER).result;
        assertEquals(Constants.DEFAULT_JDK, pp.getProjectJDKValue());
        pp.setUserJdk("jdk1.5");
        assertNull(pm.saveProjectProperties(pp, USER).error);
        assertEquals("jdk1.5", ((ProjectProperties) pm.getProjectProperties(id, USER).result).getProjectJDKValue());

        pm.setProjectModule(id, "adpproject");
        // The second setProjectModule replaces the first, so one row remains and it holds the last
        // value.
        pm.setProjectModule(id, "codelearn");
        Connection conn = DBConnection.getConnection();
        ResultSet rs = conn.createStatement().executeQuery("SELECT module FROM project_options WHERE project_id=" + id);
        assertTrue(rs.next());
        assertEquals("codelearn", rs.getString(1));
        assertFalse(rs.next());
        DBConnection.closeConnection(conn);
    }

    @Test
    public void refusesDuplicatesAndUnknownProjects() throws Exception {
        Long id = createProject("Dup");
        assertEquals("A project by that name already exists.", pm.createProject(-1, USER, "Dup").get(Constants.HK_ERROR));
        assertEquals(Constants.ERROR_MESSAGE_PROJECT_DOESNT_EXIST, pm.getProject(USER, -5).get(Constants.HK_ERROR));
        assertNull(pm.addPackage(id, USER, "com.dup").error);
        assertTrue(pm.addPackage(id, USER, "com.dup").error.toString().contains("already exists"));
        // "com..bad" has an empty segment between its dots and must be refused.
        assertTrue(pm.addPackage(id, USER, "com..bad").error != null);
        fm.addFile(id, "", "x.txt", USER);
        // A second addFile with the same name must return a map that carries an HK_ERROR entry.
        assertTrue(fm.addFile(id, "", "x.txt", USER).containsKey(Constants.HK_ERROR));

        Connection conn = DBConnection.getConnection();
        // Element 1 of the returned array holds the project id, or null when the user has no
        // project by that name.
        Object[] out = ProjectFile_DBpkg.doesProjectExistForUser(conn, "Dup", USER);
        assertEquals(id, out[1]);
        assertNull(ProjectFile_DBpkg.doesProjectExistForUser(conn, "None", USER)[1]);
        out = new Object[3];
        // The result set arrives in out[2]; the literal 6001 is the same number as USER, and since
        // Dup is the user's only project it is the first row.
        ProjectFile_DBpkg.getUserProjects(conn, 6001, USER, out);
        ResultSet rs = (ResultSet) out[2];
        assertTrue(rs.next());
        assertEquals("Dup", rs.getString("ProjectName"));
        assertEquals(id.longValue(), rs.getLong("ProjectId"));
        DBConnection.closeConnection(conn);
    }
}
