/*
 * Provides the JEditorPane for one editor document: its SyntaxEditorKit creates a
 * DefaultSyntaxDocument and a SyntaxView for each element. SyntaxView paints each line by walking
 * the document's tokens, drawing uncovered text in the foreground colour and covered text in the
 * token's colour. As its own caret listener, the area removes its previous bracket highlights on
 * every caret move and, when bracket highlight is on, highlights the bracket just before the caret
 * together with the match found by matchBracket.
 */
package com.evrebex.editor;

import com.evrebex.editor.syntax.DefaultSyntaxDocument;
import com.evrebex.editor.syntax.Token;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.JViewport;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * The text area of one editor document: a DefaultSyntaxDocument painted in
 * the colours of its tokens, without line wrap, with the matching bracket
 * highlighted when bracket highlight is on.
 */
public class NCTextArea extends JEditorPane implements CaretListener {

    static final DefaultHighlighter.DefaultHighlightPainter BRACKET_PAINTER = new DefaultHighlighter.DefaultHighlightPainter(new Color(190, 190, 255));

    boolean bracketHighlight = false;
    /**
     * Tags of the highlights now shown, so the next caret move removes exactly those.
     */
    ArrayList bracketTags = new ArrayList();

    public NCTextArea(NCEditor owner) {
        setEditorKit(new SyntaxEditorKit());
        setFont(new Font("Monospaced", Font.PLAIN, 13));
        addCaretListener(this);
    }

    public void setBracketHighlight(boolean on) {
        bracketHighlight = on;
    }

    public boolean getScrollableTracksViewportWidth() {
        // Tracks the viewport width only while the text fits it, so long lines scroll sideways
        // instead of wrapping.
        return (getParent() instanceof JViewport) && getUI().getPreferredSize(this).width <= getParent().getWidth();
    }

    public void caretUpdate(CaretEvent e) {
        for (int i = 0; i < bracketTags.size(); i++) {
            getHighlighter().removeHighlight(bracketTags.get(i));
        }
        bracketTags.clear();
        // The bracket checked is the character before the caret; at offset 0 there is none.
        int pos = e.getDot() - 1;
        if (!bracketHighlight || pos < 0) {
            return;
        }
        try {
            String text = getDocument().getText(0, getDocument().getLength());
            int match = matchBracket(text, pos);
            if (match >= 0) {
                bracketTags.add(getHighlighter().addHighlight(pos, pos + 1, BRACKET_PAINTER));
                bracketTags.add(getHighlighter().addHighlight(match, match + 1, BRACKET_PAINTER));
            }
        } catch (BadLocationException ble) {
        }
    }

    /**
     * @return the position of the bracket that matches the one at pos, or -1
     */
    public static int matchBracket(String text, int pos) {
        if (pos >= text.length()) {
            return -1;
        }
        char c = text.charAt(pos);
        int open = "([{".indexOf(c);
        int close = ")]}".indexOf(c);
        if (open < 0 && close < 0) {
            return -1;
        }
        // Opening brackets are matched by scanning forward, closing ones by scanning backward.
        int dir = (open >= 0) ? 1 : -1;
        char other = (open >= 0) ? ")]}".charAt(open) : "([{".charAt(close);
        int depth = 0;
        // depth counts brackets of c's kind from c itself until one of the other kind brings it
        // back to 0; other bracket kinds are not tracked. In "(a(b))" from 0, depth goes 1, 2,
        // then 1 at index 4 and 0 at index 5, which is returned.
        for (int i = pos; i >= 0 && i < text.length(); i += dir) {
            char ch = text.charAt(i);
            if (ch == c) {
                depth++;
            } else if (ch == other && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    static class SyntaxEditorKit extends DefaultEditorKit implements ViewFactory {

        /**
         * The kit is its own view factory, so every element is shown by a SyntaxView.
         */
        public ViewFactory getViewFactory() {
            return this;
        }

        public Document createDefaultDocument() {
            return new DefaultSyntaxDocument();
        }

        public View create(Element elem) {
            return new SyntaxView(elem);
        }
    }

    /**
     * Paints each line in the colours of the document's tokens.
     */
    static class SyntaxView extends PlainView {

        SyntaxView(Element elem) {
            super(elem);
        }

        protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1) throws BadLocationException {
            // getTokens marks the whole text again when an edit has cleared its cache.
            ArrayList tokens = ((DefaultSyntaxDocument) getDocument()).getTokens();
            Color plain = getContainer().getForeground();
            int pos = p0;
            // The binary search skips tokens that end at or before p0, and a token that starts
            // before p0 is clipped by the max with pos.
            for (int i = DefaultSyntaxDocument.firstTokenAfter(tokens, p0); i < tokens.size(); i++) {
                Token t = (Token) tokens.get(i);
                if (t.offset >= p1) {
                    break;
                }
                // The gap before each token is drawn plain, then the clipped token in its colour;
                // for p0 0, p1 10 and one token at 4 of length 3, 0 to 4 is plain, 4 to 7 coloured
                // and 7 to 10 plain in the final draw.
                int start = Math.max(t.offset, pos);
                int end = Math.min(t.offset + t.length, p1);
                x = draw(g, x, y, pos, start, plain);
                x = draw(g, x, y, start, end, DefaultSyntaxDocument.getColor(t.id));
                pos = end;
            }
            return draw(g, x, y, pos, p1, plain);
        }

        float draw(Graphics2D g, float x, float y, int p0, int p1, Color c) throws BadLocationException {
            if (p1 <= p0) {
                return x;
            }
            Segment s = new Segment();
            getDocument().getText(p0, p1 - p0, s);
            g.setColor(c);
            // Passing p0 measures tab stops from the text's real offset, so tabs line up across
            // colour changes.
            return Utilities.drawTabbedText(s, x, y, g, this, p0);
        }

        public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            super.insertUpdate(e, a, f);
            // The whole area is repainted because an edit can change the colours of other lines,
            // as when opening a block comment.
            getContainer().repaint();
        }

        public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            super.removeUpdate(e, a, f);
            getContainer().repaint();
        }
    }
}
