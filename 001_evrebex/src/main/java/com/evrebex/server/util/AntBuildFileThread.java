/*
 * Worker threads for AntBuildFile's queue. The primary thread loops forever: it drains the queue,
 * then waits on abfQueue until addAntBuildFileAction notifies it. A secondary thread adds itself
 * to the count, drains the queue until it looks empty, removes itself and ends. Each item goes to
 * handleAbfInfo, which loads the named build file, applies the edit and saves it.
 */
package com.evrebex.server.util;

class AntBuildFileThread extends Thread {
	boolean secondary = false;
	AntBuildFileThread(boolean secondary) {
		super("AntBuildFileThread");
		this.secondary = secondary;
	}
	
	public void run() {
		if(secondary) {
			secondaryRun();
			return;
		}
		// primary thread
		while(true) {
			// The emptiness check is made outside the lock, so the item is taken under the lock,
			// and a null item is skipped.
			while(!AntBuildFile.abfQueue.isEmpty()) {
				AntBuildFileInfo abfInfo = null;
				synchronized(AntBuildFile.abfQueue) {
					abfInfo = (AntBuildFileInfo)(AntBuildFile.abfQueue.deQueue());
				}
				if(abfInfo != null) {
					handleAbfInfo(abfInfo);
				}
			}
			
			
			synchronized(AntBuildFile.abfQueue) {
				try{
					// Checking for emptiness again under the lock keeps a put-and-notify made
					// after the drain loop from being missed. Items are put under the same lock,
					// so they are either seen here or arrive after wait() begins.
					if(AntBuildFile.abfQueue.isEmpty()) AntBuildFile.abfQueue.wait();
				}catch(Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The count goes up once this thread runs and down when it finds the queue empty.
	 */
	public void secondaryRun() {
		synchronized(AntBuildFile.abfQueue) {
			AntBuildFile.incrementSecondaryCount();
		}

		while(!AntBuildFile.abfQueue.isEmpty()) {
			AntBuildFileInfo abfInfo = null;
			synchronized(AntBuildFile.abfQueue) {
				abfInfo = (AntBuildFileInfo)(AntBuildFile.abfQueue.deQueue());
			}
			if(abfInfo != null) {
				handleAbfInfo(abfInfo);
			}
		}
		
		synchronized(AntBuildFile.abfQueue) {
			AntBuildFile.decrementSecondaryCount();
		}
	}
	
	/**
	 * Errors are logged rather than thrown, so a bad item does not stop the worker.
	 */
	private void handleAbfInfo(AntBuildFileInfo abfInfo) {
		switch(abfInfo.action) {
			// SET_PKG_DIR falls through to SET_SOURCE_DIR's break, so both codes do nothing.
			case AntBuildFile.ACTION_SET_PKG_DIR:
				// Not implemented yet
			case AntBuildFile.ACTION_SET_SOURCE_DIR:
				// Not implemented yet
				break;
			case AntBuildFile.ACTION_UPDATE_PKG_DIR:
				try {
					// values[0] must be a non-null String. Without it the item is dropped
					// silently.
					if (abfInfo.values != null && abfInfo.values.length > 0 && abfInfo.values[0] != null) {
						String pkgsDir = (String) abfInfo.values[0];
						AntBuildFile.getInstance(abfInfo.projBuildFile).updatePackageDirs(pkgsDir);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.logException("Error occured while updating the AntBuildFile: " + abfInfo.projBuildFile, e, true);
				}
				break;
			case AntBuildFile.ACTION_UPDATE_SOURCE_DIR:
				try {
					if (abfInfo.values != null && abfInfo.values.length > 0 && abfInfo.values[0] != null) {
						String acctRepDir = (String) abfInfo.values[0];
						AntBuildFile.getInstance(abfInfo.projBuildFile).updateSourceDir(acctRepDir);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.logException("Error occured while updating the AntBuildFile: " + abfInfo.projBuildFile, e, true);
				}
				break;
			// Unknown action codes are logged with the item's values.
			default:
				Log.logException("Appropriate action not set in AntBuildFileThread: " + abfInfo.action + ", values: "+abfInfo.values);
				break;
		}
	}
}
