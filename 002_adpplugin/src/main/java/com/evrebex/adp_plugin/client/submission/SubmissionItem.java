/*
 * Serializable holder for one submission's project, test and problem fields; every field starts
 * null until set.
 */
package com.evrebex.adp_plugin.client.submission;

import java.io.Serializable;

public class SubmissionItem implements Serializable {
	public Long projectId = null;
	public String problemDescription = null;
	public String testCase = null;
	public String testName = null;
	public String isJsp = null;
	public Long testId = null;
	public String moduleName = null;

}
