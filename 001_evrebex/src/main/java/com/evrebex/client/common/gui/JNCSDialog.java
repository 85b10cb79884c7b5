/*
 * Builds and shows, inside its constructor, a dialog with the reply's error message and icon on
 * top, its error details in a scrolling read-only text area, and the suggestion, when there is
 * one, beside an OK button that disposes of it.
 */
package com.evrebex.client.common.gui;

import com.evrebex.dataobjects.ResultObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Shows a server error with its details and suggestion.
 * The type is a JOptionPane message type (0 = error).
 */
public class JNCSDialog extends JDialog implements ActionListener {

    public JNCSDialog(Component parent, int type, boolean modal, ResultObject ro) {
        // The dialog gets an owner only when the parent is a Frame; the title is "Error" only for
        // type JOptionPane.ERROR_MESSAGE.
        super((parent instanceof Frame) ? (Frame) parent : null, (type == JOptionPane.ERROR_MESSAGE) ? "Error" : "Message", modal);
        // String.valueOf turns a null error into the text "null" instead of throwing.
        JLabel msg = new JLabel(String.valueOf(ro.error), UIManager.getIcon((type == JOptionPane.ERROR_MESSAGE) ? "OptionPane.errorIcon" : "OptionPane.informationIcon"), JLabel.LEFT);
        JTextArea details = new JTextArea(String.valueOf(ro.errorDetails), 10, 50);
        details.setEditable(false);
        JPanel south = new JPanel(new BorderLayout());
        if (ro.suggestion != null) {
            south.add(new JLabel(ro.suggestion.toString()), BorderLayout.CENTER);
        }
        JButton ok = new JButton("OK");
        ok.addActionListener(this);
        south.add(ok, BorderLayout.EAST);
        getContentPane().add(msg, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(details), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
        // With modal true this call blocks until OK disposes of the dialog, so the constructor
        // returns only then.
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        dispose();
    }
}
