/*
 * Starts a McastTransReceiver listener, waits five seconds, then multicasts a request for
 * "VMProcessInfo". A peer that stored data under that type, such as VmpStub, answers it.
 */
package com.evrebex.comm.mcast_transreceiver;

import java.io.IOException;

public class MsStub extends Thread{
	McastTransReceiver mct;
	public MsStub(){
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
		int port=7777;
		String mask="235.255.255.1";
		if(args.length>0)
			mask=args[0];
		
		if(args.length>1)
			port=Integer.parseInt(args[1]);
		
		MsStub ms=new MsStub();
		ms.start();
		Thread.sleep(5000);
		ms.mct.mcastRequest("VMProcessInfo");
		
	}
}
