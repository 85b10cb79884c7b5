package com.evrebex.adp_plugin.dataobjects;

import java.util.ArrayList;

/**
 * 
 *	This class is used to store details about a skill and related subskills. Besides
 *  the name of the skill we also keep the number of years of experience and 
 *  number of questions required.
 */
public class Skill {
	public String name = null; // skill name
	/**
	 * Matches the "5" that CacheTest uses when the attribute is absent.
	 */
	public int years_of_exp = 5; //  default value is 5 years
	public int number_of_questions = 5; // default is 5 questions
	/**
	 * CacheTest adds subskill names to this list as String values.
	 */
	public ArrayList subSkills = new ArrayList(); // sub skills related to this skill. 
}
