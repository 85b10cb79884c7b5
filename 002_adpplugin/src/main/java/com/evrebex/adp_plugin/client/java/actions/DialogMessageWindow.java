/*
 * Shows an information message in a fixed-size modal dialog: the constructor builds the dialog
 * around this option pane and sizes it, and display() shows it.
 */
package com.evrebex.adp_plugin.client.java.actions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

class DialogMessageWindow extends JOptionPane{
JDialog jd = null;
JLabel jl = null;
public DialogMessageWindow(Component c, String message,
	                       Dimension dis){
   super(message,JOptionPane.INFORMATION_MESSAGE);
   jd = this.createDialog(c,"Information window");
   jd.setSize(dis);
   jd.getContentPane().setLayout(new BorderLayout());
}
/**
 * The dialog from createDialog is modal, so this call blocks until the user closes it.
 */
public void display(){
	jd.setVisible(true);
}
}
