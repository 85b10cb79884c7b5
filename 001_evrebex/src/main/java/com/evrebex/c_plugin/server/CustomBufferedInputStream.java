package com.evrebex.c_plugin.server;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * The buffered stream the C/C++ and .NET project code reads users' files through.
 */
public class CustomBufferedInputStream extends BufferedInputStream {
	public CustomBufferedInputStream(InputStream in) {
		super(in);
	}
}
