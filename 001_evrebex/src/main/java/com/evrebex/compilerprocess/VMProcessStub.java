package com.evrebex.compilerprocess;

import com.evrebex.comm.PersistentSocket;
import com.evrebex.comm.Request;
import com.evrebex.comm.Response;
import com.evrebex.comm.mcast_transreceiver.McastData;
import com.evrebex.comm.mcast_transreceiver.McastInfoInterestedInListener;
import com.evrebex.comm.mcast_transreceiver.McastTransReceiver;
import com.evrebex.dataobjects.KAResultObject;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.util.Log;
import com.evrebex.server.util.keepalive.ConnectionHandler;
import com.evrebex.server.util.keepalive.KeepAliveUserConnection;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The server side of a VM process: sends the requests of its vmKey to the VM process it is attached to
 * (given by addService, or found by multicast) and hands each response to handleResponse.
 */
public abstract class VMProcessStub implements McastInfoInterestedInListener
{
	public static final String VMP_INFO_TYPE = "VMProcessInfo";

	//request id -> the table parameters of the request, and the time it was sent
	public static Hashtable requestId_tableParams_map = new Hashtable();
	public static Hashtable time_map = new Hashtable();
	public static final Object STATIC_LOCK = new Object();

	private static McastTransReceiver mct = null;
	private static long stubRequestId = 0;

	protected String vmKey = null;
	protected volatile VmRequestDispatcher vmrd = new VmRequestDispatcher(null, 0);
	protected Vector vmProcessStubResponseListeners = new Vector();

	public void init(String vmKey) throws Exception
	{
		this.vmKey = vmKey;
		//look for a VM process of this key by multicast
		try
		{
			synchronized(STATIC_LOCK)
			{
				if(mct == null)
				{
					mct = new McastTransReceiver();
					mct.start();
				}
			}
			mct.registerForTypeOfInfo(VMP_INFO_TYPE, this);
			mct.mcastRequest(VMP_INFO_TYPE);
		}
		catch(Throwable t)
		{
			Log.logException("VMProcessStub " + vmKey + ": multicast discovery is not available", t);
		}
	}

	/** A VM process of this key announced itself; it is taken when no address was given by addService. */
	public void mcastInfoReceived(McastData mcastData)
	{
		VmpInfo info = (VmpInfo) mcastData.info;
		if(info != null && info.vmVersion.equals(vmKey) && vmrd.host == null)
		{
			addService(vmKey, info.host, info.port);
		}
	}

	public synchronized void addService(String vmKey, String host, int port)
	{
		if(host.equals(vmrd.host) && port == vmrd.port)
		{
			return;
		}
		VmRequestDispatcher old = vmrd;
		vmrd = new VmRequestDispatcher(host, port);
		vmrd.start();
		old.shutDown();
		Log.pr("VMProcessStub " + vmKey + " attached to the VM process at " + host + ":" + port);
	}

	public void addVmProcessStubResponseListener(VmProcessStubResponseListener listener)
	{
		synchronized(vmProcessStubResponseListeners)
		{
			if(!vmProcessStubResponseListeners.contains(listener))
			{
				vmProcessStubResponseListeners.add(listener);
			}
		}
	}

	public abstract void handleResponse(Response res, Long userId);

	/** The id of a request whose caller gave none; negative, so that it meets no caller's id. */
	protected static Long newRequestId()
	{
		synchronized(STATIC_LOCK)
		{
			return new Long(--stubRequestId);
		}
	}

	/**
	 * Sends the request of the function to the VM process as "<language>_<function>" and keeps its parameters
	 * for handleResponse; its id is the caller's, else a new one. The result says it was dispatched, or that
	 * no VM process is attached.
	 */
	protected ResultObject dispatch(Request req, String language, String function, Hashtable tableParams, Long userId, Long reqId) throws IOException
	{
		ResultObject ro = new ResultObject();
		if(!vmrd.isItAttachedToAnyVmProcess())
		{
			String errMsg = getClass().getName() + " (" + vmKey + ") is not attached to any VMProcess.";
			Log.logException(errMsg, new Exception(errMsg), true);
			ro.result = errMsg;
			ro.error = errMsg;
			return ro;
		}
		req.USER_ID = userId;
		req.setFunction(function);
		req.setTableParams(tableParams);
		synchronized(STATIC_LOCK)
		{
			req.setID(reqId != null ? reqId : newRequestId());
			time_map.put(req.getID(), new Long(System.currentTimeMillis()));
			requestId_tableParams_map.put(req.getID(), tableParams);
		}
		vmrd.sendRequest(language + "_" + function, req);
		Log.pr("SENT: request.Id=" + req.getID() + " for userId=" + userId + " to " + vmrd.getJdkVersion());
		ro.result = "Dispatched Successfully";
		return ro;
	}

	/**
	 * Hands a result on: to the listeners when the caller gave the request's id,
	 * else to the user's keep-alive connection (the client's output listeners).
	 */
	protected void deliver(Long userId, KAResultObject ro, Long reqId)
	{
		if(reqId.longValue() < 0)
		{
			KeepAliveUserConnection kauc = ConnectionHandler.getInstance().getKeepAliveUserConnection(userId);
			if(kauc != null)
			{
				kauc.sendObject(ro);
			}
			return;
		}
		for(int i = 0; i < vmProcessStubResponseListeners.size(); i++)
		{
			((VmProcessStubResponseListener) vmProcessStubResponseListeners.get(i)).responseReceived(userId, ro, reqId);
		}
	}

	/** Writes requests to one VM process and reads its responses on the same connection. */
	protected class VmRequestDispatcher extends Thread
	{
		String host;
		int port;
		PersistentSocket psocket = null;

		VmRequestDispatcher(String host, int port)
		{
			super("VmRequestDispatcher");
			this.host = host;
			this.port = port;
			setDaemon(true);
			if(host != null)
			{
				psocket = new PersistentSocket(host, port);
			}
		}

		public boolean isItAttachedToAnyVmProcess()
		{
			return psocket != null && psocket.initialized;
		}

		public String getJdkVersion()
		{
			return vmKey;
		}

		public void sendRequest(String clientProcessId, Request req) throws IOException
		{
			req.clientProcessID = clientProcessId;
			req.sent_time = System.currentTimeMillis();
			psocket.write(req);
		}

		void shutDown()
		{
			if(psocket != null)
			{
				psocket.shutDown();
			}
		}

		public void run()
		{
			while(vmrd == this)
			{
				Object obj = null;
				try
				{
					if(!psocket.initialized)
					{
						//not connected yet, or reconnecting
						Thread.sleep(500);
						continue;
					}
					obj = psocket.readNext();
				}
				catch(Exception e)
				{
					if(vmrd == this)
					{
						try
						{
							psocket.reinit();
						}
						catch(IOException ioe)
						{
							ioe.printStackTrace();
						}
					}
					continue;
				}
				if(obj instanceof Response)
				{
					final Response res = (Response) obj;
					new Thread("handleResponse")
					{
						public void run()
						{
							handleResponse(res, res.USER_ID);
						}
					}.start();
				}
			}
		}
	}
}
