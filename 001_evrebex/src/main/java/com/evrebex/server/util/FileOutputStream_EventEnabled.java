/*
 * Wraps FileOutputStream so that closing the stream notifies a FileEventListener; each constructor
 * opens the file through the matching superclass constructor and then keeps the listener for
 * close.
 */
package com.evrebex.server.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileOutputStream_EventEnabled extends FileOutputStream {

	FileEventListener	fileEventListener	= null;

	public FileOutputStream_EventEnabled(File file, FileEventListener feListener) throws IOException {
		super(file);
		this.fileEventListener = feListener;
	}

	public FileOutputStream_EventEnabled(String name, FileEventListener feListener) throws IOException {
		super(name);
		this.fileEventListener = feListener;
	}

	public FileOutputStream_EventEnabled(String name, boolean append, FileEventListener feListener) throws IOException {
		super(name, append);
		this.fileEventListener = feListener;
	}

	public void close() throws IOException {
		// The listener is told only after the superclass close returns without throwing, and a
		// null listener fails here with the file already closed.
		super.close();
		fileEventListener.fileClosed();
	}

}
