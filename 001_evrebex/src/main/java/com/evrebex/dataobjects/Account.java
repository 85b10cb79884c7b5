/*
 * Holds an account's id, name and directory location, and builds the default configuration table
 * for an account. createConfigValues returns a new table on each call, keyed by
 * Constants.CV_EDITOR, whose value maps five upper-case file types to empty strings.
 */
package com.evrebex.dataobjects;

import java.util.Hashtable;

public class Account implements java.io.Serializable
{	
  long id;
  String name;
  String dir;
  String dirPath;

  public void setId(long id)
    { this.id = id; }
  
  public long getId()
    { return(this.id); }

  public void setName(String nm)
    { this.name = nm; }
    
  public String getName()
    { return(this.name); }

  public void setDir(String d)
    { this.dir = d; }
    
  public String getDir()
    { return(this.dir); }

  public void setDirPath(String dp)
    { this.dirPath = dp; }
    
  public String getDirPath()
    { return(this.dirPath); }  

  public static Hashtable createConfigValues()
  {
    Hashtable configValues = new Hashtable();
    Hashtable editors = new Hashtable();  
    editors.put("TXT","");
    editors.put("HTML","");
    editors.put("JSP","");
    editors.put("JAVA","");
    editors.put("JPG","");
    configValues.put(Constants.CV_EDITOR, editors);
    return(configValues);
  }
  /**
   * Joins with a slash: dirPath "home" and dir "acct1" give "home/acct1", and a null part shows up
   * as the text "null".
   */
  public String getTotalDirPath()
  {
    return(this.dirPath + "/" + this.dir);
  }
}
