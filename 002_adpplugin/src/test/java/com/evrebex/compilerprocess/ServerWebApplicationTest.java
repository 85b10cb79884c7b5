/*
 * Runs the servlet adapters in an embedded Jetty and one VM process for the Java and C++ stubs in
 * this JVM, then drives them through the client-side classes the studio uses. Setup deletes and
 * recreates three users from the demo test file, starts the server and attaches the stubs;
 * teardown stops the user's Tomcat and Jetty, removes the users and ends any child processes.
 * Asynchronous compile and run results reach the test as KAResultObjects on each user's keep-alive
 * connection, which signIn collects and next picks out by target. The static helpers for users,
 * SQL and stored percentages are also called from AdpServerProcessTest, BankToolsTest and
 * NetVmProcessTest.
 */
package com.evrebex.compilerprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.adp_plugin.client.IAdpServer;
import com.evrebex.adp_plugin.client.ITestsStub;
import com.evrebex.adp_plugin.client.certification.CertificationAction;
import com.evrebex.adp_plugin.client.cpp.AdpCSupport;
import com.evrebex.adp_plugin.client.cpp.IAdpCServer;
import com.evrebex.adp_plugin.client.java.ADPMenuDevCenter;
import com.evrebex.adp_plugin.client.java.actions.TomcatProcessTab;
import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.adp_plugin.server.Util;
import com.evrebex.adp_plugin.servletadapter.AdpCPluginAdapter;
import com.evrebex.adp_plugin.servletadapter.AdpPluginAdapter;
import com.evrebex.adp_plugin.servletadapter.TestsAdapter;
import com.evrebex.c_plugin.compilerprocess.CppVmProcessStub;
import com.evrebex.c_plugin.servletadapter.CPPFileStreamServlet;
import com.evrebex.c_plugin.servletadapter.CPPPluginAdapter;
import com.evrebex.client.EvreBex;
import com.evrebex.client.common.IAsyncOutputListener;
import com.evrebex.client.common.keepalive.KeepAliveClient;
import com.evrebex.client.developer.DevelopmentScreen;
import com.evrebex.client.developer.JavaProjectView;
import com.evrebex.client.developer.actions.TreeActions;
import com.evrebex.client.developer.common.DevMultiTabbedPane;
import com.evrebex.client.developer.common.ProcessTab;
import com.evrebex.client.rservers.IProjectFile;
import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.KAResultObject;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ProjectUtil;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.DiskUtil;
import com.evrebex.server.util.keepalive.ConnectionHandler;
import com.evrebex.servletadapter.PFAdapter;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlets in Jetty asked by the client's own classes as the studio asks them,
 * users 9540 (the sample Java test) and 9541 (the C++ test); compile, run and submission results
 * come back over the keep-alive connection from a VM process the stubs are given by addService.
 */
public class ServerWebApplicationTest {
    /**
     * Target names used both to register keep-alive listeners in signIn and to match
     * responseTarget in next.
     */
    static final String COMPILE = "com.evrebex.client.developer.CompileOutputListener";
    static final String RUN = "com.evrebex.client.developer.RunOutputListener";
    /**
     * User homes live here as w plus the id, matching the dir_path users/web and the dir w<id>
     * that createUser inserts.
     */
    static final String USERS = Constants.ROOT + "/users/web/";
    static final String USER_IDS = "9540, 9541, 13100";
    static Server jetty;

    @BeforeClass
    public static void startServerAndVmProcess() throws Exception {
        // Deleting first clears rows and directories an interrupted earlier run may have left.
        deleteUsers(USER_IDS);
        String tests = new String(Files.readAllBytes(Paths.get("../data/data/users/demo/tester/adp_test.xml")));
        createUser(9540, 1, tests);
        // The non-greedy (?s) pattern removes just the Test element with testid 1 and its trailing
        // line, so user 9541 keeps the other tests and is given testid 2, the C/C++ test.
        createUser(9541, 2, tests.replaceAll("(?s)  <Test testid=\"1\".*?</Test>\n", ""));
        createUser(13100, 1, tests);
        startServer();
    }

    /** The servlets in Jetty at BaseURL and a VM process for the stubs. */
    public static void startServer() throws Exception {
        int port = 7560;
        VmProcess process = null;
        // The increment runs after a successful try too, so port ends one past the bound port:
        // success at 7560 leaves 7561, and attach is given port - 1. A BindException moves on to
        // the next port, and one at 7599 or above fails the assertion.
        for (; process == null; port++) {
            try {
                process = new VmProcess("web_test", port, 2);
            } catch (java.net.BindException e) {
                assertTrue(port < 7599);
            }
        }
        // Port 0 lets Jetty choose a free port, read back through getURI for BaseURL.
        jetty = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        Class[] servlets = {AdpPluginAdapter.class, AdpCPluginAdapter.class, TestsAdapter.class, PFAdapter.class,
            CPPPluginAdapter.class, CPPFileStreamServlet.class};
        for (int i = 0; i < servlets.length; i++) {
            // Each servlet is mapped under /servlet/ by its full class name, and init order 1 has
            // Jetty initialize it at start rather than on the first request.
            context.addServlet(servlets[i], "/servlet/" + servlets[i].getName()).setInitOrder(1);
        }
        jetty.setHandler(context);
        jetty.start();
        System.setProperty("BaseURL", "http://127.0.0.1:" + jetty.getURI().getPort() + "/servlet/");
        // Both stubs are attached to the one process under the key web_test.
        attach(new VMProcessStub[] {JavaVmProcessStub.getInstance(null, null), CppVmProcessStub.getInstance(null)}, "web_test", port - 1, process);
    }

    /** Gives the stubs the VM process's address; once they are attached, it runs (and only then announces itself by multicast). */
    static void attach(VMProcessStub[] stubs, String vmKey, int port, final VmProcess vmp) throws Exception {
        for (int i = 0; i < stubs.length; i++) {
            stubs[i].addService(vmKey, "127.0.0.1", port);
            // Waits up to 50 × 200 ms for each stub, and does not fail when a stub never attaches.
            for (int j = 0; j < 50 && !stubs[i].vmrd.isItAttachedToAnyVmProcess(); j++) {
                Thread.sleep(200);
            }
        }
        // run() is called on a daemon thread so its loop does not keep the JVM alive after the
        // tests.
        Thread t = new Thread() {
            public void run() {
                vmp.run();
            }
        };
        t.setDaemon(true);
        t.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // The Tomcat started for user 13100 by the two web tests is stopped before the users and
        // their directories are removed.
        AppServer.getRunManager().stopTomcatServer(new Long(13100));
        jetty.stop();
        deleteUsers(USER_IDS);
        // Any processes this JVM started that are still running are ended last.
        ProcessHandle.current().children().forEach(ProcessHandle::destroy);
    }

    @Test
    public void javaTestTakenCompiledRunAndSubmitted() throws Exception {
        Vector received = signIn(9540);
        Long user = new Long(9540);
        IAdpServer ias = IAdpServer.getInstance();
        assertEquals("Java", ias.getTestType(user, user).result);
        HashMap test = (HashMap) ias.getUserTests(user, user).result;
        assertEquals(new Integer(1), test.get("PASSWORD_PROTECTED"));
        String problem = (String) ((ArrayList) test.get("TEST QUESTIONS")).get(0);
        assertEquals("sumdigits.SumDigitsTest", ((HashMap) ias.getTestCaseAndText(problem).result).get("Test Case Name"));
        assertTrue(((String) ias.getTestText(user, user, new File(problem).getParent(), "statement.html").result).indexOf("Sum of digits") > 0);
        assertEquals("Incorrect password.", ias.verifyTestPassword(9540, "wrong").error);
        // The password createUser stored is pw plus the user id.
        assertNull(ias.verifyTestPassword(9540, "pw9540").error);

        Project project = (Project) ias.getAdpProject(9540, 9540, "w9540", (ArrayList) test.get("TEST QUESTIONS")).get(Constants.HK_PROJECT_OBJECT);
        Long id = new Long(project.getId());
        ias.importAllTestsCodeToUserProject(user, user, (ArrayList) test.get("TEST QUESTIONS"), project.getName(), project.getId());
        // Importing the test code also puts junit.jar in the project's WEB-INF/lib.
        assertTrue(new File(USERS + "w9540/projects/AdpProject9540/WEB-INF/lib/junit.jar").isFile());
        assertNull(ias.sendTestStarted(9540).error);
        ias.updateUserTestTime(user, user, "0:20:0");
        // The new time is not visible at once, so getUserTests is polled up to 20 × 100 ms until
        // Test_Time shows 0:20:0 in its dotted form 0.20.0.
        for (int i = 0; i < 20 && !"0.20.0".equals(test.get("Test_Time")); i++) {
            Thread.sleep(100);
            test = (HashMap) ias.getUserTests(user, user).result;
        }
        assertEquals("0.20.0", test.get("Test_Time"));
        assertEquals("yes", test.get("TEST RUNNING"));

        // The package is compiled before SumDigits.java is written, and only a result carrying
        // Status: is expected on the COMPILE target.
        assertEquals("Dispatched Successfully", ias.compilePackage("sumdigits", id.longValue(), 9540).result);
        assertTrue(((HashMap) next(received, COMPILE).result).containsKey("Status:"));
        IProjectFile files = ServletComm.getProjectServer();
        // This sumDigits adds n % 10 and divides by 10 until n is 0, so 123 gives 3 + 2 + 1 = 6;
        // the run below expects all four cases to pass with score string 1111.
        files.saveTextFile(Constants.PACKAGE_FILE, 0, "", "SumDigits.java", 9540, id, reader("package sumdigits;\npublic class SumDigits {\n"
            + "public static int sumDigits(int n) { int s = 0; for (; n > 0; n /= 10) s += n % 10; return s; }\n}\n"), "sumdigits");
        assertTrue(((HashMap) ServletComm.getCompileServer().compileAllPackagesInProject(9540, 9540, id.longValue()).result).containsKey("Status:"));
        assertTrue(((String) ias.runTestCaseClass(user, id, "junit.textui.TestRunner", "sumdigits.SumDigitsTest", "false").result).indexOf("OK (1 test)") > -1);
        // A class that is not a JUnit test case is refused with an error instead of being run.
        assertEquals("The file you want to run is not a JUnit test case file.",
            ias.runTestCaseClass(user, id, "junit.textui.TestRunner", "sumdigits.SumDigits", "false").error);
        // runClass only dispatches; the test output comes back later on the RUN target.
        assertEquals("Dispatched Successfully", ServletComm.getRunServer().runClass(user, id, "junit.textui.TestRunner", "sumdigits.SumDigitsTest").result);
        assertTrue(next(received, RUN).result.toString().indexOf("<<Tests:4;Passed:4;ScoreString:1111>>") > -1);

        files.addDirectory(id.longValue(), 9540, "", "web");
        files.addProjectFile(id.longValue(), 9540, "/web", "a.jsp");
        files.saveTextFile(Constants.PROJECT_FILE, id.longValue(), "/web", "a.jsp", 9540, id, reader("<%= 6 * 7 %>"), null);
        // The JSP is compiled synchronously, and its message is returned as bytes.
        assertEquals("a.jsp compiled successfully.", new String(ias.compileJSPFile(9540, id.longValue(), "/web", "a.jsp")));

        // The submission is answered once directly and once more on the RUN target, and the stored
        // percentage is then polled.
        assertEquals("Solution submitted successfully.", ias.submitSubmissionList(user, "", submission(id, "sumdigits.SumDigitsTest", problem, (String) test.get("TEST_NAME")), "", "TEST_SUBMISSION").result);
        assertEquals("Solution submitted successfully.", next(received, RUN).result);
        assertEquals(100.0, percentage(9540, 1), 0.01);
    }

    @Test
    public void cppTestCompiledRunAndSubmitted() throws Exception {
        Vector received = signIn(9541);
        Long user = new Long(9541);
        // Adds the C/C++ defaults to the system properties before IAdpCServer is used.
        AdpCSupport.addDefaultPropertiesObject(System.getProperties());
        IAdpCServer ics = new IAdpCServer();
        assertEquals("C/C++", IAdpServer.getInstance().getTestType(user, user).result);
        ArrayList questions = (ArrayList) ((HashMap) ics.getUserTests(user, user).result).get("TEST QUESTIONS");
        assertEquals("testcase.cpp", ((HashMap) ics.getTestCaseAndText((String) questions.get(0)).result).get("Test Case Name"));
        Project project = (Project) ics.getAdpCProject(9541, 9541, "w9541", questions).get(Constants.HK_PROJECT_OBJECT);
        String name = project.getName();
        ics.importAllTestsCodeToUserProject(user, questions, name);
        String dir = USERS + "w9541/projects/" + project.getDir();
        assertTrue(new File(dir + "/sumdigits/sumdigits.cpp").isFile());

        assertEquals("hello", ((Directory) ics.addFolder("hello", name, "", 9541).result).getName());
        assertNotNull(ics.addFile("main.cpp", name, "/hello", 9541).result);
        // Adding a file to a project name that does not exist returns the servlet's error text.
        assertEquals("Error occurred in CPPPluginAdapter.service(): Project doesn't exist.", ics.addFile("x.c", "Nothing", "", 9541).error);
        assertNull(ics.saveTextFile(name, "/hello", "main.cpp", 9541, reader("#include <cstdio>\nint main() { printf(\"%d\\n\", 6 * 7); return 0; }")).error);
        assertEquals("Dispatched Successfully", ics.compileFile("/hello", "main.cpp", name, user).result);
        assertTrue(((HashMap) next(received, COMPILE).result).containsKey("Status:"));
        assertEquals("Dispatched Successfully", ics.runFile("/hello", "main.cpp", name, user).result);
        // main.cpp prints 6 * 7, so the run output is 42 followed by a newline.
        assertEquals("42\n", next(received, RUN).result);
        assertNull(ics.deleteFile("/hello", name, 9541).error);
        assertFalse(new File(dir + "/hello").exists());

        // sumDigits returns n for one digit and 10 for any larger n, so sumDigits(123) gives 10
        // instead of 6; the submission is expected to store 75.0.
        ics.saveTextFile(name, "/sumdigits", "sumdigits.cpp", 9541, reader("#include \"sumdigits.h\"\nint sumDigits(int n) { return n < 10 ? n : 10; }"));
        ics.compileFile("/sumdigits", "sumdigits.cpp", name, user);
        // The compile result is taken off the list so that a later next call cannot match it.
        next(received, COMPILE);
        assertNull(ics.submitSubmissionList(user, "", submission(new Long(project.getId()), "testcase.cpp", (String) questions.get(0), null), "", "TEST_SUBMISSION").error);
        assertEquals(75.0, percentage(9541, 2), 0.01);
    }

    @Test
    public void certificationUserSavedAndGivenThePayAddress() throws Exception {
        IAdpServer ias = IAdpServer.getInstance();
        // deleteUsers cleared CERTIFICATION_USERS for 9541 in setup, and the status reads NOT_PAID
        // before any details are saved.
        assertEquals("NOT_PAID", CertificationAction.getInstance().getPaymentStatus(9541));
        ias.saveCertificationUserDetails(9541, "Cert W", "old@evrebex.test", "NOT_PAID");
        // Saving the same user a second time must leave the newer e-mail in the row read below.
        assertEquals("Successfully updated", ias.saveCertificationUserDetails(9541, "Cert W", "cert@evrebex.test", "NOT_PAID").result);
        Connection conn = DBConnection.getConnection();
        ResultSet rs = conn.createStatement().executeQuery("SELECT name, email FROM CERTIFICATION_USERS WHERE user_id=9541");
        rs.next();
        assertEquals("Cert W cert@evrebex.test", rs.getString(1) + " " + rs.getString(2));
        DBConnection.closeConnection(conn);
        assertEquals("NOT_PAID", CertificationAction.getInstance().getPaymentStatus(9541));
        // The pay address is CERTIFICATION_PAY_URL with the user's secret key as skey.
        assertEquals(AdpConstants.CERTIFICATION_PAY_URL + "?skey=" + Util.generateSecretKeyForUser(9541), ias.getCertificationPaymentURL(9541).result);
    }

    @Test
    public void testAddressesForTheBrowser() {
        // The results address takes the user id as a parameter; the more-tests address carries a
        // secret key and is checked only by its prefix.
        assertEquals(AdpConstants.TEST_RESULTS_URL + "?userid=9540", ITestsStub.getInstance().getUrl(new Long(9540), "TEST_RESULTS_URL_TYPE").result);
        assertTrue(((String) ITestsStub.getInstance().getUrl(new Long(9540), "MORE_TESTS_URL_TYPE").result).startsWith(AdpConstants.MORE_TESTS_URL + "?skey="));
    }

    @Test
    public void usersTomcatServesTheProjectItsLogGoesToTheTomcatWindowJspErrorsShow() throws Exception {
        // Signs in as 13100 without the compile and run listeners that signIn adds.
        assertTrue(new EvreBex(new JPanel(), "13100") {}.login());
        Long user = new Long(13100);
        Long id = webProject(user);
        TomcatProcessTab tab = new TomcatProcessTab("TOMCAT_WINDOW_ID", "tomcat window");
        tab.initComponents();
        KeepAliveClient client = new KeepAliveClient();
        // The Tomcat window tab is registered as the remote output listener, so Tomcat's log lines
        // land in its text areas.
        client.addKeepAliveListener("com.evrebex.client.common.IRemoteOutputListener", tab, false);
        Thread t = new Thread(client);
        t.setDaemon(true);
        t.start();
        // Starting the user's Tomcat returns the base address of the user's context, w13100.
        assertEquals("http://127.0.0.1:7300/w13100", ServletComm.getRunServer().startTomcatInstance(user, id).result);
        String servlet = TreeActions.getRunAddress("servlet/web.Hello");
        assertEquals("Hello from the servlet", get(servlet));
        assertTrue(get("http://127.0.0.1:7300/w13100/hello.jsp").indexOf("<p>42</p>") > -1);
        // The log reaches the tab asynchronously, so its text is polled up to 100 × 100 ms for the
        // JSP's line.
        for (int i = 0; i < 100 && text(tab).indexOf("jsp ran") < 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(text(tab), text(tab).indexOf("servlet logged") > -1 && text(tab).indexOf("jsp ran") > -1);
        // bad.jsp names a variable that does not exist, so its compile output must carry the
        // resolution error.
        String out = new String(IAdpServer.getInstance().compileJSPFile(13100, id.longValue(), "", "bad.jsp"));
        assertTrue(out, out.indexOf("noSuchVariable cannot be resolved") > -1);
        assertNull(ServletComm.getRunServer().stopTomcatInstance(user).error);
        assertEquals(404, ((HttpURLConnection) new URL(servlet).openConnection()).getResponseCode());
    }

    @Test
    public void junitAndJspTestCasesRunFromTheDevelopmentScreensMenu() throws Exception {
        assertTrue(new EvreBex(new JPanel(), "13100") {}.login());
        Long user = new Long(13100);
        Long id = webProject(user);
        // The test file is selected by a double click on its tree path before the menu action runs
        // it.
        assertTrue(DevelopmentScreen.getInstance().openProject(id.longValue()));
        NCFile test = ProjectUtil.getInstance().getPackageFile(EvreBex.getProject(), "web.HelloTest.java");
        JavaProjectView.SINGLETON.doubleLeftClicked(test.getPathToRootAsTreePath());
        new ADPMenuDevCenter().runTestCaseFile("");
        // Without the user's Tomcat, testPage cannot read hello.jsp and one error is reported;
        // after Tomcat is started, the run with "true" must pass both tests.
        assertTrue(lastProcessTab().indexOf("There was 1 error") > -1);
        ServletComm.getRunServer().startTomcatInstance(user, id);
        new ADPMenuDevCenter().runTestCaseFile("true");
        assertTrue(lastProcessTab(), lastProcessTab().indexOf("OK (2 tests)") > -1);
    }

    /** The user's test project with a servlet, a JUnit test that reads its JSP at the address "url" names, the JSP and a wrong one. */
    static Long webProject(Long user) throws Exception {
        // Builds on the imported test project: adds the web package, writes the servlet and its
        // test, then both JSPs, and compiles every package once, failing if the result has no
        // Status: key.
        IAdpServer ias = IAdpServer.getInstance();
        ArrayList questions = (ArrayList) ((HashMap) ias.getUserTests(user, user).result).get("TEST QUESTIONS");
        Project project = (Project) ias.getAdpProject(user.longValue(), user.longValue(), "w" + user, questions).get(Constants.HK_PROJECT_OBJECT);
        Long id = new Long(project.getId());
        ias.importAllTestsCodeToUserProject(user, user, questions, project.getName(), project.getId());
        ServletComm.getRepositoryServer().addPackage(id, user, "web");
        IProjectFile files = ServletComm.getProjectServer();
        files.saveTextFile(Constants.PACKAGE_FILE, 0, "", "Hello.java", user.longValue(), id, reader("package web;\npublic class Hello extends javax.servlet.http.HttpServlet {\n"
            + "protected void doGet(javax.servlet.http.HttpServletRequest q, javax.servlet.http.HttpServletResponse r) throws java.io.IOException {\n"
            + "getServletContext().log(\"servlet logged\"); r.getWriter().print(\"Hello from the servlet\"); } }\n"), "web");
        // testPage reads hello.jsp from the address in the url system property, so it passes only
        // when that property points at a running Tomcat serving the project.
        files.saveTextFile(Constants.PACKAGE_FILE, 0, "", "HelloTest.java", user.longValue(), id, reader("package web;\npublic class HelloTest extends junit.framework.TestCase {\n"
            + "public void testSum() { assertEquals(42, 6 * 7); }\npublic void testPage() throws Exception {\n"
            + "String page = new String(new java.net.URL(System.getProperty(\"url\") + \"/hello.jsp\").openStream().readAllBytes());\n"
            + "assertTrue(page, page.indexOf(\"<p>42</p>\") >= 0); } }\n"), "web");
        files.addProjectFile(id.longValue(), user.longValue(), "", "hello.jsp");
        // hello.jsp prints "jsp ran" to standard output and renders <p>42</p>; the Tomcat window
        // test looks for both.
        files.saveTextFile(Constants.PROJECT_FILE, id.longValue(), "", "hello.jsp", user.longValue(), id, reader("<% System.out.println(\"jsp ran\"); %><p><%= 6 * 7 %></p>"), null);
        files.addProjectFile(id.longValue(), user.longValue(), "", "bad.jsp");
        files.saveTextFile(Constants.PROJECT_FILE, id.longValue(), "", "bad.jsp", user.longValue(), id, reader("<p><%= noSuchVariable %></p>"), null);
        assertTrue(((HashMap) ServletComm.getCompileServer().compileAllPackagesInProject(user.longValue(), user.longValue(), id.longValue()).result).containsKey("Status:"));
        return id;
    }

    static String get(String url) throws Exception {
        // Reads the whole body as a string in the platform's default charset; an error status
        // makes openStream throw.
        return new String(new URL(url).openStream().readAllBytes());
    }

    /** The text the component's text areas show. */
    static String text(Container c) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponent(i);
            // A JTextArea is checked before Container because it is a Container too; its text is
            // taken without descending into it, and other components add nothing.
            sb.append(k instanceof JTextArea ? ((JTextArea) k).getText() : k instanceof Container ? text((Container) k) : "");
        }
        return sb.toString();
    }

    static String lastProcessTab() {
        DevMultiTabbedPane tabs = DevMultiTabbedPane.getInstance();
        // Takes the last tab, which must be a ProcessTab or the cast fails.
        return ((ProcessTab) tabs.getComponentAt(tabs.getTabCount() - 1)).getOutputArea().getText();
    }

    /** Signs the user in and opens the client's keep-alive connection; the results it brings. */
    static Vector signIn(long user) throws Exception {
        assertTrue(new EvreBex(new JPanel(), String.valueOf(user)) {}.login());
        final Vector received = new Vector();
        KeepAliveClient client = new KeepAliveClient();
        IAsyncOutputListener listener = new IAsyncOutputListener() {
            public void outputRecieved(KAResultObject ro) {
                received.add(ro);
            }
        };
        // Compile and run results share one listener and one list, and next tells them apart by
        // target.
        client.addKeepAliveListener(COMPILE, listener, false);
        client.addKeepAliveListener(RUN, listener, false);
        Thread t = new Thread(client);
        t.setDaemon(true);
        t.start();
        // Waits up to 50 × 100 ms until the server's ConnectionHandler holds the user's keep-alive
        // connection, and returns even if the wait runs out.
        for (int i = 0; i < 50 && ConnectionHandler.getInstance().getKeepAliveUserConnection(new Long(user)) == null; i++) {
            Thread.sleep(100);
        }
        return received;
    }

    static KAResultObject next(Vector received, String target) throws Exception {
        // Polls up to 600 times at 100 ms, one minute, removing and returning the first result for
        // the target; results for other targets stay in the list for later calls.
        for (int i = 0; i < 600; i++) {
            for (int j = 0; j < received.size(); j++) {
                KAResultObject ro = (KAResultObject) received.get(j);
                if (target.equals(ro.responseTarget)) {
                    return (KAResultObject) received.remove(j);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nothing for " + target);
    }

    static ArrayList submission(Long projectId, String testCase, String problem, String testName) {
        SubmissionItem si = new SubmissionItem();
        si.testName = testName;
        si.projectId = projectId;
        si.testCase = testCase;
        si.problemDescription = problem;
        // isJsp is always "false" here, and each call builds a list of exactly one item.
        si.isJsp = "false";
        ArrayList items = new ArrayList();
        items.add(si);
        return items;
    }

    static BufferedReader reader(String text) {
        return new BufferedReader(new StringReader(text));
    }

    public static double percentage(long user, long test) throws Exception {
        // Up to 100 tries 200 ms apart on fresh connections; -1 when no row appears, which no
        // expected percentage matches.
        for (int i = 0; i < 100; i++) {
            Connection conn = DBConnection.getConnection();
            try {
                ResultSet rs = conn.createStatement().executeQuery("SELECT percentage FROM adp_records WHERE userid=" + user + " AND testid=" + test);
                if (rs.next()) {
                    return rs.getDouble(1);
                }
            } finally {
                DBConnection.closeConnection(conn);
            }
            Thread.sleep(200);
        }
        return -1;
    }

    public static void createUser(long user, long test, String tests) throws Exception {
        // Only users, user_account_map and adp_user_details rows are made, plus the home directory
        // w<id> holding adp_test.xml.
        sql("INSERT INTO users (user_id, user_name, dir, dir_path) VALUES (" + user + ", 'w" + user + "', 'w" + user + "', 'users/web')");
        sql("INSERT INTO user_account_map (user_id, account_id) VALUES (" + user + ", " + user + ")");
        sql("INSERT INTO adp_user_details (userid, testid, name, testcenterpassword, password_protected) VALUES (" + user + ", " + test + ", 'w', 'pw" + user + "', 1)");
        new File(USERS + "w" + user).mkdirs();
        FileWriter fw = new FileWriter(USERS + "w" + user + "/adp_test.xml");
        fw.write(tests);
        fw.close();
    }

    public static void deleteUsers(String ids) throws Exception {
        String[] tables = {"adp_records WHERE userid", "adp_user_details WHERE userid", "project_options WHERE project_id IN (SELECT project_id FROM project WHERE user_id",
            "project WHERE user_id", "CERTIFICATION_USERS WHERE user_id", "user_account_map WHERE user_id", "users WHERE user_id"};
        for (int i = 0; i < tables.length; i++) {
            // The subquery entry gets a second closing bracket, so for "9540, 9541, 13100" the
            // statement reads DELETE FROM project_options WHERE project_id IN (SELECT project_id
            // FROM project WHERE user_id IN (9540, 9541, 13100)). It runs before project because
            // its subquery needs those rows, and users goes last, after the tables that name the
            // user.
            sql("DELETE FROM " + tables[i] + " IN (" + ids + ")" + (tables[i].indexOf("SELECT") > 0 ? ")" : ""));
        }
        // ids must be separated by a comma and a space for the split to give bare ids.
        String[] users = ids.split(", ");
        for (int i = 0; i < users.length; i++) {
            DiskUtil.getInstance().forceDeleteDir(USERS + "w" + users[i]);
            // The user's Tomcat log and compiled JSP directory are named by the bare id, without
            // the w prefix.
            new File(Constants.TOMCAT_LOGS_DIR, users[i] + ".log").delete();
            DiskUtil.getInstance().forceDeleteDir(Constants.CATALINA_HOME_DIR + "/work/jspc/" + users[i]);
        }
    }

    public static void sql(String sql) throws Exception {
        Connection conn = DBConnection.getConnection();
        try {
            // Each statement opens its own connection, which is closed even when executeUpdate
            // throws.
            conn.createStatement().executeUpdate(sql);
        } finally {
            DBConnection.closeConnection(conn);
        }
    }
}
