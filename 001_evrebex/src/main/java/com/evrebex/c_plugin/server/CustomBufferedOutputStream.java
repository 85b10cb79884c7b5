package com.evrebex.c_plugin.server;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * The buffered stream the C/C++ and .NET project code writes users' files through.
 */
public class CustomBufferedOutputStream extends BufferedOutputStream {
	public CustomBufferedOutputStream(OutputStream out) {
		super(out);
	}
}
