/*
 * Builds a completion entry from a reflected method: its name is inserted, and it is shown as the
 * return type, the name and the parameter simple types.
 */
package com.evrebex.code.ac.java;

import java.lang.reflect.Method;

/**
 * A public method of a class, shown as "returnType name(parameterTypes)".
 */
public class ACMethod extends ClassElement {
	public ACMethod(Method m) {
		name = m.getName();
		StringBuffer sb = new StringBuffer();
		sb.append(m.getReturnType().getSimpleName()).append(" ").append(name).append("(");
		Class[] params = m.getParameterTypes();
		for (int i = 0; i < params.length; i++) {
			// Parameters are separated by ", ", so a method taking two ints shows as "String
			// substring(int, int)".
			if (i > 0) sb.append(", ");
			sb.append(params[i].getSimpleName());
		}
		display = sb.append(")").toString();
	}
}
