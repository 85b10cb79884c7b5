/*
 * Serializable pair of a line number and a name; toString returns the name, so lists and trees
 * display it.
 */
package com.evrebex.dataobjects;

import java.io.Serializable;

public class TagObject implements Serializable {
	public int lineNumber;
	public String name;

	public TagObject() {

	}

	public String toString() {
		return name;
	}
}
