/*
 * Holds the settings for running an applet: the HTML page text, the page's file name and the
 * selected packages.
 */
package com.evrebex.dataobjects;

import java.util.Vector;

public class AppletRunOptions implements java.io.Serializable, Cloneable
{
  String htmlFile;
  Vector selectedPackages = new Vector();
  String htmlFileName;
  
  public AppletRunOptions()
  {
    // Starts from the page text in Constants.APPLET_FILE_CONTENTS, so a new instance has content
    // before setHtmlFile is called.
    htmlFile = Constants.APPLET_FILE_CONTENTS;
  }
 
  public void setHtmlFile(String hf)
    { this.htmlFile = hf; }
  
  public String getHtmlFile()
    { return(this.htmlFile); }

  /**
   * Stores the given vector itself, so later changes the caller makes to it show here.
   */
  public void setSelectedPackages(Vector sp)
    { this.selectedPackages = sp; }
  
  public Vector getSelectedPackages()
    { return(this.selectedPackages); }

public String getHtmlFileName() {
	return htmlFileName;
}

public void setHtmlFileName(String htmlFileName) {
	this.htmlFileName = htmlFileName;
}
}
