/*
 * Plain holder of a mentor's id, name, expertise and experience.
 */
package com.evrebex.adp_plugin.dataobjects;

public class Mentor {
	public Long mentorId = null;
	public String fullName = null;
	public String expertise = null;
	public String briefExperience = null;
	
}
