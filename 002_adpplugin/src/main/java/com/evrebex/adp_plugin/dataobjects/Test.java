package com.evrebex.adp_plugin.dataobjects;

import java.util.ArrayList;

/**
 * A test object. 
 */
public class Test {
	long testid;
	public String testname;
	public String desc;
	public String testDisplayName; 
	public int expired;
	public Test() {
		
	}
	/**
	 * testid is package-private, so it is set only here or by setTestid; the no-arg constructor
	 * leaves it at 0.
	 */
	public Test(long testid, String testname) {
		this.testid=testid;
		this.testname=testname;
	}
	/**
	 * @return the testid
	 */
	public long getTestid() {
		return testid;
	}
	/**
	 * @param testid the testid to set
	 */
	public void setTestid(long testid) {
		this.testid = testid;
	}
	/**
	 * @return the testname
	 */
	public String getTestname() {
		return testname;
	}
	/**
	 * @param testname the testname to set
	 */
	public void setTestname(String testname) {
		this.testname = testname;
	}
	/**
	 * @return the testDisplayName
	 */
	public String getTestDisplayName() {
		return testDisplayName;
	}
	/**
	 * @param testDisplayName the testDisplayName to set
	 */
	public void setTestDisplayName(String testDisplayName) {
		this.testDisplayName = testDisplayName;
	}
	/**
	 * @return the expired
	 */
	public int getExpired() {
		return expired;
	}
	/**
	 * @param expired the expired to set
	 */
	public void setExpired(int expired) {
		this.expired = expired;
	}
	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}
	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	/**
	 * Joins name, description, duration and required years with ":", for example
	 * "java:basics:30:2"; an unset field prints as "null".
	 */
	public String toString() {
		return new StringBuffer().
		append(testname).
		append(":").
		append(desc).append(":").
		append(test_duration).append(":").
		append(years_of_experience).toString();
	}
/**
 * The following section holds the values read from the test specific xml. 
 * 
 */
	/**
	 * javascript , jsp, jsf, ...
	 */
	public String vmType = null;
	/**
	 * Filled by CacheTest from the "vm_type" attribute; null when the attribute is absent.
	 */
	public String getVmType() {
		return vmType;
	}
	public void setVmType(String vmType) {
		this.vmType = vmType;
	}
	/**
	 * Test duration
	 */
	public String test_duration = null;
	/**
	 * Years of experience required for the test.
	 */
	public String years_of_experience = null;
	/**
	 * Num. of questions required to conduct the test.
	 */
	public String number_of_questions = null;
	/**
	 * itest, ftest.
	 */
	public String subtype = null;
	/**
	 * The flag specifies if the test is forced to finish as
		soon as developer is finished with.
	 */
	public String nonstop = "no";
	/**
	 * A list of skill names required for the test.
	 */
	public ArrayList selected_skill_names_list = null;
	
	/**
	 *	A list of Skills required to execute the test 
	 * */
	public ArrayList selected_skills = new ArrayList();

	/**
	 * Question fetching strategy.
	 */
	public String assign_questions = null;
	/**
	 * The expected values of assign_questions. The field itself holds whatever the XML gives, or
	 * null when the attribute is absent.
	 */
	public static final String ASSIGN_QUESTIONS_FIXED = "fixed";
	public static final String ASSIGN_QUESTIONS_FROMBUCKETS = "frombuckets";
/** 
 *  XML tags for test specific xml 
 */
	public static final String TEST_ID_TAG = "testid";
	/**
	 * CacheTest reads attributes and elements by these names, so renaming one changes which part
	 * of an existing test xml file is read.
	 */
	public static final String NAME_TAG = "name";
	public static final String DESCRIPTION_TAG = "description";
	public static final String DURATION_TAG = "duration";
	public static final String ASSIGN_QUESTIONS_TAG = "assign_questions";
	public static final String YOFEXP_TAG = "years_of_experience";
	public static final String TESTS_TAG = "tests";
	public static final String TEST_TAG="test";
	public static final String NONSTOP_TAG="nonstop";
	public static final String SKILL_TAG="skill";
	public static final String SUBSKILL_TAG="subskill";
	public static final String NUM_OF_QUESTION_TAG="number_of_questions";
	public static final String TEST_SUB_TYPE_TAG = "subtype";


}
