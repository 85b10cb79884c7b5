/*
 * Carries the options of an advanced search as public fields: a text pattern, a file name pattern,
 * case handling and a search scope.
 */
package com.evrebex.dataobjects;

public class AdvancedSearchParams implements java.io.Serializable
{
  public String textPattern;
  public String fileNamePattern;
  public boolean ignoreCase = true;
  public int searchDomain = PROJECT;//By default, search the project
  
  /**
   * searchDomain takes one of these three values.
   */
  public final static int CURRENT_DOCUMENT = 0;
  public final static int PACKAGES = 1;
  public final static int PROJECT = 2;
}
