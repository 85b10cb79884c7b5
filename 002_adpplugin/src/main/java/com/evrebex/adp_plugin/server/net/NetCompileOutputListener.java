package com.evrebex.adp_plugin.server.net;

import com.evrebex.client.common.IAsyncOutputListener;
import com.evrebex.dataobjects.KAResultObject;

/**
 * Singleton listener. showOutput is empty, so every received result is dropped.
 */
public class NetCompileOutputListener implements IAsyncOutputListener {

	public void showOutput(KAResultObject ro) {}
	 
	/** That's our singleton instance */
	  private static NetCompileOutputListener SINGLETON = new NetCompileOutputListener();
	 
	  /**
	   * Returns the SINGLETON instance.
	   * 
	   * @return the SINGLETON instance
	   */
	  public static NetCompileOutputListener getInstance() {
	    return SINGLETON;
	  }

	public void outputRecieved(KAResultObject ro) {
		showOutput(ro);
	}

}
