package com.evrebex.adp_plugin.client.java;

import com.evrebex.adp_plugin.client.IAdpServer;
import com.evrebex.adp_plugin.client.MyRenderer;
import com.evrebex.adp_plugin.client.TestTimeManager;
import com.evrebex.adp_plugin.client.TestTimeUpdate;
import com.evrebex.adp_plugin.client.TestsScreen;
import com.evrebex.adp_plugin.client.actions.ADPDSActions;
import com.evrebex.adp_plugin.client.actions.ADPDirectoryActions;
import com.evrebex.adp_plugin.client.actions.ADPFileActions;
import com.evrebex.adp_plugin.client.java.actions.ADPPackageActions;
import com.evrebex.adp_plugin.client.java.actions.ADPProjectActions;
import com.evrebex.client.IEvrebex;
import com.evrebex.client.EvreBex;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.common.JTreeSupport;
import com.evrebex.client.common.gui.JNCSDialog;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.NcMutableTreeNode;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Java tests screen that loads the user's test tree and ADP project from the server.
 */
public class JavaTestsScreen extends TestsScreen {

	public static JavaTestsScreen SINGELTON = null;
	
	public static final String  ACTION_CLASS_NAME = "com.evrebex.adp_plugin.client.java.ADPMenuDevCenter";

	/**
	 * The instance is created on the first call, and later calls return that same instance.
	 */
	public static JavaTestsScreen getJavaInstance(){
		if ( SINGELTON == null ){
			SINGELTON = new JavaTestsScreen();
		}
		
		return SINGELTON;
	}

	/**
	 * @see com.evrebex.adp_plugin.client.TestsScreen#refreshProject()
	 */
	public void refreshProject() {
		ADPProjectActions.getADPReference().refreshProject();
	}

	public Component getComponent() {
		return null;
	}

	/**
	 * The plugin action is registered by class name, so ACTION_CLASS_NAME must match
	 * ADPMenuDevCenter's full name.
	 */
	public void init(final IEvrebex evrebex) {
		this.evrebex = evrebex;
		evrebex.addPluginActionClass( ACTION_CLASS_NAME );
	}

	/**
	 * @see com.evrebex.adp_plugin.client.TestsScreen#importAllTestsCodeToUserProject(java.util.ArrayList,
	 *      java.lang.String)
	 */
	public void importAllTestsCodeToUserProject(
			final ArrayList testQuestions, final String projectName) {
		// The point of this function is to put all code contained in the
		// test questions into the package in the users open project.
		final long projectId = EvreBex.getProject().getId();
		final Long userId = new Long(EvreBex.getUser().getId());
		final Long accountId = new Long(EvreBex.getUser().getAccountId());
		// send it all to the server and hope the does the work.
		final ResultObject ro = IAdpServer.getInstance()
				.importAllTestsCodeToUserProject(userId, accountId,
						testQuestions, projectName, projectId);
		if (ErrorDialog.handleError(ro) == 0) {
			return;
		}
	}

	/**
	 * @see com.evrebex.adp_plugin.client.TestsScreen#getTestsTree()
	 */
	protected JTree getTestsTree() {
		// need the id and account id
		final Long acctId = new Long(EvreBex.getUser().getAccountId());
		final Long userId = new Long(EvreBex.getUser().getId());
		final IAdpServer ias = IAdpServer.getInstance();
		JTree testsTree = null;

		// The message set here is cleared in the finally block, so every early return also clears
		// it.
		statusBar.isetActiveMessage("Loading tests ...");
		try {
			final ResultObject ro = ias.getUserTests(userId, acctId);
			
			// A missing result, a reported error (shown in a dialog) or an empty payload each give
			// no tree.
			if ( ro == null ) {
				return null;
			}
			
			if (ro.error != null) {
				JOptionPane.showMessageDialog(EvreBex
						.getParentAsFrameOrNull(), ro.error);
				return null;
			}
			
			if ( ro.result == null ) {
				return null;
			}

			// get the file system in which to browse.
			final HashMap result = (HashMap) ro.result;
			// The server's map keys differ in case and spacing ("ADP_TREE", "Test_Time", "TEST
			// QUESTIONS", "TEST RUNNING"), and they must be used exactly as written.
			final NcMutableTreeNode ncmtn = (NcMutableTreeNode) result
					.get("ADP_TREE");
			final TreeModel adpTreeModel = new DefaultTreeModel(ncmtn);
			// create the tests tree.
			testsTree = new JTree(adpTreeModel);

			testsTree.getSelectionModel().setSelectionMode(
					TreeSelectionModel.SINGLE_TREE_SELECTION);
			testsTree.addTreeSelectionListener(this);
			final MyRenderer mr = new MyRenderer();
			testsTree.setCellRenderer(mr);
			testsTree.setRowHeight(30);

			// Get Test details from sent hashtable:
			// test time, test name, and tests questions
			// if test time is returned, set that up.
			final Object time = result.get("Test_Time");

			if (time != null) {
				try {
					// A time that converts to 0 seconds stops loading with no tree. A conversion
					// failure is printed, and loading goes on with the previous testTime.
					testTime = getSecondsFromStringTime((String) time);
					if (testTime == 0) {
						return null;
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}

			// get the name of the test and the description
			testName = (String) result.get("TEST_NAME");
			testQuestions = (ArrayList) result.get("TEST QUESTIONS");
			testDescription = (String) result.get("TEST_DESCRIPTION");

			// add in the check for password proetcted or not.
			final Integer password_proected_ind = (Integer) result
					.get("PASSWORD_PROTECTED");
			// PASSWORD_PROTECTED must be present. Only the value 1 sets the flag, and nothing here
			// clears it.
			if (password_proected_ind.intValue() == 1) {
				passwordProtectedTest = true;
			}

			// is the test running?
			final String started = result.get("TEST RUNNING").toString();
			if (started.equals("yes")) {
				// the test is running:
				mainTestTimeMan = new TestTimeManager("TEST", testTime, true);
				final TestTimeUpdate ttu = new TestTimeUpdate(mainTestTimeMan,
						30);

				// test is running!!
				ttu.startUpdating();
				// start the time thread manager
				mainTestTimeMan.activate();
				// enable the tree view.
				testsTree.setEnabled(true);
				return testsTree;
			}

			// disable the tree:
			testsTree.setEnabled(false);
		} finally {
			statusBar.iclearActiveMessage();
		}

		// return that tree.
		return testsTree;
	}

	/**
	 * @see com.evrebex.adp_plugin.client.TestsScreen#loadAndGetProjectTree()
	 */
	protected JTree loadAndGetProjectTree() {
		statusBar.isetActiveMessage("Loading project ...");
		
		try {
			final IAdpServer adpServer = IAdpServer.getInstance();

			// get the file system in which to browse.
			final Hashtable proj = adpServer.getAdpProject(EvreBex.getUser()
					.getId(), EvreBex.getUser().getAccountId(), EvreBex
					.getUser().getName(), testQuestions);
			if (proj == null) {
				return null;
			}
			// With error details, the details dialog is shown and no tree is returned. Otherwise
			// the error handler decides, and a result of 0 means stop.
			if (proj.containsKey(Constants.HK_ERROR)) {
				ResultObject ro = new ResultObject();
				ro.errorDetails = proj.get(Constants.HK_ERROR_DETAILS);
				ro.suggestion = proj.get(Constants.HK_SUGGESTION);
				ro.error = proj.get(Constants.HK_ERROR);

				if (ro.errorDetails != null) {
					new JNCSDialog(EvreBex.parent
							, 0, true, ro);
					return null;
				} else if (ErrorDialog.handleError(proj) == 0) {
					return null;
				}

			}
			
			final Project project = (Project) proj
					.get(Constants.HK_PROJECT_OBJECT);
			EvreBex.setProject(project);
			// The project becomes the current project before it is renamed, and it is passed to
			// JTree directly as the tree model.
			project.setName("AdpProject");
			projTree = new JTree((TreeModel) project);
			final ProjectTreeActions pta = new ProjectTreeActions(projTree);
			projTree.setCellRenderer(pta);
			JTreeSupport.addIJTreeListener(projTree, pta);

			// initialize the aps reference class
			ADPFileActions.getADPReference().init(project, editor,
					null);
			ADPProjectActions.getADPReference().init(project, editor,
					null);
			ADPDirectoryActions.getReference().init(project, editor, null);
			ADPPackageActions.getReference().init(project, editor, null);

			// set up the refernce to the deployment screen.
			ADPDSActions.getReference().init(editor);
		} finally {
			statusBar.iclearActiveMessage();
		}
		
		return projTree;
	}

	/**
	 * @see com.evrebex.adp_plugin.client.TestsScreen#submitTestItem(java.util.ArrayList)
	 */
	protected ResultObject submitTestItem(final ArrayList al) {
		// Submissions go out with the type "TEST_SUBMISSION" and empty strings in both text
		// arguments.
		final ResultObject ro = IAdpServer.getInstance().submitSubmissionList(
				new Long(EvreBex.getUser().getId()), "", al, "",
				"TEST_SUBMISSION");
		return ro;
	}

	/**
	 * @see com.evrebex.adp_plugin.client.TestsScreen#getUserTest(java.lang.Long,
	 *      java.lang.Long)
	 */
	protected ResultObject getUserTest(final Long userId, final Long acctId) {
		final IAdpServer ias = IAdpServer.getInstance();
		final ResultObject ro = ias.getUserTests(userId, acctId);
		return ro;
	}
}
