package com.evrebex.adp_plugin.server.cpp;

import com.evrebex.adp_plugin.server.StreamThread;
import com.evrebex.server.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Iterator;

/*
 * Runs compile, link and run commands for C/C++ files and passes their output to a StreamThread.
 */
public class CompilerRunInstance {
	 
	//name of the file and path to the file.
	//command which is to be executed
	//setup Hash for all the object files.
	String filename = null;
	String output = null;	
	String filePath = null;	
	String command = null;
	long userId = 0;
	
	/**
	 * This is a set, so a file added twice appears once in the link command.
	 */
	HashSet linkFiles = new HashSet();
	
	//Creates an object instance for the the compile process
	public CompilerRunInstance(String cmd, String filePath, String outputPath, String fileName)
	{
		filename = fileName;	
		output = outputPath;
		this.filePath = filePath;
		this.command = cmd;
	}
	
	public void setUserId(long uId) {
		this.userId = uId;
	}
	
	//Add file name to the linking table.
	public void addLinkFile(String filePath){
		linkFiles.add(filePath);
	}
	
	//Compiles the input file.
	public void compile_c(){
		//SET UP THE COMMAND
		final String cmd = command + " -o " + output + " " + filePath + "/" + filename;
		// With command "gcc", output "/tmp/a.out", filePath "/w" and filename "m.c", the command
		// is "gcc -o /tmp/a.out /w/m.c".
		Process comProcess = null;
		Runtime cRun = Runtime.getRuntime();
		
		try{
			System.out.println("CompileCMD: " + cmd);
			// Runtime.exec(String) splits the command on whitespace, so a path containing a space
			// becomes separate arguments.
			comProcess = cRun.exec(cmd);
			// Only the compiler's error stream is passed on, flagged as compile output. This
			// returns without waiting for the compiler to finish.
			setOutputSteam(comProcess.getErrorStream(), true, false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void link_c(){
		//nothing to link
		if(this.linkFiles.isEmpty())
			return;
		
		//SET UP THE COMMAND
		String cmd = command + " -o " + output;
		
		//append the linking files to the command
		Iterator iter = linkFiles.iterator();
		while(iter.hasNext()){
			// HashSet iteration order is not defined, so the order of files in the link command
			// can vary between runs.
			cmd += " " + iter.next();
		}
		
		Log.pr("Linking process before actual execution process");
		
		//**** RUN LINKING COMMAND BEFORE RUNNING THE FILE
		final ByteArrayOutputStream baosOut_link = new ByteArrayOutputStream(4000);
		final ByteArrayOutputStream baosErr_link = new ByteArrayOutputStream(4000);
		try{
			System.out.println("LinkCMD: " + cmd);
			Runtime rt = Runtime.getRuntime();
			final Process proc = rt.exec(cmd);			
			// Both output streams are drained on their own threads so the process cannot block on
			// a full pipe while waitFor is pending.
			Thread outT = new Thread("link_c-out")
			{
				public void run()
				{
					try
					{
						byte[] b = new byte[2000];
						int n = 0;
						final DataInputStream dis = new DataInputStream(proc.getInputStream());
						while((n=dis.read(b,0,2000)) != -1)
							baosOut_link.write(b, 0, n);	
					}
					catch(Exception ex)
					{								
						// A read failure is written into the error buffer, so it reaches
						// StreamThread as link output.
						ex.printStackTrace(new PrintStream(baosErr_link));
					}
				}
			};
			
			Thread errT = new Thread("link_c-err")
			{
				public void run()
				{
					try
					{
						byte[] b = new byte[2000];
						int n = 0;
						final DataInputStream dis = new DataInputStream(proc.getErrorStream());
						while((n=dis.read(b,0,2000)) != -1)
							baosErr_link.write(b, 0, n);	
					}
					catch(Exception ex)
					{								
						ex.printStackTrace(new PrintStream(baosErr_link));
					}
				}
			};
			
			outT.start();
			errT.start();
			// The reader threads are joined after the process exits so the buffers hold all of its
			// output before they are read.
			proc.waitFor();
			//let the readers finish collecting the output
			outT.join();
			errT.join();
			
			String err = baosErr_link.toString();
			// A StreamThread is started only when the linker wrote something to its error stream,
			// flagged as link output.
			if(err != null && err.length() > 0){
				ByteArrayInputStream inputStm = new ByteArrayInputStream(err.getBytes());
				setOutputSteam(inputStm, false, true);
			}
		}catch(IOException e){
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	//Runs the command and passes its standard output on
	public void run_c(){
		// The command runs exactly as given, with no file name appended.
		final String cmd = command;
		Runtime cRun = Runtime.getRuntime();
		final ByteArrayOutputStream baosOut = new ByteArrayOutputStream(4000);
		final ByteArrayOutputStream baosErr = new ByteArrayOutputStream(4000);
		try{
			final Process comProcess = cRun.exec(cmd);
			Thread outT = new Thread("run_c-out")
			{
				public void run()
				{
					try
					{
						byte[] b = new byte[2000];
						int n = 0;
						final DataInputStream dis = new DataInputStream(comProcess.getInputStream());
						while((n=dis.read(b,0,2000)) != -1)
							baosOut.write(b, 0, n);	
					}
					catch(Exception ex)
					{								
						ex.printStackTrace(new PrintStream(baosErr));
					}
				}
			};
			
			Thread errT = new Thread("run_c-err")
			{
				public void run()
				{
					try
					{
						byte[] b = new byte[2000];
						int n = 0;
						final DataInputStream dis = new DataInputStream(comProcess.getErrorStream());
						while((n=dis.read(b,0,2000)) != -1)
							baosErr.write(b, 0, n);	
					}
					catch(Exception ex)
					{								
						ex.printStackTrace(new PrintStream(baosErr));
					}
				}
			};
			
			outT.start();
			errT.start();
			comProcess.waitFor();
			//let the readers finish collecting the output
			outT.join();
			errT.join();
			
			// Only standard output is passed on. The error stream and any reader failures stay in
			// baosErr.
			ByteArrayInputStream inputStm = new ByteArrayInputStream(baosOut.toByteArray());
			setOutputSteam(inputStm, false, false);
			Log.pr("Cpp run process finished. "); 
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	
	//---------- Starts a thread which reads the output of the program
	private void setOutputSteam(final InputStream in, boolean compileValue, boolean linkValue) throws Exception
	{
		// Each call starts a new StreamThread and returns without waiting for it. userId is 0
		// unless setUserId was called first.
		StreamThread outputThread = new StreamThread(in, compileValue, linkValue, filename, userId);		
		outputThread.setFilePath(filePath);
		outputThread.start();
	}

}
