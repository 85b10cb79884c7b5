package com.evrebex.editor.syntax;

import java.util.ArrayList;

/**
 * Colours HTML: tags, their quoted attribute values, comments and entities.
 */
public class HTMLTokenMarker extends TokenMarker {

    public ArrayList markTokens(String text) {
        ArrayList tokens = new ArrayList();
        int n = text.length();
        int i = 0;
        while (i < n) {
            int e = markSpecial(text, i, tokens);
            if (e > i) {
                i = e;
                continue;
            }
            char c = text.charAt(i);
            e = i + 1;
            if (text.startsWith("<!--", i)) {
                e = endOf(text, "-->", i + 4, n);
                addToken(tokens, Token.COMMENT1, i, e);
            } else if (c == '<') {
                e = markTag(text, i, tokens);
            } else if (c == '&') {
                while (e < n && Character.isLetterOrDigit(text.charAt(e)) || (e < n && text.charAt(e) == '#')) {
                    e++;
                }
                if (e < n && text.charAt(e) == ';') {
                    addToken(tokens, Token.KEYWORD2, i, ++e);
                }
            }
            i = e;
        }
        return tokens;
    }

    /**
     * Marks a tag from its '<' to its '>': names and attributes as KEYWORD1,
     * quoted values as LITERAL1.
     * @return the index after the tag
     */
    int markTag(String text, int i, ArrayList tokens) {
        int n = text.length();
        int from = i;
        int e = i + 1;
        while (e < n && text.charAt(e) != '>' && !(text.charAt(e) == '<' && e > i + 1)) {
            char c = text.charAt(e);
            if (c == '"' || c == '\'') {
                addToken(tokens, Token.KEYWORD1, from, e);
                int q = text.indexOf(c, e + 1);
                q = (q < 0) ? n : q + 1;
                addToken(tokens, Token.LITERAL1, e, q);
                from = e = q;
            } else {
                e++;
            }
        }
        if (e < n && text.charAt(e) == '>') {
            e++;
        }
        addToken(tokens, Token.KEYWORD1, from, e);
        return e;
    }

    /**
     * Marks what a derived language embeds in HTML.
     * @return the index after it, or i when nothing starts at i
     */
    protected int markSpecial(String text, int i, ArrayList tokens) {
        return i;
    }
}
