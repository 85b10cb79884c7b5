/*
 * Starts a McastTransReceiver listener and stores an info-type McastData under "VMProcessInfo", so
 * each request for that type, such as one from MsStub, is answered by multicasting it.
 */
package com.evrebex.comm.mcast_transreceiver;

import java.io.IOException;

public class VmpStub extends Thread{
	McastTransReceiver mct;
	public VmpStub(){
		try {
			mct=new McastTransReceiver();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void run(){
		mct.start();
	}
	
	public static void main(String args[]) throws InterruptedException,IOException{
		VmpStub vs=new VmpStub();
		vs.start();
		vs.mct.storeInfoAndSendOnRequest_TypeOfInfo("VMProcessInfo",new McastData(McastData.MCAST_INFO_TYPE,"VMProcessInfo"));
	}
}
