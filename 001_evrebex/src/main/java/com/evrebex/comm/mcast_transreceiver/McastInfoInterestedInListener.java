/*
 * Callback that McastTransReceiver invokes for each received info message whose type has been
 * registered.
 */
package com.evrebex.comm.mcast_transreceiver;

public interface McastInfoInterestedInListener{
	void mcastInfoReceived(McastData mcastData);
	
}
