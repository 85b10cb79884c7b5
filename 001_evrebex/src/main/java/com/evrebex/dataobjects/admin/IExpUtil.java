/*
 * Contract for objects that hold an absolute path string, with a setter and a getter.
 */
package com.evrebex.dataobjects.admin;

public interface IExpUtil {

	public abstract void setAbsolutePath(String asbPath);
	public abstract String getAbsolutePath();
}
