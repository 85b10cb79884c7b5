/*
 * Creates the plugin's studio host as a lazily built singleton and, after login, shows the
 * practice panel as the AD Practice center. The panel comes from AdpPanel.REFERENCE, which must
 * already have been constructed. Its components are initialized once, and later visits only show
 * the center again and rebuild the menus.
 */
package com.evrebex.adp_plugin.client;

import com.evrebex.client.EvreBex;

import java.awt.Container;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class AdpStudio extends EvreBex {

    protected AdpStudio(Container prnt) {
        super(prnt);
    }

    protected AdpStudio(Container prnt, String userId) {
        super(prnt, userId);
    }

    /**
     * Runs postLogin and makes the parent visible before the panel is shown.
     */
    protected Object doPostLogin() {
        postLogin();
        this.parent.setVisible(true);

        showScreen();

        return null;
    }
    /**
     * The host's menu bar is reset to null first; AdpPanel.addMenu creates a new bar only when
     * none is set, and on later visits addNotify rebuilds the menus onto it.
     */
    public void showScreen() {
        
        EvreBex.getInstance().setJMenuBar(null);
        if(AdpPanel.REFERENCE == null) {
            JOptionPane.showMessageDialog(EvreBex.parent, "Error. Plugin class not initialized.");
            return;
        }
        if (!AdpPanel.REFERENCE.isComponentsInitialized()) {
            try {
                AdpPanel.REFERENCE.initComponents();
                EvreBex.getInstance().addCenter("AD Practice", AdpPanel.REFERENCE);
                EvreBex.getInstance().showCenter("AD Practice");
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            } catch (Exception cce) {
                cce.printStackTrace();
            }
        }
        else {
            EvreBex.getInstance().showCenter("AD Practice");
            AdpPanel.REFERENCE.addNotify();
        }
        this.parent.validate();
    }
	
    /**
     * Empty, so the panel's Studio menu gets no items from the host besides Exit.
     */
    public JMenuItem[] getStudioCenterMenuItems() {
		return new JMenuItem[0];
	}
    
    /**
     * The first call creates the singleton; later calls return it and ignore their arguments,
     * whichever overload is used.
     */
    public static EvreBex getInstance(Container prnt) {
        if (SINGLETON == null) {
            SINGLETON = new AdpStudio(prnt);
        }
        return SINGLETON;
    }

    public static EvreBex getInstance(Container prnt, String userId) {
        if (SINGLETON == null) {
            SINGLETON = new AdpStudio(prnt, userId);
        }
        return SINGLETON;
    }

}
