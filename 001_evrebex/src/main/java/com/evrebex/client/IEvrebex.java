package com.evrebex.client;

import java.awt.event.ActionListener;

/**
 * What the shell offers its plug-ins. As an ActionListener it handles the
 * studio commands (Constants.APP_EXIT, the centre names).
 */
public interface IEvrebex extends ActionListener {

    public void addPluginActionClass(String className);
}
