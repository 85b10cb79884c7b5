package com.evrebex.client.plugin;

import com.evrebex.client.IEvrebex;

/**
 * A class that the shell loads by name and hands itself to.
 */
public interface IPluginAction {

    public void init(IEvrebex evrebex);
}
