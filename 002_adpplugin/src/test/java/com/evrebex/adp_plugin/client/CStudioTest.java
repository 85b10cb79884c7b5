/*
 * Drives the studio's C/C++ path through its own action objects and menu items, polling with
 * sleeps because compiles, runs and dialogs finish on other threads. The helpers share the static
 * screen that start sets, and AdpStudioTest reuses them. answer starts a daemon thread that
 * answers the next dialogs in turn and records their messages, so it must be called before the
 * action that shows them. node turns a path inside the project into a tree path. compile, tasks,
 * openTheFirstError and runOutput cover F4, the Tasks tab and run tabs. Tests build on one
 * another: t06 takes the test, and t08 makes the hello folder that t10 uses.
 */
package com.evrebex.adp_plugin.client;

import com.evrebex.adp_plugin.client.actions.ADPDSActions;
import com.evrebex.adp_plugin.client.actions.ADPFileActions;
import com.evrebex.adp_plugin.client.common.ADPMultiTabbedPane;
import com.evrebex.adp_plugin.client.common.Tasks;
import com.evrebex.adp_plugin.client.cpp.actions.ADPCDirectoryActions;
import com.evrebex.adp_plugin.client.cpp.actions.ADPCFileActions;
import com.evrebex.adp_plugin.client.cpp.actions.ADPCProjectActions;
import com.evrebex.adp_plugin.client.submission.ADShowTestResult;
import com.evrebex.client.EvreBex;
import com.evrebex.client.EvreBexApplication;
import com.evrebex.client.developer.TasksTab;
import com.evrebex.client.developer.common.ProcessTab;
import com.evrebex.compilerprocess.ServerWebApplicationTest;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.editor.syntax.CTokenMarker;
import com.evrebex.editor.syntax.DefaultSyntaxDocument;
import com.evrebex.server.util.keepalive.ConnectionHandler;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The studio as AdpStudioApplication starts it for user 12000, whose test is the sample C++ test,
 * against the servlets in Jetty and a VM process (ServerWebApplicationTest's set-up). Needs an X
 * display: the jobs end in the studio's dialogs, which the test answers. The jobs in their order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CStudioTest {
    /**
     * The same id appears in DIR and as the password suffix in t06.
     */
    static final long USER = 12000;
    /**
     * The directory where the server keeps this user's project; the assertions read and create
     * files there directly.
     */
    static final String DIR = Constants.ROOT + "/users/web/w12000/projects/AdpCProject12000";
    /**
     * Set by start and read by every helper, including when AdpStudioTest calls them.
     */
    static TestsScreen screen;

    /**
     * Each test may take 120 s, which is longer than any single wait in the helpers.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    @BeforeClass
    public static void startTheStudio() throws Exception {
        // Deleting first clears any rows left by a run that stopped before deleteTheUser.
        ServerWebApplicationTest.deleteUsers("" + USER);
        // The same 2 is passed to percentage in t11.
        ServerWebApplicationTest.createUser(USER, 2, new String(Files.readAllBytes(Paths.get("../data/data/users/demo/ctester/adp_test.xml"))));
        ServerWebApplicationTest.startServer();
        // The studio opens here, before any test, while AdpStudioTest opens it inside its t01.
        start(USER);
    }

    @AfterClass
    public static void deleteTheUser() throws Exception {
        ServerWebApplicationTest.deleteUsers("" + USER);
    }

    @Test
    public void t01AddATestAndTestResultsGiveTheirAddresses() throws Exception {
        // Add a Test shows two dialogs; the address is in the second one's message.
        Vector shown = answer(new Object[] {null, null});
        menuItem("Add a Test").doClick();
        // The check is indexOf > 0, so the address must come after some leading text.
        assertTrue(shown.get(1).toString().indexOf(AdpConstants.MORE_TESTS_URL + "?skey=") > 0);
        shown = answer(new Object[] {null});
        menuItem("Test Results").doClick();
        // The Test Results message must end with this user's results address.
        assertTrue(shown.get(0).toString().endsWith(AdpConstants.TEST_RESULTS_URL + "?userid=" + USER));
    }

    @Test
    public void t02HelpOpensAtTheMenusTopic() {
        menuItem("Help").doClick();
        assertTrue(EvreBexApplication.broker.isDisplayed());
        // The Help item opens the help at this topic id.
        assertEquals("significance_of_admin_center_htm", EvreBexApplication.broker.getCurrentID().id);
        // Hides the help so the next tests start without it.
        EvreBexApplication.broker.setDisplayed(false);
    }

    @Test
    public void t03TheProjectsPathOnTheServer() {
        Vector shown = answer(new Object[] {null});
        // The expected text must match the studio's message exactly, including its spelling.
        menuItem("Get absolute path of project on remote server").doClick();
        assertEquals("Abolute project path on remote server: " + DIR, shown.get(0));
    }

    @Test
    public void t04TheStudioShowsTheCTestAndTheCProject() {
        assertEquals(USER, EvreBex.getUser().getId());
        assertTrue(AdpPanel.REFERENCE.isShowing());
        // The root of the test tree is the test, and row 1 is its question.
        assertEquals("C/C++ sample test", screen.testTree.getModel().getRoot().toString());
        assertEquals("[C/C++ sample test, Sum of digits in C++]", screen.testTree.getPathForRow(1).toString());
        assertFalse(screen.testTree.isEnabled());
        // node("") resolves to the root, which is the project.
        assertEquals("AdpCProject12000", node("").getLastPathComponent().toString());
    }

    @Test
    public void t05SelectingTheQuestionShowsItsStatement() {
        screen.testTree.setSelectionRow(1);
        assertTrue(screen.showHTML.getText().indexOf("Sum of digits in C++") > 0);
    }

    @Test
    public void t06TakingTheTestChecksThePasswordImportsTheCodeAndStartsTheClock() throws Exception {
        Vector shown = answer(new Object[] {"wrong", null});
        // Calls startTest directly, where AdpStudioTest clicks the button; both need the password
        // dialog answered.
        screen.startTest();
        assertEquals("Incorrect password.", shown.get(1));
        assertNull(screen.mainTestTimeMan);
        answer(new Object[] {"pw" + USER});
        screen.startTest();
        assertTrue(screen.testTree.isEnabled());
        // A freshly started clock has not run out.
        assertFalse(screen.mainTestTimeMan.isTimeUp());
        assertEquals("sumdigits.cpp", node("sumdigits/sumdigits.cpp").getLastPathComponent().toString());
        // The server's map for this user's test, read again in the loop below.
        HashMap test = (HashMap) IAdpServer.getInstance().getUserTests(new Long(USER), new Long(USER)).result;
        assertEquals("yes", test.get("TEST RUNNING"));
        // the time left reaches the server as the screen's TestTimeUpdate sends it (there every 30 s)
        new TestTimeUpdate(screen.mainTestTimeMan, 1).startUpdating();
        // Polls up to 50 times 100 ms, about 5 s, while the server still holds the starting value
        // "0.30.0".
        for (int i = 0; i < 50 && "0.30.0".equals(test.get("Test_Time")); i++) {
            Thread.sleep(100);
            test = (HashMap) IAdpServer.getInstance().getUserTests(new Long(USER), new Long(USER)).result;
        }
        // Once the update has sent the time left, the stored value starts with "0.29.".
        assertTrue(test.get("Test_Time").toString().startsWith("0.29."));
    }

    @Test
    public void t07AFileOpensColouredAndIsSavedAndClosed() throws Exception {
        TreePath path = node("sumdigits/sumdigits.cpp");
        ADPFileActions.getADPReference().openFile(path);
        JTextComponent area = screen.editor.getTextArea();
        // A .cpp file gets the C token marker.
        assertTrue(((DefaultSyntaxDocument) area.getDocument()).getTokenMarker() instanceof CTokenMarker);
        // Inserting at offset 0 means the saved file must start with this line followed by its
        // original #include.
        area.getDocument().insertString(0, "// mine\n", null);
        menuItem("Save File").doClick();
        // Save File writes the text of the open file into the project directory.
        assertTrue(new String(Files.readAllBytes(Paths.get(DIR + "/sumdigits/sumdigits.cpp"))).startsWith("// mine\n#include"));
        // Closing all files leaves no selected editor key.
        menuItem("Close All Files").doClick();
        assertNull(screen.editor.getSelectedKey());
    }

    @Test
    public void t08FoldersAndFilesAreMadeDeletedAndRefreshed() throws Exception {
        // The name given to the folder dialog opened by addFolder.
        answer(new Object[] {"hello"});
        // Adds the folder to the project root.
        ADPCDirectoryActions.getReference().addFolder(node(""));
        assertTrue(new File(DIR + "/hello").isDirectory());
        answer(new Object[] {"main.cpp"});
        // Adding a file also opens it in the editor, as the next assertion checks.
        ADPCProjectActions.getADPReference().addFile(node("hello"), null, true);
        assertTrue(new File(DIR + "/hello/main.cpp").isFile());
        assertEquals("main.cpp", screen.editor.getSelectedKey().toString());
        ((ADPCFileActions) ADPFileActions.getADPReference()).deleteFile(node("hello/main.cpp"));
        // Deleting the file also closes it, so the editor has no selection left.
        assertFalse(new File(DIR + "/hello/main.cpp").exists());
        assertNull(screen.editor.getSelectedKey());
        // A file made outside the studio shows in the tree only after refreshProject.
        new File(DIR + "/hello/made.h").createNewFile();
        ADPCProjectActions.getADPReference().refreshProject();
        assertEquals("made.h", node("hello/made.h").getLastPathComponent().toString());
    }

    @Test
    public void t09CompileErrorsFillTheTasksTabAndOpenTheirLine() throws Exception {
        // z is undeclared on the third line of the text, which is line index 2.
        String text = compile("sumdigits/sumdigits.cpp", "#include \"sumdigits.h\"\nint sumDigits(int n)\n{ return z; }\n");
        assertEquals("Error:", text);
        // openTheFirstError returns a 0-based line index, so the third line gives 2.
        assertEquals(2, openTheFirstError());
        assertEquals("sumdigits.cpp", screen.editor.getSelectedKey().toString());
    }

    @Test
    public void t10AProgramsOutputArrivesInARunTab() throws Exception {
        // run.cpp goes into the hello folder made in t08.
        answer(new Object[] {"run.cpp"});
        ADPCProjectActions.getADPReference().addFile(node("hello"), null, true);
        // The program prints 6 * 7 = 42.
        assertEquals("Status:", compile("hello/run.cpp", "#include <cstdio>\nint main() { printf(\"%d\\n\", 6 * 7); return 0; }\n"));
        // runOutput runs the file opened by compile, here run.cpp.
        assertEquals("42\n", runOutput());
    }

    @Test
    public void t11ASubmittedSolutionIsScoredAndStored() throws Exception {
        // This sumDigits returns n for one digit and 10 otherwise, which the server scores at 75%.
        assertEquals("Status:", compile("sumdigits/sumdigits.cpp", "#include \"sumdigits.h\"\nint sumDigits(int n) { return n < 10 ? n : 10; }\n"));
        // The submit button is used with the left pane's second tab selected.
        screen.leftPane.setSelectedIndex(1);
        Vector shown = answer(new Object[] {null});
        screen.submitButton.doClick();
        // Only the prefix is checked; the Java path's message is longer.
        assertTrue(shown.get(0).toString().startsWith("Solution submitted."));
        assertEquals(75.0, ServerWebApplicationTest.percentage(USER, 2), 0.01);
    }

    /** Starts the studio as AdpStudioApplication does for the user; its screen, once it shows the project and the keep-alive connection is open. */
    static TestsScreen start(long user) throws Exception {
        // The studio reads the user and its plugin class from these properties.
        System.setProperty("userId", "" + user);
        System.setProperty("plugin.adp", AdpPanel.class.getName());
        EvreBexApplication.initialize();
        new AdpStudioApplication();
        // The screen is taken from the static that AdpStudioApplication sets.
        screen = TestsScreen.specialTestScreen;
        // Waits up to 100 times 100 ms, about 10 s. If the wait runs out the screen is returned
        // anyway, and the later assertions fail instead.
        for (int i = 0; i < 100 && (screen.getProjectTree() == null || ConnectionHandler.getInstance().getKeepAliveUserConnection(new Long(user)) == null); i++) {
            Thread.sleep(100);
        }
        return screen;
    }

    /** The path of a node of the project tree, named by its path in the project ("" the project). */
    static TreePath node(String name) {
        TreeModel model = screen.getProjectTree().getModel();
        TreePath path = new TreePath(model.getRoot());
        // A name such as "hello/made.h" becomes the parts "hello" and "made.h".
        String[] names = name.split("/");
        // "" splits into one empty part, which ends the loop at once, so the root is returned.
        for (int i = 0; i < names.length && names[i].length() > 0; i++) {
            Object parent = path.getLastPathComponent();
            // Children are matched by their toString. A part with no match adds nothing, so the
            // path stops at the deepest ancestor found and no error is raised.
            for (int j = 0; j < model.getChildCount(parent); j++) {
                if (model.getChild(parent, j).toString().equals(names[i])) {
                    path = path.pathByAddingChild(model.getChild(parent, j));
                }
            }
        }
        return path;
    }

    /** Opens the file in the editor, gives it the text and compiles it (F4); the first heading of the Tasks tab. */
    static String compile(String file, String text) throws Exception {
        // The file is opened first so that setText and compileFile act on its editor.
        ADPFileActions.getADPReference().openFile(node(file));
        // Replaces the whole text, so the previous contents of the file do not matter.
        screen.editor.getTextArea().setText(text);
        // Compiles the open file, as F4 does.
        ADPDSActions.getReference().compileFile();
        return tasks();
    }

    /** The first heading of the Tasks tab once a compilation's result has filled it. */
    static String tasks() throws Exception {
        // Each compilation adds a heading under the Tasks tree's root.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((TasksTab) Tasks.getInstance().getPanel()).getTasksTree().getModel().getRoot();
        // Waits up to 300 times 100 ms, about 30 s, for a first heading; once any heading is
        // present it does not wait at all.
        for (int i = 0; i < 300 && root.getChildCount() == 0; i++) {
            Thread.sleep(100);
        }
        // The last child is the newest heading, and its text is "Status:" or "Error:".
        return ((DefaultMutableTreeNode) root.getLastChild()).getUserObject().toString();
    }

    /** Closes the files and double-clicks the first error of the Tasks tab; the line of the editor's caret then. */
    static int openTheFirstError() throws Exception {
        // With every file closed, the file and caret seen afterwards come from the error that is
        // opened.
        menuItem("Close All Files").doClick();
        final JTree tasks = ((TasksTab) Tasks.getInstance().getPanel()).getTasksTree();
        // The first child of the newest heading is its first error.
        final TreePath error = new TreePath(((DefaultMutableTreeNode) ((DefaultMutableTreeNode) tasks.getModel().getRoot()).getLastChild().getChildAt(0)).getPath());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                tasks.setSelectionPath(error);
                // A two-click event at (5, 5) makes the tree open the selected error in the
                // editor.
                tasks.dispatchEvent(new MouseEvent(tasks, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
            }
        });
        JTextComponent area = screen.editor.getTextArea();
        // The caret's element index in the root element is its 0-based line.
        return area.getDocument().getDefaultRootElement().getElementIndex(area.getCaretPosition());
    }

    /** Runs the open file; the output its run tab (a new one: a submission's result has one too) shows. */
    static String runOutput() throws Exception {
        // The pane that the run tab is added to.
        ADPMultiTabbedPane tabs = ADPMultiTabbedPane.getActiveInstance();
        // The current last tab is remembered, so a tab that already exists is not taken for the
        // run's tab.
        Object last = tabs.getComponentAt(tabs.getTabCount() - 1);
        ADPDSActions.getReference().runFile();
        // Waits up to 30 s until the last tab is both new and a ProcessTab.
        for (int i = 0; i < 300 && (tabs.getComponentAt(tabs.getTabCount() - 1) == last || !(tabs.getComponentAt(tabs.getTabCount() - 1) instanceof ProcessTab)); i++) {
            Thread.sleep(100);
        }
        // The output text of that new run tab.
        return ((ProcessTab) tabs.getComponentAt(tabs.getTabCount() - 1)).getOutputArea().getText();
    }

    static JMenuItem menuItem(String text) {
        // The menu bar of the studio frame, which holds every item looked up by text.
        JMenuBar bar = ((JFrame) EvreBex.parent).getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            // getItem gives null for a separator, which is why item is checked for null.
            for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
                JMenuItem item = bar.getMenu(i).getItem(j);
                if (item != null && text.equals(item.getText())) {
                    return item;
                }
            }
        }
        // null when no menu has the item, so a caller's doClick would then throw.
        return null;
    }

    /**
     * Answers the next dialogs the studio shows, in turn: an option pane gets the input given (null: its first
     * option), the test result is closed. Their messages.
     */
    static Vector answer(final Object[] inputs) {
        // Grows by one message for each answered dialog, so its size is the index of the next
        // input.
        final Vector shown = new Vector();
        Thread t = new Thread() {
            public void run() {
                for (int i = 0; i < inputs.length; i++) {
                    // Waits up to 600 rounds of 50 ms, about 30 s, for dialog i to be answered
                    // before moving to the next input.
                    for (int j = 0; j < 600 && shown.size() == i; j++) {
                        Window[] windows = Window.getWindows();
                        for (int k = 0; k < windows.length && shown.size() == i; k++) {
                            // Any JDialog that is showing is taken as the next one to answer.
                            if (windows[k].isShowing() && windows[k] instanceof JDialog) {
                                answer((JDialog) windows[k], inputs[i], shown);
                            }
                        }
                        CStudioTest.sleep(50);
                    }
                }
            }
        };
        // A daemon thread, so a thread still waiting does not keep the JVM running after the
        // tests.
        t.setDaemon(true);
        t.start();
        // Returned at once, and filled later by the thread; callers read it after the action that
        // shows the dialogs.
        return shown;
    }

    static void answer(final JDialog dialog, final Object input, Vector shown) {
        sleep(300); // a dialog just shown resets its pane's value (JOptionPane's componentShown)
        // A test result is recorded by its text and closed.
        if (dialog instanceof ADShowTestResult) {
            shown.add(((ADShowTestResult) dialog).textArea.getText());
            dialog.setVisible(false);
        } else if (dialog.getContentPane().getComponent(0) instanceof JOptionPane) {
            final JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
            shown.add(pane.getMessage());
            // The pane is changed on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (input != null) {
                        // A null input leaves the pane's input value unchanged.
                        pane.setInputValue(input);
                    }
                    // Setting the value closes the pane's dialog with OK.
                    pane.setValue(new Integer(JOptionPane.OK_OPTION));
                }
            });
        }
        // Waits up to 5 s for the dialog to close, so the scan does not find it again and answer
        // it twice.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            sleep(50);
        }
    }

    /**
     * Sleeps and ignores any interrupt.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
