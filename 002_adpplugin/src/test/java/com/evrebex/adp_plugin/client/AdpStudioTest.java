/*
 * Tests run in name order and share the static screen, so each one depends on the state earlier
 * ones leave behind. t01 opens the studio, t03 takes the test, which enables the tree and imports
 * the code, and later tests edit, submit, compile and run that code. Every dialog is answered by
 * CStudioTest.answer, which is started before the action that shows the dialog. Project tree nodes
 * are found with CStudioTest.node by their path inside the project. Both users are deleted before
 * they are created and again after the class, and the server starts only once both exist.
 */
package com.evrebex.adp_plugin.client;

import com.evrebex.adp_plugin.client.actions.ADPFileActions;
import com.evrebex.adp_plugin.client.java.JavaTestsScreen;
import com.evrebex.adp_plugin.client.java.actions.ADPPackageActions;
import com.evrebex.adp_plugin.client.java.actions.ADPProjectActions;
import com.evrebex.client.EvreBex;
import com.evrebex.client.EvreBexApplication;
import com.evrebex.compilerprocess.ServerWebApplicationTest;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.editor.syntax.DefaultSyntaxDocument;
import com.evrebex.editor.syntax.JavaTokenMarker;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;

import static com.evrebex.adp_plugin.client.CStudioTest.answer;
import static com.evrebex.adp_plugin.client.CStudioTest.compile;
import static com.evrebex.adp_plugin.client.CStudioTest.menuItem;
import static com.evrebex.adp_plugin.client.CStudioTest.node;
import static com.evrebex.adp_plugin.client.CStudioTest.openTheFirstError;
import static com.evrebex.adp_plugin.client.CStudioTest.runOutput;
import static com.evrebex.adp_plugin.client.CStudioTest.tasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Java path of the studio, driven as CStudioTest drives the C/C++ one (with its helpers): started as
 * AdpStudioApplication starts it for user 11010, whose test is the sample Java test, after user 11011, who
 * has none, was told so; against the servlets in Jetty and a VM process. Needs an X display. The jobs in
 * their order; Add a Test, Test Results and the project's path take the same path as CStudioTest's. Submit Solution
 * comes before the package compiles of the compile and run tests, on the solution compiled with F4 alone, as a user submits it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdpStudioTest {
    /**
     * USER + 1 is a second user whose test list is empty; t01 logs in as that user first.
     */
    static final long USER = 11010;
    /**
     * The directory where the server keeps this user's project; the assertions read and create
     * files there directly, bypassing the studio.
     */
    static final String DIR = Constants.ROOT + "/users/web/w11010/projects/AdpProject11010";
    /**
     * Set in t01 and used by every later test, so if t01 fails the rest fail as well.
     */
    static TestsScreen screen;

    /**
     * Each test may take 120 s; each wait in the shared helpers is shorter, from 5 s to 30 s.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    @BeforeClass
    public static void startTheServer() throws Exception {
        // Deleting first clears any rows left by an earlier run that stopped before
        // deleteTheUsers.
        ServerWebApplicationTest.deleteUsers(USER + ", " + (USER + 1));
        // The path is relative to the working directory; the same 1 is passed to percentage in
        // t06.
        ServerWebApplicationTest.createUser(USER, 1, new String(Files.readAllBytes(Paths.get("../data/data/users/demo/tester/adp_test.xml"))));
        // An empty Tests element gives this user no test, which t01 checks for.
        ServerWebApplicationTest.createUser(USER + 1, 1, "<Tests/>");
        ServerWebApplicationTest.startServer();
    }

    @AfterClass
    public static void deleteTheUsers() throws Exception {
        ServerWebApplicationTest.deleteUsers(USER + ", " + (USER + 1));
    }

    @Test
    public void t01TheStudioShowsTheJavaTestAndProjectOrThatThereIsNoTest() throws Exception {
        // Logs in as the second user before any studio screen exists.
        assertTrue(new EvreBex(new JPanel(), "" + (USER + 1)) {}.login());
        // The answering thread must already be running, because showTestsScreen waits until its
        // dialog is closed.
        Vector shown = answer(new Object[] {null});
        new AdpPanel().showTestsScreen();
        assertEquals("There is no test assigned to you. \nPlease contact your test administrator for further details.", shown.get(0));
        // start returns only after the project tree and the keep-alive connection exist, or after
        // its 10 s wait runs out.
        screen = CStudioTest.start(USER);
        assertEquals(USER, EvreBex.getUser().getId());
        assertTrue(AdpPanel.REFERENCE.isShowing());
        assertTrue(screen instanceof JavaTestsScreen);
        // Row 0 is the test itself, so row 1 is its first question.
        assertEquals("[Java sample test, Sum of digits]", screen.testTree.getPathForRow(1).toString());
        // The question tree stays disabled until the test is taken in t03.
        assertFalse(screen.testTree.isEnabled());
        assertEquals("[AdpProject, java_src]", node("java_src").toString());
        JMenuItem exit = menuItem("Exit");
        assertEquals(Constants.APP_EXIT, exit.getActionCommand());
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_MASK), exit.getAccelerator());
    }

    @Test
    public void t02SelectingTheQuestionShowsItsStatementAndTestCase() {
        screen.testTree.setSelectionRow(1);
        assertTrue(screen.showHTML.getText().indexOf("Sum of digits") > 0);
        // Selecting the question also sets the static testCaseName that the Java path uses.
        assertEquals("sumdigits.SumDigitsTest", TestsScreen.testCaseName);
    }

    @Test
    public void t03TakeTestChecksThePasswordImportsTheCodeAndStartsTheClock() throws Exception {
        // Two dialogs are expected: the password prompt gets "wrong", then the error message is
        // acknowledged, and its text is the second entry.
        Vector shown = answer(new Object[] {"wrong", null});
        screen.startTest.doClick();
        assertEquals("Incorrect password.", shown.get(1));
        // A rejected password starts no clock.
        assertNull(screen.mainTestTimeMan);
        // The returned messages are not needed here; only the password has to be answered.
        answer(new Object[] {"pw" + USER});
        screen.startTest.doClick();
        assertTrue(screen.testTree.isEnabled());
        // The label starts at zero hours, so the clock has started and the test is shorter than an
        // hour.
        assertTrue(screen.mainTestTimeMan.getTimeLabel().getText().startsWith("TEST - time left: 0:"));
        assertEquals("SumDigits.java", node("java_src/sumdigits/SumDigits.java").getLastPathComponent().toString());
        // Taking the test puts junit.jar into the project's WEB-INF/lib.
        assertTrue(new File(DIR + "/WEB-INF/lib/junit.jar").isFile());
        // The server also records the running test, under the key "TEST RUNNING".
        assertEquals("yes", ((HashMap) IAdpServer.getInstance().getUserTests(new Long(USER), new Long(USER)).result).get("TEST RUNNING"));
    }

    @Test
    public void t04AJavaFileOpensColouredAndIsSavedAndClosed() throws Exception {
        ADPFileActions.getADPReference().openFile(node("java_src/sumdigits/SumDigits.java"));
        JTextComponent area = screen.editor.getTextArea();
        // The token marker is chosen from the file type, so a .java file gets Java colouring.
        assertTrue(((DefaultSyntaxDocument) area.getDocument()).getTokenMarker() instanceof JavaTokenMarker);
        // Inserting at offset 0 means the saved file must start with this line followed by the
        // original package line.
        area.getDocument().insertString(0, "// mine\n", null);
        menuItem("Save All Files").doClick();
        assertTrue(new String(Files.readAllBytes(Paths.get(DIR + "/java_src/sumdigits/SumDigits.java"))).startsWith("// mine\npackage sumdigits;"));
        menuItem("Close File").doClick();
        assertNull(screen.editor.getSelectedKey());
    }

    @Test
    public void t05FoldersFilesAndPackagesAreMadeDeletedAndRefreshed() throws Exception {
        // The five answers are used in click order: folder "web", file "notes.txt", package
        // "extra", file "Extra.java", and then the Delete confirmation.
        answer(new Object[] {"web", "notes.txt", "extra", "Extra.java", null});
        JPopupMenu project = ADPProjectActions.getADPReference().getPopup(node(""));
        click(project, "New Folder");
        click(project, "New File");
        assertEquals("notes.txt", screen.editor.getSelectedKey().toString());
        click(project, "Add Package");
        // The new package is found under java_src, so Add Package puts packages there.
        click(ADPPackageActions.getReference().getPopup(node("java_src/extra")), "New File");
        assertTrue(new File(DIR + "/web").isDirectory());
        assertTrue(new File(DIR + "/java_src/extra/Extra.java").isFile());
        // Kept before deleting, because after the delete node("notes.txt") would resolve only to
        // the project root.
        NCFile notes = (NCFile) node("notes.txt").getLastPathComponent();
        click(ADPFileActions.getADPReference().getFilePopup(node("notes.txt")), "Delete");
        assertFalse(new File(DIR + "/notes.txt").exists());
        assertFalse(screen.editor.doesDocumentExist(notes));
        // A file made outside the studio shows in the tree only after refreshProject.
        new File(DIR + "/web/made.html").createNewFile();
        ADPProjectActions.getADPReference().refreshProject();
        assertEquals("made.html", node("web/made.html").getLastPathComponent().toString());
    }

    @Test
    public void t06ASolutionCompiledWithF4AloneIsScoredAndStored() throws Exception {
        // wrong returns only the last digit, while right adds up every digit.
        String wrong = "package sumdigits;\npublic class SumDigits {\npublic static int sumDigits(int n) { return n % 10; }\n}\n";
        String right = "package sumdigits;\npublic class SumDigits {\npublic static int sumDigits(int n) { int s = 0; for (; n > 0; n /= 10) s += n % 10; return s; }\n}\n";
        double[] scores = new double[2];
        for (int i = 0; i < 2; i++) {
            // compile returns the newest Tasks heading, which is "Status:" when there are no
            // errors.
            assertEquals("Status:", compile("java_src/sumdigits/SumDigits.java", i == 0 ? wrong : right));
            // Clearing the stored records means percentage reads only the submission made next.
            ServerWebApplicationTest.sql("DELETE FROM adp_records WHERE userid=" + USER);
            // The submit button is used with the left pane's second tab selected.
            screen.leftPane.setSelectedIndex(1);
            Vector shown = answer(new Object[] {null});
            screen.submitButton.doClick();
            assertEquals("Solution submitted successfully.", shown.get(0));
            scores[i] = ServerWebApplicationTest.percentage(USER, 1);
        }
        // The last-digit solution scores half and the full sum scores 100.
        assertEquals(50.0, scores[0], 0.01);
        assertEquals(100.0, scores[1], 0.01);
    }

    @Test
    public void t07CompileErrorsFillTheTasksTabAndOpenTheirLine() throws Exception {
        // x is undeclared on the third line of the text, which is line index 2.
        String text = "package sumdigits;\npublic class SumDigits {\npublic static int sumDigits(int n) { return x; }\n}\n";
        assertEquals("Error:", compile("java_src/sumdigits/SumDigits.java", text));
        // openTheFirstError returns a 0-based line index, so the third line gives 2.
        assertEquals(2, openTheFirstError());
        assertEquals("SumDigits.java", screen.editor.getSelectedKey().toString());
        // Compiling the whole package finds the same error in the file that is still saved.
        ADPPackageActions.getReference().compilePackage(node("java_src/sumdigits"));
        assertEquals("Error:", tasks());
    }

    @Test
    public void t08AProgramIsCompiledWithAllPackagesAndItsOutputArrivesInARunTab() throws Exception {
        // main prints sumDigits(1234) = 1 + 2 + 3 + 4 = 10.
        String text = "package sumdigits;\npublic class SumDigits {\npublic static int sumDigits(int n) { int s = 0; for (; n > 0; n /= 10) s += n % 10; return s; }\n"
            + "public static void main(String[] a) { System.out.println(sumDigits(1234)); }\n}\n";
        assertEquals("Status:", compile("java_src/sumdigits/SumDigits.java", text));
        // Compiling from the project root compiles every package.
        ADPProjectActions.getADPReference().compileAllPackages(node(""));
        assertEquals("Status:", tasks());
        // runOutput runs the file opened by compile, here SumDigits.java.
        assertEquals("10\n", runOutput());
    }

    @Test
    public void t09F1OnAMenuItemOpensTheHelpAtItsTopic() throws Exception {
        // EvreBex.parent is the studio frame, which owns the menu bar.
        final JFrame frame = (JFrame) EvreBex.parent;
        final JMenuItem item = menuItem("Compile File");
        // The item's parent is its popup, and the popup's invoker is the JMenu in the bar.
        final JPopupMenu popup = (JPopupMenu) item.getParent();
        // Done on the event thread and waited for, so the help broker has been updated before the
        // assertions run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Making this item the menu selection lets the frame's F1 action pick the item's
                // help topic.
                MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] {frame.getJMenuBar(), (JMenu) popup.getInvoker(), popup, item});
                frame.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0)).actionPerformed(null);
            }
        });
        assertTrue(EvreBexApplication.broker.isDisplayed());
        assertEquals("compiling_a_class_htm", EvreBexApplication.broker.getCurrentID().id);
        // Hides the help again so later tests start without it.
        EvreBexApplication.broker.setDisplayed(false);
    }

    /**
     * Clicks every item whose text matches, and none if no item matches.
     */
    static void click(JPopupMenu menu, String text) {
        for (int i = 0; i < menu.getComponentCount(); i++) {
            if (text.equals(((JMenuItem) menu.getComponent(i)).getText())) {
                ((JMenuItem) menu.getComponent(i)).doClick();
            }
        }
    }
}
