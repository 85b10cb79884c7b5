/*
 * A value object that identifies a file by root id, file type, directory path and name, for use as
 * a map key. equals compares all four fields, and hashCode combines them, with a null field adding
 * 0. generateKey is a factory that takes the constructor's argument order.
 */
package com.evrebex.dataobjects;

public class NCFileKey
  implements java.io.Serializable
{
  long rootId;
  String name;
  String dirPath;
  String fileType = null;

  public NCFileKey()
  {
  }
  public NCFileKey(long rootId, String fileType,String dirPath, String name)
  {
    this.rootId = rootId;
    this.name = name;
    this.dirPath = dirPath;
    this.fileType = fileType;
  }
  public void setRootId(long pid)
    { this.rootId = pid; }
  
  public long getRootId()
    { return(this.rootId); }

  public void setName(String nm)
    { this.name = nm; }
    
  public String getName()
    { return(this.name); }

  public void setDirPath(String dp)
    { this.dirPath = dp; }
    
  public String getDirPath()
    { return(this.dirPath); }
    
  public void setFileType(String ft)
    { this.fileType = ft; }
  
  public String getFileType()
    { return(fileType); }


  public String toString()
  {
    // rootId 7, type "JAVA", dirPath "src" and name "A.java" give "7:JAVA:src:A.java".
    return(new StringBuffer().append(rootId).append(":").append(fileType).append(":").
      append(dirPath).append(":").append(name).toString());
  }
  public boolean equals(Object obj)
  {
    if (obj instanceof NCFileKey)
    {
      NCFileKey ncfk = (NCFileKey)obj;
      // The other key's name, dirPath and fileType must be non-null for this comparison to
      // complete.
      if (
        (ncfk.rootId == this.rootId)&&
        (ncfk.name.equals(this.name))&&
        (ncfk.dirPath.equals(this.dirPath))&&
        (ncfk.fileType.equals(this.fileType))
        )
        return(true);
      else
        return(false);
    }
    else
      return(false);
  }

  public int hashCode()
  {
    // Folds the 64-bit rootId into 32 bits by XORing its halves, then mixes in each string with
    // multiplier 31; rootId 1 with all strings null gives 1, 31, 961, then 29791.
    int h = (int)(rootId ^ (rootId >>> 32));
    h = 31 * h + (name == null ? 0 : name.hashCode());
    h = 31 * h + (dirPath == null ? 0 : dirPath.hashCode());
    h = 31 * h + (fileType == null ? 0 : fileType.hashCode());
    return(h);
  }

  public static NCFileKey generateKey(long rootId, String fileType, String dirPath, String name)
  {
    NCFileKey ncfk = new NCFileKey(rootId, fileType, dirPath, name);
    return(ncfk);
  }
}
