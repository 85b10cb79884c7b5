/*
 * Sends Request objects over one PersistentSocket opened in the constructor and lets callers
 * reinitialize it, either on the calling thread or on a new thread. Reinit failures are printed
 * rather than thrown, while write failures reach the caller.
 */
package com.evrebex.comm;

import java.io.IOException;

public class RequestDispatcher
{
	
	PersistentSocket psocket=null;

	public RequestDispatcher(String hostname, int port)
		throws IOException
	{
		psocket = new PersistentSocket(hostname, port);
	}

	public void write(Request req)
		throws IOException
	{
		psocket.write(req);
	}

	public void reconnect()
	{
		try
		{
			psocket.reinit();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void reconnect_Asynch()
	{
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					psocket.reinit();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
}
