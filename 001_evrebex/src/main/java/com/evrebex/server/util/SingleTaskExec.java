package com.evrebex.server.util;

import java.io.File;

/** Executes unix-like programs with options like timeout, user-specific command line arguments, & capturing stdout/stderr directly.
 * 
 */
public class SingleTaskExec extends TaskExecutor {

	//  Provided for running the process - See java.lang.Runtime for details
	private final  String mCommand;
	/**
	 * A null working directory makes Runtime.exec use the current process's directory.
	 */
	private final String mWorkingDir;
	/**
	 * A null environment makes the child inherit this process's environment.
	 */
	private final String[] mEnv;
		
	/** Creates a SingleTaskExec executor having timeout and max output size as null */
	public SingleTaskExec(String command) {
		// A null timeout means no timer thread is created. A null maximum output size means output
		// is unlimited.
		this(command, null, null,null,null);
	}
	
	/** Creates a SingleTaskExec executor having working directory and environment as null */
	public SingleTaskExec(String command, Long timeout, Long maxOutputSize) {
		this(command, timeout, maxOutputSize,null,null);
	}
		
	/** Provide timeout,output size, and command details in creating a SingleTaskExec */
	public SingleTaskExec(String command, Long timeOut, Long maxOutputSize, String workingDir, String[] env) {
		mCommand = command;
		mEnv = env;
		mWorkingDir = workingDir;
		// These fields belong to TaskExecutor and are read by its timer and reader threads.
		mTimeOut = timeOut;
		mMaxOutSize = maxOutputSize;
	}
	
	/**
	 * Executes the command provided for it. 
	 * @return returns the error code of this invocation
	 */
	public int doTask() {
		// The iteration is always 1 here, and the getters below ignore it.
		return super.execute(1);
		
	}
	
	/** Use it to kill the task that has been provided for this executor instance */
	public void killTask() {
		// Does nothing before the first doTask, because the manager is only created once the
		// process starts.
		if(mManager != null) {
			mManager.killProcess();
		}
	}

	protected String getCommand(int iteration) {
		return mCommand;
	}
	
	protected String[] getCmdEnv(int iteration) {
		return mEnv;
	}
	
	protected File getWorkingDir(int iteration) {
		if(mWorkingDir == null) {
			return null;
		}
		return new File(mWorkingDir);
	}
	
	/** Main for test purposes  */
	public static void main(String[] args) {
		// Runtime.exec(String) splits the command on whitespace, so the surrounding spaces make no
		// difference.
		SingleTaskExec task0 = new SingleTaskExec(" ipconfig ", new Long(100), null);
		int return0=  task0.doTask();
		System.out.println("Output = " + task0.getProcessOut());
		System.out.println("Error = "+ task0.getProcessErr());

		SingleTaskExec task1 = new SingleTaskExec(" ipconfig ", new Long(5000), null);
		int return1 =  task1.doTask();
		System.out.println("Output = " + task1.getProcessOut());
		System.out.println("Error = "+ task1.getProcessErr());
		
		SingleTaskExec task2 = new SingleTaskExec(" ipconfig ", null,null);
		int return2 =  task2.doTask();
		System.out.println("Output = " + task2.getProcessOut());
		System.out.println("Error = "+ task2.getProcessErr());

		
		SingleTaskExec task3 = new SingleTaskExec(" ipconfig ", null, new Long(100));
		int return3 =  task3.doTask();
		System.out.println("Output = " + task3.getProcessOut());
		System.out.println("Error = "+ task3.getProcessErr());

		SingleTaskExec task4 = new SingleTaskExec(" ipconfig ", null, new Long(500));
		int return4 =  task4.doTask();
		System.out.println("Output = " + task4.getProcessOut());
		System.out.println("Error = "+ task4.getProcessErr());
		
		SingleTaskExec task5 = new SingleTaskExec(" ipconfig ", new Long(100), new Long(100));
		int return5 =  task5.doTask();
		System.out.println("Output = " + task5.getProcessOut());
		System.out.println("Error = "+ task5.getProcessErr());


		SingleTaskExec task6 = new SingleTaskExec(" ipconfig ", new Long(5000), new Long(100));
		int return6 =  task6.doTask();
		System.out.println("Output = " + task6.getProcessOut());
		System.out.println("Error = "+ task6.getProcessErr());
		
		// Prints true for each run that matched its expectation: 100 ms timeouts time out,
		// 100-byte caps overflow, and the 5000 ms or 500-byte limits finish normally.
		System.out.println("Results: "+(return0 == TaskExecutor.TIMED_OUT)+"," +(return1==0)+","+(return2==0)+","+(return3==TaskExecutor.OUTPUT_SIZE_ERR)+","+(return4==0)+","+(return5==TaskExecutor.TIMED_OUT)+","+(return6==TaskExecutor.OUTPUT_SIZE_ERR));
		
	}
	
}
