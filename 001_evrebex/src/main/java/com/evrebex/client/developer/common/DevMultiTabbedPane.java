/*
 * The single bottom tabbed pane, got through getInstance, holds OutputTab panels and finds them by
 * component name, which OutputTab sets to its id. addTab gives a closable tab a header with its
 * title and an "x" button that removes that tab. getTab, containsTab and setSelectedTab all search
 * the tabs in order, so with duplicate ids the first one wins.
 */
package com.evrebex.client.developer.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The bottom pane of output, process and tasks tabs, each found by its id.
 */
public class DevMultiTabbedPane extends JTabbedPane {

    protected DevMultiTabbedPane(int tabPlacement) {
        super(tabPlacement);
    }

    public void addTab(final OutputTab tab) {
        addTab(tab.getTitle(), tab);
        // The tab is already added at this point, so indexOfComponent below finds its index for
        // the header.
        if (tab.closable) {
            JPanel head = new JPanel(new BorderLayout(4, 0));
            head.setOpaque(false);
            head.add(new JLabel(tab.getTitle()), BorderLayout.CENTER);
            JButton close = new JButton("x");
            close.setBorderPainted(false);
            close.setContentAreaFilled(false);
            close.setMargin(new java.awt.Insets(0, 0, 0, 0));
            close.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Removes by component, so the button closes its own tab even after other tabs
                    // were added or removed.
                    remove(tab);
                }
            });
            head.add(close, BorderLayout.EAST);
            setTabComponentAt(indexOfComponent(tab), head);
        }
    }

    public Component getTab(String id) {
        for (int i = 0; i < getTabCount(); i++) {
            // Components without a name never match; a null id throws NullPointerException.
            if (id.equals(getComponentAt(i).getName())) {
                return getComponentAt(i);
            }
        }
        return null;
    }

    public boolean containsTab(String id) {
        return getTab(id) != null;
    }

    public void setSelectedTab(String id) {
        Component c = getTab(id);
        // An unknown id leaves the current selection as it is.
        if (c != null) {
            setSelectedComponent(c);
        }
    }

    private static DevMultiTabbedPane SINGLETON = null;

    public static DevMultiTabbedPane getInstance() {
        if (SINGLETON == null) {
            SINGLETON = new DevMultiTabbedPane(JTabbedPane.BOTTOM);
        }
        return SINGLETON;
    }
}
