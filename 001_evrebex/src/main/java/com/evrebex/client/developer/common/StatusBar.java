/*
 * A bar along the window's foot: isetActiveMessage shows a message beside a running indeterminate
 * progress bar and iclearActiveMessage blanks the message and hides the bar again. As an editor
 * listener it names the last file whose save left it unmodified.
 */
package com.evrebex.client.developer.common;

import com.evrebex.editor.IEditorListener;
import com.evrebex.editor.NCEditor;
import com.evrebex.editor.actions.ContentChangeEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Shows what the client is busy with and the last saved file.
 */
public class StatusBar extends JPanel implements IEditorListener {

    /**
     * A single space keeps the labels' height when they have nothing to show, so the bar keeps its
     * size.
     */
    JLabel message = new JLabel(" ");
    JLabel saved = new JLabel(" ");
    JProgressBar progress = new JProgressBar();

    public StatusBar() {
        setLayout(new BorderLayout(10, 0));
        setBorder(BorderFactory.createLoweredBevelBorder());
        progress.setVisible(false);
        add(progress, BorderLayout.WEST);
        add(message, BorderLayout.CENTER);
        add(saved, BorderLayout.EAST);
    }

    public Dimension getMaximumSize() {
        // A layout that honours maximum sizes may widen the bar freely but never makes it taller
        // than its preferred height.
        return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }

    public void isetActiveMessage(String msg) {
        message.setText(msg);
        progress.setIndeterminate(true);
        progress.setVisible(true);
    }

    public void iclearActiveMessage() {
        message.setText(" ");
        progress.setIndeterminate(false);
        progress.setVisible(false);
    }

    public void postSave(ContentChangeEvent cce) {
        // The event's source must be an NCEditor or the cast fails; a save after which the
        // document still counts as modified changes nothing, and the text uses the key's toString.
        if (!((NCEditor) cce.getSource()).isModified(cce.getKey())) {
            saved.setText("Saved " + cce.getKey());
        }
    }
}
