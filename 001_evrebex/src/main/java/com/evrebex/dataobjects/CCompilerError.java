/*
 * Holds one C compiler message and renders it as plain text or as a small HTML document. When
 * lineNo is set, the output shows the line text; otherwise it shows the description. toString and
 * toHtmlString build the same HTML.
 */
package com.evrebex.dataobjects;

import java.util.StringTokenizer;

public class CCompilerError implements java.io.Serializable
{
  public String desc = null;
  public String line = null;
  public String fullFileName = null;
  public String lineNo = null;

  public CCompilerError()
  {
  }
  public CCompilerError(String desc)
  {
    this.desc = desc;
  }

  public String toString()
  {
    String s = null;
    // Only the presence of lineNo decides the branch; its value is never printed, and desc is left
    // out of this branch.
    if (lineNo != null)
    {
        s = new StringBuffer().append("<html><body>").append(line).append("<br>").
              append("</body></html>").toString();
    }
    else
      s = new StringBuffer().append("<html><body>").append(this.desc).append("</body></html>").toString();
    return(s);
  }
  
  public String toPlainString()
  {
    String s = null;
    if (lineNo != null)
    {
        s = line;
    }
    else
      s = desc;
    return(s);    
  }
  
  public String toHtmlString()
  {
    String s = null;
    if (lineNo != null)
    {
        s = new StringBuffer().append("<html><body>").append(line).append("<br>").
              append("</body></html>").toString();
    }
    else
      s = new StringBuffer().append("<html><body>").append(this.desc).append("</body></html>").toString();
    return(s);
  }  
  /**
   * An instance field, so it is serialized with each message.
   */
  String lineBreak = "<br>";
  public String[] getParsedDesc()
  {
    StringTokenizer st = new StringTokenizer(desc,lineBreak);
    // Splits desc on the literal "<br>": "a<br>b" gives ["a", "b"], text without "<br>" gives one
    // element, and desc must not be null.
    String[] sarr = desc.split(lineBreak);
    return(sarr);
  }
}
