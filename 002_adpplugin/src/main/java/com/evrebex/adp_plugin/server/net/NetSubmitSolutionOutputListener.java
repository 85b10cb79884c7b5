/*
 * Output listener used for solution submission, shared through getInstance. Both outputRecieved
 * and showOutput ignore the result they receive.
 */
package com.evrebex.adp_plugin.server.net;

import com.evrebex.client.common.IAsyncOutputListener;
import com.evrebex.dataobjects.KAResultObject;

public class NetSubmitSolutionOutputListener implements IAsyncOutputListener {

	public void showOutput(KAResultObject ro){}
	private static NetSubmitSolutionOutputListener SINGLETON = new NetSubmitSolutionOutputListener();
	public static NetSubmitSolutionOutputListener getInstance() {
		return SINGLETON;
	}



	public void outputRecieved(KAResultObject ro) {
	} 	
}
