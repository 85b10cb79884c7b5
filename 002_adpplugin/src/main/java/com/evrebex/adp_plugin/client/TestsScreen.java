package com.evrebex.adp_plugin.client;

import com.evrebex.adp_plugin.client.actions.ADPDSActions;
import com.evrebex.adp_plugin.client.certification.CertificationAction;
import com.evrebex.adp_plugin.client.common.ADPMultiTabbedPane;
import com.evrebex.adp_plugin.client.common.ADPOutputTab;
import com.evrebex.adp_plugin.client.common.AdpStatusBar;
import com.evrebex.adp_plugin.client.java.actions.ADPProjectActions;
import com.evrebex.adp_plugin.client.submission.ADShowTestResult;
import com.evrebex.adp_plugin.client.submission.SubmissionItem;
import com.evrebex.client.IEvrebex;
import com.evrebex.client.EvreBex;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.common.IOutputTab;
import com.evrebex.client.common.SwingSupport;
import com.evrebex.client.developer.common.StatusBar;
import com.evrebex.client.plugin.IPlugin;
import com.evrebex.dataobjects.NcMutableTreeNode;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.editor.NCEditor;
import com.evrebex.util.SwingWorker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.BorderUIResource;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A panel that allows a user to take a test and submit it. The
 * test itself is a JEditorPane, and the test tree elements.
 */

public class TestsScreen extends JPanel implements IPlugin,
        TreeSelectionListener, ActionListener, ChangeListener {

    /**
     * File-global reference to Evrebex
     */
    public IEvrebex evrebex = null;

    /**
     * A swing worker, for loading and such
     */
    public SwingWorker worker = null;

    /**
     * A Map that holds names of testCollections as keys and html description
     * of that testcollection as the associated value.
     */
    public static HashMap htmlContentMap = new HashMap();
  
    
    /**
     * String that saves the last selected file directory name which corresponds to the name folder
     * for a specific problem.
     */
    public String testFileDirName = null;
    
    /** 
	 * Saves the jar URL of the selected test.
	 */
    public String uris = null;

    public HashMap testDirList = null;

    // Map containing parentDirectory names as keys
    public static HashMap parentMap = new HashMap();

    // stores the name of test case, jsp name for the selected problem.
    public static String testCaseName = null;
    public static String jsp = null;
    public static TestsScreen specialTestScreen = null;

    
    /**
     * Builds the user interface and loads the trees in the background.
     */
    public TestsScreen() {
        // REFERENCE is set before the UI is built and before the worker starts, so getInstance
        // returns this screen rather than building a second one. Calling the constructor directly
        // also replaces the registered instance.
        REFERENCE = this;
        initComponents();

        // loads and gets the projTree and testTree

        /* Special worker to pull all these out at the beginning
         * This gives the editor a chance to load and be displayed while these things are
         * being pulled out
         */
        worker = new SwingWorker() {
            public Object construct() {
                return loadStuff();
            }
        };
        worker.start();
    }

    /**
     * The Test tab is added only when a test tree exists. The Work tab is always there from
     * getLeftTabbedPane. The panes are validated again because tabs and views change after the
     * screen has been laid out. Always returns null.
     */
    public Object loadStuff() {
        testTree = getTestsTree();
        if (testTree != null) {
            examScrollPane.setViewportView(testTree);
            leftPane.add("Test" ,examScrollPane);
        }
        workSpace.setViewportView(loadAndGetProjectTree());
        leftPane.validate();
        validate();
        return null;
    }

    public static TestsScreen REFERENCE = null;
    public NCEditor getEditor(){
    	return this.editor;
    }
    
    /**
     * A new screen is created only when no constructor has run yet.
     */
    public static TestsScreen getInstance() {
        if (REFERENCE == null) {
            REFERENCE = new TestsScreen();
        }
        return REFERENCE;
    }

    /**
     * A button for the "submit solution to teacher function.
     */
    protected JButton submitButton = null;
    
    /**
     * A button to allow importing of the test code into the user's project
     */
    protected JButton importToProject = null;
    
    /**
     * A button for starting tests
     */
    JButton startTest = null;
    
    /**
     * To keep the reference to the editor available
     */
    public NCEditor editor = null;
    
    JTabbedPane multiBottomTab;
    
    /**
     * A Constant that has the name of the helper action class for this plugin
     */
    public static final String ACTION_CLASS_NAME = "com.evrebex.adp_plugin.client.java.ADPMenuDevCenter";

    /**
     * Initialize the user interface.
     */
    public void initComponents() {
    	initUI();
    	submitButton = new JButton("Submit Solution");
    	importToProject = new JButton("Import Test Code");
    	buttonsPanel.add(importToProject);
        buttonsPanel.add(submitButton);
        importToProject.addActionListener(this);
        submitButton.addActionListener(this);
        startTest = new JButton("Take Test");
        // Only the exact value "true" sends Take Test to the certification action. Any other
        // value, or no value at all, uses the password check in startTest.
        String certOrAdp = System.getProperty("certification");
        if(certOrAdp != null && certOrAdp.equals("true")) {
        	startTest.addActionListener(CertificationAction.getInstance());
        }
        else {
        startTest.addActionListener(new  ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startTest();
			}

	    });
        }
        buttonsPanel.add(startTest);
        // Take Test stays hidden until the Test tab shows a loaded tree. Submit and Import stay
        // disabled until a test node is chosen while a test is running.
        startTest.setVisible(false);
        changeButtonState(false);
    }
    
    public void startTest() {
    	// Tests without a password skip straight to starting. Cancelling the dialog or entering
    	// nothing aborts. A null result aborts silently, and a result with an error shows that
    	// error and aborts.
    	if(passwordProtectedTest) {
        	String password = JOptionPane.showInputDialog(EvreBex.getParentAsFrameOrNull(), "Enter password to access test");
        	if(password == null || password.length() == 0) {
        		return;
        	}
        	ResultObject ro = IAdpServer.getInstance().verifyTestPassword(EvreBex.getUser().getId(), password);
        	if (ro == null) return;	
        	if (ro.error != null) {
        		JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), ro.error);
        		return;
        	}
        }
    	startTestAfterPasswordConfirm();
    }
    
    public void startTestAfterPasswordConfirm() {
    	// The tree is enabled here because refreshTest disables it for a test that has not
    	// started.
    	testTree.setEnabled(true);
    	startTest.setVisible(false);
    	changeButtonState(false);
    	showHTML.setContentType("text/html");
        showHTML.setText(testDescription);
        // A timer is created only the first time. If a timer already exists, it keeps running and
        // is not reset.
        if(mainTestTimeMan == null) {
        	mainTestTimeMan = new TestTimeManager("TEST", testTime, true);
        	addTimeLabel(mainTestTimeMan.getTimeLabel());
        	TestTimeUpdate ttu = new TestTimeUpdate(mainTestTimeMan, 30);
        	ttu.startUpdating();
        	mainTestTimeMan.activate();
        }
        // The questions are imported into the project first, then the server is told the test has
        // started, and finally the project tree is refreshed so the imported code appears.
        importAllTestsCodeToUserProject(testQuestions, EvreBex.getProject().getName());
        IAdpServer.getInstance().sendTestStarted(EvreBex.getUser().getId());
        refreshProject();
    }
    
    /**
	 * For updating the project tree with the test code
	 * as we need to update this everytime a test is started.
	 * */
    public void refreshProject(){
    	ADPProjectActions.getADPReference().refreshProject();
    }
    
    public Component getComponent() {
        return null;
    }

    public void init(IEvrebex evrebex) {
        this.evrebex = evrebex;
        evrebex.addPluginActionClass(ACTION_CLASS_NAME);
    }

    /**
     * Respond to a selection by the user on the tree. Called only when the
     * tree selection changes
     * 
     * @param e -
     *            the associated selection event
     */
    public void valueChanged(TreeSelectionEvent e) {
        TreeNode tn = null;
        if (e.getNewLeadSelectionPath() != null) {
            tn = (TreeNode) e.getNewLeadSelectionPath().getLastPathComponent();
        }

        //If the root is selected
        if (tn != null && tn.getParent() == null  && CURRENT_TAB.equals(TEST_TAB)){
        	if(mainTestTimeMan != null && ! mainTestTimeMan.isTimeUp()) { // test running
        		importToProject.setEnabled(true);
                submitButton.setEnabled(false);
                showHTML.setContentType("text/html");
                showHTML.setText("");
                importAllTests = true;
        	}
        	else {
        		changeButtonState(false);
        		importAllTests = false;
        	}
        }

        // if the selected node is test node
        if (tn != null && tn.isLeaf() && (tn instanceof TestNode)) {
            TestNode testN = (TestNode) tn;
            testNodeSelected(testN);
            importAllTests = false;
            // Submit and Import are enabled only in the Test tab, while a timer exists and its
            // time is not up. In other tabs the buttons are left as they are.
            if(CURRENT_TAB.equals(TEST_TAB)) {
	            if(mainTestTimeMan != null && ! mainTestTimeMan.isTimeUp()) // test running
	            	changeButtonState(true);
	            else // test is not running
	            	changeButtonState(false);
        	}
        }
        // if the selected node is testCollection node
        else if (tn != null && (tn instanceof TestCollectionNode)) {
        	TestCollectionNode tcn = (TestCollectionNode) tn;
            testCollectionNodeSelected(tcn);
            changeButtonState(false);
            importAllTests = false;
            if(CURRENT_TAB.equals(PRACTICE_TAB))
            	removeTimeLabel();
        } else {
        	// Any other node in the Practice tab clears the page, the timer label and the buttons.
        	if(CURRENT_TAB.equals(PRACTICE_TAB)) {
        		removeTimeLabel();
        		changeButtonState(false);
        		showHTML.setText("");
        		importAllTests = false;
                }
        }
      }

    /**
     * Respond to the fact that a test node has been selected. Set the html page
     * that is associated with that node
     * 
     * @param testN -
     *            the associated test node
     */
    public void testNodeSelected(TestNode testN) {

    String []jarDirName = null; 
    String jarURL = null;
    String key = null;
    
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) testN
                .getParent();
        // There are two sources for a test. If the parent is a collection, the text comes from the
        // server by directory and file, and the metadata is parsed from parentMap. Otherwise one
        // server call returns the text and metadata together in a map.
        if (parent instanceof TestCollectionNode) {
        	
            String dir = ((TestCollectionNode) parent).getAbsoluteDirectory();
           // Takes the text after the last backslash, or the whole string when there is none
           // (lastIndexOf gives -1, so the start is 0). parentMap must already hold this name, and
           // its map must hold fileName, before the lookups below run.
           String dirName = dir.substring(dir.lastIndexOf("\\") + 1);
            String fileName = testN.getFileName();

            Long acctId = new Long(EvreBex.getUser().getAccountId());
            Long userId = new Long(EvreBex.getUser().getId());
            // The path is built with a backslash separator. The submit button later sends this as
            // the problem description.
            testFileDirName = dir + "\\"+fileName;
            ResultObject ro = IAdpServer.getInstance().getTestText(acctId,
                    userId, dir, fileName);

            // A result of 0 from handleError ends the method before testCaseName, jsp or the page
            // are changed.
            if (ErrorDialog.handleError(ro) == 0)
                return;
            
            key = parent.toString();
            jarDirName = new String[parent.getChildCount()];
            for (int i = 0; i < jarDirName.length; i++) {
                jarDirName[i] = parent.getChildAt(i).toString();
            }
          
            HashMap topicMap = (HashMap)parentMap.get(dirName);
         
            String parentDir = (String)topicMap.get(fileName);
           
            // parsing the parentDir to get at jsp, test case
            int firstIndex = parentDir.indexOf(":");
            int lastIndex = parentDir.lastIndexOf(":");
            
            // get the test Case name and jar name and time from parent Dir
            String testCaseAndJarNameAndTime = parentDir.substring(firstIndex+1, lastIndex);
            
            int midIndex1 = testCaseAndJarNameAndTime.indexOf(":");
            int midIndex2 = testCaseAndJarNameAndTime.lastIndexOf(":");
            
            testCaseName = testCaseAndJarNameAndTime.substring(0, midIndex1);
            String jarName = testCaseAndJarNameAndTime.substring(midIndex1+1, midIndex2);
            testCaseAndJarNameAndTime.substring(midIndex2+1); // time, not needed
            jsp = parentDir.substring(lastIndex +1);
            
            jarURL = dir + "\\" + jarName;
            
            this.setURLForSelectedOptions(jarURL);
            String content = (String)ro.result;
            showHTML.setContentType("text/html");
            showHTML.setText(content);
          
          }
        else { // testnode should have parent node testCollectionNode
        	
           String problemFileName = testN.getFileName();
           testFileDirName = problemFileName; 
           IAdpServer adpServ = IAdpServer.getInstance();
           ResultObject ro = adpServ.getTestCaseAndText(problemFileName);

            // show any errors here
            if (ErrorDialog.handleError(ro) == 0) {
                return;
            }

            HashMap map = (HashMap) ro.result;
            testCaseName = (String) map.get("Test Case Name");
            String testJarURL = (String)map.get("Test Jar URL");
            this.setURLForSelectedOptions(testJarURL);
            String text = (String) map.get("Test Content");
            jsp = (String)map.get("Test Jsp");
            // Only this path can leave jsp null, so it is normalised to an empty string before
            // being submitted.
            if (jsp == null)
                jsp = "";
            showHTML.setContentType("text/html");
            showHTML.setText(text);
        
       }
      
    }
    
    /**
     * Converts a dot-separated time into seconds, reading hours, then minutes, then seconds. For
     * example "1.30.15" gives 3600 + 1800 + 15 = 5415, and "2" gives 7200. The multiplier goes
     * 3600, 60, 1, then 0, so any token after the third is ignored. An empty string gives 0, and a
     * token that is not a whole number throws NumberFormatException.
     */
    public int getSecondsFromStringTime(String time) {
    	StringTokenizer st = new StringTokenizer(time,".");
    	int totalSeconds = 0;
    	int multiplier = 3600;
    	while(st.hasMoreTokens() && (multiplier >= 1)) {
    		String nextToken = st.nextToken();
    		totalSeconds += Integer.parseInt(nextToken)*multiplier;
    		multiplier = multiplier/60;
    	}
    	return totalSeconds;
}
    
    
    
    /**
     * Respond to the fact that a test collection node has been selected. Set
     * the html page for the test tab that is associated with that collection.
     * 
     * @param tcn -
     *            the associated test collection node
     * 
     */
    public void testCollectionNodeSelected(TestCollectionNode tcn) {

        String nodeName = tcn.getUserObject().toString();
        
        // Extract the corresponding html content for that node.
        String display = (String) htmlContentMap.get(nodeName);

        showHTML.setContentType("text/html");
        showHTML.setText(display);

    }

    //Keep a reference to the running test managers
    protected HashMap runningTests = new HashMap();
    
    //keep a reference to the current Label
    JLabel currentLabel;

    protected JTabbedPane leftPane;
    /**
     * Add a label that reports the time to the display
     * @param timeLabel
     */
    protected void addTimeLabel(JLabel timeLabel) {
    	// BorderLayout keeps only the newest component in NORTH, but the old label stays a child
    	// of the panel unless it is removed first. currentLabel tracks the label that is shown, so
    	// the methods below know what to remove.
    	if (currentLabel != null)
			finalRightPanel.remove(currentLabel);
    	finalRightPanel.add(timeLabel, BorderLayout.NORTH);
    	currentLabel = timeLabel;
    }
    
    /**
     * Replace the current label with one of the given time
     * manager's time labels
     * @param timeMan
     */
    protected void replaceTimeLabel(TestTimeManager timeMan) {
    	JLabel timeLabel = timeMan.getTimeLabel();
    	if (currentLabel != null) {
    		finalRightPanel.remove(currentLabel);
    	}
    	finalRightPanel.add(timeLabel, BorderLayout.NORTH);
    	currentLabel = timeLabel;
    }
    
    /**
     * Remove the current label
     *
     */
    protected void removeTimeLabel() {
    	// Does nothing when no label is shown.
    	if (currentLabel != null) {
    	    currentLabel.setText("");
    		finalRightPanel.remove(currentLabel);
    		currentLabel = null;
    	}
    }
    
    
    public void importAllTestsCodeToUserProject(ArrayList testQuestions, String projectName){
    	long projectId = EvreBex.getProject().getId();
    	Long userId = new Long (EvreBex.getUser().getId());
    	Long accountId = new Long (EvreBex.getUser().getAccountId());
    	
    	ResultObject ro = IAdpServer.getInstance().importAllTestsCodeToUserProject(
    			userId, accountId, testQuestions, projectName, projectId);
        if (ErrorDialog.handleError(ro) == 0) {
            return;
        }
    }
    
    /**
     * Determine whether the test is a timed test or whether it's a submit 
     * test.
     */
    public static String getTestType() {
    	String testType = null;
    	Long acctId = new Long(EvreBex.getUser().getAccountId());
        Long userId = new Long(EvreBex.getUser().getId());
        
        IAdpServer ias = IAdpServer.getInstance();
    	ResultObject ro = ias.getTestType(userId, acctId);
    	 if (ErrorDialog.handleError(ro) == 0)
             return null; 

    	 testType = (String) ro.result;
    	 return testType;
    }
    
    /**
     * Gets the tests tree from the special test screen, if there is one.
     * @return The JTree representing the tests
     */
    protected JTree getTestsTree() {
    	JTree testsTree = null;
        if (specialTestScreen == null)
            return null;
        testsTree = specialTestScreen.getTestsTree();
        return testsTree;  
    }

    public JScrollPane examScrollPane = null;
    public JScrollPane workSpace = null;
    public Component getLeftTabbedPane() {
        leftPane = new JTabbedPane();
        examScrollPane = new JScrollPane();
        examScrollPane.setWheelScrollingEnabled(true);
        workSpace = new JScrollPane();
        workSpace.setWheelScrollingEnabled(true);
        leftPane.add("Work", workSpace);
        // The listener is registered after the Work tab is added. Adding the first tab selects it
        // and fires a change event, and at that point stateChanged would find the buttons not yet
        // created by initComponents.
        leftPane.addChangeListener(this);
        return leftPane;
    }

    protected JTree projTree = null;
    protected JTree practiceTree;
    protected JTree testTree;
    public JTree getProjectTree() {
        return projTree;
    }

    /**
     * Loads and gets the project tree for tests screen
     * 
     * @return the project tree, or null if there is no special test screen
     */
    protected JTree loadAndGetProjectTree() {
        // Returns null when no special screen is set, which leaves the Work tab empty.
        if (specialTestScreen == null)
            return null;

        projTree = specialTestScreen.loadAndGetProjectTree();
        return projTree;
    }
    
    /**
     * Switches Submit and Import together. The Take Test button is not affected.
     */
    public void changeButtonState(boolean state) {
    	submitButton.setEnabled(state);
    	importToProject.setEnabled(state);
    }
    
    public void actionPerformed(ActionEvent ae){
    	// Submits only from the Test tab. The item uses the static testCaseName and jsp set by the
    	// last testNodeSelected call, plus testName from refreshTest.
    	if(ae.getSource() == submitButton && CURRENT_TAB.equals(TEST_TAB)) {
    		SubmissionItem item = new SubmissionItem();
            item.projectId = new Long (EvreBex.getProject().getId());
            item.testCase =  testCaseName;
            item.testName =  testName;
            item.isJsp = jsp;
            item.problemDescription = testFileDirName;
            
            ArrayList al = new ArrayList();
            al.add(item);
            
            ResultObject ro = submitTestItem(al);

            if (ErrorDialog.handleError(ro) == 0)
                return;
            String testResult = (String) ro.result;
            ADShowTestResult.getInstance().textArea.setText(testResult);
            ADShowTestResult.getInstance().setVisible(true);
    	}
    }
    
    protected ResultObject submitTestItem(ArrayList al) {
        ResultObject ro = IAdpServer.getInstance().submitSubmissionList(
                new Long(EvreBex.getUser().getId()), "", al, "",
                "TEST_SUBMISSION");
        return ro;
    }
    /**
     * Stores the jar URL of the selected test.
     */
    public void setURLForSelectedOptions(String urls){
    	uris = urls;
    }
    
    /**
     * The Different panels to be added to TestScreen
     */
    JSplitPane mainSplitPane;
    JScrollPane treeScrollPane;
    JPanel right_editorPanel, buttonsPanel;
    protected JToolBar toolBar = null;
    public static final String EDITOR_PANEL = "Editor Panel";
    public static final String QUESTION_PANEL = "Question Panel";
    CardLayout cardLayout;
    JPanel rightPanel;
    JPanel finalRightPanel; //Contains the time label and the rest of the right panel
    
    protected JEditorPane showHTML;
    
    /**
     * To display the current stills in progress to users 
     */
    public StatusBar statusBar = null;
    
    /**
     * Our output tab, or bottom window.
     */
    IOutputTab messagesTab;
    
    //String constants 
    public static final String SCREEN_NAME = "TESTS_SCREEN";
    public static final String TEST_TAB = "Test";
    public static final String PRACTICE_TAB = "Practice";
    public static final String WORK_TAB = "Work";

    
    public void initUI(){
    	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    	Box b = Box.createHorizontalBox();
        
        //For adding border around the html content
        BevelBorder bb = new BevelBorder(BevelBorder.RAISED);
        EmptyBorder eb = new EmptyBorder(5,5,5,5); 
        CompoundBorder cb = new CompoundBorder(bb,eb);
        
        buttonsPanel = new JPanel();
        showHTML = new JEditorPane();
        showHTML.setEditable(false);
        showHTML.setBorder(cb);
        JScrollPane htmlEditor = new JScrollPane(showHTML);
        /*For creating panel that includes html viewer and panel for button 
         * "SubmitAll","CompilleAll" "ClearOuput" etc*/
        JPanel questionPanel = new JPanel();
        questionPanel.setLayout(new BorderLayout());
        questionPanel.add(htmlEditor, BorderLayout.CENTER);
        /* buttons panel contains SUbmitAll, CompileAll, ClearOuput,
         * GetQuestion etc buttons*/
        questionPanel.add(buttonsPanel, BorderLayout.SOUTH);
            
        //The editor which takes up most of the real estate
        editor = new AdpEditor();
        addEditorListeners();
        
        // multiBottomTab must be assigned before addMessageWindow, which adds a tab to it.
        multiBottomTab = ADPMultiTabbedPane.getTestScreenInstance();
        addMessageWindow();
        
        //Initialize the toolbar
        initToolBar();
        
        right_editorPanel = new JPanel();
        right_editorPanel.setLayout(new BorderLayout());
        right_editorPanel.add("Center", editor);
        
        JPanel lowerPane = new JPanel();
        lowerPane.setLayout(new BorderLayout());
        lowerPane.add("Center",multiBottomTab);
        
        JSplitPane rightSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
        		right_editorPanel,  lowerPane);
        
        // The divider is placed 300 pixels above the screen height. For example, a screen 1080
        // pixels high puts it at 780.
        rightSplitPane.setDividerLocation(EvreBex.screenSize.height - 300);
        rightSplitPane.setOneTouchExpandable(true);
        rightPanel = new JPanel();
        cardLayout = new CardLayout();
        rightPanel.setLayout(cardLayout);
        rightPanel.add(rightSplitPane, EDITOR_PANEL);
        rightPanel.add(questionPanel, QUESTION_PANEL);
        // The editor card is shown first, and stateChanged switches cards when the tab changes.
        cardLayout.show(rightPanel, EDITOR_PANEL);
        
        
        finalRightPanel = new JPanel();
        finalRightPanel.setLayout(new BorderLayout());
        finalRightPanel.add(rightPanel, BorderLayout.CENTER);
        
        treeScrollPane = new JScrollPane();
        treeScrollPane.setWheelScrollingEnabled(true);
        treeScrollPane.setViewportView(getLeftTabbedPane());
             
        mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScrollPane,  
                                finalRightPanel);

        // The divider is placed 800 pixels less than the screen width. For example, a screen 1920
        // pixels wide puts it at 1120.
        mainSplitPane.setDividerLocation(EvreBex.screenSize.width - 800);
        mainSplitPane.setOneTouchExpandable(true);
        
        b.add(mainSplitPane);
        // Under the vertical BoxLayout the children stack in the order they are added: the toolbar
        // from initToolBar, then the split panes, then the status bar.
        add(b);    
        statusBar = AdpStatusBar.getInstance();
        add(statusBar);
        editor.addEditorListener(statusBar);
    }

    
    protected void addEditorListeners(){
    	editor.addEditorListener(ADPDSActions.getReference());
    }
    
    /**
     * For adding the message window to the bottom of the screen
     *
     */
    public void addMessageWindow(){
        messagesTab = new ADPOutputTab(ADPOutputTab.MSG_WINDOW_ID, ADPOutputTab.MSG_WINDOW_NAME);
        ((IOutputTab)messagesTab).initComponents();
        ((ADPOutputTab)messagesTab).disableClose();  //stop from closing the messages window
        ((ADPMultiTabbedPane)multiBottomTab).addTab((ADPOutputTab)messagesTab);
    }


     /**
     * initializing the ADP toolbar for Test Sceen
     * Retrieves all the icons from NCEditor for the toolbar
     * and places it here
     */
    public void initToolBar() {
        toolBar = new JToolBar();
        JButton button = null;
        Dimension d = new Dimension(3, 25);

        button = new JButton(SwingSupport.makeIcon("images/menu/save.gif"));
        button.setToolTipText("Save file");
        button.setBorderPainted(false);
        button.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Saves only when the text area exists and is editable.
                if( editor != null && editor.getTextArea() != null && editor.getTextArea().isEditable())
                    editor.saveSelectedDocument();
            }
        });
        addToToolBar(button);
        button = new JButton(SwingSupport.makeIcon("images/menu/close.gif"));
        button.setToolTipText("Close file");
        button.setBorderPainted(false);
        button.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if( editor != null)
                    editor.closeSelectedDocument();
            }
        });
        addToToolBar(button);
        JToolBar.Separator separator = new JToolBar.Separator(d);
        separator.setBorder(BorderUIResource.getLoweredBevelBorderUIResource());
        addToToolBar(separator);
        Component[] editIcons = editor.getToolBarIcons();
        for( int i=0;i<editIcons.length;i++){
            addToToolBar(editIcons[i]);
        }
        separator = new JToolBar.Separator(d);
        separator.setBorder(BorderUIResource.getLoweredBevelBorderUIResource());
        addToToolBar(separator);
        button = new JButton(SwingSupport.makeIcon("images/menu/compile.gif"));
        button.setToolTipText("Compile file");
        button.setBorderPainted(false);
        button.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Compile and run go through a SwingWorker started on the click. Each click
                // overwrites the worker field, so it refers to the latest job.
                worker = new SwingWorker() {
                    public Object construct() {
                        return ADPDSActions.getReference().compileFile();                    
                    }
                };
                worker.start();
            }
        });
        addToToolBar(button);
        button = new JButton(SwingSupport.makeIcon("images/menu/runFile.gif"));
        button.setToolTipText("Run file");
        button.setBorderPainted(false);
        button.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                worker = new SwingWorker() {
                    public Object construct() {
                        return ADPDSActions.getReference().runFile();                    
                    }
                };
                worker.start();
            }
        });
        addToToolBar(button);

        addToToolBar(Box.createHorizontalGlue());
        addToToolBar(Box.createVerticalStrut(10));

        add(toolBar);
    }
    
    /**
     * Adds a tool to the end of the toolbar
     * @param icon The tool location
     */
    public void addToToolBar(Component icon){
            toolBar.add(icon);
    }
    /**
     * Selects the messages tab
     * @return The JTextComponent in the tab
     */
    public JTextComponent getBottomTab(){
        // Also selects the messages tab as a side effect.
        JTextComponent txt = messagesTab.getOutputArea();
        ((ADPMultiTabbedPane)multiBottomTab).setSelectedTab(ADPOutputTab.MSG_WINDOW_ID);
        return txt;
    }
    
    /**
     * Shows the output in the ADP messages window.
     * @param output The output
     */
    public void showOutput(String output){
        JTextComponent bottomTab = getBottomTab();
        bottomTab.setText(output);
    }
    
    /**
     * Marks whether Practice or Test tabs are being viewed
     */
    public static String CURRENT_TAB = "Practice";
    
    /**
     * Time managers and timer
     */
    protected TestTimeManager mainTestTimeMan = null;
    
    /**
     * The test specific information
     */
    protected int testTime;
    public static String testName;
    public static ArrayList testQuestions = new ArrayList();
    public static String testDescription = "";
    public boolean importAllTests = false;
	public void stateChanged(ChangeEvent e) {
		String tabTitle = leftPane.getTitleAt(leftPane.getSelectedIndex());
		// Returning to Work shows the editor again. The timer label stays only while a test is
		// running.
		if(tabTitle.equals(WORK_TAB)) {//changing back to editor from Test or Practice
			cardLayout.show(rightPanel, EDITOR_PANEL);
			if(mainTestTimeMan != null && ! mainTestTimeMan.isTimeUp())
				replaceTimeLabel(mainTestTimeMan);
			else
				removeTimeLabel();
			CURRENT_TAB = WORK_TAB;
		}
		else {
			cardLayout.show(rightPanel, QUESTION_PANEL);
			if(tabTitle.equals(TEST_TAB)) {
				CURRENT_TAB = TEST_TAB;
				// Import is hidden in the Test tab.
				importToProject.setVisible(false);
				if(testTree != null) {
					setRightFromTree(testTree);
				}
				
				// There are three states: not started, time up, and running. Only a running test
				// keeps its timer label, and Take Test is offered only when no timer exists and a
				// tree is loaded.
				if(mainTestTimeMan == null) { // nothing has started
					removeTimeLabel();
					if(testTree != null) {
		            	addStartButtonInRight();
					}
					changeButtonState(false);
				}
				else if(mainTestTimeMan.isTimeUp()) { // test is finished	
					removeTimeLabel();
					changeButtonState(false);
				}
				else {
					replaceTimeLabel(mainTestTimeMan);
				}
			}
		}
	}
	
	/**
	 * Shows the page for the node that is already selected in the tree, because switching tabs
	 * does not fire a selection event.
	 */
	public void setRightFromTree(JTree tree) {
		//Show the same name as shown in the tree when clicked on Practice or Test tab
    	TreePath path = tree.getSelectionPath();
    	TreeNode tn = null;
    	if(path != null) {
    		tn = (TreeNode) path.getLastPathComponent();
    		if(tn instanceof TestNode) {
                testNodeSelected((TestNode)tn);
                if(CURRENT_TAB.equals(TEST_TAB))
    	            changeButtonState(true);
                
            }
            else if(tn instanceof TestCollectionNode) {
                testCollectionNodeSelected((TestCollectionNode)tn);
                changeButtonState(false);
                if(CURRENT_TAB.equals(PRACTICE_TAB))
                	removeTimeLabel();
            }
            else if(CURRENT_TAB.equals(PRACTICE_TAB)) {
            	removeTimeLabel();
        		changeButtonState(false);
        		showHTML.setText("");
            }
            else if(CURRENT_TAB.equals(TEST_TAB)){
            	submitButton.setEnabled(false);
                showHTML.setText("");
                showHTML.setContentType("text/html");
                showHTML.setText(testDescription);
                importAllTests = true;
            }
    	}
    	else {
    		showHTML.setText("");
    		changeButtonState(false);
    		if(CURRENT_TAB.equals(PRACTICE_TAB))
            	removeTimeLabel();
    	}
	}
    /**
	 * Shows the start test button; it is hidden again
	 * once the test is started.
	 * */
	
	public void addStartButtonInRight(){
		startTest.setVisible(true);
	}
	public void removeStartButtonInRight() {
		startTest.setVisible(false);
	}
    public void refreshTest() {
    	
    	int opt = JOptionPane.showConfirmDialog(EvreBex.getParentAsFrameOrNull(), 
    	"If a test is in progress you will loose the current test and all its information. Do you want to refresh?");
    	
    	// Only OK continues. Cancel, No, or closing the dialog leave the current test untouched.
    	if (opt != JOptionPane.OK_OPTION)
    		return;
    	
    	// The old timer and label are cleared before anything is reloaded.
    	cleanupCurrentTest();
    	// When there is no Test tab yet, it is only created here, and the method returns without
    	// reading the test settings.
    	if(testTree == null) {
    		//if tab doesn't exist
    		JScrollPane examScrollPane = new JScrollPane();
            examScrollPane.setWheelScrollingEnabled(true);
            testTree = getTestsTree();
            if (testTree != null) {
                examScrollPane.setViewportView(testTree);
                leftPane.add("Test" ,examScrollPane);
            }
            addStartButtonInRight();
            return;
    	}
    	//tab exists, just refresh the tree as well as cancel the old test
    	Long acctId = new Long(EvreBex.getUser().getAccountId());
        Long userId = new Long(EvreBex.getUser().getId());
        ResultObject ro = getUserTest(userId, acctId);
    	 
        // The null check comes first so that handleError is only called with a real result.
        if (ro == null || ErrorDialog.handleError(ro) == 0) 
            return;
        HashMap result = (HashMap)ro.result;
        
        NcMutableTreeNode ncmtn = (NcMutableTreeNode)result.get("ADP_TREE");
        TreeModel adpTreeModel = (TreeModel) new DefaultTreeModel(ncmtn);
        testTree.setModel(adpTreeModel);
        Object time = result.get("Test_Time");
        if(time != null) {
        	try {
				// A time that parses to 0 ends the refresh here. The tree model has already been
				// replaced, but the name, questions, description, password flag and start button
				// keep their previous state. A parse failure is only printed, and the previous
				// testTime is kept.
				testTime = getSecondsFromStringTime((String)time);
				if (testTime == 0)
		                 return;
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	    testName = (String)result.get("TEST_NAME");
	    testQuestions = (ArrayList)result.get("TEST QUESTIONS");
	    testDescription = (String)result.get("TEST_DESCRIPTION");
	    Integer password_proected_ind = (Integer)result.get("PASSWORD_PROTECTED");
	    // PASSWORD_PROTECTED and "TEST RUNNING" must both be present in the result, because both
	    // are dereferenced without a null check. A value of 1 marks a password-protected test.
	    passwordProtectedTest = (password_proected_ind.intValue() == 1);
	    String started = result.get("TEST RUNNING").toString();
	    // "yes" means the server already has this test in progress, so a timer is started at once
	    // and the tree is enabled. Otherwise the tree stays disabled until Take Test is pressed.
	    if(started.equals("yes")) {
	    	mainTestTimeMan = new TestTimeManager("TEST", testTime, true);
	    	TestTimeUpdate ttu = new TestTimeUpdate(mainTestTimeMan, 30);
	    	ttu.startUpdating();
	    	mainTestTimeMan.activate();
	    	testTree.setEnabled(true);
	    }
	    else
	    	testTree.setEnabled(false);
	    addStartButtonInRight();
    }
    protected ResultObject getUserTest(Long userId, Long acctId){
    	 IAdpServer ias = IAdpServer.getInstance();
         ResultObject ro = ias.getUserTests(userId, acctId);
         return ro;
    }
    
    /**
     * Ends the old timer and drops it. startTestAfterPasswordConfirm builds a new timer only when
     * this field is null, so without this step a refreshed test would reuse the finished timer.
     */
    protected void cleanupCurrentTest() {
    	removeTimeLabel();
    	if(mainTestTimeMan != null) {
    		mainTestTimeMan.timeUp();
    	}
    	mainTestTimeMan = null;
    }
    protected boolean passwordProtectedTest = false;
}
