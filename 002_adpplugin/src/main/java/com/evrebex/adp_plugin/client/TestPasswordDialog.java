/*
 * Modal password prompt shared as a lazily created singleton. Its OK button sends the action
 * command TEST_PASSWORD to TestsScreen's shared instance, which reads the typed text through
 * getPassword; the dialog itself does no checking.
 */
package com.evrebex.adp_plugin.client;

import com.evrebex.client.EvreBex;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

class TestPasswordDialog extends JDialog {

  JPasswordField pwdField;
  JButton btnOk;

  TestPasswordDialog() {
    // Passing true makes the dialog modal, so the setVisible call in showDialog blocks until the
    // dialog is hidden.
    super(EvreBex.getParentAsFrameOrNull(), true);
    setTitle("Enter Password");
    initComponents();
  }
  void initComponents() {
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());

    JLabel pwdLabel = new JLabel("Password : ");
    mainPanel.add(pwdLabel, BorderLayout.WEST);
    pwdField = new JPasswordField(15);
    pwdField.setSize(200, 15);
    mainPanel.add(pwdField, BorderLayout.CENTER);

    btnOk = new JButton("OK");
    btnOk.addActionListener(TestsScreen.getInstance());
    btnOk.setActionCommand("TEST_PASSWORD");
    mainPanel.add(btnOk, BorderLayout.SOUTH);

    getContentPane().add(mainPanel);
  }

  void showDialog() {
    this.setBounds(300, 300, 250, 100);
    setVisible(true);
  }

  String getPassword() {
    // Builds a new String from the field's char array on each call; returns an empty string when
    // nothing was typed.
    return String.valueOf(pwdField.getPassword());
  }

  static TestPasswordDialog SINGLETON;

  static TestPasswordDialog getInstance() {
    if (SINGLETON == null) {
      SINGLETON = new TestPasswordDialog();
    }
    return SINGLETON;
  }
}
