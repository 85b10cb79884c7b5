/*
 * Starts the application with AdpStudio as its host, routing both initEvreBex overloads to the
 * AdpStudio singleton with this frame as parent.
 */
package com.evrebex.adp_plugin.client;

import com.evrebex.client.EvreBex;
import com.evrebex.client.EvreBexApplication;

public class AdpStudioApplication extends EvreBexApplication{

	protected EvreBex initEvreBex(EvreBexApplication frm, String userId) {
		return AdpStudio.getInstance(this, userId);
	}
	
	protected EvreBex initEvreBex(EvreBexApplication frm) {
		return AdpStudio.getInstance(this);
	}
	
	public static void main(String[] args) {
		EvreBexApplication.initialize();
        AdpStudioApplication app = new AdpStudioApplication();
        app.setVisible(true);
	}

}
