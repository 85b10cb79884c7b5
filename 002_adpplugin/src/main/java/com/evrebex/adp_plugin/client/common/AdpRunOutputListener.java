package com.evrebex.adp_plugin.client.common;

import com.evrebex.adp_plugin.client.submission.ADShowTestResult;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.common.IAsyncOutputListener;
import com.evrebex.client.developer.common.ProcessTab;
import com.evrebex.dataobjects.KAResultObject;

import java.util.Date;

/**
 * This class deals with run output from the system
*/
public class AdpRunOutputListener implements IAsyncOutputListener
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
	 * The method shows the run output in a new tab if and only
	 * if the type returned from the KAResultObject is from "com.evrebex.client.developer.RunOutputListener".
	 * A "multiple definition of main" error is reported in the test result window instead.
	 * @param ro the KAResultObject to display to the user 
	 */
	public void showOutput(KAResultObject ro)
	{
		// The active flag is not consulted here. Only the target prefix decides whether output is
		// shown.
		if ( !  ro.responseTarget.toString().startsWith(
				   "com.evrebex.client.developer.RunOutputListener") ) 
			return;
		
		// A duplicate-main linker error is appended to the text already in the test result window,
		// and no run tab is opened.
		if ( (ro.result != null) && (ro.result.toString().indexOf("multiple definition of `main'") > 0) ){
			String previousValue = ADShowTestResult.getInstance().textArea.getText();
			String errorMess = previousValue + "\nThere are multiple main methods in the submitted item. \nPlease remove all the main methods from your files and resubmit.";
			ADShowTestResult.getInstance().textArea.setText(errorMess);
			ADShowTestResult.getInstance().setVisible(true);
			return;
		}	
		
		// The current time as text becomes the tab id, which setSelectedTab below uses to bring
		// this tab forward.
		String id = new Date().toString(); 

		ProcessTab pt = new ProcessTab(id,"Run Output");
		pt.initComponents();
		ADPMultiTabbedPane.getActiveInstance().addTab(pt);		
		ADPMultiTabbedPane.getActiveInstance().setSelectedTab(pt.getId());
		// Result text comes first, then error text, joined with no separator. If both are null the
		// tab shows an empty string.
		String output = ""; 
		if (ro.result != null)
			output += ro.result.toString();
		if (ro.error != null)
			output+= ro.error.toString();
		pt.getOutputArea().setText(output);		
		// The suggestion dialog appears only after the output area has been filled.
		if (ro.suggestion != null)
			ErrorDialog.showSuggestion(ro);
		
		
	}
	
	private static AdpRunOutputListener SINGLETON = new AdpRunOutputListener();
	public static AdpRunOutputListener getInstance()
	{
		return SINGLETON;
	}

	/* (non-Javadoc)
	 * @see com.evrebex.client.common.IAsyncOutputListener#outputRecieved(com.evrebex.dataobjects.KAResultObject)
	 */
	public void outputRecieved(KAResultObject ro) {
		showOutput(ro);
		
	}
}
