/*
 * Supplies the C/C++ version of the tests screen: it fetches the user's tests and project through
 * the IAdpCServer singleton and builds the Swing trees that show them. getTestsTree fills
 * testName, testQuestions, testDescription and the timing fields from the server reply.
 * loadAndGetProjectTree sends the stored testQuestions back when it asks for the project. Both
 * loaders show a status-bar message and clear it in a finally block; server errors go to dialogs,
 * and null is returned.
 */
package com.evrebex.adp_plugin.client.cpp;

import com.evrebex.adp_plugin.client.MyRenderer;
import com.evrebex.adp_plugin.client.TestTimeManager;
import com.evrebex.adp_plugin.client.TestTimeUpdate;
import com.evrebex.adp_plugin.client.TestsScreen;
import com.evrebex.adp_plugin.client.actions.ADPDSActions;
import com.evrebex.adp_plugin.client.actions.ADPFileActions;
import com.evrebex.adp_plugin.client.cpp.actions.ADPCDirectoryActions;
import com.evrebex.adp_plugin.client.cpp.actions.ADPCProjectActions;
import com.evrebex.client.EvreBex;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.common.JTreeSupport;
import com.evrebex.client.common.gui.JNCSDialog;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.NcMutableTreeNode;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.editor.NCEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

public class CTestsScreen extends TestsScreen{
public CTestsScreen(){
  
}
public NCEditor getEditor(){
return editor;
}

public static CTestsScreen SINGELTON = null;
/**
 * Created on the first call and reused by every later call.
 */
public static CTestsScreen getCInstance()
{
  if (SINGELTON == null)
  {
    SINGELTON = new CTestsScreen();
  }
  return SINGELTON;
}
public void refreshProject()
{
  ADPCProjectActions.getADPReference().refreshProject();
}

/**
 * Asks the server to copy the code of the given questions into the named project. Only a reply
 * that carries an error is reported, in a message dialog; a null reply is ignored silently.
 */
public void importAllTestsCodeToUserProject(ArrayList testQuestions, String projectName){
  Long userId = new Long(EvreBex.getUser().getId());
IAdpCServer ias = IAdpCServer.getInstance();   ResultObject ro=null;
 ro = ias.importAllTestsCodeToUserProject(  userId,   testQuestions,   projectName);
 if (ro == null)
 {
   return ;
 }
 if (ro.error != null)
 {
   javax.swing.JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), ro.error.toString());
   return ;
 }

}

/**
 * Returns null when the reply is missing, carries an error, has no result, or gives a zero test
 * time. Otherwise it returns the tree, enabled only while the test is running.
 */
protected JTree getTestsTree(){
  Long acctId = new Long(EvreBex.getUser().getAccountId());
  Long userId = new Long(EvreBex.getUser().getId());
  IAdpCServer ias = IAdpCServer.getInstance();
  JTree testsTree = null;
  statusBar.isetActiveMessage("Loading tests ...");
  try {
    ResultObject ro = ias.getUserTests(userId, acctId);
     if (ro == null)
     {
       return null;
     }
     if (ro.error != null) {
       JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), ro.
                                     error);
       return null;
    }
  if (ro.result == null)  {
    return null;
  }
  HashMap result = (HashMap) ro.result;
  // The reply result is a map whose ADP_TREE entry holds the root node of the tests tree.
  NcMutableTreeNode ncmtn =(NcMutableTreeNode)result.get("ADP_TREE");
  TreeModel adpTreeModel = new DefaultTreeModel(ncmtn);
  testsTree = new JTree(adpTreeModel);
  testsTree.getSelectionModel().setSelectionMode
  (TreeSelectionModel.SINGLE_TREE_SELECTION);
  testsTree.addTreeSelectionListener(this);
  // Lets create our own renderer for this JTree
  MyRenderer mr = new MyRenderer();
  testsTree.setCellRenderer(mr);
  testsTree.setRowHeight(30);

  Object time = result.get("Test_Time");
  if (time != null)
    {
      try
      {
          // Test_Time is a string converted to seconds. A zero result abandons the tree, while a
          // conversion exception is only logged and keeps the earlier testTime.
          testTime = getSecondsFromStringTime((String) time);
        if (testTime == 0)
        {
          return null;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
  }
  testName = (String) result.get("TEST_NAME");
  testQuestions = (ArrayList) result.get("TEST QUESTIONS");
  testDescription = (String) result.get("TEST_DESCRIPTION");
  Integer password_proected_ind = (Integer) result.get("PASSWORD_PROTECTED");

  // Only the value 1 sets the password flag; any other value leaves the flag as it was before.
  if (password_proected_ind.intValue() == 1)
  {
    passwordProtectedTest = true;
  }
  String started = result.get("TEST RUNNING").toString();
  // For a running test ("yes"), a TEST timer manager is built from testTime, fed by a
  // TestTimeUpdate, and activated before the enabled tree is returned. Otherwise the tree is
  // returned disabled.
  if (started.equals("yes"))
  {
    mainTestTimeMan =  new TestTimeManager("TEST", testTime, true);
    TestTimeUpdate ttu = new TestTimeUpdate(mainTestTimeMan, 30);
    ttu.startUpdating();
    mainTestTimeMan.activate();
    testsTree.setEnabled(true);
    return testsTree;
  }
   testsTree.setEnabled(false);
  return testsTree;
}
 finally{
  
   // Runs on every return path, including the early null returns.
   statusBar.iclearActiveMessage();
 }
}

protected JTree loadAndGetProjectTree(){
  statusBar.isetActiveMessage("Loading project ...");
  
  try{
  IAdpCServer adpServer = IAdpCServer.getInstance();
  Hashtable proj =adpServer.getAdpCProject(EvreBex.getUser().getId(), 
      EvreBex.getUser().getAccountId(), EvreBex.getUser().getName(), 
      testQuestions);
  if (proj == null)
  {
    return null;
  }
  // An error reply with details opens the detailed dialog and stops the load. Without details,
  // handleError decides: a result of 0 stops the load, and any other result goes on to use the
  // reply's project object.
  if (proj.containsKey(Constants.HK_ERROR))
  {
    ResultObject ro = new ResultObject();
    ro.errorDetails = proj.get(Constants.HK_ERROR_DETAILS);
    ro.suggestion = proj.get(Constants.HK_SUGGESTION);
    ro.error = proj.get(Constants.HK_ERROR);
    if (ro.errorDetails != null)
    {
      new JNCSDialog(EvreBex.parent, 0, true, ro);
      return null;
    }
    else{
      if(ErrorDialog.handleError(proj) == 0)  {
        return null;
      }
    }
  }
  Project project = (Project) proj.get(Constants.HK_PROJECT_OBJECT);
  EvreBex.setProject(project);
  // The Project object serves directly as the tree model.
  projTree = new JTree((TreeModel) project);
  // One object acts as both the cell renderer and the click and popup listener for this tree.
  ProjectTreeActions pta = new ProjectTreeActions(projTree);
  projTree.setCellRenderer(pta);
  JTreeSupport.addIJTreeListener(projTree, pta);
  
  // Each action singleton receives the new project and the screen's editor.
  ADPFileActions.getADPReference().init(project,editor,null);
  ADPCProjectActions.getADPReference().init(project,editor,null);
  ADPCDirectoryActions.getReference().init(project,editor,null);
  ADPDSActions.getReference().init(editor);
  
  }
  finally{
    
    statusBar.iclearActiveMessage();
  }
  return projTree;

}



protected ResultObject submitTestItem(ArrayList testItem){
 // Sent as a TEST_SUBMISSION with an empty evaluator and an empty mail id.
 return IAdpCServer.getInstance().submitSubmissionList(
     new Long(EvreBex.getUser().getId()), "", testItem,"", "TEST_SUBMISSION");
  
}

protected ResultObject getUserTest(Long userId, Long acctId)
{
  ResultObject ro;
  IAdpCServer ias = IAdpCServer.getInstance();
  ro = ias.getUserTests(userId, acctId);
  return ro;
}
 
}
