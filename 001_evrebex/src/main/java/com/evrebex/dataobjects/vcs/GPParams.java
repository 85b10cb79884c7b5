/*
 * Serializable set of public request fields: user and project ids, a path, file and package names,
 * type flags, and checkin and checkout option switches. toString joins the ids, path, file name,
 * package name and the file and package flags with colons. For example, it gives
 * 1:2:src:A.java:null:true:false. The checkin, checkout and java_srcFlag fields are left out of
 * this text.
 */
package com.evrebex.dataobjects.vcs;

import java.io.Serializable;

public class GPParams implements Serializable {
	public Long userId = null;
	public Long projectId = null;
	public String path = null;
	public String fileName = null;
	public boolean fileFlag = false;
	public boolean packageFlag = false;
	public boolean java_srcFlag = false;
	public String packageName = null;

	public boolean advancedCheckin = false;
	public boolean CHECKIN_NEW = true;
	public boolean CHECKIN_ALL_EXCEPT_OTHER_DEV_LOCKED = true;


	public boolean advancedCheckout = false;
	public boolean OVERWRITE_USER_LOCKED = true;
	public boolean OVERWRITE_EVEN_USER_RECENT = true;



	public String toString() {
		return userId + ":" + projectId + ":" +
		         path + ":" + fileName + ":" + packageName + ":" +
		         fileFlag + ":" + packageFlag;
	}
}
