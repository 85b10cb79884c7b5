package com.evrebex.code.ac.java;

/**
 * An entry of the completion list: the name to insert and the text to show.
 */
public abstract class ClassElement implements java.io.Serializable {
	protected String name;
	protected String display;

	public String getName() {
		return name;
	}

	public String toString() {
		return display;
	}
}
