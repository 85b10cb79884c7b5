/*
 * Runs a user's web project on the shared Tomcat and compiles its JSPs. Before each test it
 * creates the user and a "Web" project, writes two JSPs and a servlet source into the project
 * folder, and compiles the servlet into WEB-INF/classes against the Tomcat classpath. One test
 * starts the user's context, fetches the JSP and the servlet over HTTP, reads the per-user log and
 * stops the context. The other compiles a good JSP and a broken one. After each test the server is
 * stopped and the user, log file and compiled JSPs are removed, and after the class every child
 * process of the JVM is destroyed.
 */
package com.evrebex.server.projectserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.projectserver.cvs_actionimpl.CVSFileCompilerImpl;
import com.evrebex.server.projectserver.cvs_actionimpl.CVSRunImpl;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.projectserver.tomcat5logging.util.Tomcat5Logger;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DiskUtil;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

public class TomcatTest {
    /**
     * The literals "/t8001" and "8001" further down follow this id, so they must change together
     * with it.
     */
    static final Long USER = new Long(8001);
    Long projectId;
    String dir;

    @Before
    public void setUp() throws Exception {
        TestUsers.create(USER);
        projectId = (Long) AppServer.getProjectManager().createProject(-1, USER, "Web").get(Constants.HK_PROJECT_ID);
        dir = ProjectSO.getInstance().getUserProjectDir(projectId, USER);
        // Each request prints "jsp ran" to standard output, which must then show up in the user's
        // log, and renders 6 * 7, so the page holds <p>42</p>.
        write("hello.jsp", "<% System.out.println(\"jsp ran\"); %><p><%= 6 * 7 %></p>");
        // The undeclared variable makes the JSP compiler fail, so the error text can be checked.
        write("bad.jsp", "<p><%= noSuchVariable %></p>");
        // The servlet writes one line through the servlet context log and one through System.out,
        // and the log check needs both.
        write("java_src/web/Hello.java", "package web;\npublic class Hello extends javax.servlet.http.HttpServlet {\n"
                + "  protected void doGet(javax.servlet.http.HttpServletRequest q, javax.servlet.http.HttpServletResponse r) throws java.io.IOException {\n"
                + "    getServletContext().log(\"servlet logged\");\n    System.out.println(\"servlet printed\");\n"
                + "    r.getWriter().print(\"Hello from the servlet\");\n  }\n}\n");
        // Null streams make the system compiler use the standard streams, and 0 means success; the
        // class goes to WEB-INF/classes so Tomcat can load web.Hello.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", CVSRunImpl.getTomcatClasspath(),
                "-d", dir + "/WEB-INF/classes", dir + "/java_src/web/Hello.java"));
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including the compile test, which never starts a server.
        AppServer.getRunManager().stopTomcatServer(USER);
        TestUsers.delete(USER);
        new File(Constants.TOMCAT_LOGS_DIR, USER + ".log").delete();
        // Removes the user's compiled JSP classes so each compile starts from nothing.
        DiskUtil.getInstance().forceDeleteDir(Constants.CATALINA_HOME_DIR + "/work/jspc/" + USER);
    }

    @AfterClass
    public static void stopTomcat() {
        // Asks every child process of the test JVM to end, which takes down any Tomcat process the
        // tests started.
        ProcessHandle.current().children().forEach(ProcessHandle::destroy);
    }

    /**
     * Creates missing parent folders such as java_src/web, and replaces any existing file.
     */
    void write(String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        FileWriter fw = new FileWriter(f);
        fw.write(text);
        fw.close();
    }

    /**
     * The body is read only for 200, because HttpURLConnection throws on getInputStream for error
     * statuses; for any other expected status it returns "".
     */
    static String get(String url, int status) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, status, con.getResponseCode());
        return status == 200 ? new String(con.getInputStream().readAllBytes()) : "";
    }

    @Test
    public void startsTheUsersContextServesItsJspAndServletLogsAndStops() throws Exception {
        RunManager rm = AppServer.getRunManager();
        ResultObject ro = rm.startTomcatServer(USER, projectId);
        assertNull(ro.error);
        String context = "http://" + Constants.TOMCAT_5_IP + Constants.TOMCAT_5_RUN_PORT + "/t8001";
        assertEquals(context, ro.result);
        // The first element of the query result is "true" while the context is deployed.
        assertEquals("true", CVSRunImpl.getInstance().queryTomcatServerContext("/t8001")[0]);

        String jsp = (String) rm.getURLContextOfFile(projectId, "", "hello.jsp", USER, true, true).get(Constants.HK_RUN_URL);
        assertEquals(context + "/hello.jsp", jsp);
        assertTrue(get(jsp, 200).contains("<p>42</p>"));
        // A servlet class is reached by its full name under /servlet/; an unknown class gives 404.
        assertEquals("Hello from the servlet", get(context + "/servlet/web.Hello", 200));
        get(context + "/servlet/web.Missing", 404);
        String log = Tomcat5Logger.getInstance().getLogsForUserId(USER);
        assertTrue(log, log.contains("servlet logged") && log.contains("servlet printed") && log.contains("jsp ran"));
        // The second read returns "", so reading the log also clears what was collected.
        assertEquals("", Tomcat5Logger.getInstance().getLogsForUserId(USER));

        assertNull(rm.stopTomcatServer(USER).error);
        // After the stop the context reports "false" and its pages give 404, but the project files
        // stay on disk.
        assertEquals("false", CVSRunImpl.getInstance().queryTomcatServerContext("/t8001")[0]);
        get(jsp, 404);
        assertTrue(new File(dir, "hello.jsp").exists());
    }

    @Test
    public void compilesAJspAndGivesTheErrorsOfAWrongOne() throws Exception {
        ResultObject ro = AppServer.getCompiler().compileJSPFile(USER, projectId, "", "hello.jsp");
        assertEquals("hello.jsp compiled successfully.", ro.result);
        // hello.jsp becomes org/apache/jsp/hello_jsp.class under the user's jspc work folder.
        assertTrue(new File(Constants.CATALINA_HOME_DIR + "/work/jspc/8001/org/apache/jsp/hello_jsp.class").exists());
        // This lower-level call returns the compiler output as bytes; the error names the line and
        // carries the Java compiler message.
        String out = new String(CVSFileCompilerImpl.getInstance().compileJSPFile(USER, projectId, "/", "bad.jsp"));
        assertTrue(out, out.startsWith("Unable to compile class for JSP") && out.contains("line: [1]")
                && out.contains("noSuchVariable cannot be resolved"));
    }
}
