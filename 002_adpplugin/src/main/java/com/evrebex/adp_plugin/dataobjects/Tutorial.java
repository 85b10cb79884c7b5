package com.evrebex.adp_plugin.dataobjects;

/**
 * A tutorial of the Code Learn bank: its name, its folder and a short description.
 */
public class Tutorial implements java.io.Serializable {
	public String name = null;
	public String dirName = null;
	public String brief = null;

	public Tutorial(String name, String dirName, String brief) {
		this.name = name;
		this.dirName = dirName;
		this.brief = brief;
	}
}
