package com.evrebex.lookandfeel;

import javax.swing.JOptionPane;

/**
 * The message dialogs of the studio.
 */
public class EvreBexOptionPane extends JOptionPane {
}
