/*
 * Java-specific panel type that adds nothing to AdpPanel's behavior.
 */
package com.evrebex.adp_plugin.client.java;

import com.evrebex.adp_plugin.client.AdpPanel;

public class JavaAdpPanel extends AdpPanel {

}
