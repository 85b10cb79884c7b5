package com.evrebex.adp_plugin.client.common;

import com.evrebex.client.developer.common.DevMultiTabbedPane;

/**
 * This class holds the TabbedPane used by the tests screen. Each TabbedPane
 * is referenced by a static variable and no other object will be created
 */
public class ADPMultiTabbedPane extends DevMultiTabbedPane
{
	

	private ADPMultiTabbedPane(int tabInd) {
		super(tabInd);
	}
	private static ADPMultiTabbedPane SINGLETON2 = new ADPMultiTabbedPane(3);

	public static ADPMultiTabbedPane getTestScreenInstance() {
		return SINGLETON2;
	}
	/**
	 * SINGLETON is declared after SINGLETON2, and static fields initialise in textual order.
	 * Swapping the two declarations would leave SINGLETON null.
	 */
	private static ADPMultiTabbedPane SINGLETON= SINGLETON2;
	
	public static final String TEST_SCREEN = "Tests Screen";
		
	public static void setActiveInstance(String name) 
	{
		// Any name other than TEST_SCREEN leaves the active pane as it was. A null name throws.
		if (name.equals(TEST_SCREEN)) 
			SINGLETON = SINGLETON2;
		
	}
	
	public static ADPMultiTabbedPane getActiveInstance() 
	{
		return SINGLETON;
	}
}
