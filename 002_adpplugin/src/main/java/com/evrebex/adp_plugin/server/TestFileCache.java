/*
 * Holds a list of Test objects together with the path of the file they were loaded from and that
 * file's modification time. isFileChanged tells a caller the list is stale. After reloading, the
 * caller should call setTestList and then updateTime.
 */
package com.evrebex.adp_plugin.server;

import com.evrebex.adp_plugin.dataobjects.Test;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

class TestFileCache
{
	/**
	 * Compared against File.lastModified, which is 0 when the file is missing, so deleting the
	 * file also counts as a change.
	 */
	private long modifiedTime = -1;
	private Vector testList = null;
	private String filePath = null;
	private File adc_tests = null;

	public TestFileCache(String filePath, Vector tList, long time)
	{
		this.filePath = filePath;
		testList = tList;
		modifiedTime = time;
		adc_tests = new File(this.filePath);
	}

	public void updateTime()
	{
		modifiedTime = new File(filePath).lastModified();
	}

	/**
	 * The stored time is not refreshed here, so call updateTime afterwards or isFileChanged
	 * compares against the old file's time.
	 */
	public void setFilePath(String path)
	{
		filePath = path;
		adc_tests = new File(filePath);
	}

	public void setTestList(Vector tList)
	{
		testList = tList;
	}

	/**
	 * Names are trimmed and compared case-insensitively, and the first match wins; with no match
	 * it prints an error and returns null.
	 */
	public Test getTest(String testName)
	{
		Iterator itr = testList.iterator();
		while (itr.hasNext())
		{
			Test test =(Test) itr.next();
			if (testName.trim().equalsIgnoreCase(test.testname.trim()))
			{
				return test;
			}
		}
		System.out.println("ERROR : No test found with name " + testName
				+ " in file " + filePath);
		return null;
	}

	public boolean isFileChanged()
	{
		return modifiedTime != adc_tests.lastModified();
	}

}
