package com.evrebex.adp_plugin.server;

import java.io.FileNotFoundException;

/**
 * Throw this exception if a test specific file is not found for the test.
 */
public class AdpTestFileNotFoundException extends FileNotFoundException {

	/**
	 * Subclasses FileNotFoundException, so catch blocks for that exception or IOException also
	 * catch this one.
	 */
	public AdpTestFileNotFoundException() {
		super();
	}

	/**
	 * @param msg
	 */
	public AdpTestFileNotFoundException(String msg) {
		super(msg);
	}
}
