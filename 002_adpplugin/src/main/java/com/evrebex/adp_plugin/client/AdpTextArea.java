/*
 * Wraps the editor text area so callers can switch its syntax highlighting with an integer code.
 * setDocumentSyntax installs the matching token marker on the document, turns bracket highlighting
 * on or off, and then repaints.
 */
package com.evrebex.adp_plugin.client;

import com.evrebex.editor.NCEditor;
import com.evrebex.editor.NCTextArea;
import com.evrebex.editor.syntax.CTokenMarker;
import com.evrebex.editor.syntax.DefaultSyntaxDocument;
import com.evrebex.editor.syntax.HTMLTokenMarker;
import com.evrebex.editor.syntax.JSPTokenMarker;
import com.evrebex.editor.syntax.JavaTokenMarker;

public class AdpTextArea extends NCTextArea{
	public AdpTextArea(NCEditor owner_){
		super(owner_);
		
	}
	/***
	docSyntax 0 ----> Plain text
			1 ----> Java
			2 ----> Html
			3 ----> Jsp
			4 ----> C++
	***/
	public void setDocumentSyntax(int docSyntax){
		// The cast requires the document to be a DefaultSyntaxDocument. A code outside 0 to 4
		// matches no case, so the marker and bracket setting stay as they were, but the area still
		// repaints.
		DefaultSyntaxDocument doc = (DefaultSyntaxDocument)getDocument();
		switch (docSyntax) {
			case 0:
				setBracketHighlight(false);
				doc.setTokenMarker(null);
				break;
			case 1:
				setBracketHighlight(true);
				doc.setTokenMarker(new JavaTokenMarker());
				break;
			case 2:
				setBracketHighlight(false);
				doc.setTokenMarker(new HTMLTokenMarker());
				break;
			case 3:
				setBracketHighlight(true);
				doc.setTokenMarker(new JSPTokenMarker());
				break;
			case 4:
				setBracketHighlight(true);
				doc.setTokenMarker(new CTokenMarker());
				break;
		}
		repaint();
	}
}
