/*
 * Reads objects in a loop from a PersistentServerSocket and hands each Response to the subclass's
 * handleResponse on its own new thread, so handlers can run concurrently and finish out of order.
 * Other objects are dropped. An IOException triggers reinit and a retry, while a
 * ClassNotFoundException is only printed.
 */
package com.evrebex.comm;

import java.io.IOException;

public abstract class ResponseAcceptor implements Runnable{	

	PersistentServerSocket psocket=null;

	public ResponseAcceptor(int port) throws IOException{
		psocket=new PersistentServerSocket(port);
	}
	 boolean runFlag=true;

	public void run(){	
		while(runFlag){
			Object obj=null;
			try {
				obj=psocket.readNext();
			}
			catch (IOException e) {
				System.out.println("ResA: EXCEPTION: "+e.getMessage()+". Trying to reconnect. "+this);
				psocket.reinit();
				continue;
			}
			catch (ClassNotFoundException e){
				e.printStackTrace();
			}

			
			if(obj instanceof Response){				
				final Response response=(Response)obj;
		    	//Spawn a new Thread to handle this response. 
		    	Thread t=new Thread(){public void run(){
		    		// handle response action
					handleResponse(response);		    		
		    	}};
		    	t.start();
			}
		}
	}	
	
	public abstract void handleResponse(Response response);
}
