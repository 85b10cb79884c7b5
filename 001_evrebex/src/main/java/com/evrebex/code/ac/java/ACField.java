package com.evrebex.code.ac.java;

import java.lang.reflect.Field;

/**
 * A public field of a class, shown as "type name".
 */
public class ACField extends ClassElement {
	public ACField(Field f) {
		name = f.getName();
		display = f.getType().getSimpleName() + " " + name;
	}
}
