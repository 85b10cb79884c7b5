/*
 * Builds the menu bar and the tests-screen card for a practice-test plugin panel, and routes menu
 * choices to editing, compile/run, browser and path actions. The host calls init to store the
 * IEvrebex callback and register the action class. It then calls initComponents to install the
 * card layout, register keep-alive output listeners and pick the tests screen. addNotify builds
 * the menus afterwards, so the screen chosen in showTestsScreen decides whether servlet and Tomcat
 * items appear. A single anonymous listener dispatches on the event source and sends compile and
 * run calls through SwingWorker objects kept in worker, while the static REFERENCE and
 * testScreenFlag carry state across instances.
 */
package com.evrebex.adp_plugin.client;

import com.evrebex.adp_plugin.client.actions.ADPDSActions;
import com.evrebex.adp_plugin.client.common.ADPMultiTabbedPane;
import com.evrebex.adp_plugin.client.common.AdpCompileOutputListener;
import com.evrebex.adp_plugin.client.common.AdpRunOutputListener;
import com.evrebex.adp_plugin.client.cpp.CTestsScreen;
import com.evrebex.adp_plugin.client.java.JavaTestsScreen;
import com.evrebex.adp_plugin.client.java.actions.TomcatAction;
import com.evrebex.client.IEvrebex;
import com.evrebex.client.EvreBex;
import com.evrebex.client.EvreBexApplication;
import com.evrebex.client.common.SwingSupport;
import com.evrebex.client.common.keepalive.KeepAliveClient;
import com.evrebex.client.plugin.IPluginAction;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.util.SwingWorker;
import com.evrebex.util.Util;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.help.CSH;
import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class AdpPanel extends JPanel implements IPluginAction {

    /**
     * Set in initComponents; every card is added under the name TESTS_SCREEN and shown through
     * this layout.
     */
    public CardLayout desktopCardLayout = null;
    /**
     * Refreshed by addMenu on every call, so setJMenuBar depends on addMenu having run first.
     */
    public JRootPane root_pane = null;
    public JToolBar toolBar = null;
    /**
     * Static, so across all panels the else branch of showTestsScreen adds the generic tests
     * screen as a card only on its first pass, after which the flag stays false.
     */
    public static boolean testScreenFlag = true;

    /**
     * Each new panel becomes REFERENCE, so AdpStudio works with the most recently constructed one.
     */
    public AdpPanel() {
        REFERENCE = this;
    }

    public static AdpPanel REFERENCE = null;
    JMenu fileMenu, editMenu, crMenu;
    public JMenuItem miRunServlet, miStartTom, miStopTom;

    /**
     * Builds the File, Edit, Compile & Run, Help and Studio menus and appends them through
     * addMenu. addMenu reuses any bar already on the root pane, which is why AdpStudio.showScreen
     * sets the host's menu bar to null before it calls addNotify to run this again.
     */
    protected void addMenus() {
        // File menu
        fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        CSH.setHelpIDString(fileMenu, "file_menu_htm");

        JMenuItem miSaveFile = fileMenu.add(new JMenuItem("Save File"));
        miSaveFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        CSH.setHelpIDString(miSaveFile, "saving_a_file_htm");

        JMenuItem miSaveAllFiles = fileMenu.add(new JMenuItem("Save All Files"));
        CSH.setHelpIDString(miSaveAllFiles, "saving_all_files_htm");

        JMenuItem miCloseFile = fileMenu.add(new JMenuItem("Close File"));
        CSH.setHelpIDString(miCloseFile, "closing_a_file_htm");
        miCloseFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_MASK));

        JMenuItem miCloseAllFiles = fileMenu.add(new JMenuItem("Close All Files"));
        CSH.setHelpIDString(miCloseAllFiles, "closing_all_files_htm");

        addMenu(fileMenu);

        fileMenu.addSeparator();

        JMenuItem miMoreTests = fileMenu.add(new JMenuItem("Add a Test"));

        JMenuItem miRefreshTest = fileMenu.add(new JMenuItem("Refresh Test"));

        JMenuItem miTestResults = fileMenu.add(new JMenuItem("Test Results"));

        addMenu(fileMenu);

        fileMenu.addSeparator();

        JMenuItem miGetAbsolutePath = fileMenu.add(new JMenuItem("Get absolute path of project on remote server"));

        // Edit menu
        editMenu = TestsScreen.getInstance().editor.getEditorMenu();
        addMenu(editMenu);

        // Compile & Run menu
        crMenu = new JMenu("Compile & Run");
        crMenu.setMnemonic(KeyEvent.VK_C);

        JMenuItem miCompileFile = crMenu.add(new JMenuItem("Compile File"));
        CSH.setHelpIDString(miCompileFile, "compiling_a_class_htm");
        miCompileFile.setAccelerator(KeyStroke.getKeyStroke("F4"));

        JMenuItem miRunFile = crMenu.add(new JMenuItem("Run File"));
        CSH.setHelpIDString(miRunFile, "running_a_file_htm");
        miRunFile.setAccelerator(KeyStroke.getKeyStroke("F5"));

        // specialTestScreen is set in showTestsScreen, which AdpStudio runs through initComponents
        // before adding the panel; only a Java test therefore gets the servlet and Tomcat items,
        // and otherwise miRunServlet can stay null, hence the null check when the listener is
        // attached below.
        if (TestsScreen.specialTestScreen instanceof JavaTestsScreen) {
            miRunServlet = crMenu.add(new JMenuItem("Run Servlet"));
            CSH.setHelpIDString(miRunServlet, "running_a_servlet_htm");
            miStartTom = crMenu.add("Start Tomcat Instance");
            // Both Tomcat items share one TomcatAction listener, which tells them apart by these
            // action commands.
            miStartTom.setActionCommand("START_TOMCAT");
            miStopTom = crMenu.add("Stop Tomcat Instance");
            miStopTom.setActionCommand("STOP_TOMCAT");
            miStartTom.addActionListener(TomcatAction.getTomcatInstance());
            miStopTom.addActionListener(TomcatAction.getTomcatInstance());
        }

        addMenu(crMenu);

        // Set JHelp menu item and add menu
        JMenu helpMenu = new JMenu("Help");
        helpMenu.setMnemonic(KeyEvent.VK_H);

        JMenuItem miHelp = helpMenu.add(new JMenuItem("Help"));
        helpMenu.addActionListener(new CSH.DisplayHelpFromSource(EvreBexApplication.broker));
        CSH.setHelpIDString(miHelp, "significance_of_admin_center_htm");
        miHelp.addActionListener(new CSH.DisplayHelpFromSource(EvreBexApplication.broker));

        addMenu(helpMenu);

        JMenu general = new JMenu("Studio");
        general.setMnemonic(KeyEvent.VK_S);
        // Each studio item and Exit forward to evrebex, so init must have stored it before the
        // panel is displayed; when the host is AdpStudio the array is empty and Exit is the only
        // Studio item.
        JMenuItem[] miArr = EvreBex.getInstance().getStudioCenterMenuItems();
        for (int i = 0; i < miArr.length; i++) {
            general.add(miArr[i]);
            miArr[i].addActionListener(evrebex);
        }
        JMenuItem exit = general.add(new JMenuItem("Exit"));
        exit.setActionCommand(Constants.APP_EXIT);
        exit.addActionListener(evrebex);
        exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_MASK));

        addMenu(general);

        // One listener serves all the items and picks its branch by comparing the event source
        // with the local menu items. Compile, run and servlet run are wrapped in a SwingWorker
        // whose construct method makes the call, and each start replaces worker with the newest
        // one.
        ActionListener al = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Object src = e.getSource();
                if (src == miHelp) {
                    worker = new SwingWorker() {

                        public Object construct() {
                            return null;
                        }
                    };
                    worker.start();
                } else if (e.getSource().equals(miCompileFile)) {
                    worker = new SwingWorker() {

                        public Object construct() {
                            return ADPDSActions.getReference().compileFile();
                        }
                    };
                    worker.start();
                } else if (e.getSource().equals(miRunFile)) {
                    worker = new SwingWorker() {

                        public Object construct() {
                            return ADPDSActions.getReference().runFile();
                        }
                    };
                    worker.start();
                } else if (e.getSource().equals(miRunServlet)) {
                    worker = new SwingWorker() {

                        public Object construct() {
                            return ADPDSActions.getReference().runFileServlet();
                        }
                    };
                    worker.start();
                } else if (src == miSaveFile) {
                    if (TestsScreen.getInstance().editor != null) {
                        TestsScreen.getInstance().editor.saveSelectedDocument();
                    }
                } else if (src == miSaveAllFiles) {
                    if (TestsScreen.getInstance().editor != null) {
                        TestsScreen.getInstance().editor.saveAllDocuments();
                    }
                } else if (src == miCloseFile) {
                    if (TestsScreen.getInstance().editor != null) {
                        TestsScreen.getInstance().editor.closeSelectedDocument();
                    }
                } else if (src == miCloseAllFiles) {
                    if (TestsScreen.getInstance().editor != null) {
                        TestsScreen.getInstance().editor.closeAllFiles();
                    }
                } else if (src == miMoreTests) {
                    getMoreTests();
                } else if (src == miRefreshTest) {
                    refreshTest();
                } else if (src == miTestResults) {
                    showTestResults();
                } else if (src == miGetAbsolutePath) {
                    showAbolutePathOnRemoteServer();
                }
            }
        };

        miCompileFile.addActionListener(al);
        miRunFile.addActionListener(al);
        miSaveFile.addActionListener(al);
        miSaveAllFiles.addActionListener(al);
        miCloseFile.addActionListener(al);
        miCloseAllFiles.addActionListener(al);
        miHelp.addActionListener(al);
        miMoreTests.addActionListener(al);
        miRefreshTest.addActionListener(al);
        miTestResults.addActionListener(al);
        if (miRunServlet != null) {
            miRunServlet.addActionListener(al);
        }
        miGetAbsolutePath.addActionListener(al);
    }

    public void setJMenuBar(JMenuBar jmb) {
        root_pane.setJMenuBar(jmb);
    }

    public SwingWorker worker = null;
    /**
     * Registered with the host in init as this plugin's action class.
     */
    public static final String ACTION_CLASS_NAME = "com.evrebex.adp_plugin.client.java.ADPMenuDevCenter";

    public Component getComponent() {
        return null;
    }

    /**
     * Must run before the panel is displayed, because the Studio and Exit items added in addMenus
     * use the stored evrebex as their listener.
     */
    public void init(IEvrebex evrebex) {
        this.evrebex = evrebex;
        evrebex.addPluginActionClass(ACTION_CLASS_NAME);
    }
    IEvrebex evrebex = null;

    /**
     * The layout must exist before showTestsScreen adds and shows cards. componentsInitialized is
     * set only after every step, so if an exception escapes earlier, AdpStudio runs initComponents
     * again on the next showScreen.
     */
    public void initComponents() {
        desktopCardLayout = new CardLayout();
        setLayout(desktopCardLayout);

        addAsyncListeners();

        showTestsScreen();

        componentsInitialized = true;
    }
    TestsScreen testsScreen = null;

    /**
     * On first use the test type chooses the card: null shows a notice and returns with no card
     * shown, an empty string adds the generic TestsScreen, and Java or C/C++ installs the matching
     * special screen; for example Java adds JavaTestsScreen.getJavaInstance() under TESTS_SCREEN.
     * Once TestsScreen.REFERENCE is set, the generic instance is added only while testScreenFlag
     * is true and is otherwise just shown.
     */
    protected void showTestsScreen() {

        if (TestsScreen.REFERENCE == null) {

            String testType = TestsScreen.getTestType();
            if (testType == null) {
                JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), "There is no test assigned to you. \nPlease contact your test administrator for further details.");
                return;
            }

            if (testType.equals("")) {
                testsScreen = TestsScreen.getInstance();
                add("TESTS_SCREEN", testsScreen);
            }

            if (testType.equals("Java")) {
                TestsScreen.specialTestScreen = (JavaTestsScreen.getJavaInstance());
            } else if (testType.equals("C/C++")) {
                TestsScreen.specialTestScreen = (CTestsScreen.getCInstance());
            }
            if (TestsScreen.specialTestScreen != null) {
                add("TESTS_SCREEN", TestsScreen.specialTestScreen);
            }
            desktopCardLayout.show(this, "TESTS_SCREEN");

        } else {

            if (testScreenFlag) {
                add("TESTS_SCREEN", TestsScreen.getInstance());
            }
            testScreenFlag = false;
            desktopCardLayout.show(this, "TESTS_SCREEN");
        }
        // Not reached when the test type is null, since that path returns early.
        ADPMultiTabbedPane.setActiveInstance("Tests Screen");
    }
    boolean componentsInitialized = false;

    public boolean isComponentsInitialized() {
        return componentsInitialized;
    }
    public static final String EDITOR_CONTAINER = "Editor";
    public static final String MODEL_CONTAINER = "Model";

    /**
     * Registers the plugin's compile and run output listeners with the keep-alive client under
     * these listener names.
     */
    public void addAsyncListeners() {
        KeepAliveClient.getInstance().addKeepAliveListener("com.evrebex.client.developer.CompileOutputListener", AdpCompileOutputListener.getInstance(), false);
        KeepAliveClient.getInstance().addKeepAliveListener("com.evrebex.client.developer.RunOutputListener", AdpRunOutputListener.getInstance(), false);
    }

    /**
     * Menus are rebuilt every time the panel is attached to a displayable parent, and
     * AdpStudio.showScreen also calls this directly to rebuild them.
     */
    public void addNotify() {
        super.addNotify();
        addMenus();
    }

    /**
     * Reads the root pane on each call and creates an empty menu bar only when none is set, so
     * menus line up left to right in call order.
     */
    public void addMenu(JMenu menu) {
        root_pane = getRootPane();
        JMenuBar mb = root_pane.getJMenuBar();
        if (mb == null) {
            mb = new JMenuBar();
            root_pane.setJMenuBar(mb);
        }
        mb.add(menu);
    }

    public void addToToolBar(Component c) {
        toolBar.add(c);
    }

    public void removeFromToolBar(Component c) {
        toolBar.remove(c);
    }

    /**
     * Only an OK answer continues; No, Cancel or closing the dialog returns. The URL comes from
     * the tests stub for the current user, and an error in the result stops with a message. The
     * page opens in the applet context's RunWindow when running as an applet, otherwise through
     * the JNLP BasicService. A malformed URL is only printed, while a missing JNLP service shows
     * the URL so the user can open it by hand.
     */
    public void getMoreTests() {
        int opt = JOptionPane.showConfirmDialog(EvreBex.getParentAsFrameOrNull(), "Adding a new test will replace the existing one. Do you want to continue?");
        if (opt != JOptionPane.OK_OPTION) {
            return;
        }
        ResultObject ro = ITestsStub.getInstance().getUrl(new Long(EvreBex.getUser().getId()), "MORE_TESTS_URL_TYPE");
        if (ro.error != null) {
            JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), "Error occurred while trying to get URL for payment. Try again later.");
            return;
        }
        String moreTestsUrl = ro.result.toString();
        System.out.println("moreTestsUrl=" + moreTestsUrl);
        URL runUrl;
        try {
            runUrl = new URL(moreTestsUrl);
            JApplet applet = SwingSupport.getApplet();
            if (null == applet) {
                BasicService bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
                bs.showDocument(runUrl);
            } else {
                applet.getAppletContext().showDocument(runUrl, "RunWindow");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnavailableServiceException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), "Unable to open web page. Please open the following URL in your browser : " + moreTestsUrl);
        }
    }

    public void refreshTest() {
        TestsScreen.getInstance().refreshTest();
    }

    /**
     * Same flow as getMoreTests without the confirmation step, using the TEST_RESULTS_URL_TYPE URL
     * type.
     */
    public void showTestResults() {
        ResultObject ro = ITestsStub.getInstance().getUrl(new Long(EvreBex.getUser().getId()), "TEST_RESULTS_URL_TYPE");
        if (ro.error != null) {
            JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), "Error occurred while trying to get the test results URL. Try again later.");
            return;
        }
        String testResultsUrl = ro.result.toString();
        System.out.println("testResultsUrl=" + testResultsUrl);
        URL runUrl;
        try {
            runUrl = new URL(testResultsUrl);
            JApplet applet = SwingSupport.getApplet();
            if (null == applet) {
                BasicService bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
                bs.showDocument(runUrl);
            } else {
                applet.getAppletContext().showDocument(runUrl, "RunWindow");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnavailableServiceException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), "Unable to open web page. Please open the following URL in your browser : " + testResultsUrl);
        }
    }

    /**
     * replaceFirst takes a regex, so the pattern matches one backslash and only the first one
     * becomes a slash, and only the first /all/ segment is swapped for the user's directory name.
     * For example root\x/all/p with user dir u1 becomes root/x/all/p and then root/x/u1/p.
     */
    private void showAbolutePathOnRemoteServer() {
        IAdpServer.getInstance();
        String path = "";
        System.out.println(path = Util.getTotalDirPathWithRoot(EvreBex.getProject().getTotalDirPath()));
        String userDirName = EvreBex.getUser().getDir();
        path = path.replaceFirst("\\\\", "/");
        path = path.replaceFirst("/all/", "/" + userDirName + "/");
        JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), "Abolute project path on remote server: " + path);
    }
}
