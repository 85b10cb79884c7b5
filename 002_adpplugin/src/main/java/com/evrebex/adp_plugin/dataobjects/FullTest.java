package com.evrebex.adp_plugin.dataobjects;

/**
 * Adds evaluator, difficulty level, account and description to Test; the accessors do no checks,
 * and the long fields read 0 when never set.
 */
public class FullTest extends Test {
	long evaluatorid;
	long difflevel;
	long accId;
	String testdesc;

	/**
	 * @return the evaluatorid
	 */
	public long getEvaluatorid() {
		return evaluatorid;
	}

	/**
	 * @param evaluatorid
	 *            the evaluatorid to set
	 */
	public void setEvaluatorid(long evaluatorid) {
		this.evaluatorid = evaluatorid;
	}

	/**
	 * @return the difflevel
	 */
	public long getDifflevel() {
		return difflevel;
	}

	/**
	 * @param difflevel
	 *            the difflevel to set
	 */
	public void setDifflevel(long difflevel) {
		this.difflevel = difflevel;
	}

	/**
	 * @return the accId
	 */
	public long getAccId() {
		return accId;
	}

	/**
	 * @param accId
	 *            the accId to set
	 */
	public void setAccId(long accId) {
		this.accId = accId;
	}

	/**
	 * @return the testdesc
	 */
	public String getTestdesc() {
		return testdesc;
	}

	/**
	 * @param testdesc
	 *            the testdesc to set
	 */
	public void setTestdesc(String testdesc) {
		this.testdesc = testdesc;
	}

}
