/*
 * Defines an output tab that passes its id and display name straight to OutputTab, and names the
 * messages window's id and title.
 */
package com.evrebex.adp_plugin.client.common;

import com.evrebex.client.common.IOutputTab;
import com.evrebex.client.developer.common.OutputTab;

/**
 * This class creates the output tabs
 */
public class ADPOutputTab extends OutputTab implements IOutputTab
{

	public ADPOutputTab( String id, String name )
	{
		super(id, name);
	}
	
	public static String MSG_WINDOW_NAME = "Messages";
	
	public static String MSG_WINDOW_ID = "ADPC_MSG_WINDOW_ID";

}
