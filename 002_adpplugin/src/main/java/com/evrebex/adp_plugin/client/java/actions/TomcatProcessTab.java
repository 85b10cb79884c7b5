package com.evrebex.adp_plugin.client.java.actions;

import com.evrebex.client.common.IRemoteOutputListener;
import com.evrebex.client.developer.common.ProcessTab;
import com.evrebex.dataobjects.KAResultObject;
import com.evrebex.util.Util;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/** this class allows the plugin to use an 
* extended form of the evrebex architecture process tab
* in order to get the output of the user tomcat instance 
* in this specific plugin
*/

public class TomcatProcessTab extends ProcessTab implements IRemoteOutputListener{
    JTabbedPane tomcatOutputPane = null;
    JPanel tomcatPanel = null;
    JTextArea tomcatConsole = null;
    
    public TomcatProcessTab(String id,String name){
        super(id,name);
    }
    
    /**
     * The console is added last because it goes into tomcatOutputPane, which must exist first.
     */
    public void initComponents(){
      super.initComponents();
      tomcatPanel = new JPanel();
      tomcatPanel.setLayout(new BorderLayout());
      tomcatOutputPane = new JTabbedPane(JTabbedPane.TOP);
      tomcatPanel.add("Center",tomcatOutputPane);
      add("Center",tomcatPanel);
      addTomcatConsole();
    }
    
    /**
     * this function adds the corresponding tab item and its related text area
     * in order to show the tomcat process output in this plugin . 
     */
    public void addTomcatConsole(){
    // Each call adds another "console" tab, and later output goes to the newest text area.
    tomcatConsole  = new JTextArea();
    tomcatOutputPane.add("console",new JScrollPane(tomcatConsole));
    }
    
    public void clearOuput(){
      // The console is null until initComponents has run.
      if(tomcatConsole!=null)
        tomcatConsole.setText("");
    }
    
    /**
     * Needs initComponents to have run, since it appends to tomcatConsole.
     */
    public void remoteDebugOutput(String message){
          Util.appendToTextComponent(tomcatConsole,message);
    }

    /**
     * appends the received output to the console when it is text
     */
    public void outputRecieved(KAResultObject ro) {
      // Results that are not strings, including null, are ignored.
      if(!(ro.result instanceof String))
        return;
      remoteDebugOutput((String)ro.result);
    
    }

}
