package com.evrebex.server.projectserver.util;

/**
 * Reads the error output of a run and suggests what to do about it.
 */
public class RunUtil {
	static String[][] SUGGESTIONS = {
		{ "NoClassDefFoundError", "The class could not be found. Compile the package before running it." },
		{ "NoSuchMethodError: main", "The class has no method \"public static void main(String[] args)\" to run." },
		{ "AccessControlException", "Your program tried an operation that is not allowed on the server (files, network or system properties)." },
		{ "OutOfMemoryError", "Your program used up its memory. Check it for endless loops or recursion." },
	};

	/**
	 * Returns a suggestion for the first known error in the output, or null.
	 */
	public static String analyseErrorAndSuggest(String err) {
		for (int i = 0; err != null && i < SUGGESTIONS.length; i++) {
			if (err.indexOf(SUGGESTIONS[i][0]) > -1) {
				return SUGGESTIONS[i][1];
			}
		}
		return null;
	}
}
