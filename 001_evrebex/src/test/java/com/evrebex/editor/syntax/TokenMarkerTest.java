/*
 * Checks the token lists of the Java, C, HTML and JSP markers, and how DefaultSyntaxDocument marks
 * its text again after an insert. Only non-plain spans appear in the lists, so identifiers,
 * operators and text such as "x" or "text" are absent from every expected string.
 */
package com.evrebex.editor.syntax;

import java.util.ArrayList;

import junit.framework.TestCase;

public class TokenMarkerTest extends TestCase {

    /**
     * Renders each token as its id, the text it covers and a "|", so one string compares the kind,
     * offset and length of every token at once.
     */
    static String marked(TokenMarker tm, String text) {
        ArrayList tokens = tm.markTokens(text);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tokens.size(); i++) {
            Token t = (Token) tokens.get(i);
            sb.append(t.id).append(text.substring(t.offset, t.offset + t.length)).append("|");
        }
        return sb.toString();
    }

    public void testJavaKeywordsCommentsAndStrings() {
        assertEquals(Token.KEYWORD1 + "public|" + Token.KEYWORD3 + "int|" + Token.COMMENT1 + "// c|" + Token.COMMENT2 + "/** d\n*/|"
            + Token.LITERAL1 + "\"q\\\"\"|" + Token.LITERAL2 + "'a'|" + Token.LITERAL2 + "null|",
            marked(new JavaTokenMarker(), "public int x; // c\n/** d\n*/ String s = \"q\\\"\"; c = 'a' + null;"));
    }

    public void testCPreprocessorLinesOnlyAtLineStart() {
        // The "#" inside the comment stays part of COMMENT1, because only a line that starts with
        // "#" becomes a KEYWORD2 preprocessor token.
        assertEquals(Token.KEYWORD2 + "#include <x.h>|" + Token.KEYWORD3 + "int|" + Token.KEYWORD1 + "return|" + Token.COMMENT1 + "/* # */|",
            marked(new CTokenMarker(), "#include <x.h>\nint main() { return 0; } /* # */"));
    }

    public void testHtmlTagsValuesEntitiesAndComments() {
        assertEquals(Token.KEYWORD1 + "<a href=|" + Token.LITERAL1 + "\"x\"|" + Token.KEYWORD1 + ">|" + Token.KEYWORD2 + "&amp;|" + Token.COMMENT1 + "<!-- c -->|",
            marked(new HTMLTokenMarker(), "<a href=\"x\">&amp; text<!-- c -->"));
    }

    public void testJspColoursTheJavaInsideScriptlets() {
        assertEquals(Token.KEYWORD1 + "<b>|" + Token.KEYWORD3 + "<%=|" + Token.KEYWORD1 + "new|" + Token.KEYWORD3 + "%>|" + Token.COMMENT2 + "<%-- c --%>|",
            marked(new JSPTokenMarker(), "<b><%= new A() %><%-- c --%>"));
    }

    public void testTheDocumentMarksItsTextAgainAfterAnEdit() throws Exception {
        DefaultSyntaxDocument doc = new DefaultSyntaxDocument();
        doc.setTokenMarker(new JavaTokenMarker());
        doc.insertString(0, "x = 1;", null);
        assertEquals(0, doc.getTokens().size());
        doc.insertString(0, "/* ", null);
        assertEquals(1, doc.getTokens().size());
        assertEquals(Token.COMMENT1, ((Token) doc.getTokens().get(0)).id);
        assertEquals(0, DefaultSyntaxDocument.firstTokenAfter(doc.getTokens(), 5));
        assertEquals(1, DefaultSyntaxDocument.firstTokenAfter(doc.getTokens(), 9));
    }
}
