/*
 * Runs an external compile or run command for one user's source file. It hands the process's
 * output stream to a StreamThread together with the file name, path and user id.
 */
package com.evrebex.adp_plugin.server;

import java.io.InputStream;

public class CompilerRunInstance
{
		String filename = null;
		String output = null;
		String filePath = null;
		String command = null;
		long userId = 0;
		
		public CompilerRunInstance(String cmd, String filePath, String outputPath, String fileName)
		{
			this.filename = fileName;
			this.output = outputPath;
			this.filePath = filePath;
			this.command = cmd;				
		}
		
		/**
		 * Must be called before compile_c or run_c, since the id is copied into the StreamThread
		 * when it starts. Otherwise 0 is passed.
		 */
		public void setUserId(long uId)
		{
			this.userId = uId;
		}
		
		public void compile_c()
		{
			// For example, command gcc -o, output /tmp/a.out, filePath /src and filename m.c give
			// gcc -o /tmp/a.out /src/m.c. exec(String) splits on whitespace, so the paths must not
			// contain spaces.
			String cmd = command+" "+ output+" "+filePath+"/"+filename;
			Process comProcess = null;
			Runtime cRun = Runtime.getRuntime();
			
			try 
			{
				comProcess = cRun.exec(cmd);
				// The compile step passes the error stream with true and the run step passes
				// standard output with false. Neither step waits for the process here.
				setOutputSteam(comProcess.getErrorStream(), true );
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		public void run_c()
		{
			String cmd = command;
			Process comProcess = null;
			Runtime cRun = Runtime.getRuntime();
			
			try 
			{
				comProcess = cRun.exec(cmd);
				setOutputSteam(comProcess.getInputStream(), false );
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		private void setOutputSteam(InputStream in, boolean value) throws Exception
		{
			StreamThread outputThread = new StreamThread(in, value, filename, userId);
			outputThread.setFilePath(filePath);
			outputThread.start();
		}
}
