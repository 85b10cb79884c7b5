package com.evrebex.code.ac.java;

/**
 * One token of an expression being completed, e.g. "list" or "get(0)".
 */
public class TokenElement {
	public String token;
}
