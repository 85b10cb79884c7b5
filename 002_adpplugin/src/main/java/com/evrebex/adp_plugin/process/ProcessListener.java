package com.evrebex.adp_plugin.process;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.comm.McSocket;
import com.evrebex.comm.McSocketObjectWrapper;
import com.evrebex.comm.PersistentMultiClientServerSocket;
import com.evrebex.comm.Queue;
import com.evrebex.comm.Request;
import com.evrebex.comm.Response;
import com.evrebex.dataobjects.Constants;
import com.evrebex.server.util.Log;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The comm socket of an AdpServerProcess, at the port of its ProcessInfo (ADP_SERVER_PROCESS_PORT):
 * the Requests that come on it go to the process's requestQueue, and the Responses of its response
 * queues go back on the connection that the response's user (USER_ID) sent his last request on.
 */
public class ProcessListener {
	AdpServerProcess asp = null;
	PersistentMultiClientServerSocket serverSocket = null;
	//user id -> the McSocket the user's requests come on
	Hashtable userSockets = new Hashtable();

	public ProcessListener(AdpServerProcess asp) throws IOException {
		this.asp = asp;
		asp.pInfo = new ProcessInfo(Constants.SERVER_NAME, Integer.parseInt(AdpConstants.ADP_SERVER_PROCESS_PORT), "AdpServerProcess");
		serverSocket = new PersistentMultiClientServerSocket(asp.pInfo.port);
		Log.pr("AdpServerProcess listening: " + asp.pInfo);
	}

	public void start() {
		writeResponses(asp.responseQueue);
		writeResponses(asp.responseQueue_src2);
		Thread t = new Thread("ProcessListener") {
			public void run() {
				readRequests();
			}
		};
		t.start();
	}

	void readRequests() {
		Queue queue = serverSocket.requestQueue;
		while(true) {
			McSocketObjectWrapper mcow = null;
			synchronized(queue) {
				while(queue.isEmpty()) {
					try {
						queue.wait();
					}
					catch(InterruptedException e) {
						return;
					}
				}
				mcow = (McSocketObjectWrapper) queue.deQueue();
			}
			if(mcow.object instanceof Request) {
				Request req = (Request) mcow.object;
				if(req.USER_ID != null) {
					userSockets.put(req.USER_ID, mcow.mcSocket);
				}
				synchronized(asp.requestQueue.LOCK) {
					asp.requestQueue.put(req);
					asp.requestQueue.LOCK.notifyAll();
				}
			}
		}
	}

	void writeResponses(final Queue queue) {
		Thread t = new Thread("ProcessListener-responses") {
			public void run() {
				while(true) {
					Response resp = null;
					synchronized(queue.LOCK) {
						while(queue.isEmpty()) {
							try {
								queue.LOCK.wait();
							}
							catch(InterruptedException e) {
								return;
							}
						}
						resp = (Response) queue.deQueue();
					}
					McSocket mcSocket = (resp.USER_ID != null) ? (McSocket) userSockets.get(resp.USER_ID) : null;
					try {
						if(mcSocket != null)
							mcSocket.write(resp);
						else
							Log.pr("AdpServerProcess: no connection for the response " + resp.getID() + " of user " + resp.USER_ID);
					}
					catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		t.start();
	}
}
