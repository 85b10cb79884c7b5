/*
 * Reuses the C scanner with preprocessor lines off and a keyword table holding only Java words,
 * since the protected constructor adds no C words; a line starting with # gets no directive
 * colour.
 */
package com.evrebex.editor.syntax;

/**
 * Colours Java: the C scanner with Java's keywords and no preprocessor.
 */
public class JavaTokenMarker extends CTokenMarker {

    public JavaTokenMarker() {
        super(false);
        addKeywords(keywords, "abstract assert break case catch class continue default do else enum extends final finally "
            + "for if implements import instanceof interface native new package private protected public return static "
            + "strictfp super switch synchronized throw throws transient try volatile while", Token.KEYWORD1);
        addKeywords(keywords, "boolean byte char double float int long short void", Token.KEYWORD3);
        addKeywords(keywords, "true false null this", Token.LITERAL2);
    }
}
