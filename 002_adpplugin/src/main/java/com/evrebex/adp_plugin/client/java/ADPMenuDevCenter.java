/*
 * Adds two entries to the development screen's compile/run menu that run a JUnit test class for
 * the file selected in the editor. Each click starts a background worker that calls
 * runTestCaseFile. That method checks that a project is open and passes the selected file's tree
 * path to runFile. runFile builds the fully qualified class name, asks the server to run it with
 * the JUnit text runner, and shows the returned output in a new process tab.
 */
package com.evrebex.adp_plugin.client.java;

import com.evrebex.adp_plugin.client.IAdpServer;
import com.evrebex.client.IEvrebex;
import com.evrebex.client.EvreBex;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.developer.DevelopmentScreen;
import com.evrebex.client.developer.JavaProjectView;
import com.evrebex.client.developer.common.DevMultiTabbedPane;
import com.evrebex.client.developer.common.ProcessTab;
import com.evrebex.client.plugin.IPluginAction;
import com.evrebex.dataobjects.EditorFileKey;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.editor.NCEditor;
import com.evrebex.util.SwingWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

public class ADPMenuDevCenter implements IPluginAction {
	/**
	 * Holds the most recently started background worker; each click replaces it with a new one.
	 */
	SwingWorker worker = null;
	/**
	 * Flag sent to the server. The Jsp item sets it to "true" and this class never resets it,
	 * while the plain item passes an empty string directly and ignores it.
	 */
	String isJsp = "";

	public ADPMenuDevCenter() {
	}

	public void init(final IEvrebex evrebex) {
		final JMenuItem runTestCase = new JMenuItem("Run JUnit Test Case");
		final JMenuItem runJspTestCase = new JMenuItem("Run Jsp Test Case");

		final JMenu crMenu = DevelopmentScreen.getInstance().compileRunMenu;
		crMenu.addSeparator();
		crMenu.add(runTestCase);
		crMenu.add(runJspTestCase);

		// One listener serves both menu items and tells them apart by event source. The server
		// call runs in a SwingWorker so the menu click returns at once.
		class AL implements ActionListener {
			public void actionPerformed(ActionEvent ae) {
				Object src = ae.getSource();

				if (src.equals(runTestCase)) {
					worker = new SwingWorker() {
						public Object construct() {
							return runTestCaseFile("");
						}
					};
					worker.start();
				}
				if (src.equals(runJspTestCase)) {
					isJsp = "true";
					worker = new SwingWorker() {
						public Object construct() {
							return runTestCaseFile(isJsp);
						}
					};
					worker.start();

				}

			}
		}
		AL al = new AL();

		runTestCase.addActionListener(al);
		runJspTestCase.addActionListener(al);

	}

	public Object runTestCaseFile(String isJsp) {
		final NCEditor editor = DevelopmentScreen.getInstance().getEditor();
		// Without an open project there is nothing to run against, so the user is told and nothing
		// is sent.
		if (JavaProjectView.SINGLETON == null) {
        // JOPTION show No project opened, cannot run program
				JOptionPane
						.showMessageDialog(EvreBex.parent,
								"Got to have the Web Application open to run.");
				return null;
			}

			if (editor != null) {
				EditorFileKey obj = editor.getSelectedKey();
				// Only a file key yields a tree path to run; any other selection, or no editor,
				// ends quietly with null.
				if (obj instanceof NCFile) {
					TreePath tp = ((NCFile) obj).getPathToRootAsTreePath();
					runFile(tp, isJsp);

				}

			}

		return null;

	}

	public void runFile(TreePath selectedPath, String isJsp) {
		NCFile ncf = (NCFile) selectedPath.getLastPathComponent();
		// Only files whose direct parent is a package are run; any other file is ignored.
		if (ncf.getParent() instanceof NCPackage) {
			String pkgName = getPackageName(selectedPath);
			NCFile file = (NCFile) selectedPath.getLastPathComponent();

			String fileName = file.getName();
			// Example: package com.demo and file FooTest.java give com.demo.FooTest. The name is
			// cut at the first dot, so Foo.test.java also gives com.demo.Foo.
			String className = pkgName
						+ "."
						+ fileName.substring(0, fileName.indexOf("."));
				IAdpServer ias = IAdpServer.getInstance();
				ResultObject ro = ias.runTestCaseClass((new Long(
					EvreBex.getUser().getId())), (new Long(
						EvreBex.getProject().getId())), "junit.textui.TestRunner", className, isJsp);
				// handleError returning 0 means the error was already reported, so no result tab
				// is made.
				if (ErrorDialog.handleError(ro) != 0) {
      // only go on if the result was not rejected by the error handling.

      // make a result tab, get ready to put text.
					String id = className + (new Date().getTime());
					ProcessTab pt = new ProcessTab(id, className);
					pt.initComponents();
					DevMultiTabbedPane.getInstance().addTab(pt);
					DevMultiTabbedPane.getInstance().setSelectedTab(pt.getId());
					String str = "";

      // show result in text area
					if (ro.result != null) {
						// Output and any error text are joined into one string, output first.
						str += ro.result.toString();
					}

      // if exception is returned, add that to result
					// pane for the user to see it.
					if (ro.error != null) {
						str += ro.error.toString();
					}

					// add in the text.
					pt.getOutputArea().setText(str);
					// if there is a suggestion, show it
					if (ro.suggestion != null) {
						ErrorDialog.showSuggestion(ro);
					}

			}
		}
		return;
	}

	/**
	 * For a file path the package is the next-to-last path element. Any failure, such as a parent
	 * that is not a package or a path that is too short, gives an empty string.
	 */
	private String getPackageName(final TreePath path) {
		try {
			if (path.getLastPathComponent() instanceof NCPackage) {
				final NCPackage pack = (NCPackage) path.getLastPathComponent();
				return pack.getName();
			} else if (!(path.getLastPathComponent() instanceof NCFile)) {
				return "";
			} else {
				Object[] path_array = path.getPath();
				return ((NCPackage) path_array[path_array.length - 2]).getName();
			}
		} catch (final Exception ex) {
			return "";
		}
	}

}
