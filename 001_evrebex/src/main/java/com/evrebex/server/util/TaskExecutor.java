package com.evrebex.server.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Superclass for all processes to deal with in a VM Deals with timeouts when
 * outputstream is not flushed, maximum outputsize for a command, etc.Returns
 * <code>0</code> on normal termination.
 * 
 * @see SingleTaskExec
 * 
 */
public abstract class TaskExecutor {

	// Buffer for storing the process output
	private ByteArrayOutputStream mOutputBuf = new ByteArrayOutputStream();

	// Buffer for storing the process error
	private ByteArrayOutputStream mErrBuf = new ByteArrayOutputStream();

	// Set if output size has been exceeded
	private boolean mHasOutputSizeErr = false;

	// Set if time has been exceeded
	private boolean mHasTimedOut = false;

	// The associated process with this instance
	protected ProcessManager mManager = null;

	// Max allowed size of the output stream of the process, in bytes
	protected Long mMaxOutSize = null;

	// Max allowed time for the completion of the process, in milliseconds
	protected Long mTimeOut = null;

	// Should be the return values for conditions other than normal
	// termination(unix return codes will always be > 0 when there is an error)
	// Can be used for other processes as well.
	public static final int UNKNOWN_ERR = -9901;

	public static final int TIMED_OUT = -9902;

	public static final int OUTPUT_SIZE_ERR = -9903;

	// Method to be implemented to execute the task
	public abstract int doTask();

	// Methods to be implemented for obtaining the command
	// and the environment for executing the program
	protected abstract String getCommand(int iteration);

	protected abstract String[] getCmdEnv(int iteration);

	protected abstract File getWorkingDir(int iteration);

	/** Returns the complete process output - Does not return <code>null</code> */
	public ByteArrayOutputStream getProcessOut() {
		return this.mOutputBuf;
	}

	/** Returns the complete process error - Does not return <code>null</code> */
	public ByteArrayOutputStream getProcessErr() {
		return this.mErrBuf;
	}

	/** Reinitializes all the relevant fields */
	private void reInit() {
		// Buffers are reset, not replaced. References returned earlier by getProcessOut or
		// getProcessErr therefore show the new run's data.
		this.mManager = null;
		this.mHasOutputSizeErr = false;
		this.mHasTimedOut = false;
		this.mOutputBuf.reset();
		this.mErrBuf.reset();
	}

	/**
	 * Executes the task. To be executed only after the Program and its
	 * associated parameters have been set.
	 * 
	 * @param iteration
	 *            Passed to the command, environment and working directory
	 *            lookups
	 * @return returns the error code of this invocation
	 */
	protected int execute(int iteration) {

		Process proc = null;

		// Re-initialize if called more than once
		reInit();
		Log.pr("** Executing process command: " + getCommand(iteration) + " , workingdir=" + getWorkingDir(iteration) + " , timeout=" + mTimeOut + " , maxoutput=" + mMaxOutSize);

		// Stays UNKNOWN_ERR if exec or waitFor throws.
		int exitValue = UNKNOWN_ERR;
		ProcessOutputWriter outWriter = null;
		ProcessOutputWriter errWriter = null;
		try {
			proc = Runtime.getRuntime().exec(getCommand(iteration), getCmdEnv(iteration), getWorkingDir(iteration));

			// Assigned before the reader threads start, so they can kill the process when output
			// overflows.
			mManager = new ProcessManager(proc);

			// Start timer
			mManager.startTimer();

			// Start output buffers so that a deadlock will not occur inside
			outWriter = new ProcessOutputWriter(proc.getInputStream(), mOutputBuf);
			errWriter = new ProcessOutputWriter(proc.getErrorStream(), mErrBuf);
			outWriter.start();
			errWriter.start();

			// Returns when the process exits or is destroyed by the timer or the size limit. In
			// the destroyed case the value is replaced below.
			exitValue = proc.waitFor();
		}

		catch (Exception e) {
			Log.logException(e);
		} finally {

			// Interrupting the timer ends its wait without setting the timeout flag, so a process
			// that finishes in time is not reported as timed out.
			if(this.mManager!=null){
				this.mManager.stopTimer();
			}

			if (proc != null) {
				if (outWriter == null) {
					// Use these streams only if they have not been used by
					// the stream writer instances
					try {
						proc.getInputStream().close();
					} catch (IOException ioe) {
					}
				}
				if (errWriter == null) {
					try {
						proc.getErrorStream().close();
					} catch (IOException ioe) {
					}
				}
				try {
					// The child never receives input, so its stdin is always closed.
					proc.getOutputStream().close();
				} catch (IOException ioe) {
				}					
							
				// Ensure that the threads are also complete
				while (((outWriter != null) && !outWriter.getIsDone()) || ((errWriter != null) && !errWriter.getIsDone())) {
					// Spins until both readers have closed their streams, so the buffers hold all
					// output when execute returns.
					Thread.yield();
				}
			}
		}
		// A timeout takes precedence over an output-size error when both flags are set.
		if (this.mHasTimedOut) {
			exitValue = TIMED_OUT;
		} else if (this.mHasOutputSizeErr) {
			exitValue = OUTPUT_SIZE_ERR;
		}
		return exitValue;
	}

	/** To read the stderr and stdout of the process */
	protected class ProcessOutputWriter extends Thread {
		
		private InputStream mIn;

		private ByteArrayOutputStream mOut;

		private byte[] mBuf;
		
		private boolean isDone = false;

		public ProcessOutputWriter(InputStream ins, ByteArrayOutputStream outs) {
			this.mIn = ins;
			this.mOut = outs;
			this.mBuf = new byte[1024];
		}

		/** Returns <code>true</code> after the execution of this thread is finished */
		public boolean getIsDone(){
			return this.isDone;
		}
		
		public void run() {
			try {
				int read = -1;
				// Flags are tested after each read, so a chunk read after a limit trips is
				// discarded. The other stream's reader stops on its next read.
				while (((read = this.mIn.read(this.mBuf, 0, 1024)) != -1) && (!TaskExecutor.this.mHasTimedOut) && (!TaskExecutor.this.mHasOutputSizeErr)) {
					if (this.mOut != null) {
						// Write the buffer
						this.mOut.write(this.mBuf, 0, read);

						// If output size has exceeded, then quit
						if ((TaskExecutor.this.mMaxOutSize != null) && (this.mOut.size() > TaskExecutor.this.mMaxOutSize.intValue())) {
							TaskExecutor.this.mHasOutputSizeErr = true;
							if (TaskExecutor.this.mManager != null) {
								TaskExecutor.this.mManager.killProcess();
							}
						}
					}
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				try {
					if (this.mOut != null) {
						this.mOut.close();
					}
				} catch (IOException ioe) {
					// proceed
				}
				try {
					this.mIn.close();
				} catch (IOException ioe) {
					// proceed
				}
			}
			// Set only after both streams are closed, so execute's wait loop also covers this
			// cleanup.
			this.isDone = true;
		}
	}

	/**
	 * For killing the process manually after a specified time
	 */
	protected class ProcessManager implements Runnable {

		private final Process mProcess;

		private Thread mTimerThread = null;

		// Set after the process has finished/destroyed
		private boolean mHasFinished = false;

		public ProcessManager(Process process) {
			this.mProcess = process;

			// Create the timer thread if timeout is specified
			if (TaskExecutor.this.mTimeOut != null) {
				// The timer thread exists only when a timeout is set.
				this.mTimerThread = new Thread(this);
			}
		}

		/** Starts the timer to kill the process manually */
		public synchronized void startTimer() {
			if (this.mTimerThread != null) {
				this.mTimerThread.start();
			}
		}

		/** Stops the timer after killing the process */
		public synchronized void stopTimer() {
			if (this.mTimerThread != null) {
				this.mTimerThread.interrupt();
			}
		}

		/** Kills the process manually */
		public synchronized void killProcess() {

			// Ensures destroy and the log line happen once, even if the timeout and the size limit
			// both fire.
			if (this.mHasFinished) {
				return;
			}
			this.mHasFinished = true;
			this.mProcess.destroy();
			Log.pr(" Destroying process now as timedout= " + TaskExecutor.this.mHasTimedOut + " , outputsizerrr" + "=" + TaskExecutor.this.mHasOutputSizeErr);

			// Since process is finished it is time to stop the Timer thread
			stopTimer();
		}

		public void run() {
			synchronized (this) {
				// Ensures that timers are also encountered properly
				try {
					// wait releases the monitor, so killProcess and stopTimer can run meanwhile.
					// An interrupt lands in the catch without marking a timeout.
					wait(TaskExecutor.this.mTimeOut.longValue());
					TaskExecutor.this.mHasTimedOut = true;
					killProcess();
				} catch (InterruptedException e) {
					// Stopped by others;
					Log.pr(" Timer has been stopped as the Process has finished now. ");
				} finally {
					this.mTimerThread = null;
				}
			}
		}
	}
}
