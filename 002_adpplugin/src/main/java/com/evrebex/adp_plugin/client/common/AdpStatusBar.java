package com.evrebex.adp_plugin.client.common;

import com.evrebex.client.developer.common.StatusBar;

/**
 * The Status Bar for the ADP screen
 */
public class AdpStatusBar extends StatusBar
{
	/**
	 * Created when the class loads. Every caller shares this one bar.
	 */
	private static AdpStatusBar SINGLETON = new AdpStatusBar();
	public static AdpStatusBar getInstance(){
		return SINGLETON;
	}
}
