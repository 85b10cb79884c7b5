package com.evrebex.code.ac.java;

/**
 * A variable or method of the edited source.
 */
public class ACElement extends ClassElement {
	public ACElement(String display, String name) {
		this.display = display;
		this.name = name;
	}
}
