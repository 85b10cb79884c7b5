/*
 * Holds one coloured run of text as a kind id plus offset and length. The ids index the colour
 * table of DefaultSyntaxDocument, where id 0 has a null entry, and TokenMarker adds only tokens
 * whose length is above zero.
 */
package com.evrebex.editor.syntax;

/**
 * A coloured stretch of a document: its kind, offset and length.
 */
public class Token {

    public static final byte NULL = 0;
    public static final byte COMMENT1 = 1;
    public static final byte COMMENT2 = 2;
    public static final byte LITERAL1 = 3;
    public static final byte LITERAL2 = 4;
    public static final byte KEYWORD1 = 5;
    public static final byte KEYWORD2 = 6;
    public static final byte KEYWORD3 = 7;

    public byte id;
    public int offset;
    public int length;

    public Token(byte id, int offset, int length) {
        this.id = id;
        this.offset = offset;
        this.length = length;
    }

    public String toString() {
        return id + ":" + offset + ":" + length;
    }
}
