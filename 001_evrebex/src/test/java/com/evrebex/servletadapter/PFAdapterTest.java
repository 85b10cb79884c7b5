/*
 * Runs the project server servlet PFAdapter in Jetty and drives it through the client's
 * ServletComm proxies. The servlet, project and sign-in are set up once for the class: a user and
 * the project "Pf Test" are created, Jetty starts on a free loopback port with PFAdapter at the
 * project server path, the BaseURL property points the client there, and the user logs in. The
 * test then adds a package and a file, saves and reads its text, copies a non-Java file into
 * WEB-INF/classes, adds a folder and a file, gets the project tree and deletes the file, checking
 * the disk where it matters.
 */
package com.evrebex.servletadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrebex.client.EvreBex;
import com.evrebex.client.rservers.IProjectFile;
import com.evrebex.client.rservers.IRepository;
import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ProjectUtil;
import com.evrebex.server.projectserver.TestUsers;
import com.evrebex.server.util.AppServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.net.InetSocketAddress;

import javax.swing.JPanel;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The project server in Jetty, asked by the client's own ServletComm as the studio asks it.
 */
public class PFAdapterTest {
    static final Long USER = new Long(9510);
    static Server jetty;
    static Long project;
    /**
     * The file checks expect the project "Pf Test" in the folder Pf_Test under this path.
     */
    static String dir = Constants.ROOT + "/users/6/t9510/projects/Pf_Test";

    @BeforeClass
    public static void startServerAndSignIn() throws Exception {
        TestUsers.create(USER.longValue());
        project = (Long) AppServer.getProjectManager().createProject(-1, USER.longValue(), "Pf Test").get(Constants.HK_PROJECT_ID);
        // Port 0 makes Jetty take a free port, which is read back from its first connector below.
        jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletHandler servlets = new ServletHandler();
        servlets.addServletWithMapping(PFAdapter.class, ServletComm.PROJECT_SERVER_PL);
        jetty.setHandler(servlets);
        jetty.start();
        // BaseURL must be set before login, since the client builds its requests from it.
        System.setProperty("BaseURL", "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/servlet/");
        // login returns true on success and sets the signed-in user that the test checks.
        assertTrue(new EvreBex(new JPanel(), USER.toString()) {}.login());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        jetty.stop();
        TestUsers.delete(USER.longValue());
    }

    @Test
    public void packagesFoldersAndFilesOfTheProject() throws Exception {
        assertEquals(9510, EvreBex.getUser().getId());
        IRepository repository = ServletComm.getRepositoryServer();
        IProjectFile files = ServletComm.getProjectServer();
        assertEquals("demo.pf", ((NCPackage) repository.addPackage(project, USER, "demo.pf").result).getName());
        assertNotNull(repository.addFile(project, USER, "demo.pf", "Hello.java").result);
        // A null error means the text was saved in the package file.
        assertNull(files.saveTextFile(Constants.PACKAGE_FILE, 0, "", "Hello.java", 9510, project, new BufferedReader(new StringReader("class Hello {}")), "demo.pf").error);
        // The text read back ends with a line break that the saved text did not have.
        assertEquals("class Hello {}\n", files.getTextFile(Constants.PACKAGE_FILE, 0, "", "Hello.java", 9510, project, "demo.pf").result);
        repository.addFile(project, USER, "demo.pf", "msg.properties");
        // The dotted package becomes the folder path demo/pf under WEB-INF/classes.
        assertNull(files.saveNonJavaFileToWebApp(project.longValue(), 0, "msg.properties", USER).error);
        assertTrue(new File(dir, "WEB-INF/classes/demo/pf/msg.properties").isFile());

        assertEquals("web", ((Directory) files.addDirectory(project.longValue(), 9510, "", "web").result).getName());
        assertNotNull(files.addProjectFile(project.longValue(), 9510, "/web", "a.html").result);
        // A second add of the same file fails with this exact message.
        assertEquals("File a.html already exists.", files.addProjectFile(project.longValue(), 9510, "/web", "a.html").error);
        Project tree = (Project) files.getProject(9510, project.longValue()).get(Constants.HK_PROJECT_OBJECT);
        // Package files are found by dotted package name followed by the file name.
        assertNotNull(ProjectUtil.getInstance().getPackageFile(tree, "demo.pf.Hello.java"));
        assertNull(files.deleteFile(Constants.PROJECT_FILE, project.longValue(), "/web", "a.html", 9510, project, null).error);
        // Deleting the file keeps its folder.
        assertTrue(!new File(dir, "web/a.html").exists() && new File(dir, "web").isDirectory());
    }
}
