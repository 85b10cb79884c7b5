package com.evrebex.server.projectserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads Java source text for code assistance.
 */
public class JavaSourceParser {
	static JavaSourceParser SINGLETON = new JavaSourceParser();
	static Pattern TYPE_AT_END = Pattern.compile("([\\w.$]+(\\s*<[^;=()]*>)?(\\s*\\[\\s*\\])*)\\s*$");
	static Pattern NOT_A_TYPE = Pattern.compile("return|new|else|throw|case|class|interface|extends|implements|instanceof|package|import"
			+ "|public|protected|private|static|final|transient|volatile");

	public static JavaSourceParser getInstance() {
		return SINGLETON;
	}

	/**
	 * For the variable declared at the line and column (both from 1) of the source text:
	 * {name, type, append point}. The append point is the line of the closing brace of the
	 * enclosing class, where methods for the variable go; Integer.MAX_VALUE when it is not found
	 * (then they go after the variable's line). Name and type are null when no declared variable
	 * is at that position.
	 */
	public Object[] getVariableTypeAndPosition(String file, int line, int col) {
		Object[] res = new Object[3];
		String[] lines = file.split("\r?\n", -1);
		String text = lines[line - 1];
		int pos = Math.min(col - 1, text.length());
		if ((pos == text.length() || !Character.isJavaIdentifierPart(text.charAt(pos))) && pos > 0) {
			pos--;
		}
		int start = pos;
		int end = pos;
		while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) {
			start--;
		}
		while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
			end++;
		}
		if (start >= end) {
			return res;
		}
		Matcher m = TYPE_AT_END.matcher(text.substring(0, start));
		if (!m.find() || NOT_A_TYPE.matcher(m.group(1)).matches()) {
			return res;
		}
		res[0] = text.substring(start, end);
		res[1] = m.group(1).replaceAll("\\s", "");
		res[2] = new Integer(findClassEnd(lines, line - 1, end));
		return res;
	}

	/**
	 * The line (from 1) of the first brace closing a block that is open at the given position,
	 * skipping comments and literals.
	 */
	private int findClassEnd(String[] lines, int lineIdx, int from) {
		int depth = 0;
		boolean inComment = false;
		for (int i = lineIdx; i < lines.length; i++) {
			String s = lines[i];
			for (int j = (i == lineIdx ? from : 0); j < s.length(); j++) {
				char c = s.charAt(j);
				if (inComment) {
					if (c == '*' && s.startsWith("*/", j)) {
						inComment = false;
						j++;
					}
				} else if (s.startsWith("//", j)) {
					break;
				} else if (s.startsWith("/*", j)) {
					inComment = true;
					j++;
				} else if (c == '"' || c == '\'') {
					for (j++; j < s.length() && s.charAt(j) != c; j++) {
						if (s.charAt(j) == '\\') {
							j++;
						}
					}
				} else if (c == '{') {
					depth++;
				} else if (c == '}' && --depth < 0) {
					return i + 1;
				}
			}
		}
		return Integer.MAX_VALUE;
	}
}
