/*
 * Extends the HTML scanner through its markSpecial hook: a JSP comment becomes one COMMENT2 token,
 * and any other <% block gets KEYWORD3 tokens for its opening and closing marks, with the Java
 * between them marked by a JavaTokenMarker. An unclosed block runs to the end of the text.
 */
package com.evrebex.editor.syntax;

import java.util.ArrayList;

/**
 * Colours JSP: HTML, with JSP comments and the Java inside scriptlets,
 * expressions and declarations.
 */
public class JSPTokenMarker extends HTMLTokenMarker {

    JavaTokenMarker java = new JavaTokenMarker();

    protected int markSpecial(String text, int i, ArrayList tokens) {
        int n = text.length();
        if (text.startsWith("<%--", i)) {
            int e = endOf(text, "--%>", i + 4, n);
            addToken(tokens, Token.COMMENT2, i, e);
            return e;
        }
        if (!text.startsWith("<%", i)) {
            return i;
        }
        int body = i + 2;
        // One of =, ! or @ after <% belongs to the opening mark, so <%= is three characters long.
        if (body < n && "=!@".indexOf(text.charAt(body)) >= 0) {
            body++;
        }
        addToken(tokens, Token.KEYWORD3, i, body);
        int close = text.indexOf("%>", body);
        int end = (close < 0) ? n : close;
        java.markTokens(text, body, end, tokens);
        if (close < 0) {
            return n;
        }
        addToken(tokens, Token.KEYWORD3, close, close + 2);
        return close + 2;
    }
}
