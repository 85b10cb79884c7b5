/*
 * Modal dialog with a read-only editor pane in a scroll pane above a Close button. getInstance
 * creates one shared instance on first use. textArea is public so its text can be set from
 * outside. Close only hides the dialog, so the same instance, and whatever text it last held, is
 * shown again on the next display.
 */
package com.evrebex.adp_plugin.client.submission;

import com.evrebex.client.EvreBex;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog showing a test result in a read-only text pane.
 */
public class ADShowTestResult extends JDialog implements ActionListener {
	public ADShowTestResult() {
		// A null owner frame is accepted; true makes the dialog block input to other windows while
		// shown.
		super(EvreBex.getParentAsFrameOrNull(), true);
		setBounds(300,150,500,350);
		
		// Runs once per instance, so the components exist before the dialog is first displayed.
		initComponents();
	}
	JPanel mainPanel = null;
	JButton okButton = null;
	public JEditorPane textArea = null;
	public void initComponents() {
		this.getContentPane().setLayout(new BorderLayout());
		textArea = new JEditorPane();
		textArea.setEditable(false);
		textArea.setFont(new Font("", Font.PLAIN, 14));
		this.getContentPane().add("Center", new JScrollPane(textArea));
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setFont(new Font("Dialog", Font.BOLD, 10));
		okButton = new JButton("Close"); okButton.addActionListener(this);
		buttonsPanel.add(okButton);
		this.getContentPane().add("South", buttonsPanel);
	}
	/**
	 * Handles button actions
	 */
	public void actionPerformed(ActionEvent ae) {
		Object src = ae.getSource(); 
		// The dialog listens only to okButton, and the identity check ignores any other source.
		if (okButton == src) {
			// Hidden rather than disposed, so getInstance can reuse it.
			this.setVisible(false);
		}

	}
	public static ADShowTestResult SINGELTON = null;
	public static ADShowTestResult getInstance() {
		// First call builds the dialog; later calls return that same object.
		if (SINGELTON == null) SINGELTON = new ADShowTestResult();
		return SINGELTON;
	}
	
}
