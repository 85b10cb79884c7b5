/*
 * Scans C or C++ text once from left to right, adding Tokens for comments, quoted strings and
 * characters, preprocessor lines and identifiers found in the keywords table; all other text gets
 * no token. The public constructor fills the table with C and C++ words, while the protected one
 * lets JavaTokenMarker supply its own words and switch preprocessor lines off. The ranged
 * markTokens lets JSPTokenMarker mark only the Java between its tags.
 */
package com.evrebex.editor.syntax;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Colours C and C++: keywords, types, constants, comments, strings,
 * characters and preprocessor lines.
 */
public class CTokenMarker extends TokenMarker {

    Hashtable keywords = new Hashtable();
    boolean preprocessor;

    public CTokenMarker() {
        this(true);
        addKeywords(keywords, "break case catch class const continue default delete do else enum extern for friend goto if "
            + "inline namespace new operator private protected public register return sizeof static struct switch template "
            + "throw try typedef typename union using virtual volatile while", Token.KEYWORD1);
        addKeywords(keywords, "auto bool char double float int long short signed unsigned void", Token.KEYWORD3);
        addKeywords(keywords, "true false NULL this", Token.LITERAL2);
    }

    protected CTokenMarker(boolean preprocessor) {
        this.preprocessor = preprocessor;
    }

    public ArrayList markTokens(String text) {
        ArrayList tokens = new ArrayList();
        markTokens(text, 0, text.length(), tokens);
        return tokens;
    }

    /**
     * Adds the tokens of text[start, end) to tokens.
     */
    public void markTokens(String text, int start, int end, ArrayList tokens) {
        // lineStart is true at the start of the range and after each newline, and survives
        // whitespace, so an indented # still marks a directive.
        boolean lineStart = true;
        int i = start;
        while (i < end) {
            char c = text.charAt(i);
            int e = i + 1;
            if (c == '\n') {
                lineStart = true;
                i = e;
                continue;
            }
            if (Character.isWhitespace(c)) {
                i = e;
                continue;
            }
            if (text.startsWith("//", i)) {
                e = endOfLine(text, i, end);
                addToken(tokens, Token.COMMENT1, i, e);
            } else if (text.startsWith("/*", i)) {
                e = endOf(text, "*/", i + 2, end);
                addToken(tokens, text.startsWith("/**", i) ? Token.COMMENT2 : Token.COMMENT1, i, e);
            } else if (c == '"' || c == '\'') {
                // A backslash skips the next character, so an escaped quote does not end the
                // literal; an unclosed literal ends at the newline.
                while (e < end && text.charAt(e) != c && text.charAt(e) != '\n') {
                    e += (text.charAt(e) == '\\') ? 2 : 1;
                }
                // e + 1 takes in the closing quote, capped at end.
                e = Math.min(e + 1, end);
                addToken(tokens, (c == '"') ? Token.LITERAL1 : Token.LITERAL2, i, e);
            } else if (c == '#' && lineStart && preprocessor) {
                e = endOfLine(text, i, end);
                addToken(tokens, Token.KEYWORD2, i, e);
            } else if (Character.isJavaIdentifierStart(c)) {
                while (e < end && Character.isJavaIdentifierPart(text.charAt(e))) {
                    e++;
                }
                // Every identifier is consumed whole, so a keyword inside a longer name such as
                // iffy is not coloured.
                Byte id = (Byte) keywords.get(text.substring(i, e));
                if (id != null) {
                    addToken(tokens, id.byteValue(), i, e);
                }
            }
            // Any token or other character ends the line start, so a # after code on the line is
            // not a directive.
            lineStart = false;
            i = e;
        }
    }

    static int endOfLine(String text, int from, int end) {
        int e = text.indexOf('\n', from);
        // The line ends at the next newline, which is excluded, or at end when none lies within
        // the range.
        return (e < 0 || e > end) ? end : e;
    }
}
