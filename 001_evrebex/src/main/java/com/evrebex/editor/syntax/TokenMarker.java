package com.evrebex.editor.syntax;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Splits a text into its coloured tokens (keywords, comments, strings, tags);
 * plain text gets no token.
 */
public abstract class TokenMarker {

    /**
     * @return the Tokens of the text, in order
     */
    public abstract ArrayList markTokens(String text);

    protected static void addToken(ArrayList tokens, byte id, int start, int end) {
        if (end > start) {
            tokens.add(new Token(id, start, end - start));
        }
    }

    protected static void addKeywords(Hashtable keywords, String words, byte id) {
        StringTokenizer st = new StringTokenizer(words);
        while (st.hasMoreTokens()) {
            keywords.put(st.nextToken(), new Byte(id));
        }
    }

    /**
     * @return the index just after the first occurrence of end from index from, or limit
     */
    protected static int endOf(String text, String end, int from, int limit) {
        int i = text.indexOf(end, from);
        return (i < 0 || i + end.length() > limit) ? limit : i + end.length();
    }
}
