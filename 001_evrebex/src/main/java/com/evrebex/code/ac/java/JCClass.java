package com.evrebex.code.ac.java;

/**
 * A class that code completion looks into.
 */
public interface JCClass {
	public String getName();

	public String getFullName();
}
