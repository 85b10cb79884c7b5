/*
 * Serializable set of public request fields: user, project and package ids, a path, a file name
 * and two flags. toString joins all seven with colons and prints null for unset objects, for
 * example 1:2:null:null:null:false:false.
 */
package com.evrebex.dataobjects.vcs;

import java.io.Serializable;

public class LFParams implements Serializable {
	public Long userId = null;
	public Long projectId = null;
	public String path = null;
	public String fileName = null;
	public boolean fileFlag = false;
	public boolean packageFlag = false;
	public Long packageId = null;

	public String toString() {
		return userId + ":" + projectId + ":" +
		         path + ":" + fileName + ":" + packageId + ":" +
		         fileFlag + ":" + packageFlag;
	}
}
