package com.evrebex.compilerprocess;

import com.evrebex.dataobjects.Constants;
import com.evrebex.server.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * The log writer of the VM processes (their mains set Constants.LOGWRITER_CLASS to this class, which Log loads):
 * every LOG_SLEEP seconds it appends what Log has collected to LOG_DIR/vmp_[port]_[LOG_FILE], one file for
 * each VM process of the machine.
 */
public class VmLogWriter extends Thread
{
	static VmLogWriter SINGLETON = null;

	static
	{
		SINGLETON = new VmLogWriter();
		if(Constants.LOG)
		{
			SINGLETON.start();
		}
	}

	private VmLogWriter()
	{
		super("VmLogWriter");
		setDaemon(true);
	}

	public void run()
	{
		while(true)
		{
			StringBuffer sb = new StringBuffer();
			if(Log.HAS_LOG)
				sb.append(Log.getLog());
			if(Log.HAS_EXCEPTIONS)
				sb.append(Log.getExceptions());
			if(Log.HAS_MISC_LOG)
				sb.append(Log.getMiscLog());
			if(sb.length() > 0)
			{
				try
				{
					new File(Constants.LOG_DIR).mkdirs();
					FileWriter fw = new FileWriter(Constants.LOG_DIR + "/vmp_" + Constants.VMP_PORT + "_" + Constants.LOG_FILE, true);
					fw.write(sb.toString());
					fw.close();
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}
			try
			{
				Thread.sleep(Constants.LOG_SLEEP * 1000);
			}
			catch(InterruptedException e)
			{
				return;
			}
		}
	}
}
