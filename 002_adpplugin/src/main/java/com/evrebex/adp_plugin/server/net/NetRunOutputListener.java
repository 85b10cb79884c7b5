/*
 * Run output passed to outputRecieved goes to showOutput, which does nothing here. One instance is
 * shared through getInstance.
 */
package com.evrebex.adp_plugin.server.net;

import com.evrebex.dataobjects.KAResultObject;

public class NetRunOutputListener {

	public void showOutput(KAResultObject ro){}
	private static NetRunOutputListener SINGLETON = new NetRunOutputListener();
	public static NetRunOutputListener getInstance() {
		return SINGLETON;
	}



	public void outputRecieved(KAResultObject ro) {
		showOutput(ro);

	} 	
}
