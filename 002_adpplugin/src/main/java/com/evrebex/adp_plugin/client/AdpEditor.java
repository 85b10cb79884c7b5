package com.evrebex.adp_plugin.client;

import com.evrebex.editor.NCEditor;
import com.evrebex.editor.NCTextArea;

/**
 * The editor of the tests screen; its documents are AdpTextAreas coloured by their syntax.
 */
public class AdpEditor extends NCEditor {

    protected NCTextArea createTextArea(int syntax) {
        AdpTextArea area = new AdpTextArea(this);
        area.setDocumentSyntax(syntax);
        return area;
    }
}
