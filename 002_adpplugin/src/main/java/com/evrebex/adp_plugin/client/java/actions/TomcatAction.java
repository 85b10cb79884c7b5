package com.evrebex.adp_plugin.client.java.actions;

import com.evrebex.adp_plugin.client.common.ADPMultiTabbedPane;
import com.evrebex.client.EvreBex;
import com.evrebex.client.common.keepalive.KeepAliveClient;
import com.evrebex.client.rservers.IRun;
import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.util.SwingWorker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * this is an internal class for managing the actions and the main dialogs
 * for controlling the tomcat instances on the server.
 */
public class TomcatAction implements ActionListener{
  
  public static final String START_TOMCAT = "START_TOMCAT";
  public static final String STOP_TOMCAT = "STOP_TOMCAT";
  public static final String START_DEBUG_MODE = "START_TOMCAT_IN_DEBUG_MODE";
  public String TOMCAT_WINDOW_NAME = "tomcat window";
  public String TOMCAT_WINDOW_ID = "TOMCAT_WINDOW_ID";
  TomcatProcessTab tpt = null; 
  
  public void actionPerformed(ActionEvent ae) {
    String src = ae.getActionCommand();
    // Start runs on a worker because it waits on the server and on a modal dialog. Stop runs on
    // the calling thread.
    if(src.equals(START_TOMCAT)){
       SwingWorker worker = new SwingWorker() {

      public Object construct() {
      
       startTomcatInstanceForUser();
       return null;
        }
      };
      worker.start();
        }else if(src.equals(STOP_TOMCAT)){
      stopTomcatInstanceForUser();
        }
  }

  /**
   * this function calls up the corresponding server method to stop
   * the tomcat instance of the current user
   */
  public static void stopTomcatInstanceForUser(){
    // The stop status is only printed to standard output; the user sees nothing.
    IRun ir = (IRun)ServletComm.getRunServer();
    Long userId = new Long(EvreBex.getUser().getId());
    ResultObject ro  = ir.stopTomcatInstance(userId);
    if(ro.error!=null)
      System.out.println("Stop Tomcat Status : " + ro.error);
    else{
      System.out.println("Stop Tomcat Status : " + ro.result);
    }  
    
  }
  
  /**
   * this function starts up a tomcat instance for the current user of the client 
   * it calls the proper method in the server and gets the result inside the 
   * supplied process tab for the corresponding tomcat instance
   */
  private void startTomcatInstanceForUser() {
      IRun ir = (IRun)ServletComm.getRunServer();
      Long userId = new Long(EvreBex.getUser().getId());
      Long projectId = new Long(EvreBex.getProject().getId());
      // An existing tomcat tab is reused, so repeated starts share one console.
      if(ADPMultiTabbedPane.getActiveInstance().containsTab(TOMCAT_WINDOW_ID))
        tpt = (TomcatProcessTab) ADPMultiTabbedPane.getActiveInstance().
        getTab(TOMCAT_WINDOW_ID);
      else{  
       tpt = new TomcatProcessTab(TOMCAT_WINDOW_ID,TOMCAT_WINDOW_NAME);
       tpt.initComponents();
       ADPMultiTabbedPane.getActiveInstance().addTab(tpt);
      }
       // The tab is selected before the server call, so it is already showing when output arrives.
       ADPMultiTabbedPane.getActiveInstance().setSelectedTab(tpt.getId());
      ResultObject ro  = ir.startTomcatInstance(userId,projectId);
      if(ro.error!=null){
      JOptionPane.showMessageDialog(EvreBex.parent,"An error occured while starting user server instance.\n" +
          ro.error );
        return;
      }
      try{
    	  // The tab is registered for remote output only after the server reports a successful
    	  // start.
    	  KeepAliveClient.getInstance().addKeepAliveListener("com.evrebex.client.common.IRemoteOutputListener",tpt,false);
	      String s = "User server instance has started.";
	      // The dialog is modal, so the worker waits here until the user closes it.
	      DialogMessageWindow dgw = new DialogMessageWindow(EvreBex.parent,s,
	      new Dimension(300,120));
	      dgw.display();
      }catch(Exception ex){
    	  ex.printStackTrace();
    	    JOptionPane.showMessageDialog(EvreBex.parent,"An error occured while starting user server instance.");
    	    return;
      }
      // Reached only when the start, the registration and the dialog all completed without error.
      EvreBex.PROJECT_IN_DEBUG =  true;
  }

  /**
   * the caching instance for this singleton class
   */
  public static TomcatAction SINGLETON = null;
  
  /**
   * a getter method to get the instance of the singleton class.
   * @return the cached instance of the tomcat action
   */
  public static TomcatAction getTomcatInstance()
  {
      // The instance is created on the first call and reused afterwards.
      if(SINGLETON==null)
          SINGLETON = new TomcatAction();
        return SINGLETON;
  }
}
