package com.evrebex.client.common;

import com.evrebex.client.EvreBex;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JOptionPane;

/**
 * Icons from the client's resources (relative to this package) and the
 * browser.
 */
public class SwingSupport {

    public static ImageIcon makeIcon(String gifFile) {
        URL url = SwingSupport.class.getResource(gifFile);
        if (url == null) {
            System.err.println(gifFile + " not found.");
            return null;
        }
        return new ImageIcon(url);
    }

    /**
     * The applet the client runs in; the client runs as an application, never as an applet.
     */
    public static JApplet getApplet() {
        return null;
    }

    /**
     * Opens the address in the browser, else tells the user the address.
     */
    public static void showDocument(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JOptionPane.showMessageDialog(EvreBex.parent, "Unable to open web page. Please open the following URL in your browser : " + url);
    }
}
