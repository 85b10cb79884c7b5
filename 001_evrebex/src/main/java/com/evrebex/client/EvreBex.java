/*
 * The abstract Swing panel that is the studio shell; EvreBexApplication creates a concrete
 * subclass and stores it in SINGLETON. The constructor puts the panel, laid out as cards, into the
 * container's content pane and installs a menu bar whose Studio menu holds Exit. login must
 * succeed before doPostLogin runs, because login loads the User into the static field that the
 * rest of the client reads through getUser. doPostLogin loads the plug-ins named by system
 * properties, adds their components as cards, then adds and shows the development screen. The user
 * and the open project are static, so they are shared across the whole client.
 */
package com.evrebex.client;

import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.developer.DevelopmentScreen;
import com.evrebex.client.plugin.IPlugin;
import com.evrebex.client.plugin.IPluginAction;
import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * The EvreBex shell: the signed-in user and the open project, the centres
 * (cards) that plug-ins add, the menu bar and the plug-in loader. Plug-ins are
 * named by the system properties that start with Constants.PLUGIN_PREFIX.
 */
public abstract class EvreBex extends JPanel implements IEvrebex {

    /**
     * The window the shell lives in; other client classes use it as the parent of their dialogs.
     */
    public static Container parent = null;
    public static EvreBex SINGLETON = null;
    public static Dimension screenSize = new Dimension(1024, 768);
    public static boolean PROJECT_IN_DEBUG = false;

    /**
     * Stays null until login succeeds.
     */
    static User user = null;
    static Project project = null;

    String userId = null;
    CardLayout centers = new CardLayout();
    /**
     * Card names in the order they were added, each listed once; actionPerformed and the studio
     * menu items rely on them.
     */
    Vector centerNames = new Vector();
    /**
     * Plug-in action objects keyed by class name, so that no class is loaded twice.
     */
    Hashtable pluginActions = new Hashtable();

    protected EvreBex(Container prnt) {
        this(prnt, null);
    }

    protected EvreBex(Container prnt, String userId) {
        parent = prnt;
        this.userId = userId;
        setLayout(centers);
        // For a JFrame the panel goes into the content pane; any other container gets the panel
        // directly.
        Container content = (prnt instanceof RootPaneContainer) ? ((RootPaneContainer) prnt).getContentPane() : prnt;
        content.add(this, BorderLayout.CENTER);

        JMenuBar mb = new JMenuBar();
        JMenu studio = new JMenu("Studio");
        studio.setMnemonic(KeyEvent.VK_S);
        JMenuItem exit = studio.add(new JMenuItem("Exit"));
        exit.setActionCommand(Constants.APP_EXIT);
        exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_MASK));
        exit.addActionListener(this);
        mb.add(studio);
        // The bar is installed only when the parent is a RootPaneContainer; for any other parent
        // it is dropped.
        setJMenuBar(mb);
    }

    /**
     * Signs in: the user id handed in (or asked for) is loaded from the project server.
     */
    public boolean login() {
        if (userId == null) {
            userId = JOptionPane.showInputDialog(parent, "Enter your user id");
            // Cancel on the dialog returns null, which ends sign-in without contacting the server.
            if (userId == null) {
                return false;
            }
        }
        try {
            // The id is trimmed before parsing, so " 42 " becomes 42; text that is not a number
            // throws NumberFormatException, which is caught below.
            ResultObject ro = (ResultObject) new ServletComm().send_Pl(ServletComm.list(new Object[] {"getUser", new Long(userId.trim())}), ServletComm.PROJECT_SERVER_PL);
            // handleError has already shown the message; a 0 result means the reply was missing or
            // carried an error.
            if (ErrorDialog.handleError(ro) == 0) {
                return false;
            }
            user = (User) ro.result;
            return true;
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(parent, "The user id must be a number: " + userId, "Sign-in", JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(parent, "Could not sign in at the server " + System.getProperty("BaseURL") + ":\n" + e, "Sign-in", JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }

    /**
     * Loads the plug-ins named by the plugin.* system properties.
     */
    public void postLogin() {
        // A TreeSet sorts the keys, so plug-ins load in the alphabetical order of their property
        // names, not in the system's order.
        Iterator keys = new TreeSet(System.getProperties().keySet()).iterator();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            if (key.startsWith(Constants.PLUGIN_PREFIX)) {
                Object plugin = loadPlugin(System.getProperty(key));
                // A plug-in without a component is still loaded and initialised but adds no card;
                // the card name is the key with Constants.PLUGIN_PREFIX removed.
                if (plugin instanceof IPlugin && ((IPlugin) plugin).getComponent() != null) {
                    addCenter(key.substring(Constants.PLUGIN_PREFIX.length()), ((IPlugin) plugin).getComponent());
                }
            }
        }
    }

    /**
     * Loads the plug-ins and shows the development screen of the full IDE with its Compile & Run
     * menu and the project that the projectId system property names.
     */
    protected Object doPostLogin() {
        postLogin();
        DevelopmentScreen dev = DevelopmentScreen.getInstance();
        addCenter("Development", dev);
        // The Compile & Run menu is added to the bar that the constructor installed.
        getRootPane().getJMenuBar().add(dev.compileRunMenu);
        showCenter("Development");
        if (System.getProperty("projectId") != null) {
            // A projectId that is not a number throws NumberFormatException, which is not caught
            // here.
            dev.openProject(Long.parseLong(System.getProperty("projectId")));
        }
        parent.setVisible(true);
        return null;
    }

    Object loadPlugin(String className) {
        try {
            // The class needs a no-argument constructor; IPluginAction plug-ins get this shell in
            // init so they can reach its commands.
            Object plugin = Class.forName(className).getDeclaredConstructor().newInstance();
            if (plugin instanceof IPluginAction) {
                ((IPluginAction) plugin).init(this);
            }
            return plugin;
        } catch (Throwable t) {
            t.printStackTrace();
            JOptionPane.showMessageDialog(parent, "The plug-in " + className + " could not be loaded: " + t);
            return null;
        }
    }

    public void addPluginActionClass(String className) {
        // A class whose load failed is not stored, so a later call for it tries again.
        if (!pluginActions.containsKey(className)) {
            Object action = loadPlugin(className);
            if (action != null) {
                pluginActions.put(className, action);
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (Constants.APP_EXIT.equals(cmd)) {
            System.exit(0);
        } else if (centerNames.contains(cmd)) {
            showCenter(cmd);
        }
    }

    public JMenuItem[] getStudioCenterMenuItems() {
        JMenuItem[] items = new JMenuItem[centerNames.size()];
        for (int i = 0; i < items.length; i++) {
            // The items get no listener here; their action command defaults to their text, the
            // card name, which actionPerformed switches to once this shell is added as their
            // listener.
            items[i] = new JMenuItem((String) centerNames.elementAt(i));
        }
        return items;
    }

    public void setJMenuBar(JMenuBar mb) {
        if (parent instanceof RootPaneContainer) {
            ((RootPaneContainer) parent).getRootPane().setJMenuBar(mb);
            parent.validate();
        }
    }

    public void addCenter(String name, Component center) {
        add(center, name);
        // Adding a card under a name already in use keeps that name listed only once.
        if (!centerNames.contains(name)) {
            centerNames.add(name);
        }
    }

    public void showCenter(String name) {
        // CardLayout does nothing when no card has this name.
        centers.show(this, name);
        validate();
    }

    public static EvreBex getInstance() {
        return SINGLETON;
    }

    /**
     * Dialogs take a Frame owner, so any other kind of parent yields null.
     */
    public static Frame getParentAsFrameOrNull() {
        return (parent instanceof Frame) ? (Frame) parent : null;
    }

    public static User getUser() {
        return user;
    }

    public static Project getProject() {
        return project;
    }

    public static void setProject(Project proj) {
        project = proj;
    }
}
