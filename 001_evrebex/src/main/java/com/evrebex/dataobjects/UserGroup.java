/*
 * Holds the group names Admin and Developer as public static fields; the constructor does nothing.
 */
package com.evrebex.dataobjects;

public class UserGroup {
	public static String ADMIN = "Admin";
	public static String DEVELOPER = "Developer";

	public UserGroup() {

	}
}
