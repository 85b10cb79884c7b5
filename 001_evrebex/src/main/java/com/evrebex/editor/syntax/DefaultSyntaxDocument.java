package com.evrebex.editor.syntax;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain text document that keeps the tokens of its token marker, marked
 * again after each change; the text area paints them in their colours.
 */
public class DefaultSyntaxDocument extends PlainDocument {

    static final Color[] COLORS = {null, new Color(0, 128, 0), new Color(0, 128, 128), new Color(160, 0, 160),
        new Color(160, 80, 0), new Color(0, 0, 192), new Color(128, 0, 128), new Color(0, 96, 160)};

    TokenMarker tokenMarker = null;
    ArrayList tokens = null;

    public DefaultSyntaxDocument() {
        putProperty(tabSizeAttribute, new Integer(4));
    }

    public void setTokenMarker(TokenMarker tm) {
        tokenMarker = tm;
        tokens = null;
    }

    public TokenMarker getTokenMarker() {
        return tokenMarker;
    }

    /**
     * @return the tokens of the whole text, in order
     */
    public synchronized ArrayList getTokens() {
        if (tokens == null) {
            try {
                tokens = (tokenMarker == null) ? new ArrayList() : tokenMarker.markTokens(getText(0, getLength()));
            } catch (BadLocationException e) {
                tokens = new ArrayList();
            }
        }
        return tokens;
    }

    /**
     * @return the index of the first token that ends after pos
     */
    public static int firstTokenAfter(ArrayList tokens, int pos) {
        int lo = 0;
        int hi = tokens.size();
        while (lo < hi) {
            int mid = (lo + hi) / 2;
            Token t = (Token) tokens.get(mid);
            if (t.offset + t.length <= pos) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    public static Color getColor(byte id) {
        return COLORS[id];
    }

    protected void fireInsertUpdate(DocumentEvent e) {
        synchronized (this) {
            tokens = null;
        }
        super.fireInsertUpdate(e);
    }

    protected void fireRemoveUpdate(DocumentEvent e) {
        synchronized (this) {
            tokens = null;
        }
        super.fireRemoveUpdate(e);
    }
}
