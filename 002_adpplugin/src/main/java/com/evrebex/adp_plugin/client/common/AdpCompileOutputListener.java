package com.evrebex.adp_plugin.client.common;

import com.evrebex.client.common.IAsyncOutputListener;
import com.evrebex.dataobjects.KAResultObject;

import java.util.HashMap;

/**
 * This class deals with output from compilation and generating the tasks list
 *
 */
public class AdpCompileOutputListener implements IAsyncOutputListener
{
	/**
	 * this method is used to determine if this output listener 
	 * state is active or not
	 * @return true if this listener is active, otherwise false
	 */
	public boolean isActive() { return active; }

	public void setActive(boolean active) { this.active = active; }

	
	boolean active = false;
	/**
	 * The method shows the tasks tab with all the relavent output if and only
	 * if the type returned from the KAResultObject is from "com.evrebex.client.developer.CompileOutputListener" 
	 * or this listener has been specified to be active 
	 * @param ro the KAResultObject to display to the user 
	 */
	public void showOutput(KAResultObject ro)
	{
		// Output is handled when this listener was set active, or when the target starts with the
		// developer compile listener's class name.
		if ( ! (active || 
				  ro.responseTarget.toString().startsWith("com.evrebex.client.developer.CompileOutputListener")) ) 
			return;
		if (ro.result == null)
		{
			return;
		}
		
		// The result must be a HashMap of tasks. Any other type throws ClassCastException here.
		HashMap tasks = (HashMap) ro.result;
		Tasks.getInstance().showTasks(tasks, ADPMultiTabbedPane.getActiveInstance() );
	}
	
	/**
	 * There is one shared instance, so the active flag set by one caller applies to every caller
	 * of getInstance.
	 */
	private static AdpCompileOutputListener SINGLETON = new AdpCompileOutputListener();
	public static AdpCompileOutputListener getInstance()
	{
		return SINGLETON;
	}
	public void outputRecieved(KAResultObject ro) {
		showOutput(ro);
		
	}
}
