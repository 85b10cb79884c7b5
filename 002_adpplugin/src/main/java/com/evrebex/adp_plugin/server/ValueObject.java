package com.evrebex.adp_plugin.server;

/**
 * One file read from a test's jar: its package (or folder), content, name and type
 * ("java", "class", "txt", "jsp", "htm", "html").
 */
class ValueObject {
	private String pkgName = null;
	private byte[] b = null;
	private String name = null;
	private String type = null;

	public ValueObject(String pkgName, byte[] b, String name, String type) {
		this.pkgName = pkgName;
		this.b = b;
		this.name = name;
		this.type = type;
	}

	public String getPkgName() {
		return pkgName;
	}

	public byte[] getB() {
		return b;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
