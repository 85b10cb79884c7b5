package com.evrebex.client.plugin;

import java.awt.Component;

/**
 * A plug-in; a component it returns becomes a centre of the shell.
 */
public interface IPlugin extends IPluginAction {

    public Component getComponent();
}
