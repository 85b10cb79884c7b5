package com.evrebex.client;

import com.evrebex.dataobjects.Constants;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JFrame;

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
        if (broker != null) {
            broker.enableHelpKey(getRootPane(), "significance_of_admin_center_htm", null);
        }
        setVisible(true);
        String userId = System.getProperty("userId");
        EvreBex evrebex = (userId == null) ? initEvreBex(this) : initEvreBex(this, userId);
        if (evrebex.login()) {
            evrebex.doPostLogin();
        }
    }

    protected abstract EvreBex initEvreBex(EvreBexApplication frm, String userId);

    protected abstract EvreBex initEvreBex(EvreBexApplication frm);
}
