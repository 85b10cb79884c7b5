/*
 * Shows the error and warning messages of a server reply in dialogs, adding the suggestion when
 * there is one. The Hashtable form copies the keyed entries into a ResultObject and then takes the
 * same path.
 */
package com.evrebex.client.common;

import com.evrebex.client.EvreBex;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.ResultObject;

import java.util.Hashtable;

import javax.swing.JOptionPane;

/**
 * Shows the error, warning and suggestion of a server reply. handleError
 * returns Constants.CLIENT_ERROR (0) when the caller must stop.
 */
public class ErrorDialog {

    public static int handleError(ResultObject ro) {
        // A missing reply counts as an error.
        if (ro == null) {
            JOptionPane.showMessageDialog(EvreBex.parent, "No reply from the server.", "Error", JOptionPane.ERROR_MESSAGE);
            return Constants.CLIENT_ERROR;
        }
        if (ro.error != null) {
            JOptionPane.showMessageDialog(EvreBex.parent, withSuggestion(ro.error, ro), "Error", JOptionPane.ERROR_MESSAGE);
            return Constants.CLIENT_ERROR;
        }
        // A warning is shown but still returns CLIENT_NO_ERROR, so the caller goes on.
        if (ro.warning != null) {
            JOptionPane.showMessageDialog(EvreBex.parent, withSuggestion(ro.warning, ro), "Warning", JOptionPane.WARNING_MESSAGE);
        }
        return Constants.CLIENT_NO_ERROR;
    }

    public static int handleError(Hashtable ht) {
        // The three entries are copied in explicitly after construction.
        ResultObject ro = new ResultObject(ht);
        ro.error = ht.get(Constants.HK_ERROR);
        ro.warning = ht.get(Constants.HK_WARNING);
        ro.suggestion = ht.get(Constants.HK_SUGGESTION);
        return handleError(ro);
    }

    public static void showSuggestion(ResultObject ro) {
        JOptionPane.showMessageDialog(EvreBex.parent, ro.suggestion, "Suggestion", JOptionPane.INFORMATION_MESSAGE);
    }

    static String withSuggestion(Object msg, ResultObject ro) {
        // For example, error "Save failed" with suggestion "Retry" is shown as "Save failed" and
        // "Retry" on the next line.
        return (ro.suggestion == null) ? msg.toString() : msg + "\n" + ro.suggestion;
    }
}
