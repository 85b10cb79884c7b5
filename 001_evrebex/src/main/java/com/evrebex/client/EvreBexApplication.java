package com.evrebex.client;

import com.evrebex.dataobjects.Constants;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * The frame of an EvreBex studio. It signs the user in (the userId system
 * property, else a dialog asks for it), creates the shell through
 * initEvreBex and hands over to it.
 */
public abstract class EvreBexApplication extends JFrame {

    public static HelpBroker broker = null;

    /**
     * Loads the help set the menus point into.
     */
    public static void initialize() {
        try {
            ClassLoader cl = EvreBexApplication.class.getClassLoader();
            HelpSet hs = new HelpSet(cl, HelpSet.findHelpSet(cl, Constants.HELP_FILE_LOCATION));
            broker = hs.createHelpBroker();
        } catch (Exception e) {
            System.out.println("The help set " + Constants.HELP_FILE_LOCATION + " could not be loaded: " + e);
        }
    }

    public EvreBexApplication() {
        super("EvreBex Studio");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        EvreBex.screenSize = getToolkit().getScreenSize();
        setSize(EvreBex.screenSize);
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showContextHelp();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        setVisible(true);
        String userId = System.getProperty("userId");
        EvreBex evrebex = (userId == null) ? initEvreBex(this) : initEvreBex(this, userId);
        if (evrebex.login()) {
            evrebex.doPostLogin();
        }
    }

    /**
     * F1: the help topic of the menu item the user is on, else of the focused component.
     */
    void showContextHelp() {
        if (broker == null) {
            return;
        }
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        Component c = (path.length > 0) ? path[path.length - 1].getComponent() : getFocusOwner();
        if (c instanceof JPopupMenu) {
            c = ((JPopupMenu) c).getInvoker();
        }
        String id = (c == null) ? null : CSH.getHelpIDString(c);
        MenuSelectionManager.defaultManager().clearSelectedPath();
        try {
            broker.setCurrentID(id);
        } catch (Exception e) {
            broker.setCurrentID(broker.getHelpSet().getHomeID().id);
        }
        broker.setDisplayed(true);
    }

    /**
     * Starts the full IDE: the shell with the plug-ins that the plugin.* system properties name.
     */
    public static void main(String[] args) {
        initialize();
        new EvreBexApplication() {
            protected EvreBex initEvreBex(EvreBexApplication frm, String userId) {
                return EvreBex.SINGLETON = new EvreBex(frm, userId) {};
            }

            protected EvreBex initEvreBex(EvreBexApplication frm) {
                return initEvreBex(frm, null);
            }
        };
    }

    protected abstract EvreBex initEvreBex(EvreBexApplication frm, String userId);

    protected abstract EvreBex initEvreBex(EvreBexApplication frm);
}
